/*
 * Shows a web page passed in the "url" extra inside a WebView with JavaScript and popup windows
 * enabled and caching off. The page title becomes the screen title. Every http(s) navigation is
 * routed through PayWebViewClient. When the Alipay SDK finds a payment in the link, payment runs
 * on a background thread and the result's return URL is loaded back on the UI thread; otherwise
 * the URL loads normally. After a page on the same host as the start URL finishes, a '?'-separated
 * value in its element "msg" is saved as login data. JsBridge lets page scripts log text or open
 * the dialer.
 */
package com.zallevik.ebochong.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.PreferenceStore;

public class HtmlActivity extends BaseActivity {

    WebView webView = null;

    String pageUrl = null;
    /**
     * When true, the title-bar back action closes the screen at once instead of walking the
     * WebView history.
     */
    private boolean returnToCaller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_html);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white),true);
        initWebView();
    }

    public void initWebView() {
        pageUrl = getIntent().getStringExtra("url");
        returnToCaller = getIntent().getBooleanExtra("is_return", false);
        getIntent().getStringExtra("equipment");

        webView = (WebView) findViewById(R.id.wv_find);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new TitleChromeClient());
        webView.setWebViewClient(new PayWebViewClient(this));
        // The same bridge methods are exposed to page scripts under two names, "msg" and
        // "android", each backed by its own JsBridge instance.
        webView.addJavascriptInterface(new JsBridge(), "msg");
        webView.addJavascriptInterface(new JsBridge(), "android");

        // With no URL the WebView is configured but left blank.
        if (pageUrl == null){
            return;
        }

        webView.loadUrl(pageUrl);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Only the title-bar back action honours returnToCaller; the hardware back key in onKeyDown
     * always walks the history first.
     */
    public void onClick_Back(View view) {
        if (returnToCaller) {
            finish();
        } else {

            if (webView.canGoBack()) {
                webView.goBack();// 返回前一个页面
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();// 返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private  class PayWebViewClient extends WebViewClient {

        /**
         * The argument is not stored; the class reaches the activity through the enclosing
         * instance.
         */
        public PayWebViewClient(Context htmlActivity) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Login data is read only from pages on the same host as the starting URL. A redirect
            // to another host, or a null URL, is skipped.
            if (pageUrl == null || url == null
                    || !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(pageUrl).getHost())) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // evaluateJavascript exists only from KitKat on, so older devices never read the
                // element.
                view.evaluateJavascript("document.getElementById('msg').innerHTML",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                try {
                                    if (NumberUtils.isBlankOrNull(value)) {
                                        return;
                                    }
                                    // The script result comes back as a quoted JSON string, so the
                                    // quotes are stripped before splitting. A value of "A?B"
                                    // stores A as mobile and account and B as the session id. A
                                    // missing element yields "null", which has no '?' and is
                                    // ignored.
                                    value = value.replace("\"","");
                                    String[] parts = value.split("\\?");
                                    if (parts.length < 2) {
                                        return;
                                    }

                                    PreferenceStore preferenceStore = PreferenceStore.getInstance("login_info");
                                    preferenceStore.setMobile(parts[0]);
                                    preferenceStore.setJsessionid(parts[1]);
                                    preferenceStore.setAccount(parts[0]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, final String url) {
            // Non-http(s) links are consumed and never loaded.
            if (!url.startsWith("http") && !url.startsWith("https")){
                return true;
            }

            final PayTask task=new PayTask(HtmlActivity.this);
            // An empty order info means the link is not a payment link, so it is loaded in the
            // view passed in. For popups created by onCreateWindow, that view is the activity's
            // main WebView.
            final String orderInfo=task.fetchOrderInfoFromH5PayUrl(url);
            if (TextUtils.isEmpty(orderInfo)){
                webView.loadUrl(url);
            }else{

                System.out.println("paytask:::::"+url);
                // The payment call runs on a new thread. Its return URL is posted back with
                // runOnUiThread because WebView may only be used on the UI thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("payTask:::"+orderInfo);
                        H5PayResultModel result = task.h5Pay(orderInfo, true);
                        if (!TextUtils.isEmpty(result.getReturnUrl())) {
                            HtmlActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(result.getReturnUrl());
                                }
                            });

                        }
                    }
                });

                thread.start();
            }

            // Always returns true, so the WebView never navigates by itself; every http(s) load
            // goes through the branch above.
            return true;
        }
    }

    /**
     * Mirrors the page title into the title bar and closes the activity when the page closes its
     * window.
     */
    private class TitleChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            TextView titleText = (TextView)findViewById(R.id.tv_title_name);
            titleText.setText(title);
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);

            finish();
        }

        /**
         * The popup WebView only serves as a transport target and is never added to the layout.
         * Its URL loads are handed to a fresh PayWebViewClient aimed at the main webView, so popup
         * links open there or start a payment.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                      Message resultMsg) {
            WebView newWebView = new WebView(view.getContext());
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView popup, String url) {
                    return new PayWebViewClient(HtmlActivity.this).shouldOverrideUrlLoading(webView, url);
                }
            });
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }
    }

    class JsBridge {
        @JavascriptInterface
        public void get(String content) {
            System.out.println("打印" + content);
        }

        @JavascriptInterface
        public void cal(String tel) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + tel);
            intent.setData(data);
            // The dialer is started only when some app can handle ACTION_DIAL; otherwise the call
            // is silently ignored.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }
}
