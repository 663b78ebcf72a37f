/*
 * Serializable data holder for one charging-station site: location, area, operator, capacity
 * counts, audit fields and the list of cars at the site. Each field is set and read through plain
 * accessors with no validation or derived values. The one exception is getSiteType, which turns
 * null into an empty string. Counts are int and default to 0 when never set. Coordinates, minimum
 * valuation and dates are kept as Strings for callers to parse.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;
import java.util.List;

/**
 *充电站站点详情类
 *
 */
public class SiteRent implements Serializable{
	/**
	 * Fixed version used by Java serialization; changing it makes previously serialized SiteRent
	 * objects fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -3671327553362688431L;

	private String address;// 站点真实地址
	private String addressDesc;// 用户自定义站点地址描述

	private String areaCode;// 站点物理区域编号
	private String areaName;// 站点物理区域名
	private String areaType;// 站点物理区域类型

	private int carAmount;// 站点车辆数量
	private String createBy;// 创建人
	private String createDate;// 创建时间

	private String delFlag;// 删除flag
	/**
	 * One String, not a list; any splitting into separate links is left to the caller.
	 */
	private String imageUrls;// 站点照片链接集合
	/**
	 * Kept as text, so any distance math needs a parse first, for example with Double.parseDouble;
	 * the field is null if never set.
	 */
	private String latitude;//站点纬度
	private String longitude;//站点经度
	
	private String name;// 站点名
	private String operateStatus;// 站点运营状态
	private String operatorId;// 站点运营商id
	private String operatorName;// 站点运营商名
	private int parkingAmount;// 站点停车位数量
	private int quickChargeAmount;// 站点快充桩数量
	
	private String siteAddress;// 站点地址
	/**
	 * Serializing this object also serializes every Car in the list, so each element must be
	 * Serializable or writeObject throws NotSerializableException.
	 */
	private List<Car> siteCarList;//站点子车列表
	private String siteId;// 站点id
	private String siteMinimumValuation;// 站点最低消费额度
	private String siteType;// 站点服务类型
	private int slowChargeAmount;// 站点慢充桩数量
	private String updateBy;// 更新人
	private String updateDate;// 更新时间
	/**
	 * Stored separately from carAmount and from the size of siteCarList; no setter here reads or
	 * updates one from another.
	 */
	private int usableCarAmount;// 站点可出租子车数量

	public String getAddress() {
		return address;
	}

	public String getAddressDesc() {
		return addressDesc;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getAreaType() {
		return areaType;
	}

	public int getCarAmount() {
		return carAmount;
	}

	public String getCreateBy() {
		return createBy;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getDelFlag() {
		return delFlag;
	}

	public String getImageUrls() {
		return imageUrls;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getName() {
		return name;
	}

	public String getOperateStatus() {
		return operateStatus;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public int getParkingAmount() {
		return parkingAmount;
	}

	public int getQuickChargeAmount() {
		return quickChargeAmount;
	}

	public String getSiteAddress() {
		return siteAddress;
	}

	/**
	 * Returns the stored list reference itself, so changes made through it alter this object's
	 * list.
	 */
	public List<Car> getSiteCarList() {
		return siteCarList;
	}

	public String getSiteId() {
		return siteId;
	}

	public String getSiteMinimumValuation() {
		return siteMinimumValuation;
	}

	public String getSiteType() {
		// Null becomes an empty string so callers can use equals or length on the result without a
		// null check; every other getter returns its field as stored, null included.
		return siteType==null?"":siteType;
	}

	public int getSlowChargeAmount() {
		return slowChargeAmount;
	}

	public String getUpdateBy() {
		return updateBy;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public int getUsableCarAmount() {
		return usableCarAmount;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAddressDesc(String addressDesc) {
		this.addressDesc = addressDesc;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setAreaType(String areaType) {
		this.areaType = areaType;
	}

	public void setCarAmount(int carAmount) {
		this.carAmount = carAmount;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setDelFlag(String delFlag) {
		this.delFlag = delFlag;
	}

	public void setImageUrls(String imageUrls) {
		this.imageUrls = imageUrls;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOperateStatus(String operateStatus) {
		this.operateStatus = operateStatus;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public void setParkingAmount(int parkingAmount) {
		this.parkingAmount = parkingAmount;
	}

	public void setQuickChargeAmount(int quickChargeAmount) {
		this.quickChargeAmount = quickChargeAmount;
	}

	public void setSiteAddress(String siteAddress) {
		this.siteAddress = siteAddress;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later edits to that list show
	 * through getSiteCarList.
	 */
	public void setSiteCarList(List<Car> siteCarList) {
		this.siteCarList = siteCarList;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public void setSiteMinimumValuation(String siteMinimumValuation) {
		this.siteMinimumValuation = siteMinimumValuation;
	}

	public void setSiteType(String siteType) {
		this.siteType = siteType;
	}

	public void setSlowChargeAmount(int slowChargeAmount) {
		this.slowChargeAmount = slowChargeAmount;
	}

	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public void setUsableCarAmount(int usableCarAmount) {
		this.usableCarAmount = usableCarAmount;
	}
}
