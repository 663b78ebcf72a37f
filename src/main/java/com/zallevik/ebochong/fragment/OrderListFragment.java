/*
 * Shows a paged list of orders of one type, given through newInstance, and opens a detail screen
 * chosen from the tapped order's type and pay status. onCreate reads the type from the arguments;
 * onCreateView inflates once, wires load-more, and requests the first page with tag 1, while
 * scrolling requests later pages with tag 2. onSuccess branches on the tag to replace or append to
 * the shared orders list, and onError rolls back a failed next page. The only screen started for a
 * result is the unpaid-parking screen: its OK result marks that row paid in place and asks the
 * host to select index 1.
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
import com.zallevik.ebochong.Bean.Order;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.activity.ChargeOrderDetailActivity;
import com.zallevik.ebochong.activity.MonthlyOrderDetailActivity;
import com.zallevik.ebochong.activity.OrderRecordActivity;
import com.zallevik.ebochong.activity.ParkNPOrderActivity;
import com.zallevik.ebochong.activity.ParkOrderDetailActivity;
import com.zallevik.ebochong.activity.ReserveOrderDetailActivity;
import com.zallevik.ebochong.adapter.OrderRecordAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseFragment;
import com.zallevik.ebochong.recyclerview.RLAdapter;
import com.zallevik.ebochong.recyclerview.RLRecyclerview;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class OrderListFragment extends BaseFragment  implements JsonVolleyCallback{


    private LinearLayout bodyLayout;
    private RLRecyclerview orderRecyclerView;

    private RLAdapter adapter;
    /**
     * Read in onCreate from the "argument" key and sent with every request; when it is null,
     * org.json's put drops the key from the request.
     */
    private String orderType;
    private View rootView;
    /**
     * Replaced by each first-page result and extended by later pages; clicks and onActivityResult
     * index into it by position.
     */
    private ArrayList<Order>orders =new ArrayList<>();
    /**
     * Only loadNextPage and a failed load-more change this. loadFirstPage sends its current value.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * Stays null unless the host is OrderRecordActivity.
     */
    private IndexCallback callback;


    private void loadNextPage() {
        // Raised before the request, so the reply is handled as page pageNum by the append branch.
        pageNum++;
        try {
            JSONObject obj = new JSONObject();
            obj.put("page", pageNum);
            obj.put("size", pageSize);
            obj.put("orderType", orderType);
            // Tag 2 routes the reply to the append branch.
            ApiClient.post(getContext(), ApiUrls.orderLists, obj, this, 2);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 加载一页
     */
    public void loadFirstPage()
    {
        // Because pageNum is not reset here, a call after two load-mores (pageNum 3) requests page
        // 3 with tag 1, and that page replaces the list.
        LoadingDialog.show(getContext());
        try {
            JSONObject obj = new JSONObject();
            obj.put("page", pageNum);
            obj.put("size", pageSize);
            obj.put("orderType",orderType);
            ApiClient.post(getContext(), ApiUrls.orderLists, obj, this, 1);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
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
        // Request code 0 comes only from the unpaid-parking launch, which passes the row position;
        // the row is updated in place without a reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 0 && data != null) {
            int position = data.getIntExtra("position", -1);
            String payMode = data.getStringExtra("payMode");
            if (!TextUtils.isEmpty(payMode)) {
                orders.get(position).setPayMode(payMode);
            }
            // With pay status "2", a type "2" row now opens the parking detail screen instead of
            // the unpaid screen.
            orders.get(position).setPayStatus("2");
            adapter.notifyItemChanged(position);
            callback.onIndexSelected(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments, orderType stays null.
            orderType = arguments.getString("argument");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is cached, so the first page is requested only once for the life of this
        // fragment.
        if (rootView == null ) {
            rootView = inflater.inflate(R.layout.fragment_order_list, container, false);
            initViews();
            loadFirstPage();
        }
        return rootView;
    }

    public void initViews()
    {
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

    public static OrderListFragment newInstance(String orderType1)
    {
        Bundle args = new Bundle();
        // Stored under the key that onCreate reads; Android keeps fragment arguments when it
        // recreates the fragment.
        args.putString("argument", orderType1);
        OrderListFragment orderListFragment1 = new OrderListFragment();
        orderListFragment1.setArguments(args);
        return orderListFragment1;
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
                if (code == 1)
                {
                    orders= JsonUtils.parseList(json,Order.class);
                    // An empty or missing result shows the empty layout and creates no adapter.
                    if (orders == null || orders.size() == 0)
                    {
                        View view= LayoutInflater.from(getContext()).inflate(R.layout.order_list_empty,null);
                        setSearchEmptyView(view);
                        showSearchEmptyView(bodyLayout);
                    }else {
                        hideStatusViews(bodyLayout);
                        OrderRecordAdapter adapter1 = new OrderRecordAdapter(getContext(), orders);
                        // The inner adapter draws the rows; RLAdapter wraps it to add the
                        // load-more footer.
                        adapter=new RLAdapter(getContext(),adapter1);
                        // 点击监听
                        adapter1.setListener(new OrderRecordAdapter.OrderRecordClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                    // Type "1" opens charging, type "2" with pay status "0" the
                                    // unpaid parking screen, type "2" with "2" the parking detail,
                                    // "3" the reservation and "4" the monthly screen; other
                                    // combinations, such as type "2" with pay status "1", ignore
                                    // the tap.
                                    if (TextUtils.equals("1",orders.get(position).getType()))
                                    {
                                        // 充电订单
                                        Intent intent= new Intent(getContext(),ChargeOrderDetailActivity.class);
                                        Bundle bundle=new Bundle();
                                        // The whole order is passed as a Serializable extra, so
                                        // Order must implement Serializable or this cast throws.
                                        bundle.putSerializable("order",(Serializable) orders.get(position));
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }else if (TextUtils.equals("2",orders.get(position).getType()) && TextUtils.equals("0",orders.get(position).getPayStatus()))
                                    {
                                        Intent intent = new Intent(getContext(), ParkNPOrderActivity.class);
                                        intent.putExtra("orderNo", orders.get(position).getOrderNo());
                                        intent.putExtra("position", position);      // 用于后动态更新数据
                                        // Request code 0 matches the check in onActivityResult.
                                        startActivityForResult(intent,0);
                                    }else if (TextUtils.equals("2",orders.get(position).getType()) && TextUtils.equals("2",orders.get(position).getPayStatus()))
                                    {
                                        // 停车明细
                                        Intent intent= new Intent(getContext(),ParkOrderDetailActivity.class);
                                        Bundle bundle=new Bundle();
                                        bundle.putSerializable("order",(Serializable) orders.get(position));
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }else if (TextUtils.equals("3",orders.get(position).getType()))
                                    {
                                        Intent intent = new Intent(getContext(), ReserveOrderDetailActivity.class);
                                        Bundle bundle=new Bundle();
                                        bundle.putSerializable("order",(Serializable) orders.get(position));
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }else if (TextUtils.equals("4", orders.get(position).getType()))
                                    {
                                        Intent intent = new Intent(getContext(), MonthlyOrderDetailActivity.class);
                                        intent.putExtra("orderNo", orders.get(position).getOrderNo());
                                        startActivity(intent);
                                    }
                            }
                        });
                        orderRecyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    String msg=json.getString(Constants.msgKey);
                    ToastUtil.showToast(getContext(),msg);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        } else if (tag == 2) {
            // 加载下一页
            try {
                int code = json.getInt(Constants.codeKey);
                if (code == 1) {
                    ArrayList<Order> temp = JsonUtils.parseList(json, Order.class);
                    // A null parse hides the footer and ends handling here.
                    if (temp == null) {
                        adapter.hideFooter();
                        return;
                    }
                    // Captured before addAll: with 20 rows and 10 new ones, rows 20 to 29 are
                    // reported as inserted.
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
     * Errors dismiss the loading dialog; a failed load-more also rolls back pageNum and hides the footer.
     */
    @Override
    public void onError(VolleyError error, int tag) {
    LoadingDialog.dismiss(getContext());
        if (tag == 2) {
            // For example, a failed request for page 4 sets pageNum back to 3, so the next scroll
            // asks for page 4 again.
            pageNum--;
            adapter.hideFooter();
        }
    }
}
