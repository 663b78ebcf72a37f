/*
 * Lists the user's orders in a paged recycler view with a site-name search box. Request code 1 (a
 * first page or a new search) replaces the orders list and rebuilds the adapters. Request code 2
 * (a next page triggered by scrolling) appends to the same list, and page is rolled back when that
 * load fails. Tapping an order opens a detail screen chosen by its type and pay status; the
 * unpaid-parking screen is started for a result so the row can be marked paid on return. The
 * search box re-queries on every change, and the delete icon clears it, which triggers an
 * unfiltered reload.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.Order;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.OrderRecordAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.recyclerview.RLAdapter;
import com.zallevik.ebochong.recyclerview.RLRecyclerview;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity implements JsonVolleyCallback{
    /**
     * Shared by the item-click listener and by paging: request 1 replaces it, request 2 appends to
     * it, and onActivityResult edits its entries in place.
     */
    private ArrayList<Order> orders = new ArrayList<>();
    private LinearLayout layoutBody;
    private EditText searchEdit;
    private ImageView deleteIcon;
    private RLRecyclerview recyclerView;
    private LinearLayoutManager layoutManager;
    private RLAdapter adapter;
    private InputMethodManager inputMethodManager;
    /**
     * Starts at 1. loadNextPage increments it before requesting, and a failure of that load
     * decrements it back.
     */
    private int page = 1;//列表加载页索引
    private int pageSize = 10; //页容量

    @Override
    public void onError(VolleyError volleyError, int requestCode) {
        LoadingDialog.dismissLoading(this);
        // A failed next-page load undoes the increment, so the same page is requested on the next
        // scroll. The current list stays visible instead of the failure view.
        if (requestCode == 2) {
            page--;
            adapter.hideFooter();
            return;
        }
        // Any other failure replaces the body with the load-failed view, from which reload starts
        // again.
        showLoadFailView(layoutBody);
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int requestCode) {
        LoadingDialog.dismissLoading(this);
        if (jsonObject==null) return;
        try {
            switch (requestCode){
                case 1:
                    if (jsonObject.getInt(Constants.codeKey) == 1){
                        // A first page or a new search replaces the list. A null or empty result
                        // shows the empty-search view instead.
                        orders = JsonUtils.parseList(jsonObject, Order.class);
                        if (orders==null || orders.size()==0) {
                            showSearchEmptyView(layoutBody);
                        }else {
                            hideStatusViews(layoutBody);
                            OrderRecordAdapter orderRecordAdapter = new OrderRecordAdapter(MyOrderActivity.this, orders);
                            // A fresh inner adapter is wrapped in RLAdapter, which paging also
                            // uses to hide its loading footer.
                            adapter = new RLAdapter(MyOrderActivity.this, orderRecordAdapter);
                            // The listener looks up orders by position when the tap happens, so it
                            // routes on the type and payStatus of whatever the list holds at that
                            // moment. Any type and status pair not matched below does nothing.
                            orderRecordAdapter.setListener(new OrderRecordAdapter.OrderRecordClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    //点击查看订单详情
                                    if (TextUtils.equals("1", orders.get(position).getType())){//充电订单
                                        Intent intent = new Intent(MyOrderActivity.this, ChargeOrderDetailActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("order", orders.get(position));
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }else if (TextUtils.equals("2", orders.get(position).getType())
                                            && TextUtils.equals("0", orders.get(position).getPayStatus())){//停车代缴费订单
                                        // An unpaid parking order (type 2, payStatus 0) is started
                                        // for a result with its position, so onActivityResult can
                                        // mark that row paid.
                                        Intent intent = new Intent(MyOrderActivity.this, ParkNPOrderActivity.class);
                                        intent.putExtra("orderNo", orders.get(position).getOrderNo());
                                        intent.putExtra("position", position);
                                        startActivityForResult(intent, 0);
                                    }else if (TextUtils.equals("2", orders.get(position).getType())
                                            && TextUtils.equals("2", orders.get(position).getPayStatus())) {//停车代缴费_缴费完成的订单
                                        Intent intent = new Intent(MyOrderActivity.this, ParkOrderDetailActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("order", orders.get(position));
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }else if (TextUtils.equals("3", orders.get(position).getType())) { //预约订单
                                        Intent intent = new Intent(MyOrderActivity.this, ReserveOrderDetailActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("order", orders.get(position));
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }else if (TextUtils.equals("4", orders.get(position).getType())){
                                        Intent intent = new Intent(MyOrderActivity.this, MonthlyOrderDetailActivity.class);
                                        intent.putExtra("orderNo", orders.get(position).getOrderNo());
                                        startActivity(intent);
                                    }
                                }
                            });
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    }else {
                        ToastUtil.showToast(this, jsonObject.getString(Constants.msgKey));
                    }
                    break;
                case 2:
                    if (jsonObject.getInt(Constants.codeKey) == 1){
                        ArrayList<Order> orderItems = JsonUtils.parseList(jsonObject, Order.class);
                        // A null page hides the footer and returns without appending.
                        if (orderItems==null) {
                            adapter.hideFooter();
                            return;
                        }
                        // With 10 orders already shown and 10 new ones, the inserted range starts
                        // at 10 with a count of 10, covering positions 10 to 19.
                        int prevPosition = orders.size(); //记录下加载前的顶部位置
                        int itemCount = orderItems.size();
                        orders.addAll(orderItems);
                        adapter.hideFooter();
                        adapter.notifyDataSetChanged(); //刷新此列表数据

                        adapter.notifyItemRangeInserted(prevPosition, itemCount);
                    }else{
                        // A rejected next page undoes the increment from loadNextPage, as onError
                        // does.
                        page--;
                        adapter.hideFooter();
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode 0 matches only the unpaid-parking launch. The returned position marks that
        // order paid ("2"), so the next tap on it opens ParkOrderDetailActivity.
        if (resultCode == RESULT_OK && requestCode == 0) {
            int position = data.getIntExtra("position", -1);
            orders.get(position).setPayStatus("2");
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Loads the current page unfiltered under request code 1, so the result replaces the list.
     * searchOrders sets page to 1 before calling this; onCreate and reload use whatever value page
     * holds.
     */
    public void requestOrders(){
        LoadingDialog.showDelayed(this);
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", page);
            jsonObject.put("size", pageSize);
            ApiClient.post(this, ApiUrls.orderLists, jsonObject, this, 1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void initViews(){
        layoutBody = (LinearLayout)findViewById(R.id.layout_body);
        searchEdit = (EditText)findViewById(R.id.et_select_condition);
        deleteIcon = (ImageView)findViewById(R.id.iv_delete);
        recyclerView = (RLRecyclerview)findViewById(R.id.rv_order_list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Reaching the end of the list triggers loadNextPage.
        recyclerView.setLoadMoreListener(new RLRecyclerview.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //do nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every text change starts a new search, so each keystroke sends a request and
                // resets paging.
                searchOrders();
                inputMethodManager.showSoftInput(searchEdit, 2);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The delete icon appears only while there is text to clear.
                if (editable.length() == 0){
                    deleteIcon.setVisibility(View.GONE);
                }else {
                    deleteIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Increments page first and passes the search text when there is any, so later pages keep the
     * current filter. Results come back as request 2.
     */
    private void loadNextPage(){
        try {
            page++;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", page);
            jsonObject.put("size", pageSize);
            if (!TextUtils.isEmpty(searchEdit.getText().toString())){
                jsonObject.put("siteName", searchEdit.getText().toString());
            }
            ApiClient.post(this, ApiUrls.orderLists, jsonObject, this, 2);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void bindListeners(){
        // The delete icon is the only view given this listener, so onClick only has to clear the
        // text.
        deleteIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clearing the text fires the text watcher, which runs searchOrders with empty text and
        // reloads the unfiltered first page.
        searchEdit.setText("");
    }

    private void searchOrders(){
        page = 1; //进行新搜索前，重置页索引
        // Empty text falls back to the normal paged request.
        if (TextUtils.isEmpty(searchEdit.getText().toString())) {
            requestOrders();
            return;
        }

        try{
            JSONObject jsonObject = new JSONObject();
            // A non-empty search sends only siteName, without page or size, under request code 1
            // so its result replaces the list.
            jsonObject.put("siteName", searchEdit.getText().toString());
            ApiClient.post(this, ApiUrls.orderLists, jsonObject, this, 1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void reload(View view) {
        // Hides the failure view before retrying; the response decides which view shows next.
        hideStatusViews(layoutBody);
        requestOrders();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.order_record));
        initViews();
        bindListeners();
        requestOrders();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The keyboard is hidden only when some view holds focus, because its window token is
        // needed for the call.
        if (getCurrentFocus() != null){
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Repeats the onDestroy step so the keyboard does not stay up when the screen leaves the
        // foreground.
        if (getCurrentFocus() != null){
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
