/*
 * Shows a paged list of charge sites near the position stored under "map_info", fetched with
 * ApiClient.post and answered through onSuccess/onError with a request code: 1 replaces the list
 * and 2 appends the next page. Swipe refresh, scrolling to the end and the two filter tabs all
 * lead to requestSiteList, which sends the shared page, pageSize and filterFlags fields. The
 * loading, loadingMore and discardLoadMore flags keep refreshes and load-mores from overlapping.
 * They also stop a page requested under an earlier filter from being appended once the filter
 * changes. The mask view, the SiteSelectPopup and updateFilterTabs share filterType to decide
 * which tab is highlighted and which tab label a selection renames.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.Site;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.NearbyChargeSiteListAdapter;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.recyclerview.RLAdapter;
import com.zallevik.ebochong.recyclerview.RLRecyclerview;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.NavigationLauncher;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.view.SiteSelectPopup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NearbyChargeSiteListActivity extends BaseActivity implements JsonVolleyCallback {
    private RelativeLayout titleLayout;
    private RLRecyclerview recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private RLAdapter adapter;
    /**
     * Backing list for the rows; showSites swaps in a freshly parsed list, appendSites adds to it,
     * and the item click handlers index into it by adapter position.
     */
    private List<Site> sites = new ArrayList<Site>();
    /**
     * One-based page number sent with every request: loadMore raises it before sending, refresh
     * and a filter change reset it to 1, and a failed load-more lowers it again.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Set by refresh and loadMore and cleared by either callback, so a swipe refresh or load-more
     * is ignored while such a request is pending.
     */
    private boolean loading = false;
    /**
     * True while a load-more request is in flight. discardLoadMore marks that request as made
     * under an earlier filter, so its page is not appended.
     */
    private boolean loadingMore = false;
    private boolean discardLoadMore = false;
    private TextView chargeTypeText, allPeopleText;
    private SiteSelectPopup filterPopup;
    /**
     * Six values posted in order as charging, parking, fastCharge, slowCharge, publicPark and
     * privatePark; the popup's selection replaces the whole array, and the array is handed to show
     * each time a tab opens the popup.
     */
    private String[] filterFlags = {"1", "0", "1", "1", "1", "1"};
    /**
     * 0 when no tab is open, 1 for the charge-type tab and 2 for the other tab; onSelected uses it
     * to pick which label to rename and updateFilterTabs uses it to pick the highlighted tab.
     */
    private int filterType = 0;
    private View maskView;
    /**
     * Site whose navigation button was tapped last.
     */
    private Site selectedSite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_charge_site_list);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        // initViews also sends the first request, and it creates filterPopup before
        // initClickListeners registers the tab handlers that use it.
        initViews();
        initClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 更新筛选标签状态
     */
    private void updateFilterTabs() {
        TextView tvChargeType = (TextView) findViewById(R.id.tv_charge_type);
        ImageView ivChargeType = (ImageView) findViewById(R.id.iv_charge_type);
        TextView tvAllPeople = (TextView) findViewById(R.id.tv_all_perople);
        ImageView ivAllPeople = (ImageView) findViewById(R.id.iv_all_perople);
        // The open tab gets the main colour and the pressed triangle, and the other tab is reset;
        // any other filterType resets both tabs.
        if (filterType == 1) {
            tvChargeType.setTextColor(ContextCompat.getColor(this, R.color.main_color));
            tvAllPeople.setTextColor(ContextCompat.getColor(this, R.color.gay_333333));
            ivChargeType.setImageResource(R.drawable.triangle_pre);
            ivAllPeople.setImageResource(R.drawable.triangle_nor);
        } else if (filterType == 2) {
            tvChargeType.setTextColor(ContextCompat.getColor(this, R.color.gay_333333));
            tvAllPeople.setTextColor(ContextCompat.getColor(this, R.color.main_color));
            ivChargeType.setImageResource(R.drawable.triangle_nor);
            ivAllPeople.setImageResource(R.drawable.triangle_pre);
        } else {
            tvChargeType.setTextColor(ContextCompat.getColor(this, R.color.gay_333333));
            tvAllPeople.setTextColor(ContextCompat.getColor(this, R.color.gay_333333));
            ivChargeType.setImageResource(R.drawable.triangle_nor);
            ivAllPeople.setImageResource(R.drawable.triangle_nor);
        }
    }

    /**
     * requestWhat is passed to ApiClient and comes back in onSuccess/onError, which is how a reply
     * is routed to showSites (1) or appendSites (2).
     */
    private void requestSiteList(int requestWhat) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lat", PreferenceStore.getInstance("map_info").getStoredText("lat"));
            jsonObject.put("lng", PreferenceStore.getInstance("map_info").getStoredValue("lng"));
            jsonObject.put("size", pageSize);
            jsonObject.put("page", page);
            jsonObject.put("charging", filterFlags[0]);
            jsonObject.put("parking", filterFlags[1]);
            jsonObject.put("fastCharge", filterFlags[2]);
            jsonObject.put("slowCharge", filterFlags[3]);
            jsonObject.put("publicPark", filterFlags[4]);
            jsonObject.put("privatePark", filterFlags[5]);
            jsonObject.put("kil", 100);
            ApiClient.post(this, ApiUrls.siteListByKil, jsonObject, this, requestWhat);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: with page 1 on screen, page becomes 2 and the request is sent with code 2, so
     * onSuccess appends the reply instead of replacing the list.
     */
    private void loadMore() {
        loading = true;
        loadingMore = true;
        page++;
        requestSiteList(2);
    }

    /**
     * Code 1 means showSites replaces the whole list with page 1.
     */
    private void refresh() {
        loading = true;
        page = 1;
        requestSiteList(1);
    }

    /**
     * Sends the current page, 1 on first use, with code 1 and without setting loading.
     */
    public void loadSites() {
        requestSiteList(1);
    }

    public void initClickListeners() {
        findViewById(R.id.iv_return).setOnClickListener(this);
        findViewById(R.id.iv_search_park_site).setOnClickListener(this);
        findViewById(R.id.ll_charge_type).setOnClickListener(this);
        findViewById(R.id.ll_all_perople).setOnClickListener(this);
    }

    public void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.title_line);
        titleLayout.setOnClickListener(this);
        maskView = findViewById(R.id.view_mask);
        // Tapping the dimmed mask closes the popup and clears the tab highlight, the same reset
        // the dismiss listener performs.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskView.setVisibility(View.GONE);
                filterType = 0;
                updateFilterTabs();
                filterPopup.close();
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_nearby_charge_site_list);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this,R.color.main_color));
        recyclerView = (RLRecyclerview) findViewById(R.id.rv_nearby_charge_site_list);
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
                // Load-more waits until neither a refresh nor an earlier load-more is still
                // pending.
                if (!loading && !loadingMore) {
                    loadMore();
                }
            }
        });
        // The first request is sent here, before the filter popup and its listeners exist.
        loadSites();
        chargeTypeText = (TextView) findViewById(R.id.tv_charge_type);
        allPeopleText = (TextView) findViewById(R.id.tv_all_perople);
        // 筛选框
        filterPopup = new SiteSelectPopup(this, maskView);
        filterPopup.setListener(new SiteSelectPopup.SiteSelectListener() {
            @Override
            public void onSelected(String[] flags, String title) {
                // Only the tab that opened the popup takes the chosen title.
                if (filterType == 1) {
                    chargeTypeText.setText(title);
                } else if (filterType == 2) {
                    allPeopleText.setText(title);
                }
                filterFlags = flags;
                // If a load-more is still pending, its page was asked for under the old filter;
                // marking it makes onSuccess drop it. Example: page is 2 and waiting when the user
                // picks a filter, so page resets to 1, code 1 reloads, and the late page-2 reply
                // is discarded.
                discardLoadMore = loadingMore;
                // 筛选条件变化后从第一页重新加载
                page = 1;
                requestSiteList(1);
                filterPopup.close();
            }
        });
        // Every way the popup closes hides the mask and resets filterType, so the tab highlight
        // follows the popup's state.
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskView.setVisibility(View.GONE);
                filterType = 0;
                updateFilterTabs();
                filterPopup.close();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.iv_search_park_site:
                Intent intent = new Intent(this, ChargeParkSiteSearchActivity.class);
                // The search screen gets siteType "3" here; the parking list passes "4".
                intent.putExtra("siteType", "3");
                startActivity(intent);
                break;
            case R.id.title_line:
                // Tapping the title bar closes the filter popup.
                if (filterPopup != null) {
                    filterPopup.close();
                }
                break;
            case R.id.ll_all_perople:
                // A second tap on an open popup dismisses it, and the dismiss listener then resets
                // filterType to 0 and clears the highlight that was just set.
                filterType = 2;
                updateFilterTabs();
                if (filterPopup == null) {
                    filterPopup = new SiteSelectPopup(this, maskView);
                } else {
                    if (filterPopup.isShowing()) {
                        filterPopup.dismiss();
                        return;
                    }
                    // Mode 2 shows the three options with the current flags; filterPopup is
                    // already built by initViews, so this else branch is the one normally reached.
                    filterPopup.show(findViewById(R.id.view_split), 2, "全部", "公共", "私人", filterFlags);
                }
                break;
            case R.id.ll_charge_type:
                filterType = 1;
                updateFilterTabs();
                if (filterPopup == null) {
                    filterPopup = new SiteSelectPopup(this, maskView);
                } else {
                    if (filterPopup.isShowing()) {
                        filterPopup.dismiss();
                        return;
                    }
                    filterPopup.show(findViewById(R.id.view_split), 1, "全部", "快充", "慢充", filterFlags);
                }
                break;
        }
    }

    private void showSites(JSONObject response) {
        try {
            // Only code 1 is handled; any other code leaves the current list and adapter in place.
            if (response.getInt("code") == 1) {
                ArrayList<Site> parsed = JsonUtils.parseList(response, Site.class);
                // When nothing can be parsed, the list on screen is kept.
                if (parsed == null) {
                    return;
                }
                sites.clear();
                // A new adapter is built around the new list and wrapped in RLAdapter, which
                // supplies the finishLoadMore used by the load-more paths.
                sites = parsed;
                NearbyChargeSiteListAdapter adapter = new NearbyChargeSiteListAdapter(NearbyChargeSiteListActivity.this, sites);
                adapter.setOnItemClickListener(new NearbyChargeSiteListAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(NearbyChargeSiteListActivity.this, SiteDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("siteBean", (Serializable) sites.get(position));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    @Override
                    public void onNavClick(View view, int position) {
                        selectedSite = sites.get(position);
                        PreferenceStore store = PreferenceStore.getInstance("map_info");
                        // Order is user latitude, user longitude, site latitude, site longitude.
                        String[] latLngs = new String[]{store.getStoredText("lat"), store.getStoredValue("lng"), selectedSite.getSiteLat(), selectedSite.getSiteLng()};
                        NavigationLauncher launcher = new NavigationLauncher(NearbyChargeSiteListActivity.this, latLngs);
                        launcher.launch();
                    }
                });
                RLAdapter rlAdapter = new RLAdapter(NearbyChargeSiteListActivity.this, adapter);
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
        LoadingDialog.dismissLoading(NearbyChargeSiteListActivity.this);
        loading = false;
        // stale must be read before the flags are cleared just below. Example: a code-2 reply
        // arrives with discardLoadMore true, so stale is true and only the load-more footer is
        // finished.
        boolean stale = requestWhat == 2 && discardLoadMore;
        if (requestWhat == 2) {
            loadingMore = false;
            discardLoadMore = false;
        }
        // The flags are already cleared, so a null reply still lets the next refresh or load-more
        // start.
        if (response == null) {
            return;
        }
        switch (requestWhat) {
            case 1:
                refreshLayout.setRefreshing(false);
                showSites(response);
                break;
            case 2:
                if (stale) {
                    adapter.finishLoadMore();
                } else {
                    appendSites(response);
                }
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int requestWhat) {
        LoadingDialog.dismissLoading(NearbyChargeSiteListActivity.this);
        loading = false;
        refreshLayout.setRefreshing(false);
        // A failed load-more gives back its page increment, unless a filter change has already
        // reset page to 1. Example: the page-2 request fails, page drops to 1 and the next
        // load-more asks for page 2 again.
        if (requestWhat == 2) {
            loadingMore = false;
            if (discardLoadMore) {
                discardLoadMore = false;
            } else {
                page--;
            }
            // adapter is null until showSites has built one.
            if (adapter != null) {
                adapter.finishLoadMore();
            }
        }
    }

    /**
     * Adds a parsed page after the current rows. Example: 10 rows shown and 7 parsed, so
     * notifyItemRangeInserted(10, 7). finishLoadMore is called on every path except a thrown
     * exception.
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
}
