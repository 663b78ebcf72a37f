/*
 * Ignores clicks that come within 2 seconds of the last accepted click and passes the others to
 * onSafeClick.
 */
package com.zallevik.ebochong.base;

import android.view.View;

import java.util.Calendar;

/**
 * 页面button的防抖处理
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    /**
     * Kept per listener instance; starting at 0 lets the first click through.
     */
    private long lastClickTime = 0;

    public abstract void onSafeClick(View v);

    @Override
    public void onClick(View v) {
        Calendar cal = Calendar.getInstance();
        long currentTime = cal.getTimeInMillis();
        //防止重复点击，在这里设置2秒
        if (currentTime - lastClickTime > 2000) {
            lastClickTime = currentTime;
            onSafeClick(v);
        }
    }
}
