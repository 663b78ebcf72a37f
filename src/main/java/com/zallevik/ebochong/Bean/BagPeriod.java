/*
 * Serializable record of one time-slot package entry: who holds it (name, mobile, account, plate
 * number), where it applies (site id and name, area and its remark), when it applies (the slot in
 * a readable and a machine string, plus create, examine and expire values as longs), and its
 * approval status, renewal flag and money amount. Only getters and setters are present, with no
 * parsing, checks or links between fields, so keeping the two slot strings consistent with each
 * other is up to whoever fills the record.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * 包时段记录
 *
 */
public class BagPeriod implements Serializable{

	private static final long serialVersionUID = 3329495763340274069L;
	
	/**
	 * applyStatus and payStatus are free strings; no setter limits payStatus to Y or N, so any
	 * other value is stored as given.
	 */
	private String 		applyStatus	;//审批状态
	private String 		area		;//包时段区域
	private String 		areaRemark	;//包时段区域备注
	/**
	 * The three date fields are primitive longs and read 0 until set; nothing checks that
	 * createDate comes before expireDate.
	 */
	private long 		createDate	;//生效日期
	private long 		examineDate	;//审核时间
	private long 		expireDate	;//失效日期
	private String 		house		;//包时段时段(人话)
	private String 		mobile		;//用户电话
	/**
	 * money is a primitive double, so an unset record reports 0.0 rather than null.
	 */
	private double 		money		;
	private String 		name		;
	private String 		payStatus	;//是否续费(Y/N)
	private String 		plateNo		;//车牌号
	private String 		siteId		;
	private String 		siteName	;//站点名称
	/**
	 * No method here parses time; callers that need the start and end of each slot must split the
	 * string themselves.
	 */
	private String 		time		;//包时段时段(机器话) 0100-1100/0100-1100
	private String 		timeRemark	;
	private String 		userAccount	;//包时段账号(手机号)
	
	
	public String  getApplyStatus	() {
		return applyStatus;
	}
	public String getArea() {
		return area;
	}
	public String getAreaRemark() {
		return areaRemark;
	}
	public long getCreateDate() {
		return createDate;
	}
	public long getExamineDate() {
		return examineDate;
	}
	public long getExpireDate() {
		return expireDate;
	}
	public String getHouse() {
		return house;
	}
	public String  getMobile() {
		return mobile;
	}
	public double getMoney() {
		return money;
	}
	public String getName() {
		return name;
	}
	public String getPayStatus() {
		return payStatus;
	}
	public String getPlateNo() {
		return plateNo;
	}
	public String getSiteId() {
		return siteId;
	}
	public String getSiteName() {
		return siteName;
	}
	public String getTime() {
		return time;
	}
	public String getTimeRemark() {
		return timeRemark;
	}
	public String getUserAccount() {
		return userAccount;
	}
	public void setApplyStatus(String applyStatus) {
		this.applyStatus = applyStatus;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public void setAreaRemark(String areaRemark) {
		this.areaRemark = areaRemark;
	}
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
	public void setExamineDate(long examineDate) {
		this.examineDate = examineDate;
	}
	public void setExpireDate(long expireDate) {
		this.expireDate = expireDate;
	}
	public void setHouse(String house) {
		this.house = house;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setMoney(double money) {
		this.money = money;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}
	public void setPlateNo(String plateNo) {
		this.plateNo = plateNo;
	}
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setTimeRemark(String timeRemark) {
		this.timeRemark = timeRemark;
	}
	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}
	
	
	
}
