/*
 * Lists nearby rental sites in pages of ten and lets the user open a site or search for one.
 * initViews sets up pull-to-refresh and load-more and fires the first request through loadSites.
 * requestSites posts the query with a callback code, and onSuccess routes code 1 to showSites,
 * which rebuilds the adapter, and code 2 to appendSites, which adds rows to the same sites list.
 * The loading flag and page counter are shared by every entry point and are cleared or rolled back
 * in onSuccess and onError. OK results from the detail and search screens are passed back to the
 * caller and close this screen.
 */
package com.zallevik.ebochong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.amap.api.services.core.PoiItem;
import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.SiteRent;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.NearbySiteListAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.recyclerview.RLAdapter;
import com.zallevik.ebochong.recyclerview.RLRecyclerview;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.view.DividerItemDecoration;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能：附近站点列表
 */

public class NearbySiteListActivity extends BaseActivity implements JsonVolleyCallback {

    private SwipeRefreshLayout refreshLayout;//下拉刷新控件
    private RLRecyclerview siteRecyclerView;//列表视图
    /**
     * Filled by showSites and extended by appendSites; the item click handler reads rows from it
     * by position.
     */
    private List<SiteRent> sites = new ArrayList<>(); //站点信息列表
    private LinearLayout bodyLayout;
    /**
     * Set only in showSites; appendSites and onError for callback code 2 call it, so they rely on
     * a first page having been shown.
     */
    private RLAdapter wrapperAdapter;
    /**
     * One-based page number sent as pageNo; loadMore raises it before the request and onError
     * lowers it again for code 2.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * True from the moment a request is sent until onSuccess or onError clears it; the refresh and
     * load-more listeners skip their action while it is set, so they never overlap a running page
     * request.
     */
    private boolean loading = false;

    /**
     * 加载更多列表
     */
    private void loadMore() {
        loading = true;
        // Raised before the request so pageNo names the next page; for example after page 2 this
        // asks for page 3, and a failure puts it back to 2.
        page++;
        requestSites(2);
    }

    /**
     * 刷新列表
     */
    private void refresh() {
        loading = true;
        // Page 1 with callback code 1 makes onSuccess replace the whole list instead of appending.
        page = 1;
        requestSites(1);
    }

    public void initViews() {

        bodyLayout = (LinearLayout) findViewById(R.id.layout_body);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_nearby_site_list);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.main_color));
        siteRecyclerView = (RLRecyclerview) findViewById(R.id.rv_nearby_site_list);
        siteRecyclerView.setHasFixedSize(true);
        siteRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        siteRecyclerView.addItemDecoration(new DividerItemDecoration(this,
                1, R.drawable.item_divider));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(!loading){
                    refresh();
                }
            }
        });

        siteRecyclerView.setLoadMoreListener(new RLRecyclerview.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(!loading){
                    loadMore();
                }
            }
        });

        // Starts the first page during onCreate, before initListeners runs.
        loadSites();

    }

    public void initListeners() {

        findViewById(R.id.iv_return).setOnClickListener(this);
        findViewById(R.id.ll_search_site).setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result closes this screen with OK as well, whether it came from the detail screen
        // (request 100) or the search screen (request 101).
        if(resultCode == Activity.RESULT_OK){

            // Only the search screen's result carries a poiItem extra, which is copied into a new
            // intent so the caller receives the chosen place.
            if(requestCode == 101){
                Intent intent = new Intent(this, RentCarMapActivity.class);
                PoiItem poiItem = data.getExtras().getParcelable("poiItem");
                Bundle bundle = new Bundle();
                bundle.putParcelable("poiItem", poiItem);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
            }
            else{
                setResult(Activity.RESULT_OK);
            }

            finish();
        }

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.iv_return) {
            finish();
        }
        else if(id == R.id.ll_search_site){
            Intent intent = new Intent(this, NearbySiteSearchActivity.class);
            // Request code 101 is what onActivityResult checks to forward the chosen poiItem.
            startActivityForResult(intent, 101);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_site_list);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);

        initViews();
        initListeners();
    }

    /**
     * 显示站点信息
     * @param data 数据对象
     */
    private void showSites(JSONObject data) {

        try {

            // Code 1 marks a successful reply; any other code shows the reply's message as a toast
            // and leaves the current list as it is.
            if (data.getInt(Constants.codeKey) == 1) {

                // Replaces the list rather than merging, so a refresh drops every row loaded by
                // earlier pages.
                this.sites = JsonUtils.parseList(data, SiteRent.class);
                if (this.sites == null || this.sites.size() == 0) {
                    setSEmptyView(LayoutInflater.from(this).inflate(R.layout.nearby_site_list_empty, null));
                    showSearchEmptyView(bodyLayout);
                    return;
                }

                // A new adapter is built on each first-page load, so the click listener and
                // wrapperAdapter always point at the latest list.
                NearbySiteListAdapter listAdapter = new NearbySiteListAdapter(this, sites);

                listAdapter.setListener(new NearbySiteListAdapter.NearbySiteClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        Intent intent = new Intent(NearbySiteListActivity.this, RentSiteDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("siteRent", sites.get(position));
                        intent.putExtras(bundle);
                        // Request code 100; an OK result from the detail screen ends up in the
                        // else branch of onActivityResult.
                        startActivityForResult(intent, 100);
                    }
                });

                // Wraps the list adapter so the footer used by load-more can be hidden after each
                // page.
                wrapperAdapter = new RLAdapter(this, listAdapter);
                siteRecyclerView.setAdapter(wrapperAdapter);
                listAdapter.notifyDataSetChanged();

            } else {
                ToastUtil.showToast(this, data.getString(Constants.msgKey));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * 请求数据
     * @param callBackCode 请求码
     */
    private void requestSites(int callBackCode) {
        try{
            JSONObject param = new JSONObject();
            // Coordinates are read from the map_info store on every request, so a refresh uses
            // whatever location was saved last.
            param.put("lat", PreferenceStore.getInstance("map_info").getStoredText("lat"));
            param.put("lng", PreferenceStore.getInstance("map_info").getStoredValue("lng"));
            param.put("kil", 100);
            param.put("parking", 1);
            param.put("pageSize", pageSize);
            param.put("pageNo", page);
            ApiClient.post(this, ApiUrls.rentSiteList, param, this, callBackCode);

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    public void onSuccess(JSONObject data, int callBackCode) {
        LoadingDialog.dismissLoading(this);
        // Cleared before the null check so a null reply still allows the next refresh or
        // load-more.
        loading = false;
        if(data == null){
            return;
        }

        if(callBackCode == 1) {

            // Stops the pull-to-refresh spinner for both the first load and later refreshes, since
            // both use code 1.
            refreshLayout.setRefreshing(false);

            showSites(data);
        }

        else if(callBackCode == 2) {
            appendSites(data);
        }

    }

    /**
     * 加载站点
     */
    public void loadSites() {
        LoadingDialog.showDelayed(this);
        loading = true;
        requestSites(1);
    }

    @Override
    public void onError(VolleyError error, int callBackCode) {
        LoadingDialog.dismissLoading(this);
        loading = false;
        if(callBackCode == 1) {
            refreshLayout.setRefreshing(false);
        }
        else if(callBackCode == 2) {
            // Undoes the increment from loadMore so the same page is requested again next time.
            page--;
            wrapperAdapter.hideFooter();
        }

    }

    /**
     * 追加站点
     * @param data 数据对象
     */
    private void appendSites(JSONObject data) {
        try{
            if (data.getInt("code") == 1) {
                ArrayList<SiteRent> sites = JsonUtils.parseList(data, SiteRent.class);
                // A null parse returns without hiding the footer; an empty list hides it and
                // inserts nothing.
                if (sites == null) {
                    return;
                }

                // New rows go after the existing ones; with 10 rows shown and 10 parsed, items 10
                // to 19 are reported as inserted.
                int startPosition = this.sites.size();
                int itemCount = sites.size();

                this.sites.addAll(sites);
                wrapperAdapter.hideFooter();
                wrapperAdapter.notifyItemRangeInserted(startPosition, itemCount);

            } else {
                // A non-success code only hides the footer; page keeps its increment.
                wrapperAdapter.hideFooter();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
