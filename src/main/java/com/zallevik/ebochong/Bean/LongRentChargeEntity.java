/*
 * Serializable bean for the charges of a rental application: car brand, model and images, order
 * number, rent, term, total fee, car and violation deposits, and a strategy id. It also holds the
 * requested usage window, both as begin and end dates and as hour-minute strings with days of the
 * week. The fields are independent; nothing here keeps feeTotal in step with the other amounts, or
 * the dates consistent with the day-of-week fields.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

public class LongRentChargeEntity implements Serializable {

	/**
	 * Fixed serialization identifier; changing it stops older serialized instances from being
	 * read.
	 */
	private static final long serialVersionUID = -354010664248596994L;

	private String carBrandName;// 品牌名称
	private String carTypeName;// 车型名称
	private String carImages;// 车辆图片
	private String orderNo;// 订单号
	/**
	 * Amounts are ints, so they hold whole units only and read 0 when unset; compare
	 * LongRentCarOrder, where rentPrice is a double.
	 */
	private int rentPrice;// 租金
	private int rentTerm;// 租期
	private int feeTotal;// 总费用
	private int carDeposit;// 车辆押金
	private int violationDeposit;// 违章押金
	private String strategyId;// 策略id
	/**
	 * Boxed Long values stay null until set; unboxing a null into long, as in arithmetic, throws
	 * NullPointerException.
	 */
	private Long applyUseBeginDate;// 申请使用的起始时间
	private Long applyUseEndDate;// 申请使用的结束时间
	/**
	 * Time of day is kept as a string; parsing it, and its format, are left to callers.
	 */
	private String startHourAndMin;// 起始时间——时分
	private String endHourAndMin;// 结束时间——时分
	/**
	 * Primitive int, 0 when unset; the numbering of days is not fixed here.
	 */
	private int startDayOfWeek;// 起始的星期几
	private int endDayOfWeek;// 结束的星期几

	public Long getApplyUseBeginDate() {
		return applyUseBeginDate;
	}

	public Long getApplyUseEndDate() {
		return applyUseEndDate;
	}

	public String getCarBrandName() {
		return carBrandName;
	}

	public int getCarDeposit() {
		return carDeposit;
	}

	public String getCarImages() {
		return carImages;
	}

	public String getCarTypeName() {
		return carTypeName;
	}

	public int getEndDayOfWeek() {
		return endDayOfWeek;
	}

	public String getEndHourAndMin() {
		return endHourAndMin;
	}

	public int getFeeTotal() {
		return feeTotal;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public int getRentPrice() {
		return rentPrice;
	}

	public int getRentTerm() {
		return rentTerm;
	}

	public int getStartDayOfWeek() {
		return startDayOfWeek;
	}

	public String getStartHourAndMin() {
		return startHourAndMin;
	}

	public String getStrategyId() {
		return strategyId;
	}

	public int getViolationDeposit() {
		return violationDeposit;
	}

	public void setApplyUseBeginDate(Long applyUseBeginDate) {
		this.applyUseBeginDate = applyUseBeginDate;
	}

	public void setApplyUseEndDate(Long applyUseEndDate) {
		this.applyUseEndDate = applyUseEndDate;
	}

	public void setCarBrandName(String carBrandName) {
		this.carBrandName = carBrandName;
	}

	public void setCarDeposit(int carDeposit) {
		this.carDeposit = carDeposit;
	}

	public void setCarImages(String carImages) {
		this.carImages = carImages;
	}

	public void setCarTypeName(String carTypeName) {
		this.carTypeName = carTypeName;
	}

	public void setEndDayOfWeek(int endDayOfWeek) {
		this.endDayOfWeek = endDayOfWeek;
	}

	public void setEndHourAndMin(String endHourAndMin) {
		this.endHourAndMin = endHourAndMin;
	}

	public void setFeeTotal(int feeTotal) {
		this.feeTotal = feeTotal;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setRentPrice(int rentPrice) {
		this.rentPrice = rentPrice;
	}

	public void setRentTerm(int rentTerm) {
		this.rentTerm = rentTerm;
	}

	public void setStartDayOfWeek(int startDayOfWeek) {
		this.startDayOfWeek = startDayOfWeek;
	}

	public void setStartHourAndMin(String startHourAndMin) {
		this.startHourAndMin = startHourAndMin;
	}

	public void setStrategyId(String strategyId) {
		this.strategyId = strategyId;
	}

	public void setViolationDeposit(int violationDeposit) {
		this.violationDeposit = violationDeposit;
	}

}
