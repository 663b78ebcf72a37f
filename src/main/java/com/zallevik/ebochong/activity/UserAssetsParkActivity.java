/*
 * Shows the user's parking spaces. onCreate sets up the list and calls requestParkAssets, and
 * onSuccess replaces parks and sets a new UserAssetsParkAdapter over them. When a started activity
 * returns RESULT_OK with a position and a UserParkFeeRule, the price and time fields are copied
 * into that park's existing fee rule and only that row is redrawn; a park without a rule triggers
 * a full reload instead. A failed request shows the load-fail view on bodyLayout, and reload hides
 * it and requests again.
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
import com.zallevik.ebochong.Bean.Park;
import com.zallevik.ebochong.Bean.UserParkFeeRule;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.UserAssetsParkAdapter;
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

public class UserAssetsParkActivity extends BaseActivity implements JsonVolleyCallback {
    private RecyclerView recyclerView;
    private ArrayList<Park> parks = new ArrayList<>();
    private LinearLayout bodyLayout;
    private UserAssetsParkAdapter adapter;

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onSuccess(JSONObject response, int type) {
        // The loading dialog shown by requestParkAssets is dismissed before any check, so it
        // closes on every response, including a null one.
        LoadingDialog.dismissLoading(this);
        if (response == null){
            return;
        }
        try{
            // Code 1 replaces parks with the parsed list and builds a fresh adapter, so adapter
            // stays null until the first such response. Any other code shows the server's message
            // under msgKey as a toast, and exceptions are only printed.
            if (response.getInt(Constants.codeKey) == 1){
                parks = JsonUtils.parseList(response, Park.class);
                adapter = new UserAssetsParkAdapter(UserAssetsParkActivity.this, parks);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.showToast(UserAssetsParkActivity.this, response.getString(Constants.msgKey));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取用户车位资产信息并显示
     */
    public void requestParkAssets(){
        // Pairs with the dismissLoading calls in onSuccess and onError.
        LoadingDialog.showDelayed(this);
        ApiClient.get(this, ApiUrls.userAssetsToPark , null, this, 1);
    }

    /**
     * 初始化view
     */
    public void initViews(){
        recyclerView = (RecyclerView) findViewById(R.id.rvl_assets_park_list);
        recyclerView.setHasFixedSize(true);   //让RecyclerView保持固定的大小
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        bodyLayout = (LinearLayout) findViewById(R.id.layout_body);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every RESULT_OK result lands here whatever its requestCode; data is read for "position"
        // as an index into parks and for a "userParkFeeRule" extra.
        if (resultCode == RESULT_OK){
            int position = data.getIntExtra("position",-1);
            UserParkFeeRule userParkFeeRule = (UserParkFeeRule) data.getSerializableExtra("userParkFeeRule");

            // Copying field by field keeps the existing rule object. For position 2, park 2's rule
            // gets the new unit price and start/end hour and minute, then notifyItemChanged(2)
            // rebinds just that row.
            if (parks.get(position).getUserParkFeeRule() != null){
                parks.get(position).getUserParkFeeRule().setUnitPrice(userParkFeeRule.getUnitPrice());
                parks.get(position).getUserParkFeeRule().setStartTimeHour(userParkFeeRule.getStartTimeHour());
                parks.get(position).getUserParkFeeRule().setStartTimeMinute(userParkFeeRule.getStartTimeMinute());
                parks.get(position).getUserParkFeeRule().setEndTimeHour(userParkFeeRule.getEndTimeHour());
                parks.get(position).getUserParkFeeRule().setEndTimeMinute(userParkFeeRule.getEndTimeMinute());

                adapter.notifyItemChanged(position);
            } else {
                // A park with no rule has no object to copy into, so the whole list is fetched
                // again.
                requestParkAssets();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_parking_info);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.my_parking_info));

        initViews();
        requestParkAssets();
    }

    @Override
    public void reload(View view){
        // Calls hideStatusViews on the same bodyLayout that onError passes to showLoadFailView,
        // then requests again.
        hideStatusViews(bodyLayout);
        requestParkAssets();
    }
    @Override
    public void onError(VolleyError error, int type) {
        // The list keeps whatever adapter it already had; only the loading dialog and the fail
        // view change.
        LoadingDialog.dismissLoading(this);
        showLoadFailView(bodyLayout);
    }


}
