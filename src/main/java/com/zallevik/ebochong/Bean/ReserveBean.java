package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape. Any member
 * change breaks reading stored instances.
 */
public class ReserveBean implements Serializable {
	
	private double feeRule;//收费规则
	private int reserveTime;//预约时长
	
	/**
	 * @return the feeRule
	 */
	public double getFeeRule() {
		return feeRule;
	}
	/**
	 * @return the reserveTime
	 */
	public int getReserveTime() {
		return reserveTime;
	}
	/**
	 * @param feeRule the feeRule to set
	 */
	public void setFeeRule(double feeRule) {
		this.feeRule = feeRule;
	}
	/**
	 * @param reserveTime the reserveTime to set
	 */
	public void setReserveTime(int reserveTime) {
		this.reserveTime = reserveTime;
	}
	
	

}
