/*
 * Serializable description of one device on a parking spot, carrying its code, id, name, status,
 * type and the spot's code.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * 车位列表中的子车位结构
 */
public class EqpInfo implements Serializable {
	private static final long serialVersionUID = -695351403049592318L;
	/**
	 * 电子锁代码
	 */
	public String eqpCode;
	/**
	 * 设备编号
	 */
	public String eqpId;
	/**
	 * 电子锁名称
	 */
	public String eqpName;
	/**
	 * 状态
	 */
	public String eqpStatus;
	/**
	 * 设备类型
	 */
	public String eqpType;
	/**
	 * These fields are public, so code may read or assign them directly without the accessors;
	 * both routes share the same storage.
	 */
	public String parkCode;
	
	public String getEqpCode() {
		return eqpCode;
	}
	public String getEqpId() {
		return eqpId;
	}
	public String getEqpName() {
		return eqpName;
	}
	public String getEqpStatus() {
		return eqpStatus;
	}
	public String getEqpType() {
		return eqpType;
	}
	public String getParkCode() {
		return parkCode;
	}
	public void setEqpCode(String eqpCode) {
		this.eqpCode = eqpCode;
	}
	public void setEqpId(String eqpId) {
		this.eqpId = eqpId;
	}
	public void setEqpName(String eqpName) {
		this.eqpName = eqpName;
	}
	/**
	 * Stores any text as given; no status value is checked.
	 */
	public void setEqpStatus(String eqpStatus) {
		this.eqpStatus = eqpStatus;
	}
	public void setEqpType(String eqpType) {
		this.eqpType = eqpType;
	}
	public void setParkCode(String parkCode) {
		this.parkCode = parkCode;
	}


}
