/*
 * Lets the user search charging sites by name and shows the results in listView, with
 * loadFailedLayout as the fallback view. On create, ActivityUtils.bindViews fills the @BindId
 * fields after setContentView, then a default list is loaded through
 * ParkingInfoUtil.postParkingInfo. Each text change in the search box runs searchSites, which
 * sends a name query when the box has text and reloads the default list when it is empty. Both
 * paths hand over the same two views and the jumpType from the intent. The soft keyboard is hidden
 * on pause, destroy and touch.
 */
package com.zallevik.ebochong.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.callback.ResponseCallback;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.utils.ActivityUtils;
import com.zallevik.ebochong.utils.BindId;
import com.zallevik.ebochong.utils.ParkingInfoUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChooseUseAddressActivity extends BaseActivity implements View.OnKeyListener, View.OnTouchListener {
    @BindId(id = R.id.ll_return)
    private LinearLayout returnLayout;
    @BindId(id = R.id.et_select_condition)
    private EditText searchInput;
    @BindId(id = R.id.lv_content)
    private ListView listView;
    @BindId(id = R.id.ll_load_failed)
    private LinearLayout loadFailedLayout;
    /**
     * Replaced in initViews by the "jumpType" extra, which is null when the intent lacks it.
     */
    private String jumpType = "";
    private InputMethodManager inputMethodManager;
    /**
     * Six identical "1" strings, sent unchanged with every default list request.
     */
    private String[] requestParams = new String[]{"1", "1", "1", "1", "1", "1"};

    private void loadSiteList() {
        ParkingInfoUtil.postParkingInfo(this, ApiUrls.siteListByKil,
                this.requestParams, new View[]{this.listView, this.loadFailedLayout},
                new String[]{"", this.jumpType}, 5);
    }

    public void searchSites() {
        String siteName = "";
        // Emptiness is tested on the untrimmed text, while the query uses the trimmed text
        // URL-encoded as UTF-8, so "a b" is sent as "a+b".
        if (!this.searchInput.getText().toString().equals("")) {
            try {
                siteName = URLEncoder.encode(this.searchInput.getText().toString().trim(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, siteName stays empty and the request is still sent.
                e.printStackTrace();
            }
            LoadingDialog.showDelayed(this);
            // The callback receives the trimmed, unencoded text plus jumpType; the final 0 is the
            // job code.
            ApiClient.get(this,  ApiUrls.siteListByName + "/" + siteName, null, new
                    ResponseCallback(5, this, new View[]{this.listView, this.loadFailedLayout}, new String[]{this
                            .searchInput.getText().toString().trim(), this.jumpType}), 0);
            return;
        }
        // An empty box falls back to the default list without showing the loading dialog.
        loadSiteList();
    }

    public void initViews() {
        this.jumpType = getIntent().getStringExtra("jumpType");
        this.inputMethodManager = (InputMethodManager) getSystemService("input_method");
        this.searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Runs on every text change, so each keystroke starts its own request.
                ChooseUseAddressActivity.this.searchSites();
                ChooseUseAddressActivity.this.inputMethodManager.showSoftInput(ChooseUseAddressActivity.this
                        .searchInput, 2);
            }
        });
        this.searchInput.setOnKeyListener(this);
    }

    public void bindReturnButton() {
        this.returnLayout.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_return:
                finish();
                return;
            default:
                return;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_use_address_activity);

        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(ChooseUseAddressActivity.this,R.color.white),true);

        // Must follow setContentView and come before initViews, which uses the injected
        // searchInput.
        ActivityUtils.bindViews(this);
        initViews();
        bindReturnButton();
        loadSiteList();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Only a focused view supplies the window token needed to hide the keyboard.
        if (getCurrentFocus() != null) {
            this.inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == 67 && this.searchInput.getText().toString().equals("")) {
        }
        // Always returns false, so key events still reach the EditText.
        return false;
    }

    protected void onPause() {
        super.onPause();
        if (getCurrentFocus() != null) {
            this.inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public boolean onTouch(View v, MotionEvent event) {
        // With no focused view the touch is reported as consumed; otherwise the result of hiding
        // the keyboard is returned.
        if (getCurrentFocus() == null) {
            return true;
        }
        return this.inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
}
