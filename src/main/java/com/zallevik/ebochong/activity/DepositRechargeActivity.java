/*
 * Lets the user top up a deposit by Alipay or WeChat Pay. The amount comes from the launching
 * intent, and a GET request to the recharge endpoint returns payment parameters that onSuccess
 * hands to the chosen SDK. selectedPayType is set by the two payment rows and starts as WeChat. It
 * is read both when submitting and again when the response arrives, so the value at response time
 * decides which SDK is launched. Alipay runs on a background thread and reports through
 * PayHandler. WeChat outcomes arrive as a wx_result broadcast to a receiver that is registered on
 * the first WeChat submit and unregistered in onDestroy.
 */
package com.zallevik.ebochong.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.ReceiverUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 充值保证
 */
public class DepositRechargeActivity extends BaseActivity implements JsonVolleyCallback {

    /**
     * Rows for the two payment choices, found in initViews and wired to onClick in initListeners.
     */
    private RelativeLayout zhifubaoLayout;
    private RelativeLayout weixinLayout;
    /**
     * Parallel arrays: index i of payLayoutIds pairs with index i of checkIconIds, and that index
     * equals the selectedPayType value, so updatePayIcons(1) ticks the WeChat row.
     */
    private int[] payLayoutIds = new int[]{R.id.layout_zhifubao, R.id.layout_weixin};
    private int[] checkIconIds = new int[]{R.id.iv_check_icon_1, R.id.iv_check_icon_2};
    /**
     * A value of -1 makes submitRecharge ask the user to choose, but initListeners overwrites it
     * with 1 before any tap can arrive.
     */
    private int selectedPayType = -1;//支付宝：0；微信：1
    /**
     * Created anew for each Alipay attempt in startPayFromParams; the background pay thread posts
     * its result through it.
     */
    private PayHandler payHandler = null;
    /**
     * Read once from the intent in initViews and both shown and sent to the server; a value of 0
     * or less makes submitRecharge refuse with a toast.
     */
    private double rechargeAmount;

    /**
     * Handles the WeChat outcome broadcast. An int extra resp of 0 shows the success toast, and
     * any other value, including the -1 default when the extra is missing, shows the failure
     * toast. Both paths set RESULT_OK and close the page.
     */
    private class WxPayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int resultCode = intent.getIntExtra("resp", -1);
            if (resultCode == 0) {
                ToastUtil.showToast(DepositRechargeActivity.this, getString(R.string.pay_success));
                DepositRechargeActivity.this.setResult(RESULT_OK);
                DepositRechargeActivity.this.finish();
            } else {
                ToastUtil.showToast(DepositRechargeActivity.this, getString(R.string.pay_failed));
                DepositRechargeActivity.this.setResult(RESULT_OK);
                DepositRechargeActivity.this.finish();
            }
        }
    }

    private WxPayResultReceiver wxResultReceiver;

    /**
     * Both amounts default to 0.0 when absent. The tip is built by plain string concatenation, so
     * doubles print in Java's default form, e.g. 200.0, while only the headline amount goes
     * through NumberUtils formatting.
     */
    public void initViews() {
        zhifubaoLayout = (RelativeLayout) findViewById(R.id.layout_zhifubao);
        weixinLayout = (RelativeLayout) findViewById(R.id.layout_weixin);
        TextView depositAmountTv = (TextView) findViewById(R.id.tv_deposit_amount);
        double holdAmount = getIntent().getDoubleExtra("holdAmount", 0.0);//现有押金
        rechargeAmount = getIntent().getDoubleExtra("rechargeAmount", 0.0);//需补充押金
        depositAmountTv.setText(NumberUtils.formatStringAmount(String.valueOf(rechargeAmount), false));
        TextView depositTipTv = (TextView) findViewById(R.id.tv_deposit_tip);
        depositTipTv.setText("租车需押金" + rechargeAmount + getString(R.string.money_unit) + "，现有押金" + holdAmount +
                getString(R.string.money_unit) + "，完成租车15天后可退款");
    }

    /**
     * Must run after initViews because it uses the row layouts found there. It preselects WeChat
     * so the ticked icon and selectedPayType both start at 1.
     */
    public void initListeners() {
        zhifubaoLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        updatePayIcons(1);//默认微信
        selectedPayType = 1;
        Button rechargeBtn = (Button) findViewById(R.id.btn_sure);
        rechargeBtn.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onSafeClick(View v) {
                submitRecharge();
            }
        });
    }

    /**
     * Checks in order: a pay type must be chosen, then the amount must be positive. Only then does
     * it send a request with the channel string the server expects, ALIPAY_MOBILE or WX_APP.
     */
    private void submitRecharge() {
        if (selectedPayType == -1) {
            ToastUtil.showToast(DepositRechargeActivity.this, getString(R.string.select_recharge_way));
        } else {
            if (rechargeAmount > 0) {
                if (selectedPayType == 0) {
                    //支付宝
                    requestRecharge("ALIPAY_MOBILE");
                } else if (selectedPayType == 1) {
                    //微信
                    if (wxResultReceiver == null) {
                        // Registered once, before the first WeChat request goes out, so the result
                        // broadcast can be caught; the null check keeps repeated taps from
                        // registering a second receiver.
                        wxResultReceiver = new WxPayResultReceiver();
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("wx_result");
                        ReceiverUtils.registerAppReceiver(DepositRechargeActivity.this, wxResultReceiver, filter);
                    }
                    requestRecharge("WX_APP");
                }
            } else {
                ToastUtil.showToast(DepositRechargeActivity.this, getString(R.string.recharge_amount_null));
            }
        }
    }

    /**
     * Row taps update selectedPayType and the tick icons together so the two never disagree.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_zhifubao:
                selectedPayType = 0;
                updatePayIcons(selectedPayType);
                break;
            case R.id.layout_weixin:
                selectedPayType = 1;
                updatePayIcons(selectedPayType);
                break;
            case R.id.btn_sure:
                break;
        }
    }

    /**
     * Ticks the icon whose index equals payType and clears the other; a payType outside 0..1, such
     * as -1, clears both.
     */
    private void updatePayIcons(int payType) {
        for (int i = 0; i < payLayoutIds.length; i++) {
            RelativeLayout rl = (RelativeLayout) findViewById(payLayoutIds[i]);
            ImageView iv = (ImageView) findViewById(checkIconIds[i]);
            if (payType == i) {
                iv.setImageResource(R.drawable.icon_pay_yes);
            } else {
                iv.setImageResource(R.drawable.icon_pay_no);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_recharge);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.deposit_recharge));
        initViews();
        initListeners();
    }

    /**
     * Unregisters only if a WeChat submit created the receiver; a session that only used Alipay
     * never registered one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wxResultReceiver != null) {
            unregisterReceiver(wxResultReceiver);
        }
    }


    /**
     * Issues a GET with channelId and rechargeAmount as query parameters, e.g.
     * channelId=WX_APP&rechargeAmount=200.0, under request flag 1. The loading dialog shown first
     * is dismissed in onSuccess or onError.
     */
    private void requestRecharge(String channelId) {
        LoadingDialog.showDelayed(this);
        try {
            JSONObject json = new JSONObject();
            json.put("amount", rechargeAmount);
            json.put("payType", channelId);
            ApiClient.get(this, ApiUrls.depositRecharge + "channelId=" + channelId + "&rechargeAmount=" +
                    rechargeAmount, null, this, 1);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Dispatches on the request flag. Flag 1, the one requestRecharge uses, checks for code 1 and
     * then picks the SDK from selectedPayType. Flag 2 parses Wechat fields from the top level of
     * the response rather than from payParams. Flag 3 closes the page with RESULT_OK, and flag 4
     * passes the response straight to startPayFromParams.
     */
    @Override
    public void onSuccess(JSONObject json, int flag) {
        LoadingDialog.dismissLoading(this);
        switch (flag) {
            case 1:
                try {
                    int code = json.getInt(Constants.codeKey);
                    // A code other than 1 shows the server's message and leaves the page open for
                    // another attempt.
                    if (code == 1) {
                        if (selectedPayType == 0) {//支付宝
                            startPayFromParams(json);
                        } else if (selectedPayType == 1) {//微信
                            try {
                                if (code == 1) {
                                    // WeChat parameters are read from the payParams field of the
                                    // response itself, whereas the Alipay path reads payParams
                                    // nested under data.
                                    Wechat entity = JsonUtils.parseObjectField(json, Wechat.class, "payParams");
                                    startWechatPay(entity);
                                } else {
                                    ToastUtil.showToast(DepositRechargeActivity.this, json.getString(Constants
                                            .msgKey));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        String message = json.getString(Constants.msgKey);
                        ToastUtil.showToast(DepositRechargeActivity.this, message);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 2://微信支付
                try {
                    int code = json.getInt("code");
                    if (code == 1) {
                        Wechat entity = JsonUtils.parseObject(json, Wechat.class);
                        startWechatPay(entity);
                    } else {
                        String message = json.getString(Constants.msgKey);
                        ToastUtil.showToast(DepositRechargeActivity.this, message);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 3:
                setResult(RESULT_OK);
                finish();
                break;
            case 4:
                startPayFromParams(json);
                break;
        }
    }

    /**
     * Only flag 3 closes the page on a network error; for flag 1 the dialog is dismissed and the
     * user can submit again.
     */
    @Override
    public void onError(VolleyError error, int flag) {
        LoadingDialog.dismissLoading(this);
        if (flag == 3) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 启动支付
     *
     * @param json
     */
    private void startPayFromParams(JSONObject json) {
        // The code field is checked again here, which covers the flag 4 path that arrives with no
        // prior check. An empty payParams string ends the attempt silently, with no toast.
        LoadingDialog.dismissLoading(this);
        try {
            int code = json.getInt(Constants.codeKey);
            if (code == 1) {
                JSONObject data = json.getJSONObject("data");
                final String payParams = data.getString("payParams");
                if (payParams == null || payParams.length() == 0) {
                    return;
                }
                // The handler binds to the thread running this method, so handleMessage runs
                // there. PayTask.pay blocks until the Alipay flow ends, so it runs on a separate
                // thread and only the handler touches the activity afterwards.
                payHandler = new PayHandler(DepositRechargeActivity.this);
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(DepositRechargeActivity.this);
                        String result = alipay.pay(payParams, true);

                        Message msg = new Message();
                        // 1 is the only what value PayHandler acts on.
                        msg.what = 1;
                        msg.obj = result;
                        payHandler.sendMessage(msg);
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else {
                String message = json.getString(Constants.msgKey);
                showToast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static and holding only a WeakReference, so a pending payment message does not keep a closed
     * activity alive.
     */
    private static class PayHandler extends Handler {

        private WeakReference<DepositRechargeActivity> activityRef;

        public PayHandler(DepositRechargeActivity activity) {
            activityRef = new WeakReference<DepositRechargeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {//如果弱引用的activity被回收了，上面的activityRef.get()方法就会返回null ，下面就不在执行了。
                return;
            }
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    // The branch depends only on resultStatus. The 8000 branch leaves closing to
                    // ToastUtil.showToastAndFinish and sets no result, while every other branch
                    // sets RESULT_OK, cancellation and failure included.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        /**
                         * 判断支付状态
                         */
                        ToastUtil.showToast(activityRef.get(),
                                activityRef.get().getString(R.string.pay_success));
                        activityRef.get().setResult(RESULT_OK);
                        activityRef.get().finish();
                    } else if (TextUtils.equals(resultStatus, "6001")) {//支付取消
                        ToastUtil.showToast(activityRef.get(),
                                "支付取消");
                        activityRef.get().setResult(RESULT_OK);
                        activityRef.get().finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {//支付结果未知
                        ToastUtil.showToastAndFinish(activityRef.get(),
                                activityRef.get().getString(R.string.zhifubao_pay_result_no_sure));
                    } else {//支付失败
                        ToastUtil.showToast(activityRef.get(),
                                activityRef.get().getString(R.string.pay_failed));
                        activityRef.get().setResult(RESULT_OK);
                        activityRef.get().finish();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 启动微信支付
     *
     * @param entity
     */
    private void startWechatPay(Wechat entity) {
        // Stores the appid and partnerid in static Constants fields, which are shared state
        // outside this activity. This happens first, so the values are stored even when WeChat
        // turns out to be unavailable.
        Constants.wxAppId = entity.getAppid();
        Constants.cachedString = entity.getPartnerid();
        IWXAPI api = WXAPIFactory.createWXAPI(this, entity.getAppid(), false);
        api.registerApp(entity.getAppid());
        boolean idWXAppInstalled = api.isWXAppInstalled();
        boolean idWXAppSupportAPI = api.isWXAppSupportAPI();
        boolean isPaySupported = idWXAppInstalled && idWXAppSupportAPI;
        // Both checks must pass, WeChat installed and supporting the API; otherwise a toast is
        // shown, no request is sent and the page stays open.
        if (!isPaySupported) {
            Toast.makeText(this, "您未安装微信，请先安装微信！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Filled from the server-provided fields except packageValue, which is fixed text. sendReq
        // only hands off to WeChat; this method does not close the page.
        PayReq req = new PayReq();
        req.appId = entity.getAppid();
        req.partnerId = entity.getPartnerid();
        req.prepayId = entity.getPrepayid();
        req.packageValue = "Sign=WXPay";
        req.nonceStr = entity.getNoncestr();
        req.timeStamp = entity.getTimestamp();
        req.sign = entity.getSign();
        api.sendReq(req);
    }

}
