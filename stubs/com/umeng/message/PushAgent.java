// Stand-in for the Umeng push SDK (com.umeng.message), which is not served. No push server is
// reached: register() answers onSuccess with the device token from the system property
// ebochong.umeng.token (default "stub-umeng-device-token"), posted through the main looper.
// For tests, deliver(msg) hands a message to the registered message handler as the SDK would on
// arrival: a message whose raw display_type is "custom" goes to dealWithCustomMessage, any other
// to getNotification, and a non-null notification is posted to the status bar. deliver returns
// that notification (null when none is shown).
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();
    private boolean debugMode;
    private int notificationPlaySound;
    private int notificationId;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setNotificationPlaySound(int notificationPlaySound) {
        this.notificationPlaySound = notificationPlaySound;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.notificationClickHandler = handler;
    }

    public void register(final IUmengRegisterCallback callback) {
        final String deviceToken = System.getProperty("ebochong.umeng.token", "stub-umeng-device-token");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    public Notification deliver(UMessage msg) {
        if (msg.getRaw() != null && "custom".equals(msg.getRaw().optString("display_type"))) {
            messageHandler.dealWithCustomMessage(context, msg);
            return null;
        }
        Notification notification = messageHandler.getNotification(context, msg);
        if (notification != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(++notificationId, notification);
        }
        return notification;
    }
}
