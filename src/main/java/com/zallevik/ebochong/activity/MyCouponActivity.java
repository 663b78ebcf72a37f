/*
 * Lists the user's coupons and redeems a typed code. loadCouponList (tag 0) fills the RecyclerView
 * or shows an empty layout. redeemCoupon (tag 1) sends the code and the stored mobile number as
 * URL query parameters, then the list is reloaded when redemption succeeds. onSuccess and onError
 * dispatch on the tag. Only a failed list load shows the error view, and reload hides the status
 * views and fetches again.
 */
package com.zallevik.ebochong.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.Coupon;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.MyCouponAdapter;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠券界面
 */
public class MyCouponActivity extends BaseActivity implements JsonVolleyCallback {

    /**
     * Container passed to the base class helpers that show the empty or error view or hide them.
     */
    private LinearLayout bodyLayout;

    /**
     * 优惠码兑换框
     */
    private EditText exchangeEdit;

    /**
     * 用于兑换的按钮
     */
    private Button exchangeButton;

    private RecyclerView couponList;

    /**
     * 显示优惠券列表
     *
     * @param data 服务器返回的数据
     */
    private void showCouponList(JSONObject data) {
        try {
            if (data.getInt("code") == 1) {
                // A null or empty list counts as empty. Each load builds a new adapter instead of
                // updating the old one.
                ArrayList<Coupon> coupons = JsonUtils.parseList(data, Coupon.class);
                if (coupons == null || coupons.size() == 0) {
                    // The empty layout is inflated with no parent and handed to the base class
                    // before it is shown.
                    setSEmptyView(LayoutInflater.from(this).inflate(R.layout.coupon_list_empty, null));
                    showSearchEmptyView(bodyLayout);
                } else {
                    hideStatusViews(bodyLayout);
                    MyCouponAdapter couponAdapter = new MyCouponAdapter(this, coupons);
                    couponList.setAdapter(couponAdapter);
                    couponAdapter.notifyDataSetChanged();
                }
            } else {
                ToastUtil.showToast(this, data.getString(Constants.msgKey));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadCouponList() {
        LoadingDialog.showDelayed(this);
        ApiClient.get(this, ApiUrls.listAllUserCoupon, null, this, 0);
    }

    public void initViews() {
        exchangeButton = (Button) findViewById(R.id.btn_exchage);
        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemCoupon();
            }
        });

        exchangeEdit = (EditText)findViewById(R.id.et_exchange);
        exchangeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text disables the button and one character enables it. Whitespace-only
                // input also enables it, although redeemCoupon trims it before sending.
                if (s.length() < 1) {
                    exchangeButton.setEnabled(false);
                    exchangeButton.setBackgroundResource(R.drawable.btn_exchange_gay);
                } else {
                    exchangeButton.setEnabled(true);
                    exchangeButton.setBackgroundResource(R.drawable.btn_exchange_selector);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        bodyLayout = (LinearLayout) findViewById(R.id.layout_body);
        couponList = (RecyclerView) findViewById(R.id.rv_coupon_list);
        // Fixed size tells RecyclerView that content changes do not alter its own size.
        couponList.setHasFixedSize(true);
        couponList.setLayoutManager(new LinearLayoutManager(this));
    }

    public void redeemCoupon() {
        LoadingDialog.showDelayed(this);
        PreferenceStore loginInfo = PreferenceStore.getInstance("login_info");
        String mobile = loginInfo.getMobile();
        // Stays empty only if encoding throws, and in that case the request is still sent with an
        // empty code.
        String code = "";

        try {
            // The code is trimmed and URL-encoded as UTF-8, so spaces or & cannot split the query.
            // For example, " ab c " becomes ab+c.
            code = URLEncoder.encode(exchangeEdit.getText().toString().trim(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The mobile number is appended without encoding. Tag 1 sends the reply to
        // handleRedeemResult.
        ApiClient.get(this, ApiUrls.redeemUserCoupon + "?redeemCode=" + code + "&userPhoneNum=" + mobile, null,this, 1);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.coupon));
        initViews();
        loadCouponList();
    }

    @Override
    public void reload(View v) {
        // Hides any status view that is showing, then requests the list again.
        hideStatusViews(bodyLayout);
        loadCouponList();
    }

    @Override
    public void onSuccess(JSONObject response, int method) {
        LoadingDialog.dismissLoading(this);
        // A null reply is ignored once the loading dialog is closed.
        if (response == null) return;
        switch (method) {
            case 0:
                showCouponList(response);
                break;
            case 1:
                handleRedeemResult(response);
                break;
        }
    }

    private void handleRedeemResult(JSONObject response) {
        try {
            // Both outcomes show the server's msg. Only success reloads the list so the new coupon
            // appears.
            if (response.getInt("code") == 1) {
                Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                loadCouponList();
            } else {
                Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError error, int method) {
        LoadingDialog.dismissLoading(this);
        // Only a failed list load (tag 0) replaces the body with the error view. A failed redeem
        // just closes the loading dialog.
        if (method == 0) showErrorView(bodyLayout);
    }
}
