/*
 * Serializable record of one payment into a deposit and the element type of Deposit's payment
 * list. The amount is kept as a double, while status, time and type codes are strings.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * 缴费记录实体
 */
public class DepositDetail implements Serializable {

	private static final long serialVersionUID = -1852853103984835744L;
	/**
	 * 创建时间
	 */
	private String createDate;
	/**
	 * 说明
	 */
	private String explains;
	/**
	 * 订单金额(分)
	 */
	private double orderAmount;
	/**
	 * 支付状态 6:失败
	 */
	private String payStatus;
	/**
	 * 支付时间
	 */
	private String payTime;
	/**
	 * 支付类型 appAliPay显示支付宝支付，app后台显示信用支付，否则显示微信支付
	 */
	private String payType;
	/**
	 * 2:信任金 3:保证金
	 */
	private String paymentType;

	public String getCreateDate() {
		return createDate;
	}

	public String getExplains() {
		return explains;
	}

	/**
	 * Converting fen to yuan is left to callers: 1250 divided by 100 gives 12.5.
	 */
	public double getOrderAmount() {
		return orderAmount;
	}

	/**
	 * A String code, so test it with "6".equals(getPayStatus()); the field stays null until set.
	 */
	public String getPayStatus() {
		return payStatus;
	}

	public String getPayTime() {
		return payTime;
	}

	/**
	 * Returns the raw code; mapping it to a displayed payment method is left to callers.
	 */
	public String getPayType() {
		return payType;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setExplains(String explains) {
		this.explains = explains;
	}

	public void setOrderAmount(double orderAmount) {
		this.orderAmount = orderAmount;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

}
