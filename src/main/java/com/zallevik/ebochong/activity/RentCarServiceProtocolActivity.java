/*
 * Shows the car-rental service agreement in a WebView loaded from ApiUrls.rentProtocolUrl, under a
 * title bar whose back arrow closes the screen. onCreate lays out the view and calls initWebView.
 * initWebView wires the back arrow and configures the WebView to run JavaScript and fetch fresh
 * content. It also installs a client that shows a loading dialog while a page loads and dismisses
 * it when loading ends. Link clicks are intercepted: a tel: link starts a phone call when the call
 * permission is held, and no link ever loads inside the WebView.
 */
package com.zallevik.ebochong.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.view.LoadingDialog;

public class RentCarServiceProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_car_service_protocol);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initWebView();
    }

    public void initWebView() {
        ImageView imageView = (ImageView) findViewById(R.id.iv_return);
        TextView textView = (TextView) findViewById(R.id.tv_title_name);
        textView.setText(getString(R.string.rent_car_protocol));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView wv = (WebView) findViewById(R.id.wv_rent_protocol);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv.getSettings().setJavaScriptEnabled(true);
        // Turning the app cache off and using LOAD_NO_CACHE makes each visit fetch the agreement
        // from the network rather than from a stored copy.
        wv.getSettings().setAppCacheEnabled(false);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                LoadingDialog.dismissLoading(RentCarServiceProtocolActivity.this);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // showDelayed here pairs with dismissLoading in onPageFinished, so each page start
                // and finish on this WebView toggles the same dialog.
                LoadingDialog.showDelayed(RentCarServiceProtocolActivity.this);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    // Keeps the text after the last slash. With no slash, lastIndexOf gives -1, so
                    // for "tel:12345" the whole URL, scheme included, is kept and parsed.
                    String num = url.substring(url.lastIndexOf("/") + 1);
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    Uri data = Uri.parse(num);
                    intent.setData(data);
                    if (ContextCompat.checkSelfPermission(RentCarServiceProtocolActivity.this, Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED) {
                        startActivity(intent);
                    } else {
                        // Without CALL_PHONE no call is placed here; the permission is requested
                        // with request code 1 instead.
                        ActivityCompat.requestPermissions(RentCarServiceProtocolActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                        return true;
                    }
                    return true;
                }
                // Returning true for every URL means a clicked link never navigates the WebView,
                // so only the page given to loadUrl is shown.
                return true;
            }
        });
        wv.loadUrl(ApiUrls.rentProtocolUrl);
    }

    /**
     * Overrides the base activity's onClick; this page handles its only click through the
     * anonymous back-arrow listener.
     */
    @Override
    public void onClick(View v) {

    }
}
