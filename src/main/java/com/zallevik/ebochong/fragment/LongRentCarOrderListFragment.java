/*
 * Shows the signed-in user's long-rent car orders as a paged list and opens a detail screen for
 * the order that is tapped. onCreateView inflates the layout once, wires load-more through
 * initViews, and requests page 1 with tag 1; scrolling calls loadNextPage, which requests the next
 * page with tag 2. onSuccess and onError branch on that tag: tag 1 replaces the orders list and
 * builds a new adapter, and tag 2 appends to the list and hides the footer. The load-more paths
 * use the adapter field, which is assigned only when a first page comes back non-empty. A
 * successful return from a screen started with request code 0 reloads page 1 and asks the host to
 * select index 0.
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
import com.zallevik.ebochong.Bean.LongRentCarOrder;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.activity.LoginActivity;
import com.zallevik.ebochong.activity.LongRentCancelOrderDetailActivity;
import com.zallevik.ebochong.activity.LongRentCarReturnedOrderDetailActivity;
import com.zallevik.ebochong.activity.LongRentCarWaiteGetCarOrderDetailActivity;
import com.zallevik.ebochong.activity.LongRentUsingCarOrderDetailActivity;
import com.zallevik.ebochong.activity.OrderRecordActivity;
import com.zallevik.ebochong.adapter.LongRentCarOrderRecordAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseFragment;
import com.zallevik.ebochong.recyclerview.RLAdapter;
import com.zallevik.ebochong.recyclerview.RLRecyclerview;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LongRentCarOrderListFragment extends BaseFragment implements JsonVolleyCallback {

    /**
     * Container that BaseFragment's status helpers show the empty view in or restore the list to.
     */
    private LinearLayout bodyLayout;
    private RLRecyclerview orderRecyclerView;
    /**
     * Footer-capable wrapper around the order adapter, rebuilt on each non-empty first page; the
     * load-more branches call hideFooter and notifyItemRangeInserted on it.
     */
    private RLAdapter adapter;
    /**
     * Cached so that a later onCreateView returns the same view without inflating or fetching
     * again.
     */
    private View rootView;
    /**
     * Replaced as a whole by each first-page result and extended by each later page; the click
     * listener indexes into this field by adapter position.
     */
    private ArrayList<LongRentCarOrder> orders = new ArrayList<>();
    /**
     * One-based page sent to the server: reset to 1 by loadFirstPage, raised before each next-page
     * request, and lowered again when that request fails.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * Stays null unless the host is OrderRecordActivity.
     */
    private IndexCallback callback;

    private void loadNextPage() {
        // Incremented before the request is built, so after page 1 the request asks for page 2.
        pageNum++;
        JSONObject obj = new JSONObject();
        try {
            obj.put("pageNum", pageNum);
            obj.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No loading dialog is shown here; tag 2 routes the reply to the append branch.
        ApiClient.post(getContext(), ApiUrls.longRentOrderPage, obj, this, 2);
    }

    public void loadFirstPage() {
        // Resetting to 1 means a reload after many load-mores starts again from the top.
        pageNum = 1;
        LoadingDialog.show(getContext());
        JSONObject obj = new JSONObject();
        try {
            obj.put("pageNum", pageNum);
            obj.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Tag 1 makes onSuccess replace the whole list instead of appending.
        ApiClient.post(getContext(), ApiUrls.longRentOrderPage, obj, this, 1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OrderRecordActivity) {
            // The cast requires OrderRecordActivity to implement IndexCallback.
            callback = (IndexCallback) context;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is used both for the login screen and for the waiting-pickup detail
        // screen, so an OK result from either reloads page 1.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            loadFirstPage();
            callback.onIndexSelected(0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_order_list, container, false);
            initViews();
            loadFirstPage();
        }
        return rootView;
    }

    public void initViews() {
        bodyLayout = (LinearLayout) rootView.findViewById(R.id.layout_body);
        orderRecyclerView = (RLRecyclerview) rootView.findViewById(R.id.rv_order_list);
        orderRecyclerView.setHasFixedSize(true);
        orderRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        orderRecyclerView.setLoadMoreListener(new RLRecyclerview.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
    }

    @Override
    public void onSuccess(JSONObject json, int tag) {
        // Runs for both tags, although only loadFirstPage shows the dialog.
        LoadingDialog.dismiss(getContext());
        if (json == null) {
            return;
        }
        if (tag == 1) {
            try {
                int code = json.getInt(Constants.codeKey);
                // Code 1 means success; any other code shows the server's message as a toast and
                // leaves the list unchanged.
                if (code == 1) {
                    orders = JsonUtils.parseList(json, LongRentCarOrder.class);
                    // An empty or missing result shows the empty layout and creates no adapter.
                    if (orders == null || orders.size() == 0) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.order_list_empty, null);
                        setSearchEmptyView(view);
                        showSearchEmptyView(bodyLayout);
                    } else {
                        hideStatusViews(bodyLayout);
                        LongRentCarOrderRecordAdapter adapter1 = new LongRentCarOrderRecordAdapter(getContext(), orders);
                        adapter = new RLAdapter(getContext(), adapter1);
                        // 点击监听
                        adapter1.setOnItemClickListener(new LongRentCarOrderRecordAdapter.ItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // An empty stored login value means the user is not signed in;
                                // login is started with request code 0 so a successful sign-in
                                // reloads the list.
                                if (TextUtils.isEmpty(PreferenceStore.getInstance("login_info").getLoginValue())) {
                                    // 未登录
                                    Intent intent = new Intent(getContext(), LoginActivity.class);
                                    startActivityForResult(intent, 0);
                                } else {
                                    // 已登录
                                    if (TextUtils.equals("0", orders.get(position).getStatus()) || TextUtils.equals("1", orders.get(position).getStatus()) || TextUtils.equals("2", orders.get(position).getStatus())) {
                                        // 待提车
                                        Intent intent = new Intent(getContext(), LongRentCarWaiteGetCarOrderDetailActivity.class);
                                        intent.putExtra("orderNo", orders.get(position).getOrderNo());
                                        intent.putExtra("jumpType", "fromOrderList");
                                        intent.putExtra("position", position);
                                        // Only this screen is started for a result, so its OK
                                        // result reloads the list and selects index 0 in the host.
                                        startActivityForResult(intent, 0);
                                    } else if (TextUtils.equals("3", orders.get(position).getStatus())) {
                                        // 用车中
                                        Intent intent = new Intent(getContext(), LongRentUsingCarOrderDetailActivity.class);
                                        intent.putExtra("orderNo", orders.get(position).getOrderNo());
                                        startActivity(intent);
                                    } else if (TextUtils.equals("4", orders.get(position).getStatus())) {
                                        // 已还车
                                        Intent intent = new Intent(getContext(), LongRentCarReturnedOrderDetailActivity.class);
                                        intent.putExtra("orderNo", orders.get(position).getOrderNo());
                                        startActivity(intent);
                                    } else if (TextUtils.equals("5", orders.get(position).getStatus())) {
                                        // 订单取消
                                        Intent intent = new Intent(getContext(), LongRentCancelOrderDetailActivity.class);
                                        intent.putExtra("orderNo", orders.get(position).getOrderNo());
                                        startActivity(intent);
                                    }
                                }
                            }
                        });
                        orderRecyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String msg = json.getString(Constants.msgKey);
                    ToastUtil.showToast(getContext(), msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (tag == 2) {
            // 加载下一页
            try {
                int code = json.getInt(Constants.codeKey);
                if (code == 1) {
                    ArrayList<LongRentCarOrder> temp = JsonUtils.parseList(json, LongRentCarOrder.class);
                    // A null parse hides the footer and ends handling here.
                    if (temp == null) {
                        adapter.hideFooter();
                        return;
                    }
                    // Captured before addAll: with 10 rows loaded and 10 new ones, rows 10 to 19
                    // are reported as inserted.
                    int positionStart = orders.size();
                    int itemCount = temp.size();

                    orders.addAll(temp);

                    adapter.hideFooter();
                    adapter.notifyItemRangeInserted(positionStart, itemCount);
                } else {
                    // 暂无更多
                    adapter.hideFooter();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Errors dismiss the loading dialog. A failed next page rolls back the page counter and hides the footer.
     */
    @Override
    public void onError(VolleyError error, int tag) {
        LoadingDialog.dismiss(getContext());
        if (tag == 2) {
            // For example, a failed request for page 3 sets pageNum back to 2, so the next scroll
            // asks for page 3 again.
            pageNum--;
            adapter.hideFooter();
        }
    }
}
