// Stand-in for the AMap maps SDK (com.amap.api.maps), which is not served. A plain view (layouts
// inflate it) that draws no tiles and owns one AMap; the camera survives onSaveInstanceState /
// onCreate like the SDK's.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends View {
    private AMap map;
    private boolean resumed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    /**
     * Restores only the camera target and zoom saved by onSaveInstanceState; the map itself is
     * made lazily by getMap, not here.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap_camera_lat")) {
            getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    savedInstanceState.getDouble("amap_camera_lat"), savedInstanceState.getDouble("amap_camera_lng")),
                    savedInstanceState.getFloat("amap_camera_zoom")));
        }
    }

    /**
     * Only records a flag; unlike the SDK's MapView, no rendering is resumed or paused.
     */
    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        if (map != null) {
            map.destroy();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (map != null && outState != null) {
            CameraPosition camera = map.getCameraPosition();
            outState.putDouble("amap_camera_lat", camera.target.latitude);
            outState.putDouble("amap_camera_lng", camera.target.longitude);
            outState.putFloat("amap_camera_zoom", camera.zoom);
        }
    }
}
