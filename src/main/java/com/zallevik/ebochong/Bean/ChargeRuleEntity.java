/*
 * Plain serializable holder for one charging-rule entry: four text fields and a count, read and
 * written only through paired getters and setters, with no logic or validation.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so serialization uses an identifier computed from the class
 * shape, and adding or renaming fields changes that identifier.
 */
public class ChargeRuleEntity implements Serializable{
	
	private String amountDesc;
	private int num;
	/**
	 * 优惠策略
	 */
	private String rulesDesc;
	private String strategyTypeId;
	private String timePeriod;
	
	public String getAmountDesc() {
		return amountDesc;
	}
	public int getNum() {
		return num;
	}
	public String getRulesDesc() {
		return rulesDesc;
	}
	public String getStrategyTypeId() {
		return strategyTypeId;
	}
	public String getTimePeriod() {
		return timePeriod;
	}
	public void setAmountDesc(String amountDesc) {
		this.amountDesc = amountDesc;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public void setRulesDesc(String rulesDesc) {
		this.rulesDesc = rulesDesc;
	}
	public void setStrategyTypeId(String strategyTypeId) {
		this.strategyTypeId = strategyTypeId;
	}
	public void setTimePeriod(String timePeriod) {
		this.timePeriod = timePeriod;
	}

}
