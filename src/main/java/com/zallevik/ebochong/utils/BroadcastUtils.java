/*
 * Sends broadcasts whose extras come from parallel key and value arrays, using one shared instance
 * that holds the application context.
 */
package com.zallevik.ebochong.utils;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * 发送带附加数据的广播（地图点击等事件，由 ReceiverUtils 注册的接收者处理）
 */
public class BroadcastUtils {

    private static BroadcastUtils instance;
    private Context context;

    private BroadcastUtils(Context context) {
        // The application context lets the static instance outlive any Activity passed in.
        this.context = context.getApplicationContext();
    }

    public static synchronized BroadcastUtils getInstance(Context context) {
        // Only the first call's context is kept; later arguments are ignored.
        if (instance == null) {
            instance = new BroadcastUtils(context);
        }
        return instance;
    }

    /**
     * keys[i] 对应 values[i]：字符串按 String 放入，其余按 Serializable 放入（如站点 Bean）
     */
    public void send(String action, String[] keys, Object[] values) {
        Intent intent = new Intent(action);
        // The loop runs over keys, so values needs at least as many entries.
        for (int i = 0; i < keys.length; i++) {
            Object value = values[i];
            if (value instanceof String) {
                intent.putExtra(keys[i], (String) value);
            } else {
                // A value that is neither String nor Serializable throws ClassCastException here;
                // null goes in as a null extra.
                intent.putExtra(keys[i], (Serializable) value);
            }
        }
        context.sendBroadcast(intent);
    }
}
