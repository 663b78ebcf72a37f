/*
 * Serializable holder for one traffic violation tied to a car use: the plate, when and what the
 * violation was, when and where the car was taken and returned, penalty points, fine, address, an
 * engine license images string and a done flag. Fields are set and read only through getters and
 * setters, with no derived values or checks between them.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

public class BreakRuleEntity implements Serializable{


    /**
     * 车牌号
     */
    private String plateNo;

    /**
     * 违章时间（契约执行中，即为租用时间）
     */
    private long time;


    /**
     *违章内容
     */
    private String illegal;

    /**
     * 用车时间
     */
    private long orderTime;

    /**
     * 取车地点
     */
    private String takeSiteName;

    /**
     * 还车时间
     */
    private long useEndTime;

    /**
     * 还车地点
     */
    private String returnSiteName;

    /**
     * engineLicenseImages is kept as a single string and returned unchanged.
     */
    private String engineLicenseImages;
    /**
     * 扣分
     */

    private int points;
    /**
     * 罚金
     */

    private Double mulct;

    /**
     *地址
     */
    private String situs;

    public String getSitus() {
        return situs;
    }

    public void setSitus(String situs) {
        this.situs = situs;
    }

    /**
     * isDone is an ordinary field declared between methods; by JavaBeans naming, isDone() and
     * setDone() expose it as the property "done", which is the name any accessor-based bean mapper
     * will use. It reads false until set.
     */
    private boolean isDone;

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        isDone = done;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    /**
     * time, orderTime and useEndTime are primitive longs and read 0 until set; nothing orders them
     * against each other.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getIllegal() {
        return illegal;
    }

    public void setIllegal(String illegal) {
        this.illegal = illegal;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public String getTakeSiteName() {
        return takeSiteName;
    }

    public void setTakeSiteName(String takeSiteName) {
        this.takeSiteName = takeSiteName;
    }

    public long getUseEndTime() {
        return useEndTime;
    }

    public void setUseEndTime(long useEndTime) {
        this.useEndTime = useEndTime;
    }

    public String getReturnSiteName() {
        return returnSiteName;
    }

    public void setReturnSiteName(String returnSiteName) {
        this.returnSiteName = returnSiteName;
    }

    public String getEngineLicenseImages() {
        return engineLicenseImages;
    }

    public void setEngineLicenseImages(String engineLicenseImages) {
        this.engineLicenseImages = engineLicenseImages;
    }

    /**
     * points is a primitive int defaulting to 0, while mulct is a boxed Double that stays null
     * until set, so the fine must be null-checked before use.
     */
    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public Double getMulct() {
        return mulct;
    }

    public void setMulct(Double mulct) {
        this.mulct = mulct;
    }
}
