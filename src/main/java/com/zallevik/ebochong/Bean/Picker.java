package com.zallevik.ebochong.Bean;

import java.io.Serializable;

public class Picker implements Serializable {

	private static final long serialVersionUID = 2065767042841926354L;
	
	private String time;
	private String timeUnit;
	
	public Picker(String time, String timeUnit) {
		this.time = time;
		this.timeUnit = timeUnit;
	}
	
	/**
	 * Joins time and unit with no separator: "30" and "min" give "30min". A null part appears as
	 * the text "null".
	 */
	public  String getShowConetnt() {
		return time+timeUnit;
		
	}
	
	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}
	/**
	 * @return the timeUnit
	 */
	public String getTimeUnit() {
		return timeUnit;
	}
	/**
	 * @param time the time to set
	 */
	public void setTime(String time) {
		this.time = time;
	}
	/**
	 * @param timeUnit the timeUnit to set
	 */
	public void setTimeUnit(String timeUnit) {
		this.timeUnit = timeUnit;
	}
	

}
