/*
 * Serializable bean for one rating tag: an id, its display text and the rating level it belongs
 * to.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

public class JudgeTag implements Serializable{

	private static final long serialVersionUID = -419049572487422815L;
	
	private String tagId;
	private String tagContent;
	/**
	 * Primitive int, so an unset level reads as 0 rather than null.
	 */
	private int judgeLevel;//评价等级
	public String getTagId() {
		return tagId;
	}
	public String getTagContent() {
		return tagContent;
	}
	public int getJudgeLevel() {
		return judgeLevel;
	}
	public void setTagId(String tagId) {
		this.tagId = tagId;
	}
	public void setTagContent(String tagContent) {
		this.tagContent = tagContent;
	}
	public void setJudgeLevel(int judgeLevel) {
		this.judgeLevel = judgeLevel;
	}

}
