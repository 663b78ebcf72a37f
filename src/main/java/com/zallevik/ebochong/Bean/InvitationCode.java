/*
 * Serializable bean pairing a numeric result code and message with a user's invitation data:
 * coupon count, invitation count and invitation URL.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialization runtime computes one from the class shape,
 * and adding or renaming members changes it.
 */
public class InvitationCode implements Serializable {
	private int code;
	private String msg;
	private int couponNumber;
	private int invitationNumber;
	private String invitationUrl;

	public int getCode() {
		return code;
	}

	public int getCouponNumber() {
		return couponNumber;
	}

	public int getInvitationNumber() {
		return invitationNumber;
	}

	public String getInvitationUrl() {
		return invitationUrl;
	}

	public String getMsg() {
		return msg;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setCouponNumber(int couponNumber) {
		this.couponNumber = couponNumber;
	}

	public void setInvitationNumber(int invitationNumber) {
		this.invitationNumber = invitationNumber;
	}

	public void setInvitationUrl(String invitationUrl) {
		this.invitationUrl = invitationUrl;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
