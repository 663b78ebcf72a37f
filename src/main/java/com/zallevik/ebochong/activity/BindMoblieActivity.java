/*
 * Lets a user who signed in through a third-party identity attach a mobile number. It checks for
 * an 11-digit number, requests an SMS code as request 2, and posts the number, code, identifier
 * and identityType to the bind endpoint as request 1. Both replies come back through onSuccess,
 * which branches first on the request tag and then on the server code. On a successful bind the
 * profile is stored in "login_info" and the activity stack is unwound after 500 ms. Code -1208
 * opens BidingPhoneActivity with the number, and -1209 shows a device-limit dialog. A 60 s
 * countdown locks the code button and phone field while a code is pending, and text watchers plus
 * the touch listener keep the clear controls and underline colours in step with the fields.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
 * 未绑定手机号登录 时（第三方登录），提示用户绑定手机号
 */
public class BindMoblieActivity extends BaseActivity implements JsonVolleyCallback, TextWatcher, View.OnTouchListener {

    /**
     * Disabled while the countdown runs, so the number cannot change between sending a code and
     * binding it.
     */
    private EditText etPhone;
    private EditText etCode;
    /**
     * Created lazily on the first code request that passes the 11-digit check and null until then,
     * which onError tests for.
     */
    private CountDownTimer countDownTimer;
    private TextView tvAuthCode;
    private LinearLayout phoneClearLayout; //手机号清除
    private ImageView codeClearIcon;  //验证码清除图标
    /**
     * identifier and identityType come from the launching intent, and bindMobile requires both of
     * them.
     */
    private String identifier; //第三方登录标识
    private String identityType;  //第三方登录类型
    private View phoneUnderline, codeUnderline;
    /**
     * Read from the intent extra "formBuyCayWeb". It decides how far the activity stack is unwound
     * after a successful bind.
     */
    private boolean fromBuyCarWeb; // 是否是从买车页面过来的
    /**
     * Counts 60000 ms in 1000 ms steps. Each tick shows the whole seconds left by integer
     * division, e.g. 42500 ms shows 42, and disables the code button and phone field again.
     * onFinish restores the retry label, the green colour and both controls.
     */
    private void initCountDownTimer(){
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String msg = "已发送("+millisUntilFinished / 1000+getString(R.string.second_uit)+")";
                tvAuthCode.setText(msg);
                tvAuthCode.setEnabled(false);
                tvAuthCode.setTextColor(ContextCompat.getColor(BindMoblieActivity.this, R.color.text_999999));
                etPhone.setEnabled(false);
            }

            @Override
            public void onFinish() {
                tvAuthCode.setText(getString(R.string.again_obtain_code));
                tvAuthCode.setTextColor(ContextCompat.getColor(BindMoblieActivity.this, R.color.green_37c58f));
                tvAuthCode.setEnabled(true);
                etPhone.setEnabled(true);
            }
        };
    }

    /**
     * A number whose trimmed length is not 11 gets a toast and nothing is sent. Otherwise the
     * number is posted with type "1" as request 2, and the reply is handled in onSuccess.
     */
    private void requestAuthCode(){
        try{
            String phoneNumber = etPhone.getText().toString().trim();
            if (phoneNumber.length() != 11){
                ToastUtil.showToast(BindMoblieActivity.this,"请输入正确的手机号！");
                return;
            }
            JSONObject jobj = new JSONObject();
            jobj.put("mobile", etPhone.getText().toString());
            jobj.put("type", "1");
            ApiClient.post(BindMoblieActivity.this, ApiUrls.sendVerifyCode, jobj, BindMoblieActivity.this, 2);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_authcode : // 验证码
                etCode.setEnabled(true);
                // An empty field gets the phone hint toast instead of the length toast from
                // requestAuthCode.
                if(!"".equals(etPhone.getText().toString())) {
                    requestAuthCode();
                    // The timer starts as soon as the request is posted, not when the reply
                    // arrives. This length check matches the one in requestAuthCode, so the timer
                    // only runs when a request actually went out; a failed reply cancels it in
                    // onSuccess or onError.
                    if (etPhone.getText().toString().trim().length() == 11) {
                        if(countDownTimer == null)
                            initCountDownTimer();
                        countDownTimer.start();
                    }
                }else {
                    ToastUtil.showToast(BindMoblieActivity.this, getString(R.string.hint_phone_number));
                }
                break;
            case R.id.btn_regist: // 提交绑定

                // bindMobile is reached only after every field check passes.
                if (validateInputs()) {
                    bindMobile();
                }
                break;
            case R.id.ly_user_delete:// 清除手机号输入
                // setText("") fires the phone watcher first, which hides the clear control and
                // greys the underline. The two lines after it then highlight the phone underline
                // again and grey the code underline.
                etPhone.setText("");
                phoneUnderline.setBackgroundColor(getResources().getColor(R.color.gay_aab8b3));
                codeUnderline.setBackgroundColor(getResources().getColor(R.color.gay_eeeeee));
                break;
            case R.id.iv_delete_pw: // 清除验证码输入
                // Clearing fires the code watcher, which hides the icon and greys the code
                // underline. The next lines then highlight the code underline again and grey the
                // phone underline.
                etCode.setText("");
                phoneUnderline.setBackgroundColor(getResources().getColor(R.color.gay_eeeeee));
                codeUnderline.setBackgroundColor(getResources().getColor(R.color.gay_aab8b3));
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_moblie);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(BindMoblieActivity.this, getString(R.string.bind_moblie));
        // initViews must run before setListeners, because the listeners are attached to the fields
        // that initViews fills.
        initViews();
        setListeners();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().length() == 11) {
            tvAuthCode.setEnabled(true);
            tvAuthCode.setBackgroundResource(R.drawable.btn_div_green_19be94);
        } else {
            tvAuthCode.setEnabled(false);
            tvAuthCode.setBackgroundResource(R.drawable.btn_div_gay_cccccc);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Both clear controls are hidden first, so at most the touched field's control shows, and
        // only when that field has text.
        phoneClearLayout.setVisibility(View.INVISIBLE);
        codeClearIcon.setVisibility(View.INVISIBLE);
        if (view.getId()==etPhone.getId()){
            phoneUnderline.setBackgroundColor(getResources().getColor(R.color.gay_aab8b3));
            codeUnderline.setBackgroundColor(getResources().getColor(R.color.gay_eeeeee));
            if(etPhone.getText().length() > 0){
                phoneClearLayout.setVisibility(View.VISIBLE);
            }
        }else if (view.getId()==etCode.getId()){
            codeUnderline.setBackgroundColor(getResources().getColor(R.color.gay_aab8b3));
            phoneUnderline.setBackgroundColor(getResources().getColor(R.color.gay_eeeeee));
            if(etCode.getText().length() > 0){
                codeClearIcon.setVisibility(View.VISIBLE);
            }
        }
        // Returning false leaves the touch unconsumed, so the EditText still takes focus and
        // places the cursor.
        return false;
    }


    /**
     * Checks run in order: trimmed length of 11, then an empty phone field, then an empty code
     * field. The first failure shows its toast and returns false.
     */
    private boolean validateInputs() {
        String phoneNumber = etPhone.getText().toString().trim();
        if (phoneNumber.length() != 11){
            ToastUtil.showToast(BindMoblieActivity.this,"请输入正确的手机号！");
            return false;
        }
        if (etPhone.getText().toString().equals("")) {
            ToastUtil.showToast(BindMoblieActivity.this, getString(R.string.hint_phone_number));
            return false;
        } else if (etCode.getText().toString().equals("")) {
            ToastUtil.showToast(BindMoblieActivity.this, getString(R.string.hint_code));
            return false;
        }
        return true;
    }

    private void bindMobile(){
        try{
            // Without both third-party values the request cannot be built, so the screen shows a
            // toast and closes. This runs before the loading dialog is shown, so no dialog is left
            // open.
            if (NumberUtils.isBlankOrNull(identifier)||NumberUtils.isBlankOrNull(identityType)){
                ToastUtil.showToast(BindMoblieActivity.this,"数据异常，请重试");
                finish();
                return;
            }
            LoadingDialog.showDelayed(BindMoblieActivity.this);
            JSONObject jObj = new JSONObject();
            jObj.put("identifier", identifier);
            jObj.put("identityType", identityType);
            jObj.put("mobile", etPhone.getText().toString());
            jObj.put("verifyCode", etCode.getText().toString());
            jObj.put("appCode", "ebcapp");
            jObj.put("equipment", DeviceUtils.getDeviceId());
            // Posted as request 1, so its reply takes the bind branch of onSuccess.
            ApiClient.post(this, ApiUrls.bindMobile, jObj, this, 1);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The fixed text contains no '|', so split returns a single element and setTipText shows the
     * whole sentence. The confirm button closes the dialog first and then opens the dialer with
     * the same number, guarded by resolveActivity.
     */
    private void showDeviceLimitDialog() {
        final TipDialog dialog = new TipDialog(this, R.style.transparentFrameWindowStyle);
        dialog.breakBinding = true;
        String tip = "账号不允许在此设备登录，如您己更换手机，请联系客服400-000-0000进行解绑";
        String[] tips = tip.split("\\|");
        if (tips.length > 1) {
            dialog.setItems(tips);
        } else {
            dialog.setTipText(tip);
        }
        dialog.setConfirmText("联系客服");
        dialog.setConfirmListener(new TipDialog.ConfirmListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent phoneIntent = new Intent("android.intent.action.DIAL");
                phoneIntent.setData(Uri.parse("tel:" + "400-000-0000"));
                // 跳转前先判断是否有匹配的Activity
                if (phoneIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(phoneIntent);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onSuccess(JSONObject jsonObj, int requestCode) {
        // Dismissed before the null check, so the dialog closes on every reply to either request.
        LoadingDialog.dismissLoading(BindMoblieActivity.this);
        if (jsonObj == null) {
            return;
        }

        if (requestCode == 2){
            try {
                // Code 1 confirms the SMS was sent, and the countdown started in onClick keeps
                // running.
                if (jsonObj.getInt(Constants.codeKey) == 1) {
                    ToastUtil.showToast(BindMoblieActivity.this,getString(R.string.code_sent));
                }else {
                    // cancel() does not call onFinish, so the label, button and phone field are
                    // restored by hand here. The timer is non-null here, because a code request is
                    // only sent after it has been created.
                    countDownTimer.cancel();
                    tvAuthCode.setText(getString(R.string.register_get_code));
                    etPhone.setEnabled(true);
                    tvAuthCode.setEnabled(true);
                    tvAuthCode.setBackgroundResource(R.drawable.btn_div_green_19be94);
                    ToastUtil.showToast(BindMoblieActivity.this,jsonObj.getString(Constants.msgKey));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(requestCode == 1){
            try{
                // Codes on the bind reply: 1 means success, -1208 opens the confirmation screen,
                // -1209 opens the device dialog and any other code shows the message as a toast.
                int resultCode = jsonObj.getInt(Constants.codeKey);
                if (jsonObj.getInt(Constants.codeKey) == 1){
                    LoginBean loginBean = JsonUtils.fromJson(jsonObj, LoginBean.class);
                    PreferenceStore preferenceStore = PreferenceStore.getInstance("login_info");
                    if (loginBean != null){
                        // The message field of a successful reply is saved as the session id. The
                        // preference and grade sub-objects are written only when present.
                        preferenceStore.setJsessionid(jsonObj.getString(Constants.msgKey));
                        preferenceStore.setAccount(loginBean.getUserAccount());
                        preferenceStore.setName(loginBean.getRealName());
                        preferenceStore.setGender(loginBean.getGender());
                        preferenceStore.setMobile(loginBean.getMobile());
                        preferenceStore.setIdentityCard(loginBean.getIdentityCard());
                        preferenceStore.setAlipay(loginBean.getAlipay());
                        preferenceStore.setPlateNo(loginBean.getPlateNo());
                        if (loginBean.getUserPreference() != null) {
                            preferenceStore.setCommunityId(loginBean.getUserPreference().getCommunityId());
                            preferenceStore.setCommunityName(loginBean.getUserPreference().getCommunityName());
                            preferenceStore.setCompanySiteName(loginBean.getUserPreference().getCompanySiteName());
                            preferenceStore.setHomeSiteName(loginBean.getUserPreference().getHomeSiteName());
                            preferenceStore.setHomeSiteId(loginBean.getUserPreference().getHomeSiteId());
                            preferenceStore.setCompanySiteId(loginBean.getUserPreference().getCompanySiteId());
                        }
                        preferenceStore.setIdentityName(loginBean.getIdentity());
                        if (loginBean.getUserGrade() != null){
                            preferenceStore.setLevel(NumberUtils.emptyIfNull(loginBean.getUserGrade().getLevel()));
                            preferenceStore.setNickName(NumberUtils.emptyIfNull(loginBean.getUserGrade().getName()));
                        }
                    }
                    ToastUtil.showToast(BindMoblieActivity.this, getString(R.string.login_success));
                    // After 500 ms, a screen opened from the buy-car page closes only
                    // LoginActivity, found by name, and itself, so the user returns to what lay
                    // beneath. Otherwise every activity except the main one is finished and
                    // MainActivity is started.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(fromBuyCarWeb){  // 从买车页面过来时，只关闭登录页和当前页
                                ActivityStack.finishActivityByName("LoginActivity");
                                finish();
                            }else {
                                ActivityStack.finishAllExceptMain();
                                Intent mIntent = new Intent(BindMoblieActivity.this, MainActivity.class);
                                startActivity(mIntent);
                                finish();
                            }
                        }
                    }, 500);
                } else if (resultCode == -1208){ // 跳转到绑定确认页
                    // This screen stays open beneath BidingPhoneActivity, which receives the typed
                    // number as the "mobile" extra and stores the login itself when its reply
                    // succeeds.
                    Intent intent = new Intent(BindMoblieActivity.this, BidingPhoneActivity.class);
                    intent.putExtra("mobile", etPhone.getText().toString());
                    startActivity(intent);
                } else if (resultCode == -1209){  // 账号不允许在此设备登录
                        showDeviceLimitDialog();
                    }else {
                        // A code of 0 keeps the countdown running. Any other failure code resets
                        // the code button so a new SMS can be requested, and the server message is
                        // shown in both cases.
                        if(jsonObj.getInt(Constants.codeKey) != 0) {
                            countDownTimer.cancel();
                            tvAuthCode.setText(getString(R.string.register_get_code));
                            tvAuthCode.setEnabled(true);
                            etPhone.setEnabled(true);
                            tvAuthCode.setBackgroundResource(R.drawable.btn_div_green_19be94);
                        }
                        ToastUtil.showToast(BindMoblieActivity.this, jsonObj.getString(Constants.msgKey));
                    }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        // Logs only the request code, under an empty tag. The reset below runs for a failure of
        // either request, but only once the timer has been created.
        Log.e("",requestCode+"");
        if (countDownTimer != null) {
            countDownTimer.cancel();
            tvAuthCode.setText(getString(R.string.register_get_code));
            etPhone.setEnabled(true);
            tvAuthCode.setEnabled(true);
            tvAuthCode.setBackgroundResource(R.drawable.btn_div_green_19be94);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating views of an activity that is being
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }



    public void initViews() {
        fromBuyCarWeb = getIntent().getBooleanExtra("formBuyCayWeb",false);
        etPhone = findViewById(R.id.et_phone_number);
        etCode = findViewById(R.id.et_code);
        tvAuthCode = findViewById(R.id.tv_authcode);
        phoneClearLayout = findViewById(R.id.ly_user_delete);
        codeClearIcon = findViewById(R.id.iv_delete_pw);
        phoneUnderline = findViewById(R.id.v_line_user);
        codeUnderline = findViewById(R.id.v_line_pw);

        // Either value may be null when the extra is absent, and bindMobile checks both before
        // use.
        identifier = getIntent().getStringExtra("identifier");
        identityType = getIntent().getStringExtra("identityType");

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text shows the clear control, switches to the 17 style and highlights the
                // underline. Exactly 11 characters, counted without trimming, enables the code
                // button in green; any other length disables it in grey.
                if(s.toString().length() > 0){
                    phoneClearLayout.setVisibility(View.VISIBLE);
                    etPhone.setTextAppearance(BindMoblieActivity.this, R.style.text_020A2F_17);
                    phoneUnderline.setBackgroundColor(getResources().getColor(R.color.gay_aab8b3));
                }
                if (s.toString().length() == 11) {
                    tvAuthCode.setEnabled(true);
                    tvAuthCode.setTextColor(ContextCompat.getColor(BindMoblieActivity.this, R.color.green_37c58f));
                } else {
                    tvAuthCode.setEnabled(false);
                    tvAuthCode.setTextColor(ContextCompat.getColor(BindMoblieActivity.this, R.color.text_999999));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the field becomes empty, the first part is reversed: the clear control is
                // hidden, the 16 style returns and the underline turns grey.
                if(s.toString().length() == 0){
                    phoneClearLayout.setVisibility(View.INVISIBLE);
                    etPhone.setTextAppearance(BindMoblieActivity.this, R.style.text_020A2F_16);
                    phoneUnderline.setBackgroundColor(getResources().getColor(R.color.gay_eeeeee));
                }

            }
        });

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code field reacts only after a change. Non-empty text shows the clear icon,
                // the 17 style and a highlighted underline; empty text reverts all three.
                if(s.toString().length() > 0){
                    codeClearIcon.setVisibility(View.VISIBLE);
                    etCode.setTextAppearance(BindMoblieActivity.this, R.style.text_020A2F_17);
                    codeUnderline.setBackgroundColor(getResources().getColor(R.color.gay_aab8b3));
                }else {
                    codeClearIcon.setVisibility(View.INVISIBLE);
                    etCode.setTextAppearance(BindMoblieActivity.this, R.style.text_020A2F_16);
                    codeUnderline.setBackgroundColor(getResources().getColor(R.color.gay_eeeeee));
                }
            }
        });
    }

    public void setListeners() {
        // The activity handles clicks for the code button, the submit button and both clear
        // controls, and handles touches on both input fields.
        tvAuthCode.setOnClickListener(this);
        findViewById(R.id.btn_regist).setOnClickListener(this);
        phoneClearLayout.setOnClickListener(this);
        codeClearIcon.setOnClickListener(this);
        etPhone.setOnTouchListener(this);
        etCode.setOnTouchListener(this);
    }


}
