/*
 * Loads a page from the "url" extra, titled by the "title" extra, and shows a loading dialog from
 * page start to page finish. A share button opens a bottom share dialog, and onResume and onPause
 * mark a StatService page-view span.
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
import com.zallevik.ebochong.view.BottomShareDialog;
import com.tencent.stat.StatService;

public class AdsActivity extends BaseActivity {

    private String url = "";
    private BottomShareDialog shareDialog = null;

    public void loadPage() {

        // All links stay inside this WebView, because shouldOverrideUrlLoading loads them itself
        // and returns true.
        WebView webView = (WebView) this.findViewById(R.id.wv_find);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                LoadingDialog.dismissLoading(AdsActivity.this);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LoadingDialog.showDelayed(AdsActivity.this);
                super.onPageStarted(view, url, favicon);
            }

        });

        webView.loadUrl(url);
    }

    /**
     * 分享
     */
    public void onClickShare(View v) {
        // The dialog is built on the first tap with the title, description and url of that moment,
        // then reused on later taps.
        if (shareDialog == null) {
            shareDialog = new BottomShareDialog(AdsActivity.this, title, description, url);
        }
        shareDialog.show();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * title comes from the "title" extra in onCreate.
     */
    private String title = null;
    private String description = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        title = getIntent().getStringExtra("title");
        initTitleBar(AdsActivity.this, title);
        url = getIntent().getStringExtra("url");
        // Decodes HTML entities in the extra before loading. For example, "&amp;" becomes "&".
        url = Html.fromHtml(url).toString();
        // url must already be decoded here, because loadPage reads the field.
        loadPage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the page span opened by trackBeginPage in onResume.
        StatService.trackEndPage(this, "as end");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.trackBeginPage(this, "as begin");
    }
}
