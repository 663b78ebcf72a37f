/*
 * Serializable limit settings for a fee rule: a free parking period as an int and a maximum-charge
 * value kept as a single string.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

public class FeeRuleLimit implements Serializable{

	private static final long serialVersionUID = 1L;
    
    public int getFreeParkPeriod() {
		return freeParkPeriod;
	}
	public String getMaxChargeMap() {
		return maxChargeMap;
	}
	public void setFreeParkPeriod(int freeParkPeriod) {
		this.freeParkPeriod = freeParkPeriod;
	}
	public void setMaxChargeMap(String maxChargeMap) {
		this.maxChargeMap = maxChargeMap;
	}
	/**
	 * Defaults to 0 when no value is set; maxChargeMap stays null.
	 */
	private int freeParkPeriod;
    private String maxChargeMap;

    

}
