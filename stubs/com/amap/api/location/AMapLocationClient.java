// Stand-in for the AMap location SDK (com.amap.api.location), which is not served. This is a
// device: each startLocation() reports one fix to the listener, posted through the main looper so
// it arrives like a real fix. The position is read from the system properties ebochong.lat and
// ebochong.lng (defaults 30.2741, 120.1551), the address and city from ebochong.address and
// ebochong.city. stopLocation() drops a fix not yet delivered; onDestroy() also drops the listener.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

public class AMapLocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private WebView assistantWebView;

    private final Runnable deliverFix = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(readFix());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        mainHandler.removeCallbacks(deliverFix);
        mainHandler.post(deliverFix);
    }

    public void stopLocation() {
        mainHandler.removeCallbacks(deliverFix);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /**
     * H5 assisted location: the page keeps the WebView's own geolocation, as no fix source other
     * than the properties above exists here.
     */
    public void startAssistantLocation(WebView webView) {
        this.assistantWebView = webView;
    }

    public void stopAssistantLocation() {
        this.assistantWebView = null;
    }

    private AMapLocation readFix() {
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(Double.parseDouble(System.getProperty("ebochong.lat", "30.2741")));
        location.setLongitude(Double.parseDouble(System.getProperty("ebochong.lng", "120.1551")));
        location.setTime(System.currentTimeMillis());
        if (option == null || option.isNeedAddress()) {
            location.setAddress(System.getProperty("ebochong.address", "浙江省杭州市西湖区"));
            location.setCity(System.getProperty("ebochong.city", "杭州市"));
        }
        return location;
    }
}
