/*
 * One pay form serves two flows, chosen by the isChargePay extra: a prepaid charge whose amount
 * the user types, and a reservation whose fee arrives as text. initViews reads the extras and
 * shapes the form; onCreate then asks for the pile's name (charges only) and the wallet balance.
 * submitPay checks the typed amount and maps payMode to a channel. requestPay posts either the
 * pile code or the order number to payForCharge, and onSuccess routes the answer by request code.
 * A balance payment is settled in handleBalancePay, Alipay's result returns through payHandler on
 * the main thread, and WeChat is only handed its parameters.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.EqpInfo;
import com.zallevik.ebochong.Bean.Order;
import com.zallevik.ebochong.Bean.Wechat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.base.DebouncedClickListener;
import com.zallevik.ebochong.base.MyApplication;
import com.zallevik.ebochong.com.alipay.sdk.pay.PayResult;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页面
 * With "isChargePay" true it prepays a charge on the pile in "eqp_code"; once the server has
 * started the order, ChargingActivity takes over. Otherwise it pays the reservation order in
 * "orderNo" for the fee in "amount". Both go through payForCharge: from the balance, or by
 * WeChat / Alipay with the pay parameters the server answers.
 */
public class PayActivity extends BaseActivity implements JsonVolleyCallback {

    private static final int REQ_EQP_INFO = 1;
    private static final int REQ_BALANCE = 2;
    private static final int REQ_PAY_BALANCE = 3;
    private static final int REQ_PAY_WECHAT = 4;
    private static final int REQ_PAY_ALIPAY = 5;

    /**
     * Read once in initViews; it decides the form layout, which key requestPay posts and what a
     * balance success does.
     */
    private boolean isChargePay;
    private String eqpCode;
    private String orderNo;
    /**
     * For reservations this is set once from the extra; for charges it is read again from the
     * input on each submit.
     */
    private double amount;
    private int payMode = 2;      //0:微信支付   1：支付宝支付   2:余额支付
    private EditText chargeAmountEdit;
    private TextView balanceText;
    private ImageView balanceCheckIcon;
    private ImageView aliPayCheckIcon;
    private ImageView wechatCheckIcon;
    private Handler payHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, "支付");
        initViews();
        // initViews must run first, because it is what sets isChargePay from the intent.
        if (isChargePay) {
            requestEqpInfo();
        }
        requestBalance();
    }

    public void initViews() {
        isChargePay = getIntent().getBooleanExtra("isChargePay", false);
        eqpCode = getIntent().getStringExtra("eqp_code");
        orderNo = getIntent().getStringExtra("orderNo");

        TextView orderLabelText = (TextView) findViewById(R.id.tv_order_label);
        TextView orderContentText = (TextView) findViewById(R.id.tv_order_content);
        chargeAmountEdit = (EditText) findViewById(R.id.et_charge_amount);
        TextView payAmountText = (TextView) findViewById(R.id.tv_pay_amount);
        if (isChargePay) {
            // The prepaid amount is chosen here; what is not used is returned when charging ends.
            orderLabelText.setText("充电桩编号");
            orderContentText.setText(eqpCode);
            chargeAmountEdit.setVisibility(View.VISIBLE);
            chargeAmountEdit.setHint("请输入预付金额（元）");
            // The input starts at 50, so submitting it unchanged prepays 50.
            chargeAmountEdit.setText("50");
            payAmountText.setVisibility(View.GONE);
        } else {
            // The reservation fee comes as text, e.g. "5.0"; a missing or bad value counts as 0.
            try {
                // Double.parseDouble throws on null as well as on bad text, so a missing extra
                // also ends up as 0.
                amount = Double.parseDouble(getIntent().getStringExtra("amount"));
            } catch (Exception e) {
                amount = 0;
            }
            orderLabelText.setText("预约订单");
            orderContentText.setText(orderNo);
            chargeAmountEdit.setVisibility(View.GONE);
            payAmountText.setText("应付金额 " + NumberUtils.formatTwoDecimals(amount) + getString(R.string.money_unit));
        }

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

        Button payButton = (Button) findViewById(R.id.btn_pay);
        payButton.setText(getString(R.string.pay));
        payButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                submitPay();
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

    /**
     * The code is URL-encoded because it is appended as a path segment.
     */
    private void requestEqpInfo() {
        LoadingDialog.showDelayed(this);
        try {
            // URLEncoder turns a space into "+", so a code "A 01" is sent as "A+01"; UTF-8 is
            // always supported, so the catch is not expected to run.
            ApiClient.get(this, ApiUrls.equipmentInfo + "/" + URLEncoder.encode(eqpCode, "utf-8"), null, this, REQ_EQP_INFO);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void requestBalance() {
        // Shows no dialog; when requestEqpInfo showed one, the first answer of either kind
        // dismisses it.
        ApiClient.get(this, ApiUrls.walletPrePaid, null, this, REQ_BALANCE);
    }

    private void submitPay() {
        if (isChargePay) {
            String input = chargeAmountEdit.getText().toString().trim();
            try {
                // For example, "20.5" gives 20.5, while empty text or "abc" gives 0 and "-3" stays
                // -3; the check below refuses all three.
                amount = Double.parseDouble(input);
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0) {
                ToastUtil.showToast(this, "请输入预付金额");
                return;
            }
        }
        // Reservations skip the check above and post the amount from the extra as it is; payMode 2
        // means balance, 1 ALIPAY_MOBILE, and any other value WX_APP.
        if (payMode == 2) {
            requestPay(null);
        } else if (payMode == 1) {
            requestPay("ALIPAY_MOBILE");
        } else {
            requestPay("WX_APP");
        }
    }

    /**
     * A null channel pays from the balance (useCashAmount true); otherwise the server answers the
     * pay parameters of that channel.
     */
    private void requestPay(String channelId) {
        LoadingDialog.showDelayed(this);
        try {
            JSONObject params = new JSONObject();
            // A charge names the pile by eqpCode and a reservation names its order; the request
            // never carries both.
            if (isChargePay) {
                params.put("eqpCode", eqpCode);
            } else {
                params.put("orderNo", orderNo);
            }
            params.put("amount", amount);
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

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        LoadingDialog.dismissLoading(this);
        if (response == null) return;
        try {
            switch (requestCode) {
                case REQ_EQP_INFO:
                    if (response.getInt(Constants.codeKey) == 1) {
                        EqpInfo eqpInfo = JsonUtils.parseObject(response, EqpInfo.class);
                        // The pile's name goes before the code only when the server gives one;
                        // otherwise the bare code set in initViews stays.
                        if (eqpInfo != null && !TextUtils.isEmpty(eqpInfo.getEqpName())) {
                            ((TextView) findViewById(R.id.tv_order_content)).setText(eqpInfo.getEqpName() + " " + eqpCode);
                        }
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
                    handleBalancePay(response);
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
     * A started charge comes back as the order, which becomes the current order and is handed to
     * ChargingActivity. A paid reservation only needs the confirmation.
     */
    private void handleBalancePay(JSONObject response) throws JSONException {
        if (response.getInt(Constants.codeKey) != 1) {
            showToast(response.getString(Constants.msgKey));
            return;
        }
        if (isChargePay) {
            Order order = JsonUtils.parseObject(response, Order.class);
            if (order == null) {
                showToast(response.getString(Constants.msgKey));
                return;
            }
            // The started order is stored in MyApplication's static fields, with enabledFlag set,
            // before ChargingActivity starts.
            MyApplication.currentOrder = order;
            MyApplication.enabledFlag = true;
            Intent intent = new Intent(this, ChargingActivity.class);
            Bundle bundle = new Bundle();
            // The same order is also passed as a Serializable extra under "order".
            bundle.putSerializable("order", order);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Toast.makeText(this, "预约成功！", Toast.LENGTH_SHORT).show();
        }
        // Reached only on success; an error code or an unparsable order returns earlier and leaves
        // the form open.
        finish();
    }

    private void startAlipay(final String payParams) {
        if (TextUtils.isEmpty(payParams)) return;
        payHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    String resultStatus = new PayResult((String) msg.obj).getResultStatus();
                    // 9000 is paid; the charge or reservation then shows up as the current order.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToast(PayActivity.this, getString(R.string.pay_success));
                        // Unlike a balance payment, an Alipay success starts no ChargingActivity
                        // and only closes the form.
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtil.showToast(PayActivity.this, getString(R.string.zhifubao_pay_result_no_sure));
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtil.showToast(PayActivity.this, "支付已取消");
                    } else {
                        ToastUtil.showToast(PayActivity.this, getString(R.string.pay_failed));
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
                String result = new PayTask(PayActivity.this).pay(payParams, true);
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
        if (!(msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI())) {
            Toast.makeText(this, R.string.tip_no_wechat, Toast.LENGTH_SHORT).show();
            return;
        }
        PayReq request = new PayReq();
        request.appId = wechat.getAppid();
        request.partnerId = wechat.getPartnerid();
        request.prepayId = wechat.getPrepayid();
        // Sign=WXPay is the fixed package value for a WeChat app payment; the other fields are
        // copied unchanged from the server's signed answer.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = wechat.getNoncestr();
        request.timeStamp = wechat.getTimestamp();
        request.sign = wechat.getSign();
        msgApi.sendReq(request);
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        // Only dismisses the dialog; no message is shown, and the chosen amount and pay mode stay
        // for another try.
        LoadingDialog.dismissLoading(this);
    }
}
