/*
 * Lets the user pick a site from a server list and save it as their home site or company site.
 * onCreate reads the target slot ("home" or "ctd") and the current preference from the intent,
 * builds the views, then loads nearby sites. Each edit of the search box reloads the list either
 * by name or, when empty, by distance. A tap on a list item posts both slots to the server with
 * request id 2. On success, handleSelectResult stores the tapped site's name and id locally and
 * finishes with RESULT_OK.
 */
package com.zallevik.ebochong.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.Site;
import com.zallevik.ebochong.Bean.UserPreference;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.CommonSiteListAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.ItemDecorationDivider;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 常用位置设置 Activity.
 */
public class SetCommonSiteActivity extends BaseActivity implements JsonVolleyCallback {

    // views, states and others.
    private ImageView clearButton;
    private EditText keywordEdit;
    private LinearLayout bodyLayout;
    private RecyclerView siteRecyclerView;
    private InputMethodManager inputMethodManager;
    /**
     * Backs the adapter built in renderSiteList; item taps index into it, and each successful list
     * response replaces the reference.
     */
    private ArrayList<Site> siteArrayList;
    /**
     * Inflated on first need and reused for every later empty or failed list response.
     */
    private View emptyView5;

    /**
     * Only "home" and "ctd" make item taps and save results do anything; comparisons put the
     * literal first, so a null extra is tolerated.
     */
    private String jumpType;
    /**
     * Supplies the untouched slot's current values when saving; when null, that slot is sent as
     * the string "null".
     */
    private UserPreference userPreference;
    /**
     * Set on item tap.
     */
    private int selectedIndex;
    /**
     * The site tapped for saving; handleSelectResult stores this one locally.
     */
    private Site selectedSite;

    // Init.
    {
        // Ready before onCreate, so renderSiteList can clear it even if the first response arrives
        // early.
        siteArrayList = new ArrayList<>();
        // Overwritten in onCreate by the intent extra, which may be null.
        jumpType = "";
    }

    // Responding related.
    @Override
    public void onClick(View view) {
        // The back button finishes without setting a result, so callers see the default cancel
        // result.
        switch (view.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.iv_search_cancel:
                // Clearing the text fires the TextWatcher, which reloads the nearby list and hides
                // the clear button.
                keywordEdit.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_common_site);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);

        // Read before initViews so the item-click handler built later sees the final value.
        jumpType = getIntent().getStringExtra("jumpType");
        userPreference = (UserPreference) getIntent().getSerializableExtra("userPreferBean");

        // initViews must run first: it assigns clearButton for bindClickListeners, and bodyLayout,
        // keywordEdit and inputMethodManager for the response and lifecycle code.
        initViews();
        bindClickListeners();
        requestNearbySites();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A window token is only available from a focused view, so the keyboard is hidden only
        // when something has focus.
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Network.
     * <p>
     * An empty keyword requests the sites within 25 km of the stored location.
     */
    private void requestSiteList(String keyword) {
        // An empty keyword POSTs every filter flag as "1", plus the "map_info" coordinates and
        // radius "25", with request id 3. Otherwise a GET appends the already URL-encoded keyword
        // to the name-search URL with id 1.
        if (TextUtils.isEmpty(keyword)) {
            PreferenceStore preferenceStore = PreferenceStore.getInstance("map_info");
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("parking", "1");
                jsonObject.put("charging", "1");
                jsonObject.put("publicPark", "1");
                jsonObject.put("privatePark", "1");
                jsonObject.put("fastCharge", "1");
                jsonObject.put("slowCharge", "1");
                jsonObject.put("lat", preferenceStore.getStoredText("lat"));
                jsonObject.put("lng", preferenceStore.getStoredValue("lng"));
                jsonObject.put("kil", "25");
                // Id 3 is routed to renderSiteList together with id 1.
                ApiClient.post(this, ApiUrls.siteListByKil, jsonObject, this, 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ApiClient.get(this, ApiUrls.siteListByName + keyword, null, this, 1);
        }
    }

    /**
     * 根据关键字重新搜索.
     */
    private void searchByKeyword() {
        // Only this empty branch shows the loading dialog before requesting.
        if (TextUtils.isEmpty(keywordEdit.getText().toString())) {
            LoadingDialog.showDelayed(SetCommonSiteActivity.this);
            requestSiteList("");
        } else {
            try {
                // The trimmed text is UTF-8 URL-encoded, so "a b " becomes "a+b". Whitespace-only
                // text trims to "" and falls back to the nearby request.
                requestSiteList(URLEncoder.encode((keywordEdit.getText().toString()).trim(), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取附近站点信息
     */
    public void requestNearbySites() {
        try {
            // The dialog is shown before the request, and it is dismissed in both onSuccess and
            // onError.
            LoadingDialog.showDelayed(SetCommonSiteActivity.this);
            requestSiteList("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Self encapsulated.
    public void initViews() {
        clearButton = findViewById(R.id.iv_search_cancel);
        keywordEdit = findViewById(R.id.et_keyword_search);
        bodyLayout = findViewById(R.id.layout_body);
        siteRecyclerView = findViewById(R.id.rv_site_list);
        // Rows are stacked vertically, with a 1-unit divider drawn from item_divider between them.
        siteRecyclerView.setHasFixedSize(true);
        siteRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        siteRecyclerView.addItemDecoration(new ItemDecorationDivider(this, R.drawable.item_divider, 1));
        // Obtained here because onPause and onDestroy use it to hide the keyboard.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every character change sends a request. Each list response rebuilds the adapter,
                // so the last response handled decides what is shown.
                searchByKeyword();
                inputMethodManager.showSoftInput(keywordEdit, InputMethodManager.SHOW_FORCED);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is visible only while the box holds text.
                if (editable.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void bindClickListeners() {
        ImageView returnButton = findViewById(R.id.iv_return);
        returnButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * 妥善处理网络请求结果
     */
    @Override
    public void onSuccess(JSONObject jsonObject, int requestId) {
        // Dismissed first so that even a null body closes the dialog.
        LoadingDialog.dismissLoading(SetCommonSiteActivity.this);
        if (jsonObject == null) {
            return;
        }
        // Ids 1 and 3 are list loads and id 2 is the save; any other id is ignored.
        switch (requestId) {
            case 1:
            case 3:
                renderSiteList(jsonObject);
                break;
            case 2:
                handleSelectResult(jsonObject);
                break;
        }
    }

    @Override
    public void onError(VolleyError volleyError, int requestId) {
        LoadingDialog.dismissLoading(SetCommonSiteActivity.this);
    }

    /**
     * Helper method of {@link #onSuccess(JSONObject, int)}
     *
     * @param result is the result of {@link #onSuccess(JSONObject, int)}
     * */
    private void renderSiteList(JSONObject result) {
        try {
            // Cleared before parsing so the old rows are dropped even if parsing throws.
            if (siteArrayList != null) {
                siteArrayList.clear();
            }
            // A code other than 1 is treated like an empty result and shows the empty view.
            if (result.getInt("code") == 1) {
                siteArrayList = JsonUtils.parseList(result, Site.class);
                if (siteArrayList == null || siteArrayList.size() == 0) {
                    if (emptyView5 == null) {
                        emptyView5 = LayoutInflater.from(SetCommonSiteActivity.this).inflate(R.layout.nearby_site_search_empty, null);
                    }
                    setSEmptyView(emptyView5);
                    showSearchEmptyView(bodyLayout);
                } else {
                    hideStatusViews(bodyLayout);
                    // A new adapter is built per response, carrying the current trimmed search
                    // text.
                    CommonSiteListAdapter mAdapter = new CommonSiteListAdapter(SetCommonSiteActivity.this, siteArrayList, keywordEdit.getText().toString().trim());
                    mAdapter.setOnItemClickListener(new CommonSiteListAdapter.SiteItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // selectedSite is kept so handleSelectResult can store it once the
                            // server confirms.
                            selectedIndex = position;
                            selectedSite = siteArrayList.get(position);
                            // For "home", the tapped site fills indexes 0–3 (name, id, lat, lng).
                            // Indexes 4–7 keep the stored company site, or are four "null" strings
                            // when there is no preference.
                            if ("home".equals(jumpType)) {
                                if (userPreference == null) {
                                    submitCommonSites(new String[] {
                                            siteArrayList.get(selectedIndex).getSiteName(), siteArrayList.get(selectedIndex).getSiteId(),
                                            siteArrayList.get(selectedIndex).getSiteLat(), siteArrayList.get(selectedIndex).getSiteLng(),
                                            "null", "null", "null", "null" });
                                } else {
                                    submitCommonSites(new String[] {
                                            siteArrayList.get(selectedIndex).getSiteName(), siteArrayList.get(selectedIndex).getSiteId(),
                                            siteArrayList.get(selectedIndex).getSiteLat(), siteArrayList.get(selectedIndex).getSiteLng(),
                                            userPreference.getCompanySiteName(), userPreference.getCompanySiteId(),
                                            userPreference.getCompanySiteLat(), userPreference.getCompanySiteLng() });
                                }
                            } else if ("ctd".equals(jumpType)) {
                                // For "ctd", the tapped site goes into indexes 4–7, and indexes
                                // 0–3 carry the stored home site or "null".
                                if (userPreference == null) {
                                    submitCommonSites(new String[] {
                                            "null", "null", "null", "null",
                                            siteArrayList.get(selectedIndex).getSiteName(), siteArrayList.get(selectedIndex).getSiteId(),
                                            siteArrayList.get(selectedIndex).getSiteLat(), siteArrayList.get(selectedIndex).getSiteLng() });
                                } else {
                                    submitCommonSites(new String[] {
                                            userPreference.getHomeSiteName(), userPreference.getHomeSiteId(),
                                            userPreference.getHomeSiteLat(), userPreference.getHomeSiteLng(),
                                            siteArrayList.get(selectedIndex).getSiteName(), siteArrayList.get(selectedIndex).getSiteId(),
                                            siteArrayList.get(selectedIndex).getSiteLat(), siteArrayList.get(selectedIndex).getSiteLng() });
                                }
                            }
                        }
                    });
                    siteRecyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                if (emptyView5 == null) {
                    emptyView5 = LayoutInflater.from(SetCommonSiteActivity.this).inflate(R.layout.nearby_site_search_empty, null);
                }
                setSEmptyView(emptyView5);
                showSearchEmptyView(bodyLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Helper of {@link #onSuccess(JSONObject, int)}
     *
     * @param result is the result of {@link #onSuccess(JSONObject, int)}
     * @see #submitCommonSites(String[])
     * */
    private void handleSelectResult(JSONObject result) {
        try {
            // Code 1 stores only the tapped site's name and id under "login_info", in the home or
            // company slot matching jumpType. It then returns RESULT_OK and closes; any other code
            // toasts the server's "msg".
            if (result.getInt("code") == 1) {
                PreferenceStore preferenceStore = PreferenceStore.getInstance("login_info");
                if ("home".equals(jumpType)) {
                    preferenceStore.setHomeSiteName(selectedSite.getSiteName());
                    preferenceStore.setHomeSiteId(selectedSite.getSiteId());
                    setResult(RESULT_OK);
                    finish();
                } else if ("ctd".equals(jumpType)) {
                    preferenceStore.setCompanySiteName(selectedSite.getSiteName());
                    preferenceStore.setCompanySiteId(selectedSite.getSiteId());
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                String msg = result.getString("msg");
                ToastUtil.showToast(SetCommonSiteActivity.this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Network helper that saves the home and company sites.
     *
     * @param attrs is the attributes.
     * */
    private void submitCommonSites(String[] attrs) {
        // attrs must hold eight strings in order: home name, id, lat, lng, then company name, id,
        // lat, lng.
        LoadingDialog.showDelayed(SetCommonSiteActivity.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("homeSiteName", attrs[0]);
            jsonObject.put("homeSiteId", attrs[1]);
            jsonObject.put("homeSiteLat", attrs[2]);
            jsonObject.put("homeSiteLng", attrs[3]);

            jsonObject.put("companySiteName", attrs[4]);
            jsonObject.put("companySiteId", attrs[5]);
            jsonObject.put("companySiteLat", attrs[6]);
            jsonObject.put("companySiteLng", attrs[7]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Request id 2 routes the response to handleSelectResult.
        ApiClient.post(this, ApiUrls.saveUserPreference, jsonObject, this, 2);
    }

}
