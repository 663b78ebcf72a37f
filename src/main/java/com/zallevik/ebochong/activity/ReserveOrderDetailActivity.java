/*
 * Shows a reservation order passed in the intent under "order": its number, site, start and end
 * times, duration, amount paid and total. onCreate must read the order before fillOrderInfo, which
 * reads only that object and makes no network call. A contact action dials the service phone.
 */
package com.zallevik.ebochong.activity;

import android.content.Context;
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

public class ReserveOrderDetailActivity extends BaseActivity {
    private Order order;

    public void fillOrderInfo() {
        TextView orderNoTxt = (TextView) findViewById(R.id.tv_order_no);
        orderNoTxt.setText(order.getOrderNo());

        TextView siteNameTxt = (TextView) findViewById(R.id.tv_location);
        siteNameTxt.setText(order.getSiteName());

        TextView orderTimeView = (TextView) findViewById(R.id.tv_reverse_start_time);

        // A time of 0 is treated as unset and shown blank rather than formatted.
        if (order.getOrderTime() != 0) {
            orderTimeView.setText(DateUtil.formatClockHm(order.getOrderTime()));
        } else {
            orderTimeView.setText("");
        }
        TextView endTimeView = (TextView) findViewById(R.id.tv_reverse_end_time);
        if (order.getEndTime() != 0) {
            endTimeView.setText(DateUtil.formatClockHm(order.getEndTime()));
        } else {
            endTimeView.setText("");
        }


        TextView timesView = (TextView) findViewById(R.id.tv_reverse_time);
        // Whether a duration is shown depends only on the end time being set; it runs from the
        // order time to the end time through CommonUtils.formatElapsedTime.
        if (order.getEndTime() != 0) {
            timesView.setText(CommonUtils.formatElapsedTime(order.getOrderTime(), order.getEndTime()));
        } else {
            timesView.setText("");
        }


        TextView reserveCostView = (TextView) findViewById(R.id.tv_reserve_cost);
        // The paid amount fills the reserve-cost field and the order amount fills the total field,
        // each followed by the currency-unit string.
        reserveCostView.setText(NumberUtils.formatMoney(order.getPaidAmount()) + getString(R.string.money_unit));

        TextView amountView = (TextView) findViewById(R.id.tv_all_cost);
        amountView.setText(NumberUtils.formatMoney(order.getOrderAmount()) + getString(R.string.money_unit));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_order_detail);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.reserve_order));
        // Must be set before fillOrderInfo, which uses it on its first line.
        order = (Order) this.getIntent().getSerializableExtra("order");
        fillOrderInfo();
    }

    @Override
    public void onClick(View v) {

    }

    public void onClick_Connect(View view) {
        // Hands dialing to CommonUtils.dialServicePhone, with this activity as the Context.
        CommonUtils.dialServicePhone((Context) this);
    }
}
