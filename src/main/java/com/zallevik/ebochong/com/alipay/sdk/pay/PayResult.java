/*
 * Parses the raw Alipay pay string once in the constructor into the resultStatus and result
 * values; a null or empty string leaves both null.
 */
package com.zallevik.ebochong.com.alipay.sdk.pay;

import android.text.TextUtils;

/**
 * 支付宝支付结果：PayTask.pay 返回的字符串形如
 * resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    // 取出 key={...} 中括号内的值
    private String getValue(String content, String key) {
        String prefix = key + "={";
        // A key matches only at the very start or right after ';', so the same text inside another
        // field's value is not taken.
        int start = content.startsWith(prefix) ? 0 : content.indexOf(";" + prefix);
        if (start < 0) {
            return null;
        }
        start = content.indexOf(prefix, start) + prefix.length();
        int end = content.indexOf("};", start);
        if (end < 0) {
            // The last field has no trailing '};', so its value ends at the final brace: for
            // result={abc} at the end of the string this gives abc.
            end = content.lastIndexOf("}");
        }
        if (end < start) {
            return null;
        }
        return content.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
