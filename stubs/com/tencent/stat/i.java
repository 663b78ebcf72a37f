// Stand-in for the Tencent MTA analytics SDK (com.tencent.stat, obfuscated service class), which
// is not served. Keeps the called names: a(ctx) pause, b(ctx) resume, a(ctx, page) begin page,
// b(ctx, page) end page, a(ctx, event, args...) custom event. Nothing is sent (see StatService).
package com.tencent.stat;

import android.content.Context;

public class i {

    public static void a(Context context) {
        StatService.log("pause " + context.getClass().getSimpleName());
    }

    public static void b(Context context) {
        StatService.log("resume " + context.getClass().getSimpleName());
    }

    public static void a(Context context, String page) {
        StatService.trackBeginPage(context, page);
    }

    public static void b(Context context, String page) {
        StatService.trackEndPage(context, page);
    }

    public static void a(Context context, String event, String... args) {
        StatService.trackCustomEvent(context, event, args);
    }
}
