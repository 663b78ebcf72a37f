/*
 * Lists the user's car rental orders page by page from ApiUrls.rentOrderPage. refreshOrders loads
 * page 1 under request code 1 and builds a new adapter over the parsed list. The recycler view's
 * load-more listener fetches the next page under code 2 and appends it to that same list. pageNum
 * is shared state: it is raised before each next-page request and lowered again if that request
 * fails. Tapping an order opens the settlement or detail screen depending on its status, or the
 * login screen when no account is stored.
 */
package com.zallevik.ebochong.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.zallevik.ebochong.Bean.RentCarOrder;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.activity.LoginActivity;
import com.zallevik.ebochong.activity.OrderRecordActivity;
import com.zallevik.ebochong.activity.RentCarOrderDetailActivity;
import com.zallevik.ebochong.activity.ReturnCarSettlementActivity;
import com.zallevik.ebochong.adapter.RentCarOrderRecordAdapter;
import com.zallevik.ebochong.base.BaseFragment;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.recyclerview.RLAdapter;
import com.zallevik.ebochong.recyclerview.RLRecyclerview;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class RentCarOrderListFragment extends BaseFragment implements JsonVolleyCallback {
    private View rootView;
    private LinearLayout bodyLayout;
    private RLRecyclerview orderList;
    private RLAdapter orderAdapter;
    /**
     * Replaced on each refresh. Next pages are appended to it, and the adapter built on it picks
     * them up through notifyItemRangeInserted.
     */
    private ArrayList<RentCarOrder> orders = new ArrayList<>();

    /**
     * The page number is 1-based; each request asks for pageSize orders.
     */
    private int pageNum = 1;
    private int pageSize = 10;

    /**
     * Set in onAttach only when the host is OrderRecordActivity.
     */
    private IndexCallback callback;
    private void loadNextPage() {
        // Incremented before sending, so pageNum is the page being requested. After the first
        // page, the first load-more asks for pageNum=2&pageSize=10.
        pageNum += 1;
        ApiClient.get(getContext(), ApiUrls.rentOrderPage + "?pageNum=" + pageNum + "&pageSize=" + pageSize, null, this, 2);
    }

    public void refreshOrders() {
        // Resets to the first page and shows the loading dialog, which onSuccess or onError
        // dismisses.
        pageNum = 1;
        LoadingDialog.showDelayed(getContext());
        ApiClient.get(getContext(), ApiUrls.rentOrderPage + "?pageNum=" + pageNum + "&pageSize=" + pageSize, null, this, 1);
    }

    public void initRecyclerView() {
        bodyLayout = (LinearLayout) rootView.findViewById(R.id.layout_body);
        orderList = (RLRecyclerview) rootView.findViewById(R.id.rv_order_list);
        orderList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        orderList.setLayoutManager(layoutManager);
        orderList.setLoadMoreListener(new RLRecyclerview.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                RentCarOrderListFragment.this.loadNextPage();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            // Both login and return-car settlement are started with request 0, so either one
            // returning OK reloads the list. callback is then used without a null check, which
            // relies on the host being OrderRecordActivity.
            refreshOrders();
            callback.onIndexSelected(0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof OrderRecordActivity){
            callback = (IndexCallback) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the list is set up and page 1 requested only
        // once; later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_order_list, container, false);
            initRecyclerView();
            refreshOrders();
        }

        return rootView;
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int requestCode){
        // Dismissed for every response, including next-page ones that never showed the dialog.
        LoadingDialog.dismissLoading(getContext());
        if (jsonObject == null) {
            return;
        }
        switch (requestCode){
            case 1:
                try {
                    int code = jsonObject.getInt(Constants.codeKey);
                    if (code == 1) {
                        orders = JsonUtils.parseList(jsonObject, RentCarOrder.class);
                        // A null or empty first page shows the empty layout inside bodyLayout
                        // instead of the list.
                        if (orders == null || orders.size() == 0) {
                            View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.order_list_empty, null);
                            setSearchEmptyView(emptyView);
                            showSearchEmptyView(bodyLayout);
                        } else {
                            hideStatusViews(bodyLayout);
                            final RentCarOrderRecordAdapter adapter = new RentCarOrderRecordAdapter(getContext(), orders);
                            // A new adapter is built on each refresh and wrapped in RLAdapter,
                            // which owns the footer that load-more hides.
                            orderAdapter = new RLAdapter(getContext(), adapter);
                            adapter.setListener(new RentCarOrderRecordAdapter.RentCarOrderItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    String account = PreferenceStore.getInstance("login_info").getAccount();
                                    if (TextUtils.isEmpty(account)) {      //未登陆
                                        Intent intent = new Intent(getContext(), LoginActivity.class);
                                        startActivityForResult(intent, 0);
                                        return;
                                    }
                                    // The order is looked up by position when clicked, so appended
                                    // pages are included. Status "8" opens settlement with request
                                    // 0 so a result reloads the list, status "10" opens the detail
                                    // screen, and any other status does nothing.
                                    if (TextUtils.equals("8", orders.get(position).getOrderStatus())) {          //还车结算
                                        Intent intent = new Intent(getContext(), ReturnCarSettlementActivity.class);
                                        intent.putExtra("orderNo", orders.get(position).getOrderNo());
                                        intent.putExtra("jumpType", "fromOrderList");
                                        intent.putExtra("position", position);
                                        startActivityForResult(intent, 0);
                                    } else if (TextUtils.equals("10", orders.get(position).getOrderStatus())) {//订单详情
                                        Intent intent = new Intent(getContext(), RentCarOrderDetailActivity.class);
                                        intent.putExtra("orderNo", orders.get(position).getOrderNo());
                                        startActivity(intent);
                                    }
                                }
                            });
                            orderList.setAdapter(orderAdapter);
                            orderAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.showToast(getContext(), jsonObject.getString(Constants.msgKey));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    int code = jsonObject.getInt(Constants.codeKey);
                    if (code == 1) {
                        ArrayList<RentCarOrder> loadMore = JsonUtils.parseList(jsonObject, RentCarOrder.class);
                        // A null page hides the footer and appends nothing; pageNum stays
                        // advanced.
                        if (loadMore == null) {
                            orderAdapter.hideFooter();
                            return;
                        }

                        // For example, with 10 orders shown and a next page of 4, the new rows are
                        // inserted at positions 10 to 13 through notifyItemRangeInserted(10, 4).
                        int startIndex = orders.size();
                        int count = loadMore.size();
                        orders.addAll(loadMore);
                        orderAdapter.hideFooter();
                        orderAdapter.notifyItemRangeInserted(startIndex, count);
                    } else {
                        orderAdapter.hideFooter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(VolleyError volleyError, int requestCode) {
        LoadingDialog.dismissLoading(getContext());
        // Only a failed next-page request rolls pageNum back, so the next load-more asks for the
        // same page again; a failed refresh leaves the list as it was.
        if (requestCode == 2) {
            pageNum -= 1;
            orderAdapter.hideFooter();
        }
    }

}
