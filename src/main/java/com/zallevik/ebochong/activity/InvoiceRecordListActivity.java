/*
 * Paged list of invoice records. onCreate sets up the recycler view and requests page 1 as request
 * 1, which replaces invoiceList, builds the adapter and wires item taps to open
 * InvoiceRecordDetailActivity with the record under "info". Scrolling to the end raises pageNum
 * and requests the next page as request 2. Its rows are appended to the same list and inserted
 * into the adapter. A failed or rejected next page lowers pageNum again so the same page is
 * requested next time.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.LastInvoiceInfo;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.InvoiceRecordAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.recyclerview.RLAdapter;
import com.zallevik.ebochong.recyclerview.RLRecyclerview;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 发票 列表
 */
public class InvoiceRecordListActivity extends BaseActivity implements JsonVolleyCallback {

    private RLRecyclerview recyclerView;

    private RLAdapter rlAdapter;

    /**
     * Shared by the adapter and the item-tap handler; page-two results are appended to this same
     * list, so positions stay in step.
     */
    private ArrayList<LastInvoiceInfo> invoiceList = new ArrayList<>();
    /**
     * The last page asked for; starts at 1 and changes only through loadNextPage and the rollbacks
     * on failure.
     */
    private int pageNum = 1;
    private int pageSize = 10;

    private void loadNextPage() {
        // Raised before the request: after page 1, the first load-more asks for
        // pageNum=2&pageSize=10.
        pageNum++;

        ApiClient.get(this, ApiUrls.invoicePage+"pageNum="+pageNum+"&pageSize="+pageSize, null, this, 2);
    }

    public void loadFirstPage() {
        LoadingDialog.showDelayed(this);
        ApiClient.get(this, ApiUrls.invoicePage+"pageNum="+pageNum+"&pageSize="+pageSize, null, this, 1);
    }

    /*
     * 初始化recyclerView
     */
    public void initRecyclerView() {
        recyclerView = (RLRecyclerview) findViewById(R.id.rv_order_list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setLoadMoreListener(new RLRecyclerview.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    public void onClick_Back(View v) {
        finish();
    }


    @Nullable
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_record_list);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);

        initRecyclerView();

        loadFirstPage();
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int requestCode) {
        LoadingDialog.dismissLoading(this);
        if (jsonObject == null){
            return;
        }

        switch (requestCode){
            case 1:
                try {
                    if (jsonObject.getInt(Constants.codeKey)==1) {


                        invoiceList = JsonUtils.parseList(jsonObject,LastInvoiceInfo.class);
                        if (invoiceList == null || invoiceList.size() == 0){
                            // An empty first page leaves the list without an adapter.
                            View view = LayoutInflater.from(InvoiceRecordListActivity.this).inflate(R.layout.order_list_empty,null);
                            return;
                        }

                        InvoiceRecordAdapter adapter = new InvoiceRecordAdapter(this, invoiceList);
                        rlAdapter = new RLAdapter(this, adapter);

                        adapter.setOnItemClickListener(new InvoiceRecordAdapter.ItemClickListener() {

                            @Override
                            public void onItemClick(View view, int position) {

                                Intent intent = new Intent(InvoiceRecordListActivity.this,InvoiceRecordDetailActivity.class);
                                Bundle bundle = new Bundle();
                                // Position indexes invoiceList, which the adapter also renders.
                                bundle.putSerializable("info", invoiceList.get(position));
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });

                        recyclerView.setAdapter(rlAdapter);//设置Adapter
                        rlAdapter.notifyDataSetChanged();

                    }else {
                        ToastUtil.showToast(this,jsonObject.getString(Constants.msgKey));
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                break;
            case 2:
                try {
                    if (jsonObject.getInt(Constants.codeKey)==1) {

                        ArrayList<LastInvoiceInfo> pageOrderInfoList = JsonUtils.parseList(jsonObject,LastInvoiceInfo.class);
                        if(pageOrderInfoList == null)
                            return;
                        // Example: with 10 rows shown and 10 new ones, pos is 10 and count is 10,
                        // so rows 10 to 19 are inserted.
                        int pos = invoiceList.size();
                        int count = pageOrderInfoList.size();
                        invoiceList.addAll(pageOrderInfoList);
                        rlAdapter.hideFooter();
                        rlAdapter.notifyItemRangeInserted(pos, count);

                    }else {
                        // Rolls back the raise from loadNextPage, so the next load-more asks for
                        // the same page again.
                        pageNum--;
                        rlAdapter.hideFooter();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onError(VolleyError volleyError, int requestCode) {
        LoadingDialog.dismissLoading(this);
        if (requestCode == 2) {
            // The same rollback for a network error on a next-page request; first-page errors only
            // close the dialog.
            pageNum--;
            rlAdapter.hideFooter();
        }
    }
}
