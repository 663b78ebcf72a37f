/*
 * Form for a park share application: address, name and mobile are validated and posted trimmed to
 * saveUserParkApply. A reply with code 1 shows a success toast and finishes; any other code shows
 * the server message. onCreate must call initViews before setupListeners, because validateInput
 * and submitApply read the EditText fields.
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
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import org.json.JSONObject;

public class ApplyShareParkActivity extends BaseActivity implements JsonVolleyCallback {


    /**
     * Assigned in initViews and null before it runs.
     */
    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText addressEdit;


    /**
     * Shows a delayed loading dialog, which either onSuccess or onError dismisses, and sends each
     * field trimmed. JSON errors are printed and nothing is posted.
     */
    private void submitApply() {
        LoadingDialog.showDelayed(this);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("contacts", nameEdit.getText().toString().trim());
            jsonObject.put("mobile", mobileEdit.getText().toString().trim());
            jsonObject.put("address", addressEdit.getText().toString().trim());
            ApiClient.post(this, ApiUrls.saveUserParkApply, jsonObject, ApplyShareParkActivity.this, 1);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Checks run in order: address, name, mobile, then mobile length. The first failure shows its
     * toast and stops, so an empty address is reported even if every other field is blank too.
     */
    private boolean validateInput() {
        if (addressEdit.getText().toString().equals("")) {
            ToastUtil.showToast(this, getString(R.string.please_input_address));
            return false;
        }
        if (nameEdit.getText().toString().equals("")) {
            ToastUtil.showToast(this, getString(R.string.please_input_name));
            return false;
        }
        if (mobileEdit.getText().toString().equals("")) {
            ToastUtil.showToast(this, getString(R.string.please_input_mobile));
            return false;
        }
        // Only the length is checked, so any 11 characters pass, for example "12345678901".
        if (mobileEdit.getText().toString().length() != 11) {
            ToastUtil.showToast(this, getString(R.string.mobile_format_error));
            return false;
        }
        return true;
    }

    @Override
    public void onSuccess(JSONObject result, int method) {
        LoadingDialog.dismissLoading(this);
        if (result == null) {
            return;
        }
        try {
            // The code and msg keys come from Constants rather than literal strings.
            int code = result.getInt(Constants.codeKey);
            if (code == 1) {
                ToastUtil.showToastAndFinish(this, getString(R.string.apply_share_park_success));

            } else {
                ToastUtil.showToast(this, result.getString(Constants.msgKey));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initViews() {
        nameEdit = (EditText) findViewById(R.id.et_name);
        mobileEdit = (EditText) findViewById(R.id.et_mobile);
        addressEdit = (EditText) findViewById(R.id.et_address);
    }

    public void setupListeners() {
        // Only the apply button is registered, and onClick handles any click without checking the
        // view id.
        this.findViewById(R.id.btn_apply).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (validateInput()) {
            submitApply();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_share_parking);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.apply_park_share));
        initViews();
        setupListeners();
    }

    @Override
    public void onError(VolleyError volleyError, int method) {
        LoadingDialog.dismissLoading(this);
        // Any request failure shows the same generic message, with no retry.
        ToastUtil.showToast(this, getString(R.string.apply_cons_request_failed));
    }
}
