/*
 * Serializable holder for one user grade level: credit score, discount, id, level text and a name.
 * UserGradeData and UserInfo each keep one as their userGrade field, and no value is computed or
 * checked here.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

public class UserGrade implements Serializable{
	private int creditScore;// 用户积分
	/**
	 * Stored as given; no range or scale is applied to it.
	 */
	private double discount;// 用户折扣
	private String id;// 等级id
	private String level;// 等级
	private String levelDescription;// 等级描述
	private String name;

	public int getCreditScore() {
		return creditScore;
	}

	public double getDiscount() {
		return discount;
	}

	public String getId() {
		return id;
	}

	public String getLevel() {
		return level;
	}

	public String getLevelDescription() {
		return levelDescription;
	}

	public String getName() {
		return name;
	}

	public void setCreditScore(int creditScore) {
		this.creditScore = creditScore;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setLevelDescription(String levelDescription) {
		this.levelDescription = levelDescription;
	}

	public void setName(String name) {
		this.name = name;
	}
}
