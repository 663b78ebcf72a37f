package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * Serializable holder for a rental order. Amounts are doubles, so adding or comparing them can
 * show binary rounding. orderTime is a long whose unit is not fixed here and is 0 until set.
 */
public class RentCarOrder implements Serializable {
	private static final long serialVersionUID = -5914858708411306136L;
	/**
	 * alreadyPaidAmount, orderAmount and shouldPayAmount are independent. No relation among them
	 * is enforced; each is stored exactly as set.
	 */
	private double alreadyPaidAmount;
	private String carTypeName;
	private double orderAmount;
	private String orderNo;
	private String orderStatus;
	private long orderTime;
	private String plateNo;
	private String returnSiteId;
	private String returnSiteName;
	private double shouldPayAmount;
	private String takeSiteId;
	private String takeSiteName;
	/**
	 * @return the alreadyPaidAmount
	 */
	public double getAlreadyPaidAmount() {
		return alreadyPaidAmount;
	}
	/**
	 * @return the carTypeName
	 */
	public String getCarTypeName() {
		// Null becomes "" so callers can display or concatenate without a null check. The setter
		// still stores null as given.
		return carTypeName==null?"":carTypeName;
	}
	/**
	 * @return the orderAmount
	 */
	public double getOrderAmount() {
		return orderAmount;
	}
	/**
	 * @return the orderNo
	 */
	public String getOrderNo() {
		return orderNo;
	}
	/**
	 * @return the orderStatus
	 */
	public String getOrderStatus() {
		return orderStatus;
	}
	/**
	 * @return the orderTime
	 */
	public long getOrderTime() {
		return orderTime;
	}
	/**
	 * @return the plateNo
	 */
	public String getPlateNo() {
		// Same null-to-empty rule as carTypeName. A null plate reads back as "".
		return plateNo==null?"":plateNo;
	}
	/**
	 * @return the returnSiteId
	 */
	public String getReturnSiteId() {
		return returnSiteId;
	}
	/**
	 * @return the returnSiteName
	 */
	public String getReturnSiteName() {
		return returnSiteName;
	}
	/**
	 * @return the shouldPayAmount
	 */
	public double getShouldPayAmount() {
		return shouldPayAmount;
	}
	/**
	 * @return the takeSiteId
	 */
	public String getTakeSiteId() {
		return takeSiteId;
	}
	/**
	 * @return the takeSiteName
	 */
	public String getTakeSiteName() {
		return takeSiteName;
	}
	/**
	 * @param alreadyPaidAmount the alreadyPaidAmount to set
	 */
	public void setAlreadyPaidAmount(double alreadyPaidAmount) {
		this.alreadyPaidAmount = alreadyPaidAmount;
	}
	/**
	 * @param carTypeName the carTypeName to set
	 */
	public void setCarTypeName(String carTypeName) {
		this.carTypeName = carTypeName;
	}
	/**
	 * @param orderAmount the orderAmount to set
	 */
	public void setOrderAmount(double orderAmount) {
		this.orderAmount = orderAmount;
	}
	/**
	 * @param orderNo the orderNo to set
	 */
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	/**
	 * @param orderStatus the orderStatus to set
	 */
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	/**
	 * @param orderTime the orderTime to set
	 */
	public void setOrderTime(long orderTime) {
		this.orderTime = orderTime;
	}
	/**
	 * @param plateNo the plateNo to set
	 */
	public void setPlateNo(String plateNo) {
		this.plateNo = plateNo;
	}
	/**
	 * @param returnSiteId the returnSiteId to set
	 */
	public void setReturnSiteId(String returnSiteId) {
		this.returnSiteId = returnSiteId;
	}
	/**
	 * @param returnSiteName the returnSiteName to set
	 */
	public void setReturnSiteName(String returnSiteName) {
		this.returnSiteName = returnSiteName;
	}
	/**
	 * @param shouldPayAmount the shouldPayAmount to set
	 */
	public void setShouldPayAmount(double shouldPayAmount) {
		this.shouldPayAmount = shouldPayAmount;
	}
	/**
	 * @param takeSiteId the takeSiteId to set
	 */
	public void setTakeSiteId(String takeSiteId) {
		this.takeSiteId = takeSiteId;
	}
	/**
	 * @param takeSiteName the takeSiteName to set
	 */
	public void setTakeSiteName(String takeSiteName) {
		this.takeSiteName = takeSiteName;
	}


}
