// Stand-in for the Alipay SDK (com.alipay.sdk), which is not served. A sign-in service that
// authorises one stand-in account: authV2 answers resultStatus 9000 with the result string
// success=true&result_code=200&auth_code=<code>&user_id=<id>, where the auth code is the system
// property ebochong.alipay.authcode (default "stub-alipay-auth-code") and the user id
// ebochong.alipay.userid (default "2088000000000001"). The server stand-in knows that code.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    private final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        String authCode = System.getProperty("ebochong.alipay.authcode", "stub-alipay-auth-code");
        String userId = System.getProperty("ebochong.alipay.userid", "2088000000000001");
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("memo", "");
        result.put("result", "success=true&result_code=200&auth_code=" + authCode + "&user_id=" + userId);
        return result;
    }
}
