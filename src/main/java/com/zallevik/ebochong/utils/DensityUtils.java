package com.zallevik.ebochong.utils;

import android.content.Context;

/**
 * 与 DensityUtil 相同的 dp 换算，供地图标记使用
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }
}
