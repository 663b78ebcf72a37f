/*
 * Searches by keyword for rental sites on the server and for places through the AMap place search,
 * and shows both in one list of mixed rows. Each text change calls searchSites; its reply in
 * onSuccess clears entries, adds a site header and site rows when any are found, and then
 * searchPoi starts an asynchronous place search from page 1. onPoiSearched appends a place header
 * and place rows to the same entries list and either builds a new adapter for page 1 or reports
 * the inserted range for later pages, which loadMorePoi requests. Choosing a site opens its detail
 * screen; choosing a place returns it to the caller.
 */
package com.zallevik.ebochong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.SiteOrPoiItemEntity;
import com.zallevik.ebochong.Bean.SiteRent;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.SiteSearchListAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.recyclerview.RLAdapter;
import com.zallevik.ebochong.recyclerview.RLRecyclerview;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.view.LoadingDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能：附近站点搜索
 */

public class NearbySiteSearchActivity extends BaseActivity implements JsonVolleyCallback, PoiSearch.OnPoiSearchListener {

    private TextView cancelText;//取消
    private ImageView clearButton;//清除
    private EditText keywordEdit;//关键词
    private LinearLayout bodyLayout;

    private RLRecyclerview searchRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private RLAdapter adapter;
    /**
     * Replaced with each site reply; the rows shown come from entries, not from this list.
     */
    private ArrayList<SiteRent> siteRents = new ArrayList<>();
    private InputMethodManager inputManager;
    /**
     * Rebuilt by every searchPoi call; onPoiSearched compares replies against it and loadMorePoi
     * changes its page number.
     */
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;
    /**
     * Last accepted place result; loadMorePoi reads its page count and does nothing while it is
     * null.
     */
    private PoiResult poiResult;
    /**
     * Place-search page currently requested; reset to 1 by searchPoi and raised by loadMorePoi,
     * and page 1 decides whether onPoiSearched builds a new adapter.
     */
    private int pageNum = 1;
    private int pageSize = 15;
    /**
     * Set when a place page returns fewer than pageSize rows, which stops loadMorePoi.
     */
    private boolean noMoreData;
    /**
     * Rows for the list adapter; show type 1 is a header, 2 a site and 3 a place, as the click
     * handler reads them.
     */
    private ArrayList<SiteOrPoiItemEntity> entries = new ArrayList<>();
    SiteSearchListAdapter searchAdapter;
    /**
     * Inflated once and reused by every empty case; it is shown only while it has no parent, so it
     * is not attached twice.
     */
    private View emptyView4;

    /**
     * 查询附近站点
     */
    private void searchSites() {

        // Nothing is sent for empty text, so clearing the field issues no request.
        if(TextUtils.isEmpty(keywordEdit.getText().toString())){
            return;
        }
        try {
            String key = URLEncoder.encode(keywordEdit.getText().toString().trim(), "utf-8");
            // The encoded keyword is appended to the URL; callback code 0 is not checked by
            // onSuccess.
            ApiClient.get(this, ApiUrls.rentSiteListByName + key, null, this, 0);

        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result from the detail screen closes this one with OK and no data, so the list
        // screen closes as well.
        if(resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.iv_return || id == R.id.tv_search_cancel) {
            finish();
        } else if (id == R.id.iv_search_cancel) {
            keywordEdit.setText("");

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_site_search);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);

        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The keyboard is hidden only when some view still has focus, since the window token comes
        // from that view.
        if(getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {

        int dataCount = 0;

        if(rCode == 1000){

            if(poiResult != null && poiResult.getQuery() != null){

                // A reply for a query other than the current one is ignored, so results from a
                // superseded keyword do not enter entries.
                if(poiResult.getQuery().equals(query)){
                    this.poiResult = poiResult;

                    List<PoiItem> poiItems = poiResult.getPois();
                    List<SuggestionCity> suggestionCities = poiResult
                            .getSearchSuggestionCitys();
                    if (poiItems != null && poiItems.size() > 0) {
                        hideStatusViews(bodyLayout);
                        noMoreData = false;
                        dataCount = poiItems.size();
                        // A short page means the last one: with pageSize 15, a page of 9 sets
                        // noMoreData and load-more stops.
                        if(poiItems.size() < pageSize){
                            noMoreData = true;
                        }

                        // The place header is added only with the first page, after the site rows
                        // already in entries.
                        if(pageNum == 1){
                            SiteOrPoiItemEntity entity = new SiteOrPoiItemEntity();
                            entity.setShowType(1);
                            entity.setHeadName("相关地点");
                            entries.add(entity);
                        }

                        for (PoiItem poiItem : poiItems) {
                            SiteOrPoiItemEntity poiEntity = new SiteOrPoiItemEntity();
                            poiEntity.setPoiItem(poiItem);
                            poiEntity.setShowType(3);
                            entries.add(poiEntity);
                        }
                    }
                    else if(suggestionCities == null || suggestionCities.size() <= 0){
                        if(entries.size() <= 0){
                            if(emptyView4 == null){
                                emptyView4 = LayoutInflater.from(this).inflate(R.layout.nearby_site_search_empty_new, null);
                            }
                            if(emptyView4.getParent() == null){
                                setSEmptyView(emptyView4);
                                showSearchEmptyView(bodyLayout);
                            }
                        }
                    }
                }
            }
            else{
                // A reply with no result or no query shows the empty view under the same rule,
                // only while entries is empty.
                if(entries.size() <= 0){

                    if(emptyView4 == null){
                        emptyView4 = LayoutInflater.from(this).inflate(R.layout.nearby_site_search_empty_new, null);
                    }
                    if(emptyView4.getParent() == null){
                        setSEmptyView(emptyView4);
                        showSearchEmptyView(bodyLayout);
                    }
                }

            }

        }


        // Runs for every rCode, so a failed page-1 search still builds an adapter over whatever
        // site rows entries holds.
        if(pageNum == 1){
            // The adapter receives the trimmed keyword together with the rows.
            searchAdapter = new SiteSearchListAdapter(this, entries, keywordEdit.getText().toString().trim());
            adapter = new RLAdapter(this, searchAdapter);
            searchRecyclerView.setAdapter(adapter);
            adapter.hideHeader();
        }
        else{
            // Place rows were appended at the end, so the new range starts dataCount before the
            // end; with 31 entries after 15 new rows it starts at 16. If nothing was added,
            // dataCount is 0 and an empty range is reported.
            int startPosition = this.entries.size() - dataCount;
            adapter.hideFooter();
            adapter.notifyItemRangeInserted(startPosition, dataCount);
        }

        // The listener is set again after every reply; it reads entries at click time, so rows
        // added by later pages are handled too.
        searchAdapter.setListener(new SiteSearchListAdapter.SiteSearchClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                try{
                    // Header rows (type 1) do nothing when clicked.
                    if(entries.get(position).getShowType() == 2) {
                        Intent intent = new Intent(NearbySiteSearchActivity.this, RentSiteDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("siteRent", entries.get(position).getSiteRent());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 100);
                    }
                    else if(entries.get(position).getShowType() == 3){
                        Intent intent = new Intent(NearbySiteSearchActivity.this, RentCarMapActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("poiItem", entries.get(position).getPoiItem());
                        intent.putExtras(bundle);
                        // The place goes back through setResult; the list screen forwards it under
                        // request code 101.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        });

        adapter.hideHeader();
        adapter.hideFooter();

    }

    @Override
    public void onSuccess(JSONObject data, int callBackCode) {
        LoadingDialog.dismissLoading(this);

        try{
            // Both lists are cleared on every reply, even a failed one, so old results never mix
            // with the new keyword.
            siteRents.clear();
            entries.clear();

            // With a non-success code entries stays empty, yet the place search below still runs.
            if(data.getInt("code") == 1){

                this.siteRents = JsonUtils.parseList(data, SiteRent.class);
                if (this.siteRents == null || this.siteRents.size() == 0) {
                    if(emptyView4 == null){
                        emptyView4 = LayoutInflater.from(this).inflate(R.layout.nearby_site_search_empty_new, null);
                    }
                    if(emptyView4.getParent() == null){
                        setSEmptyView(emptyView4);
                        showSearchEmptyView(bodyLayout);
                    }
                    // With no site rows the place search still runs; its result decides whether
                    // the empty view stays.
                    searchPoi();
                    return;
                }

                // Site rows exist, so any empty view left from an earlier keyword is removed.
                hideStatusViews(bodyLayout);
                SiteOrPoiItemEntity entity = new SiteOrPoiItemEntity();
                entity.setShowType(1);
                entity.setHeadName("相关站点");
                entries.add(entity);

                for (SiteRent siteRent : this.siteRents){
                    SiteOrPoiItemEntity siteEntry = new SiteOrPoiItemEntity();
                    siteEntry.setSiteRent(siteRent);
                    siteEntry.setShowType(2);
                    entries.add(siteEntry);
                }

            }

            // The place search always follows the site reply, so place rows come after the site
            // rows in entries.
            searchPoi();

        }
        catch (Exception ex){
            ex.printStackTrace();
        }


    }

    protected void searchPoi() {

        if(TextUtils.isEmpty(keywordEdit.getText().toString())){
            return;
        }
        // Each new keyword restarts paging from page 1 with a fresh query and search object, which
        // loadMorePoi then reuses.
        pageNum = 1;
        // The query uses the trimmed keyword, an empty type and a fixed city, with pageSize rows
        // per page.
        query = new PoiSearch.Query(keywordEdit.getText()
                .toString().trim(), "", "长沙市");

        query.setPageSize(pageSize);
        query.setPageNum(pageNum);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        // The result arrives later in onPoiSearched; nothing in this method waits for it.
        poiSearch.searchPOIAsyn();
    }

    public void initViews() {

        cancelText = (TextView) findViewById(R.id.tv_search_cancel);
        clearButton = (ImageView) findViewById(R.id.iv_search_cancel);
        keywordEdit = (EditText) findViewById(R.id.et_keyword_search);
        bodyLayout = (LinearLayout) findViewById(R.id.layout_body);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_balance_list);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.main_color));
        searchRecyclerView = (RLRecyclerview) findViewById(R.id.rv_search_site_list);
        searchRecyclerView.setHasFixedSize(true);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        searchRecyclerView.setLoadMoreListener(new RLRecyclerview.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMorePoi();
            }
        });

        refreshLayout.setRefreshing(false);
        // Pull-to-refresh does not search again; it stops the spinner, hides header and footer and
        // redraws the current rows.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // adapter stays null until the first place reply, so a pull before that leaves the
                // spinner as it is.
                if(adapter != null){
                    refreshLayout.setRefreshing(false);
                    adapter.hideHeader();
                    adapter.hideFooter();
                    adapter.notifyDataSetChanged();
                }

            }
        });

        inputManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Every change of text sends a new site request, and each reply restarts the place
                // search.
                searchSites();
                inputManager.showSoftInput(keywordEdit, 2);

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // afterTextChanged runs after onTextChanged, whose searchSites returns early for
                // empty text, so clearing the field only empties the list.
                if (editable.length() == 0) {
                    clearButton.setVisibility(View.GONE);

                    try{
                        entries.clear();
                        // adapter is null until onPoiSearched first builds it; the catch covers
                        // clearing the field before any search has returned.
                        adapter.notifyDataSetChanged();
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }

                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    public void loadMorePoi() {

        // Nothing loads before a first place result is accepted or after a short page.
        if(query == null || poiSearch == null || poiResult == null || noMoreData){
            return;
        }
        // Loads only while getPageCount is greater than pageNum: with a count of 3, pages 2 and
        // 3 load and then the toast shows.
        if (poiResult.getPageCount() > pageNum) {
            pageNum++;

            query.setPageNum(pageNum);
            poiSearch.searchPOIAsyn();

        } else {
            ToastUtil.showToast(this, "对不起，没有搜索到更多相关数据！");
        }

    }

    public void initListeners() {
        ((ImageView) findViewById(R.id.iv_return)).setOnClickListener(this);
        clearButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    @Override
    public void onError(VolleyError error, int callBackCode) {
        // Only the loading dialog is dismissed; the place search is not started and the current
        // rows stay.
        LoadingDialog.dismissLoading(this);
    }
}
