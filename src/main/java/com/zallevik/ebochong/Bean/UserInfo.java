/*
 * Serializable record of a user's basic account data: payment account, gender, identity and
 * authentication status, mobile number, login credentials and grade. Plain bean with no logic:
 * each setter stores its value as given and each getter returns it unchanged.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 *用户基础数据
 *
 */
public class UserInfo implements Serializable{
	/**
	 * Fixed serialization version; changing it stops earlier serialized UserInfo objects from
	 * deserializing.
	 */
	private static final long serialVersionUID = -6929798243487321835L;
	private String alipay;//用户支付宝账户
	/**
	 * An int code; this class defines no meaning or range for its values.
	 */
	private int gender;//用户性别
	/**
	 * Independent of password: neither setter touches the other field, so the two can disagree.
	 */
	private boolean hasPassword;//是否存在密码 boolean型
	private String identity;//用户身份
	private String identityAuthenticateStatus;//实名认证状态
	private String identityCard;//用户身份证号码
	private String mobile;//用户手机号
	private String password;//登录密码
	private String realName;//用户真实姓名
	private String userAccount;//用户账户
	private UserGrade userGrade;//用户等级信息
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
	public String getPassword() {
		return password;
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
	/**
	 * The is-prefix follows the JavaBeans boolean getter pattern, so introspection reports the
	 * property name as hasPassword.
	 */
	public boolean isHasPassword() {
		return hasPassword;
	}
	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public void setHasPassword(boolean hasPassword) {
		this.hasPassword = hasPassword;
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
	public void setPassword(String password) {
		this.password = password;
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

}
