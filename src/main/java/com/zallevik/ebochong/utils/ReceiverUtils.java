package com.zallevik.ebochong.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * 注册广播接收者（由调用方在 onDestroy 中 unregisterReceiver）
 */
public class ReceiverUtils {

    public static void registerReceiver(Context context, BroadcastReceiver receiver, String action) {
        context.registerReceiver(receiver, new IntentFilter(action));
    }
}
