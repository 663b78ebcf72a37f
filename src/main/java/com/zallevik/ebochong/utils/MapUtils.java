/*
 * Map helpers: a distance computed by CommonUtils, and a layout rendered off-screen into a bitmap.
 */
package com.zallevik.ebochong.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 地图相关：两点距离、把标记布局画成图片
 */
public class MapUtils {

    /**
     * 两个经纬度点之间的距离，单位米。参数先经度后纬度。
     */
    public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        return CommonUtils.calculateDistance(lng1, lat1, lng2, lat2);
    }

    /**
     * 按 View 自身需要的大小测量、布局后画到一张新图片上（View 不必已显示）
     */
    public static Bitmap viewToBitmap(View view) {
        // UNSPECIFIED with size 0 lets the view measure itself at the size it wants, with no limit
        // from a parent.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Clamped to 1 because Bitmap.createBitmap rejects a zero width or height, which an empty
        // view would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
                Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
