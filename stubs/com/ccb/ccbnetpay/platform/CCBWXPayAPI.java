// Stand-in for the CCB net-pay SDK's WeChat registration (com.ccb.ccbnetpay.platform.CCBWXPayAPI),
// which is not served: getInstance() is the shared instance, init(context, appId) records the
// WeChat app id the bank's pay flow would use. No payment is made through it.
package com.ccb.ccbnetpay.platform;

import android.content.Context;

public class CCBWXPayAPI {
    private static final CCBWXPayAPI instance = new CCBWXPayAPI();

    private Context context;
    private String wxAppId;

    public static CCBWXPayAPI getInstance() {
        return instance;
    }

    public void init(Context context, String wxAppId) {
        this.context = context.getApplicationContext();
        this.wxAppId = wxAppId;
    }
}
