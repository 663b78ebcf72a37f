package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so member changes break stored instances. Every field is a
 * String, including dates and times.
 */
public class ReserveDetailBean  implements Serializable {

	private String createDate;
	private String eqpCode;
	private String expireDate;
	private String parkCode;
	private String parkType;
	/**
	 * Kept as a String here, while ReserveBean keeps reserveTime as an int. Moving a value between
	 * them needs parsing.
	 */
	private String reserveTime;
	private String siteName;
	private String status;
	private String userId;
	
	
	/**
	 * @return the createDate
	 */
	public String getCreateDate() {
		return createDate;
	}
	/**
	 * @return the eqpCode
	 */
	public String getEqpCode() {
		return eqpCode;
	}
	/**
	 * @return the expireDate
	 */
	public String getExpireDate() {
		return expireDate;
	}
	/**
	 * @return the parkCode
	 */
	public String getParkCode() {
		return parkCode;
	}
	/**
	 * @return the parkType
	 */
	public String getParkType() {
		return parkType;
	}
	/**
	 * @return the reserveTime
	 */
	public String getReserveTime() {
		return reserveTime;
	}
	/**
	 * @return the siteName
	 */
	public String getSiteName() {
		return siteName;
	}
	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}
	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}
	/**
	 * @param createDate the createDate to set
	 */
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	/**
	 * @param eqpCode the eqpCode to set
	 */
	public void setEqpCode(String eqpCode) {
		this.eqpCode = eqpCode;
	}
	/**
	 * @param expireDate the expireDate to set
	 */
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
	/**
	 * @param parkCode the parkCode to set
	 */
	public void setParkCode(String parkCode) {
		this.parkCode = parkCode;
	}
	/**
	 * @param parkType the parkType to set
	 */
	public void setParkType(String parkType) {
		this.parkType = parkType;
	}
	/**
	 * @param reserveTime the reserveTime to set
	 */
	public void setReserveTime(String reserveTime) {
		this.reserveTime = reserveTime;
	}
	/**
	 * @param siteName the siteName to set
	 */
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	
	

}
