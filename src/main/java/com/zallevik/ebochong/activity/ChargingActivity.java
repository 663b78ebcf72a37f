/*
 * Shows a charging order in progress, starting from the Serializable "order" extra and replacing
 * the order field with each successful server reply. A main-thread Handler reruns timeTicker every
 * second to redraw the elapsed time. CountdownRefreshTimer queries the current order whenever the
 * whole seconds left are a multiple of 60, and restarts itself every 50 minutes. Replies reach
 * onSuccess or onError tagged with jobStopCharging or jobQueryOrder. A successful stop, or a
 * status of 2, 3 or 4, cancels the timer and opens ChargeStatusActivity with the latest order.
 */
package com.zallevik.ebochong.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import com.zallevik.ebochong.base.SharedCounter;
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

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * 充电中页面
 */
public class ChargingActivity extends BaseActivity implements View.OnClickListener, JsonVolleyCallback {

    /**
     * Job codes handed to ApiClient and echoed back to onSuccess and onError, so the stop request
     * can be told apart from the status query.
     */
    private static final int jobStopCharging = 1;
    private static final int jobQueryOrder = 2;
    /**
     * Static, so it outlives this activity: a new instance shows the time recorded by an earlier
     * one until its own status-1 reply arrives. A value of 0 means no time has been recorded yet.
     */
    private static long lastUpdateTime;
    ImageView statusImage;
    /**
     * Created lazily by showNetworkErrorDialog and kept for reuse.
     */
    AlertDialog.Builder dialogBuilder;
    /**
     * Created with the activity on the main thread, so timeTicker runs there and may update views.
     */
    Handler handler = new Handler();
    /**
     * Add the ticker to Handler
     */
    Runnable timeTicker = new Runnable() {

        @Override
        public void run() {

            try {

                // Re-posting first keeps the one-second tick going even when the text update below
                // throws, for example while order is null; only the removeCallbacks in onDestroy
                // stops it.
                handler.postDelayed(this, 1000);

                timeText.setText(CommonUtils.formatDuration(order.getChargeTime()));
            } catch (Exception e) {

                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };
    private Order order = null;
    private CountdownRefreshTimer refreshTimer;
    private TextView timeText;

    // vol.onSuccess 结果
    @Override
    public void onSuccess(JSONObject result, int jobCode) {

        // The loading dialog opened by either request is closed before the reply is examined, even
        // when the reply is null.
        LoadingDialog.dismissLoading(this);
        if (result == null) {

            return;
        }
        switch (jobCode) {

            case jobStopCharging:
                handleOrderDetail(result);
                break;
            case jobQueryOrder:

                handleStatusResponse(result);
                break;
        }
    }

    private void handleStatusResponse(JSONObject result) {
        // 任务二返回结果

        try {

            if (result.getInt(Constants.codeKey) == 1) {

                // On code 1 the order field is replaced by JsonUtils.fromJson applied to the whole
                // response; if that yields null, the method stops without redrawing.
                if (result.getJSONObject("data") != null) {
                    // 得到order对象，赋值给order
                    order = JsonUtils.fromJson(result, Order.class);

                }
                if (order == null) {

                    return;
                }

                switch (Integer.parseInt(order.getOrderStatus())) {

                    case 1: {
                        // Status 1 is still charging: the update time is stamped before redrawing,
                        // so the label shows this reply's time.
                        recordUpdateTime();
                        updateChargeViews();

                    }
                    break;

                    case 2:
                    case 3:
                    case 4: {

                        // Cancelling stops further periodic queries; this activity is not finished
                        // here.
                        if (refreshTimer != null) {

                            refreshTimer.cancel();
                            refreshTimer = null;
                        }
                        Intent gochargestatus = new Intent(ChargingActivity.this, ChargeStatusActivity
                                .class);
                        Bundle bd = new Bundle();
                        bd.putSerializable("order", order);
                        gochargestatus.putExtras(bd);
                        startActivity(gochargestatus);
                    }
                    break;
                }
            } else {

                // A reply with a code other than 1 redraws the views from the order already held.
                updateChargeViews();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Displays fees, service time, voltage, current and battery level of the order.
     */
    private void updateChargeViews() {

        // 中间部分 显示充电进度
        TextView costEletv = findViewById(R.id.tv_cost_ele);
        TextView amountEletv = findViewById(R.id.tv_amount_ele);
        TextView orderAmounttv = findViewById(R.id.tv_orderAmount);
        TextView serviceFeetv = findViewById(R.id.tv_serviceFee);

        TextView userFeetv = findViewById(R.id.tv_userFee);

        // The prepaid amount is put into %s as it is, without formatMoney, unlike the fee fields.
        orderAmounttv.setText(String.format(Locale.getDefault(), "%s元", order.getOrderAmount()));
        amountEletv.setText(String.format(Locale.getDefault(), "%s元", NumberUtils
                .formatMoney(order
                        .getUseFee() + order.getServiceFee())));
        serviceFeetv.setText(String.format(Locale.getDefault(), "%s元", NumberUtils
                .formatMoney(order
                        .getServiceFee())));

        // A null service time, voltage or current shows as 0 with its unit suffix.
        costEletv.setText((order.getServiceTime() == null ? 0 : order.getServiceTime()) + "度");
        ((TextView) findViewById(R.id.tv_voltage)).setText(order.getVoltage() == null ? "0V" : order.getVoltage
                () + "V");
        ((TextView) findViewById(R.id.tv_current)).setText(order.getCurrent() == null ? "0A" : order
                .getCurrent() + "A");

        userFeetv.setText(String.format(Locale.getDefault(), "%s元", NumberUtils
                .formatMoney(order
                        .getUseFee())));
        // 充电柱小图
        LinearLayout ll = findViewById(R.id.ll_charge_percent);
        TextView percenttv = findViewById(R.id.tv_charge_percent);
        // getSoc must be an integer string, or Integer.parseInt throws; a value of 0 or less hides
        // the bar but keeps its space, and the percent text keeps its old value.
        if (Integer.parseInt(order.getSoc()) > 0) {

            percenttv.setText(order.getSoc());
            ll.setVisibility(View.VISIBLE);
        } else {

            ll.setVisibility(View.INVISIBLE);
        }
        TextView lastUpdateTimeTv = findViewById(R.id.tv_last_update_time);
        // Left untouched until recordUpdateTime has stored a time.
        if (lastUpdateTime != 0) {

            lastUpdateTimeTv.setText(getString(R.string.last_update_time) + DateUtil.formatDateTime(lastUpdateTime));
        }

    }

    /**
     * Shows a dialog indicating there are some network issues so loading of the order failed.
     */
    private void showNetworkErrorDialog() {

        // The builder is built once and each call shows a new dialog from it; setCancelable(false)
        // means only the button closes it.
        if (dialogBuilder == null) {

            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage("因网络问题，暂未收到充电桩相关信息。如充电中断，剩余的金额将会原路退回至您的账户。");
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
        }
        dialogBuilder.show();
    }

    /**
     * Sets the colours and the clickable part of the stop charging label.
     */
    private void setupStopChargingLink() {

        TextView label = findViewById(R.id.stop_charging_label);
        final String linkText = getString(R.string.stop_charging_label1);
        String mainText = getString(R.string.stop_charging_label);
        // The label text is mainText followed directly by linkText: with an 8-character mainText
        // and a 4-character linkText, the yellow and clickable spans below both cover indices 8 to
        // 11.
        SpannableString textSpan = new SpannableString(mainText + linkText);
        // Span ends are exclusive, so this grey span covers all of mainText.
        // For a 10-character mainText it covers indices 0 to 9.
        textSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color
                .gay_666666)), 0, mainText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color
                .yellow_ff9640)), mainText.length(), mainText.length() +
                linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpan.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {

                // 紧急停止充电
                Intent intent = new Intent(ChargingActivity.this, EmergencyStopChargingActivity.class);
                // The emergency stop screen always gets the order number; permit is added only
                // when it is non-empty.
                intent.putExtra("orderNo", order.getOrderNo());
                if (!TextUtils.isEmpty(order.getPermit())) {

                    intent.putExtra("permit", order.getPermit());
                }
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {

                // Colour and underline are set after super, so they override the default link
                // colour.
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(ChargingActivity.this, R.color
                        .yellow_ff9640));
                ds.setUnderlineText(true);
            }
        }, mainText.length(), mainText.length() + linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, the TextView would not deliver taps to the ClickableSpan.
        label.setMovementMethod(LinkMovementMethod.getInstance());
        label.setText(textSpan);
    }

    private void recordUpdateTime() {

        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * The order data which obtained from the previous activity will be loaded and displayed.
     */
    public void initOrderView() {
        //得到的order对象
        order = (Order) getIntent().getExtras().getSerializable("order");

        statusImage = (ImageView) findViewById(R.id.iv_status);
        ((AnimationDrawable) statusImage.getDrawable()).start();

        TextView siteNametv = findViewById(R.id.tv_siteName);
        TextView orderTimetv = findViewById(R.id.tv_orderTime);
        String strsite = order.getSiteName() + order.getEqpCode() + getString(R.string.site_label);
        // A null site name shows an empty field instead of the joined text.
        siteNametv.setText((order.getSiteName() == null ? "" : strsite));
        orderTimetv.setText(DateUtil.formatClockHm(order.getOrderTime()));

        // timeText must be assigned before the ticker is posted below, because each tick writes to
        // it; the first tick runs one second later.
        timeText = findViewById(R.id.tv_time);

        // Add the ticker to Handler ， 控制中间显示的时间
        handler.postDelayed(timeTicker, 1000);
        // 3000000 换算后是50分钟的毫秒数
        // 参数1，定时长度（ms），参数2定时间隔（ms）
        refreshTimer = new CountdownRefreshTimer(3000000, 1000);
        // 开启定时读秒
        refreshTimer.start();

        /**
         * Obtain current order status by calling API via Volley.
         * 任务二
         */
        requestOrderStatus();

        // order has already been set above, which the status request and the link's click handler
        // both read.
        setupStopChargingLink();
    }

    /**
     * Send the request to server in order to obtain the current order information. If the process was successful,
     * then an JSON containing the charge status is returned.
     */
    private void requestOrderStatus() {
        // Sent with jobQueryOrder: a reply goes to handleStatusResponse, and a failure goes to
        // onError's redraw-and-dialog branch.
        LoadingDialog.showDelayed(this);
        ApiClient.get(this, ApiUrls.currentOrder + order.getOrderNo(), null, this, jobQueryOrder);
    }

    /**
     * Attach events to the "Stop", "Home Page" and "Update status" buttons.(see also #onClick)
     */
    public void bindClickListeners() {

        findViewById(R.id.tv_stop).setOnClickListener(this);
        findViewById(R.id.btn_homepage).setOnClickListener(this);
        findViewById(R.id.btn_update_state).setOnClickListener(this);
    }

    /**
     * View.Onclick method for the "Stop", "Home Page" and "Update status" buttons.
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_stop:
                // 停止充电事件
                requestStopCharging();
                break;
            case R.id.btn_homepage:
                // 进入首页
                Intent startMain = new Intent();
                startMain.setClass(ChargingActivity.this, MainActivity.class);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SharedCounter.count = 1;
                startActivity(startMain);
                // Finishing leads to onDestroy, which stops the ticker and the refresh timer.
                finish();
                break;
            case R.id.btn_update_state:
                // 任务二 更新状态
                requestOrderStatus();
                break;
        }
    }

    /**
     * Handles the connect button.
     *
     * @param source View
     */
    public void onClick_Connect(View source) {

        CommonUtils.dialServicePhone(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging);

        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(ChargingActivity.this, R.color.white), true);

        initTitleBarWithOption(this, getResources().getString(R.string.title_charge_status), true);

        // 获取数据
        initOrderView();

        // initOrderView runs first, so order is set before any button can send a request.
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // 停止线程
        handler.removeCallbacks(timeTicker);
        // The ticker re-posts itself and the timer restarts itself, so both must be stopped here
        // or they would keep running and sending requests after the screen is gone.
        if (refreshTimer != null) {

            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is reported as unhandled without calling super, so Activity's default back handling
        // is skipped; other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleOrderDetail(JSONObject result) {
        // 任务一的返回结果
        try {

            // A successful stop replaces order from the response, cancels the status timer and
            // opens ChargeStatusActivity with it; any other code only shows the server message as
            // a toast.
            if (result.getInt(Constants.codeKey) == 1) {

                if (result.getJSONObject("data") != null) {

                    order = JsonUtils.fromJson(result, Order.class);
                }
                if (refreshTimer != null) {

                    refreshTimer.cancel();
                    refreshTimer = null;
                }
                Intent nextAc = new Intent(ChargingActivity.this, ChargeStatusActivity.class);
                Bundle bd = new Bundle();
                bd.putSerializable("order", order); // 传递order
                nextAc.putExtras(bd);
                startActivity(nextAc);
            } else {

                showToast(result.getString(Constants.msgKey));

            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * 请求停止充电
     */
    public void requestStopCharging() {
        // 任务一
        LoadingDialog.showDelayed(this);
        // Posted with jobStopCharging; a reply is handled by handleOrderDetail.
        ApiClient.post(this, ApiUrls.stopOrder + order.getOrderNo(), null, this, jobStopCharging);

    }

    @Override
    public void onError(VolleyError volleyError, int jobCode) {

        LoadingDialog.dismissLoading(this);
        // A failed stop only shows a toast; a failed status query redraws from the order already
        // held and shows the non-cancelable network dialog.
        if (jobCode == jobStopCharging) {

            ToastUtil.showToast(this, getString(R.string.charging_network_exception));
        } else {

            // Show popup windows for status updating failure
            updateChargeViews();
            showNetworkErrorDialog();
        }
    }

    /**
     * An inner, non-static class, so its callbacks can reach refreshTimer and requestOrderStatus
     * of the enclosing activity.
     */
    class CountdownRefreshTimer extends CountDownTimer {

        public CountdownRefreshTimer(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            // Runs when the 3,000,000 ms count ends: a fresh timer replaces the outer refreshTimer
            // and starts, so the periodic queries continue until it is cancelled.
            refreshTimer.cancel();
            refreshTimer = new CountdownRefreshTimer(3000000, 1000);
            refreshTimer.start();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the milliseconds: 2,940,000 ms left gives 2940 s, and 2940 %
            // 60 = 0, so a query is sent; 2,999,000 ms gives 2999 s with remainder 59, so none is
            // sent.
            if (millisUntilFinished / 1000 % 60 == 0) {
                // 每隔一分钟刷新订单状态
                requestOrderStatus();
            }
        }
    }

}
