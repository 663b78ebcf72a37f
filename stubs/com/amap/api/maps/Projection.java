// Stand-in for the AMap maps SDK (com.amap.api.maps), which is not served. Converts screen points
// to coordinates linearly around the camera: the view's centre is the camera target, and one pixel
// is 360 / (256 * 2^zoom) degrees of longitude, scaled by cos(latitude) for latitude (y grows
// downwards).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double lngPerPixel = 360.0 / (256.0 * Math.pow(2, camera.zoom));
        double latPerPixel = lngPerPixel * Math.cos(Math.toRadians(camera.target.latitude));
        double lng = camera.target.longitude + (point.x - width / 2.0) * lngPerPixel;
        double lat = camera.target.latitude - (point.y - height / 2.0) * latPerPixel;
        return new LatLng(lat, lng);
    }
}
