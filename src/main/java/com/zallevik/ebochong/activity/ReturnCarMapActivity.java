/*
 * Shows a map of return sites fetched from the server around the stored location, and lets the
 * user tap a site to slide up a panel with its distance and detail link, search for a place, or
 * launch navigation. onCreate wires the views and map, and onResume reloads sites through
 * requestNearbySites, whose response reaches onSuccess and then handleSiteList. Map events arrive
 * as broadcasts to MapActionReceiver, which shows or hides the panel or queries again after a move
 * or zoom. siteRent holds the current site, selectedPoi is re-applied after every reload, and
 * slidePanel only exists once a site panel has been laid out.
 */
package com.zallevik.ebochong.activity;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.services.core.PoiItem;
import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.SiteRent;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.map.MapController;
import com.zallevik.ebochong.utils.NavigationLauncher;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.PermissionHelper;
import com.zallevik.ebochong.utils.DistanceUtils;
import com.zallevik.ebochong.utils.FlipAnimationHelper;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.SlideAnimHelper;
import com.zallevik.ebochong.utils.InfoWindow;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.ReceiverUtils;
import com.zallevik.ebochong.view.LoadingDialog;
import com.tencent.stat.StatService;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 还车地图
 */
public class ReturnCarMapActivity extends BaseActivity implements JsonVolleyCallback, View.OnTouchListener {

    private MapView mapView;
    private MapController mapHelper;
    private AMap aMap;
    private PreferenceStore mapInfoStore;
    private LinearLayout dialogLayout;
    private SlideAnimHelper slidePanel;
    private FrameLayout filtrateLayout;
    private MapActionReceiver mapReceiver;
    /**
     * Vertical translation of the filter layout, computed in showSiteInfo from measured heights;
     * always zero or negative.
     */
    private int offsetY;
    /**
     * Place returned by the site search (request code 101); kept across reloads so its marker is
     * re-added after each site list is drawn.
     */
    private PoiItem selectedPoi;
    private ImageView locationButton, searchButton;
    /**
     * gpsEnabled is set in onResume from a network-connectivity check, not from GPS state.
     */
    private boolean gpsEnabled, hasSelectedPoi;
    ImageView filtrateButton;
    /**
     * Currently selected site: comes from the intent extras first, then is replaced by each
     * site-selected broadcast.
     */
    SiteRent siteRent;
    Boolean moveToPoint = false;  //是否定位至站点

    /**
     * Replaced by a new instance on each showSiteInfo call; only the last one is destroyed in
     * onDestroy.
     */
    InfoWindow infoWindow = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled. Request 101 is the site search started in onClick; an OK
        // from any other request closes this screen with OK as well.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                if (data == null) {
                    return;
                }
                try {
                    // Any exception while reading the place, such as missing extras, is only
                    // logged, and the previous selection stays.
                    selectedPoi = data.getExtras().getParcelable("poiItem");
                    hasSelectedPoi = true;
                    applySelectedPoi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_location:
                mapHelper.focusOnLocation(gpsEnabled);
                break;

            case R.id.iv_filtrate:
                // Navigation gets the current stored latitude and longitude, then the selected
                // site's latitude and longitude, in that order.
                String[] source = new String[]{mapInfoStore.getStoredText("lat"),
                        mapInfoStore.getStoredValue("lng"), siteRent.getLatitude(), siteRent.getLongitude()};
                new NavigationLauncher(this, source).show();
                break;

            case R.id.iv_search_site:
                Intent openNearbySiteSearch = new Intent(ReturnCarMapActivity.this, NearbySiteSearchActivity.class);
                startActivityForResult(openNearbySiteSearch, 101);
                break;
        }
    }

    public void onClick_Back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_car_map);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        // initViews must run first, because it fetches the MapView that mapView.onCreate is called
        // on.
        initViews();

        mapView.onCreate(savedInstanceState);
        mapHelper = new MapController(this, MapController.DEFAULT_MAP_TAG);
        // Reads the same flag as initViews, but straight from the intent, so this value is the one
        // that takes effect.
        moveToPoint = getIntent().getBooleanExtra("isMoveToPoint", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mapView.onDestroy();
        // The receiver is registered in initViews through ReceiverUtils.
        if (mapReceiver != null) {
            unregisterReceiver(mapReceiver);
        }
        mapHelper.destroyLocationClient();
        mapHelper.release();
        // slidePanel is null until a site panel has been shown, so FlipAnimationHelper is only
        // released in that case too.
        if (slidePanel != null) {
            slidePanel.release();
            FlipAnimationHelper.release();
        }
        if (infoWindow != null) {
            infoWindow.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        StatService.onPause(this);
        StatService.trackEndPage(this, "RentMap onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        StatService.trackBeginPage(this, "ReturnCarMapActivity");

        // The store is fetched on every resume, before any handler reads lat/lng from it.
        mapInfoStore = PreferenceStore.getInstance("map_info");
        gpsEnabled = CommonUtils.isNetworkConnected(this);
        mapView.onResume();
        // Returning to this screen always closes any open site panel.
        hideSiteInfo();
        if (gpsEnabled) {
            mapHelper.bindMap(aMap);
            // Uses a fixed radius of "10000" around the last stored position; the reply comes back
            // with tag 0.
            requestNearbySites(mapInfoStore.getStoredText("lat"),
                    mapInfoStore.getStoredValue("lng"), "10000");
        } else {
            // Without a connection no request is made: the camera goes to the last location and
            // only the searched place is restored.
            mapHelper.moveToLastLocation(aMap);
            applySelectedPoi();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Both save overloads forward to the map view so it can restore its own state.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (slidePanel == null) {
            return;
        }
    }

    private void hideSiteInfo() {
        mapHelper.clearSelection();
        // The guard is needed because slidePanel is only created once the first panel has been
        // laid out.
        if (dialogLayout != null && slidePanel != null && dialogLayout.isShown()) {
            slidePanel.collapseAgain();
            filtrateButton.setVisibility(View.GONE);
        }
    }

    private void showSiteInfo() {
        if (siteRent == null) {
            return;
        }
        //弹出框提示框
        infoWindow = InfoWindow.create(dialogLayout);
        infoWindow.bindSite(siteRent);

        DecimalFormat dF = new DecimalFormat("0.00");
        // Both points are passed longitude first, then latitude.
        String shortestDis = DistanceUtils.calculateDistance(mapInfoStore.getStoredValue("lng"),
                mapInfoStore.getStoredText("lat"), siteRent.getLongitude(), siteRent.getLatitude());
        // The distance text is parsed as a BigDecimal and rounded to two decimals, e.g. "1.2345"
        // becomes "1.23", before formatDistance; non-numeric text throws NumberFormatException.
        String distance = NumberUtils.formatDistance(dF.format(new BigDecimal(shortestDis)));

        TextView chargeDetail = (TextView) findViewById(R.id.tv_distance);
        LinearLayout llDetail = (LinearLayout) findViewById(R.id.ll_top);
        // The listener is set again on every call and reads the siteRent field when clicked, so it
        // opens the site that is current at that moment.
        llDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //打开还车站点详情界面
                Intent openReturnSite = new Intent(ReturnCarMapActivity.this, ReturnSiteDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("siteRent", siteRent);
                openReturnSite.putExtras(bundle);
                startActivity(openReturnSite);
            }
        });
        //更新窗口内容
        chargeDetail.setText(distance);

        // The offset needs real measured heights, so the work waits for the next layout pass.
        final ViewTreeObserver vto = dialogLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself so it runs once per showSiteInfo call; the older
                    // API name is used below Jelly Bean.
                    dialogLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    dialogLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                int dialogHeight = dialogLayout.getMeasuredHeight();
                int filtrateHeight = filtrateLayout.getMeasuredHeight() / 2;
                int defaultHeight = (int) getResources().getDimension(R.dimen.px20);
                // Example: a dialog of 300 px and a filter layout of 200 px (half is 100) with
                // px20 resolving to 20 give -|300 - (100 - 20)| = -220, moving the layout up.
                offsetY = -Math.abs(dialogHeight - (filtrateHeight - defaultHeight));

                //动画移动
                ObjectAnimator transY = ObjectAnimator.ofFloat(filtrateLayout, "translationY",
                        offsetY, offsetY, offsetY);
                // All three keyframes are the same value and the duration is 10 ms, so the layout
                // jumps to the offset at once.
                transY.setDuration(10);
                transY.start();
                filtrateButton.setVisibility(View.VISIBLE);
                //设置监听器
                slidePanel = SlideAnimHelper.getInstance(filtrateLayout, dialogLayout, offsetY, null);
                if (dialogLayout.isShown()) {
                    return;
                }
                // The panel is expanded only if it is not already on screen.
                if (!dialogLayout.isShown()) {
                    slidePanel.expandAgain();
                }
            }
        });
    }

    private void applySelectedPoi() {
        // Both checks are needed: the flag is set only after a search result is read, and the
        // place can still be null.
        if (hasSelectedPoi && selectedPoi != null) {
            mapHelper.addPoiMarker(selectedPoi);
            mapHelper.moveCameraTo(selectedPoi.getLatLonPoint().getLatitude(),
                    selectedPoi.getLatLonPoint().getLongitude());
        }
    }

    /**
     * 初始化View
     */
    public void initViews() {
        // Extras are optional; without them siteRent stays null until a site is tapped.
        if (getIntent().getExtras() != null) {
            siteRent = (SiteRent) getIntent().getExtras().getSerializable("siteRent");
            moveToPoint = getIntent().getExtras().getBoolean("isMoveToPoint", false);
        }
        mapView = (MapView) findViewById(R.id.map);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        dialogLayout = (LinearLayout) findViewById(R.id.dialog_return_site);
        LinearLayout bottomPanel = (LinearLayout) findViewById(R.id.ll_rent_site);
        filtrateButton = (ImageView) findViewById(R.id.iv_filtrate);
        filtrateLayout = (FrameLayout) findViewById(R.id.iclu_filtrate);
        locationButton = (ImageView) findViewById(R.id.iv_location);
        searchButton = (ImageView) findViewById(R.id.iv_search_site);

        locationButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        filtrateButton.setOnClickListener(this);
        mapReceiver = new MapActionReceiver();
        ReceiverUtils.registerReceiver(this, mapReceiver, "com.ebochong.broad");

        // The bottom panel takes focus and onTouch returns true, so touches on it are consumed
        // there.
        bottomPanel.setFocusable(true);
        bottomPanel.setFocusableInTouchMode(true);
        bottomPanel.setOnTouchListener(this);
    }

    @Override
    public void onSuccess(JSONObject response, int method) {
        LoadingDialog.dismissLoading(this);
        // Tag 0 is the one requestNearbySites sends; replies with any other tag are ignored.
        if (method == 0) {
            hideSiteInfo();
            handleSiteList(response);
        }
    }

    private void handleSiteList(JSONObject jsonObject) {
        try {
            int code = jsonObject.getInt(Constants.codeKey);
            ArrayList<SiteRent> list = null;
            // Code 1 draws the parsed sites, code 0 clears all markers, and any other code leaves
            // the markers as they were.
            if (code == 1) {
                list = JsonUtils.parseList(jsonObject, SiteRent.class);
                mapHelper.showRentMarkers(list);
            } else if (code == 0) {
                mapHelper.clearMarkers();
            }

            //是否自动定位至指定站点
            if (moveToPoint) {
                // Jumping to the site happens once: the flag is cleared even if the list is null
                // or has no matching site.
                moveToPoint = false;
                for (int i = 0; list != null && i < list.size(); i++) {
                    if (list.get(i).getSiteId().equals(siteRent.getSiteId())) {
                        // Matches by site id and relies on getMarker(i) following the list's
                        // order.
                        mapHelper.handleMarkerClick(mapHelper.getMarker(i));
                        break;
                    }
                }
            }

            // Runs after the markers are redrawn so the searched place marker is added back.
            applySelectedPoi();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError error, int method) {
        // On failure only the loading dialog is closed; the map keeps its previous markers.
        LoadingDialog.dismissLoading(this);
    }

    private void requestNearbySites(String latitude, String longitude, String kilometer) {
        try {
            // With no stored position, nothing is sent; a toast appears only when the device's
            // location service is off.
            if (NumberUtils.isBlankOrNull(latitude) || NumberUtils.isBlankOrNull(longitude)) {
                if (new PermissionHelper(this).isLocationServiceEnabled()) {
                    return;
                }
                ToastUtil.showToast(this, "请开启手机的位置服务");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lat", latitude);
            jsonObject.put("lng", longitude);
            jsonObject.put("kil", kilometer);
            jsonObject.put("pageNo", 1);
            // Asks for page 1 with a page size of 0.
            jsonObject.put("pageSize", 0);
            ApiClient.post(this, ApiUrls.rentSiteList, jsonObject, this, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    class MapActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String location = intent.getStringExtra("name");
            // The "name" extra selects the action; SITE_SELECTED_ACTION is sent when a site marker
            // is clicked.
            if (location.equals(MapController.SITE_SELECTED_ACTION)) {
                //站点被点击
                if (dialogLayout.isShown()) {
                    // An open panel is collapsed before the new site is loaded and shown.
                    slidePanel.collapseAgain();
                    filtrateButton.setVisibility(View.GONE);
                }
                siteRent = (SiteRent) intent.getSerializableExtra("siteBean");
                showSiteInfo();
            } else if (location.equals("mapClick")) {
                hideSiteInfo();
            } else if (location.equals("moveMap")) {
                double mapSize = mapHelper.getViewDistance(mapView);
                int yardstick = (int) mapSize;
                String moveLat = mapInfoStore.getStoredText("moveLocLat");
                String moveLng = mapInfoStore.getStoredValue("moveLocLng");
                int compareSum = mapSize < 1 ? -1 : mapSize == 1 ? 0 : 1;
                String distance = mapInfoStore.getStoredValue("moveDistance");
                // Only the stored move distance decides: "150.0" triggers a query with radius
                // "150.0", while "80" sends nothing.
                if (Double.parseDouble(distance) > 100) {
                    requestNearbySites(moveLat, moveLng, distance + "");
                }
            } else if (location.equals("zoomMap")) {
                double mapSize = mapHelper.getViewDistance(mapView);
                int yardstick = (int) mapSize;
                String moveLat = mapInfoStore.getStoredText("moveLocLat");
                String moveLng = mapInfoStore.getStoredValue("moveLocLng");
                // Uses the view distance truncated to an int: 250.7 becomes 250, which is above
                // 100, so the query radius is "250".
                if (yardstick > 100) {
                    requestNearbySites(moveLat, moveLng, yardstick + "");
                }
            }
        }

    }
}
