/*
 * Serializable pair of a strategy type and its fee amount.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * 推荐优惠说明结构
 */
public class FeeDetail implements Serializable {

	/**
	 * Boxed Float that is null until set; unboxing a null into a float throws
	 * NullPointerException.
	 */
	public Float getFeeTax() {
		return feeTax;
	}

	public String getStrategyType() {
		return strategyType;
	}

	public void setFeeTax(Float feeTax) {
		this.feeTax = feeTax;
	}

	public void setStrategyType(String strategyType) {
		this.strategyType = strategyType;
	}

	
	
	private static final long serialVersionUID = -5669937471473778757L;
	private Float feeTax;
	private String strategyType;



}
