// Stand-in for the Umeng push SDK (com.umeng.message), which is not served. Push statistics are
// not sent anywhere; tracked clicks are only logged.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static UTrack instance;

    private UTrack() {
    }

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgClick(UMessage msg) {
        Log.d("UTrack", "message click " + (msg.getRaw() == null ? "" : msg.getRaw().optString("msg_id")));
    }
}
