/*
 * Fetches a four-character code for the order named by the orderNo intent extra and shows one
 * character per box. onCreate sends the request at once, and on success the code comes from the
 * data field. On a network error the page instead shows a permit extra passed by the caller, if it
 * is not empty. A response code other than 1 only shows the server's message.
 */
package com.zallevik.ebochong.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import org.json.JSONObject;

/**
 * 紧急停止充电页面
 */
public class EmergencyStopChargingActivity extends BaseActivity implements JsonVolleyCallback {

    @Override
    public void onSuccess(JSONObject json, int flag) {
        LoadingDialog.dismissLoading(this);
        // A null response only dismisses the dialog and leaves the boxes blank.
        if(json==null){
            return;
        }
        try {
            int code=json.getInt("code");
            if(code==1)
            {
                String password = json.getString("data");

                showPasswordDigits(password);
            }else{
                String msg=json.getString("msg");
                ToastUtil.showToast(EmergencyStopChargingActivity.this,msg);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Reads exactly the first four characters. A shorter string throws
     * StringIndexOutOfBoundsException, which in onSuccess the surrounding try catches and only
     * logs.
     */
    public void showPasswordDigits(String password) {
        ((TextView) findViewById(R.id.tv_dynamic_password_num1))
                .setText(String.valueOf(password.charAt(0)));
        ((TextView) findViewById(R.id.tv_dynamic_password_num2))
                .setText(String.valueOf(password.charAt(1)));
        ((TextView) findViewById(R.id.tv_dynamic_password_num3))
                .setText(String.valueOf(password.charAt(2)));
        ((TextView) findViewById(R.id.tv_dynamic_password_num4))
                .setText(String.valueOf(password.charAt(3)));
    }

    public void requestStopCode(){
        LoadingDialog.showDelayed(this);
        // The order number is appended directly to the permitOrder URL under flag 1, and the
        // loading dialog stays up until onSuccess or onError.
        ApiClient.get(this, ApiUrls.permitOrder+getIntent().getStringExtra("orderNo"), null, this, 1);
    }

    public void requestPassword(){
            requestStopCode();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_stop_charging);
        StatusBarCompat.setStatusBarColor(this,
                ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.emergency_stop_charging));
        requestPassword();
    }

    @Override
    public void onError(VolleyError error, int flag) {
        LoadingDialog.dismissLoading(this);
        if(!TextUtils.isEmpty(getIntent().getStringExtra("permit"))){
            showPasswordDigits(getIntent().getStringExtra("permit"));
        }
    }

    @Override
    public void onClick(View v) {

    }
}
