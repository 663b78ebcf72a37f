package com.zallevik.ebochong.utils;

import android.os.Environment;

/**
 * External storage (SD card) checks.
 */
public class StorageUtils {

    /** True when external storage is mounted read-write. */
    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasSdCard() {
        return isSdCardAvailable();
    }
}
