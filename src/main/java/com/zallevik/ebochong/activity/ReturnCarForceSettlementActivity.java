/*
 * Shows the settlement for a rental order and lets the user pay it by Alipay, WeChat or enterprise
 * balance. Order details come from a serialized "car" extra. If that extra is absent, they come
 * from a server query by the "orderNo" extra, and showRentInfo renders them. Each pay request goes
 * through ApiClient with a request code, which onSuccess uses to route the reply to the matching
 * payment flow. Alipay results return through a main-looper Handler and WeChat results through a
 * "wx_result" broadcast, while balance payments complete on the server reply; success on any path
 * finishes with RESULT_OK.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.CarInfoRent;
import com.zallevik.ebochong.Bean.Wechat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.com.alipay.sdk.pay.PayResult;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.ReceiverUtils;
import com.zallevik.ebochong.utils.MoneyUtils;
import com.zallevik.ebochong.view.LoadingDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network replies arrive in onSuccess and onError with the request code passed to ApiClient, so
 * each request code used here needs a case there.
 */
public class ReturnCarForceSettlementActivity extends BaseActivity implements JsonVolleyCallback {
    ImageView checkIconAli;
    ImageView checkIconWechat;
    ImageView checkIconEnterprise;
    ImageView enterpriseIcon;
    /**
     * Selected method: 1 is Alipay, 2 is WeChat and 3 is enterprise balance. Starting at 2 means
     * WeChat is used if the user picks nothing.
     */
    int payType = 2;
    /**
     * Null until it is loaded from the intent or from the request-code-4 reply; onClick_Pay does
     * nothing while it is null.
     */
    CarInfoRent rentCarInfo;
    /**
     * Created in onCreate and unregistered in onDestroy.
     */
    PayResultReceiver payResultReceiver;

    private RelativeLayout enterpriseLayout;
    private TextView enterpriseBalanceText;
    /**
     * Stays false when the order has no enterprise balance, which makes the enterprise option
     * ignore taps.
     */
    private boolean enterprisePayable;

    /**
     * Fills the screen from rentCarInfo, so that field must be non-null; it is called from
     * initViews or after the order query succeeds.
     */
    public void showRentInfo(){
        // The enterprise option is made visible only when the order carries a balance; otherwise
        // the layout keeps the state set in the layout file.
        if(rentCarInfo.getEnterpriseBalance() != null){
            enterpriseLayout.setVisibility(View.VISIBLE);
            enterpriseBalanceText.setText("企业余额支付（" + rentCarInfo.getEnterpriseBalance() + "）元");
            Double enterpriseBalance = rentCarInfo.getEnterpriseBalance();
            Double shouldPayAmount = rentCarInfo.getShouldPayAmount();
            // The option is payable when subtractBoxed of balance and amount due is zero or more.
            // Otherwise it is greyed out and its check icon gets the grey drawable.
            if(MoneyUtils.subtractBoxed(enterpriseBalance,shouldPayAmount)>=0){
                enterprisePayable = true;
            }else{
                enterprisePayable=false;
                enterpriseBalanceText.setTextColor(ContextCompat.getColor(this, R.color.text_999999));
                enterpriseIcon.setImageResource(R.drawable.jiesuan_icon_nor);
                checkIconEnterprise.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no_gray));
            }
        }
        String plateNum = rentCarInfo.getPlateNo();
        TextView mileageText = (TextView) findViewById(R.id.tv_mileage);
        // Mileage is shown with one decimal place and left unset when null.
        if(rentCarInfo.getMileage()!=null)
            mileageText.setText(NumberUtils.formatScaled(Double.valueOf(rentCarInfo.getMileage()),1)+"公里");
        TextView sumText = (TextView) findViewById(R.id.tv_scf_l);
        sumText.setText("时长费(" + DateUtil.formatDuration(Long.parseLong(NumberUtils.zeroIfEmpty(rentCarInfo.getServiceTime()))) + ")");
        ((TextView) findViewById(R.id.tv_plate_num)).setText(NumberUtils.emptyIfNull(plateNum));
        ((TextView) findViewById(R.id.tv_start_time)).setText(NumberUtils.emptyIfNull(DateUtil.formatClockHm(Long.parseLong(rentCarInfo.getUseStartTime()))));
        TextView endTimeText = (TextView) findViewById(R.id.tv_end_time);
        if(rentCarInfo.getUseEndTime()!=null)
            endTimeText.setText(NumberUtils.emptyIfNull(DateUtil.formatClockHm(Long.parseLong(rentCarInfo.getUseEndTime()))));
        ((TextView) findViewById(R.id.tv_all_cost)).setText("¥" + NumberUtils.emptyIfNull("" + NumberUtils.roundDouble(rentCarInfo.getOrderAmount(), 2)));
        TextView timeAmount = (TextView) findViewById(R.id.tv_time_cost);
        // An empty or null time amount shows as ¥0 without being parsed, since Double.valueOf
        // would throw on an empty string.
        String amount = NumberUtils.emptyIfNull(rentCarInfo.getTimeAmount());
        timeAmount.setText("¥"+ (amount.length() == 0 ? "0" : NumberUtils.roundDouble(Double.valueOf(amount),2)));
        ((TextView) findViewById(R.id.tv_settlement_amount)).setText("¥"+NumberUtils.roundDouble(Double.valueOf(rentCarInfo.getShouldPayAmount()),2));
    }

    /**
     * Shows the loading dialog and queries the unpaid order by the "orderNo" extra. The reply
     * comes back as request code 4 and is rendered from onSuccess.
     */
    public void requestRentInfo(){
        LoadingDialog.showDelayed(this);
        ApiClient.get(this, ApiUrls.queryWaitPayOrderByOrderNo + getIntent().getStringExtra("orderNo"),null,this,4);
    }

    public void initViews(){
        // 设置单击事件
        ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
        enterpriseLayout = (RelativeLayout) findViewById(R.id.layout_enterprise);
        enterpriseBalanceText = (TextView) findViewById(R.id.tv_enterprise_balance);
        TextView  titleTextYes = (TextView) findViewById(R.id.tv_title_name);

        // 返回按钮
        ivReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Leaving by the back arrow also reports RESULT_OK to the caller, the same as a
                // completed payment.
                setResult(RESULT_OK);
                finish();
            }
        });
        checkIconAli = (ImageView) findViewById(R.id.iv_check_icon_1);
        checkIconWechat = (ImageView) findViewById(R.id.iv_check_icon_2);
        checkIconEnterprise = (ImageView) findViewById(R.id.iv_check_icon_3);
        enterpriseIcon = (ImageView) findViewById(R.id.iv_enterprise);
        // getExtras() must be non-null here; a missing "car" entry falls through to the server
        // query below.
        rentCarInfo = (CarInfoRent)getIntent().getExtras().getSerializable("car");

        if(rentCarInfo!=null) {
            showRentInfo();
        }else{
            requestRentInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen started from here that returns OK closes this one with OK too, passing the
        // result up to the caller.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    // 单击支持支付宝支付事件
    public void onClick_Ali(View view) {
        payType = 1;
        checkIconAli.setImageDrawable(ContextCompat.getDrawable(this,
                R.drawable.icon_pay_yes));
        checkIconWechat.setImageDrawable(ContextCompat.getDrawable(this,
                R.drawable.icon_pay_no));
        // When the enterprise option is not payable, its icon keeps the grey drawable set in
        // showRentInfo, so it is reset only when payable.
        if (enterprisePayable)
            checkIconEnterprise.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
    }

    // 单击联系客服
    public void onClick_Connect(View view) {
        CommonUtils.dialServicePhone(this);
    }

    // 单击支持余额支付事件
    public void onClick_Enterprise(View view) {
        // Taps are ignored unless showRentInfo found the balance sufficient, so payType can reach
        // 3 only in that case.
        if(enterprisePayable){
            payType = 3;
            checkIconAli.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.icon_pay_no));
            checkIconWechat.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.icon_pay_no));
            checkIconEnterprise.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.icon_pay_yes));
        }
    }

    // 单击立即支付事件
    public void onClick_Pay(View view) {
        // Guards against a tap before the order has loaded.
        if (rentCarInfo == null) {
            return;
        }
        // Each method maps to a channel id and a request code that picks the reply handler: Alipay
        // uses 3, balance uses 5 and WeChat uses 0. For example, WeChat on order "A1" requests
        // payRentOrder + "A1?channelId=WX_APP", and the reply reaches handlePayResponse.
        if (payType == 1) {
            // Only the Alipay path checks for a zero order amount; it shows a toast instead of
            // sending the request.
            if(rentCarInfo.getOrderAmount()!=0)
                requestPay(rentCarInfo.getOrderNo(),"ALIPAY_MOBILE",3);
            else
                 ToastUtil.showToast(this,"支付金额不能为0！");
        } else if(payType == 3){
            requestPay(rentCarInfo.getOrderNo(),"SDWX_ACCOUNT",5);
        } else {
            requestPay(rentCarInfo.getOrderNo(),"WX_APP",0);
        }
    }

    // 单击还车规则事件
    public void onClick_Rule(View view){
        Intent intent = new Intent(ReturnCarForceSettlementActivity.this, QuestionActivity.class);
        startActivity(intent);
    }

    // 单击微信支付事件
    public void onClick_Wechat(View view) {
        payType = 2;
        checkIconAli.setImageDrawable(ContextCompat.getDrawable(this,
                R.drawable.icon_pay_no));
        checkIconWechat.setImageDrawable(ContextCompat.getDrawable(this,
                R.drawable.icon_pay_yes));
        if (enterprisePayable)
            checkIconEnterprise.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_car_force_settlement);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.rent_car_pay));
        initViews();
        // The receiver is registered once per creation and released in onDestroy.
        registerWxReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payResultReceiver != null) {
            unregisterReceiver(payResultReceiver);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key, like the back arrow, finishes with RESULT_OK.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        }
        return false;

    }

    /**
     * Used only for Alipay results and null until an Alipay payment starts.
     */
    private Handler payHandler;

    // 注册微信支付回调广播
    private void registerWxReceiver() {
        // Receives the "wx_result" broadcast, which carries the WeChat outcome as the "resp" int
        // extra.
        payResultReceiver = new PayResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wx_result");
        ReceiverUtils.registerAppReceiver(this, payResultReceiver, intentFilter);
    }

    // 初始化支付宝支付Handler
    private void initPayHandler() {
        // Bound to the main looper so that result handling, toasts and finish run on the UI thread
        // although the payment runs on a worker thread.
        payHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // msg.obj is the raw result string returned by PayTask.pay.
                        PayResult payResult = new PayResult((String) msg.obj);
                        String resultStatus = payResult.getResultStatus();
                        if (TextUtils.equals(resultStatus, "9000")) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // 判断resultStatus 为非"9000"则代表可能支付失败
                            // "8000"代表支付结果还在等待确认
                            if (TextUtils.equals(resultStatus, "8000")) {
                                Toast.makeText(ReturnCarForceSettlementActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                            } else {
                                // 其他值就可以判断为支付失败
                                Toast.makeText(ReturnCarForceSettlementActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                            }
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        // The dialog is dismissed for every reply before the request code is dispatched.
        LoadingDialog.dismissLoading(this);
        switch (requestCode) {
            // Code 0 is the WeChat pay request, 3 is Alipay, 4 is the order query and 5 is the
            // balance payment. Code 1 finishes with OK, and code 2 only shows the server message.
            case 0:
                handlePayResponse(response);
                break;
            case 1:
                finishWithResult(response);
                break;
            case 2:
                try {
                    showToast(response.getString(Constants.msgKey));
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 3:
                handleAlipayResponse(response);
                break;
            case 4:
                try{
                    // A code field of 1 means success here, as in the other handlers; otherwise
                    // the server message is shown. Any parse failure is only logged.
                    if(response.getInt(Constants.codeKey) == 1){
                        rentCarInfo = JsonUtils.parseData(response, CarInfoRent.class);
                        if(rentCarInfo != null){
                            showRentInfo();
                        }
                    } else {
                        showToast(response.getString(Constants.msgKey));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 5:
                try{
                    // A balance payment completes on the server reply alone, with no SDK step in
                    // between.
                    if(response.getInt(Constants.codeKey) == 1){
                        setResult(RESULT_OK);
                        finish();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Ignores the response and closes with RESULT_OK.
     */
    private void finishWithResult(JSONObject response) {
        setResult(RESULT_OK);
        finish();
    }

    private void startWechatPay(Wechat wechat) {
        // The app id and partner id are stored in static fields of Constants, where other code can
        // read them after this screen hands off to WeChat.
        Constants.wxAppId = wechat.getAppid();
        Constants.cachedString = wechat.getPartnerid();

        // Registers the app id with the WeChat API. It stops with a toast when WeChat is not
        // installed or does not support the API.
        IWXAPI wxAPI = WXAPIFactory.createWXAPI(this, wechat.getAppid(), false);
        wxAPI.registerApp(wechat.getAppid());
        boolean isOK = false;
        if ((wxAPI.isWXAppInstalled()) && (wxAPI.isWXAppSupportAPI())) {
            isOK = true;
        }
        if (!isOK) {
            Toast.makeText(this, R.string.tip_no_wechat, Toast.LENGTH_SHORT).show();
            return;
        }
        PayReq localPayReq = new PayReq();
        localPayReq.appId = wechat.getAppid();
        localPayReq.partnerId = wechat.getPartnerid();
        localPayReq.prepayId = wechat.getPrepayid();
        // All request fields are copied from the server's payParams except the package value,
        // which is fixed.
        localPayReq.packageValue = "Sign=WXPay";
        localPayReq.nonceStr = wechat.getNoncestr();
        localPayReq.timeStamp = wechat.getTimestamp();
        localPayReq.sign = wechat.getSign();
        // The outcome is not returned here; it arrives later through the "wx_result" broadcast
        // handled by PayResultReceiver.
        wxAPI.sendReq(localPayReq);
    }

    /**
     * The payType parameter is the channel id string, not the int field of the same name. Status
     * becomes the request code that onSuccess switches on.
     */
    private void requestPay(String orderNo,String payType,int status){
        LoadingDialog.showDelayed(this);
        ApiClient.get(this, ApiUrls.payRentOrder + orderNo + "?channelId="+payType, null, this, status);
    }

    private void handlePayResponse(JSONObject response) {
        try {
            if (response.getInt(Constants.codeKey) == 1) {
                // The "payParams" field is parsed into a Wechat object. Its paymentNo is recorded
                // on the order before WeChat is launched.
                Wechat wechat = JsonUtils.parseDataField(response,
                        Wechat.class, "payParams");
                rentCarInfo.setPaymentNo(wechat.getPaymentNo());
                startWechatPay(wechat);
            } else {
                showToast(response.getString(Constants.msgKey));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleAlipayResponse(JSONObject response) {
        LoadingDialog.dismissLoading(this);
        try {
            if (response.getInt(Constants.codeKey) == 1) {
                // Reads data.payParams as the Alipay order string; an empty value returns without
                // starting a payment.
                final String payParams = response.getJSONObject("data").getString("payParams");
                if(payParams == null || payParams.length()==0){
                    return;
                }
                // The handler is created before the thread starts, so payHandler is already set
                // when the worker posts its message.
                initPayHandler();
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(ReturnCarForceSettlementActivity.this);
                        // PayTask.pay blocks until the user finishes in Alipay, which is why it
                        // runs off the UI thread. Its result is posted as message 1.
                        String result = alipay.pay(payParams,true);

                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        payHandler.sendMessage(msg);
                    }
                };
                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else {
                showToast(response.getString(Constants.msgKey));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onError(VolleyError error, int requestCode) {
        LoadingDialog.dismissLoading(this);
    }

    private class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The default of -1 applies when the extra is missing, so only an explicit 0 counts as
            // success. Any other value shows a failure toast and keeps the screen open.
            int result = intent.getIntExtra("resp", -1);
            if (result == 0) {
                ReturnCarForceSettlementActivity.this.setResult(RESULT_OK);
                ReturnCarForceSettlementActivity.this.setResult(RESULT_OK);
                ReturnCarForceSettlementActivity.this.finish();
            } else {
                ToastUtil.showToast(ReturnCarForceSettlementActivity.this,"支付失败");
            }
        }
    }
}
