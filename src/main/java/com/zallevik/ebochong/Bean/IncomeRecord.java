/*
 * Serializable bean for one income entry of a user: the parking site and charging pile it came
 * from, the personal income for a period and that period's code, all held as strings.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

public class IncomeRecord implements Serializable {

	/**
	 * Fixed serialization identifier; keep it unchanged while serialized copies may exist.
	 */
	private static final long serialVersionUID = -7012813811476428541L;
	private String userId;// 用户id
	private String parkCode;// 停车场序列号
	private String eqpCode;// 桩序列号
	private String siteName;// 停车场名称
	private String income;// 期间个人收益
	/**
	 * Period code and income are plain strings; sorting or summing them needs parsing by the
	 * caller.
	 */
	private String incomeDate;// 期间编码

	public String getEqpCode() {
		return eqpCode;
	}

	public String getIncome() {
		return income;
	}

	public String getIncomeDate() {
		return incomeDate;
	}

	public String getParkCode() {
		return parkCode;
	}

	public String getSiteName() {
		return siteName;
	}

	public String getUserId() {
		return userId;
	}

	public void setEqpCode(String eqpCode) {
		this.eqpCode = eqpCode;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public void setIncomeDate(String incomeDate) {
		this.incomeDate = incomeDate;
	}

	public void setParkCode(String parkCode) {
		this.parkCode = parkCode;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
