package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * Serializable holder for a park record. Every field except the fee rule is a String, so nothing
 * here parses or validates values.
 */
public class Park implements Serializable {
	/**
	 * Changing this value stops instances serialized with the old value from being read back.
	 */
	private static final long serialVersionUID = 8650751333558757237L;
	private String openDate;
	private String openType;
	private String parkCode;
	private String parkName;
	/**
	 * The field has the same name as its type. In expressions, Java resolves the name to this
	 * field rather than the type, so renaming either one means editing the getter and setter by
	 * hand.
	 */
	private UserParkFeeRule UserParkFeeRule;
	private String parkStatus;
	private String parkType;
	private String siteAddress;
	private String siteId;
	private String siteName;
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
	 * @return the userParkFeeRule
	 */
	public UserParkFeeRule getUserParkFeeRule() {
		return UserParkFeeRule;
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
	 * @param userParkFeeRule the userParkFeeRule to set
	 */
	public void setUserParkFeeRule(UserParkFeeRule userParkFeeRule) {
		// No "this." is needed here: the parameter is lowercase, so the capitalized name can only
		// be the field.
		UserParkFeeRule = userParkFeeRule;
	}
	/**
	 * @return the serialversionuid
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

}
