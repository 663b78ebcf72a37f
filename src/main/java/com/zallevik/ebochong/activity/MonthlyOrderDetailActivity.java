/*
 * Shows one period-package order. onCreate requests it using the "orderNo" intent extra, and
 * onSuccess passes the reply to parseOrderDetail. That method maps the reply into a BagPeriod
 * through JsonUtils and fills the detail views. The loading dialog opened before the request is
 * dismissed in both onSuccess and onError.
 */
package com.zallevik.ebochong.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.BagPeriod;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import org.json.JSONObject;

/**
 * 包周期订单详情页
 */
public class MonthlyOrderDetailActivity extends BaseActivity implements JsonVolleyCallback {

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onSuccess(JSONObject data, int method) {
        // Dismissed before the null check, so an empty reply still clears the loading dialog.
        LoadingDialog.dismissLoading(this);
        if (data == null) return;
        parseOrderDetail(data);
    }

    public void loadOrderDetail() {
        LoadingDialog.showDelayed(this);
        String orderNo = getIntent().getStringExtra("orderNo");
        // The order number is appended to the URL exactly as it came in the intent.
        ApiClient.get(this, ApiUrls.siteBagPeriodByOrderNo + orderNo, null, this, 1);
    }

    public void onClick_Connect(View v) {
        CommonUtils.dialServicePhone((Context) this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_order_detail);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.order_detail));
        loadOrderDetail();
    }

    @Override
    public void onError(VolleyError error, int method) {
        LoadingDialog.dismissLoading(this);
    }

    public void parseOrderDetail(JSONObject data) {
        try {
            // Only code 1 is parsed. For any other code the server message is shown and the views
            // keep their layout contents.
            if (data.getInt(Constants.codeKey) == 1) {
                // Parse or view errors are caught below and only logged, which can leave the views
                // partly filled.
                BagPeriod bagPeriod = JsonUtils.parseObject(data, BagPeriod.class);
                fillPeriodViews(bagPeriod);
            } else {
                ToastUtil.showToast(this, data.getString(Constants.msgKey));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 包期订单详情填充数据
     */
    private void fillPeriodViews(BagPeriod bagPeriod) {
        TextView tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        // The order number comes from the intent again, not from the reply.
        tvOrderNo.setText(getIntent().getStringExtra("orderNo"));

        TextView tvPlateNumber = (TextView) findViewById(R.id.tv_plate_num);
        tvPlateNumber.setText(bagPeriod.getPlateNo());

        TextView tvLocation = (TextView) findViewById(R.id.tv_location);
        tvLocation.setText(bagPeriod.getSiteName());

        TextView tvBagPeriodStartTime = (TextView) findViewById(R.id.tv_bag_period_start_time);
        // A date of 0 counts as absent and shows empty text instead of a formatted time.
        if (bagPeriod.getExamineDate() != 0) {

            tvBagPeriodStartTime.setText(DateUtil.formatClockHm(bagPeriod.getExamineDate()));
        } else {
            tvBagPeriodStartTime.setText("");
        }

        TextView tvBagPeriodEndTime = (TextView) findViewById(R.id.tv_bag_period_end_time);
        if (bagPeriod.getExpireDate() != 0) {
            tvBagPeriodEndTime.setText(DateUtil.formatClockHm(bagPeriod.getExpireDate()));
        } else {
            tvBagPeriodEndTime.setText("");
        }

        TextView tvPayType = (TextView) findViewById(R.id.tv_pay_type);

        // 停车区域
        TextView tvParkingArea = (TextView) findViewById(R.id.tv_parking_area);
        tvParkingArea.setText(bagPeriod.getAreaRemark());

        TextView tvPeriodTiming = (TextView) findViewById(R.id.tv_bag_period_timing);
        // Shows the raw count followed by the months suffix, so 3 is shown as 3个月.
        tvPeriodTiming.setText(bagPeriod.getTime() + "个月");

        TextView tvBagPeriodCost = (TextView) findViewById(R.id.tv_bag_period_cost);
        tvBagPeriodCost.setText(NumberUtils.formatTwoDecimals(bagPeriod.getMoney()) + getString(R.string.money_unit));

        TextView tvAllCost = (TextView) findViewById(R.id.tv_all_cost);
        // The total shows the same money value as the period cost, formatted to two decimals plus
        // the currency unit.
        tvAllCost.setText(NumberUtils.formatTwoDecimals(bagPeriod.getMoney()) + getString(R.string.money_unit));
    }
}
