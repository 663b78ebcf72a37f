/*
 * Shows the wallet transaction records as a paged list with pull-to-refresh and load-more. refresh
 * resets page to 1 and requests with type 1, which rebuilds the list and adapters from the reply.
 * loadMore advances page and requests with type 2, which appends the reply and notifies only the
 * inserted range. The loading flag drops a swipe or scroll trigger while another request is
 * pending. page is stepped back when a load-more fails, so the next attempt asks for the same
 * page.
 */
package com.zallevik.ebochong.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.DealRecord;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.DealRecordAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.recyclerview.RLAdapter;
import com.zallevik.ebochong.recyclerview.RLRecyclerview;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.view.DividerItemDecoration;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易记录界面<br>
 */
public class DealRecordActivity extends BaseActivity implements JsonVolleyCallback {


    /**
     * Wraps the current DealRecordAdapter. Each refresh replaces it, and load-more notifies
     * whichever one is current.
     */
    private RLAdapter recordAdapter;
    private SwipeRefreshLayout refreshLayout;
    private RLRecyclerview recordList;
    private LinearLayout bodyLayout;
    private LinearLayout emptyLayout;
    /**
     * The list given to the adapter. A refresh replaces it with the parsed reply, and load-more
     * appends to it.
     */
    private ArrayList<DealRecord> records;
    /**
     * One-based page number sent as "page", with pageSize as "size". For example, after two
     * load-mores, page 3 asks for records 41 to 60.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * refresh and loadMore set this flag, and onSuccess and onError clear it. The first request
     * from onCreate does not set it.
     */
    private boolean loading = false;// 标识下拉刷新或者加载更多是否正在请求数据


    @Override
    public void onClick(View view) {
    }

    /**
     * 获取更多数据
     */
    private void loadMore() {
        loading = true;
        // page is advanced before the request. onSuccess or onError step it back if the request
        // fails.
        page++;
        requestRecords(2);
    }

    /**
     * 刷新
     */
    private void refresh() {
        loading = true;
        // Resetting page makes a refresh start again from the first page, whatever was loaded
        // before.
        page = 1;
        requestRecords(1);
    }

    public void initViews() {
        bodyLayout = (LinearLayout) findViewById(R.id.layout_body);
        emptyLayout = (LinearLayout) findViewById(R.id.ly_no_record);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_balance_list);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.main_color));
        recordList = (RLRecyclerview) findViewById(R.id.rv_deal_record);
        recordList.setHasFixedSize(true);
        recordList.setLayoutManager(new LinearLayoutManager(this));
        recordList.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.item_divider));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe made while a request is pending is ignored.
                if (!loading) refresh();
            }
        });
        recordList.setLoadMoreListener(new RLRecyclerview.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!loading) loadMore();
            }
        });
        // On the first call records is null, so a new list is created for the adapter.
        if (records != null) {
            records.clear();
        } else {
            records = new ArrayList<>();
        }
        DealRecordAdapter adapter = new DealRecordAdapter(this, records);
        adapter.setOnItemClickListener(new DealRecordAdapter.DealItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        recordAdapter = new RLAdapter(this, adapter);
        recordList.setAdapter(recordAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.balance_order));
        initViews();
        // The first load is a type-1 request with the default page of 1.
        requestRecords(1);
    }

    private void requestRecords(int requestType) {
        LoadingDialog.showDelayed(this);
        getIntent().getStringExtra("deal_type");
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("page", page);
            requestParams.put("size", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // requestType is passed as the callback tag, so onSuccess and onError can tell a refresh
        // from a load-more.
        ApiClient.post(this, ApiUrls.walletDealDetail, requestParams, this, requestType);
    }

    @Override
    public void onSuccess(JSONObject response, int requestType) {
        LoadingDialog.dismissLoading(this);
        // The flag is cleared before the null check, so a null reply still allows the next
        // request.
        loading = false;
        if (response == null) return;
        try {
            if (response.getInt(Constants.codeKey) == 1) {
                if (requestType == 1) {
                    refreshLayout.setRefreshing(false);
                    records.clear();
                    records = JsonUtils.parseList(response, DealRecord.class);
                    // A null parse becomes an empty list, so the adapter and the size check below
                    // always get a list.
                    if (records == null) records = new ArrayList<>();
                    DealRecordAdapter adapter = new DealRecordAdapter(this, records);
                    adapter.setOnItemClickListener(new DealRecordAdapter.DealItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                        }
                    });
                    // A refresh builds a fresh adapter and wrapper pair rather than updating the
                    // old one.
                    recordAdapter = new RLAdapter(this, adapter);
                    recordList.setAdapter(recordAdapter);
                    adapter.notifyDataSetChanged();
                    // An empty first page hides the body and shows the no-record layout; otherwise
                    // the reverse.
                    if (records == null || records.size() == 0) {
                        bodyLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        bodyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    ArrayList<DealRecord> list = JsonUtils.parseList(response, DealRecord.class);
                    if (list == null) list = new ArrayList<>();
                    // Only the new rows are announced. For example, with 20 rows held and 20
                    // received, the insert is reported at position 20 with count 20.
                    int preSize = records.size();
                    int size = list.size();
                    records.addAll(list);
                    recordAdapter.hideFooter();
                    recordAdapter.notifyItemRangeInserted(preSize, size);
                }
            } else {
                // On an error code, a refresh stops the spinner and a load-more undoes its page
                // step. For example, a failed page 3 puts page back to 2.
                if (requestType == 1) refreshLayout.setRefreshing(false);
                else page--;
                recordAdapter.hideHeader();
                recordAdapter.hideFooter();
                ToastUtil.showToast(this, response.getString(Constants.msgKey));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError volleyError, int requestType) {
        LoadingDialog.dismissLoading(this);
        // Same rollback as for an error code: load-more steps page back, and a refresh stops the
        // spinner.
        if (requestType == 2) page--;
        else refreshLayout.setRefreshing(false);
        // The load-failure view is shown for both request types, and then loading is cleared to
        // allow a retry.
        showLoadFailView(bodyLayout);
        loading = false;
    }
}
