/*
 * Replaces the logged-in user's stored mobile number. The user types an 11-character new number,
 * asks for an SMS code, then submits the old number, the new number and the code. Both requests go
 * through ApiClient.post with this activity as the callback: tag 2 marks the code request and tag
 * 1 marks the change, and onSuccess branches on that tag. When the change succeeds, the new number
 * is written to the "login_info" store and the page closes with RESULT_OK two seconds later.
 */
package com.zallevik.ebochong.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.view.TipDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改手机号码页面
 */
public class ModifyPhoneActivity extends BaseActivity implements JsonVolleyCallback {

    private EditText newPhoneEdit;//输入的新号码

    private EditText authCodeEdit;//输入的验证码

    private Button authCodeButton;//获取验证码按钮

    private Button submitButton;//提交按钮

    /**
     * Opened in loadLoginInfo. onSuccess writes the new number back to it after a successful
     * change.
     */
    PreferenceStore loginInfoStore;

    /**
     * Stays null until the first code request creates it, and is reused after that. onDestroy
     * checks for null before cancelling it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Number stored at login. If it is blank, both requestSmsCode and submitPhoneChange stop
     * before sending, even when the new number is valid.
     */
    private String oldPhone;

    /**
     * One-button tip. Confirming it also closes the page with RESULT_OK, so calling this dialog
     * ends the activity.
     */
    private void showMessageDialog(String dialogText) {
        final TipDialog dialog = new TipDialog(this, R.style.transparentFrameWindowStyle);
        dialog.setTipText(dialogText);
        dialog.setSureText(getString(R.string.confirm));
        dialog.setSureListener(new TipDialog.SureListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * 加载登录中存储的数据
     */
    private void loadLoginInfo() {
        // Must run before any request, since both request methods read oldPhone. onCreate calls it
        // right after initViews.
        loginInfoStore = PreferenceStore.getInstance("login_info");
        oldPhone = loginInfoStore.getMobile();
    }

    private void createCountDownTimer() {
        // 60000 ms in total with a tick every 1000 ms. The label uses integer division, so 59400
        // ms left shows 59s.
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                String leftTime = "重新获取(" + millisUntilFinished / 1000 + "s)";
                authCodeButton.setText(leftTime);
                // The button is disabled again on every tick, so the countdown keeps it locked
                // even if the text watcher re-enables it when the user edits the number.
                authCodeButton.setEnabled(false);
                authCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_div_gay_cccccc));
            }

            public void onFinish() {
                authCodeButton.setText(getString(R.string.again_obtain_code));
                authCodeButton.setEnabled(true);
                authCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_invoice_record_finish));
            }
        };
    }

    /**
     * 向服务器请求验证码
     */
    private void requestSmsCode() {
        try {
            // The new number passes when it is exactly 11 characters long, whatever those
            // characters are. A blank old number also blocks the request.
            if (NumberUtils.isBlankOrNull(oldPhone) || newPhoneEdit.getText().toString().length() != 11) {
                ToastUtil.showToast(ModifyPhoneActivity.this, R.string.tip_input_right_phone);
                return;
            }
            JSONObject params = new JSONObject();
            params.put("mobile", newPhoneEdit.getText().toString());//新的手机号
            params.put("type", "45");
            // Tag 2 sends the reply to the code-request branches of onSuccess.
            ApiClient.post(ModifyPhoneActivity.this, ApiUrls.sendVerifyCode, params, this, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same phone checks as requestSmsCode and also requires a non-blank code, then
     * posts the change with tag 1. If a check fails, nothing is sent.
     */
    public void submitPhoneChange() {
        try {
            if (NumberUtils.isBlankOrNull(oldPhone) || newPhoneEdit.getText().toString().length() != 11) {
                ToastUtil.showToast(ModifyPhoneActivity.this, R.string.tip_input_right_phone);
                return;
            }
            if (NumberUtils.isBlankOrNull(authCodeEdit.getText().toString())) {
                ToastUtil.showToast(ModifyPhoneActivity.this, R.string.tip_input_right_authcode);
                return;
            }
            // The loading dialog is shown only after validation, so an early return never opens
            // it.
            LoadingDialog.showDelayed(this);
            JSONObject params = new JSONObject();
            params.put("oldMobile", oldPhone);
            params.put("newMobile", newPhoneEdit.getText().toString());
            params.put("verifyCode", authCodeEdit.getText().toString());
            params.put("appCode", "ebcapp");

            ApiClient.post(ModifyPhoneActivity.this, ApiUrls.resetMobile, params, this, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initViews() {
        authCodeButton = (Button) findViewById(R.id.btn_auth_code);
        submitButton = (Button) findViewById(R.id.btn_submit);
        newPhoneEdit = (EditText) findViewById(R.id.etv_new_phone);
        authCodeEdit = (EditText) findViewById(R.id.etv_auth_code);

        // Only the code button is wired to onClick here. submitButton gets no listener in this
        // method, and onClick_Submit is the submit handler.
        authCodeButton.setOnClickListener(this);

        // Returning false leaves every key event to default handling.
        newPhoneEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

        newPhoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            /** 获取验证码按钮可用性代码块 */
            @Override
            public void afterTextChanged(Editable s) {
                // The code button is enabled only at exactly 11 characters. Typing a 10th or 12th
                // character greys it out again.
                if (s.toString().length() == 11) {
                    authCodeButton.setEnabled(true);
                    authCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_invoice_record_finish));
                } else {
                    authCodeButton.setEnabled(false);
                    authCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_div_gay_cccccc));
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_auth_code://获取验证码
                // The code field is enabled as soon as the button is pressed, before the number is
                // checked.
                authCodeEdit.setEnabled(true);
                if (!NumberUtils.isBlankOrNull(newPhoneEdit.getText().toString()) && newPhoneEdit.getText().toString().length() == 11) {
                    //发送获取验证码请求
                    requestSmsCode();
                    // The countdown starts as soon as the request is queued, without waiting for
                    // the server. A rejection in onSuccess resets the button.
                    if (null == countDownTimer) createCountDownTimer();
                    countDownTimer.start();
                } else {
                    ToastUtil.showToast(ModifyPhoneActivity.this, getString(R.string.hint_phone_number));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Submit handler that takes the clicked View and forwards to submitPhoneChange.
     */
    public void onClick_Submit(View v) {
        submitPhoneChange();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.modify_phone));

        initViews();
        //加载登录信息
        loadLoginInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // destroyed.
        if (null != countDownTimer) countDownTimer.cancel();
    }

    @Override
    public void onSuccess(JSONObject response, int method) {
        if (response == null) return;
        try {
            // Code 1 means the request was accepted. Any other code goes to the rejection branch,
            // where the tag decides how it is handled.
            int code = response.getInt("code");
            if (code == 1) {
                if (method == 1) {
                    /** 修改手机号码 */
                    //禁用按钮
                    submitButton.setEnabled(false);
                    // The submit button is disabled first, so the change cannot be sent again
                    // during the delay. The new number is then saved locally so later reads of the
                    // store see it.
                    loginInfoStore.setMobile(newPhoneEdit.getText().toString());
                    ToastUtil.showToast(ModifyPhoneActivity.this, response.getString(Constants.msgKey));
                    //延迟返回
                    Handler handler = new Handler();
                    // Closes the page 2000 ms later so the toast can be read first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, 2000);
                } else if (method == 2) {
                    /** 发送验证码 */
                    if (response.getInt(Constants.codeKey) == 1) {//success
                        ToastUtil.showToast(ModifyPhoneActivity.this, getString(R.string.code_sent));
                    } else {
                        // Reply to the code request: the countdown is stopped and the button is
                        // restored so the user can ask again.
                        countDownTimer.cancel();
                        authCodeButton.setText(getString(R.string.register_get_code));
                        authCodeButton.setEnabled(true);
                        authCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_invoice_record_finish));
                        ToastUtil.showToast(ModifyPhoneActivity.this, response.getString(Constants.msgKey));
                    }
                }
            } else {
                // For the change request, code -1315 shows the dialog that closes the page. Any
                // other code restores the code button and shows the server message.
                if (method == 1) {
                    /** 修改手机号码 */
                    if (code == -1315) {
                        /** 一个月只能修改一次 */
                        showMessageDialog("每个自然月只可修改一次手机号码");
                    } else {
                        if (null != countDownTimer) countDownTimer.cancel();
                        authCodeButton.setText(getString(R.string.register_get_code));
                        authCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_invoice_record_finish));
                        authCodeButton.setEnabled(true);
                        ToastUtil.showToast(this, response.getString(Constants.msgKey));
                    }
                } else if (method == 2) {
                    /** 发送验证码 */
                    if (code == -1103) {
                        // Only code -1103 restores the code button. Other rejections leave the
                        // countdown running and just show the message.
                        if (null != countDownTimer) countDownTimer.cancel();
                        authCodeButton.setText(getString(R.string.register_get_code));
                        authCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_invoice_record_finish));
                        authCodeButton.setEnabled(true);
                    }
                    ToastUtil.showToast(ModifyPhoneActivity.this, response.getString(Constants.msgKey));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError error, int method) {

    }
}
