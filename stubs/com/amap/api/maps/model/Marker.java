// Stand-in for the AMap maps SDK (com.amap.api.maps), which is not served. A marker on the map:
// it lives in its map's marker list, whose order is the drawing order (last is on top).
package com.amap.api.maps.model;

import android.graphics.Point;

import java.util.List;

public class Marker {
    private final List<Marker> mapMarkers;
    private LatLng position;
    private BitmapDescriptor icon;
    private Object object;
    private boolean infoWindowShown;

    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        this.mapMarkers = mapMarkers;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    /** The position in microdegrees: x is the longitude, y the latitude. */
    public Point getGeoPoint() {
        return new Point((int) Math.round(position.longitude * 1e6), (int) Math.round(position.latitude * 1e6));
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setToTop() {
        if (mapMarkers.remove(this)) {
            mapMarkers.add(this);
        }
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void remove() {
        infoWindowShown = false;
        mapMarkers.remove(this);
    }
}
