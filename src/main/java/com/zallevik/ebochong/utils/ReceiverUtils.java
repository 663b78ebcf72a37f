/*
 * Registers broadcast receivers, either for a single action or, for app-internal broadcasts,
 * guarded by a permission.
 */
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

    /**
     * 只接收本应用发出的广播：发送方须持有清单中 signature 级的 APP_BROADCAST 权限
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The permission name is built from this app's package name. The null scheduler delivers
        // onReceive on the main thread.
        context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.APP_BROADCAST", null);
    }
}
