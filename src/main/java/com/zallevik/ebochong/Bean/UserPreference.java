/*
 * Serializable set of a user's saved preferences: a community, a company site and a home site,
 * each with id and name, plus site coordinates and a navigation mode. Each field is a plain stored
 * value with a getter and setter. Nothing is validated or derived, and the coordinates are not
 * tied to the site ids.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 *用户偏好设置数据
 *
 */
public class UserPreference implements Serializable{
	/**
	 * Fixed serialization version; changing it breaks deserialization of earlier saved
	 * UserPreference objects.
	 */
	private static final long serialVersionUID = 1159025085553883266L;
	private String communityId;
	private String communityName;
	private String companySiteId;// 公司站点id
	/**
	 * Latitude and longitude are kept as text, so any numeric use needs a parse first; a null or
	 * empty value is passed through unchanged.
	 */
	private String companySiteLat;
	private String companySiteLng;
	private String companySiteName;// 公司站点名称
	private String homeSiteId;// home电站id
	/**
	 * The home site coordinates use the same text form as the company ones and are set separately
	 * from homeSiteId.
	 */
	private String homeSiteLat;
	private String homeSiteLng;
	private String homeSiteName;// home电站名称
	/**
	 * An int code whose meanings are not defined in this class; defaults to 0 when never set.
	 */
	private int navigationMode;// 导航模式
	
	private String userAccount;// 用户账户
	public String getCommunityId() {
		return communityId;
	}
	public String getCommunityName() {
		return communityName;
	}
	public String getCompanySiteId() {
		return companySiteId;
	}
	public String getCompanySiteLat() {
		return companySiteLat;
	}
	public String getCompanySiteLng() {
		return companySiteLng;
	}
	public String getCompanySiteName() {
		return companySiteName;
	}
	public String getHomeSiteId() {
		return homeSiteId;
	}
	public String getHomeSiteLat() {
		return homeSiteLat;
	}
	public String getHomeSiteLng() {
		return homeSiteLng;
	}
	public String getHomeSiteName() {
		return homeSiteName;
	}
	public int getNavigationMode() {
		return navigationMode;
	}
	public String getUserAccount() {
		return userAccount;
	}
	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}
	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}
	public void setCompanySiteId(String companySiteId) {
		this.companySiteId = companySiteId;
	}
	public void setCompanySiteLat(String companySiteLat) {
		this.companySiteLat = companySiteLat;
	}
	public void setCompanySiteLng(String companySiteLng) {
		this.companySiteLng = companySiteLng;
	}
	public void setCompanySiteName(String companySiteName) {
		this.companySiteName = companySiteName;
	}
	public void setHomeSiteId(String homeSiteId) {
		this.homeSiteId = homeSiteId;
	}
	public void setHomeSiteLat(String homeSiteLat) {
		this.homeSiteLat = homeSiteLat;
	}
	public void setHomeSiteLng(String homeSiteLng) {
		this.homeSiteLng = homeSiteLng;
	}
	public void setHomeSiteName(String homeSiteName) {
		this.homeSiteName = homeSiteName;
	}
	public void setNavigationMode(int navigationMode) {
		this.navigationMode = navigationMode;
	}
	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}
	
}
