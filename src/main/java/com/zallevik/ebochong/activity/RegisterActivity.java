/*
 * Runs a sign-up screen where the user enters a phone number, asks for an SMS code, and submits
 * the phone number, an MD5 hash of the password, and the code. Both network calls go through
 * ApiClient.post with this activity as the callback, and the last argument (1 for register, 2 for
 * SMS code) picks the branch in onSuccess and onError. A 60-second CountDownTimer is created on
 * the first valid send and reused. It disables the send button while it runs, and failure
 * responses cancel it and restore the button. On successful registration, account fields go into
 * the "login_info" store and the phone and password go back to the caller through setResult.
 */
package com.zallevik.ebochong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.RegisterBean;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.AppUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements JsonVolleyCallback, TextWatcher {
    private EditText phoneEditText;
    private EditText passwordEditText;
    private EditText codeEditText;
    private Button sendSmsButton;
    private CountDownTimer timer;

    /**
     * Rules are checked in order, and the first one that fails shows its toast and returns false.
     * The phone must be exactly 11 characters after trimming. The password must be 6 to 16
     * characters, untrimmed, so 5 is rejected and 16 accepted.
     */
    private boolean checkRegisterInput() {
        if (phoneEditText.getText().toString().trim().length()!=11) {
            ToastUtil.showToast(this, "请输入正确的手机号！");
            return false;
        } else if (phoneEditText.getText().toString().equals("")) {
            ToastUtil.showToast(this, getString(R.string.hint_phone_number));
        } else if (passwordEditText.getText().toString().equals("")) {
            ToastUtil.showToast(this, getString(R.string.hint_login_pwd));
        } else if (passwordEditText.getText().toString().length() < 6
                || passwordEditText.getText().toString().length() > 16) {
            ToastUtil.showToast(this, getString(R.string.password_length_limit));
        } else if (codeEditText.getText().toString().equals("")) {
            ToastUtil.showToast(this, getString(R.string.hint_code));
        } else {
            return true;
        }
        return false;
    }

    private void submitRegister() {
        // The loading dialog shown here is dismissed at the start of onSuccess.
        LoadingDialog.showDelayed(this);
        JSONObject json = new JSONObject();
        try {
            json.put("appCode", "ebcapp");
            json.put("mobile", phoneEditText.getText().toString());
            // Only the MD5 hash of the untrimmed password text is sent; onSuccess returns the
            // plain text to the caller.
            json.put("password", AppUtils.md5(passwordEditText.getText().toString()));
            json.put("verifyCode", codeEditText.getText().toString());
            // Request code 1 sends the response to case 1 in onSuccess.
            ApiClient.post(this, ApiUrls.register, json, this, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void createCountDownTimer() {
        // Runs for 60000 ms and ticks every 1000 ms.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 42300 ms left shows "42" followed by the unit
                // string.
                String second = millisUntilFinished / 1000 + getString(R.string.second_uit);
                sendSmsButton.setText(second);
                sendSmsButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                sendSmsButton.setText(getString(R.string.again_obtain_code));
                sendSmsButton.setEnabled(true);
            }
        };
    }

    private void requestSmsCode() {
        JSONObject json = new JSONObject();
        try {
            // Same 11-character trimmed check as onClick uses before starting the timer, so the
            // countdown runs only when this request is actually sent.
            if (phoneEditText.getText().toString().trim().length()==11) {
                json.put("mobile", phoneEditText.getText().toString());
                json.put("type", "1");
                // Type "1" goes to the server as given. Request code 2 routes the reply to case 2
                // in onSuccess and to the reset in onError.
                ApiClient.post(this, ApiUrls.sendVerifyCode, json, this, 2);
            } else {
                ToastUtil.showToast(this, "请输入正确的手机号！");
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView, because findViewById returns views from the inflated layout.
     * The phone field's watcher drives the send button's enabled state.
     */
    public void initViews() {
        phoneEditText = (EditText) findViewById(R.id.et_phone_number);
        phoneEditText.addTextChangedListener(this);
        passwordEditText = (EditText) findViewById(R.id.et_password);
        codeEditText = (EditText) findViewById(R.id.et_code);
        sendSmsButton = (Button) findViewById(R.id.btn_send_sms);
    }

    public void setListeners() {
        // Both buttons use this activity as listener, so their clicks land in onClick below and
        // are split by view id.
        sendSmsButton.setOnClickListener(this);
        findViewById(R.id.btn_regist).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send_sms:
                // The code field is enabled on any press. The code is requested only for a
                // non-empty phone number, and requestSmsCode toasts on a wrong length.
                codeEditText.setEnabled(true);
                if (!"".equals(phoneEditText.getText().toString())) {
                    requestSmsCode();
                    if (phoneEditText.getText().toString().trim().length() == 11) {
                        // The timer is built once and then restarted on later sends.
                        if (timer == null) createCountDownTimer();
                        timer.start();
                    }
                } else {
                    ToastUtil.showToast(this, getString(R.string.hint_phone_number));
                }
                break;
            case R.id.btn_regist:
                if (checkRegisterInput()) {
                    submitRegister();
                }
                break;
            default:
                break;
        }
    }

    public void onClick_Deal(View view) {
        // Opens HtmlActivity with the registration protocol address under the "url" extra.
        Intent intent = new Intent(this, HtmlActivity.class);
        intent.putExtra("url", ApiUrls.registerProtocolUrl);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and initViews must run before
        // setListeners, which uses sendSmsButton.
        setContentView(R.layout.activity_regist);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.white),true);
        initTitleBar(this, getString(R.string.register));
        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        // The timer is null if no valid code request was ever made. Cancelling stops ticks that
        // would still update the button after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    // requestCode 1: register, 2: SMS verification code
    @Override
    public void onSuccess(JSONObject json, int requestCode) {
        // The dialog is dismissed for both request codes before the null check, so an empty
        // response still clears it.
        LoadingDialog.dismissLoading(this);
        if (json == null) return;
        switch (requestCode) {
            case 1:
                try {
                    // The server code 1 means success; any other value shows the server's message.
                    if (json.getInt(Constants.codeKey) == 1) {
                        RegisterBean registerBean = JsonUtils.toBean(json, RegisterBean.class);
                        PreferenceStore store = PreferenceStore.getInstance("login_info");
                        // If the bean can't be built, the method returns without setting a result
                        // or finishing, and the user stays on the screen.
                        if (registerBean == null) return;
                        store.setAccount(registerBean.getAccount());
                        store.setMobile(registerBean.getMobile());
                        store.setMessage(json.getString(Constants.msgKey));
                        Intent intent = new Intent();
                        intent.putExtra("mobile", phoneEditText.getText().toString());
                        intent.putExtra("password", passwordEditText.getText().toString());
                        // The caller receives the phone and the plain password under "mobile" and
                        // "password".
                        setResult(Activity.RESULT_OK, intent);
                        ToastUtil.showToastAndFinish(this, getString(R.string.register_success));
                    } else {
                        // Codes other than 0 and 1 also stop the countdown and restore the send
                        // button so a new code can be requested. Code 0 only shows the message.
                        if (json.getInt(Constants.codeKey) != 0) {
                            timer.cancel();
                            sendSmsButton.setText(getString(R.string.register_get_code));
                            sendSmsButton.setEnabled(true);
                            sendSmsButton.setBackgroundResource(R.drawable.gay_corner_round_sms);
                            sendSmsButton.setTextColor(ContextCompat.getColor(this, R.color.blue_0DA1C4));
                        }
                        ToastUtil.showToast(this, json.getString(Constants.msgKey));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    // Code 1 confirms the SMS was sent; any other code stops the countdown and
                    // restores the button.
                    if (json.getInt(Constants.codeKey) == 1) {
                        ToastUtil.showToast(this, getString(R.string.code_sent));
                    } else {
                        timer.cancel();
                        sendSmsButton.setText(getString(R.string.register_get_code));
                        sendSmsButton.setEnabled(true);
                        sendSmsButton.setBackgroundResource(R.drawable.gay_corner_round_sms);
                        sendSmsButton.setTextColor(ContextCompat.getColor(this, R.color.blue_0DA1C4));
                        ToastUtil.showToast(this, json.getString(Constants.msgKey));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        // Only SMS request failures reset the button. The null check covers a timer that was never
        // created.
        if (requestCode == 2 && timer != null) {
            timer.cancel();
            sendSmsButton.setText(getString(R.string.register_get_code));
            sendSmsButton.setEnabled(true);
            sendSmsButton.setBackgroundResource(R.drawable.gay_corner_round_sms);
            sendSmsButton.setTextColor(ContextCompat.getColor(this, R.color.blue_0DA1C4));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Checks the untrimmed length of the new text, so 10 or 12 characters disable the button
        // and exactly 11 enables it.
        if (s.toString().length() == 11) {
            sendSmsButton.setEnabled(true);
            sendSmsButton.setBackgroundResource(R.drawable.gay_corner_round_sms);
            sendSmsButton.setTextColor(ContextCompat.getColor(this, R.color.blue_0DA1C4));
        } else {
            sendSmsButton.setEnabled(false);
            sendSmsButton.setBackgroundResource(R.drawable.index_title_select_round_back);
            sendSmsButton.setTextColor(ContextCompat.getColor(this, R.color.gay_828282));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
