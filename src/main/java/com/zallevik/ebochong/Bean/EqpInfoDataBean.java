/*
 * Serializable description of one parking spot, the lock and charging pile on it, and the spot's
 * fee rules, fee periods and fee limits. Most fields are public, but feeRuleLimit and
 * parkFeePeriodList are private and must go through their accessors. The nested FeeRuleLimit and
 * FeePeriod types are serializable, and lists are held by the reference passed in. The class
 * computes nothing itself; each FeePeriod entry can render its own band through toString.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * 车位列表中的子车位结构
 */
public class EqpInfoDataBean implements Serializable {

	private static final long serialVersionUID = -6742425026048520779L;

	/**
	 * 锁设备编号
	 */
	public String cuLockCode;
	/**
	 * 电桩设备编号
	 */
	public String cuPileCode;
	/**
	 * 锁类型   1.耀县  2.H（通行锁）   3.柱锁     4.S地锁    5.安居锁     6.锁后台操作   7.纯地锁
	 */
	public String deviceType;
	/**
	 * 锁编号
	 */
	public String eqpLockCode;
	/**
	 * ID
	 */
	public String eqpLockId;
	/**
	 * 锁名称
	 */
	public String eqpLockName;
	/**
	 * 锁状态   1.正常  2.异常
	 */
	public String eqpLockStatus;
	/**
	 * 锁类型   0：地锁   1：位锁 （柱锁）
	 */
	public String eqpLockType;
	/**
	 * 电桩代码
	 */
	public String eqpPileCode;
	/**
	 * ID
	 */
	public String eqpPileId;
	/**
	 * 名称
	 */
	public String eqpPileName;
	/**
	 * 状态   1.正常  2.异常 
	 */
	public int eqpPileStatus;
	/**
	 * 类型   0：普通电桩 1：云平台设备 2：伯恩高电桩
	 */
	public String eqpPileType;
	/**
	 * 收费标准限制
	 */
	private FeeRuleLimit feeRuleLimit;
	/**
	 * 收费标准
	 */
	public List<UserParkFeeRule> parkChargeList;
	/**
	 * 车位代码
	 */
	public String parkCode;
	/**
	 * 车位收费明细
	 */
	private List<FeePeriod> parkFeePeriodList;

	/**
	 * 车位状态
	 */
	public String parkStatus;
	/**
	 * 车位设备是否有私桩访问的权限  0：小程序访问私桩/ 1：用户访问私桩/ 2: 商家访问私桩/ 3：都没有权限
	 */
	public String privatePile;
	
	/**
	 * Public and unchecked like siteName; nothing here requires the two to be set together.
	 */
	public String siteId;
	/**
	 * 车位的siteName
	 */
	public String siteName;
	/**
	 * 车位上所有设备的版本号
	 */
	public int version;
	
	public String getCuLockCode() {
		return cuLockCode;
	}
	public String getCuPileCode() {
		return cuPileCode;
	}
	/**
	 * The lock type code is text, e.g. "4", so compare it with equals; eqpLockType is a separate
	 * code with its own values.
	 */
	public String getDeviceType() {
		return deviceType;
	}
	public String getEqpLockCode() {
		return eqpLockCode;
	}
	public String getEqpLockId() {
		return eqpLockId;
	}
	public String getEqpLockName() {
		return eqpLockName;
	}
	public String getEqpLockStatus() {
		return eqpLockStatus;
	}
	public String getEqpLockType() {
		return eqpLockType;
	}
	public String getEqpPileCode() {
		return eqpPileCode;
	}
	public String getEqpPileId() {
		return eqpPileId;
	}
	public String getEqpPileName() {
		return eqpPileName;
	}
	/**
	 * Pile status is an int while lock status is a String, so compare this value with 1 or 2
	 * directly but the lock status with equals.
	 */
	public int getEqpPileStatus() {
		return eqpPileStatus;
	}
	public String getEqpPileType() {
		return eqpPileType;
	}
	/**
	 * Null unless setFeeRuleLimit was called; a FeeRuleLimit's free period then defaults to 0.
	 */
	public FeeRuleLimit getFeeRuleLimit() {
		return feeRuleLimit;
	}
	/**
	 * Returns the stored list itself, or null when never set; changes callers make to it show up
	 * here.
	 */
	public List<UserParkFeeRule> getParkChargeList() {
		return parkChargeList;
	}
	public String getParkCode() {
		return parkCode;
	}
	/**
	 * The same list reference passed to setParkFeePeriodList, possibly null, so check it before
	 * iterating.
	 */
	public List<FeePeriod> getParkFeePeriodList() {
		return parkFeePeriodList;
	}
	public String getParkStatus() {
		return parkStatus;
	}
	/**
	 * Returned as text such as "3"; compare it with equals rather than parsing it.
	 */
	public String getPrivatePile() {
		return privatePile;
	}
	public String getSiteId() {
		return siteId;
	}
	public String getSiteName() {
		return siteName;
	}
	/**
	 * Defaults to 0, so a bean that was never filled in reports version 0.
	 */
	public int getVersion() {
		return version;
	}
	public void setCuLockCode(String cuLockCode) {
		this.cuLockCode = cuLockCode;
	}
	public void setCuPileCode(String cuPileCode) {
		this.cuPileCode = cuPileCode;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public void setEqpLockCode(String eqpLockCode) {
		this.eqpLockCode = eqpLockCode;
	}
	public void setEqpLockId(String eqpLockId) {
		this.eqpLockId = eqpLockId;
	}
	public void setEqpLockName(String eqpLockName) {
		this.eqpLockName = eqpLockName;
	}
	public void setEqpLockStatus(String eqpLockStatus) {
		this.eqpLockStatus = eqpLockStatus;
	}
	public void setEqpLockType(String eqpLockType) {
		this.eqpLockType = eqpLockType;
	}
	public void setEqpPileCode(String eqpPileCode) {
		this.eqpPileCode = eqpPileCode;
	}
	public void setEqpPileId(String eqpPileId) {
		this.eqpPileId = eqpPileId;
	}
	public void setEqpPileName(String eqpPileName) {
		this.eqpPileName = eqpPileName;
	}
	public void setEqpPileStatus(int eqpPileStatus) {
		this.eqpPileStatus = eqpPileStatus;
	}
	public void setEqpPileType(String eqpPileType) {
		this.eqpPileType = eqpPileType;
	}
	public void setFeeRuleLimit(FeeRuleLimit feeRuleLimit) {
		this.feeRuleLimit = feeRuleLimit;
	}
	/**
	 * Stores the reference without copying it, so later changes to the caller's list are visible
	 * through this bean.
	 */
	public void setParkChargeList(List<UserParkFeeRule> parkChargeList) {
		this.parkChargeList = parkChargeList;
	}
	public void setParkCode(String parkCode) {
		this.parkCode = parkCode;
	}
	public void setParkFeePeriodList(List<FeePeriod> parkFeePeriodList) {
		this.parkFeePeriodList = parkFeePeriodList;
	}
	public void setParkStatus(String parkStatus) {
		this.parkStatus = parkStatus;
	}
	public void setPrivatePile(String privatePile) {
		this.privatePile = privatePile;
	}
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	public void setVersion(int version) {
		this.version = version;
	}

	
}
