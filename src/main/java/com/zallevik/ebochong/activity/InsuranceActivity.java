/*
 * Shows a web page from ApiUrls.bjmpUrl inside a WebView under a titled bar whose back button
 * finishes the activity. A loading dialog covers each page load. Links whose last path segment
 * starts with "tel:" become phone calls if CALL_PHONE is granted; otherwise the permission is
 * requested. onCreate must set the layout before initWebView, since initWebView looks up its views
 * by id.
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

public class InsuranceActivity extends BaseActivity {

    public void initWebView() {
        ImageView backButton = (ImageView) findViewById(R.id.iv_return);
        TextView picTextView = (TextView) findViewById(R.id.tv_title_name);
        picTextView.setText(getString(R.string.tip_insurance));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.wv_rent_protocol);
        //使WebView支持js交互
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the dialog opened in onPageStarted; each page load shows it at start and
                // dismisses it at finish.
                LoadingDialog.dismissLoading(InsuranceActivity.this);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LoadingDialog.showDelayed(InsuranceActivity.this);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL whose text after the last "/" starts with "tel:" is treated as a call link,
                // and that text is the number. For ".../tel:123", tel is "tel:123".
                if (url.substring(url.lastIndexOf("/") + 1).startsWith("tel:")) {
                    String tel = url.substring(url.lastIndexOf("/") + 1);
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    // The "tel:…" text parses as a tel URI, which ACTION_CALL dials directly.
                    Uri data = Uri.parse(tel);
                    // 设置意图为打电话
                    intent.setData(data);
                    // 检查应用授权
                    if (ContextCompat.checkSelfPermission(InsuranceActivity.this,
                            Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED) {
                        startActivity(intent);// 调用系统拨打电话功能
                        // Returning true tells the WebView not to load the link itself.
                        return true;
                    } else {
                        // No call is placed on this path; the link has to be followed again once
                        // the permission is granted.
                        ActivityCompat.requestPermissions(InsuranceActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE}, 1);
                    }

                }
                // Every link ends here with true, so the WebView never navigates away from the
                // first page through a link.
                return true;
            }
        });
        webView.loadUrl(ApiUrls.bjmpUrl);

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_car_service_protocol);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initWebView();
    }

}
