/*
 * Holds a rental order as a single object: the car's details, the charges with their coupons,
 * discount and fee breakdown, the order's identifiers, times and status, and the pay type and the
 * take and return site names. All members are private fields with plain getters and setters, and
 * the only logic is getAlreadyPaidAmount returning 0.0 for an unset value. Several fields are
 * declared below the accessors that read them, which Java allows because a field's scope covers
 * the whole class body. Amounts are mostly boxed Double fields that start null, with
 * shouldPayAmount as a primitive double that starts at 0.0.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;
import java.util.List;

public class CarRentOrder implements Serializable {
    /**
     * A different serial version stamp from CarInfoRent: the two are separate serial types, and a
     * stream written from one cannot be read as the other.
     */
    private static final long serialVersionUID = -4060309876435349863L;
    /**
     * 总计费用
     */
    private Double totalAmount;
    /**
     * 强制支付现金（服务费+违约金）
     */
    private Double forcePayFee;
    /**
     * Boxed and null until set; unboxing it in arithmetic before that throws NullPointerException.
     */
    private Double reduceAmount;
    /**
     * 时间费用
     */
    private String timeAmount;
    /**
     * 租赁时长
     */
    private String timeLong;
    /**
     * 里程费用
     */
    private String mileageAmount;
    /**
     * 租赁里程
     */
    private String mileage;

    /**
     * Stored as one String; nothing here splits or checks it.
     */
    private String carImages;

    private String carLoad;
    private String carId;
    private String carTypeName;
    private String carBrandName;
    /**
     * Coordinates are text and must be parsed, with null and non-numeric values handled, before
     * any calculation.
     */
    private String carLatitude;
    private String carLongitude;
    private String terminalEqpNo;
    private String carSecretKeyGen;
    private String surplusMileage;
    /**
     * Primitive int, so an unset count reads as 0, the same as an explicit zero.
     */
    private int effectiveCouponNum;
    /**
     * The bluetooth, bluetoothPwd, bluetoothAddr and mac values, like carSecretKeyGen above, are
     * stored and returned exactly as given.
     */
    private String bluetooth;
    private String bluetoothPwd;
    private String bluetoothAddr;
    private String mac;
    /**
     * Remaining charge and mileage are text, so threshold comparisons need parsing first.
     */
    private String surplusElectricity;
    private Double insurance;
    /**
     * Serializing this order also writes these Coupon objects, the Discount and every FeeDetail,
     * so those types must be serializable or writing fails with NotSerializableException.
     */
    private List<Coupon> orderCouponRefs;
    private Discount discount;
    private List<FeeDetail> orderFeeDetailList;
    /**
     * Returns the held list itself, so changes made through the result change this order; it is
     * null until set.
     */
    public List<FeeDetail> getOrderFeeDetailList() {
        return orderFeeDetailList;
    }

    public void setOrderFeeDetailList(List<FeeDetail> orderFeeDetailList) {
        this.orderFeeDetailList = orderFeeDetailList;
    }


    public String getMileageAmount() {
        return mileageAmount;
    }

    public void setMileageAmount(String mileageAmount) {
        this.mileageAmount = mileageAmount;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getTimeLong() {
        return timeLong;
    }

    public void setTimeLong(String timeLong) {
        this.timeLong = timeLong;
    }

    public String getTimeAmount() {
        return timeAmount;
    }

    public void setTimeAmount(String timeAmount) {
        this.timeAmount = timeAmount;
    }

    public Double getForcePayFee() {
        return forcePayFee;
    }

    public void setForcePayFee(Double forcePayFee) {
        this.forcePayFee = forcePayFee;
    }

    public Double getReduceAmount() {
        return reduceAmount;
    }

    public void setReduceAmount(Double reduceAmount) {
        this.reduceAmount = reduceAmount;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public Discount getDiscount() {
        return discount;
    }

    public void setDiscount(Discount discount) {
        this.discount = discount;
    }

    /**
     * Shares the stored list with the caller rather than copying it.
     */
    public List<Coupon> getOrderCouponRefs() {
        return orderCouponRefs;
    }

    public void setOrderCouponRefs(List<Coupon> orderCouponRefs) {
        this.orderCouponRefs = orderCouponRefs;
    }

    public Double getInsurance() {
        return insurance;
    }

    public void setInsurance(Double insurance) {
        this.insurance = insurance;
    }

    public String getSurplusElectricity() {
        return surplusElectricity;
    }

    public void setSurplusElectricity(String surplusElectricity) {
        this.surplusElectricity = surplusElectricity;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getBluetoothAddr() {
        return bluetoothAddr;
    }

    public void setBluetoothAddr(String bluetoothAddr) {
        this.bluetoothAddr = bluetoothAddr;
    }

    public String getBluetoothPwd() {
        return bluetoothPwd;
    }

    public void setBluetoothPwd(String bluetoothPwd) {
        this.bluetoothPwd = bluetoothPwd;
    }

    public String getBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(String bluetooth) {
        this.bluetooth = bluetooth;
    }

    public int getEffectiveCouponNum() {
        return effectiveCouponNum;
    }

    public void setEffectiveCouponNum(int effectiveCouponNum) {
        this.effectiveCouponNum = effectiveCouponNum;
    }

    public String getSurplusMileage() {
        return surplusMileage;
    }

    public void setSurplusMileage(String surplusMileage) {
        this.surplusMileage = surplusMileage;
    }

    public String getCarSecretKeyGen() {
        return carSecretKeyGen;
    }

    public void setCarSecretKeyGen(String carSecretKeyGen) {
        this.carSecretKeyGen = carSecretKeyGen;
    }

    public String getTerminalEqpNo() {
        return terminalEqpNo;
    }

    public void setTerminalEqpNo(String terminalEqpNo) {
        this.terminalEqpNo = terminalEqpNo;
    }

    public String getCarLongitude() {
        return carLongitude;
    }

    public void setCarLongitude(String carLongitude) {
        this.carLongitude = carLongitude;
    }

    public String getCarLatitude() {
        return carLatitude;
    }

    public void setCarLatitude(String carLatitude) {
        this.carLatitude = carLatitude;
    }

    public String getCarBrandName() {
        return carBrandName;
    }

    public void setCarBrandName(String carBrandName) {
        this.carBrandName = carBrandName;
    }

    public String getCarTypeName() {
        return carTypeName;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getCarLoad() {
        return carLoad;
    }

    public void setCarLoad(String carLoad) {
        this.carLoad = carLoad;
    }

    public String getCarImages() {
        return carImages;
    }

    public void setCarImages(String carImages) {
        this.carImages = carImages;
    }

    /**
     * Four boxed amounts in one declaration, each null until set; no code here keeps them
     * consistent with totalAmount or with one another.
     */
    private Double discountAmount, cashAmount, orderAmount, totalBonus;
    private Double prePaid;
    private Double alreadyPaidAmount;
    public Double getTotalBonus() {
        return totalBonus;
    }

    public void setTotalBonus(Double totalBonus) {
        this.totalBonus = totalBonus;
    }

    public Double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(Double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public Double getCashAmount() {
        return cashAmount;
    }

    public void setCashAmount(Double cashAmount) {
        this.cashAmount = cashAmount;
    }

    public Double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(Double discountAmount) {
        this.discountAmount = discountAmount;
    }


    /**
     * Never returns null: with int 0 and Double in one conditional, Java unboxes to double and
     * boxes again, so unset yields 0.0 and a stored 30.0 yields 30.0. Other Double getters such as
     * getPrePaid can still return null.
     */
    public Double getAlreadyPaidAmount() {
        return  (alreadyPaidAmount==null?0:alreadyPaidAmount);
    }

    /**
     * Null may be stored; only the getter reports it as 0.0.
     */
    public void setAlreadyPaidAmount(Double alreadyPaidAmount) {
        this.alreadyPaidAmount = alreadyPaidAmount;
    }


    public Double getPrePaid() {
        return prePaid;
    }

    public void setPrePaid(Double prePaid) {
        this.prePaid = prePaid;
    }

    /**
     * Reads paymentNo, which is declared further down; field declarations anywhere in the class
     * body are visible to every method.
     */
    public String getPaymentNo() {
        return paymentNo;
    }

    public void setPaymentNo(String paymentNo) {
        this.paymentNo = paymentNo;
    }

    /**
     * Primitive field, so this is 0.0 until set, never null.
     */
    public double getShouldPayAmount() {
        return shouldPayAmount;
    }

    public void setShouldPayAmount(double shouldPayAmount) {
        this.shouldPayAmount = shouldPayAmount;
    }

    public String getUseEndTime() {
        return useEndTime;
    }

    public void setUseEndTime(String useEndTime) {
        this.useEndTime = useEndTime;
    }

    /**
     * Start and end times are strings, so durations or ordering need parsing in the sender's
     * format.
     */
    public String getUseStartTime() {
        return useStartTime;
    }

    public void setUseStartTime(String useStartTime) {
        this.useStartTime = useStartTime;
    }

    /**
     * payTypeDesc is stored apart from payType, and setting one never updates the other, so a
     * sender must fill both for them to agree.
     */
    private String payTypeDesc;
    private String takeSiteName;
    private String returnSiteName;
    private String paymentNo;
    private String useStartTime;
    private String useEndTime;
    private double shouldPayAmount;

    public String getPayTypeDesc() {
        return payTypeDesc;
    }

    public void setPayTypeDesc(String payTypeDesc) {
        this.payTypeDesc = payTypeDesc;
    }

    public String getTakeSiteName() {
        return takeSiteName;
    }

    public void setTakeSiteName(String takeSiteName) {
        this.takeSiteName = takeSiteName;
    }

    public String getReturnSiteName() {
        return returnSiteName;
    }

    public void setReturnSiteName(String returnSiteName) {
        this.returnSiteName = returnSiteName;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    private String payType;

    public String getServiceUuid() {
        return serviceUuid;
    }

    public void setServiceUuid(String serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    /**
     * serviceUuid, orderStatus and serviceTime are plain text, with no format or allowed values
     * enforced here.
     */
    private String serviceUuid;

    /**
     * Status checks depend on the exact strings the sender puts here.
     */
    private String orderStatus;

    private String serviceTime;

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * orderNo and plateNo are set and read independently, with no link between them enforced here.
     */
    private String orderNo;
    private String plateNo;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }
}
