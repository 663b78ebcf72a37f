/*
 * Caches one wrapper per preferences file name, so every caller asking for a name shares the same
 * SharedPreferences object. Reads and writes go straight to that object.
 */
package com.zallevik.ebochong.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zallevik.ebochong.base.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * String values in one named private SharedPreferences file, one instance per name. Getters
 * return "" for a missing key; setters commit at once.
 */
public class SharedPrefsUtils {

    /**
     * Guarded by the synchronized getInstance; entries are never removed.
     */
    private static final Map<String, SharedPrefsUtils> instances = new HashMap<String, SharedPrefsUtils>();
    private final SharedPreferences preferences;

    private SharedPrefsUtils(String name) {
        preferences = MyApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefsUtils getInstance(String name) {
        SharedPrefsUtils instance = instances.get(name);
        if (instance == null) {
            instance = new SharedPrefsUtils(name);
            instances.put(name, instance);
        }
        return instance;
    }

    public String getString(String key) {
        // A stored empty string and a missing key both read as "".
        return preferences.getString(key, "");
    }

    public String getValue(String key) {
        return getString(key);
    }

    public void putString(String key, String value) {
        // commit writes on the calling thread before returning, so a caller on the main thread
        // waits for the write.
        preferences.edit().putString(key, value).commit();
    }

    public void putValue(String key, String value) {
        putString(key, value);
    }
}
