/*
 * Runs a web shop page in a WebView and turns JavaScript calls from it into native actions, mainly
 * payments. The page calls goPay, goPayEnergy or yijianPay with a JSON order. Each stores the
 * channel and return URL, sets payType and posts the order with request code 1, 2 or 3. onSuccess
 * passes the reply to handleOrderResponse, which appends the returned paymentNo to the return URL
 * and starts the Alipay or WeChat flow chosen by payChannel. When payment ends, the Alipay handler
 * or WxResultReceiver loads the return URL for the current payType. payType, payChannel, payUrl
 * and energyPayUrl are shared by all these steps, so a second order started before the first ends
 * overwrites them.
 */
package com.zallevik.ebochong.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.amap.api.location.AMapLocationClient;
import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.Wechat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.com.alipay.sdk.pay.PayResult;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ReceiverUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.view.TipDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JsonVolleyCallback so every ApiClient request sent from here answers on this
 * activity, where the request code tells the three payment kinds apart.
 */
public class HtmlBuyCarActivity extends BaseActivity implements JsonVolleyCallback {

    WebView webView = null;
    /**
     * Start URL from the "url" intent extra; isTrustedUrl compares each page's host against the
     * host of this value.
     */
    String url = null;
    private String payUrl;// 购车支付成功后跳转的链接
    private String energyPayUrl;// 购能支付成功后跳转的链接
    /**
     * Last paymentNo from the server; handleOrderResponse appends it to payUrl or energyPayUrl.
     */
    private String paymentNo;

    WxResultReceiver wxResultReceiver;

    private int payType; // 1购车，2购能，3一键支付
    /**
     * Channel id sent by the page; it is compared case-insensitively with ALIPAY_MOBILE and
     * WX_APP, and any other value starts no payment.
     */
    private String payChannel;

    /**
     * Rebuilt by createPayHandler on the main looper before each Alipay thread starts, so the
     * result posted from that thread is handled on the UI thread.
     */
    private Handler payHandler;
    private AMapLocationClient locationClient;
    /**
     * Written in onPageStarted and read from JsBridge methods, which WebView runs on its own
     * background thread; volatile makes the latest write visible there.
     */
    private volatile String currentPageUrl;

    /**
     * Returns true only when both URLs are non-null and pageUrl has the same host as the start
     * URL, ignoring case; scheme, port and path are not compared. So hosts "Shop" and "shop"
     * match, and a start URL with no host gives false.
     */
    private boolean isTrustedUrl(String pageUrl) {
        if (url == null || pageUrl == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }

    /**
     * Registers the receiver through ReceiverUtils for the wx_result action, which carries the
     * WeChat payment outcome in the integer extra resp.
     */
    private void registerWxReceiver() {
        wxResultReceiver = new WxResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("wx_result");
        ReceiverUtils.registerAppReceiver(this, wxResultReceiver, filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_buycar);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initWebView();
        registerWxReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wxResultReceiver != null) {
            unregisterReceiver(wxResultReceiver);
        }
        // Stops the AMap assistant location that initWebView started on the WebView.
        if (locationClient != null) {
            locationClient.stopAssistantLocation();
        }
    }

    /**
     * Back is passed to the page's goBack() script instead of closing the screen at once.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Build.VERSION.SDK_INT >= 19) {
                // On API 19 and up the script's answer can be read, so the key is consumed by
                // returning true and the callback alone decides whether to finish.
                webView.evaluateJavascript("goBack()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        try {

                            // A page with no goBack(), or one that returns nothing, answers
                            // nothing; the screen then closes, as it does below API 19.
                            if (NumberUtils.isBlankOrNull(s)) {
                                finish();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return true;
            }
            // Below API 19 the script is fired through a javascript: URL with no answer to read,
            // and super then handles the key as usual.
            webView.loadUrl("javascript:goBack()");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the start URL, applies all WebView settings, clients and bridges, and only then loads
     * the URL. A missing extra leaves a configured but empty WebView.
     */
    public void initWebView() {

        url = getIntent().getStringExtra("url");
        locationClient = new AMapLocationClient(getApplicationContext());
        webView = (WebView) findViewById(R.id.wv_find);
        // Binds AMap assistant location to this WebView; onDestroy stops it.
        locationClient.startAssistantLocation(webView);
        //window.open(); 和 在 location 字段设置 _blank 的超链 的代码都会将新页面的 load 重定向到 WebChromeClient 的 onCreateWindow 方法中
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        // With no cache, every load of the order pages is fetched again from the server.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setDomStorageEnabled(true);//打开sessionstorage功能
        webView.getSettings().setGeolocationEnabled(true);//启用地理定位
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new CustomChromeClient());
        PageWebViewClient pageWebViewClient = new PageWebViewClient(this);
        webView.setWebViewClient(pageWebViewClient);
        // The same bridge is exposed as both window.msg and window.android, so a page may call
        // either name. The two instances are separate but share this activity's fields.
        webView.addJavascriptInterface(new JsBridge(), "msg");
        webView.addJavascriptInterface(new JsBridge(), "android");

        if (url == null) {
            return;
        }
        webView.loadUrl(url);
    }

    class JsBridge {

        @JavascriptInterface
        public void goPay(String json) {//调购车支付
            // A missing channelId or url throws JSONException, which is printed, and no request is
            // sent. payChannel may already have been overwritten before the url key fails.
            try {
                JSONObject jsonObject = new JSONObject(json);
                payChannel = jsonObject.getString("channelId");
                payUrl = jsonObject.getString("url");
                payType = 1;
                requestBuyCarPay(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("", "" + json.toString());
        }

        @JavascriptInterface
        public void goPayEnergy(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                payChannel = jsonObject.getString("channelId");
                energyPayUrl = jsonObject.getString("url");
                payType = 2;
                requestEnergyPay(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("", "" + json.toString());
        }

        @JavascriptInterface
        public void yijianPay(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                payChannel = jsonObject.getString("channelId");
                energyPayUrl = jsonObject.getString("url");
                payType = 3;
                requestOneClickPay(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("", "" + json.toString());
        }


        @JavascriptInterface
        public void goRent(String info) {//直接去租车
            startActivity(new Intent(HtmlBuyCarActivity.this, RentCarMapActivity.class));
        }

        @JavascriptInterface
        public void goLogin(String infoString) {
            // Opens LoginActivity with the boolean extra formBuyCayWeb set to true.
            startActivity(new Intent(HtmlBuyCarActivity.this, LoginActivity.class).putExtra("formBuyCayWeb", true));
        }

        @JavascriptInterface
        public void goHome(String infoString) {
            // Closes this screen; the argument is ignored.
            finish();
        }

        @JavascriptInterface
        public void goMap(String infoString) {
            startActivity(new Intent(HtmlBuyCarActivity.this, ChargeSiteInfoToMapActivity.class));
        }

        @JavascriptInterface
        public void cal(String num) {//拨打电话
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + num);
            intent.setData(data);
            // The dialer is started only when some activity resolves ACTION_DIAL, so a device
            // without one does nothing instead of throwing ActivityNotFoundException.
            if (intent.resolveActivity(getPackageManager()) != null) {
                //启动自带拨号的程序
                startActivity(intent);
            }

        }

        @JavascriptInterface
        public void showMessageWithString(String str) {
            showMessageDialog(str);
        }

        @JavascriptInterface
        public void get(String str) {
            System.out.println("打印" + str);
        }

        @JavascriptInterface
        public String getAndroidSessionId() {
            if (!isTrustedUrl(currentPageUrl)) {
                return null;
            }
            return PreferenceStore.getInstance("login_info").getJsessionid();
        }
    }

    /**
     * 购车支付
     */
    private void requestBuyCarPay(JSONObject json) {
        // Request code 1 brings the server reply back to case 1 of onSuccess.
        ApiClient.post(this, ApiUrls.carReservePay, json, this, 1);
    }

    private void requestOneClickPay(JSONObject json) {
        // Posts the one-click order to payForCharge; the reply returns as request code 3.
        ApiClient.post(this, ApiUrls.payForCharge, json, this, 3);
    }

    /**
     * 购能支付
     */
    private void requestEnergyPay(JSONObject json) {
        // Posts the energy order; the reply returns as request code 2.
        ApiClient.post(this, ApiUrls.energyEasyPay, json, this, 2);
    }

    /**
     * Shows a tip dialog whose single button dismisses it.
     */
    private void showMessageDialog(String message) {
        TipDialog dialog = new TipDialog(HtmlBuyCarActivity.this, R.style.transparentFrameWindowStyle);
        dialog.setTipText(message);
        dialog.setSureText(getString(R.string.i_got));
        dialog.setSureListener(new TipDialog.SureListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        switch (requestCode) {
            case 1:
                payType = 1;
                handleOrderResponse(response);
                break;
            case 2:
                payType = 2;
                handleOrderResponse(response);
                break;
            case 3:
                payType = 3;
                handleOrderResponse(response);
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Handles the wx_result broadcast. resp 0 counts as success; any other value, including the
     * default -1 when the extra is absent, shows a failure toast.
     */
    private class WxResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int code = intent.getIntExtra("resp", -1);
            if (code == 0) {
                // payType 1 goes back to payUrl, and 2 and 3 both go back to energyPayUrl. The
                // load runs through runOnUiThread because WebView calls belong on the UI thread.
                if (payType == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(payUrl);
                        }
                    });
                } else if (payType == 2 || payType == 3) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(energyPayUrl);
                        }
                    });
                }
            } else {
                ToastUtil.showToast(HtmlBuyCarActivity.this, "支付失败");
            }
        }

    }


    /**
     * Only replies with code 1 go further. When data has a paymentNo and both it and the stored
     * return URL are non-blank, the number is appended with no separator: a return URL ending in
     * "?no=" plus paymentNo "P12" gives "?no=P12".
     */
    private void handleOrderResponse(JSONObject json) {
        try {
            int code = json.getInt("code");
            if (code == 1) {
                // A code-1 reply without a data object throws JSONException, which the catch below
                // reports with a failure toast.
                JSONObject dataObject = json.getJSONObject("data");
                if (dataObject.has("paymentNo")) {
                    paymentNo = dataObject.getString("paymentNo");
                    // payType 1 extends payUrl; 2 and 3 both extend energyPayUrl, in the same way.
                    if (payType == 1) {
                        if (!NumberUtils.isBlankOrNull(paymentNo) && !NumberUtils.isBlankOrNull(payUrl)) {
                            payUrl = payUrl.concat(paymentNo);
                        }
                    } else if (payType == 3) {
                        if (!NumberUtils.isBlankOrNull(paymentNo) && !NumberUtils.isBlankOrNull(energyPayUrl)) {
                            energyPayUrl = energyPayUrl.concat(paymentNo);
                        }
                    } else {
                        if (!NumberUtils.isBlankOrNull(paymentNo) && !NumberUtils.isBlankOrNull(energyPayUrl)) {
                            energyPayUrl = energyPayUrl.concat(paymentNo);
                        }
                    }
                }
                // startAlipayPay and handlePayResponse each read the code again from the same
                // reply, so they also work on replies that come from elsewhere.
                if ("ALIPAY_MOBILE".equalsIgnoreCase(payChannel)) {
                    startAlipayPay(json);
                } else if ("WX_APP".equalsIgnoreCase(payChannel)) {
                    handlePayResponse(json);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showToast("支付失败");
        }
    }

    /**
     * Stores the app id and partner id in the static Constants fields, registers the app id and
     * sends a PayReq built from the server's parameters. sendReq does not return the payment
     * result; this screen reacts only to the wx_result broadcast.
     */
    private void launchWechatPay(Wechat wechat) {
        Constants.wxAppId = wechat.getAppid();//保存微信的app id
        Constants.cachedString = wechat.getPartnerid();// 用一个全局变量暂存商户id
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, wechat.getAppid(), false);
        msgApi.registerApp(wechat.getAppid());
        // Without an installed WeChat app that supports the API, a toast is shown and no request
        // is sent.
        boolean isPaySupported = msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI();
        if (!isPaySupported) {
            Toast.makeText(this, R.string.tip_no_wechat, Toast.LENGTH_SHORT).show();
            return;
        }
        PayReq request = new PayReq();
        request.appId = wechat.getAppid();
        request.partnerId = wechat.getPartnerid();
        request.prepayId = wechat.getPrepayid();
        // Fixed package value for the app-pay request; every other field comes from the server's
        // payParams.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = wechat.getNoncestr();
        request.timeStamp = wechat.getTimestamp();
        request.sign = wechat.getSign();
        msgApi.sendReq(request);
    }

    /**
     * Maps the reply's payParams object to a Wechat bean through JsonUtils.parseBean and launches
     * payment; a non-1 code shows the server message instead.
     */
    private void handlePayResponse(JSONObject json) {
        try {
            int code = json.getInt(Constants.codeKey);
            if (code == 1) {
                Wechat wechat = JsonUtils.parseBean(json, Wechat.class, "payParams");
                launchWechatPay(wechat);
            } else {
                showToast(json.getString(Constants.msgKey));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class PageWebViewClient extends WebViewClient {

        /**
         * 支付宝H5支付链接交给PayTask处理，其余http链接在当前WebView中加载，其他协议的链接不加载
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, String url) {
            // URLs that do not start with http, such as tel: links, are dropped, because returning
            // true tells WebView the load is already handled.
            if (!url.startsWith("http") && !url.startsWith("https")) {
                return true;
            }
            final PayTask payTask = new PayTask(HtmlBuyCarActivity.this);
            // Returns order info for an Alipay H5 pay URL and an empty result otherwise, which
            // decides between native payment and a normal load.
            final String payInfo = payTask.fetchOrderInfoFromH5PayUrl(url);
            if (!TextUtils.isEmpty(payInfo)) {
                System.out.println("paytask:::::" + url);
                // h5Pay blocks until the Alipay flow ends, so it runs on a new thread. A non-empty
                // return URL is then loaded on the UI thread.
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {

                        System.out.println("payTask:::" + payInfo);
                        H5PayResultModel result = payTask.h5Pay(payInfo, true);
                        if (!TextUtils.isEmpty(result.getReturnUrl())) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 需要在主线程中刷新界面
                                    webView.loadUrl(result.getReturnUrl());
                                }
                            });
                        }
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else {
                // Loading the URL here and returning true keeps ordinary navigation inside this
                // WebView.
                webView.loadUrl(url);
            }
            return true;
        }

        public PageWebViewClient(Context context) {
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            if (Build.VERSION.SDK_INT >= 19 && isTrustedUrl(url)) {
                view.evaluateJavascript("document.getElementById('msg').innerHTML", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        try {
                            if (NumberUtils.isBlankOrNull(s)) {
                                return;
                            }
                            // evaluateJavascript returns the value JSON-encoded, so the
                            // surrounding double quotes must be stripped before splitting.
                            s = s.replace("\"", "");

                            // split takes a regex, so the ? is escaped. With several ? characters
                            // only the first two pieces are stored.
                            String parts[] = s.split("\\?");

                            // Text without ? yields a single piece, and nothing is stored.
                            if (parts.length < 2) {
                                return;
                            }
                            PreferenceStore store = PreferenceStore.getInstance("login_info");
                            store.setMobile(parts[0]);
                            store.setJsessionid(parts[1]);
                            store.setAccount(parts[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Records the URL as loading starts, before the new page's scripts run, so
            // getAndroidSessionId checks the host of the page now loading.
            currentPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }
    }

    private class CustomChromeClient extends WebChromeClient {
        @Override
        public void onCloseWindow(WebView view) {
            super.onCloseWindow(view);
            finish();
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView newWebView = new WebView(view.getContext());
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView popup, String url) {
                    return new PageWebViewClient(HtmlBuyCarActivity.this).shouldOverrideUrlLoading(webView, url);
                }
            });
            // The new WebView must be set on the WebViewTransport in resultMsg and the message
            // sent, or the page's window-open request is left unanswered.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants geolocation to every origin without asking; the false third argument means
            // the grant is not retained.
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    /**
     * Creates a new main-looper handler for each Alipay payment. Message what 1 carries the raw
     * result string from PayTask.pay, which PayResult parses.
     */
    private void createPayHandler() {
        payHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResultStatus();
                    // resultStatus 为“9000”代表支付成功，“8000”代表支付结果确认中
                    if (TextUtils.equals(resultInfo, "9000")) {
                        // On success, payType 1 loads payUrl, and 2 and 3 load energyPayUrl.
                        if (payType == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(payUrl);
                                }
                            });
                        } else if (payType == 2 || payType == 3) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(energyPayUrl);
                                }
                            });
                        }

                    } else if (TextUtils.equals(resultInfo, "8000")) {
                        Toast.makeText(HtmlBuyCarActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(HtmlBuyCarActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    /**
     * Dismisses the loading dialog, then reads data.payParams. A missing key throws JSONException,
     * which is printed; an empty value returns without paying.
     */
    private void startAlipayPay(JSONObject json) {
        LoadingDialog.dismissLoading(this);
        try {
            int code = json.getInt(Constants.codeKey);
            if (code == 1) {
                JSONObject dataObject = json.getJSONObject("data");
                final String payParams = dataObject.getString("payParams");
                if (payParams == null || payParams.length() == 0) {
                    return;
                }
                // The handler is created before the thread starts, so the worker finds it set when
                // it posts the result.
                createPayHandler();
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(HtmlBuyCarActivity.this);
                        // pay blocks until the Alipay flow returns, which is why it runs on a
                        // worker thread; true asks the SDK to show its loading indicator.
                        String result = alipay.pay(payParams, true);
                        Message alipayMsg = new Message();
                        alipayMsg.what = 1;
                        alipayMsg.obj = result;
                        payHandler.sendMessage(alipayMsg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else {
                showToast(json.getString(Constants.msgKey));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
