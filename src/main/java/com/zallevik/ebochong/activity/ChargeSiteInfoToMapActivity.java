/*
 * Shows charging sites on an AMap map around the stored location and lets the user filter them,
 * open one in a sliding detail panel, navigate to it, or go on to an order. onResume checks the
 * network, binds the map through MapController and posts a nearby-site request whose response,
 * with callback flag 4, redraws the markers. Broadcasts carry marker taps, map taps, pans and
 * zooms back in through MapBroadcastReceiver. The fields site, panelState, filterState and
 * filterFlags tie these paths together: a marker tap sets site, showSiteInfo builds the panel, and
 * the filter icon then acts on whichever state is current. When a login token is stored, login and
 * current-order state in MyApplication are refreshed on resume through callback flag 1.
 */
package com.zallevik.ebochong.activity;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.Order;
import com.zallevik.ebochong.Bean.Site;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.base.MyApplication;
import com.zallevik.ebochong.map.MapController;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.utils.ActivityUtils;
import com.zallevik.ebochong.utils.BindId;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.FlipAnimationHelper;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.NavigationLauncher;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ReceiverUtils;
import com.zallevik.ebochong.utils.SiteDetailBinder;
import com.zallevik.ebochong.utils.SlideAnimHelper;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeSiteInfoToMapActivity extends BaseActivity implements JsonVolleyCallback,View.OnTouchListener{
    @BindId(id = R.id.map)
    private MapView mapView;
    @BindId(id = R.id.iv_location)
    private ImageView locationIcon;
    @BindId(id = R.id.iv_filtrate)
    private ImageView filtrateIcon;
    @BindId(id = R.id.iclu_filtrate)
    private FrameLayout filtrateLayout;
    @BindId(id = R.id.ll_filtrate_item)
    private LinearLayout filtrateItemsLayout;
    @BindId(id = R.id.ll_list)
    private LinearLayout listLayout;
    @BindId(id = R.id.ll_select)
    private LinearLayout selectLayout;

    private Button srButton;
    private boolean locationAvailable;
    private AMap aMap;
    private MapController mapHelper;
    private MapBroadcastReceiver receiver;
    private SlideAnimHelper slidePanel;
    private Site site;
    /**
     * Negative vertical offset in pixels, computed in showSiteInfo once the panel has been
     * measured; it translates filtrateLayout and is handed to SlideAnimHelper.
     */
    private int panelOffset;
    private PreferenceStore mapInfo;
    private LinearLayout siteInfoLayout;
    private Button allSlotsButton;
    private Button kcButton,mcButton;
    private Button personAllButton,ggButton;
    /**
     * 0 while the filter items are hidden and the location icon shows, 1 while the filter items
     * are visible; only the filter icon toggles it, and only when panelState is not "up".
     */
    private int filterState=0;
    /**
     * Holds "" until first set, "down" after a collapse, otherwise whatever slidePanel.expand()
     * returned; the filter icon compares it with "up" to choose navigation over filtering.
     */
    private String panelState="";
    /**
     * Indexed like filterButtons: indices 0–2 form one exclusive group and 3–5 another, so the
     * defaults select 0 and 3; requestNearbySites turns indices 1, 2, 4 and 5 into request
     * parameters.
     */
    private Boolean[] filterFlags = new Boolean[]{true, false,false,true,false,false};
    private List<Button> filterButtons = new ArrayList<>();
    /**
    * 是否需要移动到指定点位
    * */
    Boolean moveToPoint = false;
    SiteDetailBinder siteInfoPanel = null;
    FlipAnimationHelper filterAnimator;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK)
            finish();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_location:
                mapHelper.focusOnLocation(locationAvailable);
                break;
            case R.id.iv_filtrate:
                // With the detail panel up the icon starts navigation from the stored user
                // position to the selected site; the panel collapses afterwards only when the
                // stored navigation mode is non-zero.
                if(panelState.equals("up")){
                    // 导航
                    PreferenceStore mapInfo = PreferenceStore.getInstance("map_info");
                    // Order is user latitude, user longitude, site latitude, site longitude.
                    String[] navigationLocs = new String[]{mapInfo.getStoredText("lat"), mapInfo.getStoredValue("lng")
                            , site.getSiteLat(), site.getSiteLng()};
                    NavigationLauncher launcher = new NavigationLauncher(this,navigationLocs);
                    launcher.launch();
                    if(mapInfo.getNavigationMode()!=0)
                        collapsePanel();
                }else {
                    // The flip animation is built anew on each tap, before the branch on
                    // filterState.
                    filterAnimator = FlipAnimationHelper.init(0,-90,filtrateIcon,R.drawable.u117,R.drawable.u115);
                    filterAnimator.flip();
                    if(filterState == 0) {
                        filtrateItemsLayout.setVisibility(View.VISIBLE);
                        locationIcon.setVisibility(View.GONE);
                        filterState = 1;
                    } else {
                        // Closing the filter list applies the chosen flags by refetching sites
                        // within radius "10000" around the stored position.
                        filtrateItemsLayout.setVisibility(View.GONE);
                        locationIcon.setVisibility(View.VISIBLE);
                        filterState = 0;
                        mapHelper.clearSelection();
                        requestNearbySites(mapInfo.getStoredText("lat"), mapInfo.getStoredValue("lng")
                                , "10000");
                    }
                }
                break;
            // The six buttons map to indices 0–5 of filterButtons and filterFlags, in the order
            // initViews adds them.
            case R.id.btn_sl_all:
                selectFilter(0);
                break;
            case R.id.btn_kc:
                selectFilter(1);
                break;
            case R.id.btn_mc:
                selectFilter(2);
                break;
            case R.id.btn_person_all:
                selectFilter(3);
                break;
            case R.id.btn_gg:
                selectFilter(4);
                break;
            case R.id.btn_sr:
                selectFilter(5);
                break;
            case R.id.ll_list:
                collapsePanel();
                Intent listIntent = new Intent(ChargeSiteInfoToMapActivity.this,NearbyChargeSiteListActivity.class);
                startActivity(listIntent);
                break;
            case R.id.ll_select:
                Intent intent = new Intent(ChargeSiteInfoToMapActivity.this,SearchSiteListActivity.class);
                intent.putExtra("siteType","3");
                startActivity(intent);
                break;
            case R.id.img_yuyue:
                //预约
                if(!TextUtils.isEmpty(PreferenceStore.getInstance("login_info").getToken())){
                    // handleLoginResult sets enabledFlag to true only together with a parsed
                    // order; an order of type "3" falls through to the fee-rule request like the
                    // no-order case.
                    if(MyApplication.enabledFlag&&!"3".equals(MyApplication.currentOrder.getType())){
                        openOrderPage();
                    }else {
                        requestSite(site.getSiteId());
                    }
                }else {
                    // Without a stored login token, reservation goes to the login screen instead.
                    startActivity(new Intent(this,LoginActivity.class));
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the bound views are touched below.
        setContentView(R.layout.charge_site_info_to_map_activity);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        ActivityUtils.addActivity(this);

        selectLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.VISIBLE);

        super.initTitleBar(this,"充电站点地图");
        // MapView needs the saved state on creation; the other lifecycle methods forward onResume,
        // onPause, onDestroy and onSaveInstanceState to it in the same way.
        mapView.onCreate(savedInstanceState);
        if(getIntent().getExtras()!=null){
            // The site and the move flag must be read before initViews, since showSites later
            // matches the list against this site.
            site = (Site) getIntent().getExtras().getSerializable("siteBean");
            moveToPoint = getIntent().getExtras().getBoolean("isMoveToPoint",false);
        }
        // mapHelper has to exist before onResume binds the map and before any broadcast arrives.
        mapHelper = new MapController(this, MapController.modeCharge);
        initViews();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // receiver is registered in initViews and unregistered here.
        if(receiver!=null)
            unregisterReceiver(receiver);
        mapHelper.destroyLocationClient();
        mapHelper.release();
        if(slidePanel!=null) {
            slidePanel.release();
            FlipAnimationHelper.release();
        }
        if(siteInfoPanel!=null)
            siteInfoPanel.release();
        if(filterAnimator!=null)
            FlipAnimationHelper.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current order is only fetched for a logged-in user; its response, flag 1, updates
        // MyApplication.
        if(!TextUtils.isEmpty(PreferenceStore.getInstance("login_info").getToken())){
            requestCurrentOrder();
        }

        mapView.onResume();
        // Any panel left open when another screen covered the map is collapsed on return.
        collapsePanel();

        // Network connectivity decides the path: online, the map is bound and sites within "10000"
        // of the stored position are fetched; offline, the camera only moves to the last known
        // location.
        locationAvailable = CommonUtils.isNetworkConnected(ChargeSiteInfoToMapActivity.this);
        if(aMap==null)
            aMap = mapView.getMap();
        if(locationAvailable) {
            mapHelper.bindMap(aMap);
            requestNearbySites(mapInfo.getStoredText("lat"), mapInfo.getStoredValue("lng")
                    , "10000");
        } else {
            mapHelper.moveToLastLocation(aMap);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        mapView.onSaveInstanceState(outState);
    }

    public void initViews() {
        siteInfoLayout = (LinearLayout) findViewById(R.id.iclu_site_info);
        // mapInfo is set here, during onCreate, so it is ready before onResume and the receiver
        // read stored coordinates from it.
        mapInfo = PreferenceStore.getInstance("map_info");
        if(aMap==null)
            aMap = mapView.getMap();
        receiver = new MapBroadcastReceiver();
        allSlotsButton = (Button)filtrateItemsLayout.findViewById(R.id.btn_sl_all);
        kcButton = (Button) filtrateItemsLayout.findViewById(R.id.btn_kc);
        mcButton = (Button) filtrateItemsLayout.findViewById(R.id.btn_mc);
        personAllButton = (Button) filtrateItemsLayout.findViewById(R.id.btn_person_all);
        ggButton = (Button) filtrateItemsLayout.findViewById(R.id.btn_gg);
        srButton = (Button) filtrateItemsLayout.findViewById(R.id.btn_sr);

        // The order of these adds fixes the index each button has in filterFlags.
        filterButtons.add(allSlotsButton);
        filterButtons.add(kcButton);
        filterButtons.add(mcButton);

        filterButtons.add(personAllButton);
        filterButtons.add(ggButton);
        filterButtons.add(srButton);


        // Listens for the "com.ebochong.broad" action, which MapBroadcastReceiver then dispatches
        // on its "name" extra.
        ReceiverUtils.registerReceiver(this, receiver, "com.ebochong.broad");
        //a tap on this layout opens the site detail page
        LinearLayout ll_big = (LinearLayout)findViewById(R.id.ll_big);
        ll_big.setOnTouchListener(this);
    }

    public void bindClickListeners() {
        filtrateIcon.setOnClickListener(this);
        locationIcon.setOnClickListener(this);
        listLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        allSlotsButton.setOnClickListener(this);
        kcButton.setOnClickListener(this);
        mcButton.setOnClickListener(this);
        personAllButton.setOnClickListener(this);
        ggButton.setOnClickListener(this);
        srButton.setOnClickListener(this);
    }

    /**
     * Code 1 parses the response into the current order and sets enabledFlag; any other code
     * clears both. On a JSONException the earlier values stay as they were.
     */
    private void handleLoginResult(JSONObject rsp) {
        try {
            int flag = rsp.getInt("code");
            if (flag == 0) {
                MyApplication.currentOrder = null;
                MyApplication.enabledFlag = false;
            }

            if(flag==1){
                MyApplication.currentOrder = JsonUtils.parseObject(rsp, Order.class);
                MyApplication.enabledFlag = true;
            }else {
                MyApplication.currentOrder = null;
                MyApplication.enabledFlag = false;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(JSONObject rsp, int flag) {
        LoadingDialog.dismissLoading(this);
        // The flag tells which request answered: 1 is the current order, 4 the nearby site list;
        // other flags only dismiss the loading dialog.
        switch(flag) {
            case 1:
                handleLoginResult(rsp);
                break;
            case 4:
                collapsePanel();
                showSites(rsp);
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int flag) {
        LoadingDialog.dismissLoading(this);
    }

    /**
     * Picks the group for the id, so a choice only clears buttons in its own group. Example: id 4
     * gives offset 3, the loop runs over 3–5, index 4 turns green and 3 and 5 turn white.
     */
    private void selectFilter(int id) {
        int offset;
        if(id<3) {
            offset = 0;
        } else {
            offset = 3;
        }
        updateFilterButtons(id, offset, offset+3);

    }

    private void updateFilterButtons(int id, int start, int end) {
        // Selection is exclusive within the range: exactly one index between start and end stays
        // true.
        for(int i=start; i<end; i++) {
            if(id==i) {
                filterFlags[i] = true;
                filterButtons.get(i).setBackground(ContextCompat.getDrawable(this, R.drawable.btn_filtrate_green));
                filterButtons.get(i).setTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                filterFlags[i] = false;
                filterButtons.get(i).setBackground(ContextCompat.getDrawable(this, R.drawable.btn_filtrate_white));
                filterButtons.get(i).setTextColor(ContextCompat.getColor(this, R.color.text_666666));
            }
        }
    }

    private void requestSite(String siteId){
        // Fetches the reserve fee rule for the site id under callback flag 2.
        ApiClient.get(this, ApiUrls.queryReserveFeeRule+"/"+siteId, null, this, 2);
    }

    /**
     * The map selection is always cleared; the panel slides down only once it exists and is on
     * screen.
     */
    private void collapsePanel() {
        mapHelper.clearSelection();
        if(siteInfoLayout != null && slidePanel!=null && siteInfoLayout.isShown()) {
            slidePanel.collapseWithArrow();
            panelState="down";
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(slidePanel == null) {
        }
    }

    private void openOrderPage() {
        // Type "1": order status 1 opens ChargingActivity, statuses 2–4 open ChargeStatusActivity,
        // any other status does nothing. The status must be numeric for parseInt.
        if(MyApplication.currentOrder.getType().equals("1")){
            switch (Integer.parseInt(MyApplication.currentOrder.getOrderStatus())) {
                case 1:
                    Intent orderD = new Intent(ChargeSiteInfoToMapActivity.this, ChargingActivity.class);
                    Bundle bundleOD = new Bundle();
                    bundleOD.putSerializable("order", MyApplication.currentOrder);
                    orderD.putExtras(bundleOD);
                    startActivity(orderD);
                    break;
                case 2:
                case 3:
                case 4:
                    Intent order = new Intent(ChargeSiteInfoToMapActivity.this, ChargeStatusActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order", MyApplication.currentOrder);
                    order.putExtras(bundle);
                    startActivity(order);
                    break;
            }
        }else if(MyApplication.currentOrder.getType().equals("2")){
            // Type "2": an unpaid order, pay status "0", opens the payment page with the order
            // number; otherwise the site's fee rule is requested.
            if(MyApplication.currentOrder.getPayStatus().equals("0")){
                Intent pay = new Intent(ChargeSiteInfoToMapActivity.this,ParkNPOrderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderNo",MyApplication.currentOrder.getOrderNo());
                pay.putExtras(bundle);
                startActivity(pay);
            }else {
                requestSite(site.getSiteId());
            }

        }
    }

    /**
     * 获取当前订单
     * */
    private void requestCurrentOrder() {
        ApiClient.get(this, ApiUrls.headOrders, null, this, 1);
    }

    public void showSites(JSONObject sites) {
        ArrayList<Site> list = null;
        try {
            // Code 1 replaces the markers with the parsed list, code 0 clears them, and any other
            // code leaves the current markers in place.
            int code = sites.getInt(Constants.codeKey);
            if(code==1) {
                list = JsonUtils.parseList(sites,
                        Site.class);
                mapHelper.updateSiteMarkers(list);
            } else if(code ==0){
                mapHelper.clearMarkers();
            }

            // The focus happens once: the site with a matching id gets its marker, taken at the
            // same list index, clicked and the camera moved to it. If no list was parsed the loop
            // does not run but the flag is still cleared.
            if(moveToPoint){
                moveToPoint = false;
                for(int i=0;list != null && i<list.size();i++) {
                    if (list.get(i).getSiteId().equals(site.getSiteId())) {
                        mapHelper.onMarkerClick(mapHelper.getMarker(i));
                        mapHelper.moveCameraTo(Double.valueOf(site.getSiteLat()), Double.valueOf(site.getSiteLng()));
                        break;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int dpToPx(float dp) {
        // Uses the system display density. Example: 30 dp at density 2.0 gives 60.5, truncated to
        // 60 px.
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private void requestNearbySites(String lat, String lng, String kil) {
        try {
            // Choosing index 0 or 3 stands for its whole group: the two flags after it are set to
            // true so both parameters go out as "1". Example: the defaults
            // {true,false,false,true,false,false} become all "1"; after selecting index 1 only
            // fastCharge is "1" in that group.
            if(filterFlags[0]) {
                filterFlags[1] = true;
                filterFlags[2] = true;
            }
            if(filterFlags[3]){
                filterFlags[4] = true;
                filterFlags[5] = true;
            }
            JSONObject postParams = new JSONObject();
            postParams.put("lat", lat);
            postParams.put("lng", lng);
            postParams.put("kil", kil);
            postParams.put("charging", "1");
            postParams.put("parking", "0");
            postParams.put("fastCharge", ((filterFlags[1])?"1":"0"));
            postParams.put("slowCharge", ((filterFlags[2])?"1":"0"));
            postParams.put("publicPark",((filterFlags[4])?"1":"0"));
            postParams.put("privatePark", ((filterFlags[5])?"1":"0"));
            // The page is always 1 and the size 0.
            postParams.put("page", 1);
            postParams.put("size",0);
            ApiClient.post(this, ApiUrls.siteListByKil, postParams, this, 4);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
   private void showSiteInfo(){
        // Without a selected site nothing is shown.
        if(site ==null)return;
       siteInfoPanel = SiteDetailBinder.create(siteInfoLayout);
       siteInfoPanel.bindSiteDetail(site);
       PreferenceStore mapInfo = PreferenceStore.getInstance("map_info");
       // The selected site's coordinates are stored in map_info as the current point.
       mapInfo.setPointLat(site.getSiteLat());
       mapInfo.setPointLng(site.getSiteLng());

       siteInfoPanel.setPullUpVisibility(View.VISIBLE);
        // Heights are only known after layout, so the offset and the slide helper are set up in a
        // global layout callback.
        siteInfoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so each showSiteInfo sets up the
                // panel once; the removal call was renamed at API 16.
                if (Build.VERSION.SDK_INT >= 16)
                    siteInfoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    siteInfoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int infoHeight = siteInfoLayout.getMeasuredHeight();
                // Example: panel height 400 px, dpToPx(30) = 60 at density 2, filter layout 120 px
                // tall: 400 − 60 − 60 = 280, so the offset is −280.
                panelOffset = -Math.abs(infoHeight-dpToPx(30)-
                        filtrateLayout.getMeasuredHeight()/2);
                // Three equal values over 10 ms amount to placing the layout at the offset at
                // once.
                final ObjectAnimator anim = ObjectAnimator.ofFloat(filtrateLayout, "translationY",
                        new float[]{panelOffset, panelOffset, panelOffset});
                anim.setDuration(10);
                anim.start();
                filtrateIcon.setVisibility(View.VISIBLE);
                slidePanel = SlideAnimHelper
                        .getInstance(filtrateLayout, siteInfoLayout, panelOffset, filtrateIcon);
                // The panel expands on its own only when neither the filter items nor the panel
                // are on screen.
                if (!filtrateItemsLayout.isShown()) {
                    if (!siteInfoLayout.isShown())
                        panelState = slidePanel.expand();
                }
            }
        });
   }
    //处理地图广播
    class MapBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String broadcastName = intent.getStringExtra("name");
            // Every broadcast is ignored while the filter items are shown.
            if(filtrateItemsLayout.isShown()) return;
            // A marker tap collapses any open panel, takes the tapped site from the intent and
            // rebuilds the panel for it.
            if(broadcastName.equals(MapController.chargeClickEvent)) {
                if(siteInfoLayout.isShown()) {
                    slidePanel.collapseWithArrow();
                    filtrateIcon.setVisibility(View.GONE);
                }
                site = (Site) intent.getSerializableExtra("siteBean");
                showSiteInfo();
            } else if(broadcastName.equals("mapClick")){
                // A plain map tap only slides an open panel down.
                if (siteInfoLayout.isShown()) {
                    slidePanel.collapseWithArrow();
                    panelState="down";
                }
            } else if (broadcastName.equals("moveMap")) {
                double scaleText = mapHelper.getViewDistance(mapView);
                int m = (int)scaleText;
                int code = 1;
                if(m<1){
                    code = -1;
                }else {
                    if(m==1){
                     code = 0;
                    }
                }
                // A pan reads the new centre and distance from map_info and refetches only when
                // the distance exceeds 100; the stored distance must parse as a number.
                String moveLocLat = mapInfo.getStoredText("moveLocLat");
                String moveLocLng = mapInfo.getStoredValue("moveLocLng");
                String moveDistance = mapInfo.getStoredValue("moveDistance");
                double dis = Double.parseDouble(moveDistance);
                if(dis > 100.0){
                    requestNearbySites(moveLocLat,moveLocLng,moveDistance);
                }
            }else if (broadcastName.equals("zoomMap")) {
                double scaleText = mapHelper.getViewDistance(mapView);
                // A zoom uses the visible distance, truncated to int, as the radius. Example:
                // 250.7 becomes 250 and is sent as "250"; values of 100 or less do not refetch.
                int m = (int)scaleText;
                String moveLocLat = mapInfo.getStoredText("moveLocLat");
                String moveLocLng = mapInfo.getStoredValue("moveLocLng");
                if(m > 100){
                        requestNearbySites(moveLocLat,moveLocLng,m+"");
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On finger up anywhere on this layout the panel collapses and the current site opens in
        // SiteDetailActivity.
        if(event.getAction()==MotionEvent.ACTION_UP) {
            collapsePanel();
            Intent intent = new Intent(this, SiteDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("siteBean", site);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_push, 0);
        }
        // Returning true consumes every touch event on the layout, so it receives the whole
        // gesture up to ACTION_UP.
        return true;
    }
}
