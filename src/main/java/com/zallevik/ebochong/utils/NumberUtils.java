/*
 * Static helpers that turn numbers and strings into display text: decimal arithmetic done through
 * BigDecimal, half-up rounding to a chosen scale, distance and money formatting, and checks for
 * blank, email and phone input. Most formatters go through roundDouble, so its half-up rule,
 * applied to the exact binary value of the double, decides the digits they show. The arithmetic
 * helpers build each BigDecimal from Double.toString, so they work on the shortest decimal text of
 * a double rather than on its binary expansion. No state is kept, and each method stands alone.
 */
package com.zallevik.ebochong.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtils {

    // 用静态方法对处理double型
    // 以下是对double的运算
    public static String formatMoney(Double v) {
        // Built from the double itself, not from its text, so rounding sees the exact binary
        // value; the result always has two decimals, e.g. 3.0 gives "3.00", and a null argument
        // throws on unboxing.
        return new BigDecimal(v.doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }


    public static String formatMoney(String v) {
        // Non-numeric text throws NumberFormatException and null throws NullPointerException;
        // neither is caught here.
        return formatMoney(Double.valueOf(v));
    }

    // 大小比较
    public static int compareDoubles(double v1, double v2) {
        // Going through Double.toString makes 0.1 compare as the decimal 0.1; the result is
        // negative, zero or positive, as with compareTo.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.compareTo(b2);
    }

    //乘法
    public static String multiplyDoubles(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // The exact product is turned back into a double and then into text, e.g. 0.1 and 3 give
        // "0.3", not the 0.30000000000000004 that plain double multiplication yields.
        return String.valueOf(b1.multiply(b2).doubleValue());
    }

    //减法
    public static double subtractDoubles(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 判断字符串是否为空或者是"null"
     *
     * @param key
     *            key
     * @return boolean
     */
    public static boolean isBlankOrNull(String key) {
        // True for null, for "" and for the literal text null in any letter case, e.g. "NULL".
        return TextUtils.isEmpty(key) || "null".equalsIgnoreCase(key);
    }

    /**
     * 为空或为"null"时返回空字符串，避免把null显示出来
     */
    public static String emptyIfNull(String s) {
        return isBlankOrNull(s) ? "" : s;
    }

    /**
     * 把空字符串null转成空字符串
     */
    public static String nullToEmpty(String temp) {
        return (isBlankOrNull(temp)) ? "" : "null".equals(temp) ? "" : temp;
    }

    /**
     * 文本为空时用0代替
     */
    public static String zeroIfEmpty(String temp) {
        // Any other text, numeric or not, passes through unchanged.
        return isBlankOrNull(temp) ? "0" : temp;
    }

    // 按指定位数四舍五入。
    public static String formatScaled(Double v, int scale){
        // Rounds the exact binary value like formatMoney, but to the given scale; a negative scale
        // rounds to tens, hundreds and so on, and toString may then use exponent notation.
        return  new BigDecimal(v.doubleValue()).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
    }

    // 按指定位数四舍五入，为null时返回0。
    public static double roundDouble(Double v, int scale) {
        double dValue;
        // A null value yields 0.0 instead of throwing.
        if (v == null) {
            dValue = Double.parseDouble("0.00");
        } else {
            dValue = new BigDecimal(v.doubleValue()).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        return dValue;
    }

    public static String formatDistance(String s) {
        String result;
        if (s != null && s.length() != 0) {
            // Text that is not a number throws NumberFormatException here.
            double doubleDistance = Double.parseDouble(s);
            double dis = 1000;
            // Below 1000 the value is truncated to whole metres, e.g. "850.7" gives "850m"; from
            // 1000 up it is divided into kilometres and rounded half-up to one place, e.g. "1250"
            // gives 1.25, then 1.3, so "1.3km".
            if (doubleDistance < dis) {
                Double intDistance = doubleDistance;
                int integer = intDistance.intValue();
                result = integer + "m";
            } else {
                double kmValue = doubleDistance / 1000;
                kmValue = roundDouble(kmValue, 1);
                result = kmValue + "km";
            }
        } else {
            // Null or empty input returns this fixed error text instead of a distance.
            result = "c参数异常！";
        }
        return result;
    }

    /**
     * 验证邮箱地址是否合法
     *
     * @return true合法 false不合法
     */
    public static boolean isValidEmail(String email) {
        boolean flag;
        String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        flag = matcher.matches();
        return flag;
    }

    //减法
    public static double subtractBoxed(Double v1, Double v2) {
        // Unboxing means a null argument throws NullPointerException.
        BigDecimal b1 = new BigDecimal(Double.toString(v1.doubleValue()));
        BigDecimal b2 = new BigDecimal(Double.toString(v2.doubleValue()));
        return b1.subtract(b2).doubleValue();
    }

    /**
     * Uses the same thresholds as formatDistance but Chinese unit words, e.g. "1250" gives
     * "1.3公里".
     */
    public static String formatDistanceCn(String s) {
        String result;
        if (s != null && s.length() != 0) {
            double doubleDistance = Double.parseDouble(s);
            double dis = 1000;
            if (doubleDistance < dis) {
                Double intDistance = doubleDistance;
                int integer = intDistance.intValue();
                result = integer + "米";
            } else {
                double kmValue = doubleDistance / 1000;
                kmValue = roundDouble(kmValue, 1);
                result = kmValue + "公里";
            }
        } else {
            result = "c参数异常！";
        }
        return result;
    }

    //减法
    public static double subtract(double v1, double v2) {
        return subtractDoubles(v1, v2);
    }

    //乘法
    public static double mul(double v1, double v2) {
        // Passes through the string from multiplyDoubles, so the value is that exact product
        // converted back to a double.
        return Double.parseDouble(multiplyDoubles(v1, v2));
    }

    /**
     * 文本为空或为"null"时显示空字符串
     */
    public static String formatText(String s) {
        return emptyIfNull(s);
    }

    //加法
    public static double addDoubles(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // E.g. 0.1 and 0.2 give 0.3, where plain double addition gives 0.30000000000000004.
        return b1.add(b2).doubleValue();
    }

    /**
     * 四舍五入到三位小数后转字符串，不保留多余的0
     *
     * @param temp double数展示
     */
    public static String formatDecimal3(double temp) {

        double a = roundDouble(temp, 3);
        // After rounding to three places the pattern prints no trailing zeros and no bare point,
        // e.g. 2.5004 gives "2.5" and 4.0 gives "4"; the decimal symbol follows the default
        // locale.
        String s = new DecimalFormat("###################.###########").format(a);

        return s;
    }

    public static String formatDecimal3(String temp) {
        return formatDecimal3(Double.parseDouble(temp));
    }

    //数量小于0时显示未知
    public static String formatWithUnit(int value, String unit) {
        if (value < 0) {
            return "未知";
        }
        return value + unit;
    }

    //验证手机号
    public static boolean isValidPhoneLength(String phone) {
        // Only the length is checked, so any characters at length 10, 11 or 12 pass; a null phone
        // throws.
        return phone.length() == 10 || phone.length() == 11 || phone.length() == 12;


    }

    /**
     * 保留两位小数
     */
    public static String formatTwoDecimals(double temp) {

        double a = roundDouble(temp, 3);
        // The value is first rounded half-up to three places, then DecimalFormat cuts it to
        // exactly two places with its own default rounding mode; e.g. 3 gives "3.00".
        String s = new DecimalFormat("0.00").format(a);

        return s;
    }

    public static String formatStringAmount(String amountStr, boolean showZero) {
        try {
            if (TextUtils.isEmpty(amountStr)) {
                return "";
            }
            double amount = Double.valueOf(amountStr);
            // Zero with showZero gives "0", while zero without it still formats as "0.00"; text
            // that is not a number is caught below and gives "".
            if (amount == 0 && showZero) {
                return "0";
            }
            Double d = roundDouble(amount, 3);
            String f = new DecimalFormat("0.00").format(d);
            return f;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public static String formatAmount(String amountStr, boolean showZero) {
        return formatStringAmount(amountStr, showZero);
    }

    /**
     * 保留两位数小数点并转字符串，自动对金额四舍五入。
     *
     * @param amount 金额，double数字类型
     * @return 金额
     */
    public static String formatAmount(Double amount, boolean showZero) {
        if (amount == null) {
            return "";
        }
        try {
            double tempAmount = Double.valueOf(amount.doubleValue());
            // Unlike the string overload, zero with showZero gives "0.00" here, not "0".
            if (tempAmount == 0 && showZero) {
                return "0.00";
            }
            amount = roundDouble(tempAmount, 3);
            String f = new DecimalFormat("0.00").format(amount);
            return f;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }
}
