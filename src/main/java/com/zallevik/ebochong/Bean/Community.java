/*
 * Serializable value object naming a residential community by id, name and function; it stores
 * only what callers set and checks nothing.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * 小区基本实体
 */
public class Community implements Serializable {

	/**
	 * Fixed serialization id, so objects serialized before a field change can still be read back
	 * as long as this value stays the same.
	 */
	private static final long serialVersionUID = -605228030636192857L;
	/**
	 * 小区功能
	 */
	private String communityFunction;
	/**
	 * 小区编号
	 */
	private String communityId;
	/**
	 * 小区名称
	 */
	private String communityName;
	
	public String getCommunityFunction() {
		return communityFunction;
	}
	public String getCommunityId() {
		return communityId;
	}
	public String getCommunityName() {
		return communityName;
	}
	public void setCommunityFunction(String communityFunction) {
		this.communityFunction = communityFunction;
	}
	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}
	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

}
