// Stand-in for the Alipay SDK (com.alipay.sdk), which is not served. A billing service with no
// Alipay client: every payment ends as cancelled by the user (resultStatus 6001), so the order
// stays unpaid, and H5 pay pages are not intercepted (no order info is found in any URL).
package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {
    private static final String CANCELLED = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Answers in the SDK's result format: resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={" + CANCELLED + "};memo={用户中途取消};result={}";
    }

    public String fetchOrderInfoFromH5PayUrl(String url) {
        return "";
    }

    public H5PayResultModel h5Pay(String orderInfo, boolean isShowPayLoading) {
        return new H5PayResultModel(CANCELLED, "");
    }
}
