// Stand-in for the Alipay SDK (com.alipay.sdk), which is not served: the outcome of an H5 payment
// handed to the native client; the return URL is empty when the page is not to be reloaded.
package com.alipay.sdk.util;

public class H5PayResultModel {
    private final String resultCode;
    private final String returnUrl;

    public H5PayResultModel(String resultCode, String returnUrl) {
        this.resultCode = resultCode;
        this.returnUrl = returnUrl;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
