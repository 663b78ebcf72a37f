/*
 * Drives the app's home tab. It shows a banner of ads, a three-step progress strip for
 * registration, identity check and deposit, cards for the nearest rental and charging sites, and a
 * list of the user's current orders. In onResume a Timer starts that first fires after one second
 * and then every sixty seconds. Each tick posts to a main-thread Handler, which calls
 * requestNearbyData; that posts the stored coordinates with tag 1, and onSuccess routes tag 1 to
 * handleHomeData, which rebuilds every section from the response. A location client saves fixes
 * through MyApplication every twenty seconds. Order-row actions send lock or unlock requests (tags
 * 4 and 3) after recording pendingOrder, and their responses may open a forced-settlement dialog.
 * The scroll offset sets the title bar's opacity.
 */
package com.zallevik.ebochong.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.Bean.Ads;
import com.zallevik.ebochong.Bean.CarInfoRent;
import com.zallevik.ebochong.Bean.Order;
import com.zallevik.ebochong.Bean.Park;
import com.zallevik.ebochong.Bean.Pipe;
import com.zallevik.ebochong.Bean.Site;
import com.zallevik.ebochong.Bean.SiteRent;
import com.zallevik.ebochong.activity.AdsActivity;
import com.zallevik.ebochong.activity.AuthenticationActivity;
import com.zallevik.ebochong.activity.ChargeSiteInfoToMapActivity;
import com.zallevik.ebochong.activity.ChargeStatusActivity;
import com.zallevik.ebochong.activity.ChargingActivity;
import com.zallevik.ebochong.activity.DepositRechargeActivity;
import com.zallevik.ebochong.activity.HtmlActivity;
import com.zallevik.ebochong.activity.HtmlBuyCarActivity;
import com.zallevik.ebochong.activity.LoginActivity;
import com.zallevik.ebochong.activity.LongRentCarTypeActivity;
import com.zallevik.ebochong.activity.LongRentUsingCarActivity;
import com.zallevik.ebochong.activity.MainActivity;
import com.zallevik.ebochong.activity.ParkNPOrderActivity;
import com.zallevik.ebochong.activity.ParkOrderDetailActivity;
import com.zallevik.ebochong.activity.ParkingActivity;
import com.zallevik.ebochong.activity.ParkingSiteInfoToMapActivity;
import com.zallevik.ebochong.activity.RentCarMapActivity;
import com.zallevik.ebochong.activity.RentSiteDetailActivity;
import com.zallevik.ebochong.activity.ReserveDetailActivity;
import com.zallevik.ebochong.activity.ReserveOrderDetailActivity;
import com.zallevik.ebochong.activity.ReturnCarForceSettlementActivity;
import com.zallevik.ebochong.activity.ReturnCarSettlementActivity;
import com.zallevik.ebochong.activity.ShareActivity;
import com.zallevik.ebochong.activity.SiteDetailActivity;
import com.zallevik.ebochong.activity.UsingCarActivity;
import com.zallevik.ebochong.adapter.ImageNormalAdapter;
import com.zallevik.ebochong.adapter.OrderAdapter;
import com.zallevik.ebochong.base.BaseFragment;
import com.zallevik.ebochong.base.MyApplication;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.utils.CacheManager;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.DeviceUtils;
import com.zallevik.ebochong.utils.DistanceUtils;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.PermissionHelper;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ScreenUtils;
import com.zallevik.ebochong.utils.SerializedPrefs;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.view.MyListView;
import com.zallevik.ebochong.view.ObservableScrollView;
import com.zallevik.ebochong.view.ParkRentcarTipDialog;
import com.zallevik.ebochong.view.TipDialog;
import com.zallevik.ebochong.view.rollviewpager.OnRollItemClickListener;
import com.zallevik.ebochong.view.rollviewpager.RollPagerView;
import com.zallevik.ebochong.view.rollviewpager.hintview.IconHintView;
import com.zallevik.ebochong.view.support.PercentFrameLayout;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own clicks, the network callbacks, location fixes, order-row
 * actions, list item taps and scroll changes, so every one of these callbacks arrives back on this
 * same instance.
 */
public class HomePageFragment extends BaseFragment implements View.OnClickListener, JsonVolleyCallback, AMapLocationListener,
        OrderAdapter.OrderActionListener, AdapterView.OnItemClickListener, ObservableScrollView.OnScrollChangedListener {

    private View rootView;
    private RollPagerView banner;
    protected MyListView orderList;
    private TimerTask refreshTask;
    private ImageView registerButton;
    private TextView registerTip, authTipText;
    private ImageView registerIcon, numIcon1, numIcon2, numIcon3, lineIcon1, lineIcon2, lineIcon3;
    private LinearLayout shareLayout, nearbySiteLayout, registerShowLayout, longRentLayout;
    private TextView numText2, numText3;
    /**
     * Stays null until a response carries a userStatus object; the deposit branch of onClick falls
     * back to 599 while it is null.
     */
    private Double depositAmount;
    private OrderAdapter orderAdapter;
    private ImageNormalAdapter bannerAdapter;
    private TextView titleText;
    private ImageView shareButton;
    private PercentFrameLayout topRoot;
    private ObservableScrollView scrollView;
    /**
     * Stays 0 until the first global layout measures titleLine; updateTitleAlpha divides by it,
     * which is why the scroll listener is attached only after it is set.
     */
    private int titleHeight;
    /**
     * Last vertical scroll offset, reapplied whenever the fragment comes back into view so the
     * title bar keeps matching the scroll position.
     */
    private int scrollY;
    private RelativeLayout titleLine;
    /**
     * Registered on the host activity in onCreateView and unregistered in onDestroyView.
     */
    private ResumeReceiver resumeReceiver;
    /**
     * A cancelled java.util.Timer cannot be scheduled again, so startRefreshTimer builds a new one
     * on every resume.
     */
    private Timer refreshTimer = null;
    List<Park> parks = null;
    List<Pipe> piles = null;
    /**
     * Holds parks followed by piles from the latest response; it is cleared and refilled on each
     * load.
     */
    List<Object> items = new ArrayList<Object>();
    /**
     * The same list instance is handed to OrderAdapter, so clearing or adding here changes what
     * the list shows once notifyDataSetChanged runs.
     */
    List<Order> orders = new ArrayList<>();
    /**
     * Only the first element is ever read, both for the list row and for the rent-menu decision in
     * onClick.
     */
    List<CarInfoRent> carRentList = new ArrayList<CarInfoRent>();
    /**
     * Mirrors the data given to the banner adapter, so a banner click position indexes into this
     * list.
     */
    ArrayList<Ads> ads = new ArrayList<>();
    PreferenceStore loginPrefs = null;
    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = null;
    /**
     * Parsed from the latest response and read by the site-card click listeners when they fire, so
     * a tap always uses the most recent site, which may be null.
     */
    Site chargeSite = null;
    SiteRent rentSite = null;
    ImageView useCarIcon = null;
    private String authStatus;
    private String depositPayStatus = "0";
    private String refusedReason;
    /**
     * Set just before a lock or unlock request and read later by the forced-settlement dialog, so
     * it always refers to the order of the most recent such request.
     */
    private Order pendingOrder = null;
    /**
     * Chooses the target of the register button in onClick: 1 opens the registration web page, 2
     * the authentication screen, 3 the deposit recharge screen. handleHomeData sets it to one of
     * these three values.
     */
    private int registerStatus = 1;
    // 定时刷新首页数据
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message triggers a refresh; msg.what is not checked.
            onRefreshTick();
        }
    };
    @Override
    @Nullable
    public View onCreateView(LayoutInflater paramLayoutInflater,
                             @Nullable ViewGroup paramViewGroup, @Nullable Bundle paramBundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = paramLayoutInflater.inflate(R.layout.fragment_home_page, paramViewGroup, false);
        // Runs before setStatusBarTransparent because that method replaces titleLine's layout
        // params and needs titleLine to be found first; this also overrides the 130-pixel height
        // set inside initViews.
        initViews();
        // 状态栏设置为透明
        setStatusBarTransparent(getActivity());
        // Also sets loginPrefs, which onResume and handleHomeData read later.
        initListsAndBanner();
        startLocation();
        setupBannerLayoutListener();
        resumeReceiver = new ResumeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("main_onresume");
        // The receiver lets the host activity's resume event reach this fragment while it is
        // shown, since a fragment switched by show and hide gets no resume call of its own.
        getActivity().registerReceiver(resumeReceiver, filter);

        return rootView;
    }

    private void initListsAndBanner() {
        // Cached once and reused, so account and mobile lookups read the same preference store.
        loginPrefs = PreferenceStore.getInstance("login_info");
        this.orderList = (MyListView) rootView.findViewById(R.id.lv_orders);
        this.orderList.setOnItemClickListener(this);
        // The adapter and the fragment share the orders list; see the field comment.
        this.orderAdapter = new OrderAdapter(this.orders, getActivity());
        this.orderAdapter.setListener(this);
        this.orderList.setAdapter(this.orderAdapter);
        this.banner = (RollPagerView) rootView.findViewById(R.id.view_pager);
        this.bannerAdapter = new ImageNormalAdapter();
        this.banner.setAdapter(this.bannerAdapter);
        this.banner.setOnItemClickListener(new OnRollItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Depends on ads holding the same items, in the same order, as the adapter data;
                // handleHomeData fills both from the same adsList.
                String url = ads.get(position).getUrl();
                // A null or whitespace-only url makes the banner tap do nothing.
                if (url != null && url.trim().length() != 0) {
                    Intent i = new Intent(getActivity(), AdsActivity.class);
                    i.putExtra("url", ads.get(position).getUrl());
                    i.putExtra("title", ads.get(position).getTitle());
                    startActivity(i);
                }
            }
        });
    }

    private void startLocation() {
        // Given the application context, so the client does not keep the activity alive.
        locationClient = new AMapLocationClient(getActivity().getApplicationContext());
        locationClient.setLocationListener(this);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setNeedAddress(true);
        // Continuous mode with a twenty-second interval (20 * 1000 ms); mock locations are
        // refused, and each fix or error arrives in onLocationChanged.
        locationOption.setOnceLocation(false);
        locationOption.setWifiActiveScan(true);
        locationOption.setMockEnable(false);
        locationOption.setInterval(20 * 1000);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    private void initViews() {
        topRoot = (PercentFrameLayout) rootView.findViewById(R.id.fly_top_root);
        titleText = (TextView) rootView.findViewById(R.id.tv_title_name);
        registerTip = (TextView) rootView.findViewById(R.id.tv_register_tip);
        shareButton = (ImageView) rootView.findViewById(R.id.iv_home_share);
        scrollView = (ObservableScrollView) rootView.findViewById(R.id.home_scrollview);
        useCarIcon = (ImageView) rootView.findViewById(R.id.iv_use_car);
        ImageView longRentIcon = (ImageView) rootView.findViewById(R.id.iv_long_rent);

        titleLine = (RelativeLayout) rootView.findViewById(R.id.title_line);
        longRentLayout = (LinearLayout) rootView.findViewById(R.id.rly_long_rent);
        shareLayout = (LinearLayout) rootView.findViewById(R.id.ly_share_recommand);
        nearbySiteLayout = (LinearLayout) rootView.findViewById(R.id.ly_nearby_site);
        registerShowLayout = (LinearLayout) rootView.findViewById(R.id.ly_register_show);
        registerButton = (ImageView) rootView.findViewById(R.id.iv_to_register);
        registerIcon = (ImageView) rootView.findViewById(R.id.iv_register_icon);
        numText2 = (TextView) rootView.findViewById(R.id.tv_num_2);
        numText3 = (TextView) rootView.findViewById(R.id.tv_num_3);
        authTipText = (TextView) rootView.findViewById(R.id.tv_auth_tip);
        numIcon1 = (ImageView) rootView.findViewById(R.id.iv_home_num_1);
        numIcon2 = (ImageView) rootView.findViewById(R.id.iv_home_num_2);
        numIcon3 = (ImageView) rootView.findViewById(R.id.iv_home_num_3);
        lineIcon1 = (ImageView) rootView.findViewById(R.id.iv_home_line_1);
        lineIcon2 = (ImageView) rootView.findViewById(R.id.iv_home_line_2);
        lineIcon3 = (ImageView) rootView.findViewById(R.id.iv_home_line_3);

        shareLayout.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        FrameLayout.LayoutParams titleLineParams = (FrameLayout.LayoutParams) titleLine.getLayoutParams();
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topRoot.getLayoutParams();
        // The header height is the px540 dimension plus the status bar height, so the header
        // reaches under the transparent status bar set up later.
        topParams.height = (int) getActivity().getResources().getDimension(R.dimen.px540) + ScreenUtils.getStatusBarHeight(getActivity());
        // The new params are applied only on API 21 and above, the same levels where
        // setStatusBarTransparent makes the status bar see-through.
        if (Build.VERSION.SDK_INT >= 21) {
            titleLineParams.height = 130;
            titleLine.setLayoutParams(titleLineParams);
            topRoot.setLayoutParams(topParams);
        }
    }

    /**
     * Called on every onResume; setting the same listeners again just replaces them, so repeated
     * calls are harmless.
     */
    private void initMenuClicks() {

        rootView.findViewById(R.id.ll_business_promotion).setOnClickListener(this);
        rootView.findViewById(R.id.ll_question).setOnClickListener(this);
        rootView.findViewById(R.id.ll_rent).setOnClickListener(this);
        rootView.findViewById(R.id.ll_charge).setOnClickListener(this);
        rootView.findViewById(R.id.ll_stop).setOnClickListener(this);
        rootView.findViewById(R.id.ll_buy_car).setOnClickListener(this);
        longRentLayout.setOnClickListener(this);

        PreferenceStore mapInfo = PreferenceStore.getInstance("map_info");
        loginPrefs.getAccount();
        mapInfo.isGuide();
    }

    /**
     * Fires the first tick after 1,000 ms and then every 60,000 ms. TimerTask runs on the timer's
     * own thread, so it only posts a message and leaves the real work to the main-thread handler.
     */
    private void startRefreshTimer() {
        this.refreshTimer = new Timer();
        this.refreshTask = new TimerTask() {
            @Override
            public void run() {
                Message m = new Message();
                m.what = 1;
                handler.sendMessage(m);
            }
        };
        this.refreshTimer.schedule(this.refreshTask, 1000, 60000);
    }

    /**
     * On the "main_onresume" broadcast, and only while this fragment is not hidden, it restores
     * the title styling and calls onResume directly, which restarts the refresh timer.
     */
    private class ResumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("main_onresume".equals(intent.getAction()) && !isHidden()) {
                updateTitleAlpha(scrollY);
                onResume();
            }
        }
    }

    /**
     * Waits for the first layout pass, because titleLine.getHeight() returns 0 before the view is
     * measured.
     */
    private void setupBannerLayoutListener() {
        this.banner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself at once so the height is captured only once, not on every later
                // layout.
                banner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                titleHeight = titleLine.getHeight();
                // The scroll listener is attached only now, so updateTitleAlpha never runs from
                // scrolling with titleHeight still 0.
                scrollView.setScrollViewListener(HomePageFragment.this);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is used when opening the rent map, rent settlement, using-car and
        // long-rent screens; coming back from any of them refreshes the home data at once instead
        // of waiting up to a minute for the timer.
        if (requestCode == 100) {
            requestNearbyData();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_to_register:
                // The value was set by the last handleHomeData; before any response it is 1, so
                // the registration page opens.
                if (this.registerStatus == 1) {
                    intent = new Intent(getActivity(), HtmlActivity.class);
                    intent.putExtra("url", ApiUrls.goRegisterUrl);
                    intent.putExtra("is_return", true);
                    intent.putExtra("equipment", DeviceUtils.getEquipment());
                    startActivity(intent);
                } else if (this.registerStatus == 2) {
                    intent = new Intent(getActivity(), AuthenticationActivity.class);
                    intent.putExtra("identityAuthenticateStatus", authStatus);
                    intent.putExtra("refusedReason", refusedReason);
                    startActivity(intent);
                } else if (this.registerStatus == 3) {
                    intent = new Intent(getActivity(), DepositRechargeActivity.class);
                    intent.putExtra("holdAmount", 0.0);
                    // Passes the server's deposit amount when known; otherwise 599 is sent.
                    intent.putExtra("rechargeAmount", depositAmount == null ? 599 : depositAmount);
                    startActivity(intent);
                }
                break;

            case R.id.ly_share_recommand:
                // With no stored account the user is sent to login; request code 0 is ignored by
                // onActivityResult, so no refresh follows.
                if (TextUtils.isEmpty(PreferenceStore.getInstance("login_info").getAccount())) {
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(i, 0);
                } else {
                    startActivity(new Intent(getActivity(), ShareActivity.class));
                }
                break;
            case R.id.ll_business_promotion:
                intent = new Intent(getActivity(), HtmlActivity.class);
                intent.putExtra("url", ApiUrls.chargingRulesUrl);
                startActivity(intent);
                break;
            case R.id.ll_question:
                intent = new Intent(getActivity(), HtmlActivity.class);
                intent.putExtra("url", ApiUrls.faqUrl);
                startActivity(intent);
                break;
            case R.id.ll_buy_car:
                intent = new Intent(getActivity(), HtmlBuyCarActivity.class);
                intent.putExtra("url", ApiUrls.buyCarUrl);
                startActivity(intent);
                break;
            case R.id.ll_rent:
                // With no rental order the rent map opens for result 100.
                if (this.carRentList == null || this.carRentList.size() == 0) {
                    startActivityForResult(new Intent(getActivity(), RentCarMapActivity.class),
                            100);
                    return;
                }
                // Only the first rental order is checked: status "6" opens the rent map, "8" opens
                // settlement, and any other status leaves the tap with no effect.
                CarInfoRent car = this.carRentList.get(0);
                if ("6".equals(car.getOrderStatus())) {
                    startActivityForResult(new Intent(getActivity(), RentCarMapActivity.class),
                            100);
                    return;
                }
                if ("8".equals(car.getOrderStatus())) {
                    intent = new Intent(getActivity(), ReturnCarSettlementActivity.class);
                    intent.putExtra("orderNo", car.getOrderNo());
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.ll_charge:
                 startActivity(new Intent(getActivity(), ChargeSiteInfoToMapActivity.class));
                break;

            case R.id.ll_stop:
                if (orderAdapter != null) {
                    // When the adapter flag is true, a tip dialog is shown instead of the parking
                    // map; handleHomeData sets the flag to false after each parsed response.
                    if (orderAdapter.getFlag()) {
                        // The dialog gets an empty message, and its confirm button only closes it.
                        final ParkRentcarTipDialog dialog = new ParkRentcarTipDialog(getActivity(), "");
                        dialog.setOnBtnListener(new ParkRentcarTipDialog.OkListener() {
                            @Override
                            public void onConfirm() {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        startActivity(new Intent(getActivity(), ParkingSiteInfoToMapActivity.class));
                    }
                } else {
                    startActivity(new Intent(getActivity(), ParkingSiteInfoToMapActivity.class));
                }
                break;
            case R.id.rly_long_rent:
                intent = new Intent(getActivity(), LongRentCarTypeActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the periodic refresh for good once the fragment itself is destroyed.
        this.refreshTimer.cancel();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check plus nulling out the field make a second teardown skip the client.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        if (resumeReceiver != null) {
            // Pairs with the registerReceiver call in onCreateView on the same activity.
            getActivity().unregisterReceiver(resumeReceiver);
        }
    }

    @Override
    public void onError(VolleyError e, int tag) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Calls the lifecycle methods directly so that show and hide act like pause and resume,
        // and showing again restarts the timer through onResume.
        if (hidden) {
            onStop();
        } else {
            updateTitleAlpha(scrollY);
            onResume();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes orders, the list the adapter displays.
        Order o = orders.get(position);
        // Long-rent orders are checked before the type is parsed, because they go to their own
        // screen whatever their type field says.
        if (o.isLongRent()) {
            Intent intent = new Intent(getActivity(), LongRentUsingCarActivity.class);
            startActivityForResult(intent, 100);
            return;
        }
        // The type must be a numeric string; 1 is handled by status, 2 is parking, 3 is a
        // reservation, and 4 is a rental (toOrder writes "4"). Any other number does nothing.
        int type = Integer.parseInt(o.getType());
        Intent intent;
        switch (type) {
            case 1:
                openOrderByStatus(o);
                break;
            case 2:
                // A parking order with status "6" opens the parking screen; otherwise an unpaid
                // order (pay status "0") opens the payment screen and any other pay status opens
                // the detail screen.
                if ("6".equals(o.getOrderStatus())) {
                    intent = new Intent(getActivity(), ParkingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order", o);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    if ("0".equals(o.getPayStatus())) {
                        intent = new Intent(getActivity(), ParkNPOrderActivity.class);
                        intent.putExtra("orderNo", o.getOrderNo());
                        intent.putExtra("position", position);
                        // A request code of -1 means no result is delivered, so returning from
                        // this screen does not trigger the code-100 refresh.
                        startActivityForResult(intent, -1);
                    } else {
                        intent = new Intent(getActivity(), ParkOrderDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("order", o);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
                break;
            case 3:
                // Reservations split on pay status alone: "0" opens the order detail screen,
                // anything else opens the reserve detail screen, and both receive the whole order.
                if ("0".equals(o.getPayStatus())) {
                    intent = new Intent(getActivity(), ReserveOrderDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order", o);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), ReserveDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order", o);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case 4:
                // Status "6" opens the using-car screen for result 100; any other status goes
                // straight to settlement with the order number.
                if ("6".equals(o.getOrderStatus())) {
                    intent = new Intent(getActivity(), UsingCarActivity.class);
                    startActivityForResult(intent, 100);
                } else {
                    intent = new Intent(getActivity(), ReturnCarSettlementActivity.class);
                    intent.putExtra("orderNo", o.getOrderNo());
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A fix with a nonzero error code is dropped, so the last saved coordinates stay in use.
        if (aMapLocation.getErrorCode() != 0) return;
        // The doubles are turned into strings by concatenation, for example 30.5 becomes "30.5".
        String latitude = "" + aMapLocation.getLatitude();
        String longitude = "" + aMapLocation.getLongitude();
        MyApplication.getInstance().saveLocation(latitude, longitude);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling the timer here stops minute ticks while the screen is in the background.
        if (null != this.refreshTimer)
            this.refreshTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitleAlpha(scrollY);
        // Any running timer is cancelled before a new one starts, so only one timer runs even
        // though onResume is also called by the receiver and by onHiddenChanged.
        if (null != this.refreshTimer)
            this.refreshTimer.cancel();
        startRefreshTimer();
        initMenuClicks();
        // When offline, the list is rebuilt from the rental order cached by the last
        // handleHomeData; all other orders are left out until a response arrives.
        if (!CommonUtils.isNetworkConnected(getActivity())) {
            carRentList.clear();
            orders.clear();
            CarInfoRent cf = loginPrefs.loadCarInfo();
            if (cf != null) {
                carRentList.add(cf);
                // toOrder expects the cached car's mileage to be a numeric string.
                orders.add(toOrder(carRentList.get(0)));
            }
            orderAdapter.setOrders(orders);
            orderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            updateTitleAlpha(scrollY);
        }
    }

    /**
     * Rebuilds the whole screen from one home-list response: the order lists, the progress strip,
     * the banner, the two nearest-site cards and the order rows, in that order. A JSONException
     * anywhere jumps to the catch block, which skips every later step.
     */
    private void handleHomeData(JSONObject object) {
        if (object != null) {
            try {
                int code = object.getInt(Constants.codeKey);
                // All three lists are cleared before parsing, so each response replaces the
                // earlier state instead of adding to it.
                if (items != null)
                    items.clear();
                if (orders != null)
                    orders.clear();
                if (carRentList != null)
                    carRentList.clear();
                // A code other than 1 shows the server message, but parsing still goes on with
                // whatever data came back.
                if (code != 1)
                    ToastUtil.showToast(getActivity(), object.getString(Constants.msgKey));
                // A missing "data" object throws here, and the catch then redraws the list from
                // the lists just cleared, leaving it empty.
                JSONObject data = object.getJSONObject("data");
                // Stored in a static field of MyApplication, where other screens can read it.
                MyApplication.isOrderShareGiveCoupon = data.getString("isOrderShareGiveCoupon");

                parks = JsonUtils.parseList(object, Park.class, "userParkList");
                piles = JsonUtils.parseList(object, Pipe.class, "userPileList");

                // Parks come first and piles follow in items.
                items.addAll(parks);
                items.addAll(piles);

                // Puts back the default visibility and colours of the strip before the branches
                // below change only what their case needs; without this, a state from an earlier
                // response would carry over.
                registerButton.setVisibility(View.VISIBLE);
                authTipText.setVisibility(View.GONE);
                registerTip.setTextColor(getActivity().getResources().getColor(R.color.text_020A2F));
                numText2.setTextColor(getActivity().getResources().getColor(R.color.text_999999));
                numText3.setTextColor(getActivity().getResources().getColor(R.color.text_999999));
                // No stored mobile number means the user is not registered, so step one is shown
                // with registerStatus 1.
                if (NumberUtils.isBlankOrNull(this.loginPrefs.getMobile())) {
                    this.registerStatus = 1;

                    this.registerShowLayout.setVisibility(View.VISIBLE);
                    this.nearbySiteLayout.setVisibility(View.GONE);

                    lineIcon1.setImageResource(R.drawable.home_line_02);
                    lineIcon2.setImageResource(R.drawable.home_line_03);
                    lineIcon3.setImageResource(R.drawable.home_line_03);
                    numIcon3.setImageResource(R.drawable.home_num_icon03);
                    numIcon2.setImageResource(R.drawable.home_num_icon02);

                    registerIcon.setImageResource(R.drawable.home_unregistered);
                    registerTip.setText("注册立享1减4小时租车");
                    registerButton.setImageResource(R.drawable.home_register_icon);

                } else {
                    // userStatus arrives as a JSON string inside data, so it is parsed a second
                    // time here; an empty value shows the nearby-site section instead.
                    if (!NumberUtils.isBlankOrNull(data.getString("userStatus"))) {
                        JSONObject userStatus = new JSONObject(data.getString("userStatus"));
                        authStatus = userStatus.getString("userAuthStatus");
                        refusedReason = userStatus.getString("refusedReason");
                        String refusedReasonDesc = userStatus.getString("refusedReasonDesc");
                        this.depositPayStatus = userStatus.getString("depositPayStatus");
                        // getDouble throws if depositAmount is missing, which ends the whole
                        // method through the outer catch.
                        this.depositAmount = userStatus.getDouble("depositAmount");

                        if (!NumberUtils.isBlankOrNull(authStatus)) {
                            // Auth status "1" moves on to the deposit check; any other non-blank
                            // value lands on the identity step with registerStatus 2.
                            if ("1".equals(authStatus)) {
                                // A blank deposit status is treated as nothing due, so the nearby
                                // sites are shown.
                                if (NumberUtils.isBlankOrNull(this.depositPayStatus)) {
                                    nearbySiteLayout.setVisibility(View.VISIBLE);
                                    registerShowLayout.setVisibility(View.GONE);
                                } else {
                                    // The deposit status is compared as a number, so "0" and "0.0"
                                    // both count as unpaid and show step three with registerStatus
                                    // 3; any other number shows the nearby sites.
                                    if (NumberUtils.compareDoubles(Double.valueOf(this.depositPayStatus).doubleValue(), 0) == 0) {
                                        registerStatus = 3;

                                        numText2.setTextAppearance(getActivity(), R.style.green_00C5BE_12);
                                        numText3.setTextAppearance(getActivity(), R.style.gay_999999_12);

                                        lineIcon1.setImageResource(R.drawable.home_line_01);
                                        lineIcon2.setImageResource(R.drawable.home_line_01);
                                        lineIcon3.setImageResource(R.drawable.home_line_02);
                                        numIcon1.setImageResource(R.drawable.home_auth_ok);
                                        numIcon2.setImageResource(R.drawable.home_auth_ok);
                                        numIcon3.setImageResource(R.drawable.home_num_icon03_pre);

                                        registerIcon.setImageResource(R.drawable.home_deposit_tip);
                                        registerTip.setText("缴纳599元租车押金");
                                        registerButton.setImageResource(R.drawable.home_deposit);

                                        nearbySiteLayout.setVisibility(View.GONE);
                                        registerShowLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        nearbySiteLayout.setVisibility(View.VISIBLE);
                                        registerShowLayout.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                registerStatus = 2;
                                nearbySiteLayout.setVisibility(View.GONE);
                                registerShowLayout.setVisibility(View.VISIBLE);

                                numText2.setTextAppearance(getActivity(), R.style.green_00C5BE_12);
                                numText3.setTextAppearance(getActivity(), R.style.gay_999999_12);

                                registerIcon.setImageResource(R.drawable.home_auth_tip);
                                lineIcon1.setImageResource(R.drawable.home_line_01);
                                lineIcon2.setImageResource(R.drawable.home_line_02);
                                lineIcon3.setImageResource(R.drawable.home_line_03);
                                numIcon1.setImageResource(R.drawable.home_auth_ok);
                                numIcon2.setImageResource(R.drawable.home_num_icon02_pre);
                                numIcon3.setImageResource(R.drawable.home_num_icon03);
                                // Inside the identity step, "-1" asks the user to start
                                // verification, "0" shows the pending state, "2" shows the
                                // rejection reason, and "3" flags an expired licence; any other
                                // value keeps only the shared step-two styling.
                                if ("-1".equals(authStatus)) {

                                    registerTip.setText("去完成身份认证");
                                    registerButton.setImageResource(R.drawable.home_no_auth);
                                    registerIcon.setVisibility(View.VISIBLE);
                                } else if ("0".equals(authStatus)) {

                                    registerIcon.setVisibility(View.VISIBLE);
                                    registerTip.setText("审核中");
                                    registerTip.setTextSize(15);
                                    registerTip.setTextColor(getActivity().getResources().getColor(R.color.text_020A2F));
                                    authTipText.setVisibility(View.VISIBLE);
                                    authTipText.setTextSize(12);
                                    authTipText.getPaint().setFakeBoldText(false);
                                    authTipText.setText("如需加急审核，请联系客服400-000-0000");
                                    authTipText.setTextColor(getActivity().getResources().getColor(R.color.text_999999));
                                    // While under review the register button is hidden, so the
                                    // strip cannot be tapped.
                                    registerButton.setVisibility(View.GONE);
                                    registerIcon.setImageResource(R.drawable.home_auth_ing);
                                } else if ("2".equals(authStatus)) {
                                    registerIcon.setVisibility(View.GONE);
                                    authTipText.setVisibility(View.VISIBLE);
                                    // The reason text comes from refusedReasonDesc, while the
                                    // code-like refusedReason field is what onClick passes to the
                                    // authentication screen.
                                    authTipText.setText("原因：" + refusedReasonDesc);
                                    authTipText.setTextSize(12);
                                    authTipText.getPaint().setFakeBoldText(true);
                                    authTipText.setTextColor(getActivity().getResources().getColor(R.color.main_color));

                                    registerTip.setText("您的身份认证未通过");
                                    registerTip.setTextSize(12);
                                    registerTip.setTextColor(getActivity().getResources().getColor(R.color.main_color));
                                    registerButton.setImageResource(R.drawable.home_auth);

                                } else if ("3".equals(authStatus)) {
                                    registerIcon.setVisibility(View.VISIBLE);
                                    registerTip.setText("驾驶证已过期");
                                    registerTip.setTextColor(getActivity().getResources().getColor(R.color.text_ff9640));
                                    registerButton.setImageResource(R.drawable.home_auth);

                                }
                            }

                        }
                    } else {
                        nearbySiteLayout.setVisibility(View.VISIBLE);
                        registerShowLayout.setVisibility(View.GONE);
                    }

                }
                //广告设置
                ArrayList<Ads> adsList = JsonUtils.parseList(object, Ads.class, "adsList");

                // Keeps the last banner list between launches, so an unchanged list does not
                // rebuild the banner.
                SerializedPrefs sp = new SerializedPrefs(getActivity(), "home_ads_list");

                boolean isSame = false;
                ArrayList<Ads> ac;
                if (sp.getObject("HomeADList") != null && (ac = (ArrayList<Ads>) sp.getObject("HomeADList")) != null && adsList != null) {
                    // isSame is true only when both lists have the same images in the same
                    // order. So the banner is rebuilt whenever any image differs.
                    isSame = ac.size() == adsList.size();
                    for (int ai = 0; isSame && ai < ac.size(); ai++) {
                        if (!ac.get(ai).getPreImg().equals(adsList.get(ai).getPreImg())) {
                            isSame = false;
                        }
                    }

                }

                // Only on a change are ads, the adapter data and the cache all replaced from the
                // same adsList, which keeps banner click positions matching.
                if (!isSame) {
                    this.ads.clear();
                    this.ads.addAll(adsList);
                    this.bannerAdapter.setData(getContext(), adsList);

                    // The dot indicator is set only for two or more ads; a single ad or none
                    // removes it.
                    if (adsList.size() > 1) {
                        IconHintView hintView = new IconHintView(getActivity(), R.drawable.icon_home_dian02, R.drawable.icon_home_dian01, 0);
                        this.banner.setHintView(hintView);
                        this.banner.setHintPadding(0, 0, 0, (int) (getActivity().getResources().getDimension(R.dimen.px60)));
                    } else {
                        this.banner.setHintView(null);
                    }

                    this.bannerAdapter.notifyDataSetChanged();
                    sp.putObject("HomeADList", adsList);
                }

                // Covers a list that matches the cache while this fragment has not filled ads yet,
                // such as the first load after a restart; without it the banner would stay empty.
                if (this.ads.size() <= 0) {
                    this.ads.addAll(adsList);

                    if (adsList.size() > 1) {
                        IconHintView hintView = new IconHintView(getActivity(), R.drawable.icon_home_dian02, R.drawable.icon_home_dian01, 0);
                        this.banner.setHintView(hintView);
                        this.banner.setHintPadding(0, 0, 0, (int) (getActivity().getResources().getDimension(R.dimen.px60)));
                    } else {
                        this.banner.setHintView(null);
                    }
                    this.bannerAdapter.setData(getContext(), adsList);
                    this.bannerAdapter.notifyDataSetChanged();

                }

                JSONObject nearestSiteData = null;
                // Each lookup has its own try, so a missing key leaves only that object null and
                // the rest of the method still runs.
                try {
                    nearestSiteData = data.getJSONObject("nearestSite");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject chargeSiteObj = null;
                try {
                    chargeSiteObj = nearestSiteData.getJSONObject("chargeSite");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject rentSiteObj = null;
                try {
                    rentSiteObj = nearestSiteData.getJSONObject("rentSite");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reset before parsing, so a site missing from this response hides its card
                // instead of showing stale data.
                this.chargeSite = null;
                this.rentSite = null;
                if (chargeSiteObj != null) {

                    // The JSON is serialized again and mapped onto the bean with fastjson.
                    this.chargeSite = JSON.parseObject(chargeSiteObj.toString(), Site.class);
                }
                if (rentSiteObj != null) {

                    this.rentSite = JSON.parseObject(rentSiteObj.toString(), SiteRent.class);
                }

                LinearLayout rly_recent_rent_site = (LinearLayout) rootView.findViewById(R.id.rl_recent_rent_site);
                LinearLayout rly_recent_charge_site = (LinearLayout) rootView.findViewById(R.id.rl_recent_charge_site);
                LinearLayout charge_line = (LinearLayout) rootView.findViewById(R.id.ly_charge_line);
                LinearLayout ly_no_rentsite = (LinearLayout) rootView.findViewById(R.id.ly_no_rentsite);
                LinearLayout ly_no_chargesite = (LinearLayout) rootView.findViewById(R.id.ly_no_chargesite);
                ImageView iv_other_rentsite = (ImageView) rootView.findViewById(R.id.iv_other_rentsite);
                ImageView iv_other_chargesite = (ImageView) rootView.findViewById(R.id.iv_other_chargesite);

                // The click listeners are set again on each response but read rentSite and
                // chargeSite when tapped, so they follow the latest values.
                rly_recent_rent_site.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getActivity(), RentSiteDetailActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("siteRent", rentSite);
                        i.putExtras(b);
                        startActivity(i);
                    }
                });
                rly_recent_charge_site.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getActivity(), SiteDetailActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("siteBean", chargeSite);
                        i.putExtras(b);
                        startActivity(i);
                    }
                });
                iv_other_rentsite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opened for result 100, so returning from the rent map refreshes the home
                        // data.
                        startActivityForResult(new Intent(getActivity(), RentCarMapActivity.class),
                                100);
                    }
                });
                iv_other_chargesite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), ChargeSiteInfoToMapActivity.class));
                    }
                });
                rootView.findViewById(R.id.iv_recent_site_right).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getActivity(), RentSiteDetailActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("siteRent", rentSite);
                        i.putExtras(b);
                        startActivity(i);
                    }
                });
                rootView.findViewById(R.id.iv_charge_recent_site_right).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getActivity(), SiteDetailActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("siteBean", chargeSite);
                        i.putExtras(b);
                        startActivity(i);
                    }
                });
                // 设置租车地点
                if (this.rentSite != null) {
                    rly_recent_rent_site.setVisibility(View.VISIBLE);
                    ly_no_rentsite.setVisibility(View.GONE);
                    ((TextView) rootView.findViewById(R.id.tv_rent_site_name)).setText(NumberUtils.emptyIfNull(this.rentSite.getName()));
                    // Site type "5" uses a different marker icon; every other type uses the
                    // default one.
                    if ("5".equals(this.rentSite.getSiteType())) {
                        useCarIcon.setImageResource(R.drawable.map_suiyi);
                    } else {
                        useCarIcon.setImageResource(R.drawable.shouye_zuijin);
                    }
                    PreferenceStore mapPreference = PreferenceStore.getInstance("map_info");
                    DecimalFormat df = new DecimalFormat("0.0");
                    // Longitude comes from getStoredValue and latitude from getStoredText on the
                    // same "map_info" store, and the same pairing is used when the request is
                    // built.
                    String distance = DistanceUtils.calculateDistance(mapPreference.getStoredValue("lng"), mapPreference
                            .getStoredText("lat"), this.rentSite.getLongitude(), this.rentSite.getLatitude());
                    // The distance string must be numeric, or BigDecimal throws.
                    BigDecimal b = new BigDecimal(distance);
                    // Formatting with "0.0" keeps one decimal using the default half-even
                    // rounding, so "1.26" becomes "1.3" and "1.25" becomes "1.2".
                    String distanceText = df.format(b);
                    ((TextView) rootView.findViewById(R.id.tv_rent_distance)).setText(NumberUtils.formatDistanceCn
                            (distanceText));
                    ((TextView) rootView.findViewById(R.id.tv_rent_address)).setText(""
                            + NumberUtils.emptyIfNull((this.rentSite.getAddress())));
                    ((TextView) rootView.findViewById(R.id.tv_rent_num)).setText(
                            "" + this.rentSite.getUsableCarAmount());
                } else {

                    rly_recent_rent_site.setVisibility(View.GONE);
                    ly_no_rentsite.setVisibility(View.VISIBLE);
                }
                // 设置桩地点
                if (this.chargeSite != null) {
                    rly_recent_charge_site.setVisibility(View.VISIBLE);
                    ly_no_chargesite.setVisibility(View.GONE);
                    // The divider line stays visible whether or not a charging site exists.
                    charge_line.setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(R.id.tv_charge_site_name)).setText(this.chargeSite.getSiteName());
                    PreferenceStore mapPreference = PreferenceStore.getInstance("map_info");
                    DecimalFormat df = new DecimalFormat("0.0");
                    String distance = DistanceUtils.calculateDistance(mapPreference.getStoredValue("lng"), mapPreference
                            .getStoredText("lat"), this.chargeSite.getSiteLng(), this.chargeSite.getSiteLat());
                    BigDecimal b = new BigDecimal(distance);
                    String distanceText = df.format(b);
                    ((TextView) rootView.findViewById(R.id.tv_charge_distance)).setText(NumberUtils.formatDistanceCn
                            (distanceText));
                    ((TextView) rootView.findViewById(R.id.tv_charge_address)).setText(this.chargeSite.getSiteAddress());
                    ((TextView) rootView.findViewById(R.id.tv_charge_able_num)).setText("" + (this.chargeSite
                            .getFreeFastPileNum() + this.chargeSite.getFreeSlowPileNum()));
                } else {

                    charge_line.setVisibility(View.VISIBLE);
                    rly_recent_charge_site.setVisibility(View.GONE);
                    ly_no_chargesite.setVisibility(View.VISIBLE);
                }
                // 租车订单列表
                List<CarInfoRent> rl = JsonUtils.parseList(object, CarInfoRent.class, "rentOrdersList");
                // A missing list parses to null and is skipped, leaving carRentList empty.
                if (rl != null) {
                    for (int i = 0; i < rl.size(); i++) {
                        CarInfoRent c = rl.get(i);
                        carRentList.add(c);
                    }
                }
                if (carRentList != null && carRentList.size() != 0) {
                    // Only the first rental order becomes a list row, and it goes first, ahead of
                    // all other orders.
                    orders.add(toOrder(carRentList.get(0)));
                    // 租车信息保存
                    PreferenceStore loginPreferences = PreferenceStore.getInstance("login_info");
                    // Cached so that the offline path in onResume can show this order again.
                    loginPreferences.saveCarInfo(carRentList.get(0));
                }

                // 其它订单列表
                ArrayList<Order> ol = JsonUtils.parseList(object, Order.class, "ordersList");

                Order longRentUsingOrder = JsonUtils.parseObject(object, Order.class, "longRentUsingOrder");

                if (ol != null) {
                    // Other orders follow the rental row in server order.
                    orders.addAll(ol);
                }
                if (longRentUsingOrder != null) {
                    CacheManager manager = CacheManager.get(getActivity());
                    // The old cached long-rent order is removed first, so the cache always holds
                    // the latest one.
                    manager.remove(Constants.longRentOrderKey);
                    // Marking it as long-rent sends taps on it to the long-rent screen in
                    // onItemClick.
                    longRentUsingOrder.setLongRent(true);
                    manager.put(Constants.longRentOrderKey, longRentUsingOrder);
                    // The long-rent order always comes last in the list.
                    orders.add(longRentUsingOrder);
                }
                // Clearing the flag sends the parking menu straight to the map after each parsed
                // response.
                orderAdapter.setFlag(false);
                orderAdapter.setOrders(orders);
                orderAdapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
                // The partly filled lists are still shown, so the list matches whatever was parsed
                // before the failure.
                orderAdapter.notifyDataSetChanged();
            }
        }
    }

    public void onMainActivityVisible(MainActivity mainActivity) {
    }

    public void onRefreshTick() {

        requestNearbyData();
    }

    /**
     * Posts the stored coordinates with a search radius of "10000" under tag 1; the answer comes
     * back through onSuccess to handleHomeData.
     */
    public void requestNearbyData() {
        try {
            PreferenceStore mapInfo = PreferenceStore.getInstance("map_info");

            // The toast appears only when a coordinate is missing and location services are off;
            // the request is still sent afterwards with whatever values are stored.
            if ((NumberUtils.isBlankOrNull(mapInfo.getStoredText("lat")) || NumberUtils.isBlankOrNull(mapInfo
                    .getStoredValue("lng"))) && !new PermissionHelper(getActivity()).isLocationServiceEnabled()) {
                ToastUtil.showToast(getActivity(), "请开启手机的位置服务");
            }

            JSONObject params = new JSONObject();
            params.put("lat", mapInfo.getStoredText("lat"));
            params.put("lng", mapInfo.getStoredValue("lng"));
            params.put("kil", "10000");

            ApiClient.post(getActivity(), ApiUrls.homeListV3, params, this, 1);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(getActivity(), "没有获取到定位数据");
        }
    }

    @Override
    public void onShortRentMoreClick() {
        // Request code 100 refreshes the home data on return.
        Intent intent = new Intent(getActivity(),UsingCarActivity.class);
        startActivityForResult(intent,100);
    }

    @Override
    public void onLongRentMoreClick() {
        Intent intent = new Intent(getActivity(),LongRentUsingCarActivity.class);
        startActivityForResult(intent,100);
    }

    @Override
    public void onCloseClick(Order o,boolean isLongRent) {
        // A close action sends the lock request, whose response (tag 4) may open the
        // forced-settlement dialog.
        requestOrderSettle(o,isLongRent);
    }

    @Override
    public void onOpenClick(Order o, boolean isLongRent) {
        // An open action sends the unlock request, whose response (tag 3) goes through
        // handleSettleResponse.
        requestOrderDetail(o,isLongRent);
    }

    @Override
    public void onSettleClick(String orderNo) {
        Intent intent = new Intent(getActivity(), ReturnCarSettlementActivity.class);
        intent.putExtra("orderNo", orderNo);
        startActivity(intent);
    }

    @Override
    public void onUnsettledParkingClick(Order order, String position) {
        // Only unpaid orders (pay status "0") react; the position is passed as a String here,
        // while onItemClick passes an int under the same key.
        if ("0".equals(order.getPayStatus())) {
            Intent intent = new Intent(getActivity(), ParkNPOrderActivity.class);
            intent.putExtra("orderNo", order.getOrderNo());
            intent.putExtra("position", position);
            startActivityForResult(intent, -1);
        }
    }

    /**
     * The order status must be a numeric string: 1 opens the live charging screen, 2 to 4 open the
     * charge status screen, and any other value does nothing.
     */
    private void openOrderByStatus(Order o) {
        Intent intent;
        int status = Integer.parseInt(o.getOrderStatus());
        switch (status) {
            case 1:
                intent = new Intent(getActivity(), ChargingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", o);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case 2:
            case 3:
            case 4:
                intent = new Intent(getActivity(), ChargeStatusActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("order", o);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }


    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Stored so updateTitleAlpha can be run again with the same offset on resume or when the
        // fragment is shown.
        this.scrollY = y;
        updateTitleAlpha(y);
    }

    /**
     * Maps the scroll offset to three bands. At the top the bar is clear with white text. Up to
     * two-thirds of titleHeight (integer division) it fades in. Beyond that it is solid white with
     * black text. Example: titleHeight 132 gives a limit of 88; y 66 gives scale 0.5 and alpha
     * 127, while y 100 is fully opaque. The fading band never passes about 170 alpha. With
     * titleHeight still 0, any positive y lands in the opaque band.
     */
    private void updateTitleAlpha(int y) {
        if (y <= 0) {
            titleLine.setBackgroundColor(Color.argb((int) 0, 255, 255, 255));
            titleText.setTextColor(Color.argb((int) 255, 255, 255, 255));
            shareButton.setImageResource(R.drawable.shouye_tuijian);
            // Going back to the top makes the status bar transparent again, which also puts back
            // the title bar's top margin.
            setStatusBarTransparent(getActivity());
        } else if (y > 0 && y <= (titleHeight * 2 / 3)) {
            float scale = (float) y / titleHeight;
            float alpha = (255 * scale);
            titleLine.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
            titleText.setTextColor(Color.argb((int) alpha, 0, 0, 0));
            shareButton.setImageResource(R.drawable.shouye_tuijian_pre);
            // The status bar fades together with the title bar, with dark icons requested.
            StatusBarCompat.setStatusBarColor(getActivity(), Color.argb((int) alpha, 255, 255, 255), true);
        } else if (y > 0 && y > (titleHeight * 2 / 3)) {
            titleLine.setBackgroundColor(Color.argb((int) 255, 255, 255, 255));
            titleText.setTextColor(Color.argb((int) 255, 0, 0, 0));
            StatusBarCompat.setStatusBarColor(getActivity(), ContextCompat.getColor(getActivity(), R.color.white), true);
        } else {
            titleLine.setBackgroundColor(Color.argb((int) 255, 255, 255, 255));
        }
    }
    /**
     * Records the order, shows the delayed loading dialog, and sends a GET to the long-rent or
     * short-rent lock URL with the order number appended, under tag 4.
     */
    public void requestOrderSettle(Order o,boolean isLongRet) {
        this.pendingOrder = o;
        LoadingDialog.showDelayed(getActivity());
        ApiClient.get(getActivity(), isLongRet ? ApiUrls.longRentCarLock + o.getOrderNo() : ApiUrls.rentCarLock + o.getOrderNo(), null, this, 4);
    }


    public void requestOrderDetail(Order o,boolean isLongRent) {
        this.pendingOrder = o;
        LoadingDialog.showDelayed(getActivity());
        // Same pattern with the unlock URLs under tag 3, which onSuccess sends to
        // handleSettleResponse.
        ApiClient.get(getActivity(), isLongRent ? ApiUrls.longRentCarUnlock + o.getOrderNo() : ApiUrls.rentCarUnlock + o.getOrderNo(), null, this, 3);
    }

    /**
     * On API 21 and above the layout extends under a transparent status bar, and titleLine gets a
     * new px88-high layout with a top margin equal to the status bar height, so the title sits
     * just below it. Below API 21 nothing changes.
     */
    public void setStatusBarTransparent(Activity context) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = context.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            int statusBarHeight = ScreenUtils.getStatusBarHeight(getActivity());
            FrameLayout.LayoutParams defaultLineParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                    .MATCH_PARENT, (int) getResources().getDimension(R.dimen.px88));
            defaultLineParams.setMargins(0, statusBarHeight, 0, 0);
            titleLine.setLayoutParams(defaultLineParams);
        }
    }
    /**
     * Kept in a field so the confirm listener can dismiss it and clear the reference.
     */
    TipDialog forceSettleDialog = null;

    public void handleSettleResponse(JSONObject json) {
        try {
            int status = json.getInt(Constants.codeKey);
            // Code 2001 with a pending order opens a dialog that cannot be cancelled; every other
            // code, success included, only shows the server message.
            if (2001 == status && null != this.pendingOrder) {
                forceSettleDialog = new TipDialog(getActivity(), R.style.transparentFrameWindowStyle);
                forceSettleDialog.setTipText(getString(R.string.force_tip2));
                forceSettleDialog.setSureText(getString(R.string.settle_tip));
                forceSettleDialog.setCancelable(false);
                forceSettleDialog.setCanceledOnTouchOutside(false);
                forceSettleDialog.setSureListener(new TipDialog.SureListener() {
                    @Override
                    public void onClick(View v) {
                        forceSettleDialog.dismiss();
                        forceSettleDialog = null;
                        Intent intent = new Intent(getActivity(), ReturnCarForceSettlementActivity.class);
                        Bundle bundle = new Bundle();
                        // pendingOrder is read when the button is tapped, so it is turned into the
                        // CarInfoRent bean the forced-settlement screen expects, together with its
                        // order number.
                        bundle.putSerializable("car", toCarInfoRent(pendingOrder));
                        bundle.putString("orderNo", pendingOrder.getOrderNo());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                forceSettleDialog.show();
            } else {
                ToastUtil.showToast(getActivity(), json.getString(Constants.msgKey));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as handleSettleResponse and handles the tag 4 (lock) responses.
     */
    public void showForceSettleDialog(JSONObject json) {
        try {
            int status = json.getInt(Constants.codeKey);
            if (2001 == status && null != this.pendingOrder) {
                forceSettleDialog = new TipDialog(getActivity(), R.style.transparentFrameWindowStyle);
                forceSettleDialog.setTipText(getString(R.string.force_tip2));
                forceSettleDialog.setSureText(getString(R.string.settle_tip));
                forceSettleDialog.setCancelable(false);
                forceSettleDialog.setCanceledOnTouchOutside(false);
                forceSettleDialog.setSureListener(new TipDialog.SureListener() {
                    @Override
                    public void onClick(View v) {
                        forceSettleDialog.dismiss();
                        forceSettleDialog = null;
                        Intent intent = new Intent(getActivity(), ReturnCarForceSettlementActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("car", toCarInfoRent(pendingOrder));
                        bundle.putString("orderNo", pendingOrder.getOrderNo());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                forceSettleDialog.show();
            } else {
                ToastUtil.showToast(getActivity(), json.getString(Constants.msgKey));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies an Order into a CarInfoRent for the forced-settlement screen; mileage turns from a
     * double into a string by concatenation, so 12.5 becomes "12.5".
     */
    private CarInfoRent toCarInfoRent(Order order) {
        CarInfoRent car = new CarInfoRent();
        car.setOrderNo(order.getOrderNo());
        car.setPlateNo(order.getPlateNo());
        car.setUseStartTime(order.getUseStartTime());
        car.setUseEndTime(order.getUseEndTime());
        car.setOrderStatus(order.getOrderStatus());
        car.setOrderAmount(order.getOrderAmount());
        car.setSurplusElectricity(order.getSurplusElectricity());
        car.setSurplusMileage(order.getSurplusMileage());
        car.setCarImages(order.getCarImages());

        car.setCarTypeName(order.getCarTypeName());
        car.setServiceTime(order.getServiceTime());
        car.setShouldPayAmount(order.getShouldPayAmount());

        car.setMileage(order.getMileage() + "");
        car.setTimeAmount(order.getTimeAmount());
        return car;
    }

    /**
     * Does the reverse of toCarInfoRent for the rental row and always sets type "4", so
     * onItemClick sends it to the rental branch.
     */
    private Order toOrder(CarInfoRent car) {
        Order order = new Order();
        order.setOrderNo(car.getOrderNo());
        order.setType("4");
        order.setPlateNo(car.getPlateNo());
        order.setUseStartTime(car.getUseStartTime());
        order.setUseEndTime(car.getUseEndTime());
        order.setOrderStatus(car.getOrderStatus());
        order.setOrderAmount(car.getOrderAmount());
        order.setSurplusElectricity(car.getSurplusElectricity());
        order.setSurplusMileage(car.getSurplusMileage());
        order.setCarImages(car.getCarImages());
        order.setCarTypeName(car.getCarTypeName());
        order.setShouldPayAmount(car.getShouldPayAmount());
        order.setServiceTime(car.getServiceTime());
        // The car's mileage must be a numeric string, or parseDouble throws; for example "12.5"
        // gives back 12.5.
        order.setMileage(Double.parseDouble(car.getMileage()));
        order.setTimeAmount(car.getTimeAmount());
        return order;
    }

    @Override
    public void onSuccess(JSONObject response, int tag) {

        // Tags pick the handler for each response: 1 is the home list, 3 the unlock result, 4 the
        // lock result; any other tag is ignored.
        switch (tag) {
            case 1:
                handleHomeData(response);
                break;
            case 3://租车开锁
                handleSettleResponse(response);
                break;
            case 4:
                showForceSettleDialog(response);
                break;
        }
    }

}
