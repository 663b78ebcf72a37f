/*
 * Serializable line of a transaction history. It holds the amount both as a number and as a
 * separate string, together with direction, type, payment method and status.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * 交易记录实体
 */
public class DealRecord implements Serializable {
	private static final long serialVersionUID = -393310451615273274L;
	/**
	 * 交易金额(分)
	 */
	private double amount;
	private String amountStr;
	/**
	 * 交易创建时间
	 */
	private String createDate;
	/**
	 * 标识,1： 入账  2： 出账
	 */
	private String dealFlag;
	/**
	 * 交易类型描述 depositPayResult:充值
	 */
	private String dealType;
	/**
	 * 交易方式：alipay appWXPay
	 */
	private String paymentMethod;
	/**
	 * 交易状态
	 */
	private int status;

	/**
	 * amount and amountStr are set separately and never derived from each other here, so code that
	 * updates one must update the other to keep them matching.
	 */
	public double getAmount() {
		return amount;
	}

	public String getAmountStr() {
		return amountStr;
	}

	public String getCreateDate() {
		return createDate;
	}

	/**
	 * The direction code is a String, so test it with "1".equals(getDealFlag()) rather than ==.
	 */
	public String getDealFlag() {
		return dealFlag;
	}

	public String getDealType() {
		return dealType;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	/**
	 * Defaults to 0 when unset; this class defines no status codes.
	 */
	public int getStatus() {
		return status;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setAmountStr(String amountStr) {
		this.amountStr = amountStr;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setDealFlag(String dealFlag) {
		this.dealFlag = dealFlag;
	}

	public void setDealType(String dealType) {
		this.dealType = dealType;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	
}
