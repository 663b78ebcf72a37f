/*
 * Serializable holder for one car entry: id, number and type strings, a default flag and a
 * showDelete flag, each reached through a plain getter and setter.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

public class CarInfo implements Serializable{

	private static final long serialVersionUID = -6943590592053412116L;

	
	private String    carId		;
	private String	  carNum	;
	private String	carType	;
	/**
	 * isDefault is a primitive boolean exposed as the bean property "default" through isDefault()
	 * and setDefault(); it reads false until set.
	 */
	private boolean isDefault;

	
	/**
	 * showDelete starts false but, being a Boolean, can be set to null.
	 */
	private Boolean showDelete = false;



	public String getCarId() {
		return carId;
	}


	public String getCarNum() {
		return carNum;
	}


	public String getCarType() {
		return carType;
	}

	

	public Boolean getShowDelete() {
		return showDelete;
	}


	public void setCarId(String carId) {
		this.carId = carId;
	}


	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}


	public void setCarType(String carType) {
		this.carType = carType;
	}



	public void setShowDelete(Boolean showDelete) {
		this.showDelete = showDelete;
	}


	public boolean isDefault() {
		return isDefault;
	}


	public void setDefault(boolean aDefault) {
		isDefault = aDefault;
	}
}
