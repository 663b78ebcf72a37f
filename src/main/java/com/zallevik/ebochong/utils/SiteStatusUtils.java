/*
 * Builds the display texts for a Site's charging piles and parking spaces, plus a regex
 * highlighter and a numeric site-type code. The status methods share one rule: a negative count
 * means unknown. So a non-negative free count prints free and total, a negative free count with a
 * known total prints unknown over the total, and otherwise the text is just "未知". siteTypeCode
 * maps the site type and its space or pile count to a code from 0 to 4.
 */
package com.zallevik.ebochong.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zallevik.ebochong.Bean.Site;
import com.zallevik.ebochong.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SiteStatusUtils {

    /**
     * 高亮显示字符串中符合正则的字符串
     *
     * @param context   上下文
     * @param message   消息
     * @param isBlockRg 正则表达式
     */
    public static SpannableString highlightMatches(Context context, String message, String isBlockRg) {
        SpannableString spannableString = new SpannableString(message);
        // The regex is compiled on every call; an invalid one throws PatternSyntaxException.
        Pattern pattern = Pattern.compile(isBlockRg);
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            int startPos = matcher.start();
            int endPos = matcher.end();
            // Each non-overlapping match gets its own main_color span, e.g. message "空闲3个" with
            // the regex \d+ colours just "3"; EXCLUSIVE_EXCLUSIVE keeps text inserted later at
            // either edge uncoloured.
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.main_color)), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 快充数目状态
     *
     * @param item 站点
     */
    public static String fastPileStatus(Site item) {
        final int numberOfFreeFastPiles = item.getFreeFastPileNum();
        final int totalNumberOfFastPiles = item.getFastPileNum();
        String fastPileStatus;
        // E.g. 2 free of 5 gives "空闲2个/共5个", -1 free of 5 gives "未知/共5个", and both negative give
        // "未知"; a free count of 0 still counts as known.
        if (numberOfFreeFastPiles >= 0) {
            fastPileStatus = "空闲" + numberOfFreeFastPiles + "个/共" + totalNumberOfFastPiles + "个";
        } else if (totalNumberOfFastPiles >= 0) {
            fastPileStatus = "未知/共" + totalNumberOfFastPiles + "个";
        } else {
            fastPileStatus = "未知";
        }
        return fastPileStatus;
    }

    /**
     * 车位数目状态
     *
     * @param item 站点
     */
    public static String parkStatus(Site item) {
        final int numberOfFreeFastPiles = item.getFreeParkNum();
        // The total arrives as text and is parsed first, so a null or non-numeric park count
        // throws NumberFormatException before any branch.
        final int totalNumberOfFastPiles = Integer.parseInt(item.getSiteParkNum());
        String parkStatus;
        if (numberOfFreeFastPiles >= 0) {
            parkStatus = "空闲" + numberOfFreeFastPiles + "个/共" + totalNumberOfFastPiles + "个";
        } else if (totalNumberOfFastPiles >= 0) {
            parkStatus = "未知/共" + totalNumberOfFastPiles + "个";
        } else {
            parkStatus = "未知";
        }
        return parkStatus;
    }

    /**
     * 根据站点类型和车位/充电桩数目返回类型编码（0~4）
     *
     * @param item 站点
     */
    public static int siteTypeCode(Site item) {

        String siteType = item.getSiteType(); //站点类型
        String sitePark = item.getSiteParkNum(); //场站车位数目
        String sitePile = item.getSitePileNum(); //场站充电桩数目

        int typeCode = 0;
        // The && short-circuits, so the park count is parsed only for type "3" and the pile count
        // only for type "4"; e.g. type "3" with "0" spaces gives 1, type "4" with "12" piles gives
        // 4, and any other type gives 0 without parsing.
        if (TextUtils.equals("3", siteType) && Integer.parseInt(sitePark) == 0) {
            typeCode = 1;
        } else if (TextUtils.equals("3", siteType) && Integer.parseInt(sitePark) != 0) {
            typeCode = 2;
        } else if (TextUtils.equals("4", siteType) && Integer.parseInt(sitePile) == 0) {
            typeCode = 3;
        } else if (TextUtils.equals("4", siteType) && Integer.parseInt(sitePile) != 0) {
            typeCode = 4;
        }
        return typeCode;
    }

    /**
     * 空闲慢充桩数目
     *
     * @param item 站点
     */
    public static String slowPileCountText(Site item) {
        final int numberOfFreeFastPiles = item.getFreeSlowPileNum();
        final int totalNumberOfFastPiles = item.getSlowPileNum();
        String fastPileStatus;
        // Only the free count is shown; when it is negative the text is "未知/个" whatever the total.
        if (numberOfFreeFastPiles >= 0) {
            fastPileStatus = numberOfFreeFastPiles + "个";
        } else if (totalNumberOfFastPiles >= 0) {
            fastPileStatus = "未知/个";
        } else {
            fastPileStatus = "未知/个";
        }
        return fastPileStatus;
    }

    /**
     * 慢充桩数目状态
     *
     * @param item 站点
     */
    public static String slowPileStatus(Site item) {
        final int numberOfFreeFastPiles = item.getFreeSlowPileNum();
        final int totalNumberOfFastPiles = item.getSlowPileNum();
        String slowPileStatus;
        // Follows the same three-way rule as fastPileStatus, applied to the slow-pile counts.
        if (numberOfFreeFastPiles >= 0) {
            slowPileStatus = "空闲" + numberOfFreeFastPiles + "个/共" + totalNumberOfFastPiles + "个";
        } else if (totalNumberOfFastPiles >= 0) {
            slowPileStatus = "未知/共" + totalNumberOfFastPiles + "个";
        } else {
            slowPileStatus = "未知";
        }
        return slowPileStatus;
    }

    /**
     * 空闲快充桩数目
     *
     * @param item 站点
     */
    public static String fastPileCountText(Site item) {
        final int numberOfFreeFastPiles = item.getFreeFastPileNum();
        final int totalNumberOfFastPiles = item.getFastPileNum();
        String fastPileStatus;
        // Follows the same rule as slowPileCountText, for fast piles: 3 free gives "3个", and a
        // negative free count gives "未知/个".
        if (numberOfFreeFastPiles >= 0) {
            fastPileStatus = numberOfFreeFastPiles + "个";
        } else if (totalNumberOfFastPiles >= 0) {
            fastPileStatus = "未知/个";
        } else {
            fastPileStatus = "未知/个";
        }
        return fastPileStatus;
    }
}
