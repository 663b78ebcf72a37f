/*
 * Serializable record holding identity strings (account, card number, mobile, name, user id,
 * inner), three amounts and a deposit as boxed Doubles, a status string and an int type. Every
 * field is reached through a plain getter and setter pair with no validation, conversion or
 * derived value, so whatever a caller sets is exactly what is read back. Nothing ties the amounts
 * to each other; any relation between cash, hold and pre amounts is kept by the code that fills
 * the record.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

public class Asset implements Serializable {
	
	private static final long serialVersionUID = 5152568618108610440L;
	
	private String 	account	;
	private String 	cardNo	;
	/**
	 * The amounts and the deposit are boxed Double rather than double, so an unset amount reads
	 * null instead of 0 and must be checked before arithmetic or unboxing.
	 */
	private Double	cashAmount;
	private Double	holdAmount;
	private String 	inner;
	private String 	mobile;
	private String 	name;
	private Double 	preAmount;
	private String 	status;
	private Double 	trafficViolationDeposit;//违章保证金
	/**
	 * type is a primitive int and reads 0 until set, unlike the boxed amounts.
	 */
	private int 	type;
	private String 	userId;
	
	public String getAccount() {
		return account;
	}
	public String getCardNo() {
		return cardNo;
	}
	public Double getCashAmount() {
		return cashAmount;
	}
	public Double getHoldAmount() {
		return holdAmount;
	}
	public String getInner() {
		return inner;
	}
	public String getMobile() {
		return mobile;
	}
	public String getName() {
		return name;
	}
	public Double getPreAmount() {
		return preAmount;
	}
	public String getStatus() {
		return status;
	}
	public Double getTrafficViolationDeposit() {
		return trafficViolationDeposit;
	}
	public int getType() {
		return type;
	}
	public String getUserId() {
		return userId;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public void setCashAmount(Double cashAmount) {
		this.cashAmount = cashAmount;
	}
	public void setHoldAmount(Double holdAmount) {
		this.holdAmount = holdAmount;
	}
	public void setInner(String inner) {
		this.inner = inner;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPreAmount(Double preAmount) {
		this.preAmount = preAmount;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setTrafficViolationDeposit(Double trafficViolationDeposit) {
		this.trafficViolationDeposit = trafficViolationDeposit;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	
	


}
