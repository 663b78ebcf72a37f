/*
 * Fetches the merchant promotions near the location stored in the "map_info" preferences and lists
 * them. Tapping a row opens AdsActivity with that promotion's url and title. The request is posted
 * with tag 1, and onSuccess handles only that tag. A failed request shows the base activity's
 * load-failure view, and reload clears it and sends the request again.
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
import com.zallevik.ebochong.Bean.Ads;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.BusinessPromotionAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class BusinessPromotionActivity extends BaseActivity implements JsonVolleyCallback {
    private RecyclerView recyclerView;
    private LinearLayout bodyLayout;
    /**
     * Filled by showAds; the row click listener reads it when a row is tapped, so it must be the
     * same list the adapter was built from.
     */
    ArrayList<Ads> ads=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_promotion);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);

        initTitleBar(this, getString(R.string.title_business_promotion));
        initViews();
        requestAds();

    }


    public void requestAds() {
        // The dialog is dismissed in onError or in showAds, whichever the request reaches.
        LoadingDialog.showDelayed(this);

        try {
            // Latitude is read with getStoredText and longitude with getStoredValue, and both go
            // into the JSON body unchanged next to queryType "1".
            PreferenceStore store = PreferenceStore.getInstance("map_info");
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("lat", store.getStoredText("lat"));
            jsonParams.put("lng", store.getStoredValue("lng"));
            jsonParams.put("queryType", "1");
            ApiClient.post(this, ApiUrls.adsList, jsonParams, this, 1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void initViews() {
        bodyLayout = (LinearLayout) findViewById(R.id.layout_body);
        recyclerView = (RecyclerView) findViewById(R.id.rv_message_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onError(VolleyError error, int method) {
        LoadingDialog.dismissLoading(this);
        showLoadFailView(bodyLayout);

    }
    @Override
    public void reload(View v) {
        hideStatusViews(bodyLayout);
        requestAds();
    }
    @Override
    public void onSuccess(JSONObject response, int method) {
        if(method==1)
            showAds(response);
    }
    private void showAds(JSONObject response){
        LoadingDialog.dismissLoading(this);

        if (response == null) {
            return;
        }

        try {
            // Only a reply whose code equals Constants.successCode is parsed; any other code shows
            // the server's message text as a toast.
            if (response.getInt(Constants.codeKey) == Constants.successCode) {
                ads = JsonUtils.parseList(response, Ads.class);
                // An empty result shows a toast but still falls through, so the adapter is built
                // and set either way.
                if (ads == null || ads.size() == 0) {
                    ToastUtil.showToast(this, "附近暂无商家活动");

                }


                BusinessPromotionAdapter adapter = new BusinessPromotionAdapter(this, ads);
                adapter.setOnItemClickListener(new BusinessPromotionAdapter.PromotionItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent=new Intent(BusinessPromotionActivity.this, AdsActivity.class);
                        intent.putExtra("url", ads.get(position).getUrl());
                        intent.putExtra("title", ads.get(position).getTitle());
                        startActivity(intent);
                    }
                });
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.showToast(this, response.getString(Constants.msgKey));
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

}
