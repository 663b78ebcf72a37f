/*
 * Lists long-rent car packages and opens a lease screen for the one tapped. onCreate builds the
 * list and its adapter in initViews before loadCarTypes sends a GET with tag 1, so the adapter
 * exists by the time parseCarTypes hands it the parsed list. Tapping a row starts
 * LongRentLeaseActivity for a result with request code 100, passing that row's entity as a
 * Serializable extra; an OK result makes this screen set result 100 and finish. Other handlers
 * open ApiUrls.longRentingUrl in HtmlActivity or bring up the phone dialer.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.LongCarTypeEntity;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.list.CommonAdapter;
import com.zallevik.ebochong.adapter.list.ViewHolder;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.ImageLoaderUtils;
import com.zallevik.ebochong.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择长租套餐
 */
public class LongRentCarTypeActivity extends BaseActivity implements JsonVolleyCallback {

    /**
     * Shared by the adapter and the click handler; parseCarTypes swaps in a new list object, so it
     * is also handed to the adapter through setData to keep row positions and this field aligned.
     */
    private List<LongCarTypeEntity> carTypes = new ArrayList<>();
    private CommonAdapter<LongCarTypeEntity> carTypeAdapter;
    private ListView carTypeListView;

    private TextView rightText;
    private LinearLayout rightLayout;

    /**
     * Shows the delayed loading dialog and requests the package list with tag 1, which onSuccess
     * routes to parseCarTypes.
     */
    public void loadCarTypes() {
        LoadingDialog.showDelayed(this);
        ApiClient.get(this, ApiUrls.longRentCarTypeList, null, this, 1);
    }

    /**
     * Shows the title bar's right-side text with the customer service label, then binds each
     * package row through an anonymous CommonAdapter.
     */
    public void initViews() {
        rightLayout = (LinearLayout) findViewById(R.id.ll_right_text);
        rightLayout.setVisibility(View.VISIBLE);
        rightText = (TextView) findViewById(R.id.tv_right_content);
        rightText.setText(this.getString(R.string.customer_service));
        carTypeListView = (ListView) findViewById(R.id.listview_cartype);
        // Fills one row from its entity. Setting the charge label to VISIBLE first and hiding it
        // only in the last branch means each row ends in the right state even if its view still
        // held an earlier row's state.
        carTypeAdapter = new CommonAdapter<LongCarTypeEntity>(this, carTypes, R.layout.item_longrent_cartype) {
            @Override
            public void convert(ViewHolder helper, LongCarTypeEntity item, int position) {
                NetworkImageView carIV = (NetworkImageView) helper.getView(R.id.iv_car_icon);
                TextView typeNameTV = (TextView) helper.getView(R.id.tv_type_name);
                TextView kmTV = (TextView) helper.getView(R.id.tv_mileage);
                TextView carLoadTV = (TextView) helper.getView(R.id.tv_carLoad);
                TextView chargeTypeTV = (TextView) helper.getView(R.id.tv_charge_type);
                TextView rentPriceTV = (TextView) helper.getView(R.id.tv_rent_price);
                //                设置车型名称
                String typeName = item.getCarBrandName() + item.getCarTypeName();
                typeNameTV.setText(typeName);
                //                设置续航
                String km = "续航" + item.getRatedTotalMileage() + "公里";
                kmTV.setText(km);

                //                设置载人
                String carLoadStr = item.getCarLoad() + "座";
                carLoadTV.setText(carLoadStr);
                //                设置充电方式
                String chargeTypeStr;
                chargeTypeTV.setVisibility(View.VISIBLE);
                String supportQuickCharge = item.getSupportQuickCharge();
                String supportSlowCharge = item.getSupportSlowCharge();
                // Both flags must equal "1" for the combined label; e.g. quick "1" with slow "0"
                // gives the quick-only label, and neither being "1" gives empty text with the
                // label hidden.
                if ("1".equals(supportQuickCharge) && "1".equals(supportSlowCharge)) {
                    chargeTypeStr = "支持快/慢充";
                } else if ("1".equals(supportQuickCharge) && !"1".equals(supportSlowCharge)) {
                    chargeTypeStr = "支持快充";
                } else if (!"1".equals(supportQuickCharge) && "1".equals(supportSlowCharge)) {
                    chargeTypeStr = "支持慢充";
                } else {
                    chargeTypeStr = "";
                    chargeTypeTV.setVisibility(View.GONE);
                }
                chargeTypeTV.setText(chargeTypeStr);


                // The minimum price is concatenated as raw text with no money formatting or
                // currency sign.
                rentPriceTV.setText("" + item.getMinPrice());
                //                设置车图
                if (item.getCarImages() != null) {
                    ImageLoader imageLoader = ImageLoaderUtils.getImageLoader(context);
                    carIV.setDefaultImageResId(R.drawable.moren_cheliangtu);
                    String carImages[] = item.getCarImages().split("\\|");
                    if (carImages != null) {
                        carIV.setImageUrl(Constants.carImageUrl + carImages[0], imageLoader);
                    }
                }
            }

        };
        carTypeListView.setAdapter(carTypeAdapter);

        carTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LongRentCarTypeActivity.this, LongRentLeaseActivity.class);
                // The tapped entity is passed whole, and carTypes.get(position) relies on this
                // field holding the same list the adapter is showing.
                intent.putExtra("carTypeEntity", (Serializable) carTypes.get(position));

                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the result code and request code 100 are checked, so results from other requests
        // are ignored; finishing with result 100 passes the completion back to whichever screen
        // opened this one.
        if (resultCode == RESULT_OK && requestCode == 100) {
            this.setResult(100);
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Opens ApiUrls.longRentingUrl in HtmlActivity through its "url" extra.
     */
    public void onClick_CZLC(View view) {
        Intent intent = new Intent(this, HtmlActivity.class);
        intent.putExtra("url", ApiUrls.longRentingUrl);
        startActivity(intent);
    }

    public void onClick_Customer_Service(View view) {
        // Opens the dialer with the service number filled in; startActivity runs only if
        // resolveActivity finds a dialer, otherwise the tap does nothing.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + "400-000-0000");
        intent.setData(data);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_rent_car_type);
        this.initTitleBar(this, "长租套餐");
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        //初始化视图
        initViews();
        // initViews must run before the load, because parseCarTypes calls methods on the adapter
        // it creates.
        initData();
        //加载数据
        loadCarTypes();
    }

    @Override
    public void onSuccess(JSONObject response, int requestTag) {
        if (requestTag == 1) {
            parseCarTypes(response);

        }

    }

    /**
     * Only code 1 replaces the rows; any other code keeps the current list. clear empties the old
     * list object, and setData then hands the adapter the newly parsed one before the refresh.
     */
    private void parseCarTypes(JSONObject response) {
        try {
            if (response.getInt(Constants.codeKey) == 1) {
                carTypes.clear();
                carTypes = JsonUtils.parseList(response, LongCarTypeEntity.class);
                carTypeAdapter.setData(carTypes);
                carTypeAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError error, int requestTag) {

    }

    public void initData() {
    }


}
