/*
 * Reads an amount and a pay channel, posts them to walletPrePaid, and on a code-1 reply hands the
 * returned pay parameters to the Alipay or WeChat SDK. The request code carries the chosen channel
 * from submitRecharge to onSuccess, so it must stay in step with selectedPayType. Alipay runs on a
 * worker thread and reports back through payHandler on the main looper; only its 9000 status sets
 * RESULT_OK and finishes. The WeChat path sends its request and leaves this screen open.
 */
package com.zallevik.ebochong.activity;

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
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额充值
 * Tops the balance up by Alipay or WeChat: the server answers the pay parameters for the amount,
 * and the balance changes only once that payment succeeds. A paid top-up returns RESULT_OK so
 * MyBalanceActivity reloads the balance.
 */
public class BalanceRechargeActivity extends BaseActivity implements JsonVolleyCallback {

    /**
     * These codes run the reverse of selectedPayType's values: Alipay is 0 there but 1 here.
     * submitRecharge maps one to the other, and onSuccess treats any code other than
     * REQ_PAY_ALIPAY as WeChat.
     */
    private static final int REQ_PAY_WECHAT = 0;
    private static final int REQ_PAY_ALIPAY = 1;

    private EditText amountEdit;
    private ImageView aliPayCheckIcon;
    private ImageView wechatCheckIcon;
    /**
     * Starts on WeChat, so the WeChat tick shows first. Only 0 or 1 is ever assigned, so
     * updatePayIcons always marks exactly one of the two icons.
     */
    private int selectedPayType = 1;//支付宝：0；微信：1
    /**
     * Created anew for each Alipay attempt; the worker thread uses it to post the pay result back.
     */
    private Handler payHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_recharge);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.recharge));
        initViews();
    }

    public void initViews() {
        amountEdit = (EditText) findViewById(R.id.et_recharge_amount);
        amountEdit.setHint("请输入充值金额（元）");
        TextView aliPayText = (TextView) findViewById(R.id.tv_pay_zhifubao);
        aliPayText.setText(getString(R.string.zhifubao));
        TextView wechatText = (TextView) findViewById(R.id.tv_pay_weixin);
        wechatText.setText("微信支付");
        aliPayCheckIcon = (ImageView) findViewById(R.id.iv_check_icon_1);
        wechatCheckIcon = (ImageView) findViewById(R.id.iv_check_icon_2);
        // The two channel labels are handled by this activity's onClick; the submit button instead
        // goes through DebouncedClickListener's onSafeClick.
        aliPayText.setOnClickListener(this);
        wechatText.setOnClickListener(this);
        updatePayIcons();

        Button rechargeButton = (Button) findViewById(R.id.btn_sure);
        rechargeButton.setText(getString(R.string.recharge));
        rechargeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                submitRecharge();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay_zhifubao:
                selectedPayType = 0;
                updatePayIcons();
                break;
            case R.id.tv_pay_weixin:
                selectedPayType = 1;
                updatePayIcons();
                break;
        }
    }

    private void updatePayIcons() {
        aliPayCheckIcon.setImageResource(selectedPayType == 0 ? R.drawable.icon_pay_yes : R.drawable.icon_pay_no);
        wechatCheckIcon.setImageResource(selectedPayType == 1 ? R.drawable.icon_pay_yes : R.drawable.icon_pay_no);
    }

    /**
     * Blank or non-numeric input throws and is treated as 0, so it fails the same check as a zero
     * or negative amount. For "50" with Alipay selected, the request carries amount 50.0 and
     * channel ALIPAY_MOBILE.
     */
    private void submitRecharge() {
        double amount;
        try {
            amount = Double.parseDouble(amountEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            ToastUtil.showToast(this, getString(R.string.recharge_amount_null));
            return;
        }
        LoadingDialog.showDelayed(this);
        try {
            JSONObject params = new JSONObject();
            params.put("amount", amount);
            params.put("channelId", selectedPayType == 0 ? "ALIPAY_MOBILE" : "WX_APP");
            ApiClient.post(this, ApiUrls.walletPrePaid, params, this, selectedPayType == 0 ? REQ_PAY_ALIPAY : REQ_PAY_WECHAT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        LoadingDialog.dismissLoading(this);
        if (response == null) return;
        try {
            if (response.getInt(Constants.codeKey) != 1) {
                showToast(response.getString(Constants.msgKey));
                return;
            }
            if (requestCode == REQ_PAY_ALIPAY) {
                startAlipay(response.getJSONObject("data").getString("payParams"));
            } else {
                startWechatPay(JsonUtils.parseObject(response, Wechat.class, "payParams"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startAlipay(final String payParams) {
        // An empty parameter string returns before any handler or thread is created.
        if (TextUtils.isEmpty(payParams)) return;
        // Bound to the main looper, so the toasts, setResult and finish below run on the UI thread
        // even though the result comes from the worker thread.
        payHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    String resultStatus = new PayResult((String) msg.obj).getResultStatus();
                    // In Alipay's result codes, 9000 is success, 8000 means the outcome is not yet
                    // confirmed, and 6001 means the user cancelled. Neither 8000 nor 6001 closes
                    // the screen, and any other status is reported as failed.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToast(BalanceRechargeActivity.this, getString(R.string.pay_success));
                        setResult(RESULT_OK);
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtil.showToast(BalanceRechargeActivity.this, getString(R.string.zhifubao_pay_result_no_sure));
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtil.showToast(BalanceRechargeActivity.this, "支付已取消");
                    } else {
                        ToastUtil.showToast(BalanceRechargeActivity.this, getString(R.string.pay_failed));
                    }
                }
            }
        };
        // PayTask.pay blocks until the Alipay flow ends, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The second argument true asks the SDK to show its own loading view. The raw
                // result string is parsed by PayResult later, on the main thread.
                String result = new PayTask(BalanceRechargeActivity.this).pay(payParams, true);
                Message msg = new Message();
                // handleMessage acts only on what == 1.
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        }).start();
    }

    private void startWechatPay(Wechat wechat) {
        // A null Wechat returns quietly, with no toast.
        if (wechat == null) return;
        // The app id and partner id go into static Constants fields, which outlive this activity.
        Constants.wxAppId = wechat.getAppid();
        Constants.cachedString = wechat.getPartnerid();
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, wechat.getAppid(), false);
        msgApi.registerApp(wechat.getAppid());
        // Without an installed WeChat that supports the pay API, the user gets a toast and no
        // request is sent.
        if (!(msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI())) {
            Toast.makeText(this, R.string.tip_no_wechat, Toast.LENGTH_SHORT).show();
            return;
        }
        PayReq request = new PayReq();
        request.appId = wechat.getAppid();
        request.partnerId = wechat.getPartnerid();
        request.prepayId = wechat.getPrepayid();
        // Sign=WXPay is the fixed package value that WeChat app pay expects. The other fields are
        // copied one-to-one so the server's sign still covers them.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = wechat.getNoncestr();
        request.timeStamp = wechat.getTimestamp();
        request.sign = wechat.getSign();
        // sendReq only hands the request to WeChat; this method sets no result and does not finish
        // the activity.
        msgApi.sendReq(request);
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        LoadingDialog.dismissLoading(this);
    }
}
