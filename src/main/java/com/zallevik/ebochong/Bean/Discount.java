/*
 * Serializable pairing of a discount rate with an identity and a type label; it only stores
 * values.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the computed identifier changes whenever the fields change.
 */
public class Discount implements Serializable{
	/**
	 * 折扣
	 */
	private double discount;
	/**
	 * 认证
	 */
	private String identity;
	/**
	 * 类型
	 */
	private String type;
	
	
	public double getDiscount() {
		return discount;
	}
	public String getIdentity() {
		return identity;
	}
	public String getType() {
		return type;
	}
	public void setDiscount(double discount) {
		this.discount = discount;
	}
	public void setIdentity(String identity) {
		this.identity = identity;
	}
	public void setType(String type) {
		this.type = type;
	}
	

}
