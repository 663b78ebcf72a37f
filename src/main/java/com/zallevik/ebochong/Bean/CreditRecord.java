/*
 * Serializable entry in a credit-score history that records who made a change, when, by how much
 * and of which kind. The fields are independent and unchecked. No serialVersionUID is declared, so
 * the computed one changes whenever the fields change.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * 信用分明细结构
 */
public class CreditRecord implements Serializable {

		/**
		 * 创建者
		 */
		private String createBy;
		/**
		 * 创建时间
		 */
		private long createDate;
		/**
		 * 信用分变更
		 */
		private int creditScoreChange;
		/**
		 * 明细表ID
		 */
		private String id;
		/**
		 * 信用分备注信息
		 */
		private String reasonDescription;
		/**
		 * 备注信息
		 */
		private String remarks;
		/**
		 * 类型：Type_Add：新增；Type_Subtract：减少，Type_Initial:初始化 ; Type_DISABLE 信用分偏低；Type_MANUALLY_DISABLE 信用分为0
		 */
		private String type;

	public String getCreateBy() {
		return createBy;
	}
	/**
	 * Stored as a long, unlike the string dates in DealRecord and DepositDetail; 0 means the date
	 * was never set.
	 */
	public long getCreateDate() {
		return createDate;
	}
	/**
	 * A signed int delta; the class does not tie its sign to type, so a caller reading a
	 * Type_Subtract record should not assume the value is already negative.
	 */
	public int getCreditScoreChange() {
		return creditScoreChange;
	}
	public String getId() {
		return id;
	}
	public String getReasonDescription() {
		return reasonDescription;
	}
	public String getRemarks() {
		return remarks;
	}
	/**
	 * A String code, so compare it with equals, e.g. "Type_Add".equals(getType()), which also
	 * copes with a null type.
	 */
	public String getType() {
		return type;
	}
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
	public void setCreditScoreChange(int creditScoreChange) {
		this.creditScoreChange = creditScoreChange;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setReasonDescription(String reasonDescription) {
		this.reasonDescription = reasonDescription;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public void setType(String type) {
		this.type = type;
	}

}
