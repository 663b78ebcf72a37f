// Stand-in for the Umeng push SDK (com.umeng.message), which is not served: a pushed message,
// wrapping the raw JSON the push server sent (display_type, body, extra...).
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    private final JSONObject raw;

    public UMessage(JSONObject raw) {
        this.raw = raw;
    }

    public JSONObject getRaw() {
        return raw;
    }
}
