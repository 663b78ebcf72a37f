/*
 * Shows one reservation's site, park code, start and expiry times and remaining time, with one
 * action button. onCreate reads the Order from the intent, checks the distance from the stored
 * location to the order's site, requests the reservation detail (tag 2), then wires the clicks.
 * The parsed ReserveDetailBean decides what the button does. Park type "1" labels it for charging
 * and opens the payment screen. Any other type labels it for the parking lock and sends an
 * open-lock request (tag 1), whose reply message is toasted. Both replies arrive in onSuccess,
 * which dispatches on the tag.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.Order;
import com.zallevik.ebochong.Bean.ReserveDetailBean;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveDetailActivity extends BaseActivity implements JsonVolleyCallback {
     private Order order = null;
     /**
      * Stays null until a tag-2 reply with code 1 is parsed, so the action button refuses to act
      * before then.
      */
     private ReserveDetailBean detail = null;
     private Button actionBtn;
     private TextView siteNameView;
     private TextView startTimeView;
     private TextView endTimeView;
     private TextView surplusTimeView;

    public void initViews() {
        order = (Order) this.getIntent().getExtras().getSerializable("order");
        actionBtn = (Button) findViewById(R.id.btn_start);
        siteNameView = (TextView) findViewById(R.id.tv_siteName);
        TextView arrivedView = (TextView) findViewById(R.id.tv_arrived);
        // The distance is worked out only when the order carries both site coordinates; the stored
        // location strings must then parse as numbers.
        if (order.getSiteLat() != null && order.getSiteLng() != null) {
            PreferenceStore locationStore = PreferenceStore.getInstance("map_info");
            Double lng = Double.valueOf(locationStore.getStoredValue("lng"));
            Double lat = Double.valueOf(locationStore.getStoredText("lat"));
            Double siteLat = Double.valueOf(order.getSiteLat());
            Double siteLng = Double.valueOf(order.getSiteLng());
            Double dis = CommonUtils.calculateDistance(lng, lat, siteLng, siteLat);
            // A value under 10, by calculateDistance's measure, shows the arrived marker. Each
            // point is passed longitude first, then latitude.
            if (dis < 10) {
                arrivedView.setVisibility(View.VISIBLE);
            } else {
                arrivedView.setVisibility(View.GONE);
            }
        }
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        surplusTimeView = (TextView) findViewById(R.id.tv_surplus_time);
    }

    public void bindListener() {
        actionBtn.setOnClickListener(this);
        findViewById(R.id.iv_return).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.title_reserve));
        // initViews must run first, because requestOrderDetail reads order and bindListener uses
        // actionBtn.
        initViews();
        requestOrderDetail();
        bindListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.btn_start:
                // A tap before the detail has loaded, or when the detail has no park type, only
                // shows a toast.
                if (detail == null || detail.getParkType() == null) {
                    ToastUtil.showToast(this, "parkType is null");
                    return;
                }
                if (detail.getParkType().equals("1")) {
                    openPayPage();
                } else {
                    openParkLock(detail.getParkCode());
                }
                break;
        }
    }

    /**
     * 打开支付界面
     */
    private void openPayPage() {
        Intent intent = new Intent(this, PayActivity.class);
        // The payment screen gets the order's equipment code, with isChargePay set to true.
        intent.putExtra("eqp_code", order.getEqpCode());
        intent.putExtra("isChargePay", true);
        startActivity(intent);
    }

    public void openParkLock(String parkCode) {
        // The park code goes into the URL path; for example, code "A12" requests openLock +
        // "/A12". Tag 1 routes the reply to handleResult.
        ApiClient.get(this, ApiUrls.openLock + "/" + parkCode, null, this, 1);
    }

    private void handleResult(JSONObject result) {
        try {
            int code = result.getInt(Constants.codeKey);
            // Both branches toast the server message, so success and failure differ only in that
            // text.
            if (1 == code) {
                showToast(result.getString(Constants.msgKey));
            } else {
                showToast(result.getString(Constants.msgKey));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSuccess(JSONObject result, int tag) {
        // Dismissed for either tag, although only the detail request shows the dialog first.
        LoadingDialog.dismissLoading(this);
        switch (tag) {
            case 1:
                handleResult(result);
                break;
            case 2:
                showDetail(result);
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int tag) {
         Toast.makeText(this,"error:"+tag,Toast.LENGTH_SHORT).show();
    }

    public void requestOrderDetail() {
        LoadingDialog.showDelayed(this);
        ApiClient.get(this, ApiUrls.reserveDetail + order.getOrderNo(), null, this, 2);
    }

    /**
     * 绑定数据
     */
    private void showDetail(JSONObject data) {
        try {
            int code = data.getInt(Constants.codeKey);
            if (code == 1) {
                detail = JsonUtils.fromJson(data, ReserveDetailBean.class);
                String parkCode = "";
                // With no park type the button is hidden. Otherwise "1" means a charging pile and
                // any other value a parking space, and each adds its own suffix to the park code.
                if (detail.getParkType() != null) {
                    if (detail != null && detail.getParkType().equals("1")) {
                        actionBtn.setText("开始充电");
                        // The string "null" counts as missing, so a park code that reads "null"
                        // adds no text.
                        if (detail.getParkCode() != null && !"null".equals(detail.getParkCode())) {
                            parkCode = detail.getParkCode() + "充电桩";
                        }

                    } else {
                        actionBtn.setText("打开地锁");
                        if (detail.getParkCode() != null && !"null".equals(detail.getParkCode())) {
                            parkCode = detail.getParkCode() + "车位";
                        }
                    }
                } else {
                    actionBtn.setVisibility(View.GONE);
                }
                String siteName = "";
                if (detail.getSiteName() != null) {
                    if (!"null".equalsIgnoreCase(detail.getSiteName())) {
                        siteName = detail.getSiteName();
                    }
                }
                // For example, site "North Gate" with charging code "A12" shows the name, then
                // "A12", then the charging-pile suffix. A missing site name contributes nothing.
                siteNameView.setText(siteName + parkCode);
                // Both dates arrive as strings and are parsed with Long.valueOf, so a missing or
                // non-numeric value throws NumberFormatException, which the JSONException catch
                // does not cover.
                startTimeView.setText(DateUtil.formatClockHm(Long.valueOf(detail.getCreateDate())));
                endTimeView.setText(DateUtil.formatClockHm(Long.valueOf(detail.getExpireDate())));
                Long curDate = new Date(System.currentTimeMillis()).getTime();
                Long endDate = Long.valueOf(detail.getExpireDate());
                // Once the current time is past expiry, the second argument is clamped to endDate,
                // so the remaining time stays at the value shown at the moment of expiry.
                if (curDate > endDate) {
                    surplusTimeView.setText(DateUtil.formatElapsed(endDate, endDate));
                } else {
                    surplusTimeView.setText(DateUtil.formatElapsed(endDate, curDate));
                }
            } else {
                Toast.makeText(this, data.getString(Constants.msgKey), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
