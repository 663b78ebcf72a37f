/*
 * Holds the details of one long-term car rental order as a plain mutable bean. Each private field
 * has one getter and one setter that read or write it directly, with no validation, conversion or
 * defaulting. There is no shared state and no required call order. A new instance has every String
 * null and every number 0 until its setters are called. It implements Serializable, so instances
 * can be written out and read back.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * 长租车详情
 *
 */
public class LongRentOrderDetail implements Serializable {

    /**
     * Set explicitly so that serialized instances still read back after compatible edits to the
     * class; changing the value makes older serialized data fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 6305342341822923155L;

    private String orderNo;//订单编号
    private String userAccount;//用户账号
    private String payType;//支付方式
    /**
     * Money amounts in this class are doubles, so sums of them can carry binary rounding error
     * (0.1 + 0.2 gives 0.30000000000000004), and nothing here rounds them.
     */
    private double alreadyPayAmount;//已支付金额
    /**
     * Date and time fields are raw long values. This class gives them no unit or time zone, does
     * not check that a begin value comes before its end value, and an unset time reads as 0.
     */
    private long applyUseBeginDate;//申请租用开始时间
    private long applyUseEndDate;//申请租用结束时间
    /**
     * Deposits come in groups of an amount, a String status and a long time: here for the
     * cancel-order deposit, and below for the car deposit refund and the violation deposit refund.
     * The three fields of a group are set separately, so a status can be present while its time is
     * still 0.
     */
    private double cancelOrderDeposit;//退车押金
    /**
     * Statuses are free-form Strings, and this class enforces no set of allowed values.
     */
    private String cancelOrderDepositStatus;//退还车押金状态
    private long cancelOrderDepositTime;//退还车押金时间
    private String carBrandName;//车辆品牌
    private double carDeposit;//车款
    private String carId;//车辆id
    private String carImages;//车辆图片
    private String carTypeName;//车辆类型
    private String carSecretKeyGen;//车钥匙code
    /**
     * Deducted amounts are kept apart from the deposit and refund amounts, and no rule ties them
     * together (for example deposit equals deduction plus refund), so callers must supply each
     * value.
     */
    private double deductCarDeposit;//实际扣除车押金费用
    private double deductViolationDeposit;//实际扣除违章押金费用
    private double mileage;//当前里程
    private double rentPrice;//月租金额
    /**
     * A whole number whose unit this class does not fix.
     */
    private int rentTerm;//租用期限
    /**
     * Held as a long here, whereas Order keeps its serviceTime as a String.
     */
    private long serviceTime;//运营时间
    private double violationDeposit;//违章押金
    private String plateNo;//车牌号
    private String status;//订单状态
    private double refundCarDeposit;//	归还车款
    private String refundCarDepositStatus;// 归还车款状态
    private long refundCarDepositTime;// 归还车款时间
    private double refundViolationDeposit;//退还违章押金
    private String refundViolationDepositStatus;//退还违章押金状态
    private long refundViolationDepositTime;//退还违章押金时间
    /**
     * Actual use times, kept apart from the requested applyUseBeginDate and applyUseEndDate; the
     * two pairs can differ, and neither is derived from the other.
     */
    private long useBeginDate;//实际使用开始时间
    private long useEndDate;//实际使用结束时间
    private long createDate;//下单时间

    /**
     * Getters come first, in alphabetical order of property, then the setters in the same order;
     * each only returns or assigns its field.
     */
    public double getAlreadyPayAmount() {
        return alreadyPayAmount;
    }

    public long getApplyUseBeginDate() {
        return applyUseBeginDate;
    }

    public long getApplyUseEndDate() {
        return applyUseEndDate;
    }

    public double getCancelOrderDeposit() {
        return cancelOrderDeposit;
    }

    public String getCancelOrderDepositStatus() {
        return cancelOrderDepositStatus;
    }

    public long getCancelOrderDepositTime() {
        return cancelOrderDepositTime;
    }

    public String getCarBrandName() {
        return carBrandName;
    }

    public double getCarDeposit() {
        return carDeposit;
    }

    public String getCarId() {
        return carId;
    }

    public String getCarImages() {
        return carImages;
    }

    public String getCarSecretKeyGen() {
        return carSecretKeyGen;
    }

    public String getCarTypeName() {
        return carTypeName;
    }

    public long getCreateDate() {
        return createDate;
    }

    public double getDeductCarDeposit() {
        return deductCarDeposit;
    }

    public double getDeductViolationDeposit() {
        return deductViolationDeposit;
    }

    public double getMileage() {
        return mileage;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPayType() {
        return payType;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public double getRefundCarDeposit() {
        return refundCarDeposit;
    }

    public String getRefundCarDepositStatus() {
        return refundCarDepositStatus;
    }

    public long getRefundCarDepositTime() {
        return refundCarDepositTime;
    }

    public double getRefundViolationDeposit() {
        return refundViolationDeposit;
    }

    public String getRefundViolationDepositStatus() {
        return refundViolationDepositStatus;
    }

    public long getRefundViolationDepositTime() {
        return refundViolationDepositTime;
    }

    public double getRentPrice() {
        return rentPrice;
    }

    public int getRentTerm() {
        return rentTerm;
    }

    public long getServiceTime() {
        return serviceTime;
    }

    public String getStatus() {
        return status;
    }

    public long getUseBeginDate() {
        return useBeginDate;
    }

    public long getUseEndDate() {
        return useEndDate;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public double getViolationDeposit() {
        return violationDeposit;
    }

    /**
     * Setters accept any value, including negative amounts and null Strings, and overwrite the
     * previous value without any check.
     */
    public void setAlreadyPayAmount(double alreadyPayAmount) {
        this.alreadyPayAmount = alreadyPayAmount;
    }

    public void setApplyUseBeginDate(long applyUseBeginDate) {
        this.applyUseBeginDate = applyUseBeginDate;
    }

    public void setApplyUseEndDate(long applyUseEndDate) {
        this.applyUseEndDate = applyUseEndDate;
    }

    public void setCancelOrderDeposit(double cancelOrderDeposit) {
        this.cancelOrderDeposit = cancelOrderDeposit;
    }

    public void setCancelOrderDepositStatus(String cancelOrderDepositStatus) {
        this.cancelOrderDepositStatus = cancelOrderDepositStatus;
    }

    public void setCancelOrderDepositTime(long cancelOrderDepositTime) {
        this.cancelOrderDepositTime = cancelOrderDepositTime;
    }

    public void setCarBrandName(String carBrandName) {
        this.carBrandName = carBrandName;
    }

    public void setCarDeposit(double carDeposit) {
        this.carDeposit = carDeposit;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setCarImages(String carImages) {
        this.carImages = carImages;
    }

    public void setCarSecretKeyGen(String carSecretKeyGen) {
        this.carSecretKeyGen = carSecretKeyGen;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setDeductCarDeposit(double deductCarDeposit) {
        this.deductCarDeposit = deductCarDeposit;
    }

    public void setDeductViolationDeposit(double deductViolationDeposit) {
        this.deductViolationDeposit = deductViolationDeposit;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public void setRefundCarDeposit(double refundCarDeposit) {
        this.refundCarDeposit = refundCarDeposit;
    }

    public void setRefundCarDepositStatus(String refundCarDepositStatus) {
        this.refundCarDepositStatus = refundCarDepositStatus;
    }

    public void setRefundCarDepositTime(long refundCarDepositTime) {
        this.refundCarDepositTime = refundCarDepositTime;
    }

    public void setRefundViolationDeposit(double refundViolationDeposit) {
        this.refundViolationDeposit = refundViolationDeposit;
    }

    public void setRefundViolationDepositStatus(String refundViolationDepositStatus) {
        this.refundViolationDepositStatus = refundViolationDepositStatus;
    }

    public void setRefundViolationDepositTime(long refundViolationDepositTime) {
        this.refundViolationDepositTime = refundViolationDepositTime;
    }

    public void setRentPrice(double rentPrice) {
        this.rentPrice = rentPrice;
    }

    /**
     * Accepts any int, zero and negative values included.
     */
    public void setRentTerm(int rentTerm) {
        this.rentTerm = rentTerm;
    }

    public void setServiceTime(long serviceTime) {
        this.serviceTime = serviceTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUseBeginDate(long useBeginDate) {
        this.useBeginDate = useBeginDate;
    }

    public void setUseEndDate(long useEndDate) {
        this.useEndDate = useEndDate;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setViolationDeposit(double violationDeposit) {
        this.violationDeposit = violationDeposit;
    }
}
