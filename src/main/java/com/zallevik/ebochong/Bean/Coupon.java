/*
 * Serializable record of one user coupon, holding face value, type codes, a usage threshold, a
 * discount rate and cap, a validity window and usage flags. Each field is set and read on its own,
 * and the class applies no rule linking them. Callers must read couponType first to decide whether
 * couponAmount applies alone or together with discount and discountMaxAmount.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * 优惠券
 */
public class Coupon implements Serializable {
	private static final long serialVersionUID = -5707557678433689101L;
	/**
	 * 券面值，折扣券则表示减免额
	 */
	private double couponAmount;
	
	/**
	 * 优惠券批次id
	 */
	private String couponBatchId;
	
	/**
	 * 优惠券代码. 优惠券标识
	 */
	private String couponCommon;
	/**
	 * 代金券名称
	 */
	private String couponName;
	/**
	 * 优惠券类型：1-代金券、2-折扣券
	 */
	private int couponType;
	/**
	 * 优惠券使用段类型：电桩及停车场-0，电桩-1， 停车场-2
	 */
	private int couponUseType;
	/**
	 * 使用门槛
	 */
	private double cutMinAmount;
	
	/**
	 * 折扣（折扣券）
	 */
	private double discount;
	
	/**
	 * 优惠上限金额（折扣券）
	 */
	private double discountMaxAmount;
	
	/**
	 * 0：无效，1：有效
	 */
	private int effect;
	
	/**
	 * 有效期结束时间
	 */
	private long expiryEnd;
	
	/**
	 * 有效期开始时间
	 */
	private long expiryStart;
	
	/**
	 * 是否已使用，1：已使用，0：未使用
	 */
	private int isUsed;
	
	/**
	 * 活动内容
	 */
	private String promContent;
	
	/**
	 * 活动编号
	 */
	private String promId;
	
	/**
	 * 活动标题
	 */
	private String promTitle;
	
	/**
	 * Null until setUserCouponId is called; it is kept apart from couponBatchId and couponCommon,
	 * and no accessor links the three.
	 */
	private String userCouponId;

	
	public double getCouponAmount() {
		return couponAmount;
	}
	public String getCouponBatchId() {
		return couponBatchId;
	}
	
	public String getCouponCommon() {
		return couponCommon;
	}
	public String getCouponName() {
		return couponName;
	}
	/**
	 * Returns the raw code; nothing here limits it to the documented 1 or 2, so callers should
	 * handle any other value.
	 */
	public int getCouponType() {
		return couponType;
	}
	public int getCouponUseType() {
		return couponUseType;
	}
	/**
	 * Threshold and amounts are doubles, so sums of them can carry binary rounding error, e.g. 0.1
	 * + 0.2 gives 0.30000000000000004.
	 */
	public double getCutMinAmount() {
		return cutMinAmount;
	}
	public double getDiscount() {
		return discount;
	}
	public double getDiscountMaxAmount() {
		return discountMaxAmount;
	}
	/**
	 * Defaults to 0 when never set, which reads as invalid under the field's coding.
	 */
	public int getEffect() {
		return effect;
	}
	/**
	 * Start and end are plain longs; nothing checks that expiryStart comes before expiryEnd, and
	 * both stay 0 until set.
	 */
	public long getExpiryEnd() {
		return expiryEnd;
	}
	public long getExpiryStart() {
		return expiryStart;
	}
	/**
	 * Defaults to 0 when never set, which reads as unused under the field's coding.
	 */
	public int getIsUsed() {
		return isUsed;
	}
	public String getPromContent() {
		return promContent;
	}
	public String getPromId() {
		return promId;
	}
	public String getPromTitle() {
		return promTitle;
	}
	
	public String getUserCouponId() {
		return userCouponId;
	}
	public void setCouponAmount(double couponAmount) {
		this.couponAmount = couponAmount;
	}
	public void setCouponBatchId(String couponBatchId) {
		this.couponBatchId = couponBatchId;
	}
	public void setCouponCommon(String couponCommon) {
		this.couponCommon = couponCommon;
	}
	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}
	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}
	public void setCouponUseType(int couponUseType) {
		this.couponUseType = couponUseType;
	}
	public void setCutMinAmount(double cutMinAmount) {
		this.cutMinAmount = cutMinAmount;
	}
	public void setDiscount(double discount) {
		this.discount = discount;
	}
	public void setDiscountMaxAmount(double discountMaxAmount) {
		this.discountMaxAmount = discountMaxAmount;
	}
	
	public void setEffect(int effect) {
		this.effect = effect;
	}
	public void setExpiryEnd(long expiryEnd) {
		this.expiryEnd = expiryEnd;
	}
	public void setExpiryStart(long expiryStart) {
		this.expiryStart = expiryStart;
	}
	public void setIsUsed(int isUsed) {
		this.isUsed = isUsed;
	}
	public void setPromContent(String promContent) {
		this.promContent = promContent;
	}
	public void setPromId(String promId) {
		this.promId = promId;
	}
	public void setPromTitle(String promTitle) {
		this.promTitle = promTitle;
	}
	public void setUserCouponId(String userCouponId) {
		this.userCouponId = userCouponId;
	}

}
