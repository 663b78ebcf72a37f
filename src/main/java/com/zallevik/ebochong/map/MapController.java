/*
 * Drives an AMap map for the four site modes (rent, charge, parking, return): it draws one marker
 * per site, highlights the clicked one, and broadcasts marker clicks, camera stops and map taps on
 * the "com.ebochong.broad" action. bindMap must run before any other map call, because it stores
 * the map and registers this object as its location source and its marker, camera, click and
 * info-window handler. Positions persist in the "map_info" preference store: the constructor reads
 * the last saved coordinates, and each camera stop writes the new centre and the distance moved.
 * Mode, host activity, store and selected site id are static, so every instance shares them.
 */
package com.zallevik.ebochong.map;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.PoiItem;
import com.zallevik.ebochong.Bean.Site;
import com.zallevik.ebochong.Bean.SiteRent;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.MyApplication;
import com.zallevik.ebochong.utils.BroadcastUtils;
import com.zallevik.ebochong.utils.DensityUtils;
import com.zallevik.ebochong.utils.MapUtils;
import com.zallevik.ebochong.utils.PermissionHelper;
import com.zallevik.ebochong.utils.SharedPrefsUtils;
import com.zallevik.ebochong.utils.StringUtils;
import com.zallevik.ebochong.view.OpenNetworkDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * One object plays every listener role at once. It is the map's LocationSource, the
 * AMapLocationClient's result listener, and the handler for map-load, marker, info-window, camera
 * and click events.
 */
public class MapController implements LocationSource, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.InfoWindowAdapter, AMapLocationListener {


    private AMapLocationClient locationClient = null;
    private Marker currentMarker = null;
    private MarkerOptions markerOptions = null;
    /**
     * Zoom level used by every camera move in this class. It is also the start value for
     * cameraZoom.
     */
    private float zoomLevel = 14;
    AMapLocationClientOption locationOption = null;

    public static int bigStationMargin = 30;
    public static int smallStationMargin = 26;

    /**
     * The four mode values are compared with == against currentMode. They choose which bean type a
     * marker carries and which icons it gets.
     */
    public  static int modeRent = 0;
    public  static int modeCharge = 1;
    public  static int modeParking = 2;
    public  static int modeReturn = 3;
    /**
     * Static, so the mode set by the most recent constructor call applies to all instances.
     */
    public static int currentMode = modeCharge;
    /**
     * The four event names below go out as the "name" extra of a marker-click broadcast, one per
     * mode.
     */
    public static String chargeClickEvent = "markClickCharge";
    public static String parkingClickEvent = "markClickParking";
    public static String rentClickEvent = "markClickRent";
    public static String returnClickEvent = "markClickReturn";
    /** 还车地图（ReturnCarMapActivity）使用的模式及其站点点击事件 */
    public static int DEFAULT_MAP_TAG = modeReturn;
    public static String SITE_SELECTED_ACTION = returnClickEvent;

    private MyLocationStyle locationStyle;
    /**
     * Target of the last finished camera move, written in onCameraChangeFinish.
     */
    public double cameraLat;
    public double cameraLng;
    /**
     * Zoom at the last camera stop. onCameraChangeFinish compares against it to pick between
     * "zoomMap" and "moveMap".
     */
    private float cameraZoom = zoomLevel;
    /**
     * Listener handed over by the map in activate(). Only fixes passed to it move the my-location
     * dot.
     */
    private OnLocationChangedListener locationListener;
    /**
     * Markers are kept in the same order as sites or rentSites. refreshMarkerIcons looks markers
     * up by list index, so that order must hold.
     */
    List<Marker> markers = new ArrayList<>();

    List<Site> sites = new ArrayList<>();
    List<SiteRent> rentSites = new ArrayList<>();
    private static SharedPrefsUtils mapInfoStore;
    private AMap aMap;

    private static double savedLat;
    private static double savedLng;
    private static double onceLocLat;
    private static double onceLocLng;

    private static LatLng savedLatLng;
    /**
     * Static reference used for view inflation, the location client and broadcasts. After
     * releaseLocationCilent sets it to null, those calls would throw NullPointerException.
     */
    private static Activity hostActivity;
    private PermissionHelper locationSettings;
    /**
     * Id of the last clicked site. Because it is static, it survives marker rebuilds and new
     * instances until clearSelection is called.
     */
    private static String selectedSiteId ;
    public MapController( Activity activity,int type){
        // The constructor loads stored coordinates from "map_info". A missing value becomes 0, so
        // with nothing stored savedLatLng is (0,0). Stored text that is not numeric makes
        // Double.parseDouble throw NumberFormatException.
        currentMode = type;
        hostActivity = activity;
        mapInfoStore = SharedPrefsUtils.getInstance("map_info");
        savedLat = Double.parseDouble(StringUtils.isEmpty(mapInfoStore.getString("lat")) ? "0" : mapInfoStore.getString("lat"));
        savedLng = Double.parseDouble(StringUtils.isEmpty(mapInfoStore.getValue("lng")) ? "0" : mapInfoStore.getString("lng"));
        onceLocLat = Double.parseDouble(StringUtils.isEmpty(mapInfoStore.getString("onceLocLat")) ? "0" : mapInfoStore.getString("onceLocLat"));
        onceLocLng = Double.parseDouble(StringUtils.isEmpty( mapInfoStore.getString("onceLocLng")) ? "0" : mapInfoStore.getString("onceLocLng"));
        savedLatLng = new LatLng(savedLat,savedLng);

        locationSettings = new PermissionHelper(activity);
        // If location services are off, the settings dialog is shown at once. Construction still
        // finishes either way.
        if (!locationSettings.isLocationServiceEnabled()) {
            locationSettings.showLocationSettingsDialog();
        }
    }

    /**
     * 绑定Amap对象
     * @param aMap
     */
    public void bindMap(AMap aMap){
        // Assigns the field before initMap, because every call in initMap goes through aMap.
        this.aMap = aMap;
        initMap();
    }

    /**
     * 移动相机到指定位置
     */
    public void moveCameraTo(Double latitude, Double longtude){
        LatLng latLng = new LatLng(latitude.doubleValue(),longtude.doubleValue());
        aMap.moveCamera( CameraUpdateFactory.newLatLngZoom(latLng,zoomLevel));
    }


    /**
     * Re-reads the one-shot fix from the store on each call rather than trusting the fields. It
     * moves the given map, not the bound one.
     */
    public void moveToLastLocation(AMap map) {
        onceLocLat = Double.parseDouble(StringUtils.isEmpty(mapInfoStore.getString("onceLocLat")) ? "0" : mapInfoStore.getString("onceLocLat"));
        onceLocLng = Double.parseDouble(StringUtils.isEmpty( mapInfoStore.getString("onceLocLng")) ? "0" : mapInfoStore.getString("onceLocLng"));
        // A stored (0,0) counts as "no fix yet", so the camera is left where it is.
        if (onceLocLat==0&&onceLocLng==0){
            return;
        }else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new  LatLng(onceLocLat,onceLocLng), zoomLevel));
        }
    }

    /**
     * On the first call it jumps to the saved position and starts a fix with interval 3000. Later
     * calls do nothing while MyApplication.locationStarted is true; otherwise they show
     * OpenNetworkDialog.
     */
    public void focusOnLocation(boolean isFirst) {
        if (isFirst) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom( savedLatLng, zoomLevel));
            startLocation(3000);
        } else {
            if (MyApplication.locationStarted) {
                return;
            }
            OpenNetworkDialog.show(hostActivity, "");
        }
    }

    public void startLocation(int interval){
        // The option and the client are created once and then reused, so repeated calls
        // reconfigure the same client.
        if (locationOption == null) {
            locationOption = new AMapLocationClientOption();
        }
        if (locationClient == null) {
            locationClient = new AMapLocationClient(hostActivity);
        }
        //设置定位参数
        locationClient.setLocationListener(this);
        // Requests a single high-accuracy fix rather than continuous updates.
        locationOption.setOnceLocation(true);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setInterval(interval);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * The later strokeColor call replaces the black one. With a zero-alpha fill and zero stroke
     * width, only the custom icon shows, with no accuracy circle.
     */
    public void setupLocationStyle(){
        if (locationStyle==null){
            locationStyle = new MyLocationStyle();
        }
        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.weizhi_xhdpi));
        locationStyle.strokeColor(Color.BLACK);
        locationStyle.radiusFillColor(Color.argb(0,0,0,0));
        locationStyle.strokeWidth(0);
        locationStyle.strokeColor(Color.argb(0,0,0,0));
        aMap.setMyLocationStyle(locationStyle);
    }

    /**
     * 初始化地图
     */
    public void initMap()
    {
        // The location style must be set before the location layer is enabled below, so the first
        // dot already uses the custom icon.
        setupLocationStyle();
        // 设置定位监听
        aMap.setLocationSource(this);
        // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled( false);
        // Starts at the saved position at zoomLevel. onMapLoaded repeats this once the map has
        // loaded.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom( savedLatLng, zoomLevel));
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setLocationSource(this);// 设置定位监听


    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        locationListener = listener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(hostActivity);

            startLocation(5000);

        }

    }

    /**
     * Destroys the client but keeps the reference. Unlike deactivate and releaseLocationCilent, it
     * does not set the field to null.
     */
    public void destroyLocationClient() {
        if (locationClient == null) {
            return;
        }
        locationClient.onDestroy();
    }

    /**
     * Stops and destroys the client and also clears the shared hostActivity. No later call that
     * needs the activity may run after this.
     */
    public void releaseLocationCilent(){
        hostActivity=null;
        if (locationClient!=null){
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * 页面销毁时调用：放开定位客户端、标记和地图
     */
    public void release() {
        locationClient = null;
        locationListener = null;
        markers.clear();
        aMap = null;
    }

    @Override
    public void deactivate() {
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient=null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A fix is forwarded only when the map has supplied a listener and the error code is 0.
        // Failed fixes never reach the map.
        if (locationListener != null&&amapLocation!=null) {
            if (amapLocation != null
                    &&amapLocation.getErrorCode() == 0 ) {
                locationListener.onLocationChanged(amapLocation);
            } else {
                String errText = amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
            }
        }
    }

    @Override
    public void onMapLoaded() {
        // Re-centres on the saved position once the map has finished loading.
        aMap.moveCamera( CameraUpdateFactory.newLatLngZoom(savedLatLng, zoomLevel));
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
         // Returning true marks the click as handled, so the map skips its own default
         // marker-click behaviour.
         handleMarkerClick(marker);
        return true;
    }

    /**
     * The marker's object must be a SiteRent in rent and return modes and a Site in charge and
     * parking modes, or the cast throws ClassCastException. Each branch records the site id,
     * resets all icons through refreshMarkerIcons, gives the clicked marker its selected icon,
     * brings it to the top and broadcasts the site bean with the mode's event name.
     */
    public void handleMarkerClick(Marker marker) {
        marker.getGeoPoint();

        String test ="" ;
        if (currentMode ==modeRent ){
            // The reset has to run before setIcon on the clicked marker, or it would overwrite the
            // highlight just set.
            refreshMarkerIcons();
            SiteRent siteBean = (SiteRent) marker.getObject();
            selectedSiteId = siteBean.getSiteId();
            View siteView = createRentMarkerView(siteBean, true);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(MapUtils.viewToBitmap(siteView)));
            if (((SiteRent) marker.getObject()).getUsableCarAmount() ==0 ){
                test = "";
            }
            BroadcastUtils.getInstance(hostActivity.getApplicationContext()).send("com.ebochong.broad",new String[]{"name","siteBean","pointHeight"},new Object[]{rentClickEvent, siteBean,test});
            marker.setToTop();
            // Only rent mode also centres the camera on the clicked site.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoomLevel));
        }else if (currentMode ==modeCharge){
            Site siteBean =(Site)marker.getObject();
            selectedSiteId = siteBean.getSiteId();
            if(((Site)marker.getObject()).getSitePileNum()==null|| "0".equals(((Site)marker.getObject()).getSitePileNum())){
                test = "";
            }
            BroadcastUtils.getInstance(hostActivity.getApplicationContext()).send("com.ebochong.broad",new String[]{"name","siteBean","pointHeight"},new Object[]{chargeClickEvent, siteBean,test});
            // In charge and parking modes the broadcast goes out before the icons are reset. The
            // selected icon is still set last.
            refreshMarkerIcons();
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.charging_pre));
            marker.setToTop();
        }else if (currentMode ==modeReturn){
            refreshMarkerIcons();
            SiteRent siteBean = (SiteRent) marker.getObject();
            selectedSiteId = siteBean.getSiteId();
            View siteView = createRentIconView(siteBean, true);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(MapUtils.viewToBitmap(siteView)));
            if (((SiteRent) marker.getObject()).getUsableCarAmount() ==0 ){
                test = "";
            }
            BroadcastUtils.getInstance(hostActivity.getApplicationContext()).send("com.ebochong.broad",new String[]{"name","siteBean","pointHeight"},new Object[]{returnClickEvent, siteBean,test});
            marker.setToTop();
        }else if (currentMode ==modeParking){
            Site siteBean = (Site) marker.getObject();
            selectedSiteId = siteBean.getSiteId();
            if(((Site)marker.getObject()).getSitePileNum()==null|| "0".equals(((Site)marker.getObject()).getSitePileNum())){
                test = "";
            }
            BroadcastUtils.getInstance(hostActivity.getApplicationContext()).send("com.ebochong.broad",new String[]{"name","siteBean","pointHeight"},new Object[]{parkingClickEvent, siteBean,test});
            refreshMarkerIcons();
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.parking_pre));
            marker.setToTop();
        }
    }

    /**
     * Builds the rent-mode pin from three choices. The pin is grey when no cars are usable and
     * green otherwise. It is big when selected and small when not. Site type "5" uses its own pin
     * family with the bigStationMargin or smallStationMargin top offset. For example, an
     * unselected type "2" site with 3 cars gets the small green pin, an 8 dp top margin and the
     * text "3". getSiteType() must not be null.
     */
    private View createRentMarkerView(SiteRent rentStationBean, boolean selected) {


        View siteView = View.inflate(hostActivity, R.layout.view_map_rent, null);
        FrameLayout fl_num = (FrameLayout) siteView.findViewById(R.id.fl_num);

        TextView tv_rent = new TextView(hostActivity);
        FrameLayout.LayoutParams tvRentLayoutParams = new FrameLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_rent.setGravity(Gravity.CENTER);
        ImageView iv_location = (ImageView) siteView.findViewById(R.id.iv_location);
        if(rentStationBean.getUsableCarAmount() == 0){
            if (selected){
                if (rentStationBean.getSiteType().equals("5")){
                    iv_location.setImageDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.suiyiting_gray_big));
                    tv_rent.setTextSize(17);
                    tvRentLayoutParams.setMargins(0, DensityUtils.dp2px(hostActivity, bigStationMargin), 0, 0);

                }else {
                    iv_location.setImageDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.dingwei_big_gray));
                    tv_rent.setTextSize(17);

                    tvRentLayoutParams.setMargins(0, DensityUtils.dp2px(hostActivity, 15), 0, 0);

                }
            }else {
                if (rentStationBean.getSiteType().equals("5")){
                    iv_location.setImageDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.suiyiting_gray_small));
                    tv_rent.setTextSize(12);
                    tvRentLayoutParams.setMargins(0, DensityUtils.dp2px(hostActivity, smallStationMargin), 0, 0);

                }else {
                    iv_location.setImageDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.dingwei_samll_gray));
                    tv_rent.setTextSize(12);
                    tvRentLayoutParams.setMargins(0, DensityUtils.dp2px(hostActivity, 9), 0, 0);

                }
            }
            // This setTextSize(17) runs after the branch and overrides the size chosen there, so
            // the count is always 17 sp.
            tv_rent.setTextSize(17);
            tv_rent.setText("0");
            tv_rent.setTextColor(ContextCompat.getColor(hostActivity, R.color.white));
        }else {
            if (selected){
                if (rentStationBean.getSiteType().equals("5")){
                    iv_location.setImageDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.suiyiting_geen_big));
                    tv_rent.setTextSize(17);
                    tvRentLayoutParams.setMargins(0, DensityUtils.dp2px(hostActivity, bigStationMargin), 0, 0);

                }else {
                    iv_location.setImageDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.dingwei_big_green));
                    tv_rent.setTextSize(17);
                    tvRentLayoutParams.setMargins(0, DensityUtils.dp2px(hostActivity, 14), 0, 0);

                }
            }else {
                if (rentStationBean.getSiteType().equals("5")){
                    iv_location.setImageDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.suiyiting_green_small));
                    tv_rent.setTextSize(12);
                    tvRentLayoutParams.setMargins(0, DensityUtils.dp2px(hostActivity, smallStationMargin), 0, 0);

                }else {
                    iv_location.setImageDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.dingwei_samll_green));
                    tv_rent.setTextSize(12);
                    tvRentLayoutParams.setMargins(0, DensityUtils.dp2px(hostActivity, 8), 0, 0);

                }
            }
            tv_rent.setTextSize(17);
            tv_rent.setText("" + rentStationBean.getUsableCarAmount());
            tv_rent.setTextColor(ContextCompat.getColor(hostActivity, R.color.white));
        }

        // The count TextView is added to the fl_num frame, which places it over the pin using the
        // top margin chosen above.
        tv_rent.setLayoutParams(tvRentLayoutParams);
        fl_num.addView(tv_rent);
        return siteView;
    }

    /**
     * Return-mode pin. The selected and unselected states give different icons, while the
     * usable-car count changes nothing because both count branches pick the same drawables. No
     * count text is added.
     */
    private View createRentIconView(SiteRent rentStationBean, boolean selected) {
        View siteView = View.inflate(hostActivity, R.layout.view_map_rent, null);
        FrameLayout fl_num = (FrameLayout) siteView.findViewById(R.id.fl_num);
        FrameLayout.LayoutParams tvRentLayoutParams = new FrameLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView iv_location = (ImageView) siteView.findViewById(R.id.iv_location);
        if (rentStationBean.getUsableCarAmount()==0){
            if (selected){
                iv_location.setImageDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.retrun_car_pre));
                tvRentLayoutParams.setMargins(0, DensityUtils.dp2px(hostActivity, 5), 0, 0);
            }else {
                iv_location.setImageDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.retrun_car_nor));
                tvRentLayoutParams.setMargins(0, DensityUtils.dp2px(hostActivity, 5), 0, 0);
            }
        }else {
            if (selected){
                iv_location.setImageDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.retrun_car_pre));
                tvRentLayoutParams.setMargins(0, DensityUtils.dp2px(hostActivity, 5), 0, 0);
            }else {
                iv_location.setImageDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.retrun_car_nor));
                tvRentLayoutParams.setMargins(0, DensityUtils.dp2px(hostActivity, 5), 0, 0);
            }
        }
        return siteView;
    }
    public void clearSelection(){
        // The next marker rebuild then draws no site as selected.
        selectedSiteId =null;
    }

    /**
     * Removes the markers from the map but leaves them in the list. Callers clear the list
     * afterwards.
     */
    public void clearMarkers() {
        for (int i = 0; i < markers.size(); i++) {
            markers.get(i).remove();
        }
    }
    public Marker getMarker(int i) {
        // Throws IndexOutOfBoundsException when i is outside the current markers list.
        return markers.get(i);
    }

    /**
     * Draws rentSites with the return-style icon view, not the count view.
     */
    public void showRentMarkers(ArrayList<SiteRent> list){
        replaceRentMarkers(list);
    }
    /**
     * Draws rentSites with the count view from createRentMarkerView.
     */
    public void updateRentMarkers(ArrayList<SiteRent> list){
        addRentMarkers(list);
    }



    /**
     * Replaces every marker with one per rent site, in list order. The caller's list is kept by
     * reference, not copied, and clear() runs on the previously stored list before it is replaced.
     */
    private void addRentMarkers(ArrayList<SiteRent> list) {
        clearMarkers();
        markers.clear();
        rentSites.clear();
        rentSites = list;
        for (SiteRent siteRent : rentSites) {
            markerOptions = new MarkerOptions();
            // The site whose id matches selectedSiteId is drawn selected, so a selection survives
            // a refresh.
            View siteView = createRentMarkerView(siteRent, siteRent.getSiteId().equals(selectedSiteId==null ?"":selectedSiteId));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MapUtils.viewToBitmap(siteView)));
            // Coordinates come as strings. Text that is not numeric throws NumberFormatException
            // and stops the loop partway, leaving only the markers added so far.
            LatLng latLng = new LatLng(Double.parseDouble(siteRent.getLatitude()), Double.parseDouble(siteRent.getLongitude()));
            markerOptions.position(latLng);
            currentMarker = aMap.addMarker(markerOptions);
            currentMarker.showInfoWindow();
            currentMarker.setObject(siteRent);
            markers.add(currentMarker);
        }
    }

    /**
     * Same rebuild as addRentMarkers, except the icons come from createRentIconView.
     */
    private void replaceRentMarkers(ArrayList<SiteRent> list) {
        clearMarkers();
        markers.clear();
        rentSites.clear();
        rentSites = list;
        for (SiteRent siteRent : rentSites) {
            markerOptions = new MarkerOptions();
            View siteView = createRentIconView(siteRent, siteRent.getSiteId().equals(selectedSiteId==null ?"":selectedSiteId));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MapUtils.viewToBitmap(siteView)));
            LatLng latLng = new LatLng(Double.parseDouble(siteRent.getLatitude()), Double.parseDouble(siteRent.getLongitude()));
            markerOptions.position(latLng);
            currentMarker = aMap.addMarker(markerOptions);
            currentMarker.showInfoWindow();
            currentMarker.setObject(siteRent);
            markers.add(currentMarker);
        }
    }

    /**
     * Puts every site marker back to its unselected icon for the current mode. It walks up to the
     * size of sites or rentSites and indexes markers with the same i. Markers past that size, such
     * as one from addPoiMarker, are not touched. If markers is shorter than the list, an
     * IndexOutOfBoundsException is thrown.
     */
    private void refreshMarkerIcons() {
        if (currentMode ==modeRent){
            for (int i = 0; i < rentSites.size(); i++) {
                View siteView = createRentMarkerView(rentSites.get(i), false);
                markers.get(i).setIcon(BitmapDescriptorFactory.fromBitmap(MapUtils.viewToBitmap(siteView)));
            }
        }else if (currentMode ==modeCharge){
            for (int i = 0; i < sites.size(); i++) {
                markers.get(i).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.charging_nor));
            }
        }else if (currentMode ==modeParking){
            for (int i = 0; i < sites.size(); i++) {
                markers.get(i).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.parking_nor));
            }
        }else if (currentMode ==modeReturn){
            for (int i = 0; i < rentSites.size(); i++) {
                markers.get(i).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.retrun_car_nor));
            }
        }
    }


    /**
     * Rebuilds the markers from Site beans. Charge mode uses charging icons, return mode uses
     * return icons, and every other mode, rent included, falls to the parking icons. The selected
     * site gets the "_pre" variant.
     */
    private void addSiteMarkers( ArrayList<Site> list){
        clearMarkers();
        markers.clear();
        sites.clear();
        sites = list;
        for (Site site : sites) {
            markerOptions = new MarkerOptions();
            if (currentMode ==modeCharge){
                if (selectedSiteId!=null&& site.getSiteId().equals(selectedSiteId)){
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.charging_pre));
                }else {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.charging_nor));
                }
            }else if (currentMode ==modeReturn){
                if (selectedSiteId!=null&&site.getSiteId().equals(selectedSiteId)){
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.retrun_car_pre));
                } else{
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.retrun_car_nor));
                }
            }else {
                if (selectedSiteId!=null&&site.getSiteId().equals(selectedSiteId)){
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.parking_pre));
                }else {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.parking_nor));
                }
            }
            // Site beans carry coordinates in getSiteLat/getSiteLng, not the
            // getLatitude/getLongitude used by SiteRent.
            LatLng latLng = new LatLng(Double.parseDouble(site.getSiteLat()), Double.parseDouble(site.getSiteLng()));
            markerOptions.position(latLng);
            currentMarker = aMap.addMarker(markerOptions);
            currentMarker.showInfoWindow();
            currentMarker.setObject(site);
            markers.add(currentMarker);
        }

    }

    public void updateSiteMarkers( ArrayList<Site> list){
        addSiteMarkers(list);
    }

    /**
     * Appends one marker for a search result without clearing the existing ones, so it sits after
     * the site markers in the list. A null item is ignored.
     */
    public void addPoiMarker(PoiItem item) {
        if (item==null){
            return;
        }
        markerOptions = new MarkerOptions();
        View siteView = View.inflate(hostActivity, R.layout.view_map_rent, null);
        FrameLayout fl_num = (FrameLayout) siteView.findViewById(R.id.fl_num);
        FrameLayout.LayoutParams tvRentLayoutParams = new FrameLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView iv_location = (ImageView) siteView.findViewById(R.id.iv_location);
        // No count text is added; the pin image alone forms the icon.
        iv_location.setImageDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.zhandian_dingwei));

        tvRentLayoutParams.setMargins(0, DensityUtils.dp2px(hostActivity, 5), 0, 0);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MapUtils.viewToBitmap(siteView)));
        LatLng latLng = new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
        markerOptions.position(latLng);
        currentMarker = aMap.addMarker(markerOptions);
        currentMarker.showInfoWindow();
        currentMarker.setObject(item);
        markers.add(currentMarker);
    }

    /**
     * Projects the view's top-left and bottom-right corners to map coordinates and returns
     * MapUtils.getDistance across that diagonal, divided by 1000. The corners come from
     * getLeft/getTop/getRight/getBottom, which are relative to the view's parent.
     */
    public  double getViewDistance(View view) {
        Projection projection = aMap.getProjection();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        LatLng first = projection.fromScreenLocation(new Point(view.getLeft(), view.getTop()));
        LatLng second = projection.fromScreenLocation(new Point(view.getRight(), view.getBottom()));
        double distance = MapUtils.getDistance(first.longitude, first.latitude, second.longitude, second.latitude);
        return  distance/1000;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Stores the camera target, then records the distance from the previous camera stop to
        // this one as "moveDistance". After that it saves this stop as the next starting point and
        // broadcasts the kind of change.
        cameraLat = cameraPosition.target.latitude;
        cameraLng = cameraPosition.target.longitude;
        // Before the first location fix nothing is stored yet; like the constructor, read that as 0.
        double centerLocLat =Double.parseDouble(StringUtils.isEmpty(mapInfoStore.getString("centerLocLat")) ? "0" : mapInfoStore.getString("centerLocLat"));
        mapInfoStore.putString("centerLocLat", cameraLat+"");
        mapInfoStore.putValue("centerLocLng", cameraLng+"");

        double moveLocLat =Double.parseDouble(StringUtils.isEmpty(mapInfoStore.getString("moveLocLat")) ? "0" : mapInfoStore.getString("moveLocLat"));
        double moveLocLng =Double.parseDouble(StringUtils.isEmpty(mapInfoStore.getValue("moveLocLng")) ? "0" : mapInfoStore.getValue("moveLocLng"));
        // For example, if the previous stop was stored at (30.0, 120.0) and the camera now rests
        // slightly north, the distance between the two goes into "moveDistance". The new point
        // then replaces moveLocLat/moveLocLng.
        double distance = MapUtils.getDistance(moveLocLng, moveLocLat,cameraLng,cameraLat)/1000;
        mapInfoStore.putString("moveDistance",distance+"");
        mapInfoStore.putString("moveLocLat", cameraLat+"");
        mapInfoStore.putValue("moveLocLng", cameraLng+"");
        // 通知地图页面按新位置刷新站点：缩放级别变了发 zoomMap，否则发 moveMap
        String event = cameraPosition.zoom != cameraZoom ? "zoomMap" : "moveMap";
        // Updated only after the comparison, so the next stop is measured against this one.
        cameraZoom = cameraPosition.zoom;
        BroadcastUtils.getInstance(hostActivity.getApplicationContext()).send("com.ebochong.broad",new String[]{"name"},new Object[]{event});
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returns null from both adapter methods, so no custom info-window view is supplied.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map resets every icon to unselected, but selectedSiteId stays set. A later
        // marker rebuild draws that site selected again unless clearSelection runs first.
        refreshMarkerIcons();
        BroadcastUtils.getInstance(hostActivity.getApplicationContext()).send("com.ebochong.broad",new String[]{"name"},new Object[]{"mapClick"});
    }

}
