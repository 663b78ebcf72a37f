/*
 * Lets the user search sites by name as they type and act on each result: open its details, start
 * navigation to it, or begin a reservation there. Each network call goes through ApiClient with
 * this activity as callback and a callbackId, and onSuccess routes the reply by that id: 0 user
 * preference, 1 site lookup by saved name, 2 and 5 search results, 3 reserve fee rules, 4
 * reservation submit. When logged in, startup chains preference (0) into site lookups (1), which
 * fill homeSite and ctdSite for the two shortcut rows. A list click sets selectedSite, which the
 * reserve-rule reply, the dialog and submitReserve then read, so that click must come first.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.zallevik.ebochong.adapter.SearchSiteListAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.base.MyApplication;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.NavigationLauncher;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.ReserveOrderDialog;
import com.zallevik.ebochong.view.LoadingDialog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the key listener for the search box, the receiver of every network reply (told apart
 * by callbackId), and the completion listener handed to ReserveOrderDialog.
 */
public class SearchSiteListActivity extends BaseActivity implements View.OnKeyListener, JsonVolleyCallback, CompleteListener {

    private RelativeLayout layoutBody;
    private ImageView deleteIcon;
    private EditText searchEdit;
    private RecyclerView siteList;

    private InputMethodManager inputMethodManager;
    /**
     * homeSite and ctdSite stay null until handleSiteList finds a returned site whose name matches
     * the stored home or company name; selectedSite is set by the list's navigation and reserve
     * clicks.
     */
    private Site homeSite, ctdSite, selectedSite;
    private ReserveOrderDialog reserveDialog;
    /**
     * Replaced by each reserve-rule reply in handleReserveList and passed to a newly built dialog.
     */
    private ArrayList<ReserveBean> reserveList = new ArrayList<ReserveBean>();
    /**
     * Read from the "siteType" intent extra; "0" selects the path search, while any other value,
     * null included, selects the JSON search and is sent in its body.
     */
    String siteType=null;

    /**
     * Trims the query, URL-encodes it as UTF-8 and appends it as a path segment, e.g. "a b" gives
     * siteListByName + "/a+b", then sends a GET with callbackId 2. Any exception is printed and no
     * request goes out.
     */
    private void searchSitesByPath() {

        // Checked before trimming, so a box holding only spaces still sends a request with an
        // empty segment.
        if (TextUtils.isEmpty(searchEdit.getText().toString()))
            return;
        try {
            String baseSearchUrl = ApiUrls.siteListByName;
            String searchText = searchEdit.getText().toString().trim();
            String encodedSearchText = URLEncoder.encode(searchText, "utf-8");
            baseSearchUrl = baseSearchUrl + "/" + encodedSearchText;
            ApiClient.get(this, baseSearchUrl, null, this, 2);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts {"siteName": trimmed text, "siteType": siteType} with callbackId 5; the reply reaches
     * the same handler as the path search.
     */
    private void searchSitesByJson() {
        if (TextUtils.isEmpty(searchEdit.getText().toString()))
            return;
        JSONObject param = new JSONObject();
        try {
            String siteName=searchEdit.getText().toString().trim();
            param.put("siteName", siteName);
            // org.json's put with a null value removes the key, so a null siteType leaves only
            // siteName in the body.
            param.put("siteType", siteType);
            ApiClient.post(this, ApiUrls.siteListByNameV2, param, this, 5);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Must run after initViews, because deleteIcon is assigned there; every registered view ends
     * in onClick.
     */
    public void bindClickListeners() {
        findViewById(R.id.ll_back).setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        findViewById(R.id.ll_home_site).setOnClickListener(this);
        findViewById(R.id.ll_ctd_site).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_home_site:
                // An empty stored account means not logged in, so login opens for a result with
                // request code 0 instead of the site row.
                if (TextUtils.isEmpty(PreferenceStore.getInstance("login_info").getAccount())) {
                    startActivityForResult(new Intent(SearchSiteListActivity.this, LoginActivity.class), 0);
                } else {
                    String address = ((TextView) findViewById(R.id.tv_home_address)).getText().toString();
                    // The label keeps "点击添加" until handleUserPreference writes a saved site name
                    // into it, so that text means no home site is set and the user picks an
                    // address with jumpType "home".
                    if (address.equals("点击添加")) {
                        Intent intent = new Intent(SearchSiteListActivity.this, ChooseUseAddressActivity.class);
                        intent.putExtra("jumpType", "home");
                        startActivity(intent);
                    } else {
                        // The label can show a name before homeSite is filled, because homeSite is
                        // set only when the later lookup (callbackId 1) returns and matches by
                        // name.
                        if (homeSite == null) {
                            ToastUtil.showToast(SearchSiteListActivity.this, "获取站点信息失败，请检查网络");
                            return;
                        }
                        Intent intent = new Intent(SearchSiteListActivity.this, SiteDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("siteBean", homeSite);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.iv_delete:
                searchEdit.setText("");
                break;
            case R.id.ll_ctd_site:
                // Same flow as the home row, using the company label, jumpType "ctd" and ctdSite.
                if (TextUtils.isEmpty(PreferenceStore.getInstance("login_info").getAccount())) {
                    startActivityForResult(new Intent(SearchSiteListActivity.this, LoginActivity.class), 0);
                } else {
                    String address = ((TextView) findViewById(R.id.tv_ctd_address)).getText().toString();
                    if (address.equals("点击添加")) {
                        Intent intent = new Intent(SearchSiteListActivity.this, ChooseUseAddressActivity.class);
                        intent.putExtra("jumpType", "ctd");
                        startActivity(intent);
                    } else {
                        if (ctdSite == null) {
                            ToastUtil.showToast(SearchSiteListActivity.this, "获取站点信息失败，请检查网络");
                            return;
                        }
                        Intent intent = new Intent(SearchSiteListActivity.this, SiteDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("siteBean", ctdSite);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_select_site_list);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initViews();
        bindClickListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getCurrentFocus() != null) {
            // inputMethodManager is assigned in initViews, so it exists by the time the activity
            // is destroyed.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            String input = searchEdit.getText().toString();
            if (input.equals("")) {
                siteList.setAdapter(null);
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Uses the same name-search URL as searchSitesByPath but with callbackId 1, so the reply goes
     * to handleSiteList and not to the result list. A null or empty name sends nothing.
     */
    private void requestSiteByAddress(String address) {
        if (!TextUtils.isEmpty(address)) {
            try {
                address = URLEncoder.encode(address.trim(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String baseSearchUrl = ApiUrls.siteListByName;
            baseSearchUrl = baseSearchUrl + "/" + address;
            ApiClient.get(this, baseSearchUrl, null, this, 1);
        }

    }

    /**
     * With code 1 and a non-empty list, builds a new adapter for this reply with the trimmed
     * query; an empty list or any other code shows the empty view. The three click callbacks
     * capture this reply's sites list, so positions index into it.
     */
    private void handleSearchResult(JSONObject response) {

        try {
            int code = response.getInt("code");
            if (code == 1) {
                final ArrayList sites = JsonUtils.parseList(response, Site.class);
                if (sites == null || sites.size() == 0) {
                    showSearchEmptyView(layoutBody);
                    return;
                }
                hideStatusViews(layoutBody);
                SearchSiteListAdapter searchSiteListAdapter = new SearchSiteListAdapter(this, sites, searchEdit.getText().toString().trim());
                searchSiteListAdapter.setListener(new SearchSiteListAdapter.SearchSiteClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        Intent intent = new Intent(SearchSiteListActivity.this, SiteDetailActivity.class);
                        Bundle bundle = new Bundle();
						bundle.putSerializable("siteBean", (Serializable) sites.get(position));
						intent.putExtras(bundle);
						startActivity(intent);
                    }

                    @Override
                    public void onNavClick(View v, int position) {
                        // Origin comes from the "map_info" store and destination from the site,
                        // passed in the order origin lat, origin lng, site lat, site lng.
                        selectedSite = (Site) sites.get(position);
                        PreferenceStore mapStore = PreferenceStore.getInstance("map_info");
                        String srcLat = mapStore.getStoredText("lat");
                        String srcLng = mapStore.getStoredValue("lng");
                        String[] coordinatesArray = {srcLat, srcLng,
                                selectedSite.getSiteLat(), selectedSite.getSiteLng()};
                        NavigationLauncher navLauncher = new NavigationLauncher(SearchSiteListActivity.this, coordinatesArray);
                        navLauncher.launch();
                    }

                    @Override
                    public void onReserveClick(View v, int position) {
                        // Branch order matters: with enabledFlag set, currentOrder's type decides
                        // between navigateAfterSiteSelect and the reserve detail page (type "3");
                        // only with the flag clear are the site's reserve rules fetched
                        // (callbackId 3).
                        selectedSite = (Site) sites.get(position);
                        if (MyApplication.enabledFlag && !MyApplication.currentOrder.getType().equals("3")) {
                            navigateAfterSiteSelect(Boolean.valueOf(false), selectedSite);
                        } else if (MyApplication.enabledFlag && "3".equals(MyApplication.currentOrder.getType())) {
                            Intent intent = new Intent(SearchSiteListActivity.this, ReserveDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("order", MyApplication.currentOrder);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            loadReservesForSite(selectedSite.getSiteId());
                        }
                    }
                });
                siteList.setAdapter(searchSiteListAdapter);
                searchSiteListAdapter.notifyDataSetChanged();

            } else {
                showSearchEmptyView(layoutBody);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the user preference record with callbackId 0; its reply fills the home and company
     * labels. Called from initViews only when an account is stored.
     */
    public void loadCurrentReserve() {
        ApiClient.get(this, ApiUrls.userPreference, null, this, 0);
    }

    public void initViews() {

        // Read first so the text watcher below already sees it.
        siteType = getIntent().getStringExtra("siteType");
        layoutBody = (RelativeLayout) findViewById(R.id.layout_body);
        deleteIcon = (ImageView) findViewById(R.id.iv_delete);
        searchEdit = (EditText) findViewById(R.id.et_search_condition);
        siteList = (RecyclerView) findViewById(R.id.rv_site_list);
        siteList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        siteList.setLayoutManager(linearLayoutManager);
        if (!TextUtils.isEmpty(PreferenceStore.getInstance("login_info").getAccount())) {
            loadCurrentReserve();
        }
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Every text change, deleting included, starts a search; the empty check inside each
        // search method stops requests once the box is cleared.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.equals("0", siteType)){
                    searchSitesByPath();
                }else{
                    searchSitesByJson();
                }
                inputMethodManager.showSoftInput(searchEdit, 2);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon shows only while the box holds text.
                if (s.length() == 0) {
                    deleteIcon.setVisibility(View.GONE);
                } else {
                    deleteIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        searchEdit.setOnKeyListener(this);
    }

    /**
     * Requires a stored plate number; otherwise a toast shows and nothing is sent. The site code
     * comes from selectedSite, and reserve time and fee rule come from the dialog's selected
     * entry, so both must be set first. Posts with callbackId 4.
     */
    public void submitReserve() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance("login_info");
        String plateNo = preferenceStore.getPlateNo();
        if (plateNo == null || plateNo.length() == 0) {
            Toast.makeText(this, R.string.tips_nocar, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("carNo", plateNo);
            param.put("siteCode", selectedSite.getSiteCode());
            // A null put removes the key in org.json, so parkCode and version are not in the sent
            // body.
            param.put("parkCode", null);
            param.put("reserveTime", reserveDialog.getSelectedReserve().getReserveTime());
            param.put("feeRule", reserveDialog.getSelectedReserve().getFeeRule());
            param.put("version", null);
            ApiClient.post(this, ApiUrls.createReserve, param, this, 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 1 with an empty "data" means the reservation is done; a non-empty "data" is used as an
     * order number for PayActivity, with the fee rule as a string amount. Every other code shows
     * "msg". Each parsed path dismisses the dialog, but a JSONException skips the dismiss.
     */
    private void handleReserveSubmit(JSONObject response) {
        try {
            int status = response.getInt("code");
            if (status == 1) {
                if (response.getString("data") == null || response.getString("data").length() == 0) {
                    Toast.makeText(this, "预约成功！", Toast.LENGTH_SHORT).show();
                    reserveDialog.dismiss();
                } else {
                    reserveDialog.dismiss();
                    Intent intent = new Intent(this, PayActivity.class);
                    intent.putExtra("orderNo", response.getString("data"));
                    intent.putExtra("isChargePay", false);
                    intent.putExtra("amount", reserveDialog.getSelectedReserve().getFeeRule() + "");
                    startActivity(intent);
                }
            } else if (status == 0) {
                Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                reserveDialog.dismiss();
            } else {
                Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                reserveDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(JSONObject response, int callbackId) {
        // The loading dialog is dismissed before the null check, so it closes even when the reply
        // is empty.
        LoadingDialog.dismissLoading(this);
        if (response == null)
            return;
        switch (callbackId) {
            case 0:
                handleUserPreference(response);
                break;
            case 1:
                handleSiteList(response);
                break;
            // No break: callbackId 2 (path search) falls through to 5 (JSON search), and both
            // share handleSearchResult.
            case 2:
                //传字符
            case 5:
                //传json
                handleSearchResult(response);
                break;
            case 3:
                handleReserveList(response);
                break;
            case 4:
                handleReserveSubmit(response);
                break;
            default:
                break;
        }
    }

    /**
     * Both lookups (home and company) arrive here, and each reply is scanned for both stored
     * names. Because of else-if, a site matching the home name is never taken as the company site,
     * and a later match overwrites an earlier one.
     */
    private void handleSiteList(JSONObject response) {
        try {
            int status = response.getInt("code");
            if (status == 1) {
                ArrayList sites = JsonUtils.parseList(response, Site.class);
                if (sites == null) {
                    return;
                }
                PreferenceStore loginStore = PreferenceStore.getInstance("login_info");
                for (Site site : (ArrayList<Site>) sites) {
                    if (TextUtils.equals(site.getSiteName(), loginStore.getHomeSiteName())) {
                        homeSite = site;
                    } else if (TextUtils.equals(site.getSiteName(), loginStore.getCompanySiteName())) {
                        ctdSite = site;
                    }
                }
            } else {
                ToastUtil.showToast(this, response.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only closes the loading dialog, so a failed search leaves the previous results on screen.
     */
    @Override
    public void onError(VolleyError error, int callbackId) {
        LoadingDialog.dismissLoading(this);
    }

    /**
     * For each non-empty name, stores the name and id in "login_info", shows the name on its row,
     * and starts a lookup (callbackId 1) to fill homeSite or ctdSite. An empty name leaves that
     * row and store unchanged.
     */
    private void handleUserPreference(JSONObject response) {
        try {
            int status = response.getInt("code");
            if (status == 1) {
                UserPreference userPreference = JsonUtils.parseObject(response, UserPreference.class);
                if (userPreference == null) {
                    return;
                }
                String homeSiteName = userPreference.getHomeSiteName();
                String companySiteName = userPreference.getCompanySiteName();
                PreferenceStore loginStore = PreferenceStore.getInstance("login_info");
                if (!TextUtils.isEmpty(homeSiteName)) {
                    loginStore.setHomeSiteName(homeSiteName);
                    loginStore.setHomeSiteId(userPreference.getHomeSiteId());
                    TextView homeView = (TextView) findViewById(R.id.tv_home_address);
                    homeView.setText(homeSiteName);
                    requestSiteByAddress(homeSiteName);
                }
                if (!TextUtils.isEmpty(companySiteName)) {
                    loginStore.setCompanySiteName(companySiteName);
                    loginStore.setCompanySiteId(userPreference.getCompanySiteId());
                    TextView companyView = (TextView) findViewById(R.id.tv_ctd_address);
                    companyView.setText(companySiteName);
                    requestSiteByAddress(companySiteName);
                }
            } else {
                ToastUtil.showToast(this, response.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches fee rules for the site as a path segment with callbackId 3; the reply may open the
     * reserve dialog.
     */
    private void loadReservesForSite(String siteId) {
        String queryReserveUrl = ApiUrls.queryReserveFeeRule;
        String fullApiUrl = queryReserveUrl + "/" + siteId;
        ApiClient.get(this, fullApiUrl, null, this, 3);
    }

    /**
     * Any code other than 1 is ignored without a message. A non-empty list hides the keyboard and
     * opens a new dialog with selectedSite, unless one is already showing. In that case the new
     * list is stored but the open dialog keeps its old one. An empty list shows nothing.
     */
    private void handleReserveList(JSONObject response) {
        try {
            int status = response.getInt("code");
            if (status != 1) {
                return;
            }
            if (reserveList != null) {
                reserveList.clear();
                reserveList = null;
            }
            reserveList = JsonUtils.parseList(response, ReserveBean.class);
            if (reserveList != null && reserveList.size() != 0) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                if (reserveDialog != null && reserveDialog.isShowing()) {
                    return;
                }
                reserveDialog = null;
                reserveDialog = new ReserveOrderDialog(reserveList, this, selectedSite);
                reserveDialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For type "1", order status 1 opens the charging page, 2 to 4 open the status page, and any
     * other number does nothing. For type "2", pay status "0" opens the unpaid order; otherwise
     * reserve rules are loaded only when showSiteDetails is false. The selectedSite parameter
     * shadows the field.
     */
    private void navigateAfterSiteSelect(Boolean showSiteDetails, Site selectedSite) {
        if (MyApplication.currentOrder.getType().equals("1")) {
            // Integer.parseInt throws NumberFormatException on a non-numeric status, and nothing
            // in this method catches it.
            int orderStatus = Integer.parseInt(MyApplication.currentOrder.getOrderStatus());
            switch (orderStatus) {
                case 1: {
                    Intent intent = new Intent(SearchSiteListActivity.this, ChargingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order", MyApplication.currentOrder);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                }
                case 2:
                case 3:
                case 4: {
                    Intent intent = new Intent(SearchSiteListActivity.this, ChargeStatusActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order", MyApplication.currentOrder);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                }
            }
        } else if (MyApplication.currentOrder.getType().equals("2")) {
            if (MyApplication.currentOrder.getPayStatus().equals("0")) {
                Intent intent = new Intent(SearchSiteListActivity.this, ParkNPOrderActivity.class);
                intent.putExtra("orderNo", MyApplication.currentOrder.getOrderNo());
                startActivity(intent);
            } else {
                if (!showSiteDetails)
                    loadReservesForSite(selectedSite.getSiteId());
            }
        }
    }

    @Override
    public void onComplete() {
        submitReserve();
    }

}
