/*
 * Serializable item for one deposit payment that may be refunded: its payment number, refund
 * instructions, a refundable flag, the amount left and a selection flag that starts false.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

public class DepositRefundEntity implements Serializable {


	private static final long serialVersionUID = -9184880461774086266L;

	private String paymentNo;
	private String refundInstructions;
	private boolean refundable;

	private Double remainAmount;

	private boolean isSelected = false;

	public String getPaymentNo() {
		return paymentNo;
	}

	public String getRefundInstructions() {
		return refundInstructions;
	}

	/**
	 * Boxed Double that is null until set; assigning it to a primitive double while null throws
	 * NullPointerException.
	 */
	public Double getRemainAmount() {
		return remainAmount;
	}

	public boolean isRefundable() {
		return refundable;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setPaymentNo(String paymentNo) {
		this.paymentNo = paymentNo;
	}

	public void setRefundInstructions(String refundInstructions) {
		this.refundInstructions = refundInstructions;
	}

	public void setRefundable(boolean refundable) {
		this.refundable = refundable;
	}

	public void setRemainAmount(Double remainAmount) {
		this.remainAmount = remainAmount;
	}

	/**
	 * Changes only this flag; nothing here ties selection to refundable, so an item that cannot be
	 * refunded can still be marked selected.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
