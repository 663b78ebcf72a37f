/*
 * Holds the criteria for a location-based search as a serializable bean: a point given by
 * longitude and latitude, a distance, and flags for charging fee, parking and charger speed, all
 * kept as strings and passed through unchanged by plain getters and setters.
 */
package com.zallevik.ebochong.Bean;

import java.io.Serializable;

/**
 * 过滤条件
 */
public class FilterCondition implements Serializable {

	/**
	 * Fixed serialization identifier; changing it makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -3421363686079067375L;

	/**
	 * Coordinates and distance are strings, so any parsing to numbers and any validation happen in
	 * the callers; unset fields stay null.
	 */
	private String lng;// 经度
	private String lat;// 纬度
	private String kil;// 距离
	private String charging;// 收费
	private String parking;// 是否有停车位
	private String privatePark;// 私人停车位
	private String publicPark;// 公共停车位
	private String fastCharge;// 快充
	private String slowCharge;// 慢充

	public String getCharging() {
		return charging;
	}

	public String getFastCharge() {
		return fastCharge;
	}

	public String getKil() {
		return kil;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getParking() {
		return parking;
	}

	public String getPrivatePark() {
		return privatePark;
	}

	public String getPublicPark() {
		return publicPark;
	}

	public String getSlowCharge() {
		return slowCharge;
	}

	public void setCharging(String charging) {
		this.charging = charging;
	}

	public void setFastCharge(String fastCharge) {
		this.fastCharge = fastCharge;
	}

	public void setKil(String kil) {
		this.kil = kil;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setParking(String parking) {
		this.parking = parking;
	}

	public void setPrivatePark(String privatePark) {
		this.privatePark = privatePark;
	}

	public void setPublicPark(String publicPark) {
		this.publicPark = publicPark;
	}

	public void setSlowCharge(String slowCharge) {
		this.slowCharge = slowCharge;
	}

}
