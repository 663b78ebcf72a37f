/*
 * Holds one rental order's state as a single object: the car being rented (identity, position,
 * load, remaining mileage and charge, and short-range connection values), the order's identifiers,
 * status and times, and its charges, payments, coupons and discount. Every member is a private
 * field with a plain getter and setter, and the only logic is getAlreadyPaidAmount, which turns an
 * unset value into zero. Amounts come in three kinds: boxed Double fields that stay null until
 * set, one primitive double that starts at 0.0, and String fields whose numeric text callers must
 * parse themselves. Implementing Serializable lets the whole object, with the lists and objects it
 * references, be written with Java serialization.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;
import java.util.List;

public class CarInfoRent implements Serializable {
    /**
     * Fixed version stamp for Java serialization. A stream only reads back into a class that
     * declares the same value, so changing it makes previously serialized instances fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -6943590592053412116L;
    /**
     * 总计费用
     */
    private Double totalAmount;
    /**
     * 管理平台为企业用户分配的租赁预算金额
     */
    private Double enterpriseBalance;
    /**
     * 强制支付现金（服务费+违约金）
     */
    private Double forcePayFee;
    /**
     * Boxed like the other Double amounts here: it is null until a setter or deserializer fills
     * it, and unboxing it in arithmetic before then throws NullPointerException.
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
     * Stored as one String value; nothing in this class splits, checks or rewrites it.
     */
    private String carImages;

    /**
     * carLoad and the car name fields are free text passed through unchanged by their accessors.
     */
    private String carLoad;
    private String carId;
    private String carTypeName;
    private String carBrandName;
    /**
     * Latitude and longitude are text, so any map or distance calculation must parse both first
     * and handle null or non-numeric values itself.
     */
    private String carLatitude;
    private String carLongitude;
    /**
     * terminalEqpNo and carSecretKeyGen are stored and returned exactly as given; no format check
     * happens here.
     */
    private String terminalEqpNo;
    private String carSecretKeyGen;
    private String surplusMileage;
    /**
     * Primitive int, so an unset count reads as 0 rather than null, and "no coupons" cannot be
     * told apart from "never filled".
     */
    private int effectiveCouponNum;
    /**
     * The bluetooth, bluetoothPwd, bluetoothAddr and mac strings are kept as given, with no
     * normalization or validation.
     */
    private String bluetooth;
    private String bluetoothPwd;
    private String bluetoothAddr;
    private String mac;
    /**
     * Remaining charge and remaining mileage are text, not numbers, so comparing them to a
     * threshold needs parsing first.
     */
    private String surplusElectricity;
    private Double insurance;
    /**
     * Java serialization of this bean also writes each Coupon in this list, the Discount and each
     * FeeDetail, so those types must be serializable as well or writing fails with
     * NotSerializableException.
     */
    private List<Coupon> orderCouponRefs;
    private Discount discount;

    /**
     * Returns the held list itself, not a copy, so adding to or clearing the result changes this
     * bean's fee details.
     */
    public List<FeeDetail> getOrderFeeDetailList() {
        return orderFeeDetailList;
    }

    public void setOrderFeeDetailList(List<FeeDetail> orderFeeDetailList) {
        this.orderFeeDetailList = orderFeeDetailList;
    }

    /**
     * Null until set, like orderCouponRefs, so callers that iterate it must check for null first.
     */
    private List<FeeDetail> orderFeeDetailList;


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

    public Double getEnterpriseBalance() {
        return enterpriseBalance;
    }

    public void setEnterpriseBalance(Double enterpriseBalance) {
        this.enterpriseBalance = enterpriseBalance;
    }

    public Discount getDiscount() {
        return discount;
    }

    public void setDiscount(Discount discount) {
        this.discount = discount;
    }

    /**
     * Hands out the stored reference; the caller and the bean share one list.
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
    private String needPicture;
    private String plateNo;
    private String orderNo;
    private String serviceUuid;



    private String orderStatus;

    private String serviceTime;
    /**
     * Start and end times are strings; any duration or ordering check on them needs parsing in the
     * format the sender used.
     */
    private String useStartTime;
    private String useEndTime;
    /**
     * Primitive double, unlike the boxed amounts around it, so an unset value reads as 0.0 and
     * never null.
     */
    private double shouldPayAmount;
    private String paymentNo;

    public String getServiceUuid() {
        return serviceUuid;
    }

    public void setServiceUuid(String serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    /**
     * Four boxed amounts declared in one statement. Each starts null and is set on its own, and
     * nothing here checks that they add up to totalAmount or to each other.
     */
    private Double discountAmount, cashAmount, orderAmount, totalBonus;
    private Double prePaid;
    private Double alreadyPaidAmount;
    private String remarks;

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
    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * The only getter here that never returns null. Because the conditional mixes int 0 with
     * Double, Java unboxes to double and boxes the result again: unset gives 0.0, and a stored
     * 12.5 gives 12.5, so callers can subtract it from a total without a null check.
     */
    public Double getAlreadyPaidAmount() {
        return  (alreadyPaidAmount==null?0:alreadyPaidAmount);
    }

    /**
     * Storing null is allowed; the field keeps recording that no value was given, and only the
     * getter reports it as 0.0.
     */
    public void setAlreadyPaidAmount(Double alreadyPaidAmount) {
        this.alreadyPaidAmount = alreadyPaidAmount;
    }


    /**
     * May return null, so unlike getAlreadyPaidAmount callers must check before unboxing.
     */
    public Double getPrePaid() {
        return prePaid;
    }

    public void setPrePaid(Double prePaid) {
        this.prePaid = prePaid;
    }

    public String getPaymentNo() {
        return paymentNo;
    }

    public void setPaymentNo(String paymentNo) {
        this.paymentNo = paymentNo;
    }

    /**
     * Returns 0.0 when never set, since the field is primitive.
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

    public String getUseStartTime() {
        return useStartTime;
    }

    public void setUseStartTime(String useStartTime) {
        this.useStartTime = useStartTime;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    /**
     * orderStatus is plain text with no set of allowed values enforced here, so status checks
     * depend on the exact strings the sender uses.
     */
    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }



    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getNeedPicture() {
        return needPicture;
    }

    public void setNeedPicture(String needPicture) {
        this.needPicture = needPicture;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }
}
