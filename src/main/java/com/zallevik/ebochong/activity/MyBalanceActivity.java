/*
 * Shows the wallet balance and deposit, and opens the recharge, record, invoice and deposit pages.
 * onResume sends the balance request, so it runs on first show and on every return to the page.
 * onActivityResult sends it again when a child page started with request code 1 returns RESULT_OK.
 * The reply also sets identityStatus, which decides what a tap on the deposit row does.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.view.TipDialog;

import org.json.JSONObject;

/**
 * 账户余额页面
 */
public class MyBalanceActivity extends BaseActivity implements JsonVolleyCallback {

    /**
     * Status string from the last balance reply. "-1" or "2" opens the verification prompt, "0"
     * the pending notice, and "1" the deposit page.
     */
    private String identityStatus;

    /**
     * 显示身份验证待审核提示
     */
    private void showAuthPendingDialog() {
        final TipDialog dialog = new TipDialog(this, R.style.transparentFrameWindowStyle);
        dialog.setTipText(getString(R.string.auth_ing_text));
        dialog.setSureText(getString(R.string.confirm));
        dialog.setSureListener(new TipDialog.SureListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示身份验证提示
     */
    private void showUnauthDialog() {
        final TipDialog dialog = new TipDialog(this, R.style.transparentFrameWindowStyle);
        dialog.setTipText(getString(R.string.unauth_text));
        dialog.setConfirmListener(new TipDialog.ConfirmListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Passes the current status to the verification page. Request code 1 makes
                // onActivityResult reload the balance when that page returns RESULT_OK.
                Intent intent = new Intent(MyBalanceActivity.this, AuthenticationActivity.class);
                intent.putExtra("identityAuthenticateStatus", identityStatus);
                startActivityForResult(intent, 1);
            }
        });
        dialog.show();
    }

    public void loadBalance() {
        LoadingDialog.showDelayed(this);
        // Tag 1 is the only tag onSuccess handles.
        ApiClient.get(this, ApiUrls.walletPrePaid, null, this, 1);
    }

    public void bindClickListeners() {

        // All four rows share this activity's onClick, which switches on the view id.
        findViewById(R.id.rl_view_balance_order).setOnClickListener(this);
        findViewById(R.id.tv_balance_recharge).setOnClickListener(this);
        findViewById(R.id.rl_deposit).setOnClickListener(this);
        findViewById(R.id.rl_invoice).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 子页面成功返回后，重新加载余额数据
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // onResume also runs after this callback and sends its own balance request.
            loadBalance();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_balance_recharge://余额充值跳转
                Intent intent = new Intent(this, BalanceRechargeActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.rl_view_balance_order://查看余额交易记录
                Intent intentDeal = new Intent(this, DealRecordActivity.class);
                startActivity(intentDeal);
                break;
            case R.id.rl_invoice://开发票
                startActivity(new Intent(this, InvoiceActivity.class));
                break;
            case R.id.rl_deposit:
                // Any other value, including null before the first reply arrives, makes the tap do
                // nothing.
                if ("-1".equals(identityStatus) || "2".equals(identityStatus)) {
                    showUnauthDialog();
                } else if ("0".equals(identityStatus)){
                    showAuthPendingDialog();
                } else if ("1".equals(identityStatus)) {
                    Intent rechargeIntent = new Intent(this, DepositActivity.class);
                    startActivityForResult(rechargeIntent, 1);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banlance);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.my_balance));
        bindClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBalance();
    }

    @Override
    public void onSuccess(JSONObject response, int method) {
        // Dismissed before dispatch, so every reply clears the loading dialog, even a null one.
        LoadingDialog.dismissLoading(this);
        if (method == 1) {
            updateBalanceView(response);
        }
    }

    private void updateBalanceView(JSONObject response) {
        if (response == null) return;
        try {
            // Only code 1 updates the views. Any other code shows the server's msg.
            if (response.getInt("code") == 1) {
                JSONObject object = response.getJSONObject("data");
                double amount = object.getDouble("amount");
                TextView accountBalanceView = (TextView) findViewById(R.id.tv_account_balance);
                accountBalanceView.setText(NumberUtils.formatTwoDecimals(amount));

                // 身份验证状态
                identityStatus = object.getString("identityAuthenticateStatus");

                String desposit = object.getString("whetherDeposit");
                TextView tvDesposit = (TextView) findViewById(R.id.tv_deposit);
                // whetherDeposit arrives as a string and is parsed. A value of 0 shows the
                // no-deposit text, and any other value is formatted as an amount plus the unit, so
                // "100" becomes the formatted 100 followed by the unit. A non-numeric string
                // throws and is caught below, after the balance and status are already set.
                if (Double.valueOf(desposit) == 0) {
                    tvDesposit.setText(getString(R.string.no_deposit));
                } else {
                    tvDesposit.setText(NumberUtils.formatStringAmount(desposit, true) + getString(R.string.money_unit));
                }
            } else {
                ToastUtil.showToast(this, response.getString("msg"));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError error, int method) {
        LoadingDialog.dismissLoading(this);
    }
}
