/*
 * Shows a masked copy of the mobile number passed in the "mobile" extra and, when the bind button
 * is tapped, posts that number with the app code and device id to the binding endpoint as request
 * 1. A reply with code 1 is turned into a LoginBean whose fields are written to the "login_info"
 * PreferenceStore, with the reply's message field kept as the session id. After 500 ms every
 * activity except the main one is finished and MainActivity is started. Any other code only shows
 * the server message as a toast. BindMoblieActivity opens this screen when its own bind request
 * returns -1208.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.LoginBean;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.ActivityStack;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.DeviceUtils;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class BidingPhoneActivity extends BaseActivity implements JsonVolleyCallback {


    /**
     * Reads the number again from the launching intent rather than from a field, so it binds
     * exactly the value BindMoblieActivity passed in. The loading dialog is shown before the post
     * and closed in onSuccess.
     */
    private void bindPhone() {
        LoadingDialog.showDelayed(BidingPhoneActivity.this);
        try {
            String mobile = getIntent().getStringExtra("mobile");
            JSONObject object = new JSONObject();
            object.put("appCode", "ebcapp");
            object.put("mobile", mobile);
            object.put("equipment", DeviceUtils.getDeviceId());
            ApiClient.post(this, ApiUrls.binding, object, this, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObj, int requestCode) {
        // Dismissed before the null check, so the dialog closes on every reply, including one with
        // no body.
        LoadingDialog.dismissLoading(BidingPhoneActivity.this);
        if (jsonObj == null) {
            return;
        }

        if (requestCode == 1) {
            try {
                // Only code 1 counts as success; any other value falls through to the toast of the
                // server's message field.
                if (jsonObj.getInt(Constants.codeKey) == 1) {
                    LoginBean loginBean = JsonUtils.fromJson(jsonObj, LoginBean.class);
                    PreferenceStore preferenceStore = PreferenceStore.getInstance("login_info");
                    if (loginBean != null) {
                        // On success the message field is saved as the session id, followed by the
                        // profile fields from the bean.
                        preferenceStore.setJsessionid(jsonObj.getString(Constants.msgKey));
                        preferenceStore.setAccount(loginBean.getUserAccount());
                        preferenceStore.setName(loginBean.getRealName());
                        preferenceStore.setGender(loginBean.getGender());
                        preferenceStore.setMobile(loginBean.getMobile());
                        preferenceStore.setIdentityCard(loginBean.getIdentityCard());
                        preferenceStore.setAlipay(loginBean.getAlipay());
                        preferenceStore.setPlateNo(loginBean.getPlateNo());
                        // The preference and grade sub-objects are optional; when either is null,
                        // its stored values are left as they were.
                        if (loginBean.getUserPreference() != null) {
                            preferenceStore.setCommunityId(loginBean.getUserPreference().getCommunityId());
                            preferenceStore.setCommunityName(loginBean.getUserPreference().getCommunityName());
                            preferenceStore.setCompanySiteName(loginBean.getUserPreference().getCompanySiteName());
                            preferenceStore.setHomeSiteName(loginBean.getUserPreference().getHomeSiteName());
                            preferenceStore.setHomeSiteId(loginBean.getUserPreference().getHomeSiteId());
                            preferenceStore.setCompanySiteId(loginBean.getUserPreference().getCompanySiteId());
                        }
                        preferenceStore.setIdentityName(loginBean.getIdentity());
                        if (loginBean.getUserGrade() != null) {
                            preferenceStore.setLevel(NumberUtils.emptyIfNull(loginBean.getUserGrade().getLevel()));
                            preferenceStore.setNickName(NumberUtils.emptyIfNull(loginBean.getUserGrade().getName()));
                        }
                    }
                    ToastUtil.showToast(BidingPhoneActivity.this, getString(R.string.login_success));
                    // Navigation waits 500 ms after the toast. It then finishes every activity
                    // except the main one, starts MainActivity and closes this screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityStack.finishAllExceptMain();
                            Intent mIntent = new Intent(BidingPhoneActivity.this, MainActivity.class);
                            startActivity(mIntent);
                            finish();
                        }
                    }, 500);
                } else {
                    ToastUtil.showToast(BidingPhoneActivity.this, jsonObj.getString(Constants.msgKey));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {

    }

    /**
     * Keeps the first three and last four characters around "****", e.g. "abcdefghijk" becomes
     * "abc****hijk". A missing extra, or one of four characters or fewer, leaves tv_account as the
     * layout set it.
     */
    public void showAccountInfo() {
        String mobile = getIntent().getStringExtra("mobile");
        if (mobile != null) {
            TextView tvAccount = findViewById(R.id.tv_account);
            if (mobile.length() > 4) {
                tvAccount.setText(mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4));
            }
        }
        TextView tv_phone = findViewById(R.id.tv_phone);
        // fromHtml turns the u tag into an underline span, so getText().toString() in onClick
        // yields only the digits, without markup.
        tv_phone.setText(Html.fromHtml("<u>400-000-0000</u>"));
    }

    public void setClickListeners() {
        findViewById(R.id.tv_phone).setOnClickListener(this);
        findViewById(R.id.tv_quick).setOnClickListener(this);
        findViewById(R.id.btn_biding).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // tv_quick just closes the screen, tv_phone opens the dialer and btn_biding starts the
        // bind request.
        switch (view.getId()) {
            case R.id.tv_quick:
                finish();
                break;
            case R.id.tv_phone:
                TextView tv_phone = findViewById(R.id.tv_phone);
                // ACTION_DIAL with a "tel:" URI only opens the dialer with the number filled in
                // and places no call, so no call permission is needed.
                Intent phoneIntent = new Intent("android.intent.action.DIAL");
                phoneIntent.setData(Uri.parse("tel:" + tv_phone.getText().toString()));
                // 跳转前先判断是否有匹配的Activity
                if (phoneIntent.resolveActivity(getPackageManager()) != null) {
                    // Without the resolveActivity check, startActivity would throw
                    // ActivityNotFoundException on a device with no dialer.
                    startActivity(phoneIntent);
                }
                break;
            case R.id.btn_biding:
                bindPhone();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before showAccountInfo and setClickListeners, because both look
        // up views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biding);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(BidingPhoneActivity.this, getString(R.string.biding_phone));
        showAccountInfo();
        setClickListeners();
    }

}
