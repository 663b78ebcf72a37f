/*
 * Serializable bean summarising one car rental order: order number, model and brand names, plate
 * number, status, creation time, rental term and price.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * 租车订单实体类
 */
public class LongRentCarOrder implements Serializable {

	/**
	 * Fixed serialization identifier; keep it unchanged while serialized copies may exist.
	 */
	private static final long serialVersionUID = -5914858708411306136L;

	private String orderNo;// 订单编号
	private String carTypeName;// 车型名称
	private String status;// 申请状态
	private String plateNo;// 车辆牌照
	/**
	 * Primitive long, 0 when unset.
	 */
	private long createDate;// 创建时间
	private String carBrandName;// 品牌名称
	private int rentTerm;// 租期
	/**
	 * Held as a double here, while LongRentChargeEntity keeps rentPrice as an int, so copying
	 * between them needs an explicit cast that drops any fraction; for example, 1999.5 becomes
	 * 1999.
	 */
	private double rentPrice;// 租价

	public String getCarBrandName() {
		return carBrandName;
	}

	public String getCarTypeName() {
		return carTypeName;
	}

	public long getCreateDate() {
		return createDate;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getPlateNo() {
		return plateNo;
	}

	public double getRentPrice() {
		return rentPrice;
	}

	public int getRentTerm() {
		return rentTerm;
	}

	public String getStatus() {
		return status;
	}

	public void setCarBrandName(String carBrandName) {
		this.carBrandName = carBrandName;
	}

	public void setCarTypeName(String carTypeName) {
		this.carTypeName = carTypeName;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setPlateNo(String plateNo) {
		this.plateNo = plateNo;
	}

	public void setRentPrice(double rentPrice) {
		this.rentPrice = rentPrice;
	}

	public void setRentTerm(int rentTerm) {
		this.rentTerm = rentTerm;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
