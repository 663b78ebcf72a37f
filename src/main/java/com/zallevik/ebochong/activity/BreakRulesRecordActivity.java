/*
 * Shows a paged list of the user's traffic-violation records with pull-to-refresh and load-more.
 * Both paths call the same page endpoint. The first page is sent with tag 1 and later pages with
 * tag 2, and onSuccess uses that tag to either replace the list and rebuild the adapters, or
 * append rows. pageNum is shared state: it is advanced before each load-more request and rolled
 * back when that request fails. Tapping a row starts BreakRulesDetailActivity with the record as
 * the "data" extra.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.BreakRuleEntity;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.BreakRulesListAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.recyclerview.RLAdapter;
import com.zallevik.ebochong.recyclerview.RLRecyclerview;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.view.DividerItemDecoration;
import com.zallevik.ebochong.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BreakRulesRecordActivity extends BaseActivity implements JsonVolleyCallback {
    private LinearLayout bodyLayout;
    private LinearLayout noRecordLayout;
    private SwipeRefreshLayout refreshLayout;
    private RLRecyclerview recyclerView;
    private RLAdapter recyclerAdapter;
    private BreakRulesListAdapter listAdapter;
    private List<BreakRuleEntity> records = new ArrayList<>();
    /**
     * The 1-based number of the last page requested, not the last page received.
     */
    private int pageNum = 1;
    private int pageSize = 10;

    private void loadNextPage() {
        // Advanced before the URL is built, so the request asks for the new page; after the first
        // page it sends "?pageNum=2&pageSize=10".
        pageNum += 1;
        String params = "?pageNum=" + pageNum + "&pageSize=" + pageSize;
        // Tag 2 sends the reply to onSuccess's append branch and lets onError undo this increment.
        ApiClient.get(this, ApiUrls.trafficViolationPage + params, null, this, 2);
    }

    private void refresh() {
        requestFirstPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_break_rules_record);

        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor
                (this, R.color.white), true);
        initTitleBar(this, getString(R.string.break_rules_record));
        initViews();

        requestFirstPage();
    }

    public void requestFirstPage() {
        // A refresh restarts paging, so a later load-more asks for page 2 again.
        pageNum = 1;

        LoadingDialog.showDelayed(this);
        String params = "?pageNum=" + pageNum + "&pageSize=" + pageSize;
        ApiClient.get(this, ApiUrls.trafficViolationPage + params, null, this, 1);
    }


    public void initViews() {
        bodyLayout = (LinearLayout) findViewById(R.id.layout_body);
        noRecordLayout = (LinearLayout) findViewById(R.id.ly_no_record);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_balance_list);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.main_color));
        recyclerView = (RLRecyclerview) findViewById(R.id.rv_order_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.item_divider));
        recyclerView.setLoadMoreListener(new RLRecyclerview.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onSuccess(JSONObject object, int method) {
        // The loading dialog is dismissed for both tags, before the null check, so an empty reply
        // does not leave it showing.
        LoadingDialog.dismissLoading(this);

        if (object == null) {
            return;
        }

        try {
            if (method == 1) {
                refreshLayout.setRefreshing(false);
                records.clear();
                // Replaces the field with a newly parsed list. The row click listener reads the
                // field when a row is tapped, so it always indexes the current list.
                records = JsonUtils.parseList(object, BreakRuleEntity.class);

                // A null or empty first page hides the list body and shows the no-record layout
                // instead.
                if (records == null || records.size() == 0) {
                    bodyLayout.setVisibility(View.GONE);
                    noRecordLayout.setVisibility(View.VISIBLE);

                    return;
                }

                // Each first-page load builds fresh adapters around the new list instead of
                // updating the old ones.
                listAdapter = new BreakRulesListAdapter(this, records);
                listAdapter.setOnItemClickListener(new BreakRulesListAdapter.BreakRuleItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(BreakRulesRecordActivity.this, BreakRulesDetailActivity.class);
                        intent.putExtra("data", (Serializable) records.get(position));
                        startActivity(intent);

                    }
                });

                recyclerAdapter = new RLAdapter(this, listAdapter);
                recyclerView.setAdapter(recyclerAdapter);
                recyclerAdapter.hideHeader();
                recyclerAdapter.notifyDataSetChanged();


            } else {
                List<BreakRuleEntity> moreRecords = JsonUtils.parseList(object, BreakRuleEntity.class);

                // Takes the size before appending so only the new rows are announced: with 10 rows
                // shown and 10 arriving, rows 10 to 19 are reported as inserted.
                int oldSize = records.size();
                int incrementSize = moreRecords.size();

                records.addAll(moreRecords);
                recyclerAdapter.hideFooter();
                recyclerAdapter.notifyItemRangeInserted(oldSize, incrementSize);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onError(VolleyError error, int method) {
        refreshLayout.setRefreshing(false);
        // Only a failed load-more rolls the page back, so the next load-more asks for the same
        // page again; a failed refresh already reset it to 1.
        if (method == 2) {
            pageNum -= 1;
        }
    }

    @Override
    public void onClick(View v) {

    }

}
