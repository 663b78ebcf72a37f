/*
 * Serializable description of one fee time window, with a parking price and a charging service
 * price, each with its own billing unit. Start and end are split into hour and minute ints; a
 * window from 8:30 to 18:00 is stored as 8, 30, 18 and 0.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 *用户停车费用规则
 *
 */
public class UserParkFeeRule implements Serializable{
	private static final long serialVersionUID = 8292610450671540633L;
	/**
	 * No range check is done, and nothing requires the end to come after the start.
	 */
	private int endTimeHour;// 时段结束小时
	private int endTimeMinute;// 时段结束分钟
	/**
	 * Unit values are stored as given; no conversion between units happens here.
	 */
	private int feeUnit;// 停车计费单位
	private int pileSerFeeUnit;// 充电服务费计费单位
	/**
	 * Prices are Strings, so any arithmetic needs a parse first, such as new
	 * BigDecimal(pileSerUnitPrice).
	 */
	private String pileSerUnitPrice;// 充电服务费单价
	private int startTimeHour;// 时段开始小时
	private int startTimeMinute;// 时段开始分钟
	private String unitPrice;// 停车单价
	public int getEndTimeHour() {
		return endTimeHour;
	}
	public int getEndTimeMinute() {
		return endTimeMinute;
	}
	public int getFeeUnit() {
		return feeUnit;
	}
	public int getPileSerFeeUnit() {
		return pileSerFeeUnit;
	}
	public String getPileSerUnitPrice() {
		return pileSerUnitPrice;
	}
	public int getStartTimeHour() {
		return startTimeHour;
	}
	public int getStartTimeMinute() {
		return startTimeMinute;
	}
	public String getUnitPrice() {
		return unitPrice;
	}
	public void setEndTimeHour(int endTimeHour) {
		this.endTimeHour = endTimeHour;
	}
	public void setEndTimeMinute(int endTimeMinute) {
		this.endTimeMinute = endTimeMinute;
	}
	public void setFeeUnit(int feeUnit) {
		this.feeUnit = feeUnit;
	}
	public void setPileSerFeeUnit(int pileSerFeeUnit) {
		this.pileSerFeeUnit = pileSerFeeUnit;
	}
	public void setPileSerUnitPrice(String pileSerUnitPrice) {
		this.pileSerUnitPrice = pileSerUnitPrice;
	}
	public void setStartTimeHour(int startTimeHour) {
		this.startTimeHour = startTimeHour;
	}
	public void setStartTimeMinute(int startTimeMinute) {
		this.startTimeMinute = startTimeMinute;
	}
	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}
}
