/*
 * Shows a web page in a WebView. onCreate reads the title and url extras, sets the title bar,
 * HTML-decodes the URL and loads it. Every link opens in the same WebView, a loading dialog covers
 * each page load, and page statistics start in onResume and end in onPause.
 */
package com.zallevik.ebochong.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.view.LoadingDialog;
import com.tencent.stat.StatService;

public class HtmlNomalActivity extends BaseActivity {

    private String title;
    /**
     * Replaced in onCreate by the decoded url extra before initWebView runs.
     */
    private String url = "";

    public void initWebView() {

        WebView webView = (WebView) findViewById(R.id.wv_find);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                LoadingDialog.dismissLoading(HtmlNomalActivity.this);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each showDelayed here is matched by dismissLoading in onPageFinished for the
                // same load.
                LoadingDialog.showDelayed(HtmlNomalActivity.this);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL and returning true keeps every link, whatever its scheme, in
                // this WebView.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_n);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white),true);
        title = getIntent().getStringExtra("title");
        initTitleBar(this,title);
        url = getIntent().getStringExtra("url");
        // Html.fromHtml decodes entities such as &amp; into &, so a URL passed in HTML-escaped
        // form becomes a usable address.
        url = Html.fromHtml(url).toString();
        initWebView();

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page period that trackBeginPage opened in onResume.
        StatService.trackEndPage(this,"as end");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.trackBeginPage(this,"as begin");
    }




    @Override
    public void onClick(View v) {

    }

}
