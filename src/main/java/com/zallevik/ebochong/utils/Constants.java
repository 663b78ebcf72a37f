package com.zallevik.ebochong.utils;

import android.os.Environment;

/**
 * Keys, codes and addresses shared by the screens.
 */
public class Constants {

    /** Reply fields: every server reply carries an int under codeKey and a message under msgKey. */
    public static final String codeKey = "code";
    public static final String msgKey = "msg";

    /** Reply codes: 1 success, -2 the session is no longer valid (log in again), -1 bad parameters. */
    public static final int successCode = 1;
    public static final int errorCodeAuth = -2;
    public static final int errorCodeParam = -1;

    /** The push device token, sent as the "token" header; filled in once push registration succeeds. */
    public static String defaultText = "";

    /** WeChat app id; replaced by the appid of the last WeChat payment order. */
    public static String wxAppId = "wx0000000000000000";

    /** Partner id of the WeChat payment in progress. */
    public static String cachedString = "";

    /** Local image cache (avatar, splash image), with a trailing separator. */
    public static final String imageDirPath = Environment.getExternalStorageDirectory().getPath() + "/ebochong/images/";

    /**
     * Prefixes put before the image names the server sends (car, site and banner pictures). The
     * operator server sends these names as complete addresses, so the prefixes are empty.
     */
    public static final String imageBaseUrl = "";
    public static final String carImageUrl = imageBaseUrl;
    public static final String siteImageUrl = imageBaseUrl;

    public static final String servicePhone = "400-000-0000";

    /** Intent extra / cache keys. */
    public static final String orderNoKey = "orderNo";
    public static final String longRentOrderKey = "longRentOrder";

    /** Request codes: the reservation time list (5) and the reservation submit (6) on the site screens. */
    public static final int reserveRuleRequestId = 5;
    public static final int statusRetry = 5;
    public static final int statusTimeout = 6;
    public static final int codeReserveRequest = 6;
}
