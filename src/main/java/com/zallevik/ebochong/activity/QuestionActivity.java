/*
 * Shows the charge-rules page from ApiUrls.chargingRulesV2Url under a fixed title, with a back
 * button that closes the screen. Every link tap is intercepted: a tel: link tries to place a phone
 * call, and any other link is swallowed, so the WebView stays on the loaded page. A loading dialog
 * covers each page load.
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
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.view.LoadingDialog;

public class QuestionActivity extends BaseActivity{






	public void initViews(){

		ImageView iv = (ImageView)findViewById(R.id.iv_return);

		TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);

		// The title is set here in code rather than from a string resource.
		tv_title_name.setText("收费规则");

		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuestionActivity.this.finish();
			}
		});
		WebView testWb = (WebView) findViewById(R.id.wv_rent_protocol);
		testWb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		testWb.getSettings().setJavaScriptEnabled(true);
		testWb.getSettings().setAppCacheEnabled(false);
		testWb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		testWb.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				LoadingDialog.dismissLoading(QuestionActivity.this);
				super.onPageFinished(view, url);

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LoadingDialog.showDelayed(QuestionActivity.this);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// For a tel: link the whole URI becomes the data of an ACTION_CALL intent, which
				// can only start with the CALL_PHONE permission.
				if (url.startsWith("tel:")) {

					String phoneNumber = url.substring(url.lastIndexOf("/") + 1);

					Intent intent = new Intent(Intent.ACTION_CALL);
					Uri data = Uri.parse(url);
					intent.setData(data);
					if (ContextCompat.checkSelfPermission(QuestionActivity.this,
							Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
						startActivity(intent);
					}else{
						// Without the permission it is requested with request code 1, and this tap
						// places no call.
						ActivityCompat.requestPermissions(QuestionActivity.this,
								new String[]{Manifest.permission.CALL_PHONE},
								1);
					}
					return true;
				}

				// Other links also return true without being loaded, so the page never navigates
				// away.
				return true;
			}


		});
		testWb.loadUrl(ApiUrls.chargingRulesV2Url);
	}




	@Override
	public void onClick(View v) {
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the rent-car protocol layout, whose WebView has the id wv_rent_protocol.
		setContentView(R.layout.activity_rent_car_service_protocol);
		StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);//修改状态栏
		initViews();
	}


}
