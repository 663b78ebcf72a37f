/*
 * Serializable bean describing one car model: brand, model name and id, lowest price, images,
 * passenger load, rated range, fast and slow charge support flags, and the date until which the
 * model can be used.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

public class LongCarTypeEntity implements Serializable {

	/**
	 * Fixed serialization identifier; changing it breaks reading of older serialized instances.
	 */
	private static final long serialVersionUID = -6109566885494195148L;

	private String carBrandName;// 品牌名称
	private String carTypeId;// 车型ID
	private String carTypeName;// 车型名称
	/**
	 * Price, load and range are primitive ints defaulting to 0 when unset, so a real 0 cannot be
	 * told apart from a missing value.
	 */
	private int minPrice;// 最低价格
	private String carImages;// 车辆图片
	private int carLoad;// 车辆载客程度
	private int ratedTotalMileage;// 车俩续航条件
	/**
	 * Support flags are strings, not booleans, so callers compare against whatever values the
	 * source uses.
	 */
	private String supportSlowCharge;// 是否支持慢冲
	private String supportQuickCharge;// 是否支持快冲
	/**
	 * Primitive long, 0 when unset.
	 */
	private long useEndDate;// 车型使用结束时间

	public String getCarBrandName() {
		return carBrandName;
	}

	public String getCarImages() {
		return carImages;
	}

	public int getCarLoad() {
		return carLoad;
	}

	public String getCarTypeId() {
		return carTypeId;
	}

	public String getCarTypeName() {
		return carTypeName;
	}

	public int getMinPrice() {
		return minPrice;
	}

	public int getRatedTotalMileage() {
		return ratedTotalMileage;
	}

	public String getSupportQuickCharge() {
		return supportQuickCharge;
	}

	public String getSupportSlowCharge() {
		return supportSlowCharge;
	}

	public long getUseEndDate() {
		return useEndDate;
	}

	public void setCarBrandName(String carBrandName) {
		this.carBrandName = carBrandName;
	}

	public void setCarImages(String carImages) {
		this.carImages = carImages;
	}

	public void setCarLoad(int carLoad) {
		this.carLoad = carLoad;
	}

	public void setCarTypeId(String carTypeId) {
		this.carTypeId = carTypeId;
	}

	public void setCarTypeName(String carTypeName) {
		this.carTypeName = carTypeName;
	}

	public void setMinPrice(int minPrice) {
		this.minPrice = minPrice;
	}

	public void setRatedTotalMileage(int ratedTotalMileage) {
		this.ratedTotalMileage = ratedTotalMileage;
	}

	public void setSupportQuickCharge(String supportQuickCharge) {
		this.supportQuickCharge = supportQuickCharge;
	}

	public void setSupportSlowCharge(String supportSlowCharge) {
		this.supportSlowCharge = supportSlowCharge;
	}

	public void setUseEndDate(long useEndDate) {
		this.useEndDate = useEndDate;
	}

}
