package com.zallevik.ebochong.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.zallevik.ebochong.base.MyApplication;

/**
 * Facts about the phone sent with logins, version checks and crash reports.
 */
public class DeviceUtils {

    /** The phone model, e.g. "Pixel 7". */
    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return getModel();
    }

    public static String getPhoneModel() {
        return getModel();
    }

    /** The Android release, e.g. "14". */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** versionCode from the manifest, or 0 if the package cannot be read. */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The identifier the server binds a login to: the device's ANDROID_ID, which stays the same
     * for this app on this phone; "" if it cannot be read.
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getEquipmentInfo() {
        return getDeviceId();
    }

    public static String getEquipment() {
        return getDeviceId();
    }
}
