/*
 * Loads an unpaid parking order by its number, shows its site, plate, times and amount due, and
 * pays it by balance, Alipay or WeChat. onCreate asks for the order and the balance together. The
 * pay button stays disabled until fillOrderViews has the order, because requestPay and onOrderPaid
 * both read its shouldPayAmount. onSuccess routes each answer by its request code. A balance or
 * Alipay success ends in onOrderPaid, which reports the list position and the pay mode to the
 * caller; for WeChat this class only hands the server's parameters to the WeChat SDK.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.Order;
import com.zallevik.ebochong.Bean.Wechat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.base.DebouncedClickListener;
import com.zallevik.ebochong.com.alipay.sdk.pay.PayResult;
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
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车待缴费订单
 * Shows the unpaid parking order in "orderNo" and pays it through payForCharge. Once paid it
 * returns RESULT_OK with the "position" it was given and the "payMode", and opens
 * ParkOrderPaidActivity.
 */
public class ParkNPOrderActivity extends BaseActivity implements JsonVolleyCallback {

    /**
     * Distinct request codes that ApiClient hands back, so onSuccess can tell the answers apart.
     */
    private static final int REQ_ORDER = 1;
    private static final int REQ_BALANCE = 2;
    private static final int REQ_PAY_BALANCE = 3;
    private static final int REQ_PAY_WECHAT = 4;
    private static final int REQ_PAY_ALIPAY = 5;

    private String orderNo;
    /**
     * Null until REQ_ORDER succeeds and parses; the pay paths read it only after the button has
     * been enabled.
     */
    private Order order;
    private int payMode = 2;      //0:微信支付   1：支付宝支付   2:余额支付
    private TextView balanceText;
    private ImageView balanceCheckIcon;
    private ImageView aliPayCheckIcon;
    private ImageView wechatCheckIcon;
    /**
     * Kept as a field so fillOrderViews can enable it once the order is known.
     */
    private Button payButton;
    private Handler payHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_np_order);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.order_detail));
        orderNo = getIntent().getStringExtra("orderNo");
        initViews();
        // Both requests go out at once; requestBalance shows no dialog of its own, so whichever
        // answer comes first dismisses the one requestOrder showed.
        requestOrder();
        requestBalance();
    }

    public void initViews() {
        balanceText = (TextView) findViewById(R.id.tv_pay_balance);
        balanceText.setText("余额支付");
        TextView aliPayText = (TextView) findViewById(R.id.tv_pay_zhifubao);
        aliPayText.setText(getString(R.string.zhifubao));
        TextView wechatText = (TextView) findViewById(R.id.tv_pay_weixin);
        wechatText.setText("微信支付");
        balanceCheckIcon = (ImageView) findViewById(R.id.iv_check_icon_0);
        aliPayCheckIcon = (ImageView) findViewById(R.id.iv_check_icon_1);
        wechatCheckIcon = (ImageView) findViewById(R.id.iv_check_icon_2);
        balanceText.setOnClickListener(this);
        aliPayText.setOnClickListener(this);
        wechatText.setOnClickListener(this);
        updatePayIcons();

        payButton = (Button) findViewById(R.id.btn_pay);
        payButton.setText(getString(R.string.pay));
        // Paying waits for the order, so the amount sent is the one the server asked for.
        payButton.setEnabled(false);
        payButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (payMode == 2) {
                    requestPay(null);
                } else if (payMode == 1) {
                    requestPay("ALIPAY_MOBILE");
                } else {
                    requestPay("WX_APP");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay_balance:
                payMode = 2;
                updatePayIcons();
                break;
            case R.id.tv_pay_zhifubao:
                payMode = 1;
                updatePayIcons();
                break;
            case R.id.tv_pay_weixin:
                payMode = 0;
                updatePayIcons();
                break;
        }
    }

    private void updatePayIcons() {
        balanceCheckIcon.setImageResource(payMode == 2 ? R.drawable.icon_pay_yes : R.drawable.icon_pay_no);
        aliPayCheckIcon.setImageResource(payMode == 1 ? R.drawable.icon_pay_yes : R.drawable.icon_pay_no);
        wechatCheckIcon.setImageResource(payMode == 0 ? R.drawable.icon_pay_yes : R.drawable.icon_pay_no);
    }

    private void requestOrder() {
        LoadingDialog.showDelayed(this);
        // The order number is appended straight to the query path.
        ApiClient.get(this, ApiUrls.queryWaitPayOrderByOrderNo + orderNo, null, this, REQ_ORDER);
    }

    private void requestBalance() {
        ApiClient.get(this, ApiUrls.walletPrePaid, null, this, REQ_BALANCE);
    }

    /**
     * A null channel pays from the balance (useCashAmount true); otherwise the server answers the
     * pay parameters of that channel.
     */
    private void requestPay(String channelId) {
        LoadingDialog.showDelayed(this);
        try {
            JSONObject params = new JSONObject();
            // The order is identified by its number alone; unlike the monthly payment, no site or
            // plate is sent.
            params.put("orderNo", orderNo);
            // The amount is the server's shouldPayAmount, not user input; for example, an order
            // due 12.5 posts amount 12.5.
            params.put("amount", order.getShouldPayAmount());
            params.put("useCashAmount", channelId == null);
            int requestCode = REQ_PAY_BALANCE;
            if (channelId != null) {
                params.put("channelId", channelId);
                requestCode = "WX_APP".equals(channelId) ? REQ_PAY_WECHAT : REQ_PAY_ALIPAY;
            }
            ApiClient.post(this, ApiUrls.payForCharge, params, this, requestCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fillOrderViews() {
        ((TextView) findViewById(R.id.tv_order_no)).setText(order.getOrderNo());
        ((TextView) findViewById(R.id.tv_location)).setText(order.getSiteName());
        ((TextView) findViewById(R.id.tv_plate_num)).setText(NumberUtils.emptyIfNull(order.getPlateNo()));
        // Each time line is built from the epoch value the order carries; the duration needs both
        // the entry and exit times.
        TextView startTimeText = (TextView) findViewById(R.id.tv_park_start_time);
        TextView endTimeText = (TextView) findViewById(R.id.tv_park_end_time);
        TextView parkTimeText = (TextView) findViewById(R.id.tv_park_time);
        // A time of 0 means not set and shows as blank.
        startTimeText.setText(order.getOrderTime() != 0 ? "入场时间 " + DateUtil.formatClockHm(order.getOrderTime()) : "");
        if (order.getEndTime() != 0) {
            endTimeText.setText("离场时间 " + DateUtil.formatClockHm(order.getEndTime()));
            // With an exit time but no entry time, the exit time shows and the duration stays
            // blank.
            parkTimeText.setText(order.getOrderTime() != 0 ? "停车时长 " + CommonUtils.formatElapsedTime(order.getOrderTime(), order.getEndTime()) : "");
        } else {
            endTimeText.setText("");
            parkTimeText.setText("");
        }
        ((TextView) findViewById(R.id.tv_pay_amount)).setText(getString(R.string.park_fee) + " "
                + NumberUtils.formatTwoDecimals(order.getShouldPayAmount()) + getString(R.string.money_unit));
        // Enabled last, after every label has been filled from the order.
        payButton.setEnabled(true);
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        LoadingDialog.dismissLoading(this);
        if (response == null) return;
        try {
            switch (requestCode) {
                case REQ_ORDER:
                    if (response.getInt(Constants.codeKey) == 1) {
                        order = JsonUtils.parseObject(response, Order.class);
                        // If parsing gives null, the button stays disabled and nothing can be
                        // paid.
                        if (order != null) fillOrderViews();
                    } else {
                        showToast(response.getString(Constants.msgKey));
                    }
                    break;
                case REQ_BALANCE:
                    if (response.getInt(Constants.codeKey) == 1) {
                        double balance = response.getJSONObject("data").getDouble("amount");
                        balanceText.setText("余额支付（" + NumberUtils.formatTwoDecimals(balance) + getString(R.string.money_unit) + "）");
                    }
                    break;
                case REQ_PAY_BALANCE:
                    if (response.getInt(Constants.codeKey) == 1) {
                        // Pays from the balance, reported to the caller as pay mode "0".
                        onOrderPaid("0");
                    } else {
                        showToast(response.getString(Constants.msgKey));
                    }
                    break;
                case REQ_PAY_WECHAT:
                    if (response.getInt(Constants.codeKey) == 1) {
                        startWechatPay(JsonUtils.parseObject(response, Wechat.class, "payParams"));
                    } else {
                        showToast(response.getString(Constants.msgKey));
                    }
                    break;
                case REQ_PAY_ALIPAY:
                    if (response.getInt(Constants.codeKey) == 1) {
                        startAlipay(response.getJSONObject("data").getString("payParams"));
                    } else {
                        showToast(response.getString(Constants.msgKey));
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * payMode is the order's pay mode as the lists show it: "1" Alipay, "2" WeChat, "0" balance.
     */
    private void onOrderPaid(String paidMode) {
        Intent data = new Intent();
        // Returns the caller's position unchanged, or -1 when none was given, so the result names
        // the row that was paid.
        data.putExtra("position", getIntent().getIntExtra("position", -1));
        data.putExtra("payMode", paidMode);
        setResult(RESULT_OK, data);
        // The paid screen starts before finish, so it takes this screen's place.
        Intent intent = new Intent(this, ParkOrderPaidActivity.class);
        intent.putExtra("orderNo", orderNo);
        // The amount handed on is shouldPayAmount, the same value requestPay posted.
        intent.putExtra("orderAmount", order.getShouldPayAmount());
        startActivity(intent);
        finish();
    }

    private void startAlipay(final String payParams) {
        if (TextUtils.isEmpty(payParams)) return;
        // Bound to the main looper so the result can show toasts and finish the activity.
        payHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    String resultStatus = new PayResult((String) msg.obj).getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // A 9000 status counts as paid and reports pay mode "1"; 8000 shows an
                        // unsure result, 6001 shows as cancelled, and any other status as failed.
                        onOrderPaid("1");
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtil.showToast(ParkNPOrderActivity.this, getString(R.string.zhifubao_pay_result_no_sure));
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtil.showToast(ParkNPOrderActivity.this, "支付已取消");
                    } else {
                        ToastUtil.showToast(ParkNPOrderActivity.this, getString(R.string.pay_failed));
                    }
                }
            }
        };
        // PayTask.pay blocks until the Alipay flow ends, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks on this worker thread; its result string goes to payHandler
                // as what 1.
                String result = new PayTask(ParkNPOrderActivity.this).pay(payParams, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        }).start();
    }

    private void startWechatPay(Wechat wechat) {
        if (wechat == null) return;
        // The app id and partner id are written to static fields in Constants, and each WeChat
        // payment overwrites them.
        Constants.wxAppId = wechat.getAppid();
        Constants.cachedString = wechat.getPartnerid();
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, wechat.getAppid(), false);
        msgApi.registerApp(wechat.getAppid());
        // Stops with a hint when WeChat is missing or does not support this API; the order stays
        // unpaid.
        if (!(msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI())) {
            Toast.makeText(this, R.string.tip_no_wechat, Toast.LENGTH_SHORT).show();
            return;
        }
        PayReq request = new PayReq();
        request.appId = wechat.getAppid();
        request.partnerId = wechat.getPartnerid();
        request.prepayId = wechat.getPrepayid();
        // Sign=WXPay is the fixed package value for a WeChat app payment; the rest is copied
        // unchanged from the server's signed answer.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = wechat.getNoncestr();
        request.timeStamp = wechat.getTimestamp();
        request.sign = wechat.getSign();
        msgApi.sendReq(request);
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        // Only dismisses the dialog; the order stays on screen and the button keeps its state, so
        // the user can try again.
        LoadingDialog.dismissLoading(this);
    }
}
