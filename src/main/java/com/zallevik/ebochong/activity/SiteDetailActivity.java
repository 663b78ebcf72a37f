/*
 * Shows one charging site's details and lets a signed-in user start charging at a pile or reserve
 * a parking slot there. onCreate reads the Site from the intent and wires the views. Each onResume
 * fetches the site detail (request 1) and, when signed in, the user's current order (request 7);
 * every response comes back through onSuccess, which dispatches on the request id. The site
 * response fills the header, fees and banner, then splits piles into fast and slow lists whose
 * adapter callbacks set selectedPile, the pile that goToPay and the reservation dialog later use.
 * The static MyApplication.currentOrder and enabledFlag decide whether a tap resumes an existing
 * order instead of starting a new one.
 */
package com.zallevik.ebochong.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zallevik.ebochong.Bean.Ads;
import com.zallevik.ebochong.Bean.Charge;
import com.zallevik.ebochong.Bean.EqpInfoDataBean;
import com.zallevik.ebochong.Bean.Order;
import com.zallevik.ebochong.Bean.ParkFeePeriodRule;
import com.zallevik.ebochong.Bean.ReserveBean;
import com.zallevik.ebochong.Bean.Site;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.EqpChargeAdapter;
import com.zallevik.ebochong.adapter.ImageNormalAdapter;
import com.zallevik.ebochong.adapter.ReserveAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.base.MyApplication;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.DistanceUtils;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.NavigationLauncher;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.SiteStatusUtils;
import com.zallevik.ebochong.view.FadingScrollView;
import com.zallevik.ebochong.view.NoScrollListView;
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.view.rollviewpager.RollPagerView;
import com.zallevik.ebochong.view.rollviewpager.hintview.IconHintView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteDetailActivity extends BaseActivity implements JsonVolleyCallback, FadingScrollView.OnScrollListener, View.OnTouchListener, GestureDetector.OnGestureListener {

    /**
     * Does nothing when no pile is selected, since the pay page needs a pile code.
     */
    private void goToPay() {
        // selectedPile is set by the pile list callbacks and defaults to the first listed pile
        // once the site response arrives, but the reserve button clears it, so it can be null
        // here.
        if (selectedPile == null) {
            return;
        }
        Intent intent = new Intent(this, PayActivity.class);
        Bundle bundle = new Bundle();
        // The pile code goes in a Bundle and isChargePay=true tells PayActivity this is a charging
        // payment, not a reservation fee, which handleReserveSubmitResponse sends with false.
        bundle.putSerializable("eqp_code", selectedPile.getEqpPileCode());//设备编号
        intent.putExtra("isChargePay", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Fed by onTouch from the scroll view; only onFling acts, closing the page on a long downward
     * swipe.
     */
    private GestureDetector gestureDetector;

    private NoScrollListView fastListView;
    private NoScrollListView slowListView;
    private Site site;
    private Dialog reserveDialog;
    private EqpChargeAdapter fastAdapter;
    private EqpChargeAdapter slowAdapter;
    /**
     * The pile the next pay or reserve action targets. setupFastPiles and then setupSlowPiles each
     * reset it to their first pile, so after a load it is the first slow pile when any exist,
     * otherwise the first fast pile.
     */
    private EqpInfoDataBean selectedPile;

    private TextView siteNameView;
    private TextView openTimeView;
    private TextView chargeFeeView;
    private TextView serviceFeeView;
    private TextView parkFeeView;
    private TextView addressView;
    private TextView operatorView;
    private TextView distanceView;
    private LinearLayout navLayout;
    private FadingScrollView scrollView;
    private RollPagerView bannerPager;
    private ImageNormalAdapter bannerAdapter;
    /**
     * Replaced by each reservation-time response; showReserveDialog is only opened when it is
     * non-empty, which keeps its get(0) in range.
     */
    private ArrayList<ReserveBean> reserveList = new ArrayList<ReserveBean>();
    /**
     * The time slot sent by submitReserve, whose fee rule is also the amount passed to
     * PayActivity.
     */
    private ReserveBean selectedReserve = null;
    ArrayList<EqpInfoDataBean> chargeDetails = null;
    private ArrayList<Ads> ads = new ArrayList<Ads>();

    /**
     * Gates the swipe-to-close in onFling: cleared when the fading nav bar hides and set again on
     * any scroll change.
     */
    private Boolean flingEnabled = true;

    private void loadCurrentOrder() {
        // Request id 7 routes the answer to handleOrderResponse, which refreshes the shared
        // current-order state.
        ApiClient.get(this, ApiUrls.headOrders, null, this, 7);
    }

    private void showReserveDialog() {
        // 判断列表对话框是否存在
        if (reserveDialog != null && reserveDialog.isShowing()) {
            // A second tap while the sheet is open would otherwise rebuild its content under the
            // user.
            return;
        }
        // 获取自定义菜单视图
        View menuView = getLayoutInflater().inflate(R.layout.dialog_reserve, null);
        TextView tv = (TextView) menuView.findViewById(R.id.tv_title);
        tv.setText(site.getSiteName());

        final ReserveAdapter adapter = new ReserveAdapter(reserveList, this);
        GridView gv = (GridView) menuView.findViewById(R.id.gv_time);
        gv.setAdapter(adapter);
        // The first slot is preselected so confirming without tapping the grid still submits a
        // valid time.
        selectedReserve = reserveList.get(0);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the selection and the adapter highlight change here; nothing is sent until
                // the confirm button.
                selectedReserve = reserveList.get(position);
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
            }
        });

        menuView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no pile chosen (the site-level reserve button), the park code is null and
                // -1 marks a missing version, which submitReserve turns into an omitted version
                // key.
                String eqp_code = selectedPile == null ? null : selectedPile.getParkCode();
                int sequence = selectedPile == null ? -1 : selectedPile.getVersion();
                submitReserve(eqp_code, sequence);
            }
        });
        // The Dialog object is created once and reused, receiving fresh content on each opening.
        if (reserveDialog == null) {
            reserveDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        }
        reserveDialog.setContentView(menuView, new
                ViewGroup.LayoutParams(WindowManager.
                LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));

        Window dialogWindow = reserveDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.x = 0;
        // Vertical offset is set to the full display height while width matches the screen, with
        // the menu animation style applied to the window.
        lp.y = getWindowManager().getDefaultDisplay().getHeight();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        reserveDialog.onWindowAttributesChanged(lp);
        reserveDialog.setCanceledOnTouchOutside(true);
        reserveDialog.show();
    }

    // 加载站详情
    public void loadSiteDetail() {
        // The loading dialog is dismissed in handleReserveListResponse, not in the site-detail
        // handler.
        LoadingDialog.showDelayed(this);
        //加载充电设备
        ApiClient.get(this, ApiUrls.siteDetailById + site.getSiteId(), null, this, 1);
    }

    public void initViews() {
        // The activity is its own gesture listener; the detector only sees events that onTouch
        // forwards from the scroll view.
        gestureDetector = new GestureDetector(this, this);
        bannerPager = ((RollPagerView) findViewById(R.id.view_pager));
        bannerPager.setHintView(new IconHintView(this, R.drawable.icon_point_pre, R.drawable.icon_point));
        // Created empty here; fillSiteInfo gives it images and attaches it to the pager once the
        // site detail arrives.
        bannerAdapter = new ImageNormalAdapter();
        navLayout = (LinearLayout) findViewById(R.id.ll_nav);

        fastListView = (NoScrollListView) findViewById(R.id.nslv_fast);
        slowListView = (NoScrollListView) findViewById(R.id.nslv_slow);
        LinearLayout fastLL = (LinearLayout) findViewById(R.id.ll_fast);
        LinearLayout slowLL = (LinearLayout) findViewById(R.id.ll_slow);
        LinearLayout ll1 = (LinearLayout) findViewById(R.id.layout_test1);

        siteNameView = (TextView) findViewById(R.id.tv_site_name);
        distanceView = (TextView) findViewById(R.id.tv_distance);

        operatorView = (TextView) findViewById(R.id.tv_sites_operator);
        chargeFeeView = (TextView) findViewById(R.id.tv_charge_fee);
        serviceFeeView = (TextView) findViewById(R.id.tv_service_fee);
        parkFeeView = (TextView) findViewById(R.id.tv_park_fee);
        openTimeView = (TextView) findViewById(R.id.tv_sites_time);
        addressView = (TextView) findViewById(R.id.tv_loc_address);
        Button yuyueBtn = (Button) findViewById(R.id.btn_yuyue);
        scrollView = (FadingScrollView) findViewById(R.id.scrollview);
        scrollView.setOnScrollListener(this);
        // The nav bar fades against the banner pager's height and calls back into hideFadingNav,
        // showFadingNav and onScrollChanged.
        scrollView.setFadingView(navLayout);
        scrollView.setFadingHeightView(findViewById(R.id.view_pager));
        // Touches on the scroll view go to onTouch so a downward fling can close the page.
        scrollView.setOnTouchListener(this);
    }

    public void bindClickListeners() {
        findViewById(R.id.ib_navigation).setOnClickListener(this);
        findViewById(R.id.btn_yuyue).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_navigation:
                openNavigation();
                break;
            case R.id.btn_yuyue:
                if (!TextUtils.isEmpty(PreferenceStore.getInstance("login_info").getAccount())) {
                    // An active order of any type other than "3" is resumed through
                    // chooseOrderAction instead of starting a new reservation.
                    if (MyApplication.enabledFlag && !"3".equals(MyApplication.currentOrder.getType())) { // 有进行中的充电或预约停车，去操作
                        chooseOrderAction(false);
                    } else {
                        // Clearing the pile makes this a site-level reservation with no park code
                        // and no version.
                        selectedPile = null;
                        loadReserveTimes(site.getSiteId());
                    }
                } else {
                    startActivity(new Intent(SiteDetailActivity.this, LoginActivity.class));
                }
                break;
        }
    }

    public void onClick_Back(View view) {
        finish();
        // Close animation shared with the swipe-to-close path in onFling.
        overridePendingTransition(0,R.anim.activity_pop);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_detail);
        CommonUtils.setTransparentStatusBar(this);
        // The caller must supply a Site under "siteBean"; onResume, which runs after this, uses it
        // right away to request the detail.
        site = (Site) getIntent().getExtras().getSerializable("siteBean");
        initViews();
        bindClickListeners();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false from onDown, onScroll and onFling lets the detector report the event as
        // unhandled, so the scroll view still scrolls normally.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 != null && e2 != null) {
            // Positive values mean a downward swipe in screen pixels: dragging from y=400 to y=750
            // gives 350, which passes the 300 threshold and closes the page.
            float totalY = e2.getRawY() - e1.getRawY();
            if (flingEnabled && totalY > 300) {
                finish();
                overridePendingTransition(0, R.anim.activity_pop);
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes pile states and the current order after returning
        // from payment or login.
        loadSiteDetail();
        if (!TextUtils.isEmpty(PreferenceStore.getInstance("login_info").getAccount())) {
            loadCurrentOrder();
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private void handleReserveListResponse(JSONObject json) {
        // Closes the loading dialog opened by loadSiteDetail.
        LoadingDialog.dismiss(this);
        try {
            if (json.getInt(Constants.codeKey) == 1) {
                reserveList = JsonUtils.parseDataList(json, ReserveBean.class);
                // An empty or unparsed list leaves the sheet closed, so the user sees nothing for
                // a site with no times.
                if (reserveList != null && reserveList.size() != 0) {
                    showReserveDialog();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleReserveSubmitResponse(JSONObject json) {
        try {
            if (json.getInt(Constants.codeKey) == 1) {
                reserveDialog.dismiss();
                // An empty "data" means the reservation needed no payment; otherwise "data" is the
                // order number to pay, with the slot's fee rule as the amount.
                if (json.getString("data") == null || json.getString("data").length() == 0) {
                    Toast.makeText(SiteDetailActivity.this, "预约成功！", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(SiteDetailActivity.this, PayActivity.class);
                    intent.putExtra("orderNo", json.getString("data"));
                    intent.putExtra("isChargePay", false);
                    intent.putExtra("amount", selectedReserve.getFeeRule() + "");
                    startActivity(intent);
                }
            } else {
                reserveDialog.dismiss();
                // On a failure code the dialog still closes and the server's message is shown.
                showToast(json.getString(Constants.msgKey));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setupSlowPiles(List<EqpInfoDataBean> slowPiles) {

        // The adapter receives the site so each row can use site-level data.
        slowAdapter = new EqpChargeAdapter(slowPiles, this, site);
        selectedPile = slowPiles.get(0);
        slowAdapter.setOnEqpActionListener(new EqpChargeAdapter.OnEqpActionListener() {
            @Override
            public void onReserveClick(EqpInfoDataBean pile) {
                if (!TextUtils.isEmpty(PreferenceStore.getInstance("login_info").getAccount())) {
                    selectedPile = pile;
                    // Unlike the fast list, a reserve tap on a slow pile first checks for an
                    // active order of a type other than "3" and resumes it.
                    if (MyApplication.enabledFlag && !MyApplication.currentOrder.getType().equals("3")) {
                        chooseOrderAction(false);
                    } else {
                        loadReserveTimes(pile.getSiteId());
                    }
                } else {
                    startActivity(new Intent(SiteDetailActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void onChargeClick(EqpInfoDataBean pile) {
                if (!TextUtils.isEmpty(PreferenceStore.getInstance("login_info").getAccount())) {
                    selectedPile = pile;
                    goToPay();
                } else {
                    startActivity(new Intent(SiteDetailActivity.this, LoginActivity.class));
                }
            }
        });
        slowListView.setAdapter(slowAdapter);
    }

    private void showResultMessage(JSONObject json) {
        try {
            // Both outcomes show the server's own message, so success and failure differ only in
            // its text.
            if (json.getInt(Constants.codeKey) == 1) {

                showToast(json.getString(Constants.msgKey));
            } else {
                showToast(json.getString(Constants.msgKey));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleOrderResponse(JSONObject json) {
        //返回用户当前订单
        try {
            if (json.getInt("code") == 1) {
                // These two static fields are what onClick, the slow-pile listener and
                // chooseOrderAction read. Any code other than 1 clears them; a parse exception
                // leaves the previous values in place.
                MyApplication.currentOrder = JsonUtils.parseObject(json, Order.class);
                MyApplication.enabledFlag = true;
            } else {
                MyApplication.currentOrder = null;
                MyApplication.enabledFlag = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(JSONObject json, int id) {
        // A null body is dropped silently, so no handler runs and no dialog is dismissed.
        if (json == null) {
            return;
        }
        switch (id) {
            case 1:
                handleSiteResponse(json); //获取网点详情
                break;
            case 2:
                showResultMessage(json);
                break;
            // Request 3 is accepted but ignored.
            case 3:
                break;
            case 5:
                handleReserveListResponse(json);
                break;
            case 6:
                handleReserveSubmitResponse(json);
                break;
            case 7:
                handleOrderResponse(json);
                break;
            default:
        }
    }

    @Override
    public void onError(VolleyError error, int id) {
        // Any failed request closes the reservation sheet if one exists, whatever its id.
        if (reserveDialog != null) {
            reserveDialog.dismiss();
        }
    }

    @Override
    public void hideFadingNav() {
        // While the nav bar is hidden the swipe-to-close is off; onScrollChanged turns it back on.
        flingEnabled = false;
        navLayout.setVisibility(View.GONE);
    }

    @Override
    public void onScrollChanged(int scrollY) {
        flingEnabled = true;
    }

    @Override
    public void showFadingNav() {
        CommonUtils.hideViewOnLegacyDevices(this, findViewById(R.id.v_blue));
        navLayout.setVisibility(View.VISIBLE);
    }

    private String formatChargePrice(Charge charge) {
        String priceStr = "未知";
        // A price of 0 shows 免费 and a positive price is the raw price string followed by the unit
        // text, e.g. "1.2" with its units; a negative price keeps 未知.
        if (Double.parseDouble(charge.getUnitPrice()) == 0) {
            priceStr = "免费";
        } else if (Double.parseDouble(charge.getUnitPrice()) > 0) {
            priceStr = charge.getUnitPrice() + charge.getUnits();
        }
        return priceStr;
    }

    private void showSlowPileStatus(int idleNum, int totalNum) {
        // A site reporting no slow piles hides the whole slow section.
        if (totalNum <= 0) {
            ((LinearLayout) findViewById(R.id.ll_slow)).setVisibility(View.GONE);
        } else {
            TextView idleSlowView = (TextView) findViewById(R.id.tv_kx_slow);
            TextView totalSlowView = (TextView) findViewById(R.id.tv_g_slow);

            String idleStatus = "";
            String totalStatus = "";

            // The first argument is the count of listed slow piles: with 3 listed and a total of 5
            // the labels read 空闲3 and /共5, and the count turns the main color only when it is
            // above zero.
            if (idleNum > 0) {
                idleStatus = "空闲" + idleNum;
                idleSlowView.setTextColor(ContextCompat.getColor(this, R.color.main_color));
            } else {
                idleStatus += "空闲" + 0;
            }

            if (totalNum > 0) {
                totalStatus = "/共" + totalNum;
            } else {
                totalStatus += "/共" + 0;
            }

            idleSlowView.setText(idleStatus);
            totalSlowView.setText(totalStatus);
        }
    }

    private void setFeeText(TextView tv, String feeStr) {
        tv.setText(feeStr);
        // Free fees are shown in the main color and all others in dark gray; the color is reset
        // each time because a view can be refilled on resume.
        if ("免费".equals(feeStr)) {
            tv.setTextColor(ContextCompat.getColor(this, R.color.main_color));
        } else {
            tv.setTextColor(ContextCompat.getColor(this, R.color.gay_383838));
        }
    }

    private void openNavigation() {
        PreferenceStore sharedUtils = PreferenceStore.getInstance("map_info");
        // Order matters to NavigationLauncher: user latitude, user longitude, then site latitude
        // and site longitude, the user position coming from the "map_info" store.
        final String[] coords = {sharedUtils.getStoredText("lat"), sharedUtils.getStoredValue("lng"), site.getSiteLat(), site.getSiteLng()};
        new NavigationLauncher(this, coords).start();
    }

    public void submitReserve(String eqpCode, int sequence) {
        JSONObject params = new JSONObject();
        String plateNo = PreferenceStore.getInstance("login_info").getPlateNo();
        // Without a stored plate number no request is made and the user is told to add a car.
        if (plateNo == null || plateNo.length() == 0) {
            Toast.makeText(SiteDetailActivity.this, R.string.tips_nocar, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            params.put("carNo", plateNo);
            params.put("siteCode", site.getSiteCode());
            params.put("parkCode", eqpCode);
            params.put("reserveTime", selectedReserve.getReserveTime());
            params.put("feeRule", selectedReserve.getFeeRule());
            // With Android's JSONObject a null value removes the key, so site-level reservations
            // send no version at all.
            params.put("version", sequence == -1 ? null : sequence);
            // The response is handled under the request id Constants.statusTimeout in onSuccess.
            ApiClient.post(this, ApiUrls.createReserve, params, this, Constants.statusTimeout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setupFastPiles(List<EqpInfoDataBean> fastPiles) {

        fastAdapter = new EqpChargeAdapter(fastPiles, this, site);
        // Overwritten by setupSlowPiles when slow piles exist, since that runs second.
        selectedPile = fastPiles.get(0);

        fastAdapter.setOnEqpActionListener(new EqpChargeAdapter.OnEqpActionListener() {
            @Override
            public void onReserveClick(EqpInfoDataBean pile) {
                if (!TextUtils.isEmpty(PreferenceStore.getInstance("login_info").getAccount())) {
                    selectedPile = pile;
                    // A reserve tap here goes straight to loading times for the pile's site, with
                    // no current-order check.
                    loadReserveTimes(pile.getSiteId());
                } else {
                    startActivity(new Intent(SiteDetailActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void onChargeClick(EqpInfoDataBean pile) {
                if (!TextUtils.isEmpty(PreferenceStore.getInstance("login_info").getAccount())) {
                    selectedPile = pile;
                    goToPay();
                } else {
                    startActivity(new Intent(SiteDetailActivity.this, LoginActivity.class));
                }
            }
        });
        fastListView.setAdapter(fastAdapter);
    }

    private void loadReserveTimes(String siteid) {
        // The site id is appended after a slash to the fee-rule path, and the answer comes back as
        // Constants.reserveRuleRequestId.
        ApiClient.get(this, ApiUrls.queryReserveFeeRule + "/" + siteid,
                null, this, Constants.reserveRuleRequestId);
    }

    private void handleSiteResponse(JSONObject json) {
        try {
            List<EqpInfoDataBean> fastPiles = new ArrayList<EqpInfoDataBean>();
            List<EqpInfoDataBean> slowPiles = new ArrayList<EqpInfoDataBean>();
            if (json.getInt("code") == 1) {
                // The server's copy of the site replaces the one from the intent, so later reloads
                // and adapters use the refreshed data.
                site = JsonUtils.parseNestedObject(json, Site.class, "site");
                fillSiteInfo();

                JSONObject data = json.getJSONObject("data");
                JSONObject siteToChargeDetailNew = data.getJSONObject("siteToChargeDetail");
                chargeDetails = JsonUtils.parseList(siteToChargeDetailNew, "chargeDetailsList", EqpInfoDataBean.class);
                // Without a pile list the method stops after the header, leaving the pile sections
                // and their counts as they were.
                if (chargeDetails == null) {
                    return;
                }

                for (int i = 0; i < chargeDetails.size(); i++) {
                    String eqp_type = chargeDetails.get(i).getEqpPileType();
                    // Type "1" goes to the fast list and "2" to the slow list; piles of any other
                    // type are not shown.
                    if (TextUtils.equals("1", eqp_type)) {//快充
                        fastPiles.add(chargeDetails.get(i));
                    } else if (TextUtils.equals("2", eqp_type)) {
                        slowPiles.add(chargeDetails.get(i));
                    }
                }
                // The totals come from the server's own counts, not from the list size, so the two
                // numbers can differ.
                int fastTotal = siteToChargeDetailNew.getInt("fastPileNum");
                // Status labels are filled before the adapters are built; each section is hidden
                // separately when its server total is zero.
                showFastPileStatus(fastPiles.size(), fastTotal);
                int slowTotal = siteToChargeDetailNew.getInt("slowPileNum");
                showSlowPileStatus(slowPiles.size(), slowTotal);

                if (fastPiles.size() > 0) {
                    setupFastPiles(fastPiles);
                } else {
                    ((LinearLayout) findViewById(R.id.ll_fast_no)).setVisibility(View.VISIBLE);
                    // With no fast piles the empty-state layout replaces the list.
                    fastListView.setVisibility(View.GONE);
                }

                if (slowPiles.size() > 0) {
                    setupSlowPiles(slowPiles);
                } else {
                    ((LinearLayout) findViewById(R.id.ll_slow_no)).setVisibility(View.VISIBLE);
                    slowListView.setVisibility(View.GONE);
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void fillSiteInfo() {
        if (site == null) {
            return;
        }
//设置banner信息
        String[] idArr = site.getSiteIndoorMap().split(",");  //以逗号分隔字符串

        // Page-indicator dots are shown only when there is more than one image.
        if (idArr.length > 1) {
            bannerPager.setHintView(new IconHintView(this, R.drawable.icon_point_pre, R.drawable.icon_point));
        } else {
            bannerPager.setHintView(null);
        }
        // Cleared first so a reload on resume does not append duplicate banners.
        ads.clear();
        for (int i = 0; i < idArr.length; i++) {
            Ads ad = new Ads();
            ad.setPreImg(Constants.imageBaseUrl + idArr[i]);
            ads.add(ad);
        }
        //设置空置的背景图片
        bannerAdapter.onPageSelected(R.drawable.banner_home_default);
        bannerAdapter.setData(this, ads);
        bannerPager.setAdapter(bannerAdapter);


        ArrayList<ParkFeePeriodRule> parkFees = (ArrayList<ParkFeePeriodRule>) site.getParkFeePeriodTwoList();
        site.getFeeRuleLimitTwo();

        PreferenceStore sharedUtils = PreferenceStore.getInstance("map_info");

        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        // Arguments go longitude first: user lng, user lat, site lng, site lat.
        String pp = DistanceUtils.calculateDistance(sharedUtils.getStoredValue("lng"), sharedUtils.getStoredText("lat"), site.getSiteLng(), site.getSiteLat());
        // The distance string is rounded to one decimal, e.g. "12.38" becomes "12.4", before
        // formatDistanceCn adds the display units.
        String p = decimalFormat.format(new BigDecimal(pp));//format 返回的是字符串
        String distanceS = NumberUtils.formatDistanceCn(p);
        distanceView.setText(distanceS);
        siteNameView.setText(site.getSiteName());
        String p2 = site.getSiteOpenTime();
        String p1 = site.getSiteCloseTime();

        String openTime = p2 + "-" + p1;
        openTimeView.setText(openTime);
        operatorView.setText(site.getOptName());
        addressView.setText(site.getSiteAddress());
        SiteStatusUtils.siteTypeCode(site);
        // Each price entry fills the view for its type: "1" charge fee, "2" parking fee, "3"
        // service fee; a later entry of the same type overwrites an earlier one.
        if (site.getPcList() != null && site.getPcList().size() > 0) {
            for (int j = 0; j < site.getPcList().size(); j++) {
                Charge charge = (Charge) site.getPcList().get(j);
                //电费1
                if (TextUtils.equals("1", charge.getType())) {
                    setFeeText(chargeFeeView, formatChargePrice(charge));
                } else if (TextUtils.equals("2", charge.getType())) {
                    setFeeText(parkFeeView, formatChargePrice(charge));
                } else if (TextUtils.equals("3", charge.getType())) {
                    setFeeText(serviceFeeView, formatChargePrice(charge));
                }
            }
        }
    }

    private void showFastPileStatus(int idleNum, int totalNum) {
        // Same layout rules as showSlowPileStatus, applied to the fast section and its views.
        if (totalNum <= 0) {
            ((LinearLayout) findViewById(R.id.ll_fast)).setVisibility(View.GONE);
        } else {
            TextView idleFastView = (TextView) findViewById(R.id.tv_kx_fast);
            TextView totalFastView = (TextView) findViewById(R.id.tv_g_fast);

            String idleStatus = "";
            String totalStatus = "";

            if (idleNum > 0) {
                idleStatus = "空闲" + idleNum;
                idleFastView.setTextColor(ContextCompat.getColor(this, R.color.main_color));
            } else {
                idleStatus += "空闲" + 0;
            }

            if (totalNum > 0) {
                totalStatus = "/共" + totalNum;
            } else {
                totalStatus += "/共" + 0;
            }

            idleFastView.setText(idleStatus);
            totalFastView.setText(totalStatus);
        }
    }

    /**
     * Both callers in this class pass false, so a paid type "2" order leads to loading reservation
     * times for this site rather than charging.
     */
    private void chooseOrderAction(Boolean chooseToCharge) {
        // Type "1" goes to charging payment, which does nothing when no pile is selected; types
        // other than "1" and "2" do nothing.
        if (MyApplication.currentOrder.getType().equals("1")) {
            // 滑向充电页
            goToPay();
        } else if (MyApplication.currentOrder.getType().equals("2")) {
            //滑到未支付订单
            if (MyApplication.currentOrder.getPayStatus().equals("0")) {
                // An unpaid type "2" order (payStatus "0") must be paid first, so its order number
                // is handed to ParkNPOrderActivity.
                Intent intent = new Intent(this, ParkNPOrderActivity.class);
                intent.putExtra("orderNo", MyApplication.currentOrder.getOrderNo());
                startActivity(intent);
            } else if (!chooseToCharge) {
                loadReserveTimes(site.getSiteId());
            } else {
                // 滑向充电页
                goToPay();
            }
        }
    }

}
