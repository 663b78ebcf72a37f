// Stand-in for the CCB net-pay SDK (com.ccb.ccbnetpay.platform, obfuscated platform class), which
// is not served. Keeps the called names: a() is the shared instance, a(context, appId) records the
// WeChat app id the bank's pay flow would use. No payment is made through it.
package com.ccb.ccbnetpay.platform;

import android.content.Context;

public class a_2 {
    private static final a_2 instance = new a_2();

    private Context context;
    private String wxAppId;

    public static a_2 a() {
        return instance;
    }

    public void a(Context context, String wxAppId) {
        this.context = context.getApplicationContext();
        this.wxAppId = wxAppId;
    }
}
