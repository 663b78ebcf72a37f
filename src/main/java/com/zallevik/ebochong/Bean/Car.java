/*
 * Serializable description of one car: brand, firm, template and type names, id and car number,
 * images, terminal equipment number and name, operate and use status, surplus electricity and
 * mileage, insurance data, a total bonus, and two lists of charge rule and price entries. Every
 * member is a plain field with a getter and setter; there is no derived value or check, so values
 * are read back exactly as set. Several numeric-looking values (load, minimum valuation, surplus
 * electricity and mileage) are kept as strings, so callers must parse them and handle text that is
 * not a number.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;
import java.util.List;

public class Car implements Serializable{
	
	private static final long serialVersionUID = 4905877056257198849L;
	
	private String		carBrandName		;
	private String		carFirmsName		;
	private String		carId				;
	private String		carImages			;
	private String		carLoad				;
	private String 		carMinimumValuation	;
	private String 		carNum				;
	private String 		carOperateStatus	;
	private String 		carTemplateId		;
	private String 		carTemplateName		;
	private String		carTerminalEqpNo	;
	private String		carTerminalName		;
	private String 		carTypeName			;
	private String 		carTypeRemarks		;
	private String 		carUseStatus		;
	/**
	 * The list fields keep whatever reference is passed in, and the getters hand back that same
	 * list, not a copy, so changes made through it are seen by every holder of this Car; both read
	 * null until set.
	 */
	private List<ChargeRuleEntity> chargeRulesDescList	;
	/**
	 * checkInsurance is a primitive int that reads 0 until set, while insurance is a boxed Double
	 * that reads null until set, so the two default differently.
	 */
	private int 	checkInsurance		;//检查保险
	private String 		crossRegionDesc		;
	private Double 	insurance			;//保险费
	/**
	 * needPicture is a plain string; no setter restricts it to Y or N.
	 */
	private String 		needPicture			;//是否需要提车验证照片（Y/N）
	private List<SitePrice> priceStrategyList	;
	private String 		surplusElectricity	;
	private String 		surplusMileage		;
	/**
	 * totalBonus, like insurance, is a boxed Double and must be null-checked before unboxing.
	 */
	private Double 	totalBonus			;
	
	public String getCarBrandName() {
		return carBrandName;
	}
	public String getCarFirmsName() {
		return carFirmsName;
	}
	public String getCarId() {
		return carId;
	}
	public String getCarImages() {
		return carImages;
	}
	public String getCarLoad() {
		return carLoad;
	}
	public String getCarMinimumValuation() {
		return carMinimumValuation;
	}
	public String getCarNum() {
		return carNum;
	}
	public String getCarOperateStatus() {
		return carOperateStatus;
	}
	public String getCarTemplateId() {
		return carTemplateId;
	}
	public String getCarTemplateName() {
		return carTemplateName;
	}
	public String getCarTerminalEqpNo() {
		return carTerminalEqpNo;
	}
	public String getCarTerminalName() {
		return carTerminalName;
	}
	public String getCarTypeName() {
		return carTypeName;
	}
	public String getCarTypeRemarks() {
		return carTypeRemarks;
	}
	public String getCarUseStatus() {
		return carUseStatus;
	}
	public List<ChargeRuleEntity> getChargeRulesDescList() {
		return chargeRulesDescList;
	}
	public int getCheckInsurance() {
		return checkInsurance;
	}
	public String getCrossRegionDesc() {
		return crossRegionDesc;
	}
	public Double getInsurance() {
		return insurance;
	}
	public String getNeedPicture() {
		return needPicture;
	}
	public List<SitePrice> getPriceStrategyList() {
		return priceStrategyList;
	}
	public String getSurplusElectricity() {
		return surplusElectricity;
	}
	public String getSurplusMileage() {
		return surplusMileage;
	}
	public Double getTotalBonus() {
		return totalBonus;
	}
	public void setCarBrandName(String carBrandName) {
		this.carBrandName = carBrandName;
	}
	public void setCarFirmsName(String carFirmsName) {
		this.carFirmsName = carFirmsName;
	}
	public void setCarId(String carId) {
		this.carId = carId;
	}
	public void setCarImages(String carImages) {
		this.carImages = carImages;
	}
	public void setCarLoad(String carLoad) {
		this.carLoad = carLoad;
	}
	public void setCarMinimumValuation(String carMinimumValuation) {
		this.carMinimumValuation = carMinimumValuation;
	}
	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}
	public void setCarOperateStatus(String carOperateStatus) {
		this.carOperateStatus = carOperateStatus;
	}
	public void setCarTemplateId(String carTemplateId) {
		this.carTemplateId = carTemplateId;
	}
	public void setCarTemplateName(String carTemplateName) {
		this.carTemplateName = carTemplateName;
	}
	public void setCarTerminalEqpNo(String carTerminalEqpNo) {
		this.carTerminalEqpNo = carTerminalEqpNo;
	}
	public void setCarTerminalName(String carTerminalName) {
		this.carTerminalName = carTerminalName;
	}
	public void setCarTypeName(String carTypeName) {
		this.carTypeName = carTypeName;
	}
	public void setCarTypeRemarks(String carTypeRemarks) {
		this.carTypeRemarks = carTypeRemarks;
	}
	public void setCarUseStatus(String carUseStatus) {
		this.carUseStatus = carUseStatus;
	}
	public void setChargeRulesDescList(List<ChargeRuleEntity> chargeRulesDescList) {
		this.chargeRulesDescList = chargeRulesDescList;
	}
	public void setCheckInsurance(int checkInsurance) {
		this.checkInsurance = checkInsurance;
	}
	public void setCrossRegionDesc(String crossRegionDesc) {
		this.crossRegionDesc = crossRegionDesc;
	}
	public void setInsurance(Double insurance) {
		this.insurance = insurance;
	}
	public void setNeedPicture(String needPicture) {
		this.needPicture = needPicture;
	}
	public void setPriceStrategyList(List<SitePrice> priceStrategyList) {
		this.priceStrategyList = priceStrategyList;
	}
	public void setSurplusElectricity(String surplusElectricity) {
		this.surplusElectricity = surplusElectricity;
	}
	public void setSurplusMileage(String surplusMileage) {
		this.surplusMileage = surplusMileage;
	}
	public void setTotalBonus(Double totalBonus) {
		this.totalBonus = totalBonus;
	}
	
	
	   

}
