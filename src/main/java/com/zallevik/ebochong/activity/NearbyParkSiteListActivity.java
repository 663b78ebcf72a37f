/*
 * Shows a paged list of parking sites near the stored map position and lets a logged-in user
 * reserve one. Site requests follow the same pattern as the charge list, with code 1 replacing the
 * list and code 2 appending a page. A reserve tap either opens a screen for the order in
 * MyApplication.currentOrder or requests the site's fee rules (code 3). handleReserveList opens a
 * ReserveOrderDialog on those rules, and onComplete submits the reservation (code 4), whose reply
 * handleReserveResult turns into a toast or a PayActivity launch. selectedSite is shared by the
 * click handlers, the dialog and submitReserve, so it has to be set from the tapped row before the
 * fee query runs.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.ReserveBean;
import com.zallevik.ebochong.Bean.Site;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.NearbyParkSiteListAdapter;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.base.MyApplication;
import com.zallevik.ebochong.listener.CompleteListener;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.recyclerview.RLAdapter;
import com.zallevik.ebochong.recyclerview.RLRecyclerview;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.NavigationLauncher;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.view.ReserveOrderDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CompleteListener so that onComplete can send the reservation chosen in the dialog.
 */
public class NearbyParkSiteListActivity extends BaseActivity  implements JsonVolleyCallback, CompleteListener {
    private RLRecyclerview recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private RLAdapter adapter;
    private List<Site> sites = new ArrayList<Site>();
    /**
     * One-based page number, raised by loadMore, reset by refresh and lowered again when a
     * load-more fails.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Set by loadSites, refresh and loadMore and cleared by every callback, including the replies
     * for codes 3 and 4.
     */
    private boolean loading = false;
    /**
     * Set by the navigation and reserve handlers; later read by submitReserve and given to
     * ReserveOrderDialog.
     */
    private Site selectedSite;
    /**
     * Fee-rule options parsed from the code-3 reply.
     */
    private ArrayList<ReserveBean> reserveBeans = new ArrayList<>();
    /**
     * Dialog for picking a fee rule; submitReserve reads the chosen option from it.
     */
    private ReserveOrderDialog reserveManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_park_site_list);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initViews();
        initClickListeners();
    }
    /**
     * Unlike the charge list there are no filter keys, only parking set to 1.
     */
    private void requestSiteList(int requestWhat) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lat", PreferenceStore.getInstance("map_info").getStoredText("lat"));
            jsonObject.put("lng", PreferenceStore.getInstance("map_info").getStoredValue("lng"));
            jsonObject.put("parking", 1);
            jsonObject.put("size", pageSize);
            jsonObject.put("page", page);
            jsonObject.put("kil", 100);
            ApiClient.post(this, ApiUrls.siteListByKil, jsonObject,
                    this, requestWhat);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * There is no separate load-more flag here; loading alone blocks overlapping requests.
     */
    private void loadMore() {
        loading = true;
        page++;
        requestSiteList(2);
    }

    private void refresh() {
        loading = true;
        page = 1;
        requestSiteList(1);
    }

    /**
     * Unlike refresh, the first load shows the delayed loading dialog, which every callback
     * dismisses.
     */
    public void loadSites() {
        LoadingDialog.showDelayed(NearbyParkSiteListActivity.this);
        loading = true;
        requestSiteList(1);
    }

    public void initClickListeners() {
        findViewById(R.id.iv_return).setOnClickListener(this);
        findViewById(R.id.iv_search_park_site).setOnClickListener(this);
    }
    /**
     * 提交预约
     */
    public void submitReserve() {
        // Without a stored plate number, only a toast is shown and nothing is posted.
        String plateNo = PreferenceStore.getInstance("login_info").getPlateNo();
        if (plateNo == null ||plateNo.length()==0) {
            Toast.makeText(this, R.string.tips_nocar, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("carNo", plateNo);
            jsonObject.put("siteCode",selectedSite.getSiteCode());
            // With org.json, putting a null value removes the key, so parkCode and version are
            // left out of the body.
            jsonObject.put("parkCode", null);
            // Time and fee rule come from the option chosen in reserveManager, so the dialog must
            // already exist.
            jsonObject.put("reserveTime", reserveManager.getSelectedReserve().getReserveTime());
            jsonObject.put("feeRule", reserveManager.getSelectedReserve().getFeeRule());
            jsonObject.put("version", null);
            ApiClient.post(this, ApiUrls.createReserve, jsonObject, this, 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void initViews() {
        LinearLayout bodyView = (LinearLayout) findViewById(R.id.layout_body);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_nearby_park_site_list);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.main_color));
        recyclerView = (RLRecyclerview) findViewById(R.id.rv_nearby_park_site_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!loading) {
                    refresh();
                }
            }
        });
        recyclerView.setLoadMoreListener(new RLRecyclerview.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Only the shared loading flag gates load-more here.
                if (!loading) {
                    loadMore();
                }
            }
        });
        loadSites();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.iv_search_park_site:
                Intent intent = new Intent(this, ChargeParkSiteSearchActivity.class);
                // siteType "4" for the search screen; the charge list passes "3".
                intent.putExtra("siteType", "4");
                startActivity(intent);
                break;
        }
    }

    private void showSites(JSONObject response) {
        try {
            if (response.getInt("code") == 1) {
                // The parsed list replaces the old one, and a new adapter plus RLAdapter wrapper
                // is built around it.
                sites.clear();
                sites = JsonUtils.parseList(response, Site.class);
                NearbyParkSiteListAdapter adapter = new NearbyParkSiteListAdapter(NearbyParkSiteListActivity.this, sites);
                adapter.setListener(new NearbyParkSiteListAdapter.ParkSiteClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(NearbyParkSiteListActivity.this, ParkingSiteDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("siteBean", (Serializable) sites.get(position));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    @Override
                    public void onNavClick(View view, int position) {
                        selectedSite = sites.get(position);
                        PreferenceStore store = PreferenceStore.getInstance("map_info");
                        String[] latLngs = new String[]{store.getStoredText("lat"), store.getStoredValue("lng"), selectedSite.getSiteLat(), selectedSite.getSiteLng()};
                        NavigationLauncher launcher = new NavigationLauncher(NearbyParkSiteListActivity.this, latLngs);
                        launcher.launch();
                    }

                    @Override
                    public void onReserveClick(View view, int position) {
                        // With no stored account, the user is sent to login instead.
                        if (TextUtils.isEmpty(PreferenceStore.getInstance("login_info").getAccount())) {
                            startActivity(new Intent(NearbyParkSiteListActivity.this, LoginActivity.class));
                        } else {
                            selectedSite = sites.get(position);
                            // With enabledFlag set, a current order whose type is not "3" is
                            // routed by navigateByOrderState and a type "3" order opens its
                            // reservation detail. Otherwise the fee rules for the tapped site are
                            // requested.
                            if (MyApplication.enabledFlag && !MyApplication.currentOrder.getType().equals("3")) {
                                navigateByOrderState(false, selectedSite);
                            } else if (MyApplication.enabledFlag && "3".equals(MyApplication.currentOrder.getType())) {
                                Intent intent = new Intent(NearbyParkSiteListActivity.this, ReserveDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("order", MyApplication.currentOrder);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                queryOrder(selectedSite.getSiteId());
                            }
                        }
                    }
                });
                RLAdapter rlAdapter = new RLAdapter(NearbyParkSiteListActivity.this, adapter);
                this.adapter = rlAdapter;
                recyclerView.setAdapter(this.adapter);
                this.adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(JSONObject response, int requestWhat) {
        LoadingDialog.dismissLoading(NearbyParkSiteListActivity.this);
        loading = false;
        if (response == null) {
            return;
        }
        // 1 replaces the list, 2 appends a page, 3 carries fee rules and 4 carries the reservation
        // result.
        switch (requestWhat) {
            case 1:
                refreshLayout.setRefreshing(false);
                showSites(response);
                break;
            case 2:
                appendSites(response);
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
    public void onError(VolleyError error, int requestWhat) {
        LoadingDialog.dismissLoading(NearbyParkSiteListActivity.this);
        loading = false;
        // Only list requests touch the UI on failure: code 1 stops the spinner and code 2 gives
        // back its page increment. Codes 3 and 4 only clear loading.
        if (requestWhat == 1) {
            refreshLayout.setRefreshing(false);
        } else if (requestWhat == 2) {
            page--;
            adapter.finishLoadMore();
        }
    }

    @Override
    public void onComplete() {
        submitReserve();
    }

    /**
     * Example: 10 rows and 10 parsed gives notifyItemRangeInserted(10, 10); a null parse or a code
     * other than 1 still ends the load-more footer.
     */
    private void appendSites(JSONObject response) {
        try {
            if (response.getInt("code") == 1) {
                ArrayList<Site> sites = JsonUtils.parseList(response, Site.class);
                if (sites == null) {
                    adapter.finishLoadMore();
                    return;
                }
                int start = this.sites.size();
                int count = sites.size();
                this.sites.addAll(sites);
                adapter.finishLoadMore();
                adapter.notifyItemRangeInserted(start, count);
            } else {
                adapter.finishLoadMore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取预约费率
     */
    private void queryOrder(String siteId) {
        // The site id is added as a path segment, and handleReserveList handles the code-3 reply.
        ApiClient.get(this, ApiUrls.queryReserveFeeRule + "/" + siteId, null, this, 3);
    }
    /**
     * 查询预约费率
     */
    private void handleReserveList(JSONObject response) {
        try {
            // The dialog opens only for code 1 with at least one option, and an already displayed
            // dialog is kept rather than replaced.
            int ret = response.getInt("code");
            if (ret == 1) {
                if (reserveBeans != null) {
                    reserveBeans.clear();
                    reserveBeans = null;
                }
                reserveBeans = JsonUtils.parseList(response, ReserveBean.class);
                if (reserveBeans == null || reserveBeans.size() == 0) {
                    return;
                }
                if (reserveManager != null && reserveManager.isDisplayed()) {
                    return;
                }
                reserveManager = null;
                // The dialog gets the options, this activity and the site picked in
                // onReserveClick.
                reserveManager = new ReserveOrderDialog(reserveBeans, this, selectedSite);
                reserveManager.display();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 处理提交预约的结果
     */
    private void handleReserveResult(JSONObject response) {
        try {
            int reservationResult = response.getInt("code");
            // Code 1 with empty data counts as done and only shows a toast; non-empty data is used
            // as the order number for PayActivity. Every other code shows the server's msg, and
            // each handled path closes the dialog.
            if (reservationResult == 1) {

                if (response.getString("data") == null || response.getString("data").length() == 0) {
                    Toast.makeText(NearbyParkSiteListActivity.this, "预约成功！", Toast.LENGTH_SHORT).show();
                    reserveManager.close();
                    return;
                }
                reserveManager.close();
                Intent intent = new Intent(this, PayActivity.class);
                intent.putExtra("orderNo", response.getString("data"));
                intent.putExtra("isChargePay", false);
                // The amount is the fee rule of the chosen option, as text.
                intent.putExtra("amount", "" + reserveManager.getSelectedReserve().getFeeRule());
                startActivity(intent);
            } else if (reservationResult == 0) {
                Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                reserveManager.close();
            } else {
                Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                reserveManager.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 根据当前订单状态，进行相应的动作
     */
    private void navigateByOrderState(Boolean flag, Site site) {
        // Type "1" orders are routed by their numeric orderStatus: 1 opens ChargingActivity, 2 to
        // 4 open ChargeStatusActivity, and other values do nothing. Type "2" orders with payStatus
        // "0" open ParkNPOrderActivity. Other type "2" orders request fee rules only when flag is
        // false, and other types do nothing.
        if (MyApplication.currentOrder.getType().equals("1")) {
            int orderState = Integer.parseInt(MyApplication.currentOrder.getOrderStatus());
            switch (orderState) {
                case 1:
                    Intent intent = new Intent(NearbyParkSiteListActivity.this, ChargingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order", MyApplication.currentOrder);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case 2:
                case 3:
                case 4:
                    Intent in = new Intent(NearbyParkSiteListActivity.this, ChargeStatusActivity.class);
                    Bundle bd = new Bundle();
                    bd.putSerializable("order", MyApplication.currentOrder);
                    in.putExtras(bd);
                    startActivity(in);
                    break;
            }
        } else if (MyApplication.currentOrder.getType().equals("2")) {
            if (MyApplication.currentOrder.getPayStatus().equals("0")) {
                Intent in = new Intent(NearbyParkSiteListActivity.this, ParkNPOrderActivity.class);
                in.putExtra("orderNo", MyApplication.currentOrder.getOrderNo());
                startActivity(in);
            } else {
                if (!flag) { // 不跳过查询停车费率的状态
                    queryOrder(site.getSiteId());
                }
            }
        }
    }


}
