/*
 * Models one order as a large mutable bean that covers both ordinary orders and long-rent orders;
 * the latter are flagged by isLongRent and use the fields in the marked long-rent block. Every
 * accessor reads or writes its field directly, with no validation and no derived values. Related
 * values, such as the several amounts or the two forms of the use period, stay consistent only if
 * whoever fills the object keeps them so. Boxed fields such as forcePayFee, mileage, useBeginDate
 * and useEndDate start as null, while primitive fields start at 0 or false.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable, so every field type here (Strings, boxed numbers, Date and primitives) must stay
 * serializable for instances to be written out.
 */
public class Order implements Serializable {

    private static final long serialVersionUID = 5152568618108610440L;
    /**
     * A boxed Double, so null means no forced fee has been set, as distinct from a fee of 0.0;
     * unboxing it into a double while null throws NullPointerException.
     */
    private Double forcePayFee;// 强制支付费用
    private String orderNo;// 订单号
    private String carNum;// 车辆号
    private String orderStatus;// 订单状态
    private String surplusElectricity;// 剩余电量
    private String surplusMileage;// 剩余里程
    /**
     * The only field held as java.util.Date. getPayTime returns the stored object itself and
     * setPayTime keeps the reference passed in, so changing that Date later also changes this
     * order's pay time.
     */
    private Date payTime;// 支付时间
    /**
     * The amount fields are independent doubles; nothing computes shouldPayAmount from orderAmount
     * and paidAmount, so each must be set explicitly.
     */
    private double orderAmount;// 订单金额
    private double paidAmount;// 已付金额
    private double shouldPayAmount;// 应付金额
    private double refundAmount;// 退款金额
    private double useFee;// 含里程费使用费
    private double serviceFee;// 服务费
    /**
     * orderTime, chargeTime and endTime are raw long values whose unit this class does not define;
     * an unset one reads as 0.
     */
    private long orderTime;// 订单生成时间

    private String plateNo;// 车牌号
    /**
     * Fifteen String fields declared together, each with its own getter and setter below and each
     * starting as null. supportSlowCharge and supportQuickCharge are Strings rather than booleans,
     * so their meaning depends on the text the caller stores.
     */
    private String bluetooth, bluetoothAddr, mac, type, bluetoothPwd, chargeRules,
            serviceRules, siteName, siteId, payStatus, payMode,
            dealNo, supportSlowCharge, supportQuickCharge, soc;
    private String carSecretKeyGen;// 车钥匙code
    private String eqpCode;// 设备编号
    private String terminalEqpNo;// 网关编号
    /**
     * Free-form text whose format this class does not interpret.
     */
    private String data;// 消息体自定义

    private String permit;// 授权码
    private String current;// 电流
    private String voltage;// 电压
    /**
     * timeAmount and creditAmount are Strings, separate from the double useFee and serviceFee
     * fields above, and no conversion links them.
     */
    private String timeAmount;// 电费
    private String creditAmount;// 服务费
    /**
     * An int, unlike the String surplusMileage and the Double mileage, so these mileage values
     * need different handling when compared.
     */
    private int ratedTotalMileage;// 续航里程

//===================长租车=========================
    private String siteLng;// 站点经度
    private String siteLat;// 站点纬度
    /**
     * Car and site coordinates are Strings; callers must parse them and handle text that is not a
     * number.
     */
    private String carLongitude;// 车经度
    private String carLatitude;// 车纬度
    private String carTypeName;// 车型名称
    private String carBrandName;// 车品牌名称
    private String carImages;// 车辆图片
    private String carTypeId;//车型id
    /**
     * A String here, whereas LongRentOrderDetail keeps serviceTime as a long.
     */
    private String serviceTime;// 服务时长
    private String serviceUuid;// 服务UUID
    /**
     * useStartTime and useEndTime hold the use period as text, while useBeginDate and useEndDate
     * below hold it as Long values; setting one pair does not update the other.
     */
    private String useStartTime;// 使用开始时间
    private String useEndTime;// 使用结束时间
    private int carLoad;// 载重
    private Double mileage;//里程
    private long chargeTime;//充电时间
    private long endTime;// 结束时间
    /**
     * The field is named isLongRent, but its accessors are isLongRent() and setLongRent(). Tools
     * that read bean accessors therefore see a property called longRent, while tools that read
     * fields directly see isLongRent; keep both in mind when renaming.
     */
    private boolean isLongRent;//是否是长租车订单
    /**
     * A boxed Long, so null marks an unset date; unboxing a null value throws
     * NullPointerException.
     */
    private Long useBeginDate;// 使用开始时间
    private  Long useEndDate;// 使用结束时间
    //===================长租车=========================

    public Double getMileage() {
        // Returns null when no mileage was set, so callers that need a number must check before
        // unboxing.
        return mileage;
    }

    public void setMileage(Double mileage) {
        this.mileage = mileage;
    }

    public long getChargeTime() {
        return chargeTime;
    }

    public void setChargeTime(long chargeTime) {
        this.chargeTime = chargeTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public String getCarSecretKeyGen() {
        return carSecretKeyGen;
    }

    public void setCarSecretKeyGen(String carSecretKeyGen) {
        this.carSecretKeyGen = carSecretKeyGen;
    }

    /**
     * Returns false until setLongRent(true) is called.
     */
    public boolean isLongRent() {
        return isLongRent;
    }

    public void setLongRent(boolean longRent) {
        // Assigns without this. because the parameter name longRent differs from the field name.
        isLongRent = longRent;
    }

    public Long getUseBeginDate() {
        return useBeginDate;
    }

    /**
     * Passing null clears a previously set begin date back to unset.
     */
    public void setUseBeginDate(Long useBeginDate) {
        this.useBeginDate = useBeginDate;
    }

    public Long getUseEndDate() {
        return useEndDate;
    }

    public void setUseEndDate(Long useEndDate) {
        this.useEndDate = useEndDate;
    }

    public int getCarLoad() {
        return carLoad;
    }

    public void setCarLoad(int carLoad) {
        this.carLoad = carLoad;
    }

    public Double getForcePayFee() {
        return forcePayFee;
    }

    /**
     * Accepts null, which clears a previously set fee back to unset.
     */
    public void setForcePayFee(Double forcePayFee) {
        this.forcePayFee = forcePayFee;
    }

    public String getSurplusMileage() {
        return surplusMileage;
    }

    public void setSurplusMileage(String surplusMileage) {
        this.surplusMileage = surplusMileage;
    }

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public Date getPayTime() {
        return payTime;
    }

    public void setPayTime(Date payTime) {
        this.payTime = payTime;
    }

    public double getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(double paidAmount) {
        this.paidAmount = paidAmount;
    }

    public double getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(double refundAmount) {
        this.refundAmount = refundAmount;
    }

    public double getUseFee() {
        return useFee;
    }

    public void setUseFee(double useFee) {
        this.useFee = useFee;
    }

    public double getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(double serviceFee) {
        this.serviceFee = serviceFee;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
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

    public String getCarTypeName() {
        return carTypeName;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    public String getCarBrandName() {
        return carBrandName;
    }

    public void setCarBrandName(String carBrandName) {
        this.carBrandName = carBrandName;
    }

    public String getCarImages() {
        return carImages;
    }

    public void setCarImages(String carImages) {
        this.carImages = carImages;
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

    public String getSiteLng() {
        return siteLng;
    }

    public void setSiteLng(String siteLng) {
        this.siteLng = siteLng;
    }

    public String getSiteLat() {
        return siteLat;
    }

    public void setSiteLat(String siteLat) {
        this.siteLat = siteLat;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getServiceUuid() {
        return serviceUuid;
    }

    public void setServiceUuid(String serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    public String getSupportSlowCharge() {
        return supportSlowCharge;
    }

    public void setSupportSlowCharge(String supportSlowCharge) {
        this.supportSlowCharge = supportSlowCharge;
    }

    public String getSupportQuickCharge() {
        return supportQuickCharge;
    }

    public void setSupportQuickCharge(String supportQuickCharge) {
        this.supportQuickCharge = supportQuickCharge;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getPayMode() {
        return payMode;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public String getDealNo() {
        return dealNo;
    }

    public void setDealNo(String dealNo) {
        this.dealNo = dealNo;
    }

    public String getSoc() {
        return soc;
    }

    public void setSoc(String soc) {
        this.soc = soc;
    }

    public String getPermit() {
        return permit;
    }

    public void setPermit(String permit) {
        this.permit = permit;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public String getVoltage() {
        return voltage;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public String getTimeAmount() {
        return timeAmount;
    }

    public void setTimeAmount(String timeAmount) {
        this.timeAmount = timeAmount;
    }

    public String getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(String creditAmount) {
        this.creditAmount = creditAmount;
    }

    public int getRatedTotalMileage() {
        return ratedTotalMileage;
    }

    public void setRatedTotalMileage(int ratedTotalMileage) {
        this.ratedTotalMileage = ratedTotalMileage;
    }

    /**
     * Order status is a free-form String; no allowed values are defined or checked here.
     */
    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getSurplusElectricity() {
        return surplusElectricity;
    }

    public void setSurplusElectricity(String surplusElectricity) {
        this.surplusElectricity = surplusElectricity;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public double getShouldPayAmount() {
        return shouldPayAmount;
    }

    public void setShouldPayAmount(double shouldPayAmount) {
        this.shouldPayAmount = shouldPayAmount;
    }

    public String getChargeRules() {
        return chargeRules;
    }

    public void setChargeRules(String chargeRules) {
        this.chargeRules = chargeRules;
    }

    public String getServiceRules() {
        return serviceRules;
    }

    public void setServiceRules(String serviceRules) {
        this.serviceRules = serviceRules;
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

    public String getBluetoothAddr() {
        return bluetoothAddr;
    }

    public void setBluetoothAddr(String bluetoothAddr) {
        this.bluetoothAddr = bluetoothAddr;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Returns the type String from the grouped declaration; this class gives it no fixed set of
     * values.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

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

    public String getEqpCode() {
        return eqpCode;
    }

    public void setEqpCode(String eqpCode) {
        this.eqpCode = eqpCode;
    }

    public String getData() {
        return data;
    }

    /**
     * Stores the text as given, with no length or format check.
     */
    public void setData(String data) {
        this.data = data;
    }

    public String getTerminalEqpNo() {
        return terminalEqpNo;
    }

    public void setTerminalEqpNo(String terminalEqpNo) {
        this.terminalEqpNo = terminalEqpNo;
    }
}
