// Stand-in for the AMap maps SDK (com.amap.api.maps), which is not served: a map coordinate.
package com.amap.api.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
