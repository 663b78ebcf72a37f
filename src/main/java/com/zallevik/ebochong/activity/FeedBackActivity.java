/*
 * Collects free-text feedback and posts it to the server. The input is capped at 500 characters,
 * and a counter shows how many remain. The submit button is enabled whenever the field holds any
 * text. A click sends the text only if it has at least six characters after trimming. It shows a
 * loading dialog and passes this activity as the response callback. A parsed response shows the
 * server message and closes the screen, while an error only dismisses the dialog.
 */
package com.zallevik.ebochong.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements JsonVolleyCallback, TextWatcher {
    /**
     * Feedback input; initViews caps it at 500 characters and registers this activity as its
     * TextWatcher.
     */
    private EditText contentEdit;

    /**
     * Remaining-character label, rewritten after every edit.
     */
    private TextView counterText;

    private Button submitButton;

    @Override
    public void onClick(View v) {
        // Validation uses the trimmed text, but the button's enabled state uses the raw text.
        // Whitespace-only input therefore enables the button yet is rejected here. For example, "
        // ok  " trims to 2 characters, so the prompt is shown and nothing is sent.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content) || content.length() < 6) {
            ToastUtil.showToast(FeedBackActivity.this, getString(R.string.input_content));
            return;
        }

        try{
            // The dialog is shown before the request is queued, and both onSuccess and onError
            // dismiss it. Request id 1 comes back as the callback type, but neither callback
            // branches on it.
            LoadingDialog.showDelayed(FeedBackActivity.this);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msgBody", content);
            ApiClient.post(this, ApiUrls.addMessage, jsonObject, this, 1);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feed_back);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.white),true);
        initTitleBar(this,getString(R.string.my_feedback));
        initViews();
        bindListeners();
    }

    @Override
    public void onSuccess(JSONObject response, int type) {
        // Dismiss first, so the dialog closes even when the response is null or the message key is
        // missing.
        LoadingDialog.dismissLoading(this);
        if (response == null){
            return;
        }

        try{
            String msg = response.getString(Constants.msgKey);
            // Any response that carries the message key is treated as success: the message is
            // shown and the activity finishes, with no result code checked.
            ToastUtil.showToastAndFinish(this,msg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError errors, int type) {
        LoadingDialog.dismissLoading(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Toggles both the enabled flag and the background, so the button's look always matches
        // whether it can be pressed.
        if (!TextUtils.isEmpty(s.toString())){
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.green_circle_coner);
        }else{
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.btn_gay_shape);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The counter shows the remaining allowance. With 120 characters typed it reads 500 - 120
        // = 380. The LengthFilter keeps the value from going below zero.
        int wordNum = s.toString().length();
        String wordNumString = getString(R.string.extra_text) + (500 - wordNum) + getString(R.string.extra_text_num);
        counterText.setText(wordNumString);
    }

    public void initViews() {
        contentEdit = (EditText) findViewById(R.id.tv_content);
        // This limit must stay equal to the 500 used in afterTextChanged and in the initial
        // counter text below.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        contentEdit.addTextChangedListener(this);

        counterText = (TextView) findViewById(R.id.counter);

        String extraNumber = "500";
        String wordNumString = getString(R.string.extra_text) + extraNumber + getString(R.string.extra_text_num);
        counterText.setText(wordNumString);

        submitButton = (Button) findViewById(R.id.btn_commit);
    }

    /**
     * Must run after initViews, which assigns submitButton.
     */
    public void bindListeners() {
        submitButton.setOnClickListener(this);
    }

}
