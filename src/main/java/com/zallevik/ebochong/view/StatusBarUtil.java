/*
 * Colors the status bar. On Lollipop and later it sets the window's own status bar color. On
 * KitKat it adds a colored view, as tall as the status bar, to the Activity's content view. Older
 * versions are left unchanged.
 */
package com.zallevik.ebochong.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

/**
 * 状态栏颜色管理
 */
public class StatusBarUtil {
    private static final int maskColor = Color.parseColor("#20000000");

    /**
     * 设置状态栏颜色，传入-1表示不设置颜色（低版本使用默认遮罩色）
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor2(Activity activity, int statusColor) {
        int currentVersion = Build.VERSION.SDK_INT;
        if (currentVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // -1 is the int value of opaque white, so white cannot be asked for here and the
            // current color stays.
            if (statusColor != -1)
                activity.getWindow().setStatusBarColor(statusColor);
        } else if (currentVersion >= Build.VERSION_CODES.KITKAT && currentVersion < Build.VERSION_CODES.LOLLIPOP) {

            int color = statusColor;
            if (color == -1)
                color = maskColor;
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            View parentView = new View(activity);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtil.getStatusBarHeight(activity));
            parentView.setBackgroundColor(color);
            // Each KitKat call adds one more view on top of any added before.
            contentView.addView(parentView, layoutParams);
        }
    }
    public static int getStatusBarHeight(Context context) {
        int height = 0;
        // Looks up the platform dimension by name, and returns 0 when the lookup gives id 0,
        // meaning no such resource.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

}
