/*
 * Describes one nearby station as a mutable bean whose getters and setters pass values straight in
 * and out. The one exception is getSiteType, which never returns null and turns an unset site type
 * into an empty String. Counts start at 0, Strings at null and the two long timestamps at 0 until
 * set.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * 附近站点
 *
 */
public class NearbySite implements Serializable {

    /**
     * Explicit serialization version; changing it stops previously serialized instances from being
     * read back.
     */
    private static final long serialVersionUID = 7347359648095465256L;
    private String address;// 地址
    private String addressDesc;// 地址描述
    private String areaCode;// 区域code
    /**
     * carAmount and usableCarAmount are kept separately, and nothing ensures that the usable count
     * is not larger than the total.
     */
    private int carAmount;// 车辆数
    private long createDate;// 创建时间
    private String imageUrls;// 站点图片
    /**
     * Coordinates are held as text. Callers must parse them before doing arithmetic and must
     * handle text that is not a number; no parsing or range check happens here.
     */
    private String latitude;// 纬度
    private String longitude;// 经度
    private String name;// 名称
    private String operateStatus;// 站点运营状态
    private String operatorId;// 运营商ID
    private int parkingAmount;// 停车位数
    /**
     * Quick and slow charger counts are independent ints with no link to parkingAmount.
     */
    private int quickChargeAmount;// 快充数
    private String siteType;// 站点类型
    private int slowChargeAmount;// 慢充数
    private long updateDate;//更新时间
    private int usableCarAmount;//可用车辆数

    public String getAddress() {
        return address;
    }

    public String getAddressDesc() {
        return addressDesc;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public int getCarAmount() {
        return carAmount;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getImageUrls() {
        return imageUrls;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getOperateStatus() {
        return operateStatus;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public int getParkingAmount() {
        return parkingAmount;
    }

    public int getQuickChargeAmount() {
        return quickChargeAmount;
    }

    /**
     * Maps null to "" so callers can compare or display the type without a null check. For
     * example, an instance whose setSiteType was never called, or was called with null, returns
     * "". Any non-null value, including an empty String, is returned unchanged.
     */
    public String getSiteType() {
        return siteType == null ? "" : siteType;
    }

    public int getSlowChargeAmount() {
        return slowChargeAmount;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public int getUsableCarAmount() {
        return usableCarAmount;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressDesc(String addressDesc) {
        this.addressDesc = addressDesc;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setCarAmount(int carAmount) {
        this.carAmount = carAmount;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setImageUrls(String imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOperateStatus(String operateStatus) {
        this.operateStatus = operateStatus;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public void setParkingAmount(int parkingAmount) {
        this.parkingAmount = parkingAmount;
    }

    public void setQuickChargeAmount(int quickChargeAmount) {
        this.quickChargeAmount = quickChargeAmount;
    }

    public void setSiteType(String siteType) {
        this.siteType = siteType;
    }

    public void setSlowChargeAmount(int slowChargeAmount) {
        this.slowChargeAmount = slowChargeAmount;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public void setUsableCarAmount(int usableCarAmount) {
        this.usableCarAmount = usableCarAmount;
    }
}
