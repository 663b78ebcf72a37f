/*
 * Shows one parking site's details (photo banner, free spaces, distance, opening hours, address,
 * fee table and a list of parking devices) and lets a logged-in user reserve a space or open a
 * device's lock. Each onResume requests the site detail, and the user's current order when logged
 * in. The shared onSuccess callback sends every response by task ID to a handler that fills views
 * or opens dialogs. The reserve flow reads the current order kept in MyApplication (currentOrder
 * and enabledFlag, written by onCurrentOrderResult), then fetches reservable periods, shows a
 * bottom dialog and posts the reservation. A downward drag of more than 300 px closes the screen,
 * except while the scroll listener has turned that off.
 */
package com.zallevik.ebochong.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zallevik.ebochong.Bean.Ads;
import com.zallevik.ebochong.Bean.EqpInfoDataBean;
import com.zallevik.ebochong.Bean.FeeRuleLimitTwo;
import com.zallevik.ebochong.Bean.Order;
import com.zallevik.ebochong.Bean.ParkFeePeriodRule;
import com.zallevik.ebochong.Bean.ReserveBean;
import com.zallevik.ebochong.Bean.Site;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.EqpAdapter;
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
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.view.NoScrollListView;
import com.zallevik.ebochong.view.rollviewpager.RollPagerView;
import com.zallevik.ebochong.view.rollviewpager.hintview.IconHintView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own network callback, scroll listener, touch listener and gesture listener, so
 * every request and gesture result comes back to methods of this class.
 */
public class ParkingSiteDetailActivity extends BaseActivity implements JsonVolleyCallback, FadingScrollView.OnScrollListener, View.OnTouchListener, GestureDetector.OnGestureListener {
    private TextView siteNameView, distanceView, freeNumView, siteTimeView, addressView;
    private Button reserveButton;
    private FadingScrollView scrollView;
    /**
     * Starts as the copy passed in the "siteBean" extra and is replaced by the server's copy each
     * time the site detail loads.
     */
    private Site site;
    private LinearLayout navLayout;
    LinearLayout extendLayout;
    private GestureDetector gestureDetector;
    private RollPagerView bannerPager;
    private ImageNormalAdapter bannerAdapter;
    private Dialog reserveDialog;
    EqpAdapter eqpAdapter;
    private NoScrollListView contextList;
    /**
     * Stays null until a site detail response carries a device list.
     */
    ArrayList<EqpInfoDataBean> eqpList = null;
    /**
     * Set together with feeRuleLimit from the site; the fee table is drawn only when both are
     * non-null.
     */
    ArrayList<ParkFeePeriodRule> feePeriodRules = null;
    FeeRuleLimitTwo feeRuleLimit = null;
    TableLayout feeTable;
    private ArrayList<ReserveBean> reserveList = new ArrayList<>();
    /**
     * Defaults to the first period each time the reserve dialog opens, so confirming without a tap
     * still has a period.
     */
    private ReserveBean selectedReserve = null;
    /**
     * The device a reservation or lock request is for; null means a reservation for the site with
     * no specific space. Set to the first device when the detail loads and cleared by the header
     * reserve button.
     */
    private EqpInfoDataBean selectedEqp;

    private ArrayList<Ads> ads = new ArrayList<>();
    /**
     * False while the page scrolls down and true again when scrolling stops; onScroll checks it
     * before closing the screen.
     */
    private Boolean scrollable = true;


    /**
     * Requests the reservable periods and fees, with the site ID added to the URL as a path
     * segment; onReserveListResult reads the result.
     */
    private void requestSiteOrder(String siteID) {
        ApiClient.get(this, ApiUrls.queryReserveFeeRule + "/" + siteID, null, this, Constants.statusRetry);
    }


    /**
     * Dismisses the loading dialog first, so it closes even when the code is not 1 or parsing
     * fails.
     */
    private void onReserveListResult(JSONObject obj) {
        LoadingDialog.dismissLoading(this);
        try {
            if (obj.getInt(Constants.codeKey) == 1) {
                reserveList = JsonUtils.parseList(obj, ReserveBean.class);
                // Opens the dialog only for a non-empty list, because showReserveDialog reads
                // element 0.
                if (reserveList != null && reserveList.size() != 0) showReserveDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs selectedEqp to be non-null; the pile code goes under "eqp_code" and isChargePay is
     * true.
     */
    private void openChargePay() {
        Intent intent = new Intent(this, PayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("eqp_code", selectedEqp.getEqpPileCode());
        intent.putExtra("isChargePay", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void fillSiteInfo() {
        if (site != null) {
            // The indoor map field holds comma-separated image paths, and each one gets
            // Constants.imageBaseUrl in front. For example "a.jpg,b.jpg" gives two banner pages
            // with the dot indicator, while a single path gets no indicator.
            String[] imgPics = site.getSiteIndoorMap().split(",");
            if (imgPics.length > 1)
                bannerPager.setHintView(new IconHintView(this, R.drawable.icon_point_pre, R.drawable.icon_point));
            else bannerPager.setHintView(null);
            // Cleared first because this runs again on every detail reload, and the old pages
            // would otherwise pile up.
            ads.clear();
            for (int i = 0; i < imgPics.length; i++) {
                Ads ad = new Ads();
                String imgFullUrl = Constants.imageBaseUrl + imgPics[i];
                ad.setPreImg(imgFullUrl);
                ads.add(ad);
            }
            bannerAdapter.onPageSelected(R.drawable.banner_home_default);
            bannerAdapter.setData(this, ads);
            bannerPager.setAdapter(bannerAdapter);

            feePeriodRules = (ArrayList<ParkFeePeriodRule>) site.getParkFeePeriodTwoList();
            feeRuleLimit = site.getFeeRuleLimitTwo();


            // A negative count shows the unknown text; otherwise the count gets a unit, so 5 shows
            // as "5个".
            freeNumView.setText(site.getFreeParkNum() < 0 ? "未知" : site.getFreeParkNum() + "个");
            PreferenceStore ps = PreferenceStore.getInstance("map_info");
            DecimalFormat df = new DecimalFormat("0.00");
            // Distance from the user location saved under "map_info" to the site, passing
            // longitude before latitude for both points. The result is parsed as a BigDecimal and
            // cut to two decimals, for example "1.2345" becomes "1.23", before formatDistanceCn.
            String distance = DistanceUtils.calculateDistance(ps.getStoredValue("lng"), ps.getStoredText("lat"), site.getSiteLng(), site.getSiteLat());
            distance = df.format(new BigDecimal(distance));
            distanceView.setText(NumberUtils.formatDistanceCn(distance));

            // Shown only when the site accepts reservations and has at least one reservable space.
            reserveButton.setVisibility(site.getReserve() && site.getCanReserveNum() > 0 ? View.VISIBLE : View.GONE);
            siteNameView.setText(site.getSiteName());
            String time = site.getSiteOpenTime() + "-" + site.getSiteCloseTime();
            siteTimeView.setText(time);
            addressView.setText(site.getSiteAddress());
            SiteStatusUtils.siteTypeCode(site);
            // Uses the fee rules assigned a few lines above, so it must stay after those
            // assignments.
            fillFeeTable();
        }
    }

    private void startNavigation() {
        PreferenceStore ps = PreferenceStore.getInstance("map_info");
        // Point order is user latitude, user longitude, site latitude, site longitude.
        String[] point = new String[]{ps.getStoredText("lat"), ps.getStoredValue("lng"), site.getSiteLat(), site.getSiteLng()};
        NavigationLauncher launcher = new NavigationLauncher(this, point);
        launcher.launch();
    }

    /**
     * A stored account that is not empty counts as logged in; otherwise the login screen opens.
     */
    private void onReserveClicked() {


        if (!TextUtils.isEmpty(PreferenceStore.getInstance("login_info").getAccount())) {
            // With an active order whose type is not "3", routeByOrderState decides where to go.
            // An active type "3" order opens its reservation detail. With no active order, a fresh
            // site-level reservation starts.
            if (MyApplication.enabledFlag && !"3".equals(MyApplication.currentOrder.getType())) {
                routeByOrderState(false);
            } else if (MyApplication.enabledFlag && "3".equals(MyApplication.currentOrder.getType())) {
                Intent intent = new Intent(this, ReserveDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", MyApplication.currentOrder);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                // Cleared so the header button always reserves for the site, not for the device
                // last picked in the list.
                selectedEqp = null;
                requestSiteOrder(site.getSiteId());
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }


    /**
     * Task ID 7 sends the response to onCurrentOrderResult.
     */
    private void requestCurrentOrder() {
        ApiClient.get(this, ApiUrls.headOrders, null, this, 7);
    }

    private void showReserveDialog() {
        // Keeps a second tap from stacking another dialog while one is open.
        if (reserveDialog != null && reserveDialog.isShowing()) return;
        LayoutInflater inflater = getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_reserve, null);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(site.getSiteName());
        ((TextView) rootView.findViewById(R.id.tv_tip3)).setText("预约时段从预约后开始计时并锁定地锁，逾时将取消锁定.");
        final ReserveAdapter reserveAdapter = new ReserveAdapter(reserveList, this);
        GridView gv_time = (GridView) rootView.findViewById(R.id.gv_time);
        gv_time.setAdapter(reserveAdapter);
        // The caller makes sure the list is not empty.
        selectedReserve = reserveList.get(0);
        gv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedReserve = reserveList.get(position);
                reserveAdapter.setSelectedPosition(position);
                reserveAdapter.notifyDataSetChanged();
            }
        });
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no device chosen, the park code is null and the version is -1, which
                // submitReserve turns into a missing version.
                String eqpCode = selectedEqp == null ? null : selectedEqp.getParkCode();
                int version = selectedEqp == null ? -1 : selectedEqp.getVersion();
                submitReserve(eqpCode, version);

            }
        });
        // The dialog object is reused across calls; only its content view is replaced each time.
        if (reserveDialog == null)
            reserveDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        reserveDialog.setContentView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = reserveDialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // With y at the display height and full width, the window sits at the bottom edge as a
        // sheet.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 设置显示位置
        reserveDialog.onWindowAttributesChanged(wl);
        reserveDialog.setCanceledOnTouchOutside(true);
        reserveDialog.show();

    }

    public void fillFeeTable() {
        // Without both fee lists the whole fee section is hidden.
        if (feePeriodRules != null && feeRuleLimit != null) {
            extendLayout.setVisibility(View.VISIBLE);
            feeTable = (TableLayout) findViewById(R.id.tablelayout);
            feeTable.setStretchAllColumns(true);
            TextView l_t, l_b, r_t, r_b;
            l_t = (TextView) findViewById(R.id.tv_l_t);
            l_b = (TextView) findViewById(R.id.tv_l_b);
            r_t = (TextView) findViewById(R.id.tv_r_t);
            r_b = (TextView) findViewById(R.id.tv_r_b);
            l_t.setText(feeRuleLimit.getMinimumFee() + "元");
            l_b.setText("最低收费");
            r_t.setText(feeRuleLimit.getMaximumFee() + "元");
            r_b.setText("24小时封顶");

            // Removes rows tagged "feeRule" from an earlier call, walking backwards so removals do
            // not shift the unvisited indexes. Untagged rows from the layout stay. Without this,
            // each onResume reload would add the rows again.
            for (int i = feeTable.getChildCount() - 1; i >= 0; i--)
                if ("feeRule".equals(feeTable.getChildAt(i).getTag())) feeTable.removeViewAt(i);
            for (int i = 0; i < feePeriodRules.size(); i++) {
                TableRow row = new TableRow(this);
                row.setTag("feeRule");
                row.setBackgroundColor(Color.rgb(222, 220, 210));
                ParkFeePeriodRule rule = feePeriodRules.get(i);
                // Two cells per row: the rule's key, then its value.
                for (int j = 0; j < 2; j++) {
                    TextView tv = new TextView(this);
                    tv.setBackgroundResource(R.drawable.coner_form_padding5);
                    tv.setGravity(Gravity.CENTER);

                    Resources resource = getBaseContext().getResources();
                    ColorStateList csl = null;
                    if (j == 0) {
                        tv.setText(rule.getRuleKey());
                        csl = resource.getColorStateList(R.color.text_333333);
                    } else {
                        tv.setText(rule.getRuleValue());
                        // A value equal to "免费" gets the main color to stand out; every other cell
                        // uses the plain text color.
                        if ("免费".equals(rule.getRuleValue()))
                            csl = resource.getColorStateList(R.color.main_color);
                        else
                            csl = resource.getColorStateList(R.color.text_333333);
                    }
                    if (csl != null) tv.setTextColor(csl);
                    row.addView(tv);
                }
                feeTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            }
        } else extendLayout.setVisibility(View.GONE);
    }

    /**
     * Must run after setContentView. The scroll view fades the nav bar over the banner's height,
     * and its touch events go to the gesture detector for swipe-to-close.
     */
    public void initViews() {
        navLayout = (LinearLayout) findViewById(R.id.ll_nav);
        gestureDetector = new GestureDetector(this, this);
        bannerPager = (RollPagerView) findViewById(R.id.view_pager);
        bannerAdapter = new ImageNormalAdapter();
        contextList = (NoScrollListView) findViewById(R.id.nslv_context);
        LinearLayout title = (LinearLayout) findViewById(R.id.layout_test1);
        extendLayout = (LinearLayout) findViewById(R.id.layout_extend);
        siteNameView = (TextView) findViewById(R.id.tv_site_name);
        distanceView = (TextView) findViewById(R.id.tv_distance);
        freeNumView = (TextView) findViewById(R.id.tv_free_num);
        siteTimeView = (TextView) findViewById(R.id.tv_site_time);
        addressView = (TextView) findViewById(R.id.tv_address);
        reserveButton = (Button) findViewById(R.id.btn_yuyue);
        scrollView = (FadingScrollView) findViewById(R.id.scrollview);
        scrollView.setOnScrollListener(this);
        scrollView.setFadingView(navLayout);
        scrollView.setFadingHeightView(findViewById(R.id.view_pager));
        scrollView.setOnTouchListener(this);
    }

    public  void bindListeners() {
        findViewById(R.id.btn_yuyue).setOnClickListener(this);
    }

    /**
     * Dispatches by view ID; other IDs are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yuyue:
                onReserveClicked();
                break;
            case R.id.ib_navigation:
                startNavigation();
                break;
        }
    }

    /**
     * Closes with the pop exit animation and no enter animation.
     */
    public void onClick_Back(View v) {
        finish();
        overridePendingTransition(0, R.anim.activity_pop);
    }

    /**
     * Builds the same four-value point as startNavigation and launches navigation.
     */
    public void onClick_Nav(View v) {
        PreferenceStore ps = PreferenceStore.getInstance("map_info");
        String[] point = new String[]{ps.getStoredText("lat"), ps.getStoredValue("lng"), site.getSiteLat(), site.getSiteLng()};
        NavigationLauncher launcher = new NavigationLauncher(this, point);
        launcher.launch();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_site_detail);
        CommonUtils.setTransparentStatusBar(this);
        // The launching intent must carry "siteBean", since onResume reads the site ID right after
        // this.
        site = (Site) getIntent().getExtras().getSerializable("siteBean");
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so counts and order state are fetched again after
        // actions taken on other screens.
        requestSiteDetail();
        if (!TextUtils.isEmpty(PreferenceStore.getInstance("login_info").getAccount())) {
            requestCurrentOrder();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Measures raw Y from where the gesture began. For example, a start at 200 and a current point
     * at 550 give 350, above 300, so the screen closes if scrolling is allowed. Returns false so
     * the scroll view still gets the event.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e1 != null && e2 != null) {
            float disy = e2.getRawY() - e1.getRawY();
            if (scrollable && disy > 300) {
                finish();
                overridePendingTransition(0, R.anim.activity_pop);
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Code 1 stores the order and sets the flag; any other code clears both. A JSONException
     * leaves the earlier values in place.
     */
    private void onCurrentOrderResult(JSONObject obj) {
        try {
            if (obj.getInt("code") == 1) {
                MyApplication.currentOrder = JsonUtils.parseObject(obj, Order.class);
                MyApplication.enabledFlag = true;
            } else {
                MyApplication.currentOrder = null;
                MyApplication.enabledFlag = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the lock for the given park code; task ID 2 sends the reply to onPayOrderResult.
     */
    public void requestPayOrder(String eqpCode) {
        ApiClient.get(this, ApiUrls.openLock + "/" + eqpCode, null, this, 2);
    }

    /**
     * The dialog is dismissed on both success and failure.
     */
    private void onReserveResult(JSONObject obj) {
        try {
            if (obj.getInt(Constants.codeKey) == 1) {
                reserveDialog.dismiss();
                // Empty "data" means the reservation is done and needs no payment. Otherwise
                // "data" is an order number and PayActivity opens for a parking payment, with the
                // amount taken from the chosen period's fee rule.
                if (obj.getString("data") == null || obj.getString("data").length() == 0)
                    Toast.makeText(this, "预约成功！", Toast.LENGTH_SHORT).show();
                else {
                    Intent intent = new Intent(this, PayActivity.class);
                    intent.putExtra("orderNo", obj.getString("data"));
                    intent.putExtra("isChargePay", false);
                    intent.putExtra("amount", selectedReserve.getFeeRule() + "");
                    startActivity(intent);
                }
            } else {
                reserveDialog.dismiss();
                showToast(obj.getString(Constants.msgKey));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSuccess(JSONObject obj, int taskID) {
        // A null body is dropped; task IDs with no case are ignored.
        if (obj == null) return;
        switch (taskID) {
            case 1:
                onSiteDetailResult(obj);
                break;
            case 2:
                onPayOrderResult(obj);
                break;
            case 5:
                onReserveListResult(obj);
                break;
            case 6:
                onReserveResult(obj);
                break;
            case 7: {
                onCurrentOrderResult(obj);
            }

        }
    }

    public void requestSiteDetail() {
        LoadingDialog.showDelayed(this);
        // The site ID is added straight to the URL with no slash, unlike the other requests.
        ApiClient.get(this, ApiUrls.siteDetailById + site.getSiteId(), null
                , this, 1);
    }

    @Override
    public void onScrollDown() {
        // Turns off swipe-to-close during a downward scroll so that scrolling content does not
        // close the page.
        scrollable = false;
        navLayout.setVisibility(View.GONE);
    }

    @Override
    public void onError(VolleyError error, int taskID) {
        // The only reaction to any failed request is to close the reserve dialog if one exists.
        if (reserveDialog != null) reserveDialog.dismiss();
    }


    public void submitReserve(String eqpCode, int version) {
        JSONObject params = new JSONObject();
        String carNo = PreferenceStore.getInstance("login_info").getPlateNo();
        // Without a stored plate number, a tip is shown and no request is sent.
        if (carNo == null || carNo.length() == 0) {
            Toast.makeText(this, R.string.tips_nocar, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            params.put("carNo", carNo);
            params.put("siteCode", site.getSiteCode());
            params.put("parkCode", eqpCode);
            params.put("reserveTime", selectedReserve.getReserveTime());
            params.put("feeRule", selectedReserve.getFeeRule());
            // org.json removes a key when put is given null, so a -1 version, or a null park code,
            // leaves that key out of the body.
            params.put("version", version == -1 ? null : version);
            ApiClient.post(this, ApiUrls.createReserve, params, this, Constants.codeReserveRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onScrollStop(int y) {
        scrollable = true;
    }

    @Override
    public void onScrollUp() {
        navLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A code other than 1 leaves the screen unchanged.
     */
    private void onSiteDetailResult(JSONObject obj) {
        try {
            if (obj.getInt("code") == 1) {
                // Replaces the intent's site with the server's copy, then refreshes the header
                // views from it.
                site = JsonUtils.parseObject(obj, Site.class, "site");
                fillSiteInfo();

                JSONObject data = obj.getJSONObject("data").getJSONObject("siteToParkingDetail");
                eqpList = JsonUtils.parseList(data, "parkingDetailsList", EqpInfoDataBean.class);
                // A null device list ends here, before the counts and the adapter are touched.
                if (eqpList == null) return;
                // These reads keep no value but throw JSONException when the key is missing, which
                // ends the rest of this handler.
                data.getInt("freeParkNum");
                TextView tv_free_num = (TextView) findViewById(R.id.tv_free_num);
                data.getInt("siteParkNum");
                int siteLockParkNum = data.getInt("siteLockParkNum");
                int freeLockParkNum = data.getInt("freeLockParkNum");
                updateParkingCounts(freeLockParkNum, siteLockParkNum);
                eqpAdapter = new EqpAdapter(eqpList, this, site);
                selectedEqp = eqpList.isEmpty() ? null : eqpList.get(0);
                // Both actions check login first. Reserve routes through an active non-"3" order
                // when there is one, and otherwise fetches periods for the device's site. Start
                // remembers the device and requests its lock to open.
                eqpAdapter.setListener(new EqpAdapter.EqpActionListener() {
                    @Override
                    public void onReserveClick(EqpInfoDataBean eqpInfoDataBean) {
                        if (!TextUtils.isEmpty(PreferenceStore.getInstance("login_info").getAccount())) {
                            ParkingSiteDetailActivity.this.selectedEqp = eqpInfoDataBean;
                            if (MyApplication.enabledFlag && !MyApplication.currentOrder.getType().equals("3")) {
                                routeByOrderState(false);
                            } else {
                                requestSiteOrder(eqpInfoDataBean.getSiteId());
                            }
                        } else {
                            startActivity(new Intent(ParkingSiteDetailActivity.this, LoginActivity.class));
                        }
                    }

                    @Override
                    public void onStartClick(EqpInfoDataBean eqpInfoDataBean) {
                        if (!TextUtils.isEmpty(PreferenceStore.getInstance("login_info").getAccount())) {
                            ParkingSiteDetailActivity.this.selectedEqp = eqpInfoDataBean;
                            requestPayOrder(eqpInfoDataBean.getParkCode());
                        } else {
                            startActivity(new Intent(ParkingSiteDetailActivity.this, LoginActivity.class));
                        }
                    }
                });
                contextList.setAdapter(eqpAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the server's message whether or not the code is 1.
     */
    private void onPayOrderResult(JSONObject obj) {
        try {
            if (obj.getInt(Constants.codeKey) == 1) {
                showToast(obj.getString(Constants.msgKey));
            } else {
                showToast(obj.getString(Constants.msgKey));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * For example, 3 free of 10 shows "空闲3" in the main color and "/共10", hides the no-free layout
     * and shows the has layout. A count of zero or less is shown as 0 and flips those layouts.
     */
    private void updateParkingCounts(int freeLockParkNum, int siteLockParkNum) {
        TextView tv_text_kx = (TextView) findViewById(R.id.tv_kx);
        TextView tv_text_g = (TextView) findViewById(R.id.tv_g);
        LinearLayout ll_has = (LinearLayout) findViewById(R.id.ll_has);
        LinearLayout ll_slow_no = (LinearLayout) findViewById(R.id.ll_slow_no);
        String text_kx = "", text_g = "";
        if (freeLockParkNum > 0) {
            text_kx = "空闲" + freeLockParkNum;
            tv_text_kx.setTextColor(ContextCompat.getColor(this, R.color.main_color));
            ll_slow_no.setVisibility(View.GONE);
        } else {
            text_kx = "空闲" + 0;
            ll_slow_no.setVisibility(View.VISIBLE);
        }
        if (siteLockParkNum > 0) {
            text_g = "/共" + siteLockParkNum;
            ll_has.setVisibility(View.VISIBLE);
        } else {
            text_g = "/共" + 0;
            ll_has.setVisibility(View.GONE);
        }

        tv_text_kx.setText(text_kx);
        tv_text_g.setText(text_g);
    }

    /**
     * Type "1" is a charging order: status 1 opens ChargingActivity, statuses 2 to 4 open
     * ChargeStatusActivity, any other status does nothing. Type "2" with pay status "0" opens the
     * unpaid parking order. A paid type "2" fetches reserve periods when isChargePay is false, or
     * opens charge payment when it is true. Other types do nothing.
     */
    private void routeByOrderState(Boolean isChargePay) {
        if (MyApplication.currentOrder.getType().equals("1")) {//充电订单
            // The order status must be numeric text, or parseInt throws NumberFormatException.
            int orderStatus = Integer.parseInt(MyApplication.currentOrder.getOrderStatus());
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
                default:
                    break;
            }
        } else if (MyApplication.currentOrder.getType().equals("2")) {
            if (MyApplication.currentOrder.getPayStatus().equals("0")) {
                Intent intent = new Intent(this, ParkNPOrderActivity.class);
                intent.putExtra("orderNo", MyApplication.currentOrder.getOrderNo());
                startActivity(intent);
            } else {
                if (!isChargePay) {
                    requestSiteOrder(site.getSiteId());
                } else openChargePay();
            }
        }
    }


}
