/*
 * Lets the user change a password, or set one when the intent extra "modify" is false, in which
 * case the old-password row is hidden and a tip text is shown. Each of the three password fields
 * shows its clear button while it holds text, and highlights its matching underline when touched
 * or cleared. The submit button runs checkInput and then submitChange, which posts the passwords
 * with request code 1. onSuccess closes the screen with RESULT_OK only when the response code is
 * 1. isMofify is read once in onCreate and decides both what is validated and whether oldPassword
 * is sent.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.zallevik.ebochong.view.LoadingDialog;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements JsonVolleyCallback, View.OnTouchListener {
    EditText originPassword;
    EditText newPassword;
    EditText reNewPassword;
    LinearLayout clearOriginLayout;
    LinearLayout clearNewLayout;
    LinearLayout clearReNewLayout;

    private TextView inputTipText;
    private RelativeLayout oldPasswordLayout;
    private View viewLine1, viewLine2, viewLine3;
    /**
     * True only when the launching intent carries "modify" as true; an absent extra gives false,
     * the set-password mode.
     */
    private boolean isMofify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white),
                true);

        // The title set here is set again in whichever branch below runs.
        initTitleBar(this, getString(R.string.person_change_password));

        Intent intent = getIntent();
        isMofify = intent.getBooleanExtra("modify", false);

        // Must run before the branch below, which uses oldPasswordLayout and inputTipText, and
        // before initListeners, which attaches listeners to the fields found here.
        initViews();

        if (isMofify) {
            initTitleBar(this, getString(R.string.person_change_password));
        } else {
            oldPasswordLayout.setVisibility(View.GONE);
            inputTipText.setVisibility(View.VISIBLE);
            initTipText();
            initTitleBar(this, "设置登录密码");
        }

        initListeners();
    }

    /**
     * Colours a fixed phrase inside the tip sentence and lays a ClickableSpan with an empty
     * onClick over the same range. The range is found with indexOf, so the phrase must occur in
     * the sentence; both constants here satisfy that.
     */
    public void initTipText() {
        String s = "设置登录密码后，您可以使用手机号+密码登录，请牢记";
        String str = "手机号+密码";
        SpannableString ss = new SpannableString(s);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.green_37c58f)), s.indexOf(str), s.indexOf(str) + str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // ClickableSpan underlines its text by default; turning that off leaves only the
                // colour from the ForegroundColorSpan.
                ds.setUnderlineText(false);   // 去除超链接的下划线
            }
        };
        ss.setSpan(clickableSpan, s.indexOf(str), s.indexOf(str) + str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps on to ClickableSpans.
        inputTipText.setMovementMethod(LinkMovementMethod.getInstance());
        inputTipText.setText(ss);
    }

    public void initViews() {
        originPassword = (EditText) findViewById(R.id.et_origin_password);
        newPassword = (EditText) findViewById(R.id.et_new_password);
        reNewPassword = (EditText) findViewById(R.id.et_re_new_password);
        clearOriginLayout = (LinearLayout) findViewById(R.id.ly_delete_account);
        clearNewLayout = (LinearLayout) findViewById(R.id.ly_delete_pw);
        clearReNewLayout = (LinearLayout) findViewById(R.id.ly_delete_re_pw);

        inputTipText = (TextView) findViewById(R.id.tv_input_tip);
        oldPasswordLayout = (RelativeLayout) findViewById(R.id.rly_old_password);
        viewLine1 = (View) findViewById(R.id.view_line_1);
        viewLine2 = (View) findViewById(R.id.view_line_2);
        viewLine3 = (View) findViewById(R.id.view_line_3);
    }

    /**
     * The submit button and the three clear layouts all route to this activity's onClick. Each
     * TextWatcher acts only in afterTextChanged, so its style and clear button follow every edit,
     * including the setText("") calls made by onClick and checkInput.
     */
    public void initListeners() {
        findViewById(R.id.btn_submit).setOnClickListener(this);
        originPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The untrimmed length is checked here, so a field holding only spaces still shows
                // its clear button while typing.
                if (s.toString().length() > 0) {
                    clearOriginLayout.setVisibility(View.VISIBLE);
                    originPassword.setTextAppearance(ChangePasswordActivity.this, R.style.text_020A2F_17);
                } else {
                    clearOriginLayout.setVisibility(View.GONE);
                    originPassword.setTextAppearance(ChangePasswordActivity.this, R.style.text_020A2F_16);
                }
            }
        });

        newPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    clearNewLayout.setVisibility(View.VISIBLE);
                    newPassword.setTextAppearance(ChangePasswordActivity.this, R.style.text_020A2F_17);

                } else {
                    clearNewLayout.setVisibility(View.GONE);
                    newPassword.setTextAppearance(ChangePasswordActivity.this, R.style.text_020A2F_16);

                }
            }
        });

        reNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    clearReNewLayout.setVisibility(View.VISIBLE);
                    reNewPassword.setTextAppearance(ChangePasswordActivity.this, R.style.text_020A2F_17);
                } else {
                    clearReNewLayout.setVisibility(View.GONE);
                    reNewPassword.setTextAppearance(ChangePasswordActivity.this, R.style.text_020A2F_16);
                }
            }
        });

        // All three fields share onTouch, which tells them apart by view id.
        originPassword.setOnTouchListener(this);
        newPassword.setOnTouchListener(this);
        reNewPassword.setOnTouchListener(this);

        clearOriginLayout.setOnClickListener(this);
        clearNewLayout.setOnClickListener(this);
        clearReNewLayout.setOnClickListener(this);
    }

    /**
     * A clear button highlights its own row's line and empties its field; the empty text then
     * fires the TextWatcher, which hides that clear button again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (checkInput()) {
                    submitChange();
                }
                break;
            case R.id.ly_delete_account:
                highlightLine(viewLine1);
                originPassword.setText("");
                break;
            case R.id.ly_delete_pw:
                highlightLine(viewLine2);
                newPassword.setText("");
                break;
            case R.id.ly_delete_re_pw:
                highlightLine(viewLine3);
                reNewPassword.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when every check passes, and stops at the first failure with a toast. The
     * old password is required only in modify mode. A failed length check clears the new-password
     * field, and a mismatch clears only the confirmation field, so the user retypes just the field
     * at fault.
     */
    private boolean checkInput() {
        if (!isMofify) {
        } else {
            if (TextUtils.isEmpty(originPassword.getText().toString())) {
                ToastUtil.showToast(this, getString(R.string.origin_password_input));
                return false;
            }
        }

        if (TextUtils.isEmpty(newPassword.getText().toString())) {
            ToastUtil.showToast(this, getString(R.string.new_password_input));
        } else if (newPassword.getText().toString().length() < 6 || newPassword.getText().toString().length() > 16) {
            ToastUtil.showToast(this, getString(R.string.password_length_limit));
            newPassword.setText("");
        } else if (!TextUtils.equals(reNewPassword.getText().toString(),
                newPassword.getText().toString())) {
            ToastUtil.showToast(this,
                    getString(R.string.new_password_error));
            reNewPassword.setText("");
        } else {
            return true;
        }

        return false;
    }

    /**
     * 提交修改密码请求
     */
    private void submitChange() {
        try {
            // The loading dialog is dismissed only in onSuccess or onError.
            LoadingDialog.showDelayed(this);
            JSONObject jsonObject = new JSONObject();
            // oldPassword is added only in modify mode, matching checkInput, which requires it
            // only then.
            if (isMofify) {
                jsonObject.put("oldPassword", AppUtils.md5(originPassword.getText().toString()));
            }
            jsonObject.put("newPassword", AppUtils.md5(newPassword.getText().toString()));
            // The confirmation is sent as well as the new password, each passed through
            // AppUtils.md5 before sending.
            jsonObject.put("retypePassword", AppUtils.md5(reNewPassword.getText().toString()));
            jsonObject.put("appCode", "ebcapp");
            // Request code 1 is passed, but neither callback looks at it.
            ApiClient.post(this, ApiUrls.modifyPassword,
                    jsonObject, this, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        // Dismissing first means every outcome clears the loading dialog, including a null
        // response and a parse failure.
        LoadingDialog.dismissLoading(this);
        if (null == response) {
            return;
        }
        try {
            // A missing code or msg key throws JSONException, which the catch below prints; the
            // screen then stays open with no toast.
            int code = response.getInt(Constants.codeKey);
            if (code == 1) {
                // The result is set before finish so the caller receives RESULT_OK; any other code
                // leaves the screen open and shows the server message.
                setResult(RESULT_OK);
                finish();
                ToastUtil.showToastAndFinish(this, response.getString(Constants.msgKey));
            } else {
                ToastUtil.showToast(this, response.getString(Constants.msgKey));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        LoadingDialog.dismissLoading(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        clearOriginLayout.setVisibility(View.GONE);
        clearNewLayout.setVisibility(View.GONE);
        clearReNewLayout.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.et_origin_password:
                if (originPassword.getText().toString().trim().length() > 0) {
                    clearOriginLayout.setVisibility(View.VISIBLE);
                }
                highlightLine(viewLine1);
                break;
            case R.id.et_new_password:
                if (newPassword.getText().toString().trim().length() > 0) {
                    clearNewLayout.setVisibility(View.VISIBLE);
                }
                highlightLine(viewLine2);
                break;
            case R.id.et_re_new_password:
                if (reNewPassword.getText().toString().trim().length() > 0) {
                    clearReNewLayout.setVisibility(View.VISIBLE);
                }
                highlightLine(viewLine3);
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Resets all three underlines to gay_eeeeee, then paints the one equal to v with gay_aab8b3.
     * If v matches none of them, all three stay in the plain colour.
     */
    private void highlightLine(View v) {
        viewLine1.setBackgroundColor(getResources().getColor(R.color.gay_eeeeee));
        viewLine2.setBackgroundColor(getResources().getColor(R.color.gay_eeeeee));
        viewLine3.setBackgroundColor(getResources().getColor(R.color.gay_eeeeee));


        if (v.equals(viewLine1)) {
            viewLine1.setBackgroundColor(getResources().getColor(R.color.gay_aab8b3));
        } else if (v.equals(viewLine2)) {
            viewLine2.setBackgroundColor(getResources().getColor(R.color.gay_aab8b3));
        }

        if (v.equals(viewLine3)) {
            viewLine3.setBackgroundColor(getResources().getColor(R.color.gay_aab8b3));
        }
    }
}
