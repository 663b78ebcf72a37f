/*
 * Shows the user's deposit and its payment history, and offers recharge and refund. requestDeposit
 * sends a walletAsset request with tag 1, and bindDeposit fills the amount, the recharge button,
 * the detail list and the refund link from the reply. The request runs on create, on every resume,
 * and after either child screen returns RESULT_OK. Tapping the refund link calls requestRefund
 * with tag 2, and onSuccess maps the returned code to opening the refund screen, a settlement
 * prompt, a message dialog or a toast. The requesting flag blocks a second refund check while one
 * is pending.
 */
package com.zallevik.ebochong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.CarInfoRent;
import com.zallevik.ebochong.Bean.Deposit;
import com.zallevik.ebochong.Bean.DepositDetail;
import com.zallevik.ebochong.Bean.DepositRefundEntity;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.DepositFlowDetailAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.ItemDecorationDivider;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.view.TipDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 押金界面<br>
 */
public class DepositActivity extends BaseActivity implements JsonVolleyCallback {

    private RecyclerView detailList;
    /**
     * Deposit from the latest walletAsset reply. It drives the amount text, the recharge button,
     * the refund link, and the extras passed to both child screens.
     */
    private double holdAmount;
    /**
     * Passed to the recharge screen as "rechargeAmount".
     */
    private double holdAccount;
    /**
     * Set by requestRefund. It is cleared by any tag-2 reply, a tag-2 error, onStop and back.
     */
    private boolean requesting;      //用于标识是否正在退款的active
    private CarInfoRent carInfo;
    Button rechargeButton;
    /**
     * The two request codes let onActivityResult tell which child screen returned.
     */
    private int rechargeRequestCode = 1;
    private int refundRequestCode = 2;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_deposit_recharge:
                Intent rechargeIntent = new Intent(this, DepositRechargeActivity.class);
                rechargeIntent.putExtra("holdAmount", holdAmount);
                rechargeIntent.putExtra("rechargeAmount", holdAccount);
                startActivityForResult(rechargeIntent, rechargeRequestCode);
                break;
            default:
                break;
        }
    }

    /**
     * Its public (View) signature fits an XML android:onClick handler. It hands dialing to
     * CommonUtils.
     */
    public void onClick_Connect(View view) {
        CommonUtils.dialServicePhone((Context) this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.deposit));
        initDetailList();
        // onResume also runs right after onCreate, so the first display sends the asset request
        // twice.
        requestDeposit();
        initRechargeButton();
    }

    //接收跳转界面的结果
    //充值完成后，重新加载界面
    //刷新押金
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //充值界面返回
        if (requestCode == rechargeRequestCode && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            requestDeposit();
        }
        //退款界面返回
        else if (requestCode == refundRequestCode && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            requestDeposit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        requesting = false;
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the deposit each time the screen returns to the foreground, including after the
        // settlement screen, which is not started for a result.
        requestDeposit();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag here lets a new refund tap go through after the user leaves and comes
        // back.
        requesting = false;
    }

    private void showRefundDialog() {
        final TipDialog dialog = new TipDialog(this, R.style.transparentFrameWindowStyle);
        dialog.setTipText(getString(R.string.deposit_recharge_unpay));
        dialog.setConfirmText(getString(R.string.go_pay));
        dialog.setConfirmListener(new TipDialog.ConfirmListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // carInfo is set by the -2006 branch just before this dialog is shown; it is null
                // when that parse fails.
                if (carInfo != null) {
                    Intent settleIntent = new Intent();
                    settleIntent.setClass(DepositActivity.this, ReturnCarSettlementActivity.class);
                    settleIntent.putExtra("orderNo", carInfo.getOrderNo());
                    startActivity(settleIntent);
                } else {
                    ToastUtil.showToast(DepositActivity.this, "系统数据错误");
                }
            }
        });
        dialog.show();
    }

    /**
     * 显示提示信息
     *
     * @param message 提示信息
     */
    private void showMessageDialog(String message) {
        final TipDialog dialog = new TipDialog(this, R.style.transparentFrameWindowStyle);
        dialog.setTipText(message);
        dialog.setSureText(getString(R.string.i_got));
        dialog.setSureListener(new TipDialog.SureListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 请求押金情况
     */
    public void requestDeposit() {
        LoadingDialog.showDelayed(DepositActivity.this);
        ApiClient.get(this, ApiUrls.walletAsset, null, this, 1);
    }

    /**
     * 请求退款
     */
    private void requestRefund() {
        // Drops taps on the refund link while a canRefundRecharge request is still pending.
        if (requesting) return;
        LoadingDialog.showDelayed(this);
        requesting = true;
        ApiClient.get(this, ApiUrls.canRefundRecharge, null, this, 2);
    }

    /**
     * 显示退款入口
     */
    public void showRefundLink() {
        TextView detail = (TextView) findViewById(R.id.tv_can_refund);
        getString(R.string.deposit_refund_1);
        Spanned linkText = Html.fromHtml("<u>押金退款</u>");
        // The prefix is the deposit label, the formatted amount and the unit, plus one trailing
        // space.
        String tv_can = this.getString(R.string.deposit) + NumberUtils.formatTwoDecimals(holdAmount) + this.getString(R.string.money_unit) + " ";
        SpannableString sp = new SpannableString(tv_can + linkText);
        // The grey span ends one character before the prefix end, leaving the space uncoloured.
        // The green and clickable spans cover only the link text; for example, a 12-char prefix
        // and a 4-char link give grey over 0 to 11 and the link over 12 to 16.
        sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.gay_999999)), 0, tv_can.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.green_40D39B)), tv_can.length(), tv_can.length() + linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                requestRefund();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The underline is drawn here because concatenating linkText into a String keeps
                // only its characters, not the <u> style.
                ds.setUnderlineText(true);
            }
        }, tv_can.length(), tv_can.length() + linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        detail.setMovementMethod(LinkMovementMethod.getInstance());
        detail.setText(sp);
    }

    public void initDetailList() {
        detailList = (RecyclerView) findViewById(R.id.rv_deposit_detail_list);
        detailList.setHasFixedSize(true);
        detailList.setLayoutManager(new LinearLayoutManager(this));
        detailList.addItemDecoration(new ItemDecorationDivider(this, R.drawable.item_divider, 1));
    }

    public void initRechargeButton() {
        rechargeButton = (Button) findViewById(R.id.btn_deposit_recharge);
        rechargeButton.setOnClickListener(this);
    }

    /**
     * 处理接口请求后移动设备端返回的结果<br>
     */
    @Override
    public void onSuccess(JSONObject response, int i) {
        LoadingDialog.dismissLoading(this);
        if (response == null) return;
        try {
            int code = 0;
            switch (i) {
                case 1:
                    if (response.getInt("code") == 1) {
                        bindDeposit(response);
                    } else {
                        ToastUtil.showToast(this, response.getString("msg"));
                    }
                    break;
                case 2:
                    code = response.getInt("code");
                    // Codes 1 and -2007 both open the refund screen for a result, passing the
                    // parsed refund list and holdAmount.
                    if (code == 1 || code == -2007) {
                        ArrayList<DepositRefundEntity> depositList = JsonUtils.parseList(response, DepositRefundEntity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list", depositList);
                        Intent refundIntent = new Intent(DepositActivity.this, DepositRefundActivity.class);
                        refundIntent.putExtras(bundle);
                        refundIntent.putExtra("holdAmount", holdAmount);
                        startActivityForResult(refundIntent, refundRequestCode);
                    } else if (code == -2006) {
                        // -2006 parses car rental info from the reply, and the dialog uses its
                        // order number to open settlement.
                        carInfo = JsonUtils.parseObject(response, CarInfoRent.class);
                        showRefundDialog();
                    } else if (code == -2031) {
                        showMessageDialog(response.getString("msg"));
                    } else if (code == -2032) {
                        showMessageDialog(response.getString("msg"));
                    } else if (code == -2033) {
                        showMessageDialog(response.getString("msg"));
                    } else {
                        ToastUtil.showToast(this, response.getString("msg"));
                    }
                    // The flag is cleared after every handled code. If an exception is thrown
                    // before this line, it stays set until onStop or back.
                    requesting = false;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindDeposit(JSONObject response) {
        try {
            Deposit deposit = JsonUtils.parseObject(response, Deposit.class);
            // A null parse returns early and keeps the previous amount and views.
            if (deposit == null) return;
            holdAmount = deposit.getHoldAmount();
            TextView detail = (TextView) findViewById(R.id.tv_deposit_amount);
            detail.setText(NumberUtils.formatTwoDecimals(holdAmount));
            // Recharge is allowed only below 599. For example, 300 enables the button with the
            // active background, while 599 or more disables it.
            if (holdAmount < 599) {
                rechargeButton.setEnabled(true);
                rechargeButton.setBackgroundResource(R.drawable.guzhang_pre);
            } else {
                rechargeButton.setEnabled(false);
                rechargeButton.setBackgroundResource(R.drawable.guzhang_no);
            }
            ArrayList<DepositDetail> paymentList = deposit.getPaymentList();
            // The adapter is set only when there are payments, so an empty list leaves any earlier
            // adapter in place.
            if (paymentList.size() > 0) {
                findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
                DepositFlowDetailAdapter adapter = new DepositFlowDetailAdapter(paymentList, this);
                detailList.setAdapter(adapter);
            }
            detail = (TextView) findViewById(R.id.tv_can_refund);
            // A zero deposit hides the refund line; any other amount rebuilds the link text from
            // holdAmount.
            if (holdAmount == 0) {
                detail.setVisibility(View.GONE);
            } else {
                detail.setVisibility(View.VISIBLE);
                showRefundLink();
            }
            // holdAccount is updated last, so an exception earlier in this method leaves its old
            // value.
            holdAccount = deposit.getHoldAccount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError volleyError, int i) {
        LoadingDialog.dismissLoading(this);
        // Only a failed refund check clears the flag; a failed asset request just dismisses the
        // dialog.
        if (i == 2) requesting = false;
    }
}
