package com.zallevik.ebochong.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable holder for a site. int counts default to 0 when absent. siteParkNum and sitePileNum
 * are Strings, unlike the int pile counts.
 */
public class Site implements Serializable {
	private static final long serialVersionUID = -3671327553362688431L;
	/**
	 * No relation between counts is enforced here. For example, freeFastPileNum may exceed
	 * fastPileNum or canReserveNum may exceed freeParkNum.
	 */
	private int canReserveNum;
	private int fastPileNum;
	private FeeRuleLimit feeRuleLimit;
	private FeeRuleLimitTwo feeRuleLimitTwo;
	private int freeFastPileNum;
	private int freeParkNum;
	private int freeSlowPileNum;
	/**
	 * No length or element order is checked. The getter returns the stored array itself, so writes
	 * into it change this Site.
	 */
	private double[] gps; 
	private String id;
	private String joinDate;
	private String officeId;
	private String optId;
	private String optName;
	private List<ParkFeePeriodRule> parkFeePeriodTwoList;
	/**
	 * A Boolean object, so it is null when never set. Unboxing a null value in a condition throws
	 * NullPointerException.
	 */
	private Boolean reserve;
	private String siteAddress;
	private String siteArea;
	private String siteCity;
	/**
	 * siteOpenTime and siteCloseTime are raw Strings. Nothing here compares them or checks their
	 * format.
	 */
	private String siteCloseTime;
	private String siteCode;
	private String siteId;
	private String siteIndoorMap; 
	/**
	 * siteLat and siteLng are Strings stored alongside the gps doubles. Nothing keeps the two
	 * representations in agreement.
	 */
	private String siteLat;
	private String siteLng;
	private String siteName;
	private String siteOpenTime;
	private String siteParkNum;
	private String sitePileNum;
	private String siteProvince;
	private String siteStatus;
	private String siteType;
	private int slowPileNum;
	/**
	 * Both lists are stored and returned without copying and may be null. Serializing a Site also
	 * writes every Charge in pcList.
	 */
	private List<Charge> pcList;
	private String buildDate; //场所的建设时间
	
	
	
	/**
	 * @return the buildDate
	 */
	public String getBuildDate() {
		return buildDate;
	}


	/**
	 * @return the pcList
	 */
	public List<Charge> getPcList() {
		return pcList;
	}


	/**
	 * @return the canReserveNum
	 */
	public int getCanReserveNum() {
		return canReserveNum;
	}


	/**
	 * @return the fastPileNum
	 */
	public int getFastPileNum() {
		return fastPileNum;
	}


	/**
	 * @return the feeRuleLimit
	 */
	public FeeRuleLimit getFeeRuleLimit() {
		return feeRuleLimit;
	}


	/**
	 * @return the feeRuleLimitTwo
	 */
	public FeeRuleLimitTwo getFeeRuleLimitTwo() {
		return feeRuleLimitTwo;
	}


	/**
	 * @return the freeFastPileNum
	 */
	public int getFreeFastPileNum() {
		return freeFastPileNum;
	}


	/**
	 * @return the freeParkNum
	 */
	public int getFreeParkNum() {
		return freeParkNum;
	}


	/**
	 * @return the freeSlowPileNum
	 */
	public int getFreeSlowPileNum() {
		return freeSlowPileNum;
	}


	/**
	 * @return the gps
	 */
	public double[] getGps() {
		return gps;
	}


	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}


	/**
	 * @return the joinDate
	 */
	public String getJoinDate() {
		return joinDate;
	}


	/**
	 * @return the officeId
	 */
	public String getOfficeId() {
		return officeId;
	}


	/**
	 * @return the optId
	 */
	public String getOptId() {
		return optId;
	}


	/**
	 * @return the optName
	 */
	public String getOptName() {
		return optName;
	}


	/**
	 * @return the parkFeePeriodTwoList
	 */
	public List<ParkFeePeriodRule> getParkFeePeriodTwoList() {
		return parkFeePeriodTwoList;
	}


	/**
	 * @return the reserve
	 */
	public Boolean getReserve() {
		return reserve;
	}


	/**
	 * @return the siteAddress
	 */
	public String getSiteAddress() {
		return siteAddress;
	}


	/**
	 * @return the siteArea
	 */
	public String getSiteArea() {
		return siteArea;
	}


	/**
	 * @return the siteCity
	 */
	public String getSiteCity() {
		return siteCity;
	}


	/**
	 * @return the siteCloseTime
	 */
	public String getSiteCloseTime() {
		return siteCloseTime;
	}


	/**
	 * @return the siteCode
	 */
	public String getSiteCode() {
		return siteCode;
	}


	/**
	 * @return the siteId
	 */
	public String getSiteId() {
		return siteId;
	}


	/**
	 * @return the siteIndoorMap
	 */
	public String getSiteIndoorMap() {
		return siteIndoorMap;
	}


	/**
	 * @return the siteLat
	 */
	public String getSiteLat() {
		return siteLat;
	}


	/**
	 * @return the siteLng
	 */
	public String getSiteLng() {
		return siteLng;
	}


	/**
	 * @return the siteName
	 */
	public String getSiteName() {
		return siteName;
	}


	/**
	 * @return the siteOpenTime
	 */
	public String getSiteOpenTime() {
		return siteOpenTime;
	}


	/**
	 * @return the siteParkNum
	 */
	public String getSiteParkNum() {
		return siteParkNum;
	}


	/**
	 * @return the sitePileNum
	 */
	public String getSitePileNum() {
		return sitePileNum;
	}


	/**
	 * @return the siteProvince
	 */
	public String getSiteProvince() {
		return siteProvince;
	}


	/**
	 * @return the siteStatus
	 */
	public String getSiteStatus() {
		return siteStatus;
	}


	/**
	 * @return the siteType
	 */
	public String getSiteType() {
		// Null becomes "", so equals calls on the result need no null check. The setter still
		// stores null.
		return siteType==null?"":siteType;
	}


	/**
	 * @return the slowPileNum
	 */
	public int getSlowPileNum() {
		return slowPileNum;
	}


	/**
	 * @param buildDate the buildDate to set
	 */
	public void setBuildDate(String buildDate) {
		this.buildDate = buildDate;
	}


	/**
	 * @param pcList the pcList to set
	 */
	public void setPcList(List<Charge> pcList) {
		this.pcList = pcList;
	}


	/**
	 * @param canReserveNum the canReserveNum to set
	 */
	public void setCanReserveNum(int canReserveNum) {
		this.canReserveNum = canReserveNum;
	}


	/**
	 * @param fastPileNum the fastPileNum to set
	 */
	public void setFastPileNum(int fastPileNum) {
		this.fastPileNum = fastPileNum;
	}


	/**
	 * @param feeRuleLimit the feeRuleLimit to set
	 */
	public void setFeeRuleLimit(FeeRuleLimit feeRuleLimit) {
		this.feeRuleLimit = feeRuleLimit;
	}


	/**
	 * @param feeRuleLimitTwo the feeRuleLimitTwo to set
	 */
	public void setFeeRuleLimitTwo(FeeRuleLimitTwo feeRuleLimitTwo) {
		this.feeRuleLimitTwo = feeRuleLimitTwo;
	}


	/**
	 * @param freeFastPileNum the freeFastPileNum to set
	 */
	public void setFreeFastPileNum(int freeFastPileNum) {
		this.freeFastPileNum = freeFastPileNum;
	}


	/**
	 * @param freeParkNum the freeParkNum to set
	 */
	public void setFreeParkNum(int freeParkNum) {
		this.freeParkNum = freeParkNum;
	}


	/**
	 * @param freeSlowPileNum the freeSlowPileNum to set
	 */
	public void setFreeSlowPileNum(int freeSlowPileNum) {
		this.freeSlowPileNum = freeSlowPileNum;
	}


	/**
	 * @param gps the gps to set
	 */
	public void setGps(double[] gps) {
		this.gps = gps;
	}


	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}


	/**
	 * @param joinDate the joinDate to set
	 */
	public void setJoinDate(String joinDate) {
		this.joinDate = joinDate;
	}


	/**
	 * @param officeId the officeId to set
	 */
	public void setOfficeId(String officeId) {
		this.officeId = officeId;
	}


	/**
	 * @param optId the optId to set
	 */
	public void setOptId(String optId) {
		this.optId = optId;
	}


	/**
	 * @param optName the optName to set
	 */
	public void setOptName(String optName) {
		this.optName = optName;
	}


	/**
	 * @param parkFeePeriodTwoList the parkFeePeriodTwoList to set
	 */
	public void setParkFeePeriodTwoList(List<ParkFeePeriodRule> parkFeePeriodTwoList) {
		this.parkFeePeriodTwoList = parkFeePeriodTwoList;
	}


	/**
	 * @param reserve the reserve to set
	 */
	public void setReserve(Boolean reserve) {
		this.reserve = reserve;
	}


	/**
	 * @param siteAddress the siteAddress to set
	 */
	public void setSiteAddress(String siteAddress) {
		this.siteAddress = siteAddress;
	}


	/**
	 * @param siteArea the siteArea to set
	 */
	public void setSiteArea(String siteArea) {
		this.siteArea = siteArea;
	}


	/**
	 * @param siteCity the siteCity to set
	 */
	public void setSiteCity(String siteCity) {
		this.siteCity = siteCity;
	}


	/**
	 * @param siteCloseTime the siteCloseTime to set
	 */
	public void setSiteCloseTime(String siteCloseTime) {
		this.siteCloseTime = siteCloseTime;
	}


	/**
	 * @param siteCode the siteCode to set
	 */
	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}


	/**
	 * @param siteId the siteId to set
	 */
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}


	/**
	 * @param siteIndoorMap the siteIndoorMap to set
	 */
	public void setSiteIndoorMap(String siteIndoorMap) {
		this.siteIndoorMap = siteIndoorMap;
	}


	/**
	 * @param siteLat the siteLat to set
	 */
	public void setSiteLat(String siteLat) {
		this.siteLat = siteLat;
	}


	/**
	 * @param siteLng the siteLng to set
	 */
	public void setSiteLng(String siteLng) {
		this.siteLng = siteLng;
	}


	/**
	 * @param siteName the siteName to set
	 */
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}


	/**
	 * @param siteOpenTime the siteOpenTime to set
	 */
	public void setSiteOpenTime(String siteOpenTime) {
		this.siteOpenTime = siteOpenTime;
	}


	/**
	 * @param siteParkNum the siteParkNum to set
	 */
	public void setSiteParkNum(String siteParkNum) {
		this.siteParkNum = siteParkNum;
	}


	/**
	 * @param sitePileNum the sitePileNum to set
	 */
	public void setSitePileNum(String sitePileNum) {
		this.sitePileNum = sitePileNum;
	}


	/**
	 * @param siteProvince the siteProvince to set
	 */
	public void setSiteProvince(String siteProvince) {
		this.siteProvince = siteProvince;
	}


	/**
	 * @param siteStatus the siteStatus to set
	 */
	public void setSiteStatus(String siteStatus) {
		this.siteStatus = siteStatus;
	}


	/**
	 * @param siteType the siteType to set
	 */
	public void setSiteType(String siteType) {
		this.siteType = siteType;
	}


	/**
	 * @param slowPileNum the slowPileNum to set
	 */
	public void setSlowPileNum(int slowPileNum) {
		this.slowPileNum = slowPileNum;
	}


	/**
	 * Concatenates siteId and freeParkNum with no separator, so the key changes whenever the free
	 * count changes. Distinct pairs can collide: "12" with 3 and "1" with 23 both give "123". A
	 * null siteId with 5 gives "null5".
	 */
	public String getKey(){
		return siteId + freeParkNum;
	}


}
