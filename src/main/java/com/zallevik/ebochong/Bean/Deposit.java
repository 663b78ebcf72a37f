/*
 * Serializable snapshot of a deposit account: contact details, held and available balances, the
 * last deduction result and deduction mode, plus the payments made into it. The payments are
 * DepositDetail objects, which are themselves serializable, so the whole structure serializes
 * together.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 保证金结构
 */
public class Deposit implements Serializable {

	private static final long serialVersionUID = -1379393135110660762L;
	/**
	 * 现金账号ID
	 */
	private String account;
	/**
	 * 联系人银行卡号
	 */
	private String cardNo;
	/**
	 * 人工服务费，活动中的补贴
	 */
	private double cashAmount;
	/**
	 * 现金账号冻结余额
	 */
	private double holdAccount;
	/**
	 * 冻结余额
	 */
	private double holdAmount;
	/**
	 * 是否体内的账号ID
	 */
	private String inner;
	/**
	 * 联系人电话
	 */
	private String mobile;
	/**
	 * 联系人名称
	 */
	private String name;
	/**
	 * 缴费记录列表
	 */
	private ArrayList<DepositDetail> paymentList;

    
	/**
	 * 可用抵用金额
	 */
	private double preAmount;

	/**
	 * 上次扣款状态:'error':扣款失败;'succ':扣款成功
	 */
	private String status;
	/**
	 * 扣款方式:1:包月,2:包车
	 */
	private int type;
	/**
	 * 用户id
	 */
	private String userId;

	public String getAccount() {
		return account;
	}

	public String getCardNo() {
		return cardNo;
	}

	public double getCashAmount() {
		return cashAmount;
	}

	/**
	 * Kept apart from holdAmount; the class neither sums the two held balances nor checks one
	 * against the other.
	 */
	public double getHoldAccount() {
		return holdAccount;
	}

	public double getHoldAmount() {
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

	/**
	 * Returns the stored list itself, so changes a caller makes to it show through this object; it
	 * is null until setPaymentList is called.
	 */
	public ArrayList<DepositDetail> getPaymentList() {
		return paymentList;
	}

	public double getPreAmount() {
		return preAmount;
	}

	/**
	 * Null when never set, so put the literal first when comparing, e.g.
	 * "succ".equals(getStatus()).
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Defaults to 0 when unset, which matches neither documented deduction mode.
	 */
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

	public void setCashAmount(double cashAmount) {
		this.cashAmount = cashAmount;
	}

	public void setHoldAccount(double holdAccount) {
		this.holdAccount = holdAccount;
	}

	public void setHoldAmount(double holdAmount) {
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

	/**
	 * Keeps the caller's list by reference; later edits to that list are seen here.
	 */
	public void setPaymentList(ArrayList<DepositDetail> paymentList) {
		this.paymentList = paymentList;
	}

	public void setPreAmount(double preAmount) {
		this.preAmount = preAmount;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
