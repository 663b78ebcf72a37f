/*
 * Parses the map that an Alipay authorization call returns into a status, a result code and an
 * auth code. The constructor copies resultStatus and result from the map, splits result on '&',
 * and keeps the text after result_code= and after auth_code=. Other keys, including memo, are
 * dropped. A null map or an empty result leaves all three fields null.
 */
package com.zallevik.ebochong.Bean;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果：authV2 返回的 map 含 resultStatus、result、memo，
 * 其中 result 形如 success=true&auth_code=xxx&result_code=200&user_id=xxx。
 */
public class AuthResult {

    private String resultStatus;
    private String result;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            }
        }
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // For result success=true&auth_code="A1"&result_code=200 with removeBrackets true,
        // authCode becomes A1 and resultCode 200. If a key appears twice, its last value wins.
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = getValue("result_code=", pair, removeBrackets);
            } else if (pair.startsWith("auth_code=")) {
                authCode = getValue("auth_code=", pair, removeBrackets);
            }
        }
    }

    // 取出 key= 之后的值，removeBrackets 时去掉两端的引号
    private String getValue(String prefix, String pair, boolean removeBrackets) {
        String value = pair.substring(prefix.length());
        // The length of at least 2 keeps a lone quote character from being stripped into an empty
        // or broken value.
        if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
