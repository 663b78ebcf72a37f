/*
 * Shows the final summary of a charging order that arrives as the Serializable "order" extra, and
 * sends the user back to MainActivity once the order is confirmed with the server. onCreate
 * inflates the layout and calls showOrderInfo, which fills the views from the extra once. The home
 * button calls refreshChargeStatus, which sends a GET with job code 1. onSuccess routes that job
 * to handleResponse, which opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP on success, on a server
 * error code and on a JSON parse failure alike. The order is read from the intent on each call
 * rather than kept in a field.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.Order;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class ChargeStatusActivity extends BaseActivity implements View.OnClickListener, JsonVolleyCallback {

    // vol.onSuccess 结果
    @Override
    public void onSuccess(JSONObject result, int jobCode) {

        // Only job code 1, the request sent by refreshChargeStatus, is handled; other codes are
        // ignored.
        if (jobCode == 1) {

            handleResponse(result);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returns false without calling the superclass, so Activity's default key handling,
        // including the back key, is skipped for every key on this screen.
        return false;
    }

    @Override
    public void onError(VolleyError volleyError, int jobCode) {

    }

    /**
     * Sends the order number to the server; the response leads back to the main page.
     */
    public void refreshChargeStatus() {

        LoadingDialog.showDelayed(this);
        // Reads the same "order" extra that showOrderInfo displays; the request URL is
        // ApiUrls.confirmOrder with the order number appended.
        Order order = (Order) getIntent().getExtras().getSerializable("order");
        ApiClient.get(this, ApiUrls.confirmOrder + order.getOrderNo(), null, this, 1);
    }

    /**
     * Data of this order is transmitted from the former activity via an intent.
     */
    public void showOrderInfo() {

        Order order = (Order) getIntent().getExtras().getSerializable("order");

        // Quit this method if the order doesn't exist.
        if (order == null) {

            return;
        }

        // UI Components
        LinearLayout lltip = findViewById(R.id.ll_charge_disconnect_tip);
        LinearLayout normal = findViewById(R.id.ll_charge_normal_end);
        TextView txtv2 = findViewById(R.id.tv_charge_percent);
        LinearLayout ll = findViewById(R.id.ll_charge_percent);
        ImageView iv_charge_status = findViewById(R.id.iv_charge_status);

        // Display site name.
        TextView siteNametv = findViewById(R.id.tv_site_name);
        // Site name, equipment code and the site_label string are joined with no separator.
        siteNametv.setText(order.getSiteName() + order.getEqpCode() + getString(R.string.site_label));

        // Display order time.
        TextView orderTimetv = findViewById(R.id.tv_orderTime);
        orderTimetv.setText(DateUtil.formatClockHm(order.getOrderTime()));

        // Display charge end time if it is set.
        TextView endTv = findViewById(R.id.tv_charge_end_time);
        // An end time of 0 counts as unset; the duration below still receives that 0 unchanged.
        if (order.getEndTime() != 0) {

            endTv.setText(DateUtil.formatClockHm(order.getEndTime()));
        } else {

            endTv.setText("");
        }

        // Display duration
        TextView timetv = findViewById(R.id.tv_time);
        timetv.setText(CommonUtils.formatHourMinute(order.getOrderTime(), order.getEndTime()));

        // Display user fee.
        TextView userFeetv = findViewById(R.id.tv_userFee);
        userFeetv.setText(order.getUseFee() + "元");

        // Display service fee.
        TextView serviceFeetv = findViewById(R.id.tv_serviceFee);
        serviceFeetv.setText(String.format(Locale.getDefault(), "%s元", NumberUtils
                .formatMoney(order.getServiceFee())));

        // Display service time.
        TextView costEletv = findViewById(R.id.tv_cost_ele);
        // A null service time is shown as 0, with the 度 unit suffix.
        costEletv.setText(
                (order.getServiceTime() == null ? 0 : order.getServiceTime())
                        + "度");

        // Display prepaid amount.
        TextView orderAmounttv = findViewById(R.id.tv_orderAmount);
        orderAmounttv.setText(String.format(Locale.getDefault(), "%s元", NumberUtils
                .formatMoney(order.getOrderAmount())));

        // Display consumed amount (use fee + service fee).
        TextView amountEletv = findViewById(R.id.tv_amount_ele);
        amountEletv.setText(String.format(Locale.getDefault(), "%s元", NumberUtils
                .formatMoney(order.getUseFee() + order.getServiceFee())));

        // Uses plain double arithmetic before formatting: 50 prepaid with a 12.5 use fee and a 3
        // service fee gives 50 - 12.5 - 3 = 34.5.
        TextView amountBacktv = findViewById(R.id.tv_amount_back);
        // Display prepaid amount - (use fee + service fee)
        amountBacktv.setText(String.format(Locale.getDefault(), "%s元",
                NumberUtils.formatMoney(order.getOrderAmount() - order.getUseFee() - order.getServiceFee())));

        // Remaining amount: prepaid amount - use fee - service fee
        double dTipUserFee_ = NumberUtils.subtract(order.getOrderAmount(), order.getUseFee());
        double dTipServiceFee = NumberUtils.subtract(dTipUserFee_, order.getServiceFee());
        TextView tv_tip1_ = findViewById(R.id.tv_tip1);
        // The remaining amount in this message goes through String.valueOf rather than
        // formatMoney, so it shows the raw double text.
        tv_tip1_.setText("您本次预付金额" + NumberUtils.formatMoney(order.getOrderAmount())
                + "元，消费金额"
                + NumberUtils.formatMoney(order.getUseFee() + order.getServiceFee())
                + "元剩余金额" + String.valueOf(dTipServiceFee) + "元。");

        String socstr = order.getSoc();
        // getSoc must hold an integer string, or Integer.parseInt throws NumberFormatException. A
        // positive value shows the percent bar; zero or less hides it but keeps its space, because
        // the view is INVISIBLE rather than GONE.
        if (Integer.parseInt(order.getSoc()) > 0) {

            ll.setVisibility(View.VISIBLE);
        } else {

            ll.setVisibility(View.INVISIBLE);
        }

        // Set the UI components according to the order status (complete or disconnected).
        switch (Integer.parseInt(order.getOrderStatus())) {

            // Statuses 2 and 3 differ only in the image; both show the SOC text.
            case 2: {

                iv_charge_status.setBackgroundResource(R.drawable.charging_complete);
                txtv2.setText(socstr);
                break;
            }

            case 3: {

                iv_charge_status.setBackgroundResource(R.drawable.battery_full);
                txtv2.setText(socstr);
                break;
            }

            case 4: {

                // Status 4 swaps the normal end layout for the disconnection tip; any other status
                // leaves the layout as inflated and the percent text unset.
                lltip.setVisibility(View.VISIBLE);
                normal.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Bind event (see also #onClick) to the home page button.
     */
    public void bindHomeButton() {

        findViewById(R.id.btn_homepage).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_homepage:

                refreshChargeStatus();
                break;
        }
    }

    public void onClick_Connect(View source) {

        // Public with a single View parameter, the signature a layout android:onClick attribute
        // requires; dialing is left to CommonUtils.dialServicePhone.
        CommonUtils.dialServicePhone(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before showOrderInfo and bindHomeButton, because both look up
        // views by id.
        setContentView(R.layout.activity_charge_status);

        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(ChargeStatusActivity.this, R.color.white), true);

        initTitleBarWithOption(this, getResources().getString(R
                .string.title_charge_status), true);

        showOrderInfo();
        bindHomeButton();
    }

    /**
     * Handles the Volley response of refreshChargeStatus().
     *
     * @param result the response JSON
     */
    private void handleResponse(JSONObject result) {

        try {

            // Every outcome ends in MainActivity with FLAG_ACTIVITY_CLEAR_TOP; a code other than 1
            // first shows the server message as a toast.
            if (result.getInt(Constants.codeKey) == 1) {

                Intent startMain = new Intent();
                startMain.setClass(this, MainActivity.class);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
            } else {

                showToast(result.getString(Constants.msgKey));
                Intent startMain = new Intent();
                startMain.setClass(this, MainActivity.class);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
            }
        } catch (JSONException e) {
            // A missing code or message key also leads to MainActivity after the stack trace is
            // printed.
            e.printStackTrace();
            Intent startMain = new Intent();
            startMain.setClass(this, MainActivity.class);
            startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);

        }
    }

}
