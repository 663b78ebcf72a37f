/*
 * Sends an equipment code together with the "orderNo" extra to addAssistCharge. A reply with code
 * 1 opens a ChargeAssistDialog whose confirm button closes both the dialog and the activity; any
 * other code shows the server's msg.
 */
package com.zallevik.ebochong.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.ChargeAssistDialog;
import com.zallevik.ebochong.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class AssistChargeActivity extends BaseActivity implements View.OnClickListener, JsonVolleyCallback {

    private EditText codeEdit;
    private LinearLayout commitLayout;
    /**
     * Read from the intent in initViews. If it is null, JSONObject.put removes the key, so the
     * request is sent without it.
     */
    private String orderNo;


    private void showSuccessDialog() {
        final ChargeAssistDialog dialog = new ChargeAssistDialog(this, R.style.transparentFrameWindowStyle);
        dialog.setListener(new ChargeAssistDialog.ConfirmListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onSuccess(JSONObject result, int method) {
        // A null result throws on getInt, and the exception is caught and printed.
        LoadingDialog.dismissLoading(this);
        try {
            int code = result.getInt("code");
            if (code == 1) {
                showSuccessDialog();
            } else {
                ToastUtil.showToast(this, result.getString("msg"));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError volleyError, int method) {

    }

    /**
     * The only check is a non-empty raw string, so spaces count as input, and the code is sent
     * untrimmed.
     */
    public void submitCharge() {
        String code = codeEdit.getText().toString();
        if (code.length() > 0) {
            LoadingDialog.showDelayed(this);
            JSONObject object = new JSONObject();
            try {
                object.put("orderNo", orderNo);
                object.put("eqpCode", codeEdit.getText().toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // The post comes after the try block, so it is sent even if a put failed.
            ApiClient.post(this, ApiUrls.addAssistCharge, object, this, 1);
        } else {
            ToastUtil.showToast(this, "充电桩编号不能为空");
        }
    }

    public void initViews() {
        orderNo = getIntent().getStringExtra("orderNo");
        codeEdit = (EditText) this.findViewById(R.id.etv_input_code);
        commitLayout = (LinearLayout) this.findViewById(R.id.ly_commit);
        commitLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the commit layout is registered with this listener, so this is the single path to
        // submitCharge.
        if (view.getId() == R.id.ly_commit) {
            submitCharge();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assist_charge);

        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, "帮助充电得优惠券");
        initViews();
    }
}
