/*
 * Runs a password-reset form with four fields: phone, verification code, new password and retyped
 * password. Typing 11 phone characters enables the "get code" link. Tapping the link sends a code
 * request (callback type 2) and starts a 60-second countdown on the link. The reset button checks
 * that no field is empty, then posts the phone, code and both passwords run through AppUtils.md5
 * (callback type 1). onSuccess branches on that type. Text watchers, touch handling and the clear
 * buttons share one rule: the touched or edited field shows its clear control when non-empty, and
 * its underline is the only one highlighted.
 */
package com.zallevik.ebochong.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.AppUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码页面
 */
public class ForgetPwdActivity extends BaseActivity implements JsonVolleyCallback, View.OnTouchListener {
    /**
     * Each input has a matching clear control and an underline view; these fields are paired by
     * position in the groups below.
     */
    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private EditText rePasswordInput;

    private TextView authCodeText;

    /**
     * Holds the most recent countdown so onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;

    private LinearLayout clearPhoneLayout;
    private LinearLayout clearPasswordLayout;
    private LinearLayout clearRePasswordLayout;
    private ImageView clearCodeIcon;

    private View phoneLine;
    private View codeLine;
    private View passwordLine;
    private View rePasswordLine;

    /**
     * A single click handler serves the code link, the reset button and the four clear controls,
     * all registered in bindListeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_authcode:
                // The code field is enabled on every tap, even when the phone is empty and no
                // request is made.
                codeInput.setEnabled(true);
                if (!"".equals(phoneInput.getText().toString())) {
                    requestAuthCode();
                    // The countdown starts as soon as the request is queued, not when the server
                    // answers, so a failed send still locks the link for 60 seconds.
                    startCountdown();
                } else {
                    Toast.makeText(this, getString(R.string.hint_phone_number), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_obtain_password:
                if (validateInput()){
                    submitReset();
                }
                break;
            case R.id.ly_user_delete:
                // Clearing the text fires the phone watcher, which hides this clear control and
                // reverts the text style.
                phoneInput.setText("");
                highlightLine(phoneLine);
                break;
            case R.id.iv_delete_pw:
                codeInput.setText("");
                highlightLine(codeLine);
                break;
            case R.id.ly_password:
                passwordInput.setText("");
                highlightLine(passwordLine);
                break;
            case R.id.ly_re_password:
                rePasswordInput.setText("");
                highlightLine(rePasswordLine);
                break;
            default:

                break;
        }
    }

    /**
     * initViews must run before bindListeners, because bindListeners uses the views it assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_pwd);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.white),true);
        initTitleBar(this,getString(R.string.forget_password));
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching authCodeText after the activity is
        // gone; the timer is null if no code was requested.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onSuccess(JSONObject response, int type) {
        // Any failure inside the try, such as a missing "code" key, is only printed, so the user
        // sees no message.
        if (response == null){
            return;
        }

        try{
            int respCode =response.getInt("code");
            // A code of 1 means success. Type 1 (reset) shows the message and closes the screen;
            // type 2 (code sent) only shows it. Any other code shows the server message without
            // closing.
            if(respCode==1){
                switch (type) {
                    case 1:
                        String msg =response.getString(Constants.msgKey);
                        ToastUtil.showToastAndFinish(ForgetPwdActivity.this,msg);
                        break;
                    case 2:
                        String msg2 =response.getString(Constants.msgKey);
                        ToastUtil.showToast(ForgetPwdActivity.this,msg2);
                        break;
                    default:
                        break;
                }
            }else{
                String msg =response.getString(Constants.msgKey);
                ToastUtil.showToast(ForgetPwdActivity.this,msg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Network errors are ignored; no dialog was shown, so there is nothing to dismiss.
     */
    @Override
    public void onError(VolleyError errors, int type) {

    }

    /**
     * Hide all four clear controls first so that at most one stays visible: the one for the
     * touched field, and only if that field has text.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        clearPhoneLayout.setVisibility(View.INVISIBLE);
        clearCodeIcon.setVisibility(View.INVISIBLE);
        clearRePasswordLayout.setVisibility(View.INVISIBLE);
        clearPasswordLayout.setVisibility(View.INVISIBLE);

        if (v.getId() == phoneInput.getId()) {
            if (phoneInput.getText().length() > 0) {
                clearPhoneLayout.setVisibility(View.VISIBLE);
            }

            highlightLine(phoneLine);
        } else if (v.getId() == passwordInput.getId()) {
            if (passwordInput.getText().length() > 0) {
                clearPasswordLayout.setVisibility(View.VISIBLE);
            }

            highlightLine(passwordLine);
        } else if (v.getId() == codeInput.getId()) {
            if (codeInput.getText().length() > 0) {
                clearCodeIcon.setVisibility(View.VISIBLE);
            }

            highlightLine(codeLine);
        } else if (v.getId() == rePasswordInput.getId()) {
            if (rePasswordInput.getText().length() > 0) {
                clearRePasswordLayout.setVisibility(View.VISIBLE);
            }

            highlightLine(rePasswordLine);
        }

        // Returning false leaves the event to the EditText, so focus and cursor placement still
        // work.
        return false;
    }

    public void initViews() {
        phoneInput = (EditText) findViewById(R.id.et_mobile);
        codeInput = (EditText) findViewById(R.id.et_code);
        authCodeText = (TextView) findViewById(R.id.tv_authcode);

        passwordInput = (EditText) findViewById(R.id.et_password);
        rePasswordInput = (EditText) findViewById(R.id.et_re_password);

        clearPhoneLayout = (LinearLayout) findViewById(R.id.ly_user_delete);
        clearPasswordLayout = (LinearLayout) findViewById(R.id.ly_password);
        clearRePasswordLayout = (LinearLayout) findViewById(R.id.ly_re_password);
        clearCodeIcon = (ImageView) findViewById(R.id.iv_delete_pw);

        phoneLine = findViewById(R.id.view_line_1);
        codeLine = findViewById(R.id.view_line_2);
        passwordLine = findViewById(R.id.view_line_3);
        rePasswordLine = findViewById(R.id.view_line_4);

        // The exact length of 11 is the only gate on the code link. For example, 10 or 12
        // characters disable it and turn its text grey.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (s.toString().length() == 11) {
                    authCodeText.setEnabled(true);
                    authCodeText.setTextColor(ContextCompat.getColor(ForgetPwdActivity.this,R.color.green_37c58f));
                } else {
                    authCodeText.setEnabled(false);
                    authCodeText.setTextColor(ContextCompat.getColor(ForgetPwdActivity.this,R.color.text_999999));
                }

                // Non-empty fields switch to the _17 text style and show their clear control; an
                // empty field reverts to _16 and hides it. The other three watchers apply the same
                // rule to their own field.
                if (s.toString().length() > 0) {
                    phoneInput.setTextAppearance(ForgetPwdActivity.this,R.style.text_020A2F_17);
                    clearPhoneLayout.setVisibility(View.VISIBLE);
                } else {
                    phoneInput.setTextAppearance(ForgetPwdActivity.this,R.style.text_020A2F_16);
                    clearPhoneLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                if (s.toString().length() > 0) {
                    clearCodeIcon.setVisibility(View.VISIBLE);
                    codeInput.setTextAppearance(ForgetPwdActivity.this,R.style.text_020A2F_17);
                } else {
                    clearCodeIcon.setVisibility(View.INVISIBLE);
                    codeInput.setTextAppearance(ForgetPwdActivity.this,R.style.text_020A2F_16);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                if (s.toString().length() > 0) {
                    clearPasswordLayout.setVisibility(View.VISIBLE);
                    passwordInput.setTextAppearance(ForgetPwdActivity.this,R.style.text_020A2F_17);
                } else {
                    clearPasswordLayout.setVisibility(View.INVISIBLE);
                    passwordInput.setTextAppearance(ForgetPwdActivity.this,R.style.text_020A2F_16);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rePasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (s.toString().length() > 0){
                    clearRePasswordLayout.setVisibility(View.VISIBLE);
                    rePasswordInput.setTextAppearance(ForgetPwdActivity.this,R.style.text_020A2F_17);
                } else {
                    clearRePasswordLayout.setVisibility(View.INVISIBLE);
                    rePasswordInput.setTextAppearance(ForgetPwdActivity.this,R.style.text_020A2F_16);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * The reset button is looked up here directly because no field keeps a reference to it.
     */
    public void bindListeners() {
        authCodeText.setOnClickListener(this);
        findViewById(R.id.btn_obtain_password).setOnClickListener(this);

        clearPhoneLayout.setOnClickListener(this);
        clearPasswordLayout.setOnClickListener(this);
        clearRePasswordLayout.setOnClickListener(this);
        clearCodeIcon.setOnClickListener(this);

        phoneInput.setOnTouchListener(this);
        codeInput.setOnTouchListener(this);
        passwordInput.setOnTouchListener(this);
        rePasswordInput.setOnTouchListener(this);
    }

    /**
     * Resets all four underlines to the neutral colour, then colours only the one passed in. The
     * two if/else chains never both match, because v can equal at most one line. A view that is
     * none of the four leaves every line neutral.
     */
    private void highlightLine(View v) {
        phoneLine.setBackgroundColor(getResources().getColor(R.color.gay_eeeeee));
        codeLine.setBackgroundColor(getResources().getColor(R.color.gay_eeeeee));
        passwordLine.setBackgroundColor(getResources().getColor(R.color.gay_eeeeee));
        rePasswordLine.setBackgroundColor(getResources().getColor(R.color.gay_eeeeee));

        if (v.equals(phoneLine)) {
            phoneLine.setBackgroundColor(getResources().getColor(R.color.gay_aab8b3));
        } else if (v.equals(codeLine)) {
            codeLine.setBackgroundColor(getResources().getColor(R.color.gay_aab8b3));
        }

        if (v.equals(passwordLine)) {
            passwordLine.setBackgroundColor(getResources().getColor(R.color.gay_aab8b3));
        } else if (v.equals(rePasswordLine)) {
            rePasswordLine.setBackgroundColor(getResources().getColor(R.color.gay_aab8b3));
        }
    }

    /**
     * Ticks once per second for 60 seconds, keeping the link disabled and showing the whole
     * seconds left. onFinish restores the retry text and re-enables the link.
     */
    private void startCountdown(){
        countDownTimer = new CountDownTimer(60*1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished is divided down to whole seconds, e.g. 59400 ms shows as 59.
                String timeString = "已发送("+millisUntilFinished/1000 + getString(R.string.second_uit)+")";
                authCodeText.setText(timeString);
                authCodeText.setEnabled(false);
            }

            @Override
            public void onFinish() {
                authCodeText.setText(getString(R.string.again_obtain_code));
                authCodeText.setEnabled(true);
            }
        }.start();
    }

    private void requestAuthCode(){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile",phoneInput.getText().toString());
            // The type field is a fixed value sent with every code request from this screen;
            // callback type 2 routes the reply to the code-sent branch of onSuccess.
            jsonObject.put("type", "44");
            ApiClient.post(this, ApiUrls.sendVerifyCode, jsonObject, this, 2);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Checks the fields in order (phone, code, password, retype) and reports only the first empty
     * one. Both password fields share the same prompt. Returns true only when all four are
     * non-empty.
     */
    private boolean validateInput() {
        if (phoneInput.getText().toString().equals("")) {
            Toast.makeText(ForgetPwdActivity.this, getString(R.string.hint_phone_number), Toast.LENGTH_SHORT).show();
        } else if (codeInput.getText().toString().equals("")) {
            Toast.makeText(ForgetPwdActivity.this, getString(R.string.hint_code), Toast.LENGTH_SHORT).show();
        } else if (passwordInput.getText().toString().equals("")) {
            Toast.makeText(ForgetPwdActivity.this, getString(R.string.hint_password), Toast.LENGTH_SHORT).show();
        } else if (rePasswordInput.getText().toString().equals("")) {
            Toast.makeText(ForgetPwdActivity.this, getString(R.string.hint_password), Toast.LENGTH_SHORT).show();
        }else{
            return true;
        }

        return false;
    }

    /**
     * Both passwords go through AppUtils.md5 before sending. Callback type 1 makes a successful
     * reply close the screen.
     */
    private void submitReset(){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appCode", "ebcapp");
            jsonObject.put("mobile",phoneInput.getText().toString());
            jsonObject.put("code",codeInput.getText().toString());
            jsonObject.put("newPassword", AppUtils.md5(passwordInput.getText().toString()));
            jsonObject.put("retypePassword", AppUtils.md5(rePasswordInput.getText().toString()));
            ApiClient.post(this, ApiUrls.forgotPassword, jsonObject, this, 1);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

}
