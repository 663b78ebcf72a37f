/*
 * Collects a name, a mobile number and a remark, then validates them and posts them to
 * saveUserPileApply. On code 1 it shows a success toast and finishes. Any other code shows the
 * server's msg, and a network error shows a failure toast.
 */
package com.zallevik.ebochong.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import org.json.JSONObject;

public class ApplyConsPipeActivity extends BaseActivity implements JsonVolleyCallback {

    /**
     * Checks run in order: empty name, empty mobile, then a length other than 11. The first
     * failure shows its toast and returns false, so "1380013800" (10 digits) gets the format
     * error.
     */
    private boolean validateInput() {
        EditText nameEdit = (EditText) findViewById(R.id.et_name);
        EditText mobileEdit = (EditText) findViewById(R.id.et_mobile);

        if (nameEdit.getText().toString().equals("")) {
            ToastUtil.showToast(this, getString(R.string.please_input_name));
            return false;
        }
        if (mobileEdit.getText().toString().equals("")) {
            ToastUtil.showToast(this, getString(R.string.please_input_mobile));
            return false;
        }
        if (mobileEdit.getText().toString().length() != 11) {
            ToastUtil.showToast(this, getString(R.string.mobile_format_error));
            return false;
        }
        return true;
    }

    @Override
    public void onSuccess(JSONObject result, int method) {
        // The loading dialog is dismissed before any check, so it closes even when the reply is
        // null or malformed.
        LoadingDialog.dismissLoading(this);

        if (result == null) {
            return;
        }
        try {
            int code = result.getInt("code");
            if (code == 1) {
                // Finishing is left to showToastAndFinish, so the screen closes only on code 1.
                ToastUtil.showToastAndFinish(this, getString(R.string.apply_cons_pipe_success));

            } else {
                ToastUtil.showToast(this, result.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onClick does not check the view id, so any view registered here submits the form.
     */
    public void setupListeners() {
        this.findViewById(R.id.btn_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (validateInput()) {
            EditText nameEdit = (EditText) findViewById(R.id.et_name);
            EditText mobileEdit = (EditText) findViewById(R.id.et_mobile);
            // The et_remark text is sent under the "address" key.
            EditText addressEdit = (EditText) findViewById(R.id.et_remark);
            LoadingDialog.showDelayed(this);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("contacts", nameEdit.getText().toString().trim());
                jsonObject.put("mobile", mobileEdit.getText().toString().trim());
                jsonObject.put("address", addressEdit.getText().toString().trim());
                // Request id 1 comes back as method in onSuccess and onError.
                ApiClient.post(this, ApiUrls.saveUserPileApply, jsonObject, ApplyConsPipeActivity.this, 1);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_applay_cons_pipe);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.my_apply_cons_pipe));
        setupListeners();
    }

    @Override
    public void onError(VolleyError volleyError, int method) {
        // Dismissing here as well as in onSuccess keeps the dialog from staying up after a failed
        // request.
        LoadingDialog.dismissLoading(this);
        ToastUtil.showToast(this, getString(R.string.apply_cons_request_failed));

    }

}
