package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * Serializable holder with the same park and site fields as Park, plus equipment, time window and
 * pricing fields. All of them, including unitPrice and units, are Strings, so callers must parse
 * them before any arithmetic.
 */
public class Pipe implements Serializable {
	/**
	 * Changing this value stops instances serialized with the old value from being read back.
	 */
	private static final long serialVersionUID = -7669509504657682584L;
	private String endTime;
	private String eqpCode;
	private String eqpStatus;
	private String openDate;
	private String openType;
	private String parkCode;
	private String parkName;
	private String parkStatus;
	private String parkType;
	private String siteAddress;
	private String siteId;
	private String siteName;
	/**
	 * startTime and endTime are stored as given. Nothing here checks their format or that start
	 * comes before end.
	 */
	private String startTime;
	private String type;
	private String unitPrice;
	private String units;
	/**
	 * Typed as UserParkFeeRule even though it is named for a pile rule. Park and Pipe share this
	 * rule type, so a change to it affects both.
	 */
	private UserParkFeeRule userPileFeeRule;
	
	/**
	 * @return the endTime
	 */
	public String getEndTime() {
		return endTime;
	}
	/**
	 * @return the eqpCode
	 */
	public String getEqpCode() {
		return eqpCode;
	}
	/**
	 * @return the eqpStatus
	 */
	public String getEqpStatus() {
		return eqpStatus;
	}
	/**
	 * @return the openDate
	 */
	public String getOpenDate() {
		return openDate;
	}
	/**
	 * @return the openType
	 */
	public String getOpenType() {
		return openType;
	}
	/**
	 * @return the parkCode
	 */
	public String getParkCode() {
		return parkCode;
	}
	/**
	 * @return the parkName
	 */
	public String getParkName() {
		return parkName;
	}
	/**
	 * @return the parkStatus
	 */
	public String getParkStatus() {
		return parkStatus;
	}
	/**
	 * @return the parkType
	 */
	public String getParkType() {
		return parkType;
	}
	/**
	 * @return the siteAddress
	 */
	public String getSiteAddress() {
		return siteAddress;
	}
	/**
	 * @return the siteId
	 */
	public String getSiteId() {
		return siteId;
	}
	/**
	 * @return the siteName
	 */
	public String getSiteName() {
		return siteName;
	}
	/**
	 * @return the startTime
	 */
	public String getStartTime() {
		return startTime;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @return the unitPrice
	 */
	public String getUnitPrice() {
		return unitPrice;
	}


	/**
	 * @return the units
	 */
	public String getUnits() {
		return units;
	}
	/**
	 * @return the userPileFeeRule
	 */
	public UserParkFeeRule getUserPileFeeRule() {
		return userPileFeeRule;
	}
	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	/**
	 * @param eqpCode the eqpCode to set
	 */
	public void setEqpCode(String eqpCode) {
		this.eqpCode = eqpCode;
	}
	/**
	 * @param eqpStatus the eqpStatus to set
	 */
	public void setEqpStatus(String eqpStatus) {
		this.eqpStatus = eqpStatus;
	}
	/**
	 * @param openDate the openDate to set
	 */
	public void setOpenDate(String openDate) {
		this.openDate = openDate;
	}
	/**
	 * @param openType the openType to set
	 */
	public void setOpenType(String openType) {
		this.openType = openType;
	}
	/**
	 * @param parkCode the parkCode to set
	 */
	public void setParkCode(String parkCode) {
		this.parkCode = parkCode;
	}
	/**
	 * @param parkName the parkName to set
	 */
	public void setParkName(String parkName) {
		this.parkName = parkName;
	}
	/**
	 * @param parkStatus the parkStatus to set
	 */
	public void setParkStatus(String parkStatus) {
		this.parkStatus = parkStatus;
	}
	/**
	 * @param parkType the parkType to set
	 */
	public void setParkType(String parkType) {
		this.parkType = parkType;
	}
	/**
	 * @param siteAddress the siteAddress to set
	 */
	public void setSiteAddress(String siteAddress) {
		this.siteAddress = siteAddress;
	}
	/**
	 * @param siteId the siteId to set
	 */
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	/**
	 * @param siteName the siteName to set
	 */
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @param unitPrice the unitPrice to set
	 */
	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}
	/**
	 * @param units the units to set
	 */
	public void setUnits(String units) {
		this.units = units;
	}
	/**
	 * @param userPileFeeRule the userPileFeeRule to set
	 */
	public void setUserPileFeeRule(UserParkFeeRule userPileFeeRule) {
		this.userPileFeeRule = userPileFeeRule;
	}


}
