/*
 * Shows the user's charging piles. onCreate sets up the list and calls requestPipeAssets, and
 * onSuccess assigns pipes and sets a new UserAssetsPipeAdapter over them. When a started activity
 * returns RESULT_OK with a position and a fee rule, the service price, unit price and time fields
 * are copied into that pile's existing fee rule and only that row is redrawn; a pile without a
 * rule triggers a full reload. A failed request shows the load-fail view on bodyLayout, and reload
 * hides it and requests again.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.Pipe;
import com.zallevik.ebochong.Bean.UserParkFeeRule;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.UserAssetsPipeAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserAssetsPipeActivity extends BaseActivity implements JsonVolleyCallback {
    private RecyclerView recyclerView;
    /**
     * Left null until onSuccess first assigns the parsed list, and onActivityResult indexes into
     * it.
     */
    private ArrayList<Pipe> pipes;
    private LinearLayout bodyLayout;
    private UserAssetsPipeAdapter adapter;

    @Override
    public void onClick(View view) {

    }


    @Override
    public void onSuccess(JSONObject response, int type) {
        // Dismissing first closes the dialog from requestPipeAssets on every response, including a
        // null one.
        LoadingDialog.dismissLoading(this);
        if (response == null){
            return;
        }
        try{
            // Code 1 replaces pipes and builds a fresh adapter, so adapter is null before the
            // first such response. Other codes toast the server's msgKey message, and exceptions
            // are only printed.
            if (response.getInt(Constants.codeKey) == 1){
                pipes = JsonUtils.parseList(response, Pipe.class);
                adapter = new UserAssetsPipeAdapter(UserAssetsPipeActivity.this, pipes);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } else {
                ToastUtil.showToast(UserAssetsPipeActivity.this, response.getString(Constants.msgKey));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取用户充电桩资产信息并显示
     */
    public void requestPipeAssets(){
        // Pairs with the dismissLoading calls in onSuccess and onError.
        LoadingDialog.showDelayed(UserAssetsPipeActivity.this);
        ApiClient.get(this, ApiUrls.userAssetsToPile , null, this, 1);
    }

    /**
     * 初始化view
     */
    public void initViews(){
        recyclerView = (RecyclerView) findViewById(R.id.rvl_assets_pipe_list);
        recyclerView.setHasFixedSize(true);   //让RecyclerView保持固定的大小
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        bodyLayout = (LinearLayout) findViewById(R.id.layout_body);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every RESULT_OK result lands here whatever its requestCode; data is read for "position"
        // as an index into pipes and for a "userParkFeeRule" extra.
        if (resultCode == RESULT_OK){
            int position = data.getIntExtra("position",-1);
            UserParkFeeRule userParkFeeRule = (UserParkFeeRule) data.getSerializableExtra("userParkFeeRule");

            // The extra is read as a UserParkFeeRule, and its pile service unit price, unit price
            // and start/end hour and minute are copied into the pile's own rule object. For
            // position 0, pile 0 is updated and notifyItemChanged(0) rebinds only that row.
            if (pipes.get(position).getUserPileFeeRule() != null){
                pipes.get(position).getUserPileFeeRule().setPileSerUnitPrice(userParkFeeRule.getPileSerUnitPrice());
                pipes.get(position).getUserPileFeeRule().setUnitPrice(userParkFeeRule.getUnitPrice());
                pipes.get(position).getUserPileFeeRule().setStartTimeHour(userParkFeeRule.getStartTimeHour());
                pipes.get(position).getUserPileFeeRule().setStartTimeMinute(userParkFeeRule.getStartTimeMinute());
                pipes.get(position).getUserPileFeeRule().setEndTimeHour(userParkFeeRule.getEndTimeHour());
                pipes.get(position).getUserPileFeeRule().setEndTimeMinute(userParkFeeRule.getEndTimeMinute());

                adapter.notifyItemChanged(position);
            } else {
                // A pile with no rule has no object to copy into, so the whole list is fetched
                // again.
                requestPipeAssets();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_assets_pile);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.title_electric_pipe_info));

        initViews();
        requestPipeAssets();
    }

    @Override
    public void reload(View view){
        // Calls hideStatusViews on the same bodyLayout that onError passes to showLoadFailView,
        // then requests again.
        hideStatusViews(bodyLayout);
        requestPipeAssets();
    }

    @Override
    public void onError(VolleyError error, int type) {
        // The list keeps whatever adapter it already had; only the loading dialog and the fail
        // view change.
        LoadingDialog.dismissLoading(this);
        showLoadFailView(bodyLayout);
    }


}
