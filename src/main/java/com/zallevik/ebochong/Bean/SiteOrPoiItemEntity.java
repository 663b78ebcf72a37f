package com.zallevik.ebochong.Bean;

import com.amap.api.services.core.PoiItem;

import java.io.Serializable;

/**
 * Holds either a map PoiItem or a SiteRent, plus headName. Nothing here makes the two exclusive.
 * How showType is read is left to callers.
 */
public class SiteOrPoiItemEntity  implements Serializable{

	private static final long serialVersionUID = 7211687215610720904L;

	private String headName;
	
	/**
	 * Non-transient fields are written during serialization, so poiItem and siteRent must be
	 * serializable or null. Otherwise writing this entity fails.
	 */
	private PoiItem poiItem;
	private SiteRent siteRent;
	
	private int showType;

	
	
	/**
	 * @return the headName
	 */
	public String getHeadName() {
		return headName;
	}

	/**
	 * @return the poiItem
	 */
	public PoiItem getPoiItem() {
		return poiItem;
	}

	/**
	 * @return the showType
	 */
	public int getShowType() {
		return showType;
	}

	/**
	 * @return the siteRent
	 */
	public SiteRent getSiteRent() {
		return siteRent;
	}

	/**
	 * @param headName the headName to set
	 */
	public void setHeadName(String headName) {
		this.headName = headName;
	}

	/**
	 * @param poiItem the poiItem to set
	 */
	public void setPoiItem(PoiItem poiItem) {
		this.poiItem = poiItem;
	}

	/**
	 * @param showType the showType to set
	 */
	public void setShowType(int showType) {
		this.showType = showType;
	}

	/**
	 * @param siteRent the siteRent to set
	 */
	public void setSiteRent(SiteRent siteRent) {
		this.siteRent = siteRent;
	}
	
	
	
}
