/*
 * Summarizes one rental order as a small mutable bean whose getters and setters pass each field
 * through unchanged. orderAmount is a boxed Double that stays null until set, and the times and
 * mileage are kept as text.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

public class OrderRent implements Serializable {

    /**
     * Holds the same value as Order's serialVersionUID. That is allowed, because the version only
     * has to match between the serialized and loaded forms of this one class.
     */
    private static final long serialVersionUID = 5152568618108610440L;
    private String orderNo;// 订单编号
    private String paymentNo;// 支付流水
    private String orderStatus;// 订单状态
    private Double orderAmount;// 订单金额
    private String useStartTime;// 开始时间
    private String useEndTime;// 结束时间
    /**
     * An int duration whose unit this class does not define; it is not computed from useStartTime
     * and useEndTime.
     */
    private int timeLong;// 时长
    private String plateNo;// 车牌号
    /**
     * Text rather than a number, unlike Order's Double mileage, so callers must parse it.
     */
    private String mileage;// 里程

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getTimeLong() {
        return timeLong;
    }

    public void setTimeLong(int timeLong) {
        this.timeLong = timeLong;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public String getPaymentNo() {
        return paymentNo;
    }

    public void setPaymentNo(String paymentNo) {
        this.paymentNo = paymentNo;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public Double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(Double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getUseStartTime() {
        return useStartTime;
    }

    public void setUseStartTime(String useStartTime) {
        this.useStartTime = useStartTime;
    }

    public String getUseEndTime() {
        return useEndTime;
    }

    public void setUseEndTime(String useEndTime) {
        this.useEndTime = useEndTime;
    }


}
