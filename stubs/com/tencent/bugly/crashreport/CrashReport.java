// Stand-in for the Bugly crash-report SDK (com.tencent.bugly.crashreport), which is not served.
// Nothing is uploaded: caught exceptions reported by the app are written to the log.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static String appId;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
    }

    public static void postCatchedException(Throwable throwable) {
        Log.w(TAG, "caught exception (app " + appId + ")", throwable);
    }
}
