/*
 * Passes its constructor arguments straight to MapController and republishes two inherited values
 * under public static names for callers.
 */
package com.zallevik.ebochong.map;

import android.app.Activity;

/**
 * 停车站点地图（ParkingSiteInfoToMapActivity）用的地图管理：即停车模式下的 MapController
 */
public class MapHelper extends MapController {

    public static int TYPE_PARKING = modeParking;
    /** 点中停车站点时广播的 name */
    public static String SITE_CLICK = parkingClickEvent;

    public MapHelper(Activity activity, int type) {
        super(activity, type);
    }
}
