/*
 * Pays for a long-rent order with Alipay or WeChat and shows its charges. The charge entity
 * arrives as an intent extra, and initViews uses it to fill the summary views. The two selector
 * handlers set selectedPayMethod, and onClick_Pay asks the server for payment parameters through
 * requestPayment. The reply comes back to onSuccess with a type code that routes it to dealAlipay
 * or dealWX. Alipay runs on a worker thread and posts its result to payHandler, while WeChat
 * results are picked up by a receiver listening for the wx_result action; either success opens the
 * waiting-for-pickup order detail screen with the same order number.
 */
package com.zallevik.ebochong.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.LongRentChargeEntity;
import com.zallevik.ebochong.Bean.Wechat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.com.alipay.sdk.pay.PayResult;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.utils.BitmapCache;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.ReceiverUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class LongRentPayActivity extends BaseActivity implements JsonVolleyCallback {

    private LinearLayout rightTextLayout;
    private TextView rightContentView;
    /**
     * Charge details passed in under the rentChargeEntity extra and read once in initViews. Every
     * payment path takes its order number from here. It stays null if the extra is missing.
     */
    private LongRentChargeEntity rentChargeEntity;

    private TextView carTypeNameView;
    private TextView takeTimeView;
    private TextView returnTimeView;
    private TextView rentTermView;
    private TextView rentPriceView;
    private TextView rentDepositView;
    private TextView violationDepositView;
    private TextView rentAmountView;
    private TextView settlementAmountView;

    private ImageView carTypeImage;
    ImageView aliCheckIcon;
    ImageView wechatCheckIcon;//微信
    private ImageLoader imageLoader;
    /**
     * The queue is created only when the entity has car images, so it may be null; onDestroy
     * checks for that before stopping it.
     */
    private RequestQueue mQueue;


    /**
     * Built by createPayHandler on the main looper, so the Alipay result posted from the worker
     * thread is handled on the UI thread.
     */
    private Handler payHandler;
    WxPayResultReceiver wxResultReceiver;

    /**
     * Called from onCreate so WeChat results can arrive for as long as the activity lives;
     * onDestroy unregisters the same receiver.
     */
    private void registerWxResultReceiver() {
        wxResultReceiver = new WxPayResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wx_result");
        ReceiverUtils.registerAppReceiver(this, wxResultReceiver, intentFilter);
    }

    private class WxPayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only 0 counts as success. Any other value, including the -1 default when the resp
            // extra is absent, shows the cancelled message.
            int i = intent.getIntExtra("resp", -1);
            if (i == 0) {
                // Success marks the result OK for the caller and opens the order detail screen
                // with show_dialog set; this activity is not finished here.
                LongRentPayActivity.this.setResult(RESULT_OK);
                Intent intent2 = new Intent(LongRentPayActivity.this, LongRentCarWaiteGetCarOrderDetailActivity.class);
                intent2.putExtra("orderNo", rentChargeEntity.getOrderNo());
                intent2.putExtra("show_dialog", true);
                startActivity(intent2);
            } else {
                ToastUtil.showToast(LongRentPayActivity.this, "支付已取消");
            }
        }
    }

    //创建支付处理器
    private void createPayHandler(){
        // Each call replaces payHandler. dealAlipay calls this before starting the payment thread,
        // so the thread always has a handler to post to.
        payHandler = new Handler(this.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // What 1 is the only message the payment thread sends; its obj is the raw result
                // string from PayTask.pay.
                if (msg.what == 1) {
                    //支付结果的处理
                    String resultStatus = new PayResult((String) msg.obj).getResultStatus();
                    // Status 9000 takes the success path and 8000 shows the result-being-confirmed
                    // message. Every other status, including a null one, shows payment failed.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        setResult(RESULT_OK);
                        Intent intent = new Intent(LongRentPayActivity.this, LongRentCarWaiteGetCarOrderDetailActivity.class);
                        intent.putExtra("orderNo", rentChargeEntity.getOrderNo());
                        intent.putExtra("show_dialog", true);
                        startActivity(intent);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(LongRentPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LongRentPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

    }

    /**
     * 数据初始化
     */
    public void initViews() {

        rightTextLayout = (LinearLayout) findViewById(R.id.ll_right_text);
        rightTextLayout.setVisibility(View.VISIBLE);
        rightContentView = (TextView) findViewById(R.id.tv_right_content);
        rightContentView.setText(getString(R.string.customer_service));

        carTypeImage = (ImageView) findViewById(R.id.iv_car_type);
        carTypeNameView = (TextView) findViewById(R.id.tv_cartype_name);
        takeTimeView = (TextView) findViewById(R.id.tv_take_time);
        returnTimeView = (TextView) findViewById(R.id.tv_return_time);
        rentTermView = (TextView) findViewById(R.id.tv_rent_term);
        rentPriceView = (TextView) findViewById(R.id.tv_rent_price);
        rentDepositView = (TextView) findViewById(R.id.tv_rent_deposit);
        violationDepositView = (TextView) findViewById(R.id.tv_rent_violation);
        rentAmountView = (TextView) findViewById(R.id.tv_rent_amount);
        settlementAmountView = (TextView) findViewById(R.id.tv_settlement_amount);

        aliCheckIcon = (ImageView) findViewById(R.id.iv_check_icon_1);
        wechatCheckIcon = (ImageView) findViewById(R.id.iv_check_icon_2);

        // If the extra is absent the views keep their layout text and no image is loaded.
        rentChargeEntity = (LongRentChargeEntity) getIntent().getSerializableExtra("rentChargeEntity");
        if (null != rentChargeEntity) {
            carTypeNameView.setText(rentChargeEntity.getCarBrandName() + rentChargeEntity.getCarTypeName());
            takeTimeView.setText(DateUtil.formatClockHm(rentChargeEntity.getApplyUseBeginDate()));
            returnTimeView.setText(DateUtil.formatClockHm(rentChargeEntity.getApplyUseEndDate()));
            // The term is shown in parentheses with the day unit, e.g. a rent term of 30 gives
            // (30天).
            rentTermView.setText("(" + rentChargeEntity.getRentTerm() + "天)");
            rentPriceView.setText("¥ " +  rentChargeEntity.getRentPrice());
            rentDepositView.setText("¥ " + rentChargeEntity.getCarDeposit());
            violationDepositView.setText("¥ " + rentChargeEntity.getViolationDeposit());
            rentAmountView.setText("¥ " +  rentChargeEntity.getFeeTotal());
            // The settlement total is shown without the currency prefix, unlike the amount line
            // above.
            settlementAmountView.setText(rentChargeEntity.getFeeTotal() + "");

            // The image path is appended to the car image base URL. The default car drawable is
            // shown while loading and on error.
            if (rentChargeEntity.getCarImages() != null) {
                mQueue = Volley.newRequestQueue(this);
                imageLoader = new ImageLoader(mQueue, new BitmapCache());
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(carTypeImage, R.drawable.moren_cheliangtu, R.drawable.moren_cheliangtu);
                imageLoader.get(Constants.carImageUrl + rentChargeEntity.getCarImages(), listener);
            }
        }
    }

    /**
     * 0 selects WeChat, which is the default, and 1 selects Alipay; the two selector handlers keep
     * the check icons in step with it.
     */
    int selectedPayMethod = 0;

    public void onClick_Ali(View view) {
        selectedPayMethod = 1;
        aliCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_yes));
        wechatCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
    }

    public void onClick_Customer_Service(View view) {
        // Opens the dialer with a fixed number rather than placing a call. It does so only when
        // some app can handle the dial intent, so devices without a dialer do nothing.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:400-000-0000");
        intent.setData(data);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 付款.
     *
     */
    public void onClick_Pay(View view) {
        try {
            // Only the Alipay path rejects a total of 0 or less; any other selectedPayMethod value
            // requests a WeChat payment. If the entity is null, the resulting NullPointerException
            // is caught and only printed.
            if (selectedPayMethod == 1) {
                if (rentChargeEntity.getFeeTotal() > 0)
                    requestPayment(rentChargeEntity.getOrderNo(), "ALIPAY_MOBILE", false);
                else
                    ToastUtil.showToast(LongRentPayActivity.this, "支付金额不能为0！");
            } else {
                requestPayment(rentChargeEntity.getOrderNo(), "WX_APP", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick_Wechat(View view) {
        selectedPayMethod = 0;
        aliCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
        wechatCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_yes));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_rent_pay);
        initTitleBar(this, "支付");
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initViews();

        registerWxResultReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mQueue != null)
            mQueue.stop();
        if (wxResultReceiver != null)
            unregisterReceiver(wxResultReceiver);
    }

    private void onWechatPay(Wechat wechat) {
        // The app id and partner id are written to shared Constants fields before the request,
        // making them visible outside this activity.
        Constants.wxAppId = wechat.getAppid();
        Constants.cachedString = wechat.getPartnerid();
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, wechat.getAppid(), false);
        msgApi.registerApp(wechat.getAppid());
        // Both the installed check and the API-support check must pass; otherwise a tip is shown
        // and no request is sent.
        boolean isPaySupported = msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI();

        if (!isPaySupported) {
            //未安装微信
            Toast.makeText(this, R.string.tip_no_wechat,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        PayReq request = new PayReq();
        request.appId = wechat.getAppid();
        request.partnerId = wechat.getPartnerid();
        request.prepayId = wechat.getPrepayid();
        // Fixed package value for the WeChat app-pay request; every other field comes from the
        // server's payParams.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = wechat.getNoncestr();
        request.timeStamp = wechat.getTimestamp();
        request.sign = wechat.getSign();
        // sendReq returns without the payment outcome; this activity learns the outcome only
        // through WxPayResultReceiver.
        msgApi.sendReq(request);
    }

    @Override
    public void onError(VolleyError error, int type) {
    }

    @Override
    public void onSuccess(JSONObject response, int type) {
        // The type comes from requestPayment, with 0 for WeChat and 1 for Alipay. Any other type
        // only dismisses the loading dialog.
        LoadingDialog.dismissLoading(this);
        switch (type) {
            case 0:
                dealWX(response);
                break;
            case 1:
                dealAlipay(response);
                break;
        }
    }

    private void dealWX(JSONObject json) {
        try {
            Wechat wxEntity;
            // A code of 1 means the server produced payment parameters, which are parsed from the
            // payParams key into a Wechat object. Any other code shows the server's message.
            if (json.getInt(Constants.codeKey) == 1) {
                wxEntity = JsonUtils.parseObject(json, Wechat.class, "payParams");
                onWechatPay(wxEntity);
            } else {
                showToast(json.getString(Constants.msgKey));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestPayment(String orderNo, String payMethod, boolean isWithDeposit) {
        LoadingDialog.showLoading(LongRentPayActivity.this);
        // The order number is appended to the path and the channel passed as channelId, e.g. order
        // A1 with ALIPAY_MOBILE gives payLongRentOrder + A1?channelId=ALIPAY_MOBILE.
        String url = ApiUrls.payLongRentOrder + orderNo + "?channelId=" + payMethod;

        // The callback type is 1 only for ALIPAY_MOBILE. WX_APP and any other channel map to 0, so
        // dealWX handles their replies.
        ApiClient.get(LongRentPayActivity.this, url, null, this, (!"WX_APP".equals(payMethod) ? ("ALIPAY_MOBILE".equals(payMethod) ? 1 : 0) : 0));
    }

    private void dealAlipay(final JSONObject json) {
        LoadingDialog.dismissLoading(LongRentPayActivity.this);
        try {
            if (json.getInt(Constants.codeKey) == 1) {
                try {
                    // Alipay parameters sit under data.payParams and are handed to PayTask as they
                    // are.
                    final String payParams = json.getJSONObject("data").getString("payParams");
                    createPayHandler();  //又创建了一次handler
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(LongRentPayActivity.this);
                            // 调用支付接口，获取支付结果
                            String result = alipay.pay(payParams, true);

                            // PayTask.pay blocks until the Alipay flow ends, so it runs on this
                            // worker thread. The result is then posted to the main-thread handler
                            // as message 1.
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            payHandler.sendMessage(msg);
                        }
                    };

                    // A new thread is started for each payment attempt; nothing joins or cancels
                    // it.
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast(json.getString(Constants.msgKey));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
