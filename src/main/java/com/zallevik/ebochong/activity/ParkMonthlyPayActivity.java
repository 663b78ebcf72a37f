/*
 * Pays a monthly parking period for the plate and amount given in the intent, by wallet balance,
 * Alipay or WeChat. onCreate fills the summary and asks for the wallet balance. Tapping a pay row
 * sets payMode, and updatePayIcons redraws the three checkmarks. The pay button maps payMode to a
 * channel, and requestPay posts to payForCharge under a request code for that channel, which
 * onSuccess uses to route the answer. A balance payment ends in onPeriodPaid, while Alipay and
 * WeChat get the server's pay parameters; Alipay's result is read on a worker thread and posted
 * back to the main thread through payHandler.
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
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包月缴费
 * Pays the approved bag period of the car in "plateNo" at the user's community for "money" through
 * payForCharge. The server answers the paid order, whose detail MonthlyOrderDetailActivity then
 * shows; the caller gets RESULT_OK so it reloads its periods.
 */
public class ParkMonthlyPayActivity extends BaseActivity implements JsonVolleyCallback {

    /**
     * Request codes passed to ApiClient and handed back to onSuccess and onError, so each answer
     * can be routed; they must stay distinct within this class.
     */
    private static final int REQ_BALANCE = 1;
    private static final int REQ_PAY_BALANCE = 2;
    private static final int REQ_PAY_WECHAT = 3;
    private static final int REQ_PAY_ALIPAY = 4;

    private String plateNo;
    private double money;
    /**
     * Starts at 2, so the balance row is checked until the user picks another one.
     */
    private int payMode = 2;      //0:微信支付   1：支付宝支付   2:余额支付
    private TextView balanceText;
    private ImageView balanceCheckIcon;
    private ImageView aliPayCheckIcon;
    private ImageView wechatCheckIcon;
    /**
     * Replaced on each startAlipay call; the worker thread sends to it when Alipay returns, so it
     * must be assigned before that thread starts.
     */
    private Handler payHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_monthly_pay);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.park_month));
        plateNo = getIntent().getStringExtra("plateNo");
        // Without a "money" extra this is 0.0, and that value is shown and posted unchanged.
        money = getIntent().getDoubleExtra("money", 0.0);
        // initViews runs before requestBalance so balanceText already exists when the balance
        // answer arrives.
        initViews();
        requestBalance();
    }

    public void initViews() {
        ((TextView) findViewById(R.id.tv_plate_num)).setText(plateNo);
        ((TextView) findViewById(R.id.tv_location)).setText(PreferenceStore.getInstance("login_info").getCommunityName());
        ((TextView) findViewById(R.id.tv_bag_period_cost)).setText(NumberUtils.formatTwoDecimals(money) + getString(R.string.money_unit));

        // This label is rewritten with the balance amount once REQ_BALANCE succeeds.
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
        // Draws the starting selection, the balance row, once all three icons are bound.
        updatePayIcons();

        Button payButton = (Button) findViewById(R.id.btn_pay);
        payButton.setText(getString(R.string.pay));
        payButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // payMode 2 sends no channel (balance), 1 sends ALIPAY_MOBILE, and any other value
                // sends WX_APP.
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
        // Only the three pay rows are registered to this listener here; any other id leaves
        // payMode unchanged.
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

    /**
     * Only one icon shows as selected, because payMode holds only 0, 1 or 2 and each row checks a
     * different value.
     */
    private void updatePayIcons() {
        balanceCheckIcon.setImageResource(payMode == 2 ? R.drawable.icon_pay_yes : R.drawable.icon_pay_no);
        aliPayCheckIcon.setImageResource(payMode == 1 ? R.drawable.icon_pay_yes : R.drawable.icon_pay_no);
        wechatCheckIcon.setImageResource(payMode == 0 ? R.drawable.icon_pay_yes : R.drawable.icon_pay_no);
    }

    /**
     * The answer arrives in onSuccess under REQ_BALANCE and only changes the balance label.
     */
    private void requestBalance() {
        LoadingDialog.showDelayed(this);
        ApiClient.get(this, ApiUrls.walletPrePaid, null, this, REQ_BALANCE);
    }

    /**
     * The period is named by the community (the site ParkingMonthlyActivity applied at) and the
     * plate. A null channel pays from the balance (useCashAmount true).
     */
    private void requestPay(String channelId) {
        LoadingDialog.showDelayed(this);
        try {
            JSONObject params = new JSONObject();
            // The site id comes from the login_info store, the same store initViews reads the
            // community name from, not from the intent.
            params.put("siteId", PreferenceStore.getInstance("login_info").getCommunityId());
            params.put("plateNo", plateNo);
            params.put("amount", money);
            // True only for a balance payment; for example, requestPay(null) posts useCashAmount
            // true and no channelId.
            params.put("useCashAmount", channelId == null);
            int requestCode = REQ_PAY_BALANCE;
            if (channelId != null) {
                params.put("channelId", channelId);
                // Any channel other than WX_APP is treated as Alipay, so ALIPAY_MOBILE maps to
                // REQ_PAY_ALIPAY.
                requestCode = "WX_APP".equals(channelId) ? REQ_PAY_WECHAT : REQ_PAY_ALIPAY;
            }
            ApiClient.post(this, ApiUrls.payForCharge, params, this, requestCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        // Dismissed for every answer, whichever request it belongs to.
        LoadingDialog.dismissLoading(this);
        if (response == null) return;
        try {
            switch (requestCode) {
                case REQ_BALANCE:
                    // Code 1 means success; any other code leaves the plain label as it is and
                    // shows no message.
                    if (response.getInt(Constants.codeKey) == 1) {
                        double balance = response.getJSONObject("data").getDouble("amount");
                        balanceText.setText("余额支付（" + NumberUtils.formatTwoDecimals(balance) + getString(R.string.money_unit) + "）");
                    }
                    break;
                case REQ_PAY_BALANCE:
                    if (response.getInt(Constants.codeKey) == 1) {
                        // A null parse result still counts as paid; onPeriodPaid then gets no
                        // order number and opens no detail screen.
                        Order order = JsonUtils.parseObject(response, Order.class);
                        onPeriodPaid(order == null ? null : order.getOrderNo());
                    } else {
                        showToast(response.getString(Constants.msgKey));
                    }
                    break;
                case REQ_PAY_WECHAT:
                    if (response.getInt(Constants.codeKey) == 1) {
                        // The WeChat fields are parsed from the payParams part of the response;
                        // startWechatPay returns quietly when this gives null.
                        startWechatPay(JsonUtils.parseObject(response, Wechat.class, "payParams"));
                    } else {
                        showToast(response.getString(Constants.msgKey));
                    }
                    break;
                case REQ_PAY_ALIPAY:
                    if (response.getInt(Constants.codeKey) == 1) {
                        // Alipay takes the signed order string from data.payParams as it is; if
                        // the key is absent, getString throws and the catch below handles it.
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
     * The detail is opened only when the order number is known.
     */
    private void onPeriodPaid(String orderNo) {
        ToastUtil.showToast(this, getString(R.string.pay_success));
        // RESULT_OK is set before finish, so the caller gets it even when the detail screen is
        // started.
        setResult(RESULT_OK);
        if (!TextUtils.isEmpty(orderNo)) {
            Intent intent = new Intent(this, MonthlyOrderDetailActivity.class);
            intent.putExtra("orderNo", orderNo);
            startActivity(intent);
        }
        // This screen finishes in both cases, so going back from the detail screen does not return
        // to the pay form.
        finish();
    }

    private void startAlipay(final String payParams) {
        if (TextUtils.isEmpty(payParams)) return;
        // Bound to the main looper so handleMessage can show toasts and finish the activity.
        payHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The worker thread below only ever sends what 1.
                if (msg.what == 1) {
                    String resultStatus = new PayResult((String) msg.obj).getResultStatus();
                    // Alipay returns no order number, so a 9000 status calls onPeriodPaid(null):
                    // the caller is still told, but no detail screen opens.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        onPeriodPaid(null);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtil.showToast(ParkMonthlyPayActivity.this, getString(R.string.zhifubao_pay_result_no_sure));
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtil.showToast(ParkMonthlyPayActivity.this, "支付已取消");
                    } else {
                        ToastUtil.showToast(ParkMonthlyPayActivity.this, getString(R.string.pay_failed));
                    }
                }
            }
        };
        // PayTask.pay blocks until the Alipay flow ends, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The second argument is the PayTask flag that shows Alipay's own loading view.
                String result = new PayTask(ParkMonthlyPayActivity.this).pay(payParams, true);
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
        // Stops with a hint when WeChat is missing or does not support this API; the order created
        // on the server is left as it is.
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
        // sendReq only hands the request to WeChat and returns no result here.
        msgApi.sendReq(request);
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        // Only dismisses the dialog; no message is shown and the form stays open for another try.
        LoadingDialog.dismissLoading(this);
    }
}
