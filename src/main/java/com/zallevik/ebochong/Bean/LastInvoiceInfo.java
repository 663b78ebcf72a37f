/*
 * Serializable bean holding a user's most recent invoice request: when it was applied for, the
 * amount, the title and taxpayer data, and the receiver's address split into province, city, area
 * and detail, alongside a full address string. It also keeps contact data, courier delivery
 * details and the invoice status. It only stores values; nothing here checks that the split
 * address parts agree with receiverAddress, or that the filled fields suit the title type.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * 最后一次发票信息
 */
public class LastInvoiceInfo implements Serializable {

	/**
	 * Fixed serialization identifier; changing it stops older serialized instances from being read
	 * back.
	 */
	private static final long serialVersionUID = 4905877056257198849L;
	/**
	 * Primitive long, so an unset apply time reads as 0 rather than null, unlike invoiceAmount and
	 * isNewRecord.
	 */
	private long applyTime;// 申请时间
	/**
	 * Boxed Boolean with three states: true, false, or null when never set; unboxing a null into
	 * boolean throws NullPointerException.
	 */
	private Boolean isNewRecord;// 是否新的记录
	private String courierNo;// 快递单号
	/**
	 * Boxed Double that stays null until set; arithmetic on it in callers unboxes it and throws
	 * NullPointerException on null.
	 */
	private Double invoiceAmount;// 发票金额
	private String receiverAddrArea;// 收票人地址区域
	private String receiverAddrCity;// 收票人地址城市
	private String receiverAddrProv;// 收票人地址省份
	/**
	 * Holds the detail part only, while receiverAddress is a separate whole-address field; setting
	 * one does not update the other.
	 */
	private String receiverAddrShort;// 收票人详细地址
	private String bankAccount;// 银行账户
	private String email;// 邮箱地址
	private String logisticsCompany;// 物流公司
	private String invoiceContent;// 发票内容
	private String phoneNum;// 电话号码
	private String invoiceAddrPhone;// 发票地址电话
	private String receiver;// 接受者
	private String receiverAddress;// 收票人地址
	private String taxpayerIdentNo;// 纳税人识别号
	private String receiverPhoneNum;// 收票人电话号
	private String titleName;// 发票抬头
	private String titleType;// 发票抬头类型
	private String userName;// 用户名称
	/**
	 * Free string; the set of valid statuses is not enforced here.
	 */
	private String invoiceStatus;// 发票状态
	private String userAccount;// 用户账户

	public long getApplyTime() {
		return applyTime;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public String getCourierNo() {
		return courierNo;
	}

	public String getEmail() {
		return email;
	}

	public String getInvoiceAddrPhone() {
		return invoiceAddrPhone;
	}

	public Double getInvoiceAmount() {
		return invoiceAmount;
	}

	public String getInvoiceContent() {
		return invoiceContent;
	}

	public String getInvoiceStatus() {
		return invoiceStatus;
	}

	public String getLogisticsCompany() {
		return logisticsCompany;
	}

	/**
	 * Accessors drop the "is" prefix, so bean-style introspection sees a property named newRecord,
	 * not isNewRecord; tools that match names to the field must account for that.
	 */
	public Boolean getNewRecord() {
		return isNewRecord;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getReceiverAddrArea() {
		return receiverAddrArea;
	}

	public String getReceiverAddrCity() {
		return receiverAddrCity;
	}

	public String getReceiverAddrProv() {
		return receiverAddrProv;
	}

	public String getReceiverAddrShort() {
		return receiverAddrShort;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public String getReceiverPhoneNum() {
		return receiverPhoneNum;
	}

	public String getTaxpayerIdentNo() {
		return taxpayerIdentNo;
	}

	public String getTitleName() {
		return titleName;
	}

	public String getTitleType() {
		return titleType;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public String getUserName() {
		return userName;
	}

	public void setApplyTime(long applyTime) {
		this.applyTime = applyTime;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public void setCourierNo(String courierNo) {
		this.courierNo = courierNo;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setInvoiceAddrPhone(String invoiceAddrPhone) {
		this.invoiceAddrPhone = invoiceAddrPhone;
	}

	public void setInvoiceAmount(Double invoiceAmount) {
		this.invoiceAmount = invoiceAmount;
	}

	public void setInvoiceContent(String invoiceContent) {
		this.invoiceContent = invoiceContent;
	}

	public void setInvoiceStatus(String invoiceStatus) {
		this.invoiceStatus = invoiceStatus;
	}

	public void setLogisticsCompany(String logisticsCompany) {
		this.logisticsCompany = logisticsCompany;
	}

	/**
	 * Accepts null, which returns the flag to the unknown state.
	 */
	public void setNewRecord(Boolean isNewRecord) {
		this.isNewRecord = isNewRecord;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setReceiverAddrArea(String receiverAddrArea) {
		this.receiverAddrArea = receiverAddrArea;
	}

	public void setReceiverAddrCity(String receiverAddrCity) {
		this.receiverAddrCity = receiverAddrCity;
	}

	public void setReceiverAddrProv(String receiverAddrProv) {
		this.receiverAddrProv = receiverAddrProv;
	}

	public void setReceiverAddrShort(String receiverAddrShort) {
		this.receiverAddrShort = receiverAddrShort;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}

	public void setReceiverPhoneNum(String receiverPhoneNum) {
		this.receiverPhoneNum = receiverPhoneNum;
	}

	public void setTaxpayerIdentNo(String taxpayerIdentNo) {
		this.taxpayerIdentNo = taxpayerIdentNo;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public void setTitleType(String titleType) {
		this.titleType = titleType;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
