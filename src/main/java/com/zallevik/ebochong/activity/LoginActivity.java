/*
 * Runs the login screen, which offers SMS-code login plus Alipay and WeChat authorization, and
 * logs in with the mobile and password that RegisterActivity returns. Each request builder posts
 * or gets JSON through ApiClient with an integer flag and this activity as the callback, so every
 * reply comes back to onSuccess or onError and is routed by that flag: 1 for phone logins, 2 for
 * third-party login, 3 for Alipay auth info and 4 for sending an SMS code. Alipay takes a chain:
 * requestAlipayAuth, then flag 3, then AuthTask on a worker thread, then authHandler on the main
 * thread, then requestLogin, then flag 2. A successful login copies the profile into the
 * "login_info" PreferenceStore and then either finishes or returns to MainActivity, depending on
 * fromBuyCayWeb. The countdown timer is shared by the code-button click, the flag 4 failure branch
 * and onDestroy.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.AuthResult;
import com.zallevik.ebochong.Bean.LoginBean;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.ActivityStack;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.AppUtils;
import com.zallevik.ebochong.utils.DeviceUtils;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.view.TipDialog;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the JsonVolleyCallback for every request it sends and as the touch listener for both
 * input fields, so one onSuccess and one onTouch serve all of them.
 */
public class LoginActivity extends BaseActivity implements
        JsonVolleyCallback, View.OnTouchListener {

    private EditText phoneInput;
    private EditText passwordInput;
    private ImageView wxLoginView;
    private Button loginButton;
    private TextView pwLoginView;
    private TextView authCodeView;
    private ImageView alipayLoginView;
    /**
     * Filled in by initWxApi during onCreate; it is public, so code outside this activity can
     * reach the same instance.
     */
    public IWXAPI wxApi;
    /**
     * Set only from the msg of a -1205 reply to a third-party login, and forwarded to
     * BindMoblieActivity as "identifier".
     */
    private String authIdentifier;
    // 60S Countdown timer
    private CountDownTimer countDownTimer;
    private LinearLayout userDeleteLayout;
    private ImageView pwDeleteView;
    /**
     * Read from the "formBuyCayWeb" extra in initViews and false when the extra is absent. When
     * true, back, the return button and a successful login just finish; otherwise every activity
     * except the main one is finished and MainActivity is started.
     */
    private boolean fromBuyCayWeb;
    /**
     * Holds the identity type of the last third-party login sent by requestLogin, e.g. "alipay".
     * The -1205 branch forwards it to BindMoblieActivity.
     */
    private String identityType;

    /**
     * Creates the WeChat API handle with the configured app id and registers that id. Any
     * exception is printed and not rethrown, so onCreate goes on even if this step fails.
     */
    private void initWxApi() {
        try {
            wxApi = WXAPIFactory.createWXAPI(this,
                    com.zallevik.ebochong.utils.Constants.wxAppId, false);
            wxApi.registerApp(com.zallevik.ebochong.utils.Constants.wxAppId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the title bar's return arrow and gives it the same exit rule as onBackPressed.
     */
    private void initReturnButton() {
        ImageView returnButton = (ImageView) this
                .findViewById(R.id.iv_return);
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromBuyCayWeb) {
                    finish();
                } else {
                    // Clears the stack down to the main activity before starting a fresh
                    // MainActivity, so finishing this screen does not leave other screens behind
                    // it.
                    ActivityStack.finishAllExceptMain();
                    Intent intent = new Intent(LoginActivity.this,
                            MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Starts WeChat authorization. The reply is not routed through onSuccess, because no ApiClient
     * call is made here.
     */
    private void sendWxLoginRequest() {
        boolean IsWXAppInstalledAndSupported = wxApi.isWXAppInstalled()
                && wxApi.isWXAppSupportAPI();
        // Both checks must pass: an installed WeChat app that is too old to support the API also
        // gets the toast, and no request is sent.
        if (!IsWXAppInstalledAndSupported) {
            Toast.makeText(this, R.string.tip_no_wechat, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        // WeChat's OAuth scope for reading the user's profile info.
        req.scope = "snsapi_userinfo";
        // The OAuth state value, which the platform echoes back with the authorization response.
        req.state = "wechat_sdk_ebc_android";
        wxApi.sendReq(req);
    }

    /**
     * The what tag that marks a message as an Alipay auth result; handleMessage ignores any other
     * value.
     */
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Rebuilt by createAuthHandler on each flag 3 reply; it receives the auth result from the
     * worker thread.
     */
    private Handler authHandler;

    /**
     * Binds the handler to the main looper, so handleMessage, and therefore requestLogin and its
     * loading dialog, runs on the UI thread even though the message is sent from the auth thread.
     */
    private void createAuthHandler() {
        authHandler = new Handler(LoginActivity.this
                .getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_AUTH_FLAG: {
                        @SuppressWarnings("unchecked")
                        AuthResult authResult = new AuthResult(
                                (Map<String, String>) msg.obj, true);
                        String resultStatus = authResult.getResultStatus();
                        // 判断resultStatus 为“9000”并且result_code
                        // 为“200”则代表授权成功，其他状态码均表示失败
                        if (TextUtils.equals(resultStatus, "9000")
                                && TextUtils.equals(authResult.getResultCode(),
                                "200")) {
                            // Only a successful authorization continues, by sending the auth code
                            // as a third-party login whose reply arrives under flag 2. Any other
                            // status ends the chain silently, with no toast.
                            requestLogin(authResult.getAuthCode(),
                                    "alipay");
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    // 显示账号不允许在此设备登录的对话框
    private void showUnbindDialog() {
        // Shared by the -1209 branches of both login flags.
        final TipDialog dialog = new TipDialog(LoginActivity.this,
                R.style.transparentFrameWindowStyle);
        dialog.breakBinding = true;
        String unbindTipStr = "账号不允许在此设备登录，如您己更换手机，请联系客服400-555-0100进行解绑";
        // The split on a literal pipe produces item lines only if the text holds a '|'. This text
        // has none, so the split gives one element and the else branch shows the text whole.
        String[] unbindTips = unbindTipStr.split("\\|");
        if (unbindTips.length > 1) {
            dialog.setItems(unbindTips);
        } else {
            dialog.setTipText("账号不允许在此设备登录，如您己更换手机，请联系客服400-555-0100进行解绑");
        }
        dialog.setConfirmText("联系客服");
        dialog.setConfirmListener(new TipDialog.ConfirmListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + "400-555-0100");
                intent.setData(data);
                // Without this check, a device with no dialer would throw
                // ActivityNotFoundException from startActivity.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
        dialog.show();
    }

    // 初始化短信验证码倒计时
    private void createCountDownTimer() {
        // Runs for 60 s and ticks every second. It is created lazily on the first valid code
        // request and reused afterwards, because start() restarts an existing timer.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                // millisUntilFinished is divided by 1000 as integers, so 45,300 ms left shows 45
                // followed by the seconds unit.
                String str = "已发送(" + l / 1000
                        + getString(R.string.second_uit) + ")";
                authCodeView.setText(str);
                authCodeView
                        .setTextColor(ContextCompat.getColor(LoginActivity.this,
                                R.color.text_999999));
                // Keeps the button disabled on every tick, so further clicks cannot send another
                // code until the countdown ends.
                authCodeView.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // Re-enables the button in green once the 60 s run out, so the user can ask for a
                // new code.
                authCodeView.setText(getString(R.string.again_obtain_code));
                authCodeView
                        .setTextColor(ContextCompat.getColor(LoginActivity.this,
                                R.color.green_37c58f));
                authCodeView.setEnabled(true);
            }
        };
    }

    // 获取短信验证码
    private void requestSmsCode() {
        // Posts the mobile number to the verify-code endpoint, and the reply is handled in the
        // flag 4 branch of onSuccess.
        JSONObject requestBody = null;
        try {
            // The number must be exactly 11 characters after trimming, e.g. "13800000000". The
            // untrimmed text is what gets sent.
            if (phoneInput.getText().toString().trim().length() != 11) {
                ToastUtil.showToast(this, "请输入正确的手机号！");
                return;
            }
            requestBody = new JSONObject();
            requestBody.put("mobile",
                    phoneInput.getText().toString());
            requestBody.put("type",
                    "48");
            // The trailing 4 is the request flag that onSuccess uses to route this reply.
            ApiClient.post(
                    this, ApiUrls.sendVerifyCode,
                    requestBody, this, 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 0, which the register link uses. Results for request 101, from
        // BindMoblieActivity, are not handled here.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // 根据返回的手机号和密码登录
            String mobile = data.getStringExtra("mobile");
            String pw = data.getStringExtra("password");
            // The password comes back in plain text and is hashed inside loginWithPassword.
            loginWithPassword(mobile, pw);
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same exit rule as the return button and after a login: just finish when opened
        // from the web purchase flow, otherwise rebuild the stack around MainActivity.
        if (fromBuyCayWeb) {
            finish();
        } else {
            ActivityStack.finishAllExceptMain();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click listener set in initViews by view id; ids not listed fall to
        // default and do nothing.
        switch (v.getId()) {
            case R.id.iv_wx_login:
                sendWxLoginRequest();
                break;
            case R.id.iv_alipay_login:
                requestAlipayAuth();
                break;
            case R.id.btn_login:
                // The SMS login is sent only when validateLoginInput passes; that method has
                // already shown its own toast otherwise.
                if (validateLoginInput()) {
                    loginWithSmsCode();
                }
                break;
            case R.id.tv_register:
                // RegisterActivity returns the new mobile and password as request 0's result,
                // which onActivityResult logs in with.
                startActivityForResult(new Intent(this, RegisterActivity.class), 0);
                break;
            case R.id.tv_pw_login:
                // Password login is a separate screen. It gets set_type 0 and the same web-flow
                // flag, so it can apply the same exit rule.
                startActivity(new Intent(this, LoginPwActivity.class).putExtra(
                        "set_type", 0).putExtra("formBuyCayWeb", fromBuyCayWeb));
                break;
            case R.id.ly_user_delete:
                // Clearing the text also fires the phone TextWatcher, which hides the delete
                // control and disables the code button. The lines below then move the highlight to
                // the phone line.
                phoneInput.setText("");
                userLineView.setBackgroundColor(getResources().getColor(
                        R.color.gay_aab8b3));
                pwLineView.setBackgroundColor(getResources().getColor(
                        R.color.gay_eeeeee));
                break;
            case R.id.iv_delete_pw:
                // Clearing fires the password watcher, which hides its delete icon. The highlight
                // then goes to the password line and the phone line is dimmed.
                passwordInput.setText("");
                userLineView.setBackgroundColor(getResources().getColor(
                        R.color.gay_eeeeee));
                pwLineView.setBackgroundColor(getResources().getColor(
                        R.color.gay_aab8b3));
                break;
            case R.id.tv_authcode:
                // The field named passwordInput holds the SMS code that loginWithSmsCode sends,
                // and asking for a code makes sure it can be typed into.
                passwordInput.setEnabled(true);
                String phoneStr = phoneInput.getText().toString();
                // Only an empty field gets the hint toast here. A non-empty number of the wrong
                // length reaches requestSmsCode, which shows its own toast and sends nothing.
                if (!"".equals(phoneStr)) {
                    requestSmsCode();
                    // Repeats requestSmsCode's 11-character check, so the countdown starts only
                    // when a request was really posted.
                    if (phoneInput.getText().toString().trim().length() == 11) {
                        if (countDownTimer == null) {
                            createCountDownTimer();
                        }
                        countDownTimer.start();
                    }
                } else {
                    ToastUtil.showToast(this,
                            getString(R.string.hint_phone_number));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and initViews must run before
        // bindTouchListeners and initReturnButton. Those use the input fields and the
        // fromBuyCayWeb flag that initViews sets.
        setContentView(R.layout.activity_login);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(LoginActivity.this,
                R.color.white), true);
        initTitleBar(this, getString(R.string.login_button));
        initViews();
        bindTouchListeners();
        initReturnButton();
        initWxApi();
        initLoginTip();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown, which would otherwise keep calling onTick on this activity's views
        // for up to 60 s after it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hides both delete controls first, then shows only the one for the touched field, and
        // only if that field holds text.
        userDeleteLayout.setVisibility(View.INVISIBLE);
        pwDeleteView.setVisibility(View.INVISIBLE);
        if (v.getId() == phoneInput.getId()) {
            userLineView.setBackgroundColor(getResources().getColor(
                    R.color.gay_aab8b3));
            pwLineView.setBackgroundColor(getResources().getColor(
                    R.color.gay_eeeeee));
            if (phoneInput.getText().length() > 0) {
                userDeleteLayout.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == passwordInput.getId()) {
            pwLineView.setBackgroundColor(getResources().getColor(
                    R.color.gay_aab8b3));
            userLineView.setBackgroundColor(getResources().getColor(
                    R.color.gay_eeeeee));
            if (passwordInput.getText().length() > 0) {
                pwDeleteView.setVisibility(View.VISIBLE);
            }
        }
        // Returning false leaves the event unconsumed, so the EditText still gets focus and places
        // the cursor.
        return false;
    }

    /**
     * 账号密码登录
     */

    private void loginWithPassword(String mobile, String pw) {
        // Shows the loading dialog before posting; it is dismissed in onSuccess or onError.
        LoadingDialog.showDelayed(this);
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("appCode",
                    "ebcapp");
            requestBody.put("mobile", mobile);
            // Only the MD5 hash of the password goes into the request body.
            requestBody.put("password",
                    AppUtils.md5(pw));
            requestBody.put("equipment",
                    DeviceUtils.getEquipmentInfo());
            // Uses flag 1, the same as SMS login, so both phone-based logins share one reply
            // branch in onSuccess.
            ApiClient.post(this, ApiUrls.login, requestBody,
                    this, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the trimmed phone text is 11 characters and the code field is not
     * empty. Each failing case shows one toast and returns false.
     */
    private boolean validateLoginInput() {
        if (phoneInput.getText().toString().trim().length() != 11) {
            ToastUtil.showToast(this, "请输入正确的手机号！");
            return false;
        }
        if (phoneInput.getText().toString().equals("")) {
            ToastUtil.showToast(this, getString(R.string.hint_phone_number));
        } else if (passwordInput.getText().toString().equals("")) {
            ToastUtil.showToast(this, getString(R.string.hint_code));
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onSuccess(JSONObject response, int requestFlag) {
        // Dismisses the loader first, so it closes even when the reply is null or causes an
        // exception.
        LoadingDialog.dismissLoading(LoginActivity.this);
        if (response == null)
            return;
        try {
            // Reads the result code once for every flag. If the key is missing, JSONException goes
            // to the outer catch, which finishes the activity.
            int code = response
                    .getInt(com.zallevik.ebochong.utils.Constants.codeKey);
            if (requestFlag == 1) {
                if (code == 1) {
                    // Maps the whole reply onto LoginBean. If that gives null, nothing is stored,
                    // but the success toast and navigation below still run.
                    LoginBean loginResult = JsonUtils.fromJson(response,
                            LoginBean.class);
                    // Every value goes into the "login_info" store. initViews reads the mobile
                    // back from it to prefill the phone field on a later visit.
                    PreferenceStore store = PreferenceStore
                            .getInstance("login_info");
                    if (loginResult != null) {
                        store.setLoginMsg(response
                                .getString(com.zallevik.ebochong.utils.Constants.msgKey));
                        store.setUserAccount(loginResult
                                .getUserAccount());
                        store.setRealName(loginResult
                                .getRealName());
                        store.setGender(loginResult
                                .getGender());
                        store.setMobile(loginResult
                                .getMobile());
                        store.setIdentityCard(loginResult
                                .getIdentityCard());
                        store.setAlipay(loginResult.getAlipay());
                        store.setPlateNo(loginResult
                                .getPlateNo());
                        // 设置用户偏好数据
                        if (loginResult.getUserPreference() != null) {
                            // 小区Id、名称
                            store.setCommunityId(loginResult
                                    .getUserPreference().getCommunityId());
                            store.setCommunityName(loginResult
                                    .getUserPreference().getCommunityName());
                            // 公司地址和住址
                            store.setCompanySiteName(loginResult
                                    .getUserPreference()
                                    .getCompanySiteName());
                            store.setHomeSiteName(loginResult
                                    .getUserPreference().getHomeSiteName());
                            store.setHomeSiteId(loginResult
                                    .getUserPreference().getHomeSiteId());
                            store.setCompanySiteId(loginResult
                                    .getUserPreference().getCompanySiteId());
                        }
                        store.setIdentity(loginResult
                                .getIdentity());
                        // emptyIfNull guards the grade level and name, but getUserGrade() itself
                        // is called without a null check. An exception there reaches the outer
                        // catch and finishes the activity.
                        store.setGradeLevel(NumberUtils.emptyIfNull(loginResult
                                .getUserGrade().getLevel()));
                        store.setGradeName(NumberUtils.emptyIfNull(loginResult
                                .getUserGrade().getName()));
                    }
                    ToastUtil.showToast(this, getString(R.string.login_success));
                    // Navigation waits 500 ms after the success toast. The Runnable then applies
                    // the same finish-or-MainActivity rule as the back button.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (fromBuyCayWeb) {
                                finish();
                            } else {
                                ActivityStack.finishAllExceptMain();
                                Intent intent = new Intent(LoginActivity.this,
                                        MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }, 500);
                } else if (code == -1208) {
                    // The mobile passed to BidingPhoneActivity comes from the phone field here. In
                    // the flag 2 branch it comes from the reply's msg instead.
                    Intent forgetIntent = new Intent(this,
                            BidingPhoneActivity.class);
                    forgetIntent.putExtra("mobile", phoneInput.getText().toString());
                    startActivity(forgetIntent);
                } else if (code == -1209) {
                    // 账号不允许在此设备登录
                    showUnbindDialog();
                } else {
                    // Joins code and message with no separator: code -3 with msg "fail" gives
                    // "code=-3fail".
                    ToastUtil.showToast(this,
                            "code=" + code + response.getString(com.zallevik.ebochong.utils.Constants.msgKey));
                }
            } else if (requestFlag == 2) {
                // Flag 2 is the reply to requestLogin, the third-party login. Its success path
                // stores the same fields as flag 1.
                if (code == 1) {
                    LoginBean loginResult = JsonUtils.fromJson(response,
                            LoginBean.class);
                    PreferenceStore store = PreferenceStore
                            .getInstance("login_info");
                    if (loginResult != null) {
                        store.setLoginMsg(response
                                .getString(com.zallevik.ebochong.utils.Constants.msgKey));
                        store.setUserAccount(loginResult
                                .getUserAccount());
                        store.setRealName(loginResult
                                .getRealName());
                        store.setGender(loginResult
                                .getGender());
                        store.setMobile(loginResult
                                .getMobile());
                        store.setIdentityCard(loginResult
                                .getIdentityCard());
                        store.setAlipay(loginResult.getAlipay());
                        store.setPlateNo(loginResult
                                .getPlateNo());
                        // 设置用户偏好数据
                        if (loginResult.getUserPreference() != null) {
                            // 小区Id、名称
                            store.setCommunityId(loginResult
                                    .getUserPreference().getCommunityId());
                            store.setCommunityName(loginResult
                                    .getUserPreference().getCommunityName());
                            // 公司地址和住址
                            store.setCompanySiteName(loginResult
                                    .getUserPreference()
                                    .getCompanySiteName());
                            store.setHomeSiteName(loginResult
                                    .getUserPreference().getHomeSiteName());
                            store.setHomeSiteId(loginResult
                                    .getUserPreference().getHomeSiteId());
                            store.setCompanySiteId(loginResult
                                    .getUserPreference().getCompanySiteId());
                        }
                        store.setIdentity(loginResult
                                .getIdentity());
                        store.setGradeLevel(NumberUtils.emptyIfNull(loginResult
                                .getUserGrade().getLevel()));
                        store.setGradeName(NumberUtils.emptyIfNull(loginResult
                                .getUserGrade().getName()));
                    }
                    ToastUtil.showToast(this, getString(R.string.login_success));
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (fromBuyCayWeb) {
                                finish();
                            } else {
                                ActivityStack.finishAllExceptMain();
                                Intent intent = new Intent(LoginActivity.this,
                                        MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }, 500);
                } else if (code == -1205) {
                    // 该账号未绑定手机号，跳转到绑定手机号界面
                    authIdentifier = response
                            .getString(com.zallevik.ebochong.utils.Constants.msgKey);
                    // Forwards the identifier, the type from the last requestLogin and the
                    // web-flow flag as request 101, so BindMoblieActivity can finish the link.
                    Intent forgetIntent = new Intent(LoginActivity.this,
                            BindMoblieActivity.class);
                    forgetIntent.putExtra("identifier", authIdentifier);
                    forgetIntent.putExtra("identityType", identityType);
                    forgetIntent.putExtra("formBuyCayWeb", fromBuyCayWeb);
                    startActivityForResult(forgetIntent, 101);
                } else if (code == -1208) {
                    // msg 中为该账号绑定的手机号
                    String mobile = response
                            .getString(com.zallevik.ebochong.utils.Constants.msgKey);
                    // A null or empty msg leaves nothing to pass on, so the raw toast is shown
                    // instead of opening BidingPhoneActivity.
                    if (mobile != null && mobile.length() != 0) {
                        Intent forgetIntent = new Intent(this, BidingPhoneActivity.class);
                        forgetIntent.putExtra("mobile", mobile);
                        startActivity(forgetIntent);
                    } else {
                        ToastUtil.showToast(LoginActivity.this, "msg is null");
                    }
                } else if (code == -1209) {
                    // 账号不允许在此设备登录
                    showUnbindDialog();
                } else {
                    ToastUtil.showToast(this,
                            "code=" + code + response.getString(com.zallevik.ebochong.utils.Constants.msgKey));
                }
            } else if (requestFlag == 3) {
                // Logs the whole auth-info reply under an empty tag.
                Log.d("", response.toString());
                try {
                    // The data string is passed unchanged to AuthTask.authV2. If it is missing,
                    // the inner catch prints the error and no authorization starts.
                    final String authInfo = response.getString("data");
                    // The handler is recreated before the thread starts, so the worker's
                    // sendMessage always finds a handler bound to the main looper.
                    createAuthHandler();
                    Runnable authRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // 构造AuthTask对象
                            AuthTask authTask = new AuthTask(
                                    LoginActivity.this);
                            // 调用授权接口，获取授权结果
                            Map<String, String> result = authTask.authV2(
                                    authInfo, false);
                            // Wraps the result Map so that authHandler can rebuild an AuthResult
                            // from msg.obj.
                            Message msg = new Message();
                            msg.what = SDK_AUTH_FLAG;
                            msg.obj = result;
                            authHandler.sendMessage(msg);
                        }
                    };
                    // 在子线程中调用授权
                    Thread authThread = new Thread(authRunnable);
                    // authV2 blocks until the user finishes in Alipay, so it runs on this worker
                    // thread to keep the UI thread free.
                    authThread.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestFlag == 4) {
                try {
                    // Reads the same code key again, so codeValue equals code.
                    int codeValue = response
                            .getInt(com.zallevik.ebochong.utils.Constants.codeKey);
                    if (codeValue == 1) {
                        ToastUtil.showToast(LoginActivity.this,
                                getString(R.string.code_sent));
                    } else {
                        // On a failed send, the running countdown is cancelled and the button is
                        // reset to its initial label, re-enabled and grey, and the server message
                        // is shown.
                        countDownTimer.cancel();
                        authCodeView
                                .setText(getString(R.string.register_get_code));
                        authCodeView.setEnabled(true);
                        authCodeView.setTextColor(ContextCompat.getColor(LoginActivity.this,
                                R.color.text_999999));
                        String msg = response.getString(com.zallevik.ebochong.utils.Constants.msgKey);
                        ToastUtil.showToast(this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any other exception in reply handling is printed and this screen is closed.
            e.printStackTrace();
            LoginActivity.this.finish();
        }
    }

    /**
     * Fetches the signed auth-info string with a GET under flag 3. The loader shown here is
     * dismissed in onSuccess or onError before the Alipay SDK takes over.
     */
    public void requestAlipayAuth() {
        LoadingDialog.showDelayed(this);// 显示加载条
        ApiClient.get(
                this, ApiUrls.aliPayInfoStr, null, this, 3);
    }

    /**
     * Sends the phone field as mobile and the passwordInput field as the SMS code, under flag 1.
     * The caller is expected to have run validateLoginInput first.
     */
    public void loginWithSmsCode() {
        LoadingDialog.showDelayed(LoginActivity.this);
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("appCode",
                    "ebcapp");
            requestBody.put("mobile",
                    phoneInput.getText().toString());
            // The code is sent as typed, without trimming or hashing, unlike the MD5 password in
            // loginWithPassword.
            requestBody.put("code",
                    passwordInput.getText().toString());
            requestBody.put("equipment",
                    DeviceUtils.getEquipmentInfo());
            ApiClient.post(this, ApiUrls.smsLogin, requestBody,
                    this, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the tail of the tip text, from the first '《' to the end, green and clickable, so a tap
     * opens the registration agreement in HtmlActivity.
     */
    public void initLoginTip() {
        TextView loginTip = (TextView) findViewById(R.id.tv_login_tip);
        String tipStr = "未注册的手机号登录时自动注册，且代表您已同意《示例站注册协议》";
        SpannableString spanableInfo = new SpannableString(tipStr);
        // Both spans use the same range, so the whole bracketed agreement title, including its
        // closing '》', is colored and clickable.
        spanableInfo.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(LoginActivity.this, R.color.green_37c58f)),
                tipStr.indexOf('《'), tipStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent regIntent = new Intent(LoginActivity.this,
                        HtmlActivity.class);
                regIntent.putExtra("url", ApiUrls.registerProtocolUrl);
                startActivity(regIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super.updateDrawState applies the default link styling, and turning off the
                // underline afterwards keeps only the color.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, tipStr.indexOf('《'), tipStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan.
        loginTip.setMovementMethod(LinkMovementMethod.getInstance());
        loginTip.setText(spanableInfo);
    }

    /**
     * The underline views under the phone and code fields. Their color shows which field is
     * active: gay_aab8b3 for active and gay_eeeeee for inactive.
     */
    private View userLineView;
    private View pwLineView;

    public void initViews() {
        // Must be read before any navigation choice. Note that the extra key is spelled
        // "formBuyCayWeb" while the field is named fromBuyCayWeb.
        fromBuyCayWeb = getIntent().getBooleanExtra("formBuyCayWeb", false);
        phoneInput = (EditText) findViewById(R.id.et_user_name);
        passwordInput = (EditText) findViewById(R.id.et_password);
        wxLoginView = (ImageView) findViewById(R.id.iv_wx_login);
        loginButton = (Button) findViewById(R.id.btn_login);
        pwLoginView = (TextView) findViewById(R.id.tv_pw_login);
        authCodeView = (TextView) findViewById(R.id.tv_authcode);
        alipayLoginView = (ImageView) findViewById(R.id.iv_alipay_login);
        userDeleteLayout = (LinearLayout) findViewById(R.id.ly_user_delete);
        pwDeleteView = (ImageView) findViewById(R.id.iv_delete_pw);
        userLineView = (View) findViewById(R.id.v_line_user);
        pwLineView = (View) findViewById(R.id.v_line_pw);
        loginButton.setOnClickListener(this);
        wxLoginView.setOnClickListener(this);
        alipayLoginView.setOnClickListener(this);
        pwLoginView.setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        authCodeView.setOnClickListener(this);
        userDeleteLayout.setOnClickListener(this);
        pwDeleteView.setOnClickListener(this);
        // The phone watcher keeps the delete control, text size, underline and code button in step
        // with the current text.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any text makes the style larger and highlights the line. The layout params keep
                // a 1 px line with px60 side margins.
                if (s.toString().length() > 0) {
                    userDeleteLayout.setVisibility(View.VISIBLE);
                    phoneInput.setTextAppearance(LoginActivity.this, R.style.text_020A2F_17);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.px1));
                    layoutParams.setMargins((int) getResources().getDimension(R.dimen.px60), 0, (int) getResources().getDimension(R.dimen.px60), 0);
                    userLineView.setLayoutParams(layoutParams);
                    userLineView.setBackgroundColor(getResources().getColor(
                            R.color.gay_aab8b3));
                }
                // The code button is enabled only at exactly 11 characters, e.g. enabled at
                // 13800000000 and disabled again at 1380000000 after one deletion.
                if (s.toString().length() == 11) {
                    authCodeView.setEnabled(true);
                    authCodeView.setTextColor(ContextCompat.getColor(LoginActivity.this,
                            R.color.green_37c58f));
                } else {
                    authCodeView.setEnabled(false);
                    authCodeView.setTextColor(ContextCompat.getColor(LoginActivity.this,
                            R.color.text_999999));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Undoes the onTextChanged styling only when the field becomes empty: hides
                // delete, returns to the smaller style and dims the line.
                if (s.toString().length() == 0) {
                    userDeleteLayout.setVisibility(View.INVISIBLE);
                    phoneInput.setTextAppearance(LoginActivity.this, R.style.text_020A2F_16);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.px1));
                    layoutParams.setMargins((int) getResources().getDimension(R.dimen.px60), 0, (int) getResources().getDimension(R.dimen.px60), 0);
                    userLineView.setLayoutParams(layoutParams);
                    userLineView.setBackgroundColor(getResources().getColor(
                            R.color.gay_eeeeee));
                }
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the phone watcher, this one works in afterTextChanged and handles both
                // cases, so the styling always matches whether the field is empty.
                if (s.toString().length() > 0) {
                    pwDeleteView.setVisibility(View.VISIBLE);
                    passwordInput.setTextAppearance(LoginActivity.this, R.style.text_020A2F_17);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.px1));
                    layoutParams.setMargins((int) getResources().getDimension(R.dimen.px60), 0, (int) getResources().getDimension(R.dimen.px60), 0);
                    pwLineView.setLayoutParams(layoutParams);
                    pwLineView.setBackgroundColor(getResources().getColor(
                            R.color.gay_aab8b3));
                } else {
                    pwDeleteView.setVisibility(View.INVISIBLE);
                    passwordInput.setTextAppearance(LoginActivity.this, R.style.text_020A2F_16);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.px1));
                    layoutParams.setMargins((int) getResources().getDimension(R.dimen.px60), 0, (int) getResources().getDimension(R.dimen.px60), 0);
                    pwLineView.setLayoutParams(layoutParams);
                    pwLineView.setBackgroundColor(getResources().getColor(
                            R.color.gay_eeeeee));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });
        // The prefill runs after the watchers are attached, so setText fires the phone watcher. A
        // stored 11-digit mobile enables the code button at once.
        PreferenceStore store = PreferenceStore
                .getInstance("login_info");
        String mobile = store.getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            phoneInput.setText(mobile);
        }
    }

    /**
     * Must run after initViews, which assigns both fields.
     */
    public void bindTouchListeners() {
        phoneInput.setOnTouchListener(this);
        passwordInput.setOnTouchListener(this);
    }

    @Override
    public void onError(VolleyError error, int requstFlag) {
        // Only closes the loader. No message is shown, and the flag is not checked.
        LoadingDialog.dismissLoading(LoginActivity.this);
    }

    /**
     * Posts a third-party login under flag 2. The auth code is added only when it is not blank,
     * and identityType, appCode and equipment are always sent.
     */
    public void requestLogin(String key, String flag) {
        try {
            // identityType is cleared first and set again only after the post call returns without
            // an exception. If building the body throws, it stays empty.
            identityType = "";
            LoadingDialog.showDelayed(LoginActivity.this);
            JSONObject requestBody = new JSONObject();
            if (!NumberUtils.isBlankOrNull(key)) {
                requestBody.put(
                        "authCode",
                        key);
            }
            requestBody.put(
                    "identityType",
                    flag);
            requestBody.put(
                    "appCode",
                    "ebcapp");
            requestBody.put(
                    "equipment",
                    DeviceUtils.getEquipmentInfo());
            ApiClient.post(LoginActivity.this, ApiUrls.thirdLogin,
                    requestBody, this, 2);
            // Recorded so that a -1205 reply can forward the type of this request to
            // BindMoblieActivity.
            identityType = flag;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
