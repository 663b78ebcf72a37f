/*
 * Serializable holder for a home image URL, an image info string and start and end values kept as
 * longs; it only stores and returns these through plain getters and setters, with no checks or
 * derived values.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

public class AD implements Serializable {
	

	private static final long serialVersionUID = 4905877056257198849L;
	
	/**
	 * endDate and startDate are primitive longs, so they read 0 until set, and nothing checks that
	 * the start value comes before the end value.
	 */
	private long 	endDate			;
	private String 	homeImgUrl		;
	private String 	imgInfo			;       
	private long 	startDate		;
	
	public long 	getEndDate() {
		return endDate;
	}
	public String 	getHomeImgUrl() {
		return homeImgUrl;
	}
	public String 	getImgInfo() {
		return imgInfo;
	}
	public long 	getStartDate() {
		return startDate;
	}
	public void 	setEndDate(long endDate) {
		this.endDate = endDate;
	}
	public void 	setHomeImgUrl(String homeImgUrl) {
		this.homeImgUrl = homeImgUrl;
	}
	public void 	setImgInfo(String imgInfo) {
		this.imgInfo = imgInfo;
	}
	public void 	setStartDate(long startDate) {
		this.startDate = startDate;
	}

}
