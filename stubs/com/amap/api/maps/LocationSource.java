// Stand-in for the AMap maps SDK (com.amap.api.maps), which is not served: the source of the
// my-location dot; AMap activates it when my-location is enabled.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
