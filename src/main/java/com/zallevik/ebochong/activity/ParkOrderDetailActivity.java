/*
 * Shows a paid parking order passed as a Serializable "order" extra: its number, site, plate,
 * entry and exit times with duration, pay method, park cost (orderAmount) and total paid
 * (paidAmount). If the extra is absent, the layout keeps its default texts.
 */
package com.zallevik.ebochong.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.Order;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.utils.NumberUtils;

/**
 * 停车订单详情
 * Read-only summary of a paid parking order from the "order" extra; nothing is fetched from the
 * server.
 */
public class ParkOrderDetailActivity extends BaseActivity {
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_order_detail);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.order_detail));
        // getSerializableExtra gives null when the extra is absent, and then fillOrderInfo is
        // never called.
        order = (Order) getIntent().getSerializableExtra("order");
        if (order != null) {
            fillOrderInfo();
        }
    }

    /**
     * Assumes order is not null; onCreate only calls it after checking.
     */
    public void fillOrderInfo() {
        ((TextView) findViewById(R.id.tv_order_no)).setText(order.getOrderNo());
        ((TextView) findViewById(R.id.tv_location)).setText(order.getSiteName());
        ((TextView) findViewById(R.id.tv_plate_num)).setText(NumberUtils.emptyIfNull(order.getPlateNo()));

        TextView startTimeText = (TextView) findViewById(R.id.tv_park_start_time);
        TextView endTimeText = (TextView) findViewById(R.id.tv_park_end_time);
        TextView parkTimeText = (TextView) findViewById(R.id.tv_park_time);
        // A time of 0 means not set and shows as blank; the duration needs both times.
        startTimeText.setText(order.getOrderTime() != 0 ? DateUtil.formatClockHm(order.getOrderTime()) : "");
        // A 0 time means not set; with an exit time but no entry time, the duration stays blank.
        if (order.getEndTime() != 0) {
            endTimeText.setText(DateUtil.formatClockHm(order.getEndTime()));
            parkTimeText.setText(order.getOrderTime() != 0 ? CommonUtils.formatElapsedTime(order.getOrderTime(), order.getEndTime()) : "");
        } else {
            endTimeText.setText("");
            parkTimeText.setText("");
        }

        TextView payTypeText = (TextView) findViewById(R.id.tv_pay_type);
        // The pay mode is a string: "1" is Alipay, "2" is WeChat, and any other value, null
        // included, shows as balance.
        if ("1".equals(order.getPayMode())) {
            payTypeText.setText("支付宝");
        } else if ("2".equals(order.getPayMode())) {
            payTypeText.setText("微信");
        } else {
            payTypeText.setText("余额");
        }

        ((TextView) findViewById(R.id.tv_park_cost)).setText(NumberUtils.formatMoney(order.getOrderAmount()) + getString(R.string.money_unit));
        ((TextView) findViewById(R.id.tv_all_cost)).setText(NumberUtils.formatMoney(order.getPaidAmount()) + getString(R.string.money_unit));
    }

    /**
     * Nothing on this screen is handled here.
     */
    @Override
    public void onClick(View v) {

    }
}
