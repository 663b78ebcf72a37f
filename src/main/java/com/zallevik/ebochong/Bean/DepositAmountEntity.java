/*
 * Serializable holder for prepaid, trust and frozen-bonus amounts plus a contact value. All of
 * them are kept as strings, so any formatting or parsing is left to the code that fills and reads
 * them.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

public class DepositAmountEntity implements Serializable{


	private static final long serialVersionUID = 2005318716929434959L;
	private String bonusAmount;//红包冻结金额
	private String contacts;
	private String depositAmount;//预存金
	private String soundAmount;//信任金
	
	
	/**
	 * Same effect as the implicit default constructor: every field starts null.
	 */
	public DepositAmountEntity() {
		super();
	}
	
	public String getBonusAmount() {
		return bonusAmount;
	}
	public String getContacts() {
		return contacts;
	}
	/**
	 * Returns the text unparsed; code that needs arithmetic must parse it and handle null or
	 * non-numeric input itself.
	 */
	public String getDepositAmount() {
		return depositAmount;
	}
	public String getSoundAmount() {
		return soundAmount;
	}
	public void setBonusAmount(String bonusAmount) {
		this.bonusAmount = bonusAmount;
	}
	public void setContacts(String contacts) {
		this.contacts = contacts;
	}
	public void setDepositAmount(String depositAmount) {
		this.depositAmount = depositAmount;
	}
	public void setSoundAmount(String soundAmount) {
		this.soundAmount = soundAmount;
	}

}
