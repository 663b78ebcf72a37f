// Stand-in for the Umeng push SDK (com.umeng.message), which is not served: handles taps on a
// push notification whose action is custom.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
