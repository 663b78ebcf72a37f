/*
 * Shows a web page from the "url" extra in a MyWebView, with a toggleable share panel whose
 * buttons use data from a PopupPushEntity sent in the intent. ShareWebViewClient takes over every
 * navigation. Non-http links are dropped. Alipay H5 payment URLs are paid natively on a worker
 * thread and their return URL is loaded. Other links load in the same view. Pop-up windows get a
 * hidden WebView whose navigation is redirected into the main view. onCreate calls initViews
 * before loadPushData, because the latter writes titleView.
 */
package com.zallevik.ebochong.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.PopupPushEntity;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.view.MyWebView;

public class ActiveShareActivity extends Activity implements View.OnClickListener {
    private TextView titleView;
    private LinearLayout shareRootLayout;
    private LinearLayout wechatLayout, momentsLayout, qqLayout, qqZoneLayout;

    /**
     * Comes from the "url" extra; when it is null, initViews leaves the WebView blank.
     */
    String url = null;
    MyWebView webView = null;
    /**
     * Stays null unless loadPushData finds the bundle, and onClick ignores every share tap while
     * it is null.
     */
    private PopupPushEntity popupPush = null;


    /**
     * Reads the Serializable "popupPushEntity" from the "push_bundle" extra and shows its title.
     * Cast or null errors are caught and printed.
     */
    private void loadPushData() {
        try {
            Bundle bundle = getIntent().getBundleExtra("push_bundle");
            if (bundle != null) {
                popupPush = (PopupPushEntity) bundle.getSerializable("popupPushEntity");
                titleView.setText(popupPush.getTitle());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initViews() {
        this.titleView = (TextView) this.findViewById(R.id.tv_title_name);
        shareRootLayout = (LinearLayout) findViewById(R.id.ly_share_root);
        wechatLayout = (LinearLayout) findViewById(R.id.ly_share_wechat);
        momentsLayout = (LinearLayout) findViewById(R.id.ly_share_moments);
        qqLayout = (LinearLayout) findViewById(R.id.ly_share_qq);
        qqZoneLayout = (LinearLayout) findViewById(R.id.ly_share_qqzone);
        wechatLayout.setOnClickListener(this);
        momentsLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        qqZoneLayout.setOnClickListener(this);

        url = getIntent().getStringExtra("url");
        webView = (MyWebView) this.findViewById(R.id.wv_find);
        // Allowing multiple windows and automatic window opening makes the WebView call
        // ShareChromeClient.onCreateWindow for pop-ups.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Turning caching off makes each load fetch the page again.
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new ShareChromeClient());
        webView.setWebViewClient(new ShareWebViewClient(this));

        if (url != null) {
            webView.loadUrl(url);
        } else {
            return;
        }
    }

    public void clickShare(View view) {
        // isShown is also false when an ancestor is hidden, in which case the panel is made
        // visible.
        if (shareRootLayout.isShown()) {
            shareRootLayout.setVisibility(View.GONE);
        } else {
            shareRootLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (popupPush == null) {
            return;
        }
        switch (view.getId()) {
            // Targets 1 and 2 receive the push title, description and link, while targets 3 and 4
            // are passed empty strings.
            case R.id.ly_share_wechat:
                CommonUtils.shareToPlatform(ActiveShareActivity.this, popupPush.getTitle(), popupPush.getDescriptionStr(), 1, popupPush.getUrl());
                break;
            case R.id.ly_share_moments:
                CommonUtils.shareToPlatform(ActiveShareActivity.this, popupPush.getTitle(), popupPush.getDescriptionStr(), 2, popupPush.getUrl());
                break;
            case R.id.ly_share_qq:
                CommonUtils.shareToPlatform(ActiveShareActivity.this, "", "", 3, "");
                break;
            case R.id.ly_share_qqzone:
                CommonUtils.shareToPlatform(ActiveShareActivity.this, "", "", 4, "");
                break;
        }
    }

    /**
     * Steps back through the page history and finishes only when none is left, like the back key
     * in onKeyDown.
     */
    public void onClick_Back(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_share_html);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initViews();
        loadPushData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while history exists; otherwise the default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); //goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class ShareChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView newWebView = new WebView(view.getContext());
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView popup, String url) {
                    // Passes the main webView rather than popup, so the target URL loads in the
                    // visible view. Returning true keeps the popup from loading it.
                    return new ShareWebViewClient(ActiveShareActivity.this).shouldOverrideUrlLoading(webView, url);
                }
            });
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            // A page closing its window ends the whole activity.
            ActiveShareActivity.this.finish();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    }

    private class ShareWebViewClient extends WebViewClient {

        public ShareWebViewClient(Context context) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Schemes other than http and https are consumed without loading anything.
            if (!(url.startsWith("http") || url.startsWith("https"))) {
                return true;
            }

            final PayTask payTask = new PayTask(ActiveShareActivity.this);
            // A non-empty order string means the URL is an Alipay H5 payment page; otherwise the
            // URL simply loads in the same view.
            final String orderInfo = payTask.fetchOrderInfoFromH5PayUrl(url);
            if (!TextUtils.isEmpty(orderInfo)) {
                System.out.println("paytask:::::" + url);
                // h5Pay blocks until payment ends, so it runs on its own thread. The return URL is
                // then loaded through runOnUiThread, because the WebView may only be used on the
                // main thread.
                Thread payThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("payTask:::" + orderInfo);
                        final H5PayResultModel result = payTask.h5Pay(orderInfo, true);
                        if (!TextUtils.isEmpty(result.getReturnUrl())) {
                            runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           view.loadUrl(result.getReturnUrl());
                                                       }
                                                   }
                            );

                        }
                    }
                });

                payThread.start();
            } else {
                view.loadUrl(url);
            }

            // Always true, so every load the WebView performs is one started explicitly here.
            return true;
        }

    }
}
