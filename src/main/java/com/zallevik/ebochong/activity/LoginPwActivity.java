/*
 * This screen has two modes, chosen by the "set_type" extra: phone-and-password login when it is
 * 0, and password change for any other value. Both modes reuse the same two EditText fields.
 * onCreate reads the extras, lets initViews set hints, input types, length filters and the title
 * for the mode, and then wires clicks and touches to this activity. onClick checks the fields and
 * calls login or changePassword, which post JSON requests tagged 1 and 2; onSuccess branches on
 * that tag. A successful login copies the parsed user into the "login_info" PreferenceStore and,
 * after a short delay, either returns to the caller or restarts at MainActivity.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.zallevik.ebochong.utils.AppUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.DeviceUtils;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.view.TipDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 */
public class LoginPwActivity extends BaseActivity implements JsonVolleyCallback, View.OnTouchListener {

    /**
     * Read once in loadIntentExtras, which must run before initViews, because initViews, onClick
     * and onSuccess all branch on it.
     */
    private int setType;  //0=登录，其他=修改密码
    /**
     * Set from the "formBuyCayWeb" extra. It only decides where the delayed post-login step
     * navigates.
     */
    private boolean fromBuyCarWeb;

    // Control
    private TextView inputTipView;
    /**
     * In change-password mode this field holds the new password, not a phone number.
     */
    private EditText phoneInput;
    /**
     * Holds the login password in login mode and the retyped new password in change-password mode.
     */
    private EditText pwInput;
    private Button loginButton;
    /**
     * Underlines that mark the active field: gay_aab8b3 for the active field and gay_eeeeee for
     * the other, set here, in onTouch and in the text watchers.
     */
    private View userLine;
    private View pwLine;
    /**
     * Clear buttons for each field. Their visibility follows the field's text length and which
     * field was last touched.
     */
    private LinearLayout deleteAccountLayout;
    private LinearLayout deletePwLayout;

    /**
     * Filled by initViews for the current mode and read by initTitleBar in onCreate, so initViews
     * must run first.
     */
    String title;


    /**
     * Handles the submit button, the two clear buttons and the forget-password link, all
     * registered in bindListeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                if (setType == 0) {
                    // Login mode accepts only exactly 11 characters after trimming. For example, a
                    // 10-digit entry shows the toast and sends no request.
                    if (phoneInput.getText().toString().trim().length() != 11) {
                        ToastUtil.showToast(this, "请输入正确的手机号！");
                        return;
                    }
                    if (phoneInput.getText().toString().trim().equals("")) {
                        ToastUtil.showToast(this, getString(R.string.hint_phone_number));
                        return;
                    }
                    if (pwInput.getText().toString().trim().equals("")) {
                        ToastUtil.showToast(this, getString(R.string.hint_login_pwd));
                        return;
                    }
                } else //修改密码
                {
                    // Change mode needs both fields non-empty, 6 to 16 characters after trimming,
                    // and equal. For example, "abc12" (5 characters) fails the length check, and
                    // "abcdef" against "abcdeg" fails the equality check.
                    if (phoneInput.getText().toString().trim().equals("")) {
                        pwInput.setFocusable(true);
                        ToastUtil.showToast(this, getString(R.string.hint_login_pwd));
                        return;
                    }
                    if (pwInput.getText().toString().trim().equals("")) {
                        pwInput.setFocusable(true);
                        ToastUtil.showToast(this, getString(R.string.hint_login_pwd));
                        return;
                    }
                    if (phoneInput.getText().toString().trim().length() < 6  || phoneInput.getText().toString().trim().length() > 16) {
                        ToastUtil.showToast(this, getString(R.string.password_length_error));
                        return;
                    }
                    if (pwInput.getText().toString().trim().length() < 6  || pwInput.getText().toString().trim().length() > 16) {
                        ToastUtil.showToast(this, getString(R.string.password_length_error));
                        return;
                    }
                    if (!pwInput.getText().toString().trim().equals(phoneInput.getText().toString().trim())) {
                        ToastUtil.showToast(this, getString(R.string.new_password_error));
                        return;
                    }

                }
                // Reached only after every check for the current mode has passed.
                if (setType == 0) {
                    login();
                } else {
                    changePassword();
                }
                break;
            // Clearing a field also makes its underline the active color and the other one
            // inactive.
            case R.id.ly_delete_account:
                phoneInput.setText("");
                userLine.setBackgroundColor(getResources().getColor(R.color.gay_aab8b3));
                pwLine.setBackgroundColor(getResources().getColor(R.color.gay_eeeeee));
                break;
            case R.id.ly_delete_pw:
                pwInput.setText("");
                userLine.setBackgroundColor(getResources().getColor(R.color.gay_eeeeee));
                pwLine.setBackgroundColor(getResources().getColor(R.color.gay_aab8b3));
                break;
            case R.id.tv_forget_password:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the extras set setType before initViews uses it, and initViews sets
        // title before initTitleBar reads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pw);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        loadIntentExtras();
        initViews();
        initTitleBar(this, title);
        bindListeners();
    }

    /**
     * Shows only the touched field's clear button when that field has text, and highlights its
     * underline. Returning false lets the EditText still handle the touch itself, such as focus
     * and cursor placement.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == phoneInput.getId()) {
            if (phoneInput.getText().toString().length() > 0) {
                deleteAccountLayout.setVisibility(View.VISIBLE);
                deletePwLayout.setVisibility(View.GONE);
            }
            userLine.setBackgroundColor(getResources().getColor(R.color.gay_aab8b3));
            pwLine.setBackgroundColor(getResources().getColor(R.color.gay_eeeeee));
        } else if (v.getId() == pwInput.getId()) {
            if (pwInput.getText().toString().length() > 0) {
                deleteAccountLayout.setVisibility(View.GONE);
                deletePwLayout.setVisibility(View.VISIBLE);
            }
            userLine.setBackgroundColor(getResources().getColor(R.color.gay_eeeeee));
            pwLine.setBackgroundColor(getResources().getColor(R.color.gay_aab8b3));
        }
        return false;
    }

    private void loadIntentExtras() {
        // Missing extras fall back to false and 0, so a bare launch opens in login mode.
        fromBuyCarWeb = getIntent().getBooleanExtra("formBuyCayWeb", false);
        setType = getIntent().getIntExtra("set_type", 0);
    }


    /**
     * The loading dialog is dismissed before anything else and a null response is ignored. Any
     * exception, such as a missing code key, is printed and finishes the activity.
     */
    @Override
    public void onSuccess(JSONObject jsonObject, int tag) {
        LoadingDialog.dismissLoading(this);
        if (jsonObject == null) {
            return;
        }
        try {
            int code = jsonObject.getInt(Constants.codeKey);
            // Tag 1 is the login response sent by login().
            if (tag == 1) {
                if (code == 1) {
                    // The whole response is parsed into LoginBean. If parsing yields null, nothing
                    // is stored, but the success toast and navigation still run.
                    LoginBean user = JsonUtils.parseBean(jsonObject, LoginBean.class);
                    PreferenceStore store = PreferenceStore.getInstance("login_info");
                    if (user != null) {
                        // The session id is taken from the response's message field, not from the
                        // parsed bean.
                        store.setJsessionid(jsonObject.getString(Constants.msgKey));
                        store.setAccount(user.getUserAccount());
                        store.setName(user.getRealName());
                        store.setGender(user.getGender());
                        store.setMobile(user.getMobile());
                        store.setIdentityCard(user.getIdentityCard());
                        store.setAlipay(user.getAlipay());
                        store.setPlateNo(user.getPlateNo());
                        // When the user has no preference object, the community and site setters
                        // are skipped.
                        if (user.getUserPreference() != null) {
                            store.setCommunityId(user.getUserPreference().getCommunityId());
                            store.setCommunityName(user.getUserPreference().getCommunityName());
                            store.setCompanySiteName(user.getUserPreference().getCompanySiteName());
                            store.setHomeSiteName(user.getUserPreference().getHomeSiteName());
                            store.setHomeSiteId(user.getUserPreference().getHomeSiteId());
                            store.setCompanySiteId(user.getUserPreference().getCompanySiteId());
                        }
                        store.setIdentityName(user.getIdentity());
                        store.setLevel(NumberUtils.emptyIfNull(user.getUserGrade().getLevel()));
                        store.setNickName(NumberUtils.emptyIfNull(user.getUserGrade().getName()));
                    }
                    ToastUtil.showToast(this,getString(R.string.login_success));
                    //延时500毫秒关闭登陆界面
                    Handler handler = new Handler();
                    // From the buy-car flow, this closes the activity named "LoginActivity" and
                    // then itself, returning to the caller. Otherwise it clears everything except
                    // the main activity and opens MainActivity again.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (fromBuyCarWeb) { //如果是从车辆购买页面进来的
                                ActivityStack.finishActivityByName("LoginActivity");
                                finish();
                            } else {
                                ActivityStack.finishAllExceptMain();
                                Intent intent = new Intent(LoginPwActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }, 500);
                } else if (code == -1208) {
                    Intent intent = new Intent(this, BidingPhoneActivity.class);
                    intent.putExtra("mobile", phoneInput.getText().toString());
                    startActivity(intent);
                } else if (code == -1209) {
                    showContactServiceDialog();
                } else {
                    ToastUtil.showToast(this, jsonObject.getString(Constants.msgKey));
                }
            } else if (tag == 2) {
                if (code == 1) {
                    finish();
                } else {
                    ToastUtil.showToast(this, jsonObject.getString(Constants.msgKey));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    public void login() {
        // The loading dialog shown here is dismissed in onSuccess.
        LoadingDialog.showDelayed(this);
        JSONObject params = new JSONObject();
        try {
            params.put("appCode", "ebcapp");
            params.put("equipment", DeviceUtils.getDeviceId());
            params.put("mobile", phoneInput.getText().toString());
            // The mobile number is sent as typed, but only an MD5 digest of the password is sent,
            // along with the fixed app code and the device id. The reply reaches onSuccess with
            // tag 1.
            params.put("password", AppUtils.md5(pwInput.getText().toString()));
            ApiClient.post(this, ApiUrls.login, params, this, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改密码：两个输入框分别是新密码和确认密码，结果在 onSuccess 的 tag 2 中处理
     */
    public void changePassword() {
        // Both values are sent as MD5 digests of the untrimmed text, with only the app code added.
        LoadingDialog.showDelayed(this);
        JSONObject params = new JSONObject();
        try {
            params.put("newPassword", AppUtils.md5(phoneInput.getText().toString()));
            params.put("retypePassword", AppUtils.md5(pwInput.getText().toString()));
            params.put("appCode", "ebcapp");
            ApiClient.post(this, ApiUrls.modifyPassword, params, this, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError volleyError, int tag) {

    }

    /**
     * Besides looking up the views, this attaches text watchers and configures both fields for the
     * mode given by setType.
     */
    public void initViews() {
        inputTipView = (TextView) findViewById(R.id.tv_input_tip);
        phoneInput = (EditText) findViewById(R.id.et_user_name);
        pwInput = (EditText) findViewById(R.id.et_password);
        deleteAccountLayout = (LinearLayout) findViewById(R.id.ly_delete_account);
        deletePwLayout = (LinearLayout) findViewById(R.id.ly_delete_pw);
        loginButton = (Button) findViewById(R.id.btn_login);
        userLine = findViewById(R.id.v_line_user);
        pwLine = findViewById(R.id.v_line_pw);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once a field has text, its clear button is shown and it switches to the _17 text
                // style. afterTextChanged hides the button and reverts to the _16 style when the
                // field is emptied.
                if (s.toString().length() > 0) {
                    deleteAccountLayout.setVisibility(View.VISIBLE);
                    phoneInput.setTextAppearance(LoginPwActivity.this, R.style.text_020A2F_17);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    deleteAccountLayout.setVisibility(View.GONE);
                    phoneInput.setTextAppearance(LoginPwActivity.this, R.style.text_020A2F_16);
                }
                // Any edit marks this field's underline active, without dimming the other
                // underline.
                userLine.setBackgroundColor(getResources().getColor(R.color.gay_aab8b3));
            }
        });
        pwInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0) {
                    deletePwLayout.setVisibility(View.VISIBLE);
                    pwInput.setTextAppearance(LoginPwActivity.this, R.style.text_020A2F_17);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    deletePwLayout.setVisibility(View.GONE);
                    pwInput.setTextAppearance(LoginPwActivity.this, R.style.text_020A2F_16);
                }
                pwLine.setBackgroundColor(getResources().getColor(R.color.gay_aab8b3));
            }
        });
        // Login mode uses a phone keypad and an 11-character filter, matching the exact-length
        // check in onClick. It also pre-fills the mobile number stored after an earlier successful
        // login.
        if (setType == 0) {
            inputTipView.setVisibility(View.GONE);
            phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
            phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            phoneInput.setHint("输入手机号");
            pwInput.setHint("输入密码");
            title = getString(R.string.login_pw);
            String account = PreferenceStore.getInstance("login_info").getMobile(); //登录成功后保存用户的账户
            if (!TextUtils.isEmpty(account)) {
                phoneInput.setText(account);
            }
        } else {
            // Change mode turns the first field into masked text capped at 16 characters, matching
            // the upper bound checked in onClick.
            inputTipView.setVisibility(View.VISIBLE);
            phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            phoneInput.setHint("输入密码(6-16位)");
            phoneInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwInput.setHint("重新输入密码");
            title = getString(R.string.person_change_password);
        }
    }

    /**
     * Must run after initViews, because it uses the fields that initViews assigns.
     */
    public void bindListeners() {
        loginButton.setOnClickListener(this);
        deleteAccountLayout.setOnClickListener(this);
        deletePwLayout.setOnClickListener(this);
        phoneInput.setOnTouchListener(this);
        pwInput.setOnTouchListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
    }

    /**
     * 联系客服弹出框
     */
    private void showContactServiceDialog() {
        final TipDialog dialog = new TipDialog(this, R.style.transparentFrameWindowStyle);
        dialog.breakBinding = true;
        final String msg = "账号不允许在此设备登录，如您己更换手机，请联系客服400-555-0100进行解绑";
        // split takes a regex, so the pipe is escaped to split on the literal character. More than
        // one piece is shown as a list of items; otherwise the whole message is shown as a single
        // tip.
        String[] items = msg.split("\\|");
        if (items.length > 1) {
            dialog.setItems(items);
        } else {
            dialog.setTipText(msg);
        }
        dialog.setConfirmText("联系客服");
        dialog.setConfirmListener(new TipDialog.ConfirmListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call. The resolveActivity check skips startActivity on devices with no
                // dialer, which would otherwise throw ActivityNotFoundException.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel:400-555-0100"));
                if (dialIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(dialIntent);
                }
            }
        });
        dialog.show();
    }
}
