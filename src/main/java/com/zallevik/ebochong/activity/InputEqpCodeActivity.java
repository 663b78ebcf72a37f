/*
 * Lets the user type an equipment code, look it up on the server and act on the reply, with a
 * torch button beside the input. Confirm URL-encodes the code and sends the lookup as request 2.
 * onSuccess routes request 2 to handleEqpInfo, which shows a fault toast for status "2". Otherwise
 * a type "9" device (a ground lock) gets an open-lock request 3 whose reply is toasted, and any
 * other device opens PayActivity. The LightController is created on the first torch tap, and the
 * return button, the back key and onDestroy all turn the torch off, release the camera and drop
 * the controller.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.EqpInfo;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.LightController;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入设备码
 */
public class InputEqpCodeActivity extends BaseActivity implements JsonVolleyCallback {
    private EditText codeInput;
    private ImageView lightButton;
    private TextView lightStatusText;
    private Button confirmButton;

    /**
     * The activity's own record of the torch state, flipped only by toggleLight; the release paths
     * ask lightController.isLightOn() instead.
     */
    public boolean lightOn = false;

    /**
     * Stays null until the first torch tap. It is set back to null after release, so a later tap
     * builds and opens a fresh one.
     */
    LightController lightController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_eqpcode);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);

        initTitleBar(this, getResources().getString(R.string.title_input_code));
        initViews();
        initData();
    }

    public void initData() {
    }

    public void initViews() {

        codeInput = (EditText)findViewById(R.id.et_code);
        ((ImageView)findViewById(R.id.iv_return)).setOnClickListener(this);

        // Keeps the confirm button enabled only while the field holds text: typing "A" enables it
        // and the pressed background, and deleting back to "" disables it. confirmButton is
        // assigned below, still inside onCreate, before any edit can run this watcher.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0){
                    confirmButton.setEnabled(true);
                    confirmButton.setBackground(ContextCompat.getDrawable(InputEqpCodeActivity.this,R.drawable.guzhang_pre));
                }else {
                    confirmButton.setEnabled(false);
                    confirmButton.setBackground(ContextCompat.getDrawable(InputEqpCodeActivity.this,R.drawable.guzhang_no));
                }
            }
        });

        lightButton = (ImageView) findViewById(R.id.ib_light);
        lightButton.setOnClickListener(this);
        lightStatusText = (TextView) findViewById(R.id.tv_light_switch);
        confirmButton = (Button)findViewById(R.id.btn_confirm);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.iv_return:
                releaseAndFinish();
                break;
            case R.id.ib_light:
                // The camera is opened on the first tap, before toggleLight, because turnOn and
                // turnOff go through this controller.
                if (lightController == null) {
                    lightController = new LightController(this);
                    lightController.openCamera();
                }

                toggleLight();

                break;
            default:
                break;
        }

    }

    public void onClick_Clear(View v) {

        codeInput.setText("");

    }

    public void onClick_Confirm(View v) {

        // An empty field does nothing, a second guard besides the disabled button.
        if (codeInput.getText().length() == 0){
            return;
        }

        submitEqpCode();

    }

    private void submitEqpCode() {
        queryEqpCode(codeInput.getText().toString());

    }

    private void queryEqpCode(String eqpcode){
        // Dismissed in handleEqpInfo once the lookup reply arrives.
        LoadingDialog.showDelayed(this);
        String t=eqpcode;
        String e="utf-8";
        String code = null;
        try {
            // The code becomes one path segment of the URL: for example "A B/1" encodes to
            // "A+B%2F1", so a slash in the code cannot split the path.
            code = URLEncoder.encode(t,e);
            ApiClient.get(this, ApiUrls.equipmentInfo +"/"+ code, null, this, 2);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }


    }
    private void openChargePay(){

        Intent intent = new Intent(this, PayActivity.class);

        // Passes the raw field text, not the URL-encoded form used for the lookup.
        intent.putExtra("eqp_code",codeInput.getText().toString());
        intent.putExtra("isChargePay",true);
        startActivity(intent);
    }
    /**
     * 释放android手机和软件的资源
     */
    private void releaseAndFinish(){
        if(lightController != null){
            // The torch is switched off before the camera is released.
            if(lightController.isLightOn()){ // 判断手电筒是否开启，如果开启则将其关闭
                lightController.turnOff();
            }
            lightController.releaseCamera(); // 释放相机
            lightController = null;
        }
        finish();
    }

    private void toggleLight() {
        if(!lightOn) {
            lightStatusText.setText("关灯");
            lightButton.setImageResource(R.drawable.btn_light_open);
            lightOn = true;
            lightController.turnOn();//打开手电筒
        }
        else {
            lightStatusText.setText("开灯");
            lightOn = false;
            lightButton.setImageResource(R.drawable.btn_light_close_01);
            lightController.turnOff();//关闭手电筒
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does the same cleanup as the return button, and only its first press
        // (repeat count 0) is consumed. Other keys are reported as not handled.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            releaseAndFinish();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // The same cleanup runs here so the camera is freed however the activity ends. The null
        // check makes it a no-op after releaseAndFinish has already run.
        if(lightController != null){
            if(lightController.isLightOn()){
                lightController.turnOff();
            }
            lightController.releaseCamera();
            lightController = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onSuccess(JSONObject jsonObject, int requestCode) {
        // Request codes: 2 is the equipment lookup and 3 is the open-lock call sent by
        // queryParkInfo.
        switch (requestCode){
            case 2:
                handleEqpInfo(jsonObject);
                break;
            case 3:
                showResultToast(jsonObject);
                break;
            default:
                break;
        }
    }

    private void handleEqpInfo( JSONObject jsonObject){
        LoadingDialog.dismissLoading(this);
        try {
            // Code 1 means the lookup succeeded; any other code shows the server's message. A null
            // parse result ends here silently.
            if(jsonObject.getInt(Constants.codeKey) == 1) {
                EqpInfo eqpInfo = JsonUtils.parseObject(jsonObject,EqpInfo.class);
                if (eqpInfo == null){
                    return;
                }
                //9是地锁
                if (eqpInfo.getEqpType().equals("9")){
                    if (eqpInfo.getEqpStatus().equals("2")){
                        Toast.makeText(this,"此地锁设备故障，维护人员将尽快抢修，请更换充地锁",Toast.LENGTH_SHORT).show();
                    }else {
                        queryParkInfo(eqpInfo.getParkCode());
                    }
                }else {
                    if (eqpInfo.getEqpStatus().equals("2")) {
                        Toast.makeText(this,"此充电设备故障，维护人员将尽快抢修，请更换充电桩",Toast.LENGTH_SHORT).show();
                    }else {
                        openChargePay();
                    }
                }

            }else {
                Toast.makeText(this,jsonObject.getString(Constants.msgKey),Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(VolleyError volleyError, int requestCode) {
    }

    public void queryParkInfo(String parkCode){
        // Sent without a loading dialog; its reply reaches showResultToast through request code 3.
        ApiClient.get(this, ApiUrls.openLock +"/"+ parkCode, null, this, 3);
    }

    private void showResultToast(JSONObject jsonObject) {
        try {
            // Both outcomes show the server's message.
            if (jsonObject.getInt(Constants.codeKey)==1) {
                Toast.makeText(this,jsonObject.getString(Constants.msgKey),Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(this,jsonObject.getString(Constants.msgKey),Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
