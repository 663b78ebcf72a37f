/*
 * Shows a web page whose address arrives in the "url" intent extra, in a WebView with JavaScript
 * on and caching off, under a white status bar with a back button that closes the screen. onCreate
 * must set the layout before setupWebView and setupBackButton, since both look up views in it.
 */
package com.zallevik.ebochong.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.view.LoadingDialog;

public class ProperPostDetailActivity extends BaseActivity{
	





	/**
	 * The "url" extra is what PropertyPostActivity fills from the tapped post; it is read once and
	 * loaded at the end of this method.
	 */
	public void setupWebView(){
		String url = getIntent().getStringExtra("url");
		WebView testWb = (WebView) findViewById(R.id.wv_proper_post_detail);
		testWb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		testWb.getSettings().setJavaScriptEnabled(true);
		testWb.getSettings().setAppCacheEnabled(false);
		testWb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Every page load, including pages reached by links, shows the loading dialog when it
		// starts and dismisses it when it finishes.
		testWb.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				LoadingDialog.dismissLoading(ProperPostDetailActivity.this);
				super.onPageFinished(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LoadingDialog.showDelayed(ProperPostDetailActivity.this);
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});
		testWb.loadUrl(url);

	}




	@Override
	public void onClick(View v) {

	}
	public void setupBackButton(){
		findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProperPostDetailActivity.this.finish();
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_proper_post_detail);
		StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);//修改状态栏
		setupWebView();
		setupBackButton();

	}





}
