/*
 * Shows parking sites as markers on an AMap map and lets the user open a site panel, navigate to a
 * site, and reserve a space there. Every server call goes through ApiClient with an integer id (1
 * current order, 2 fee rules, 3 create reservation, 4 nearby sites), and onSuccess routes each
 * response to its handler by that id. SiteBroadcastReceiver handles map events sent as broadcasts;
 * a site click stores the chosen Site in the site field, which onClick, onTouch and submitReserve
 * read afterwards. The static MyApplication.currentOrder and enabledFlag are refreshed in onResume
 * and decide what the reserve button does.
 */
package com.zallevik.ebochong.activity;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.Order;
import com.zallevik.ebochong.Bean.ReserveBean;
import com.zallevik.ebochong.Bean.Site;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.ReserveAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.base.MyApplication;
import com.zallevik.ebochong.map.MapHelper;
import com.zallevik.ebochong.utils.NavigationLauncher;
import com.zallevik.ebochong.utils.NetworkUtils;
import com.zallevik.ebochong.utils.ActivityUtils;
import com.zallevik.ebochong.utils.FlipAnimationHelper;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.BindId;
import com.zallevik.ebochong.utils.ReceiverUtils;
import com.zallevik.ebochong.utils.SlideAnimHelper;
import com.zallevik.ebochong.utils.SiteInfoBinder;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.view.ParkRentcarTipDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车站点列表（地图模式）
 */
public class ParkingSiteInfoToMapActivity extends BaseActivity implements JsonVolleyCallback, View.OnTouchListener {

    @BindId(id = R.id.map)
    private MapView mapView;
    @BindId(id = R.id.iv_location)
    private ImageView locationBtn;
    @BindId(id = R.id.iv_filtrate)
    private ImageView filterBtn;
    @BindId(id = R.id.iclu_filtrate)
    private FrameLayout filterLayout;
    @BindId(id = R.id.btn_yuyue)
    private Button reserveBtn;
    @BindId(id = R.id.ll_list)
    private LinearLayout listLayout;
    @BindId(id = R.id.ll_select)
    private LinearLayout selectLayout;
    @BindId(id = R.id.rl_personal_car_info)
    private RelativeLayout personalCarLayout;
    @BindId(id = R.id.tv_unlogin)
    TextView unloginText;
    @BindId(id = R.id.tv_unlogin_tip)
    TextView unloginTipText;
    /**
     * Re-checked on every onResume; it decides whether the map is bound and sites are fetched, and
     * it is passed to focusOnLocation.
     */
    private boolean networkAvailable;
    /**
     * Set to true whenever an account is stored, even without a plate number, so in practice it
     * means logged in and picks the login or car detail screen in onClick.
     */
    private boolean hasCar;
    private AMap aMap;
    private MapHelper mapController;
    private SiteBroadcastReceiver siteReceiver;
    private SlideAnimHelper parkingPanel;
    /**
     * Null until the first site-click broadcast; the navigate, reserve, detail and submit paths
     * all read it.
     */
    private Site site;
    private String panelTag;
    /**
     * Negative translationY for the filter layout, computed once the site panel has been measured.
     */
    private int panelOffset;
    private PreferenceStore mapPrefs;
    private Dialog reserveDialog;
    private LinearLayout siteInfoLayout;
    /**
     * Defaults to the first fee rule when the dialog opens and changes with grid taps;
     * submitReserve and handleReserveResult read it.
     */
    private ReserveBean selectedReserve = null;
    private ArrayList<ReserveBean> reserveList = new ArrayList<>();
    private boolean isRentCar;//是否汽车租赁
    /**
     * Recreated on every site click and released in onDestroy.
     */
    SiteInfoBinder siteInfoPanel=null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the login and car detail screens are started with request code 101, so an OK result
        // from either re-evaluates the login and plate banner.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                refreshCarInfo();
            }
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_filtrate:
                // Start point is the stored current location ("lat"/"lng" in map_info) and the end
                // point is the clicked site; filterBtn is only made visible in the site-click
                // layout callback, after site is set.
                String start[]={mapPrefs.getStoredText("lat"), mapPrefs.getStoredValue("lng"), site.getSiteLat(), site.getSiteLng() };
                new NavigationLauncher(this,start).launch();
                break;
            case R.id.iv_location:
                mapController.focusOnLocation(networkAvailable);
                break;
            case R.id.btn_yuyue:
                // A non-empty stored account counts as logged in.
                if (!TextUtils.isEmpty(PreferenceStore.getInstance("login_info").getAccount())) {
                    // With an active order that is not type "3", handleOrderAction picks the
                    // screen; with a type "3" order, the reservation detail opens; with no active
                    // order, fee rules are fetched (id 2) and the dialog opens when they arrive.
                    if (MyApplication.enabledFlag && !"3".equals(MyApplication.currentOrder.getType())) {
                        handleOrderAction();
                    } else if (MyApplication.enabledFlag && "3".equals(MyApplication.currentOrder.getType())) {
                        Intent intent = new Intent(this, ReserveDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("order", MyApplication.currentOrder);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        requestReserveStatus(site.getSiteId());
                    }

                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.ll_list:
                startActivity(new Intent(this, NearbyParkSiteListActivity.class));
                break;
            case R.id.ll_select:
                Intent rintent = new Intent(this, ChargeParkSiteSearchActivity.class);
                rintent.putExtra("siteType", "4");
                startActivity(rintent);
                break;
            case R.id.rl_personal_car_info:
                // hasCar is false only when logged out, which sends the user to login; both
                // branches use request code 101 so onActivityResult refreshes the banner.
                if (!hasCar) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 101);
                    return;
                } else {
                    Intent intent = new Intent(this, CarDetailActivity.class);
                    intent.putExtra("isDefault", true);
                    startActivityForResult(intent, 101);
                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any bound view is touched on the next lines.
        setContentView(R.layout.parking_site_info_to_map_activity);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        ActivityUtils.addActivity(this);
        selectLayout.setVisibility(View.VISIBLE);//搜索
        listLayout.setVisibility(View.VISIBLE);//列表
        super.initTitleBar(this, "停车站点地图");
        // MapView needs its lifecycle forwarded; onCreate gets the saved state before initLayout
        // calls getMap.
        mapView.onCreate(savedInstanceState);
        // Created before initLayout and before onResume, hideSitePanel and onDestroy, all of which
        // call it.
        mapController = new MapHelper(this,MapHelper.TYPE_PARKING);
        initLayout();
        bindClickListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (siteReceiver != null) {
            // Pairs with the registration in initLayout; siteReceiver is always set once
            // initLayout has run.
            unregisterReceiver(siteReceiver);
        }
        mapController.destroyLocationClient();
        mapController.release();
        // The panel helpers exist only after at least one site click has laid out the panel.
        if(parkingPanel!=null) {
            parkingPanel.release();
            FlipAnimationHelper.release();
        }
        if(siteInfoPanel!=null) siteInfoPanel.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current order is re-fetched on each resume (id 1); the reply is asynchronous, so a
        // reserve tap before it arrives still sees the previous MyApplication values.
        if (!TextUtils.isEmpty(PreferenceStore.getInstance("login_info").getAccount())) {
            loadReserveOrder();
        }
        mapView.onResume();
        // Returning from another screen always starts with the site panel collapsed.
        hideSitePanel();
        networkAvailable = NetworkUtils.isNetworkAvailable(this);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Online: bind the map and request sites within "10000" of the stored location; offline:
        // only move the camera to the last known location, with no request.
        if (networkAvailable) {
            mapController.bindMap(aMap);
            requestNearbySites(mapPrefs.getStoredText("lat"), mapPrefs.getStoredValue("lng"), "10000");
        } else {
            mapController.moveToLastLocation(aMap);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both save overloads forward to the map so it can restore its own state.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Collapses the panel so it is closed when the activity comes back.
        hideSitePanel();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Attached to ll_big; only ACTION_UP opens the site detail, and returning true for every
        // action consumes the whole gesture.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Intent intent = new Intent(this, ParkingSiteDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("siteBean", site);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_push,0);
        }
        return true;
    }

    private void requestReserveStatus(String siteId) {
        // Fee rules are fetched by appending the id to the path, e.g. siteId "S1" gives
        // queryReserveFeeRule + "/S1".
        ApiClient.get(this, ApiUrls.queryReserveFeeRule + "/" + siteId, null, this, 2);
    }

    private void handleReserveList(JSONObject jsonObject) {
        try {
            // On code 1, an empty or unparsable list returns silently with no dialog, which also
            // guarantees a non-empty list inside showReserveDialog; any other code shows the
            // server message.
            if (jsonObject.getInt(Constants.codeKey) == 1) {
                reserveList = JsonUtils.parseList(jsonObject, ReserveBean.class);
                if (reserveList == null || reserveList.size() == 0) {
                    return;
                }
                showReserveDialog();
            } else {
                Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void hideSitePanel() {
        // The map selection is always cleared; the panel collapses only if it was created and is
        // currently shown.
        mapController.clearSelection();
        if (siteInfoLayout != null && parkingPanel != null) {
            if (siteInfoLayout.isShown()) {
                parkingPanel.collapse();
                filterBtn.setVisibility(View.GONE);
            }
        }
    }

    private void handleOrderAction() {
        // Type "1" maps orderStatus 1 to the charging screen and 2 to 4 to the charge status
        // screen, and other statuses do nothing; type "2" opens the unpaid parking order when
        // payStatus is "0" and otherwise fetches fee rules; any other type does nothing.
        if (MyApplication.currentOrder.getType().equals("1")) {
            int orderStatus=Integer.parseInt(MyApplication.currentOrder.getOrderStatus());
            switch (orderStatus) {
                case 1:
                    Intent intent = new Intent(this, ChargingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order", MyApplication.currentOrder);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case 2:
                case 3:
                case 4:
                    intent = new Intent(this, ChargeStatusActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("order", MyApplication.currentOrder);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        } else if (MyApplication.currentOrder.getType().equals("2")) {
            if (MyApplication.currentOrder.getPayStatus().equals("0")) {
                Intent intent = new Intent(this, ParkNPOrderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderNo", MyApplication.currentOrder.getOrderNo());
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                requestReserveStatus(site.getSiteId());
            }
        }
    }

    private void loadReserveOrder() {
        // Response id 1 is handled by handleOrderInfo.
        ApiClient.get(this, ApiUrls.headOrders, null, this, 1);
    }

    //显示预约弹窗
    private void showReserveDialog() {
        // Prevents stacking a second dialog while one is showing.
        if (reserveDialog != null && reserveDialog.isShowing()) {
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.dialog_reserve, null);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(site.getSiteName());
        TextView tip3 = (TextView) view.findViewById(R.id.tv_tip3);
        tip3.setText("预约时段从预约后开始计时并锁定地锁，逾时将取消锁定.");
        final ReserveAdapter adapter = new ReserveAdapter(reserveList, this);
        GridView gridView = (GridView) view.findViewById(R.id.gv_time);
        gridView.setAdapter(adapter);
        // Safe index because handleReserveList returns before calling this on an empty list.
        selectedReserve = reserveList.get(0);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedReserve = reserveList.get(position);
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
            }
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReserve();
            }
        });
        // A single Dialog is reused; its content view is replaced with a freshly inflated one each
        // time.
        if (reserveDialog == null) {
            reserveDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        }
        reserveDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = reserveDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = getWindowManager().getDefaultDisplay();
        //获取屏幕宽、高用
        Point outSize = new Point();
        d.getSize(outSize);
        lp.x = 0;
        // y is set to the full screen height, e.g. 1920 on a 1080×1920 screen; width -1 and height
        // -2 are MATCH_PARENT and WRAP_CONTENT.
        lp.y = outSize.y;
        lp.width = -1;
        lp.height = -2;
        // Applies the edited attributes to the dialog window.
        reserveDialog.onWindowAttributesChanged(lp);
        reserveDialog.setCanceledOnTouchOutside(true);
        reserveDialog.show();
    }

    void refreshCarInfo() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance("login_info");
        // Three states: no account shows the not-logged-in banner; an account without a plate
        // shows the add-car banner; an account with a plate hides the banner and sets the
        // first-install flag in map_info.
        if (TextUtils.isEmpty(preferenceStore.getAccount())) {
            hasCar = false;
            unloginText.setText(R.string.not_login);
            unloginTipText.setText(R.string.not_login_tip);
            personalCarLayout.setVisibility(View.VISIBLE);
        } else {
            hasCar = true;
            if (preferenceStore.getPlateNo() == null || preferenceStore.getPlateNo().length() == 0) {
                unloginText.setText(R.string.add_center_car_info);
                unloginTipText.setText(R.string.add_center_car_tip);
                personalCarLayout.setVisibility(View.VISIBLE);
            } else {
                mapPrefs.setIsFirstInstallApk(true);
                personalCarLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * java代码初始化控件
     */
    public void initLayout() {
        // Looked up by hand rather than through @BindId; it holds the site info panel.
        siteInfoLayout = (LinearLayout) findViewById(R.id.iclu_site_info);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        siteReceiver = new SiteBroadcastReceiver();
        // Must be set here, before onResume and onClick read "lat"/"lng" from it.
        mapPrefs = PreferenceStore.getInstance("map_info");
        // Site, map click, move and zoom events arrive as broadcasts with action
        // "com.ebochong.broad".
        ReceiverUtils.registerReceiver(this, siteReceiver, "com.ebochong.broad");
        LinearLayout layoutBig = (LinearLayout) findViewById(R.id.ll_big);
        layoutBig.setOnTouchListener(this);
        refreshCarInfo();

        // The is_rent_car extra defaults to false; when true, a tip dialog is shown that closes on
        // confirm.
        isRentCar = getIntent().getBooleanExtra("is_rent_car",false);//汽车租赁，弹窗提示
        if(isRentCar) {
            final ParkRentcarTipDialog tipDialog = new ParkRentcarTipDialog(this, "");
            tipDialog.setOnBtnListener(new ParkRentcarTipDialog.OkListener() {
                @Override
                public void onConfirm() {
                    tipDialog.dismiss();
                }
            });
            tipDialog.show();
        }
    }
    public void submitReserve() {
        String plateNo = PreferenceStore.getInstance("login_info").getPlateNo();
        // A reservation needs a plate number; without one a toast is shown and nothing is sent.
        if (plateNo == null || plateNo.length() == 0) {
            Toast.makeText(this, R.string.tips_nocar, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("carNo", plateNo);
            jsonObject.put("siteCode", site.getSiteCode());
            // With org.json, putting null removes the key, so parkCode and version are left out of
            // the body.
            jsonObject.put("parkCode", null);
            jsonObject.put("reserveTime", selectedReserve.getReserveTime());
            jsonObject.put("feeRule", selectedReserve.getFeeRule());
            jsonObject.put("version", null);
            // Response id 3 is handled by handleReserveResult.
            ApiClient.post(this, ApiUrls.createReserve, jsonObject, this, 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void bindClickListeners() {
        filterBtn.setOnClickListener(this);
        locationBtn.setOnClickListener(this);
        reserveBtn.setOnClickListener(this);
        listLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        personalCarLayout.setOnClickListener(this);
    }

    private void handleOrderInfo(JSONObject jsonObject) {
        try {
            // Code 1 stores the parsed order and enables the flag; every other code, including 0,
            // clears both.
            int code = jsonObject.getInt("code");
            if (code == 0) {
                MyApplication.currentOrder = null;
                MyApplication.enabledFlag = false;
            }
            if (code == 1) {
                MyApplication.currentOrder = JsonUtils.parseObject(jsonObject, Order.class);
                MyApplication.enabledFlag = true;
            } else {
                MyApplication.currentOrder = null;
                MyApplication.enabledFlag = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestNearbySites(String lat, String lng, String distance) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lat", lat);
            jsonObject.put("lng", lng);
            jsonObject.put("kil", distance);
            // Only parking sites are asked for: charging and charger types are "0", and public and
            // private parks are "1"; page 1 with size 0.
            jsonObject.put("charging", "0");
            jsonObject.put("parking", "1");
            jsonObject.put("fastCharge", "0");
            jsonObject.put("slowCharge", "0");
            jsonObject.put("publicPark", "1");
            jsonObject.put("privatePark", "1");
            jsonObject.put("page", 1);
            jsonObject.put("size", 0);
            // Response id 4 is handled by handleSiteList; any exception while building the body is
            // only printed.
            ApiClient.post(this, ApiUrls.siteListByKil, jsonObject, this, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleSiteList(JSONObject jsonObject) {
        try {
            // Code 1 redraws the markers and code 0 clears them; any other code leaves the current
            // markers in place.
            int code = jsonObject.getInt(Constants.codeKey);
            if (code == 1) {
                ArrayList<Site> siteList = JsonUtils.parseList(jsonObject, Site.class);
                mapController.updateSiteMarkers(siteList);
            } else if (code == 0) {
                mapController.clearMarkers();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int dpToPx(float dp) {
        // Rounds to the nearest pixel using system density, e.g. 20dp at density 3.0 gives 60.5,
        // which becomes 60.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int id) {
        // The loading dialog is dismissed for every response before it is routed by request id.
        LoadingDialog.dismissLoading(this);
        switch (id) {
            case 4:
                handleSiteList(jsonObject);
                break;
            case 1:
                handleOrderInfo(jsonObject);
                break;
            case 2:
                handleReserveList(jsonObject);
                break;
            case 3:
                handleReserveResult(jsonObject);
                break;
        }
    }

    @Override
    public void onError(VolleyError volleyError, int id) {
        // Failures only dismiss the loading dialog; no message is shown and no state changes.
        LoadingDialog.dismissLoading(this);
    }

    private void handleReserveResult(JSONObject jsonObject) {
        try {
            // reserveDialog is non-null here because id 3 is only sent from the dialog's confirm
            // button; a non-empty "data" is taken as the order number for payment, with the amount
            // from the selected fee rule.
            if (jsonObject.getInt(Constants.codeKey) == 1) {
                reserveDialog.dismiss();
                // A missing "data" key makes getString throw, which the catch below swallows after
                // the dialog is already dismissed.
                if (jsonObject.getString("data") != null && jsonObject.getString("data").length() != 0) {
                    reserveDialog.dismiss();
                    Intent intent = new Intent(this, PayActivity.class);
                    intent.putExtra("orderNo", jsonObject.getString("data"));
                    intent.putExtra("amount", "" + selectedReserve.getFeeRule());
                    intent.putExtra("isChargePay", false);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "预约成功！", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, jsonObject.getString(Constants.msgKey), Toast.LENGTH_SHORT).show();
                reserveDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class SiteBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "name" extra selects the event; any exception, including a missing name, is
            // silently swallowed by the outer catch.
            String broadcastName = intent.getStringExtra("name");
            try {
                // A site click closes the previous panel, stores the site, binds the panel, saves
                // the site position as the map_info point, then waits for layout so heights can be
                // measured.
                if (broadcastName.equals(MapHelper.SITE_CLICK)) {
                    hideSitePanel();
                    site = (Site) intent.getSerializableExtra("siteBean");
                    siteInfoPanel=SiteInfoBinder.create(siteInfoLayout);
                    siteInfoPanel.bindSiteInfo(site);
                    PreferenceStore preferenceStore = PreferenceStore.getInstance("map_info");
                    preferenceStore.setPointLat(site.getSiteLat());
                    preferenceStore.setPointLng(site.getSiteLng());
                    siteInfoLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (Build.VERSION.SDK_INT >= 16) {
                                        // Removed first so the callback runs once per click; API
                                        // 16 renamed the removal method.
                                        siteInfoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    } else {
                                        siteInfoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }
                                    int offset = siteInfoLayout.getMeasuredHeight();
                                    // E.g. a panel of 600px, 20dp = 60px, and a filter layout of
                                    // 120px give 600 - 60 - 60 = 480, so the offset is -480; the
                                    // abs-then-negate step always moves it upward.
                                    panelOffset = -Math.abs(offset - dpToPx(20) - filterLayout.getMeasuredHeight() / 2);
                                    // A 10ms animation with the same value three times moves
                                    // filterLayout to the offset almost at once.
                                    ObjectAnimator animator = ObjectAnimator.ofFloat(filterLayout, "translationY", panelOffset, panelOffset, panelOffset);
                                    animator.setDuration(10);
                                    animator.start();

                                    filterBtn.setVisibility(View.VISIBLE);
                                    // The helper is obtained with the freshly measured offset;
                                    // expand runs only if the panel is not already visible.
                                    parkingPanel = SlideAnimHelper.getInstance(filterLayout, siteInfoLayout, panelOffset, filterBtn);
                                    if (!siteInfoLayout.isShown()) {
                                        panelTag = parkingPanel.expand();
                                    }
                                    siteInfoLayout.setOnClickListener(ParkingSiteInfoToMapActivity.this);
                                    // Reserve is offered only for sites that allow reservation and
                                    // have at least one free slot.
                                    reserveBtn.setVisibility(site.getReserve() && site.getCanReserveNum() > 0 ? View.VISIBLE : View.GONE);
                                }
                            }
                    );

                } else if (broadcastName.equals("mapClick")) {
                    hideSitePanel();
                } else if (broadcastName.equals("moveMap")) {
                    int scale = (int) mapController.getViewDistance(mapView);
                    int level;
                    if (scale < 1) {
                        level = -1;
                    } else if (scale == 1) {
                        level = 0;
                    } else {
                        level = 1;
                    }
                    String lat = mapPrefs.getStoredText("moveLocLat");
                    String lng = mapPrefs.getStoredValue("moveLocLng");
                    String distance = mapPrefs.getStoredValue("moveDistance");
                    // Sites are re-requested around the moved centre only when the stored move
                    // distance is over 100; a missing value makes parseDouble throw, which the
                    // catch swallows.
                    if (Double.parseDouble(distance) > 100) {
                        requestNearbySites(lat, lng, distance);
                    }
                } else if (broadcastName.equals("zoomMap")) {
                    int scale = (int) mapController.getViewDistance(mapView);
                    String lat = mapPrefs.getStoredText("moveLocLat");
                    String lng = mapPrefs.getStoredValue("moveLocLng");
                    // The view distance is truncated to an int and used as the search radius, e.g.
                    // 250.7 becomes "250"; values of 100 or less trigger no request.
                    if (scale > 100) {
                        requestNearbySites(lat, lng, scale + "");
                    }
                }
            } catch (Exception e) {

            }
        }
    }

}
