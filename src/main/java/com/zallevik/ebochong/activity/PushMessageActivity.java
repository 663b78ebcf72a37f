/*
 * Shows the push messages fetched from the server's message list for the Android platform.
 * onCreate prepares the list and calls loadMessages; onSuccess sets a new adapter over the parsed
 * messages, a code other than 1 shows the server's message as a toast, and onError shows a failure
 * view whose reload repeats the request.
 */
package com.zallevik.ebochong.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.PushMessage;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.PushMessageAdapter;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.ItemDecorationDivider;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class PushMessageActivity extends BaseActivity implements JsonVolleyCallback{

	private RecyclerView recyclerView;
	private LinearLayout linearLayout;

	@Override
	public void onSuccess(JSONObject json, int type) {
		LoadingDialog.dismissLoading(this);
		if(json == null){
			return;
		}
		try {
			// Response keys come from Constants, and code 1 means success.
			if (json.getInt(Constants.codeKey) == 1){
				// The parsed list goes straight to the adapter, with no empty-state view as other
				// list screens use.
				ArrayList<PushMessage> pushMessageList = JsonUtils.parseList(json, PushMessage.class);

				PushMessageAdapter adapter = new PushMessageAdapter(this, pushMessageList);
				// Taps on a message are accepted but do nothing.
				adapter.setListener(new PushMessageAdapter.PushMessageClickListener() {
					@Override
					public void onItemClick(View view, int position) {

					}
				});
				recyclerView.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			}else{
				ToastUtil.showToast(this, json.getString(Constants.msgKey));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	public void loadMessages(){
		LoadingDialog.showDelayed(this);
		// "/Android" is appended to the list path; the answer arrives in onSuccess or onError as
		// type 1.
		ApiClient.get(this, ApiUrls.messagePushList+"/Android", null, this, 1);
	}
	public void initViews(){

		linearLayout = (LinearLayout) findViewById(R.id.layout_body);
		recyclerView = (RecyclerView) findViewById(R.id.rv_message_list);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new ItemDecorationDivider(this, R.drawable.item_divider, LinearLayoutManager.VERTICAL));
	}




	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_message);
		StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);//修改状态栏
		initTitleBar(this, getString(R.string.message));
		initViews();
		loadMessages();

	}



	@Override
	public void reload(View v) {
		// Hides the failure view before the retry, which shows the loading dialog again.
		hideStatusViews(linearLayout);
		loadMessages();
	}


	@Override
	public void onError(VolleyError error, int type) {
		LoadingDialog.dismissLoading(this);
		showLoadFailView(linearLayout);
	}
}
