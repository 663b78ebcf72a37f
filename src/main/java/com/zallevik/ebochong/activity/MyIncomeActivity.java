/*
 * Shows the user's withdrawable and total income, and lets them withdraw the whole withdrawable
 * amount. The two String fields hold the last values from the server and are what refreshViews
 * reads to redraw the texts and the withdraw button. Request 1 loads the amounts. Request 2 posts
 * a transfer built from account details kept in the "login_info" preferences, and a successful
 * transfer resets income to zero locally.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.StatusBarUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import org.json.JSONObject;

public class MyIncomeActivity extends BaseActivity implements JsonVolleyCallback{
    /**
     * Both values are kept as server strings and parsed only in refreshViews. The "0" defaults let
     * refreshViews run before any response arrives.
     */
    private String income="0", totalIncome="0";

    @Override
    public void onError(VolleyError volleyError, int requestCode) {
        LoadingDialog.dismissLoading(this);
        ToastUtil.showToast(this, getString(R.string.apply_cons_request_failed));
        // Only the withdraw request needs a redraw here: submitWithdraw disabled the button, and
        // refreshViews sets its state again from income.
        if (requestCode == 2) refreshViews();
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int requestCode) {
        LoadingDialog.dismissLoading(this);
        if (jsonObject==null) return;
        try {
            switch (requestCode){
                case 1:
                    if (jsonObject.getInt(Constants.codeKey) == 1){
                        JSONObject jsonItem = jsonObject.getJSONObject("data");
                        // Both amounts are stored exactly as returned, so the displayed text keeps
                        // the server's formatting.
                        income = jsonItem.getString("income");
                        totalIncome = jsonItem.getString("totalIncome");
                        refreshViews();
                    }else {
                        ToastUtil.showToast(this, jsonObject.getString(Constants.msgKey));
                        refreshViews();
                    }
                    break;
                case 2:
                    if (jsonObject.getInt(Constants.codeKey) == 1){
                        ToastUtil.showToast(this, getString(R.string.withdraw_apply));
                        // Success zeroes the withdrawable amount locally, which disables the
                        // button and shows the tip without a reload.
                        income = "0.00";
                        refreshViews();
                    }else {
                        // On a rejected withdrawal, income is unchanged, so refreshViews enables
                        // the button again if money remains.
                        ToastUtil.showToast(this, jsonObject.getString(Constants.msgKey));
                        refreshViews();
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void requestIncome(){
        LoadingDialog.showDelayed(this);
        ApiClient.get(this, ApiUrls.walletIncome, null, this, 1);
    }

    /**
     * Redraws both amounts and chooses the button state. Income above 0, such as "12.50", gives a
     * green, enabled withdraw button and hides the tip. "0" or "0.00" disables the button and
     * shows the tip.
     */
    public void refreshViews(){
        TextView textView = (TextView)findViewById(R.id.tv_total_income);
        textView.setText("¥" + income + getString(R.string.money_unit));
        textView = (TextView)findViewById(R.id.tv_total_income1);
        textView.setText(getString(R.string.total_income) + " ¥" + totalIncome + getString(R.string.money_unit));
        Button button = (Button)findViewById(R.id.btn_withdraw);
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.ll_income_tip);
        if (Double.parseDouble(income) > 0){
            button.setBackgroundResource(R.drawable.green_circle_coner);
            button.setEnabled(true);
            button.setText(getString(R.string.withdraw));
            linearLayout.setVisibility(View.GONE);
        }else {
            button.setBackgroundResource(R.drawable.btn_gay_shape);
            button.setEnabled(false);
            button.setText(getString(R.string.no_withdraw));
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    public void bindClickListeners(){
        ((RelativeLayout)findViewById(R.id.rl_income_record)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.rl_withdraw_record)).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_withdraw)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance("login_info");
        String accountAlipay = preferenceStore.getAlipay();
        Intent intent = null;
        // Income records open their own screen. Withdrawal records reuse DealRecordActivity,
        // filtered by deal_type "4".
        switch (v.getId()){
            case R.id.rl_income_record:
                intent = new Intent(MyIncomeActivity.this, IncomeRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_withdraw_record:
                intent = new Intent(this, DealRecordActivity.class);
                intent.putExtra("deal_type", "4");
                startActivity(intent);
                break;
            case R.id.btn_withdraw:
                submitWithdraw();
                break;
        }
    }

    /**
     * Withdraws the entire current income to the account and name stored under "login_info", as
     * escrowType "1" with an empty remark.
     */
    private void submitWithdraw(){
        PreferenceStore preferenceStore = PreferenceStore.getInstance("login_info");
        String accountName = preferenceStore.getName();
        String accountAlipay = preferenceStore.getAlipay();

        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("escrowAccount", accountAlipay);
            jsonObject.put("escrowName", accountName);
            jsonObject.put("escrowType", "1");
            // Sends income as a number. A non-numeric string makes Double.valueOf throw before the
            // request is sent, and the catch only logs it.
            jsonObject.put("money", Double.valueOf(income));
            jsonObject.put("remark", "");

            // The button is disabled before posting so repeated taps cannot submit again while the
            // request is in flight. The request-2 responses redraw it.
            findViewById(R.id.btn_withdraw).setEnabled(false);
            LoadingDialog.showDelayed(this);
            ApiClient.post(this, ApiUrls.walletTransfer, jsonObject, this, 2);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_income);
        StatusBarUtil.setStatusBarColor2(this, ContextCompat.getColor(this, R.color.main_color));
        // The title bar and listeners are set up before requestIncome, whose response fills the
        // views.
        initTitleBar(this, getString(R.string.my_income));
        bindClickListeners();
        requestIncome();
    }

}
