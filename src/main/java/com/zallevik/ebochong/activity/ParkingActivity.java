/*
 * Shows a parking order that arrives in the launching intent as the Serializable extra "order". It
 * displays the site name, the order's clock time from DateUtil, and a time text that
 * CommonUtils.formatDayHourMinute builds from the order and end times. The home button is the only
 * wired control, and it finishes the activity.
 */
package com.zallevik.ebochong.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.Order;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.DateUtil;

public class ParkingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Does nothing when the extra is null, leaving the layout's own texts in place. A missing site
     * name is shown as an empty string.
     */
    public void showOrderInfo() {
        Bundle orderBundle = getIntent().getExtras();
        Order order =  (Order) orderBundle.getSerializable("order");
        if(order == null) return;
        TextView tvSiteName = (TextView) findViewById(R.id.tv_site_name);
        TextView tvTime = (TextView) findViewById(R.id.tv_time);
        TextView tvOrderTime = (TextView) findViewById(R.id.tv_orderTime);

        String siteName = order.getSiteName() == null ? "" : order.getSiteName();
        String time = CommonUtils.formatDayHourMinute(order.getOrderTime(), order.getEndTime());

        tvSiteName.setText(siteName);
        String orderHm = DateUtil.formatClockHm(order.getOrderTime());
        tvOrderTime.setText(orderHm);
        tvTime.setText(time);
    }

    public void bindClickListeners() {
        findViewById(R.id.btn_homepage).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_homepage:
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBarWithOption(this, getResources().getString(R.string.title_parking), true);
        showOrderInfo();
        bindClickListeners();
    }

    /**
     * Returns false for every key without calling super, so neither BaseActivity's nor Activity's
     * onKeyDown runs for any key press on this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
