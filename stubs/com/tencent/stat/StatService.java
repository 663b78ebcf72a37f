// Stand-in for the Tencent MTA analytics SDK (com.tencent.stat.StatService), which is not served.
// Nothing is sent anywhere: onResume/onPause, page visits and custom events are only written to
// the log when StatConfig.setDebugEnable(true) enabled debug.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StatService {
    private static final String TAG = "StatService";
    private static final Map<String, Long> pageStarts = new HashMap<>();

    public static void onResume(Context context) {
        log("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        log("pause " + context.getClass().getSimpleName());
    }

    public static synchronized void trackBeginPage(Context context, String page) {
        pageStarts.put(page, System.currentTimeMillis());
        if (StatConfig.debug) {
            Log.d(TAG, "begin page " + page);
        }
    }

    public static synchronized void trackEndPage(Context context, String page) {
        Long start = pageStarts.remove(page);
        if (StatConfig.debug) {
            Log.d(TAG, "end page " + page + (start == null ? "" : " after " + (System.currentTimeMillis() - start) + " ms"));
        }
    }

    private static void log(String record) {
        if (StatConfig.debug) {
            Log.d(TAG, record);
        }
    }

    public static void trackCustomEvent(Context context, String event, String... args) {
        log("event " + event + " " + Arrays.toString(args));
    }
}
