/*
 * Sends a nearby-parking query to the server for the position stored in the "map_info"
 * preferences. It shows a loading dialog first, then posts a JSON body of six count filters plus a
 * fixed range through ApiClient. The reply goes to a ResponseCallback that carries the message id,
 * views and strings passed in.
 */
package com.zallevik.ebochong.utils;

import android.app.Activity;
import android.view.View;

import com.zallevik.ebochong.callback.ResponseCallback;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.view.LoadingDialog;

import org.json.JSONObject;

public class ParkingInfoUtil {

    public static void postParkingInfo(Activity activity, String addr, String[] parkCountStr, View[] views, String[] strings, int what) {
        LoadingDialog.showDelayed(activity);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lat", PreferenceStore.getInstance("map_info").getStoredText("lat"));
            jsonObject.put("lng", PreferenceStore.getInstance("map_info").getStoredValue("lng"));
            // parkCountStr must hold at least six entries in this order: charging, parking,
            // fastCharge, slowCharge, publicPark, privatePark. A shorter array throws, and the
            // throw is caught below before anything is posted.
            jsonObject.put("charging", parkCountStr[0]);
            jsonObject.put("parking", parkCountStr[1]);
            jsonObject.put("fastCharge", parkCountStr[2]);
            jsonObject.put("slowCharge", parkCountStr[3]);
            jsonObject.put("publicPark", parkCountStr[4]);
            jsonObject.put("privatePark", parkCountStr[5]);
            //写入查询范围
            jsonObject.put("kil", "25");
            ApiClient.post(activity, addr, jsonObject, new ResponseCallback(what,
                    activity, views, strings), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
