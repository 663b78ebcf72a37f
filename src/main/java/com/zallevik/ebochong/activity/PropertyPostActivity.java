/*
 * Lists the bulletins for the stored community and opens one in ProperPostDetailActivity when it
 * is tapped. onCreate sets up the list, then loadPosts posts the community id and page number;
 * onSuccess builds a fresh adapter from the parsed list or shows an empty message, and onError
 * shows a failure view whose reload repeats the same request.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.PropertyPost;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.ProperPostAdapter;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.DividerItemDecoration;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class PropertyPostActivity extends BaseActivity implements JsonVolleyCallback{


	private RecyclerView mRecyclerView;
	private RelativeLayout mRrLayout;


	/**
	 * Sent as "page" in every request; nothing here changes it, so each request asks for page 1.
	 */
	private int page =1;

	private ArrayList<PropertyPost> mProperPostList = new ArrayList<>();


	public void loadPosts(){
		LoadingDialog.showDelayed(this);
		try {
			PreferenceStore ps = PreferenceStore.getInstance("login_info");
			String communityId = ps.getCommunityId();


			// The body is {"communityId": ..., "page": ...}; a JSON exception while building it is
			// only printed and no request is sent.
			JSONObject json = new JSONObject();
			json.put("communityId", communityId);
			json.put("page", page);
			ApiClient.post(this, ApiUrls.communityBulletin, json, this, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void initViews(){
		mRrLayout = (RelativeLayout) findViewById(R.id.rr_layout);
		mRecyclerView = (RecyclerView) findViewById(R.id.rv_property_post_list);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.item_divider));
	}




	@Override
	public void onClick(View v) {
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_post);
		StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);//修改状态栏
		initTitleBar(this, getString(R.string.property_post));
		initViews();
		loadPosts();

	}


	@Override
	public void reload(View v) {
		// Clears the failure or empty view before the retry shows the dialog again.
		hideStatusViews(mRrLayout);
		loadPosts();
	}


	@Override
	public void onSuccess(JSONObject json, int type) {
		LoadingDialog.dismissLoading(this);
		if(json == null) return;

		try {
			if(json.getInt("code") == 1){
				// Replaces the field with the parsed list; the click handler below reads this
				// field at tap time, so a position indexes the list now on screen.
				mProperPostList = JsonUtils.parseList(json, PropertyPost.class);
				if(mProperPostList == null||mProperPostList.size() == 0){
					showEmptyView(mRrLayout, getString(R.string.proper_post_empty));
					return;
				}
				// Each successful response sets a new adapter instead of updating an existing one.
				ProperPostAdapter adapter = new ProperPostAdapter(this, mProperPostList);

				adapter.setListener(new ProperPostAdapter.ProperPostClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						Intent intent = new Intent(PropertyPostActivity.this, ProperPostDetailActivity.class);
						// The url is what the detail screen loads; the title travels with it as a
						// second extra.
						intent.putExtra("url", mProperPostList.get(position).getUrl());
						intent.putExtra("title", mProperPostList.get(position).getTitle());
						startActivity(intent);
					}
				});
				mRecyclerView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}else{
				ToastUtil.showToast(this, json.getString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onError(VolleyError error, int type) {
		LoadingDialog.dismissLoading(this);
		showLoadFailView(mRrLayout);
	}
}
