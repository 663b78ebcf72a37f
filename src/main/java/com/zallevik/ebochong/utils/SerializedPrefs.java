/*
 * Saves objects in a named SharedPreferences file by Java-serializing them and storing the bytes
 * as an uppercase hex string. putObject runs ObjectOutputStream, then bytesToHex, then commits;
 * getObject reverses this through hexToBytes and ObjectInputStream. Each call opens the file from
 * the stored context and name, so no preferences handle is kept between calls.
 */
package com.zallevik.ebochong.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class SerializedPrefs {

    Context context;
    String prefsName;

    public SerializedPrefs(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    public static byte[] hexToBytes(String hexString) {
        // Upper-casing first lets lowercase hex digits through; an odd length or any non-hex
        // character returns null.
        hexString = hexString.toUpperCase().trim();
        if (hexString.length() % 2 != 0) {
            return null;
        }
        byte[] retData = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length(); i++) {
            int int_ch;
            char hex_char1 = hexString.charAt(i);
            int int_ch1;
            if (hex_char1 >= '0' && hex_char1 <= '9') {
                int_ch1 = (hex_char1 - 48) * 16;
            } else if (hex_char1 >= 'A' && hex_char1 <= 'F') {
                int_ch1 = (hex_char1 - 55) * 16;
            } else {
                return null;
            }
            // Each pass uses two characters, this ++i plus the loop's i++, so i / 2 indexes the
            // output byte; e.g. "1F" gives 1 * 16 + 15 = 31.
            char hex_char = hexString.charAt(++i);
            if (hex_char >= '0' && hex_char <= '9') {
                int_ch = hex_char - 48;
            } else if (hex_char >= 65 && hex_char <= 70) {
                int_ch = hex_char - 55;
            } else {
                return null;
            }
            int_ch = int_ch1 + int_ch;
            retData[i / 2] = (byte) int_ch;
        }
        return retData;
    }

    public void putObject(String key, Object o1) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
            SharedPreferences.Editor e = prefs.edit();
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(o);
            // The object must be Serializable; otherwise writeObject throws
            // NotSerializableException, an IOException, which is logged, and nothing is stored.
            oos.writeObject(o1);
            e.putString(key, bytesToHex(o.toByteArray()));
            e.commit();
        } catch (IOException e1) {
            e1.printStackTrace();
            Log.e("", "保存obj失败");
        }

    }

    public String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        if (bytes.length == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer(bytes.length);
        String hex;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 255 maps a negative byte into 0 to 255, e.g. -1 becomes "ff"; single
            // digits get a leading zero, so 10 becomes "0A".
            hex = Integer.toHexString(bytes[i] & 255);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * The cast is unchecked, so asking for the wrong type fails with ClassCastException where the
     * caller assigns the result.
     */
    public <T> T getObject(String key) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
            if (prefs.contains(key)) {
                String value = prefs.getString(key, "");
                // A missing key and an empty stored string both return null without deserializing.
                if (TextUtils.isEmpty(value)) {
                    return null;
                }
                byte[] bytes = hexToBytes(value);
                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                ObjectInputStream ois = new ObjectInputStream(bis);
                return (T) ois.readObject();
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }
}
