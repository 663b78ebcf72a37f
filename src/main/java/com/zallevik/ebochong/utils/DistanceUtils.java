/*
 * Turns two points given as coordinate strings into a distance string in meters.
 */
package com.zallevik.ebochong.utils;

import android.text.TextUtils;

/**
 * 两个经纬度点之间的距离（球面 haversine，见 CommonUtils.calculateDistance）
 */
public class DistanceUtils {

    /**
     * 参数依次为起点经度、起点纬度、终点经度、终点纬度（字符串）。
     * 返回以米为单位的数字字符串，可直接交给 BigDecimal / NumberUtils.formatDistance。
     * 还没有定位（坐标为空）时返回 "0"。
     */
    public static String calculateDistance(String lng1, String lat1, String lng2, String lat2) {
        if (TextUtils.isEmpty(lng1) || TextUtils.isEmpty(lat1) || TextUtils.isEmpty(lng2) || TextUtils.isEmpty(lat2)) {
            return "0";
        }
        // Each value is parsed as a double, so non-numeric text throws NumberFormatException; each
        // point goes in as longitude, then latitude.
        double meters = MapUtils.getDistance(Double.parseDouble(lng1), Double.parseDouble(lat1),
                Double.parseDouble(lng2), Double.parseDouble(lat2));
        return String.valueOf(meters);
    }
}
