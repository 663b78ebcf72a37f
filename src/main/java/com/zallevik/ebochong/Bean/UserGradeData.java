/*
 * Serializable snapshot of a user's grade progress: current credit score, usage totals, and the
 * previous, current and next grades. All values arrive through setters and nothing is derived
 * here. So percent, highestGrade and serviceTimeStr match the other fields only if whoever fills
 * the object sets them that way.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 *用户等级数据
 *
 */
public class UserGradeData implements Serializable{
	private int creditScore;//用户当前积分
	private boolean highestGrade;//是否为最高等级
	
	private double mileage;//总里程
	private NextGrade nextGrade;//用户下一等级
	private double paidAmount;//已付款金额
	
	/**
	 * Not computed from creditScore or nextGrade in this class; it holds whatever number was set.
	 */
	private double percent;//用户当前积分占升级积分百分比
	private PreviousGrade previousGrade;//用户上一等级
	private int rentNum;//租车次数
	private double serviceTime;//服务时长
	/**
	 * Separate from serviceTime: setting one does not update the other.
	 */
	private String serviceTimeStr;//服务时长（可读）
	
	/**
	 * Same UserGrade type that UserInfo holds. Serializing this object serializes it, along with
	 * nextGrade and previousGrade, so their classes must be Serializable.
	 */
	private UserGrade userGrade;//用户等级信息

	public int getCreditScore() {
		return creditScore;
	}

	public double getMileage() {
		return mileage;
	}

	public NextGrade getNextGrade() {
		return nextGrade;
	}

	public double getPaidAmount() {
		return paidAmount;
	}

	public double getPercent() {
		return percent;
	}

	public PreviousGrade getPreviousGrade() {
		return previousGrade;
	}

	public int getRentNum() {
		return rentNum;
	}

	public double getServiceTime() {
		return serviceTime;
	}

	public String getServiceTimeStr() {
		return serviceTimeStr;
	}

	public UserGrade getUserGrade() {
		return userGrade;
	}

	public boolean isHighestGrade() {
		return highestGrade;
	}

	public void setCreditScore(int creditScore) {
		this.creditScore = creditScore;
	}

	public void setHighestGrade(boolean highestGrade) {
		this.highestGrade = highestGrade;
	}

	public void setMileage(double mileage) {
		this.mileage = mileage;
	}

	public void setNextGrade(NextGrade nextGrade) {
		this.nextGrade = nextGrade;
	}

	public void setPaidAmount(double paidAmount) {
		this.paidAmount = paidAmount;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}

	public void setPreviousGrade(PreviousGrade previousGrade) {
		this.previousGrade = previousGrade;
	}

	public void setRentNum(int rentNum) {
		this.rentNum = rentNum;
	}

	public void setServiceTime(double serviceTime) {
		this.serviceTime = serviceTime;
	}

	public void setServiceTimeStr(String serviceTimeStr) {
		this.serviceTimeStr = serviceTimeStr;
	}

	public void setUserGrade(UserGrade userGrade) {
		this.userGrade = userGrade;
	}
	
	
}
