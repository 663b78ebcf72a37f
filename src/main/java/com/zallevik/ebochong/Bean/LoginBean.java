/*
 * Serializable bean for the user data returned at login: account id, mobile, membership flag, real
 * name, ID card number, authentication status, plate number, payment account and gender, plus
 * nested UserGrade and UserPreference objects.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

public class LoginBean implements Serializable {

	/**
	 * Fixed serialization identifier; keep it stable while serialized copies may exist.
	 */
	private static final long serialVersionUID = 8661301732771736464L;
	private String userAccount;// 用户账号 UserId
	private String mobile;// 电话号码 电话号码
	/**
	 * Membership flag kept as a string; callers interpret its values.
	 */
	private String identity; // 是否是会员 会员标志位
	/**
	 * Java serialization writes nested objects too, so UserGrade and UserPreference must
	 * themselves be serializable, or writing a LoginBean with them set throws
	 * NotSerializableException; null values serialize fine.
	 */
	private UserGrade userGrade; // 用户等级
	/**
	 * Primitive int defaulting to 0 when unset; what each code means is not defined here.
	 */
	private int gender;// 性别 性别
	private String plateNo; // 车牌号
	private String realName;// 真实姓名
	private String alipay;// 支付宝
	private String identityCard; // 身份证号
	private String identityAuthenticateStatus; // 认证状态
	private UserPreference userPreference;// 用户偏好

	public String getAlipay() {
		return alipay;
	}

	public int getGender() {
		return gender;
	}

	public String getIdentity() {
		return identity;
	}

	public String getIdentityAuthenticateStatus() {
		return identityAuthenticateStatus;
	}

	public String getIdentityCard() {
		return identityCard;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPlateNo() {
		return plateNo;
	}

	public String getRealName() {
		return realName;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public UserGrade getUserGrade() {
		return userGrade;
	}

	public UserPreference getUserPreference() {
		return userPreference;
	}

	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setIdentityAuthenticateStatus(String identityAuthenticateStatus) {
		this.identityAuthenticateStatus = identityAuthenticateStatus;
	}

	public void setIdentityCard(String identityCard) {
		this.identityCard = identityCard;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPlateNo(String plateNo) {
		this.plateNo = plateNo;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public void setUserGrade(UserGrade userGrade) {
		this.userGrade = userGrade;
	}

	public void setUserPreference(UserPreference userPreference) {
		this.userPreference = userPreference;
	}

}
