package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * Price for one time window. priceTax, startTime and endTime are all Strings, so ordering and
 * numeric checks are left to callers.
 */
public class Price implements Serializable{
	private static final long serialVersionUID = 4905877056257198849L;
    private String endTime;
    private String priceTax;
    private String startTime;
	/**
	 * @return the endTime
	 */
	public String getEndTime() {
		return endTime;
	}
	/**
	 * @return the priceTax
	 */
	public String getPriceTax() {
		return priceTax;
	}
	/**
	 * @return the startTime
	 */
	public String getStartTime() {
		return startTime;
	}
	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	/**
	 * @param priceTax the priceTax to set
	 */
	public void setPriceTax(String priceTax) {
		this.priceTax = priceTax;
	}
	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
    
}
