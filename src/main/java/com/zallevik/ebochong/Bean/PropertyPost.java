package com.zallevik.ebochong.Bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable holder for a post tied to a community and a site. Bean property names come from the
 * getters and setters, so renaming bulltinStatus or bulltinType also changes the names any mapper
 * matches.
 */
public class PropertyPost  implements Serializable {

	private static final long serialVersionUID = 8068658749920478774L;
	
	private String bulltinStatus;
	private String bulltinType;
	private String communityId;
	private String communityName;
	/**
	 * The only Date field. The getter returns the stored instance and the setter keeps the
	 * caller's instance, so mutating either Date outside changes this post.
	 */
	private Date createDate;
	/**
	 * posBlat/posBlng and posLat/posLng are two separate coordinate pairs kept as Strings. Nothing
	 * here parses them, range-checks them, or keeps the pairs consistent.
	 */
	private String posBlat;
	private String posBlng;
	private String posLat;
	private String posLng;
	private String preComment;
	private String preImg;
	private String siteId;
	private String siteName;
	private String title;
	private String url;
	/**
	 * @return the bulltinStatus
	 */
	public String getBulltinStatus() {
		return bulltinStatus;
	}
	/**
	 * @return the bulltinType
	 */
	public String getBulltinType() {
		return bulltinType;
	}
	/**
	 * @return the communityId
	 */
	public String getCommunityId() {
		return communityId;
	}
	/**
	 * @return the communityName
	 */
	public String getCommunityName() {
		return communityName;
	}
	/**
	 * @return the createDate
	 */
	public Date getCreateDate() {
		return createDate;
	}
	/**
	 * @return the posBlat
	 */
	public String getPosBlat() {
		return posBlat;
	}
	/**
	 * @return the posBlng
	 */
	public String getPosBlng() {
		return posBlng;
	}
	/**
	 * @return the posLat
	 */
	public String getPosLat() {
		return posLat;
	}
	/**
	 * @return the posLng
	 */
	public String getPosLng() {
		return posLng;
	}
	/**
	 * @return the preComment
	 */
	public String getPreComment() {
		return preComment;
	}
	/**
	 * @return the preImg
	 */
	public String getPreImg() {
		return preImg;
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
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * @param bulltinStatus the bulltinStatus to set
	 */
	public void setBulltinStatus(String bulltinStatus) {
		this.bulltinStatus = bulltinStatus;
	}
	/**
	 * @param bulltinType the bulltinType to set
	 */
	public void setBulltinType(String bulltinType) {
		this.bulltinType = bulltinType;
	}
	/**
	 * @param communityId the communityId to set
	 */
	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}
	/**
	 * @param communityName the communityName to set
	 */
	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}
	/**
	 * @param createDate the createDate to set
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	/**
	 * @param posBlat the posBlat to set
	 */
	public void setPosBlat(String posBlat) {
		this.posBlat = posBlat;
	}
	/**
	 * @param posBlng the posBlng to set
	 */
	public void setPosBlng(String posBlng) {
		this.posBlng = posBlng;
	}
	/**
	 * @param posLat the posLat to set
	 */
	public void setPosLat(String posLat) {
		this.posLat = posLat;
	}
	/**
	 * @param posLng the posLng to set
	 */
	public void setPosLng(String posLng) {
		this.posLng = posLng;
	}
	/**
	 * @param preComment the preComment to set
	 */
	public void setPreComment(String preComment) {
		this.preComment = preComment;
	}
	/**
	 * @param preImg the preImg to set
	 */
	public void setPreImg(String preImg) {
		this.preImg = preImg;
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
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	

}
