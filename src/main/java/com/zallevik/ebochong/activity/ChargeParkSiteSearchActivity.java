/*
 * Lets the user search charging or parking sites by name, open saved home and company sites, start
 * navigation to a site, and book a parking site. Each keystroke calls searchSites. Every reply
 * comes back through onSuccess, which routes by an integer tag: 0 for user preferences, 1 for site
 * detail, 2 for search results, 3 for reservable slots and 4 for the reservation outcome. The home
 * and company rows keep their state as an Integer view tag, set by updateHomeShortcut and
 * updateCompanyShortcut, and onClick reads that tag to choose between login, setup, or opening the
 * cached site. Booking runs from the reserve tap to the fee-rule fetch, then the dialog,
 * onComplete and submitReserve.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.ReserveBean;
import com.zallevik.ebochong.Bean.Site;
import com.zallevik.ebochong.Bean.UserPreference;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.listener.CompleteListener;
import com.zallevik.ebochong.adapter.NearbyChargeSiteListAdapter;
import com.zallevik.ebochong.adapter.NearbyParkSiteListAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.base.MyApplication;
import com.zallevik.ebochong.utils.NavigationLauncher;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.ReserveOrderDialog;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the Volley callback for tags 0, 1, 3 and 4, the key listener of the keyword box,
 * and a CompleteListener. It is also a click listener, since it is passed to setOnClickListener.
 */
public class ChargeParkSiteSearchActivity extends BaseActivity implements JsonVolleyCallback,
        View.OnKeyListener, CompleteListener {
    /**
     * Request codes for startActivityForResult. onActivityResult checks login with the literal 0,
     * which equals REQ_FOR_LOGIN.
     */
    private static final int REQ_FOR_LOGIN = 0;
    private static final int REQ_FOR_SET_HOME_COM = 1;
    private static final int REQ_FOR_SET_COM_COM = 2;

    /**
     * Volley tags that onSuccess switches on. Tags 0 to 2 are written as literals at their call
     * sites.
     */
    private static final int REQ_GET_RESERVE_FEE_RULE = 3;
    private static final int REQ_POST_RESERVE_CREATE = 4;
    // 常用地址标签：0：未登录 1：home--没有设置常用地址 2：ctd--没有设置常用地址 3：home--已经设置常用地址 4：ctd--已经设置常用地址

    private UserPreference userPreference;
    // 用户常用地址站点
    private Site homeSite;
    /**
     * Set by handleSiteDetail when a fetched site's name matches the stored company name. While it
     * is null, tapping the company row shows a network toast.
     */
    private Site companySite;
    /**
     * The site last tapped for reserve or navigation in the result list. handleReserveList hands
     * it to the dialog and submitReserve reads its site code.
     */
    private Site selectedSite;
    private ImageView cancelButton;
    private EditText keywordInput;
    private InputMethodManager inputMethodManager;
    private RecyclerView siteListView;
    private LinearLayout layoutBody;
    /**
     * Current search results. handleSearchResult rebinds this field, and the list click handlers
     * read it at click time to turn a position into a site.
     */
    private List<Site> sites = new ArrayList<Site>();
    private List<Site> bookableSites = new ArrayList<>();
    /**
     * Read from the launching intent. "3" selects charging adapters and detail pages; any other
     * value, null included, selects parking.
     */
    private String siteType = null;
    /**
     * Empty-result view, inflated on first need and reused by later empty searches.
     */
    private View emptyView2;
    private ReserveOrderDialog reserveDialog;
    /**
     * Slots from the last successful fee-rule reply, replaced each time and handed to the reserve
     * dialog.
     */
    private ArrayList<ReserveBean> reserveBeans = new ArrayList<>();
    /**
     * Sequence number of the newest search. Each searchSites call increments it, and each search
     * callback compares its captured value against it.
     */
    private int searchSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_park_site_search);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        // initViews must run first, because bindClickListeners uses cancelButton, which is found
        // there.
        initViews();
        bindClickListeners();
    }

    public void initViews() {
        siteType = getIntent().getStringExtra("siteType");
        layoutBody = (LinearLayout) findViewById(R.id.layout_body);
        cancelButton = (ImageView) findViewById(R.id.iv_search_cancel);
        keywordInput = (EditText) findViewById(R.id.et_keyword_search);
        siteListView = (RecyclerView) findViewById(R.id.rv_search_site_list);
        siteListView.setHasFixedSize(true);
        siteListView.setLayoutManager(new LinearLayoutManager(this));
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        keywordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change sends a search with tag 2, and only the response to the latest
                // search rebuilds the list.
                searchSites();
                // Asks for the soft keyboard again after each edit, with SHOW_FORCED.
                inputMethodManager.showSoftInput(keywordInput, InputMethodManager.SHOW_FORCED);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the box has text.
                if (s.length() == 0) {
                    cancelButton.setVisibility(View.GONE);
                } else {
                    cancelButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // Deleting on an already empty box also empties the list; see onKey.
        keywordInput.setOnKeyListener(this);

    }

    public void bindClickListeners() {
        // The back and clear buttons carry no view tag, so onClick reaches them through its id
        // switch. The two shortcut rows get their tags later, from the update methods.
        findViewById(R.id.iv_return).setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        findViewById(R.id.rl_company).setOnClickListener(this);
        findViewById(R.id.rl_home).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the keyboard through whichever view has focus. With no focused view there is no
        // window token to pass.
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shortcut names are read back from the login_info store, which handleUserPreference also
        // writes.
        PreferenceStore sp = PreferenceStore.getInstance("login_info");
        // After a successful login, reloads the user preferences under tag 0. onResume runs after
        // this callback and sends the same request again when an account is stored.
        if (resultCode == RESULT_OK && requestCode == 0) {
            requestOrderStatus();
        } else if (resultCode == RESULT_OK && requestCode == REQ_FOR_SET_HOME_COM) {// 常用地址被修改
            // 显示用户偏好
            updateHomeShortcut(true, sp.getHomeSiteName());
        } else if (resultCode == RESULT_OK && requestCode == REQ_FOR_SET_COM_COM) {// 常用地址被修改
            // Only the row text changes here. companySite itself is refetched by the preference
            // load that onResume starts.
            updateCompanyShortcut(true, sp.getCompanySiteName());
        }
    }

    @Override
    public void onClick(View v) {
        // Shortcut rows carry an Integer tag from the update methods. The other registered views
        // carry none and fall through to the id switch.
        if (null != v.getTag()) {
            int val = (Integer) v.getTag();
            // Tag values outside 0 to 4 are ignored.
            if (val >= 0 && val <= 4) {
                switch (val) {
                    case 0:// 未登录
                        startActivityForResult(new Intent(this, LoginActivity.class), REQ_FOR_LOGIN);
                        break;
                    case 1:// home未设置
                        // Example: a logged-in user with no home name stored has tag 1, so the tap
                        // opens setup with jump type home and REQ_FOR_SET_HOME_COM.
                        openSetCommonSite("home", REQ_FOR_SET_HOME_COM);
                        break;
                    case 2:// ctd未设置
                        openSetCommonSite("ctd", REQ_FOR_SET_COM_COM);
                        break;
                    case 3:// home常用
                        // homeSite stays null until handleSiteDetail matches a fetched site to the
                        // stored home name, for instance while that detail request is pending or
                        // after it failed.
                        if (homeSite == null) {
                            ToastUtil.showToast(this, "获取站点信息失败，请检查网络");
                            return;
                        }
                        Intent intent = null;
                        // The detail screen follows siteType: charging detail for "3", parking
                        // detail otherwise.
                        if (TextUtils.equals("3", siteType)) {
                            intent = new Intent(this, SiteDetailActivity.class);
                        } else {
                            intent = new Intent(this, ParkingSiteDetailActivity.class);
                        }

                        Bundle bundle = new Bundle();
                        // The whole Site is passed as a Serializable under siteBean.
                        bundle.putSerializable("siteBean", homeSite);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 4:// ctd常用
                        if (companySite == null) {
                            ToastUtil.showToast(this, "获取站点信息失败，请检查网络");
                            return;
                        }
                        Intent intentCtd = null;
                        if (TextUtils.equals("3", siteType)) {
                            intentCtd = new Intent(this, SiteDetailActivity.class);
                        } else {
                            intentCtd = new Intent(this, ParkingSiteDetailActivity.class);
                        }
                        Bundle bundleCtd = new Bundle();
                        bundleCtd.putSerializable("siteBean", companySite);
                        intentCtd.putExtras(bundleCtd);
                        startActivity(intentCtd);
                        break;

                }
            }
        } else {
            switch (v.getId()) {
                case R.id.iv_return:
                    finish();
                    break;
                case R.id.iv_search_cancel:
                    // Emptying the text fires the watcher. searchSeq is bumped without sending a
                    // request, so late replies are dropped, but the list keeps its last adapter.
                    keywordInput.setText("");
                    break;

            }
        }


    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only a Delete key pressed while the box is already empty clears the adapter. Returning
        // false lets the EditText still handle the key.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (keywordInput.getText().toString().equals("")) {
                siteListView.setAdapter(null);
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard when leaving the screen, in the same way as onDestroy.
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PreferenceStore sp = PreferenceStore.getInstance("login_info");
        // A stored account counts as logged in, and the preference reload then sets both shortcut
        // rows. Without an account, both rows get tag 0, so a tap opens login.
        if (!TextUtils.isEmpty(sp.getAccount())) {
            requestOrderStatus();

        } else {
            updateHomeShortcut(false, "");
            updateCompanyShortcut(false, "");
        }
    }

    private void searchSites() {
        // The counter is bumped even when the box is empty, so clearing the text also invalidates
        // any search still in flight. Example: typing "a" then "ab" sends seq 1 and seq 2. If
        // reply 1 arrives last, 1 != 2 and it is dropped.
        final int seq = ++searchSeq;
        if (TextUtils.isEmpty(keywordInput.getText().toString())) {
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            // The keyword is trimmed and sent as typed.
            obj.put("siteName", keywordInput.getText().toString().trim());
            obj.put("siteType", siteType);
            // The anonymous callback captures seq. The activity's own onSuccess cannot tell one
            // search reply from another.
            ApiClient.post(this,
                    ApiUrls.siteListByNameV2,
                    obj, new JsonVolleyCallback() {
                        @Override
                        public void onSuccess(JSONObject response, int method_tag) {
                            // A stale reply skips onSuccess entirely, so it neither rebuilds the
                            // list nor calls dismissLoading.
                            if (seq == searchSeq) {
                                ChargeParkSiteSearchActivity.this.onSuccess(response, method_tag);
                            }
                        }

                        @Override
                        public void onError(VolleyError e, int method_tag) {
                            // Errors are forwarded whatever their seq. The activity's onError only
                            // dismisses the loading dialog.
                            ChargeParkSiteSearchActivity.this.onError(e, method_tag);
                        }
                    }, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fetchSiteDetail(String siteId) {
        // The site id is appended directly to the path, and tag 1 routes the reply to
        // handleSiteDetail. Home and company lookups share this tag, so handleSiteDetail tells
        // them apart by name.
        ApiClient.get(this,
                ApiUrls.siteInfoById + siteId,
                null,
                this, 1);


    }

    private void handleSearchResult(JSONObject response) {
        try {
            // The old list is emptied before parsing, and the field is then rebound to the parsed
            // list.
            sites.clear();
            int code = response.getInt("code");
            if (code == 1) {
                // parseList may return null. Null and empty both lead to the empty view.
                sites = JsonUtils.parseList(response, Site.class);

                if (sites == null || sites.size() == 0) {
                    if (emptyView2 == null) {
                        emptyView2 = LayoutInflater.from(this).inflate(R.layout.nearby_site_search_empty, null);
                    }
                    // Registers the empty view, shows it in the body layout, and stops without
                    // binding an adapter.
                    setSEmptyView(emptyView2);
                    showSearchEmptyView(layoutBody);
                    return;
                }

                // There are results, so any status view is hidden before a new adapter is bound.
                hideStatusViews(layoutBody);
                if (TextUtils.equals("3", siteType)) {//充电站点
                    // 绑定适配器
                    NearbyChargeSiteListAdapter adapter = new NearbyChargeSiteListAdapter(this, sites, keywordInput.getText().toString().trim());
                    adapter.setOnItemClickListener(new NearbyChargeSiteListAdapter.ItemClickListener() {

                        @Override
                        public void onItemClick(View view, int postion) {
                            Intent intent = new Intent(ChargeParkSiteSearchActivity.this, SiteDetailActivity.class);
                            Bundle bundle = new Bundle();
                            // The position indexes the sites field at click time, which is the
                            // list this adapter was built from until the next reply.
                            bundle.putSerializable("siteBean", sites.get(postion));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                        @Override
                        public void onNavClick(View view, int postion) {
                            selectedSite = sites.get(postion);
                            PreferenceStore spMap = PreferenceStore.getInstance("map_info");
                            // The origin comes from the stored user location in map_info and the
                            // destination from the site, in the order user lat, user lng, site
                            // lat, site lng.
                            String[] part = {
                                    spMap.getStoredText("lat"),
                                    spMap.getStoredValue("lng"),
                                    selectedSite.getSiteLat(),
                                    selectedSite.getSiteLng()
                            };
                            NavigationLauncher launcher = new NavigationLauncher(ChargeParkSiteSearchActivity.this, part);
                            launcher.launch();
                        }
                    });
                    siteListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {//停车站点
                    // 绑定适配器
                    NearbyParkSiteListAdapter adapter = new NearbyParkSiteListAdapter(this, sites, keywordInput.getText().toString().trim());
                    adapter.setListener(new NearbyParkSiteListAdapter.ParkSiteClickListener() {
                        @Override
                        public void onReserveClick(View view, int postion) {// 预约点击事件
                            // Logged-in users go through the current-order check. Others are sent
                            // to login, whose return reloads preferences but does not resume the
                            // booking.
                            selectedSite = sites.get(postion);
                            PreferenceStore spLogin = PreferenceStore.getInstance("login_info");
                            if (!TextUtils.isEmpty(spLogin.getAccount())) {
                                // With the app-level flag set and a current order whose type is
                                // not "3", openOrderPage decides what happens. Otherwise the fee
                                // rule is fetched at once. Example: an unpaid type "2" order opens
                                // its payment screen instead of starting a booking.
                                if (MyApplication.enabledFlag && !MyApplication.currentOrder.getType().equals("3")) {
                                    openOrderPage(false, selectedSite);
                                } else {
                                    // 查询费率
                                    fetchSiteStatus(selectedSite.getSiteId());
                                }
                            } else {
                                Intent intent = new Intent(ChargeParkSiteSearchActivity.this, LoginActivity.class);
                                startActivityForResult(intent, REQ_FOR_LOGIN);
                            }
                        }

                        @Override
                        public void onNavClick(View view, int postion) {
                            // Same navigation as for charging sites: user coordinates first, then
                            // the tapped site's.
                            selectedSite = sites.get(postion);
                            PreferenceStore spMap = PreferenceStore.getInstance("map_info");
                            String[] part = {
                                    spMap.getStoredText("lat"),
                                    spMap.getStoredValue("lng"),
                                    selectedSite.getSiteLat(),
                                    selectedSite.getSiteLng()
                            };
                            NavigationLauncher launcher = new NavigationLauncher(ChargeParkSiteSearchActivity.this, part);
                            launcher.launch();
                        }

                        @Override
                        public void onItemClick(View view, int postion) {
                            Intent intent = new Intent(ChargeParkSiteSearchActivity.this, ParkingSiteDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("siteBean", sites.get(postion));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    siteListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }


            } else {
                // Any code other than 1 is shown like an empty result.
                if (emptyView2 == null) {
                    emptyView2 = LayoutInflater.from(this).inflate(R.layout.nearby_site_search_empty, null);
                }
                setSEmptyView(emptyView2);
                showSearchEmptyView(layoutBody);
            }

        } catch (Exception e) {
            // Any exception, including a missing code field, leaves the screen as it was.
            e.printStackTrace();

        }
    }

    private void handleSiteDetail(JSONObject response) {
        try {
            int code = response.getInt("code");
            if (code == 1) {
                Site site = JsonUtils.parseObject(response, Site.class);
                if (site == null) {
                    return;
                }
                PreferenceStore spLogin = PreferenceStore.getInstance(
                        "login_info");
                // Assignment goes by name, not id. A site whose name equals both stored names
                // fills both fields, and a site whose name matches neither is discarded.
                if (TextUtils.equals(site.getSiteName(), spLogin.getHomeSiteName())) {
                    homeSite = site;
                }
                if (TextUtils.equals(site.getSiteName(), spLogin.getCompanySiteName())) {
                    companySite = site;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void requestOrderStatus() {
        // Shows a delayed loading dialog, which any onSuccess or onError dismisses. Tag 0 routes
        // the reply to handleUserPreference.
        LoadingDialog.showDelayed(this);
        ApiClient.get(this,
                ApiUrls.userPreference,
                null,
                this, 0);
    }

    @Override
    public void onSuccess(JSONObject response, int method_tag) {
        // Dismissed for every tag, so any reply ends the loading dialog that requestOrderStatus
        // started.
        LoadingDialog.dismissLoading(this);
        if (response == null) {
            return;
        }
        switch (method_tag) {
            case 0:
                handleUserPreference(response);
                break;
            case 1:
                handleSiteDetail(response);
                break;
            case 2:
                handleSearchResult(response);
                break;
            case 3:
                handleReserveList(response);
                break;
            case 4:
                handleReserveResult(response);
                break;

        }

    }

    @Override
    public void onError(VolleyError e, int method_tag) {
        LoadingDialog.dismissLoading(this);
    }

    private void handleUserPreference(JSONObject response) {
        try {
            int code = response.getInt("code");
            if (code == 1) {
                userPreference = JsonUtils.parseObject(response, UserPreference.class);
                if (userPreference == null) {
                    return;
                }
                String homeSiteName = userPreference.getHomeSiteName();
                String companySiteName = userPreference.getCompanySiteName();
                PreferenceStore spLogin = PreferenceStore.getInstance("login_info");
                // Names and ids are stored in login_info, where onActivityResult and
                // handleSiteDetail read them later.
                spLogin.setHomeSiteName(homeSiteName);
                spLogin.setHomeSiteId(userPreference.getHomeSiteId());
                spLogin.setCompanySiteName(companySiteName);
                spLogin.setCompanySiteId(userPreference.getCompanySiteId());
                // nullToEmpty turns a missing name into empty text, which selects the not-set tag:
                // 1 for home, 2 for company.
                updateHomeShortcut(true, NumberUtils.nullToEmpty(homeSiteName));
                updateCompanyShortcut(true, NumberUtils.nullToEmpty(companySiteName));
                // Each stored id starts its own detail fetch. Both replies come back under tag 1,
                // in either order.
                if (!TextUtils.isEmpty(NumberUtils.nullToEmpty(userPreference.getHomeSiteId()))) {
                    fetchSiteDetail(userPreference.getHomeSiteId());
                }
                if (!TextUtils.isEmpty(NumberUtils.nullToEmpty(userPreference.getCompanySiteId()))) {
                    fetchSiteDetail(userPreference.getCompanySiteId());
                }
            } else {
                // A non-1 code is shown as logged in with nothing set, which gives tags 1 and 2.
                updateHomeShortcut(true, "");
                updateCompanyShortcut(true, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openSetCommonSite(String siteType, int requestId) {
        Intent intent = new Intent(this, SetCommonSiteActivity.class);
        // The siteType parameter here is the shortcut kind, home or ctd, not the activity's
        // siteType field.
        intent.putExtra("jumpType", siteType);
        intent.putExtra("siteName", "");
        // The preference bean is attached only after a successful preference load has set it.
        if (null != userPreference) {
            intent.putExtra("userPreferBean", userPreference);
        }
        startActivityForResult(intent, requestId);
    }

    public void updateHomeShortcut(boolean defined, String homeSiteName) {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_home);
        ImageView iv = (ImageView) findViewById(R.id.iv_home_content);
        TextView tvShortcutSetting = (TextView) findViewById(R.id.tv_home_site_name);
        TextView tvValue = (TextView) findViewById(R.id.tv_common_home_place_enter);
        ImageView ivArrowRight = (ImageView) findViewById(R.id.iv_common_home_place_enter);
        // Only the tag drives behavior. The icon, the name text and the arrow just mirror it.
        if (defined) {
            if (TextUtils.isEmpty(homeSiteName)) {
                // 未设置
                rl.setTag(1);
                iv.setImageResource(R.drawable.home_nor);
                tvShortcutSetting.setVisibility(View.GONE);
                tvValue.setVisibility(View.VISIBLE);
                ivArrowRight.setVisibility(View.GONE);
            } else {
                // 已经设置
                rl.setTag(3);
                iv.setImageResource(R.drawable.home_content);
                tvShortcutSetting.setVisibility(View.VISIBLE);
                tvShortcutSetting.setText(homeSiteName);
                tvValue.setVisibility(View.GONE);
                ivArrowRight.setVisibility(View.VISIBLE);
            }
        } else {
            // 未登录
            rl.setTag(0);
            iv.setImageResource(R.drawable.home_nor);
            tvShortcutSetting.setVisibility(View.GONE);
            tvValue.setVisibility(View.VISIBLE);
            ivArrowRight.setVisibility(View.GONE);
        }
        // Registering the listener again keeps the row routed to onClick, whichever of this method
        // and bindClickListeners runs first.
        rl.setOnClickListener(this);
    }

    public void updateCompanyShortcut(boolean defined, String companySiteName) {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_company);
        ImageView iv = (ImageView) findViewById(R.id.iv_company_content);
        TextView tvShortcutSetting = (TextView) findViewById(R.id.tv_company_site_name);
        TextView tvValue = (TextView) findViewById(R.id.tv_common_company_place_enter);
        ImageView ivArrowRight = (ImageView) findViewById(R.id.iv_common_company_place_enter);
        // Same layout switching as the home row, with tags 2 and 4 for the company row.
        if (defined) {
            if (TextUtils.isEmpty(companySiteName)) {//未设置
                rl.setTag(2);
                iv.setImageResource(R.drawable.company_nor);
                tvShortcutSetting.setVisibility(View.GONE);
                tvValue.setVisibility(View.VISIBLE);
                ivArrowRight.setVisibility(View.GONE);
            } else {//已经设置
                rl.setTag(4);
                iv.setImageResource(R.drawable.company_content);
                tvShortcutSetting.setVisibility(View.VISIBLE);
                tvShortcutSetting.setText(companySiteName);
                tvValue.setVisibility(View.GONE);
                ivArrowRight.setVisibility(View.VISIBLE);
            }
        } else {//未登录
            rl.setTag(0);
            iv.setImageResource(R.drawable.company_nor);
            tvShortcutSetting.setVisibility(View.GONE);
            tvValue.setVisibility(View.VISIBLE);
            ivArrowRight.setVisibility(View.GONE);
        }
        rl.setOnClickListener(this);
    }

    private void openOrderPage(Boolean skipChecking, Site skipSite) {
        // Dispatches on the app-wide current order. For type "1", status 1 opens the charging
        // screen, statuses 2 to 4 open the status screen, and other statuses do nothing. For type
        // "2", a payStatus of "0" opens the unpaid parking order; otherwise the fee-rule fetch
        // follows unless skipChecking is set. Other types do nothing.
        if (MyApplication.currentOrder.getType().equals("1")) {
            int status = Integer.parseInt(MyApplication.currentOrder
                    .getOrderStatus());
            switch (status) {
                case 1:// 充电中
                    Intent intent = new Intent(this, ChargingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order", MyApplication.currentOrder);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case 2:
                case 3:
                case 4:
                    Intent statIntent = new Intent(this,
                            ChargeStatusActivity.class);
                    Bundle statBundle = new Bundle();
                    statBundle.putSerializable("order", MyApplication.currentOrder);
                    statIntent.putExtras(statBundle);
                    startActivity(statIntent);
                    break;
            }
        } else if (MyApplication.currentOrder.getType().equals("2")) {
            if (MyApplication.currentOrder.getPayStatus().equals("0")) {
                Intent parkNPIntent = new Intent(this, ParkNPOrderActivity.class);
                parkNPIntent.putExtra("orderNo", MyApplication.currentOrder.getOrderNo());
                startActivity(parkNPIntent);
            } else {
                // The only caller passes false, so a paid parking order still leads to fetching
                // the fee rule for skipSite.
                if (!skipChecking) {
                    // 查询费率
                    fetchSiteStatus(skipSite.getSiteId());
                }
            }
        }
    }

    private void fetchSiteStatus(String siteId) {
        // The site id is added as a path segment. Tag 3 routes the reply to handleReserveList.
        ApiClient.get(this,
                ApiUrls.queryReserveFeeRule + "/" + siteId,
                null,
                this, REQ_GET_RESERVE_FEE_RULE);
    }

    private void handleReserveList(JSONObject response) {
        try {
            int code = response.getInt("code");
            if (code == 1) {
                // Drops the previous slot list before parsing the new one.
                if (reserveBeans != null) {
                    reserveBeans.clear();
                    reserveBeans = null;
                }
                reserveBeans = JsonUtils.parseList(response, ReserveBean.class);
                // With no reservable slots, nothing is shown to the user.
                if (reserveBeans == null || reserveBeans.size() == 0) {//没有可预约时间
                    return;
                }
                // A dialog that is already showing is kept, so a second reserve tap while it is
                // open does not stack another.
                if (reserveDialog != null && reserveDialog.isShowing()) {
                    return;
                }

                reserveDialog = null;
                // A new dialog is built for each new slot list, with the site chosen in the list.
                reserveDialog = new ReserveOrderDialog(reserveBeans, this, selectedSite);
                reserveDialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete() {
        // The dialog's confirm path. submitReserve reads the chosen slot from reserveDialog, so
        // that dialog must already exist.
        submitReserve();

    }

    public void submitReserve() {
        PreferenceStore sp = PreferenceStore
                .getInstance("login_info");
        String carNo = sp.getPlateNo();
        // A stored plate number is required. Without one, a toast is shown and nothing is sent.
        if (carNo == null || carNo.length() == 0) {
            Toast.makeText(this, R.string.tips_nocar, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("carNo", carNo);
            obj.put("siteCode", selectedSite.getSiteCode());
            // org.json removes a key that is put with a null value, so parkCode and version are
            // absent from the request body.
            obj.put("parkCode", null);
            // The slot time and fee both come from the dialog's current selection.
            obj.put("reserveTime", reserveDialog.getSelectedBean().getReserveTime());
            obj.put("feeRule", reserveDialog.getSelectedBean().getFeeRule());
            obj.put("version", null);
            // Tag 4 routes the reply to handleReserveResult.
            ApiClient.post(this,
                    ApiUrls.createReserve,
                    obj, this, REQ_POST_RESERVE_CREATE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleReserveResult(JSONObject response) {
        try {
            int code = response.getInt("code");
            if (code == 1) {
                // Empty data means no payment is needed. Otherwise data holds the order number
                // that is handed to PayActivity.
                if (response.getString("data") == null || response.getString("data").length() == 0) {//免费预约订单
                    Toast.makeText(this, "预约成功！", Toast.LENGTH_SHORT)
                            .show();
                    reserveDialog.dismiss();
                } else {
                    reserveDialog.dismiss();
                    Intent intent = new Intent(this, PayActivity.class);
                    intent.putExtra("orderNo", response.getString("data"));
                    intent.putExtra("isChargePay", false);
                    // The amount is the selected slot's fee rule as text. The dialog object still
                    // holds its selection after dismiss.
                    intent.putExtra("amount", "" + reserveDialog.getSelectedBean().getFeeRule());
                    startActivity(intent);
                }

            } else if (code == 0) {
                Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT)
                        .show();
                reserveDialog.dismiss();
            } else {
                Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT)
                        .show();
                reserveDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
