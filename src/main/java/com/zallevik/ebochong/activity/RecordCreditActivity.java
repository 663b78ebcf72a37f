/*
 * Shows the user's credit score records in a paged list that loads more as the user scrolls to the
 * end. The first page is requested as type 1 and shown by showRecords; each load-more advances
 * page and is requested as type 2, whose rows appendRecords adds to the same orderList. RLAdapter
 * wraps RecordCreditAdapter to add a footer, which appendRecords hides after each load-more
 * answer, whatever its outcome.
 */
package com.zallevik.ebochong.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.CreditRecord;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.RecordCreditAdapter;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.recyclerview.RLAdapter;
import com.zallevik.ebochong.recyclerview.RLRecyclerview;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecordCreditActivity extends BaseActivity implements JsonVolleyCallback{

	private RLRecyclerview recyclerView;
	private LinearLayout linearLayout;
	RecordCreditAdapter adapter;
	private RLAdapter mWrapperAdapter;
	private int page = 1;
	/**
	 * Sent as pageSize with each request, so a full page holds 20 rows.
	 */
	private int pageSize = 20;

	/**
	 * Handed to RecordCreditAdapter when it is built; both result handlers add to this list and
	 * then notify the wrapper adapter.
	 */
	private List<CreditRecord> orderList = new ArrayList<>();

	@Override
	public void onSuccess(JSONObject json, int type) {
		LoadingDialog.dismissLoading(this);
		if(json == null){
			return;
		}
		// The type is the last argument given to ApiClient.get: 1 for the first load or a reload,
		// 2 for load-more.
		if(type == 1){
			showRecords(json);
		}else if(type == 2){
			appendRecords(json);
		}
	}

	public void appendRecords(JSONObject json){
		try {
			if (json.getInt(Constants.codeKey) == 1) {
				List<CreditRecord> orders = JsonUtils.parseList(json, CreditRecord.class);
				// An empty page means no more rows, so the footer is hidden and nothing is
				// inserted.
				if (orders == null || orders.size() == 0) {
					mWrapperAdapter.hideFooter();
					return;
				}
				int curSize = orderList.size();
				int addSize = orders.size();
				orderList.addAll(orders);
				mWrapperAdapter.hideFooter();
				// The inserted range starts after the existing rows: with 20 rows and 20 new ones,
				// positions 20 to 39 are announced.
				mWrapperAdapter.notifyItemRangeInserted(curSize, addSize);
			} else {
			    // A code other than 1 also hides the footer, with no toast.
			    mWrapperAdapter.hideFooter();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void loadRecords(){
		LoadingDialog.showDelayed(this);
		ApiClient.get(this, ApiUrls.creditScorePage+"?pageNum="+page+"&pageSize="+pageSize, null,
		        RecordCreditActivity.this, 1);
	}
	public void initViews(){
		recyclerView = (RLRecyclerview) findViewById(R.id.rv_record_list);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setLoadMoreListener(new RLRecyclerview.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadNextPage();

			}
		});
		linearLayout = (LinearLayout) findViewById(R.id.layout_body);
		adapter = new RecordCreditAdapter(this,orderList);
		adapter.setListener(new RecordCreditAdapter.RecordCreditClickListener() {
			@Override
			public void onItemClick(View view, int position) {

			}
		});
		// The wrapper, not RecordCreditAdapter, is set on the list, so all change notifications go
		// through it.
		mWrapperAdapter = new RLAdapter(this, adapter);
		recyclerView.setAdapter(mWrapperAdapter);
	}


    public void loadNextPage(){
        // Incremented before the request, e.g. from 1 to 2 on the first scroll to the end; a
        // failed request leaves it advanced.
        page++;
        LoadingDialog.showDelayed(this);
        ApiClient.get(this, ApiUrls.creditScorePage + "?pageNum=" + page + "&pageSize=" + pageSize, null, RecordCreditActivity.this, 2);
    }




	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_credit);
		StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);//修改状态栏
		initTitleBar(this, getString(R.string.record_credit_title));
		initViews();
		loadRecords();

	}



	@Override
	public void reload(View v) {
		// Uses the current page value, which loadNextPage may have advanced, and goes through
		// showRecords as type 1.
		hideStatusViews(linearLayout);
		loadRecords();
	}


	@Override
	public void onError(VolleyError error, int type) {
		// The failure view is shown for load-more failures as well as for the first load.
		LoadingDialog.dismissLoading(this);
		showLoadFailView(linearLayout);
	}
	public void showRecords(JSONObject json){
		try {
			if(json.getInt(Constants.codeKey) == 1){
				List<CreditRecord> records = JsonUtils.parseList(json, CreditRecord.class);
				// An empty first page returns without an empty view or a toast.
				if(records == null || records.size() == 0){
					return;
				}
				// Rows are added to the ones already held rather than replacing them, so a reload
				// appends to the list.
				orderList.addAll(records);
				mWrapperAdapter.notifyDataSetChanged();

			}else{
				ToastUtil.showToast(this, json.getString(Constants.msgKey));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
