package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * One key/value pair of a period fee rule, both kept as raw strings. Site holds a list of these.
 */
public class ParkFeePeriodRule implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ruleKey;
	private String ruleValue;
	/**
	 * @return the ruleKey
	 */
	public String getRuleKey() {
		return ruleKey;
	}
	/**
	 * @return the ruleValue
	 */
	public String getRuleValue() {
		return ruleValue;
	}
	/**
	 * @param ruleKey the ruleKey to set
	 */
	public void setRuleKey(String ruleKey) {
		this.ruleKey = ruleKey;
	}
	/**
	 * @param ruleValue the ruleValue to set
	 */
	public void setRuleValue(String ruleValue) {
		this.ruleValue = ruleValue;
	}
	

}
