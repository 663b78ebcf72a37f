/*
 * Runs the return-car settlement screen for one rental order: it shows the fee breakdown, coupons,
 * prepaid and enterprise balances, and lets the user pay the amount due or move on to a refund.
 * The order comes from the "car" intent extra, or it is fetched by "orderNo" when that extra is
 * absent. Each request passes an integer code to ApiClient, and onSuccess uses that code to pick
 * the handler for the reply. refreshSettlementView and the onClick_* handlers share payMode,
 * usePrePaid, payFullyCovered and the enterprise flags, and onClick_Pay reads them to build the
 * payRentOrder call. WeChat results come back as a "wx_result" broadcast. Alipay results come back
 * through payHandler, and a successful payment opens RentCarOrderPaidActivity with request code 2,
 * whose OK result finishes this screen.
 */
package com.zallevik.ebochong.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import wx.pay.net.callback.WxPayCallback;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.CarInfoRent;
import com.zallevik.ebochong.Bean.Coupon;
import com.zallevik.ebochong.Bean.FeeDetail;
import com.zallevik.ebochong.Bean.Wechat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.base.MyApplication;
import com.zallevik.ebochong.com.alipay.sdk.pay.PayResult;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.MoneyUtils;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.ReceiverUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.view.RewardGetDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnCarSettlementActivity extends BaseActivity implements JsonVolleyCallback {

    /**
     * 结算金额
     */
    private TextView settlementAmountText;
    /**
     * 标题栏
     */
    private RelativeLayout titleLine;
    /**
     * Set from the order and turned into 0.0 when null, so the comparisons and MoneyUtils calls in
     * refreshSettlementView and onClick_Ye never unbox null.
     */
    private Double prePaidAmount;    //预存余额
    /**
     * Null means the order has no enterprise payment; refreshSettlementView then hides the
     * enterprise row and marks it disabled.
     */
    private Double enterpriseBalance;//企业余额
    /**
     * Written by refreshSettlementView and the channel click handlers. onClick_Pay sends 2 as
     * balance only, 3 as SDWX_ACCOUNT and 1 as ALIPAY_MOBILE; any other value goes to WX_APP.
     */
    int payMode = 0;      //0:微信支付   1：支付宝支付   2:余额支付,3.企业支付
    CarInfoRent carInfoRent;
    ImageView prePaidCheckIcon;
    ImageView aliPayCheckIcon;
    ImageView wechatCheckIcon;
    ImageView enterpriseCheckIcon;
    ImageView enterpriseIcon;
    RelativeLayout couponLayout;
    /**
     * Created by initPayHandler on the main looper just before the Alipay thread starts, so the
     * thread always finds it set when it posts what=1.
     */
    private Handler payHandler;
    /**
     * When true, the prepaid balance is applied first; onClick_Pay passes it as useCashAmount for
     * the WeChat and Alipay channels.
     */
    private boolean usePrePaid;
    /**
     * True when the amount due is zero or negative, or when the prepaid balance covers it;
     * onClick_Ye then switches to balance-only mode instead of showing the external channels.
     */
    private boolean payFullyCovered;
    /**
     * A cached copy of the order's due amount, used for the displayed totals; a negative value
     * means money is refunded, and the screen shows its absolute value.
     */
    private Double shouldPayAmount;
    /**
     * Taken from freeLayout's height and reused as the coupon row height when no coupon is usable.
     */
    private float couponLayoutHeight;
    WxResultReceiver wxResultReceiver;
    LinearLayout payTypeLayout;
    RelativeLayout freeLayout;
    View freeDivider;
    TextView gradesText;
    TextView paidLabelText;
    TextView paidAmountText;
    TextView tipText;
    TextView freeAmountText;
    TextView ydhcFeeText;
    TextView shouldPayLabelText;
    Button payButton;
    LinearLayout alreadyPaidLayout;
    RelativeLayout ydhcFeeLayout;
    private TextView balanceReduceText;
    private TextView enterpriseBalanceText;
    /**
     * Holds "zfb", "wx" or "qy" for the last channel picked; onClick_Ye reads it to restore Alipay
     * or to fall back to WeChat.
     */
    private String payChannel;
    private RelativeLayout enterpriseLayout;
    /**
     * While enterprise payment is selected, onClick_Ye ignores taps, because the prepaid balance
     * and the enterprise balance are never combined.
     */
    private boolean enterprisePaySelected;
    /**
     * onClick_Enterprise does nothing while this is true or enterpriseAvailable is false; turning
     * the prepaid balance on sets it, and turning it off clears it.
     */
    private boolean enterpriseDisabled;
    private boolean enterpriseAvailable;
    /**
     * Reset to 0 on every refreshSettlementView, then set from the order's discountAmount only
     * when coupons are attached.
     */
    private double couponDiscount = 0.0d;

    private TextView couponTipText;

    public ReturnCarSettlementActivity() {
        new WxPayCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                ToastUtil.show(ReturnCarSettlementActivity.this, "接口请求成功 --" + map);
                Log.d("wxpay", "接口请求成功 --" + map);
                // Logs each key/value pair of the result map under the wxpay tag, after the toast
                // that shows the whole map.
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    Log.d("wxpay", "key --" + entry.getKey() + " value --" + entry.getValue());
                }
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.show(ReturnCarSettlementActivity.this, "接口请求失败 --" + message);
                Log.d("wxpay", "接口请求失败 --" + message);
            }
        };
    }

    /**
     * Listens for the "wx_result" broadcast. A resp extra of 0 counts as success; a missing extra
     * reads as -1 and is reported as a cancellation, like any other non-zero code.
     */
    private class WxResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("resp", -1) == 0) {
                // -1 is Activity.RESULT_OK, so the caller is told the order moved on even if the
                // paid screen is closed some other way. Request code 2 makes onActivityResult
                // finish this screen after the paid screen returns OK.
                ReturnCarSettlementActivity.this.setResult(-1);
                Intent i = new Intent(ReturnCarSettlementActivity.this, RentCarOrderPaidActivity.class);
                i.putExtra("orderNo", ReturnCarSettlementActivity.this.carInfoRent.getOrderNo());
                ReturnCarSettlementActivity.this.startActivityForResult(i, 2);
                return;
            }
            ToastUtil.show(ReturnCarSettlementActivity.this, "支付已取消");
        }
    }

    /**
     * Views and order data are set up first, then the WeChat receiver is registered; it stays
     * registered until onDestroy, so results still arrive while the WeChat app is in front.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_car_settlement);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initViews();
        registerWxReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check keeps unregisterReceiver, which throws for a receiver it does not know,
        // from running when registration never happened.
        if (this.wxResultReceiver != null) {
            unregisterReceiver(this.wxResultReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK: back reports RESULT_OK and closes, the same as the title
        // bar's return icon. Returning false for every key leaves all other keys to the system.
        if (keyCode == 4) {
            setResult(-1);
            finish();
        }
        return false;
    }

    private void registerWxReceiver() {
        this.wxResultReceiver = new WxResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("wx_result");
        // RECEIVER_NOT_EXPORTED exists from API 33; below it, the app's signature permission keeps
        // other apps' broadcasts out. Either way only broadcasts from this app reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(this.wxResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ReceiverUtils.registerAppReceiver(this, this.wxResultReceiver, filter);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Fetches the order by the "orderNo" intent extra under code 3, so the reply goes to
     * applyCarInfo; the loading dialog is dismissed in onSuccess or onError.
     */
    public void requestCarInfoByOrder() {
        LoadingDialog.showDelayed(this);
        ApiClient.get(this, ApiUrls.queryWaitPayOrderByOrderNo + getIntent().getStringExtra("orderNo"), null, this, 3);
    }

    public void initViews() {
        // On API 21 and later, the title bar height becomes 180 - 50 = 130 pixels.
        int h = 180;
        this.titleLine = (RelativeLayout) findViewById(R.id.title_line);
        enterpriseLayout = (RelativeLayout) findViewById(R.id.layout_enterprise);
        LinearLayout.LayoutParams LParams = (LinearLayout.LayoutParams) this.titleLine.getLayoutParams();
        if (Build.VERSION.SDK_INT >= 21) {
            LParams.height = h - 50;
            this.titleLine.setLayoutParams(LParams);
        }
        couponLayout = (RelativeLayout) findViewById(R.id.rl_select_coupon);
        couponTipText = (TextView) findViewById(R.id.tv_coupon_tip);
        enterpriseBalanceText= (TextView) findViewById(R.id.tv_enterprise_balance);
        ImageView iv_return = (ImageView) findViewById(R.id.iv_return);
        payTypeLayout = (LinearLayout) findViewById(R.id.ll_pay_type);
        freeLayout = (RelativeLayout) findViewById(R.id.rl_free);
        freeDivider = findViewById(R.id.v_free);
        gradesText = (TextView) findViewById(R.id.tv_grades);
        paidLabelText = (TextView) findViewById(R.id.tv_l_paid);
        paidAmountText = (TextView) findViewById(R.id.tv_paied);
        freeAmountText = (TextView) findViewById(R.id.tv_free);
        ydhcFeeText = (TextView) findViewById(R.id.tv_fee_ydhc);
        tipText = (TextView) findViewById(R.id.tv_tip);
        shouldPayLabelText = (TextView) findViewById(R.id.tv_l_should);
        LinearLayout shouldPayLayout = (LinearLayout) findViewById(R.id.ll_yingfu);
        ydhcFeeLayout = (RelativeLayout) findViewById(R.id.rl_fee_ydhc);
        alreadyPaidLayout = (LinearLayout) findViewById(R.id.ll_yifu);
        payButton = (Button) findViewById(R.id.bt_rent_car_pay);
        balanceReduceText = (TextView) findViewById(R.id.tv_balance_reduce);
        settlementAmountText = (TextView) findViewById(R.id.tv_settlement_amount);
        prePaidCheckIcon = (ImageView) findViewById(R.id.iv_check_icon_0);
        aliPayCheckIcon = (ImageView) findViewById(R.id.iv_check_icon_1);
        wechatCheckIcon = (ImageView) findViewById(R.id.iv_check_icon_2);
        enterpriseCheckIcon = (ImageView) findViewById(R.id.iv_check_icon_3);
        enterpriseIcon = (ImageView) findViewById(R.id.iv_enterprise);
        ((TextView) findViewById(R.id.tv_title_name)).setText(getString(R.string.return_car_settlement));
        iv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReturnCarSettlementActivity.this.setResult(-1);
                ReturnCarSettlementActivity.this.finish();
            }
        });
        // An order passed in the "car" extra is drawn at once and then refined by
        // requestOrderDetail (code 6). Without it, the order is fetched by number (code 3) and
        // drawn when that reply arrives.
        this.carInfoRent = (CarInfoRent) getIntent().getExtras().getSerializable("car");
        if (this.carInfoRent != null) {
            final String rewards = getIntent().getStringExtra("rewards");
            // The optional "rewards" extra is shown once in a dialog that only dismisses itself on
            // confirm.
            if (rewards != null) {
                final RewardGetDialog dialog = new RewardGetDialog(this, "" + rewards);
                dialog.setOnBtnListener(new RewardGetDialog.OkListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
            this.prePaidAmount = this.carInfoRent.getPrePaid();
            if (prePaidAmount == null) {
                prePaidAmount = 0.0;
            }
            // A positive prepaid balance starts out applied; refreshSettlementView may turn this
            // off again when an enterprise balance exists.
            if (prePaidAmount > 0.0) {
                usePrePaid = true;
            }
            enterpriseBalance = carInfoRent.getEnterpriseBalance();
            shouldPayAmount = this.carInfoRent.getShouldPayAmount();
            refreshSettlementView();
            requestOrderDetail(this.carInfoRent.getOrderNo());
            return;
        }
        requestCarInfoByOrder();
    }

    /**
     * Redraws the whole screen from carInfoRent and the cached amounts, then settles the default
     * payment mode. Everything runs inside one try block, so a failure partway, such as a time
     * field that does not parse as a long, leaves the remaining views as they were and only prints
     * the stack trace.
     */
    public void refreshSettlementView() {
        try {
            // The enterprise row is shown whenever a balance exists; the due-amount branches below
            // may hide it again.
            if(carInfoRent.getEnterpriseBalance()!=null){
             enterpriseLayout.setVisibility(View.VISIBLE);
             enterpriseBalanceText.setText("企业余额支付（"+carInfoRent.getEnterpriseBalance()+"）元");
            }
            // The identity badge is hidden when the discount, its identity or the identity text is
            // missing or empty.
            if (carInfoRent.getDiscount() == null || carInfoRent.getDiscount().getIdentity() == null || carInfoRent.getDiscount().getIdentity().length() == 0) {
                gradesText.setVisibility(View.GONE);
            } else {
                gradesText.setVisibility(View.VISIBLE);
                gradesText.setText(carInfoRent.getDiscount().getIdentity());
            }
            String plateNo = carInfoRent.getPlateNo();
            // Reductions of exactly 0 hide the discount row and its divider; any other value is
            // shown as a negative amount.
            if (carInfoRent.getReduceAmount().doubleValue() == 0.0) {
                freeLayout.setVisibility(View.GONE);
                freeDivider.setVisibility(View.GONE);
            } else {
                freeLayout.setVisibility(View.VISIBLE);
                freeDivider.setVisibility(View.VISIBLE);
                freeAmountText.setText("-￥" + NumberUtils.formatTwoDecimals(carInfoRent.getReduceAmount().doubleValue()));
            }
            // The sign of the due amount picks the labels: negative means refund, with the tip
            // shown; zero means a plain confirm; positive means pay. For example, -15 gives "应退"
            // and a "退款" button.
            if (carInfoRent.getShouldPayAmount() < 0.0) {
                shouldPayLabelText.setText("应退");
                payTypeLayout.setVisibility(View.GONE);
                payButton.setText("退款");
                tipText.setVisibility(View.VISIBLE);
            } else if (carInfoRent.getShouldPayAmount() == 0.0) {
                shouldPayLabelText.setText("应付");
                payTypeLayout.setVisibility(View.GONE);
                payButton.setText("确定");
                tipText.setVisibility(View.GONE);
            } else {
                shouldPayLabelText.setText("应付");
                tipText.setVisibility(View.GONE);
            }
            // The already-paid row appears only for a strictly positive amount, but its text is
            // always refreshed, rounded to 2 places.
            if (carInfoRent.getAlreadyPaidAmount() <= 0.0) {
                paidLabelText.setVisibility(View.GONE);
                paidAmountText.setVisibility(View.GONE);
                alreadyPaidLayout.setVisibility(View.GONE);
            } else {
                paidLabelText.setVisibility(View.VISIBLE);
                paidAmountText.setVisibility(View.VISIBLE);
                alreadyPaidLayout.setVisibility(View.VISIBLE);
            }
            paidAmountText.setText("¥" + NumberUtils.emptyIfNull("" + NumberUtils.roundDouble(carInfoRent.getAlreadyPaidAmount(), 2)));
            ((TextView) findViewById(R.id.tv_scf_l)).setText("时长费(" + DateUtil.formatDuration(Long.parseLong(NumberUtils.zeroIfEmpty(carInfoRent.getServiceTime()))) + ")");
            ((TextView) findViewById(R.id.tv_plate_num)).setText(NumberUtils.emptyIfNull(plateNo));
            ((TextView) findViewById(R.id.tv_start_time)).setText(NumberUtils.emptyIfNull(DateUtil.formatClockHm(Long.parseLong(carInfoRent.getUseStartTime()))));
            // End time and mileage are filled only when present, so an open order keeps whatever
            // the layout shows for them.
            TextView tv_end_time = (TextView) findViewById(R.id.tv_end_time);
            TextView tv_mileage = (TextView) findViewById(R.id.tv_mileage);
            if (carInfoRent.getMileage() != null) {
                // A mileage of exactly zero is written as "0公里"; other values are formatted to one
                // decimal place.
                if (Double.parseDouble(carInfoRent.getMileage()) == 0.0) {
                    tv_mileage.setText("0公里");
                } else {
                    tv_mileage.setText(NumberUtils.formatScaled(Double.valueOf(carInfoRent.getMileage()), 1) + "公里");
                }
            }
            if (carInfoRent.getUseEndTime() != null) {
                tv_end_time.setText(NumberUtils.emptyIfNull(DateUtil.formatClockHm(Long.parseLong(carInfoRent.getUseEndTime()))));
            }
            RelativeLayout rl_insurance = (RelativeLayout) findViewById(R.id.rl_insurance);
            // The insurance row is hidden when the amount is null or 0.
            if (carInfoRent.getInsurance() == null || carInfoRent.getInsurance().doubleValue() == 0.0) {
                rl_insurance.setVisibility(View.GONE);
            } else {
                rl_insurance.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_insurance)).setText("¥" + NumberUtils.formatStringAmount(String.valueOf(carInfoRent.getInsurance()), false));
            }
            TextView tv_time_cost = (TextView) findViewById(R.id.tv_time_cost);
            String timeAmount = NumberUtils.emptyIfNull(carInfoRent.getTimeAmount());
            // An empty or null time amount shows as "¥0" rather than being parsed.
            String timeAmountTxt = "¥" + (timeAmount.length() == 0 ? "0" : NumberUtils.formatTwoDecimals(Double.valueOf(timeAmount).doubleValue()));
            tv_time_cost.setText(timeAmountTxt);
            // The coupon discount is cleared before refreshCouponView so that an order with no
            // coupons attached shows none.
            couponDiscount = 0.0;
            refreshCouponView();
            ((TextView) findViewById(R.id.tv_all_cost)).setText("¥" + NumberUtils.emptyIfNull(NumberUtils.formatTwoDecimals(carInfoRent.getTotalAmount().doubleValue())));
            // Repeated here because onActivityResult can call this method without running the
            // initViews normalisation first.
            if (this.prePaidAmount == null) {
                this.prePaidAmount = 0.0;
            }
            LinearLayout layout_ye = (LinearLayout) findViewById(R.id.layout_ye);
            TextView tv_ye_lable = (TextView) findViewById(R.id.tv_ye_lable);
            tv_ye_lable.setText("余额（" + NumberUtils.formatMoney(this.prePaidAmount) + "元）");
            // Cleared and then recomputed below, so it always reflects the current amounts.
            this.payFullyCovered = false;
            // Nothing is left to pay from outside: all channel rows are hidden, and payMode 2
            // makes onClick_Pay send a balance-only request. The total shows the absolute due,
            // e.g. -15 is shown as 15.
            if (carInfoRent.getShouldPayAmount() <= 0.0) {
                payButton.setEnabled(true);
                enterpriseLayout.setVisibility(View.GONE);
                payTypeLayout.setVisibility(View.GONE);
                layout_ye.setVisibility(View.GONE);
                this.payFullyCovered = true;
                payMode = 2;
                prePaidCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.checkbox_pre));
                aliPayCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
                wechatCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
                enterpriseCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
                settlementAmountText.setText("¥" + NumberUtils.emptyIfNull(NumberUtils.formatTwoDecimals(Math.abs(this.shouldPayAmount))));
                payButton.setText("确定");
                if (carInfoRent.getShouldPayAmount() < 0.0) {
                    payButton.setText("退款");
                }
            } else {
                // With an enterprise balance, WeChat is the default and the prepaid balance starts
                // unapplied. The enterprise option is usable only when
                // MoneyUtils.difference(enterpriseBalance, shouldPayAmount) is not negative;
                // otherwise it is greyed out and blocked.
                if (this.enterpriseBalance != null) {
                    payTypeLayout.setVisibility(View.VISIBLE);
                    prePaidCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.checkbox_nor));
                    aliPayCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
                    wechatCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_yes));
                    enterpriseCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
                    payMode = 0;
                    enterprisePaySelected=false;
                    this.usePrePaid = false;
                    balanceReduceText.setVisibility(View.GONE);
                    balanceReduceText.setText("");
                    payButton.setText("支付");
                    settlementAmountText.setText("¥" + NumberUtils.emptyIfNull(NumberUtils.formatTwoDecimals(Math.abs(this.shouldPayAmount))));
                    if (MoneyUtils.difference(enterpriseBalance, shouldPayAmount) >= 0.0) {
                        //有企业余额且可以使用
                        enterpriseDisabled=false;
                        enterpriseAvailable=true;
                    } else {
                        //有企业余额但是不可以使用
                        enterpriseBalanceText.setTextColor(ContextCompat.getColor(ReturnCarSettlementActivity.this, R.color.text_999999));
                        enterpriseIcon.setImageResource(R.drawable.jiesuan_icon_nor);
                        enterpriseCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no_gray));
                        enterpriseDisabled=true;
                        enterprisePaySelected=false;
                        enterpriseAvailable=false;
                    }
                } else if (this.prePaidAmount > 0.0) {
                    payButton.setEnabled(true);
                    if (MoneyUtils.difference(prePaidAmount, shouldPayAmount) >= 0.0) {
                        this.payFullyCovered = true;
                        payTypeLayout.setVisibility(View.GONE);
                        layout_ye.setVisibility(View.VISIBLE);
                        balanceReduceText.setVisibility(View.VISIBLE);
                        payMode = 2;
                        prePaidCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.checkbox_pre));
                        aliPayCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
                        wechatCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
                        enterpriseCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
                        balanceReduceText.setText("¥" + NumberUtils.emptyIfNull(NumberUtils.formatTwoDecimals(Math.abs(this.shouldPayAmount))));
                        settlementAmountText.setText("¥0.00");
                        payButton.setText("确定");
                    } else {
                        payMode = 0;
                        this.usePrePaid = true;
                        layout_ye.setVisibility(View.VISIBLE);
                        payTypeLayout.setVisibility(View.VISIBLE);
                        prePaidCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.checkbox_pre));
                        aliPayCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
                        wechatCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_yes));
                        enterpriseCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
                        balanceReduceText.setVisibility(View.VISIBLE);
                        balanceReduceText.setText("-¥" + NumberUtils.emptyIfNull(NumberUtils.formatTwoDecimals(this.prePaidAmount.doubleValue())));
                        settlementAmountText.setText("¥" + NumberUtils.emptyIfNull(NumberUtils.formatTwoDecimals(MoneyUtils.subtract(Math.abs(this.shouldPayAmount),
                                this.prePaidAmount.doubleValue()))));
                        payButton.setText("支付");
                    }
                } else {
                    // With no balance of either kind, only the external channels are offered, with
                    // WeChat preselected.
                    payMode = 0;
                    payTypeLayout.setVisibility(View.VISIBLE);
                    layout_ye.setVisibility(View.GONE);
                    prePaidCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.checkbox_pre));
                    aliPayCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
                    wechatCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_yes));
                    enterpriseCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
                    settlementAmountText.setText("¥" + NumberUtils.emptyIfNull(NumberUtils.formatTwoDecimals(Math.abs(this.shouldPayAmount))));
                    payButton.setText("支付");
                }
                // This pass runs for every positive due amount. It hides and disables the
                // enterprise row when there is no enterprise balance, and it recomputes
                // payFullyCovered from the prepaid balance even in the enterprise branch, so
                // onClick_Ye can later switch to balance-only mode.
                if (carInfoRent.getShouldPayAmount() > 0.0) {
                    if(enterpriseBalance==null){
                        enterpriseAvailable=false;
                        enterpriseDisabled=true;
                        enterpriseLayout.setVisibility(View.GONE);
                        enterpriseCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
                    }
                    if (MoneyUtils.difference(prePaidAmount, shouldPayAmount) >= 0.0) {
                        this.payFullyCovered = true;
                    }
                    if (this.prePaidAmount > 0.0) {
                        layout_ye.setVisibility(View.VISIBLE);
                    } else {
                        layout_ye.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the count of usable coupons and either the applied discount or why none is applied;
     * couponDiscount is set only when the order has attached coupons.
     */
    private void refreshCouponView() {
        TextView tv_available_coupon_amount = (TextView) findViewById(R.id.tv_available_coupon_amount);
        TextView tv_coupon_amount = (TextView) findViewById(R.id.tv_coupon_amount);
        int availableCouponNum = carInfoRent.getEffectiveCouponNum();
        if (availableCouponNum > 0) {
            tv_available_coupon_amount.setText(availableCouponNum + "张可用");
            tv_available_coupon_amount.setVisibility(View.VISIBLE);
        } else {
            tv_available_coupon_amount.setVisibility(View.GONE);
        }
        List<Coupon> orderCouponRefs = carInfoRent.getOrderCouponRefs();
        couponLayout.getHeight();
        // getHeight is 0 before the first layout pass, so on the first draw the saved height is 0
        // and the resize below is skipped.
        couponLayoutHeight = freeLayout.getHeight();
        if (orderCouponRefs == null || orderCouponRefs.size() == 0) {
            // Usable coupons that are not yet applied show "未使用" with the tip; with no usable
            // coupons, the tip is hidden and the row may be set to the saved height.
            if (availableCouponNum > 0) {
                tv_coupon_amount.setText("未使用");
                couponTipText.setVisibility(View.VISIBLE);
                tv_coupon_amount.setTextColor(ContextCompat.getColor(ReturnCarSettlementActivity.this, R.color.gay_333333));
                LinearLayout.LayoutParams couponLayoutParams = (LinearLayout.LayoutParams) couponLayout.getLayoutParams();
            } else {
                tv_coupon_amount.setText("无可用优惠券");
                couponTipText.setVisibility(View.GONE);
                tv_coupon_amount.setTextColor(ContextCompat.getColor(ReturnCarSettlementActivity.this, R.color.gay_333333));
                LinearLayout.LayoutParams couponLayoutParams = (LinearLayout.LayoutParams) couponLayout.getLayoutParams();
                if (couponLayoutHeight != 0.0f && Build.VERSION.SDK_INT >= 21) {
                    couponLayoutParams.height = (int) couponLayoutHeight;
                    couponLayout.setLayoutParams(couponLayoutParams);
                }
            }
        } else {
            // A null discountAmount counts as no discount.
            couponDiscount = carInfoRent.getDiscountAmount() == null ? 0.0d : carInfoRent.getDiscountAmount().doubleValue();
            tv_coupon_amount.setText("-¥" + NumberUtils.formatTwoDecimals(couponDiscount));
            tv_coupon_amount.setTextColor(ContextCompat.getColor(ReturnCarSettlementActivity.this, R.color.yellow_FF9D00));
        }
        // Clicks on the coupon row reach onClick, which opens coupon selection.
        couponLayout.setOnClickListener(this);
    }

    /**
     * Only RESULT_OK is handled. Code 1 comes from coupon selection: it uses the returned order if
     * one is given, or else refetches by order number. Code 2 comes from the paid or refund screen
     * and passes OK up before closing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == -1) {
            if (requestCode == 1) {
                if (intent.getSerializableExtra("CarInfoRent") != null) {
                    // Only shouldPayAmount is re-derived here; prePaidAmount and enterpriseBalance
                    // keep their earlier values.
                    this.carInfoRent = (CarInfoRent) intent.getSerializableExtra("CarInfoRent");
                    shouldPayAmount = carInfoRent.getShouldPayAmount();
                    refreshSettlementView();
                    return;
                }
                requestCarInfoByOrder();
            } else if (requestCode == 2) {
                setResult(-1);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_select_coupon) {
            Intent couponIntent = new Intent(this, SelectCouponActivity.class);
            couponIntent.putExtra("orderNo", this.carInfoRent.getOrderNo());
            // couponType 3 and request code 1 send the chosen result back through
            // onActivityResult.
            couponIntent.putExtra("couponType", 3);
            startActivityForResult(couponIntent, 1);
        }
    }

    /**
     * Selects Alipay; the prepaid tick stays when the balance is applied, because both are
     * combined in one request.
     */
    public void onClick_Ali(View v) {
        enterprisePaySelected=false;
        payMode = 1;
        payChannel = "zfb";
        if (!usePrePaid) {
            prePaidCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.checkbox_nor));
        }
        aliPayCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_yes));
        wechatCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
        enterpriseCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
    }

    /**
     * Checks run in a fixed order. A negative due opens the refund screen with request code 2. A
     * due of zero makes a balance-only request. Otherwise payMode picks the channel, with
     * usePrePaid passed as useCashAmount; enterprise payment always sends false.
     */
    public void onClick_Pay(View v) {
        try {
            if (this.carInfoRent.getShouldPayAmount() < 0.0) {
                Intent refund = new Intent(this, ReturnCarRefundActivity.class);
                refund.putExtra("car", this.carInfoRent);
                refund.putExtra("paymentNo", this.carInfoRent.getPaymentNo());
                startActivityForResult(refund, 2);
                return;
            }
            if (this.carInfoRent.getShouldPayAmount() <= 0.0) {
                requestPay(this.carInfoRent.getOrderNo(), "", true);
                return;
            }else if (payMode == 2) {
                requestPay(this.carInfoRent.getOrderNo(), "", true);
            }else if(payMode ==3){
                requestPay(this.carInfoRent.getOrderNo(), "SDWX_ACCOUNT", false);
            } else if (payMode == 1) {
                // Alipay is refused with a toast when the order amount is exactly 0.
                if (carInfoRent.getOrderAmount().doubleValue() != 0.0) {
                    if (this.usePrePaid) {
                        requestPay(this.carInfoRent.getOrderNo(), "ALIPAY_MOBILE", true);
                    } else {
                        requestPay(this.carInfoRent.getOrderNo(), "ALIPAY_MOBILE", false);
                    }
                } else {
                    ToastUtil.show(ReturnCarSettlementActivity.this, "支付金额不能为0！");
                }
            } else if (this.usePrePaid) {
                requestPay(this.carInfoRent.getOrderNo(), "WX_APP", true);
            } else {
                requestPay(this.carInfoRent.getOrderNo(), "WX_APP", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects WeChat, keeping the prepaid tick when the balance is applied.
     */
    public void onClick_Wechat(View v) {
        enterprisePaySelected=false;
        payMode = 0;
        payChannel = "wx";
        if (!usePrePaid) {
            prePaidCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.checkbox_nor));
        }
        aliPayCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
        wechatCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_yes));
        enterpriseCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
    }

    public void onClick_Connect(View v) {
        CommonUtils.dialServicePhone((Context) this);
    }

    public void onClick_Rule(View v) {
        startActivity(new Intent(this, QuestionActivity.class));
    }

    /**
     * Toggles the prepaid balance; taps are ignored while enterprise payment is selected.
     */
    public void onClick_Ye(View v) {
        if(enterprisePaySelected){return;}
        // Turning the balance off brings the full due amount back, re-enables the enterprise row
        // according to enterpriseAvailable, and restores Alipay if it was last chosen, else
        // WeChat.
        if (this.usePrePaid) {
            this.usePrePaid = false;
            enterpriseDisabled=false;
            if(enterpriseBalance!=null){enterpriseLayout.setVisibility(View.VISIBLE);}
            if(enterpriseAvailable){
                enterpriseBalanceText.setTextColor(ContextCompat.getColor(ReturnCarSettlementActivity.this, R.color.text_020A2F));
                enterpriseIcon.setImageResource(R.drawable.jiesuan_icon09);
                enterpriseCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
            }else{
                enterpriseBalanceText.setTextColor(ContextCompat.getColor(ReturnCarSettlementActivity.this, R.color.text_999999));
                enterpriseIcon.setImageResource(R.drawable.jiesuan_icon_nor);
                enterpriseCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no_gray));
            }
            balanceReduceText.setVisibility(View.GONE);
            payTypeLayout.setVisibility(View.VISIBLE);
            settlementAmountText.setText("¥" + NumberUtils.emptyIfNull(NumberUtils.formatTwoDecimals(Math.abs(this.shouldPayAmount))));
            prePaidCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.checkbox_nor));
            if ("zfb".equals(payChannel)) {//如果之前选择的支付宝支付
                payMode = 1;
                aliPayCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_yes));
                wechatCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
            } else {//默认使用wx微信支付
                payMode = 0;
                payChannel="wx";
                aliPayCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
                wechatCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_yes));
            }

            payButton.setText("支付");
            return;
        }
        // Turning the balance on greys out and blocks the enterprise option, because the two
        // balances are never combined.
        if(enterpriseBalance!=null){enterpriseLayout.setVisibility(View.VISIBLE);}
            prePaidCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.checkbox_pre));
            aliPayCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
            wechatCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
            enterpriseCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no_gray));
        enterpriseBalanceText.setTextColor(ContextCompat.getColor(ReturnCarSettlementActivity.this, R.color.text_999999));
        enterpriseIcon.setImageResource(R.drawable.jiesuan_icon_nor);
        usePrePaid = true;
        enterpriseDisabled=true;
        // When the balance covers everything, only a confirm remains (or a refund for a negative
        // due, e.g. -15 shows "-¥" and 15). Otherwise the external channel pays the rest, which
        // MoneyUtils.subtract computes.
        if (payFullyCovered) {
            payMode = 2;
            payTypeLayout.setVisibility(View.GONE);
            settlementAmountText.setText("¥0.00");
            balanceReduceText.setText("-¥" + NumberUtils.emptyIfNull(NumberUtils.formatTwoDecimals(Math.abs(this.shouldPayAmount))));
            payButton.setText("确定");
            if (this.shouldPayAmount < 0.0) {
                payButton.setText("退款");
            }
        } else {
            prePaidCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.checkbox_pre));
            if ("zfb".equals(payChannel)) {//如果之前选择的支付宝支付
                payMode = 1;
                aliPayCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_yes));
                wechatCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
                enterpriseCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
            } else {//默认使用wx微信支付
                payMode = 0;
                aliPayCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
                wechatCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_yes));
                enterpriseCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
            }
            payTypeLayout.setVisibility(View.VISIBLE);

            settlementAmountText.setText("¥" + NumberUtils.emptyIfNull(NumberUtils.formatTwoDecimals(MoneyUtils.subtract(Math.abs(this.shouldPayAmount),
                    this.prePaidAmount.doubleValue()))));
            this.balanceReduceText.setText("-¥" + NumberUtils.emptyIfNull(NumberUtils.formatTwoDecimals(this.prePaidAmount.doubleValue())));
            payButton.setText("支付");
        }
        balanceReduceText.setVisibility(View.VISIBLE);
    }

    /**
     * Selects enterprise payment only when it is neither disabled nor unavailable; it clears
     * usePrePaid and greys the prepaid tick.
     */
    public void onClick_Enterprise(View v){
        if(enterpriseDisabled||!enterpriseAvailable){return;}
        enterprisePaySelected=true;
        payMode=3;
        payChannel = "qy";
        usePrePaid=false;
        prePaidCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.checkbox_nor_gray));
        aliPayCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
        wechatCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_no));
        enterpriseCheckIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_pay_yes));
    }

    /**
     * A null order number sends nothing; code 6 routes the reply to showFeeTax.
     */
    private void requestOrderDetail(String orderNo) {
        if (orderNo == null) {
            return;
        }
        ApiClient.get(this, ApiUrls.queryWaitPayOrderByOrderNo + orderNo, null, this, 6);
    }

    /**
     * The loading dialog is dismissed for every reply before dispatch. Codes 4 and 5 both go to
     * handleBalancePayResponse, and code 2 only reports a cancellation.
     */
    @Override
    public void onSuccess(JSONObject response, int method) {
        LoadingDialog.dismissLoading(this);
        switch (method) {
            case 6:
                showFeeTax(response);
                return;
            case 0:
                handleWechatResponse(response);
                return;
            case 2:
                try {
                    showToast("支付已取消");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 3:
                applyCarInfo(response);
                return;
            case 4:
                Log.d("", response.toString());
                handleBalancePayResponse(response);
                return;
            case 1:
                handleOrderPaidResponse(response);
                return;
            case 7:
                handleAlipayResponse(response);
                return;
            case 5:
                Log.d("", response.toString());
                handleBalancePayResponse(response);
                return;
            case 8:
                applyShouldPayAmount(response);
                return;
            default:
                return;
        }
    }

    /**
     * Failures of the WeChat (0), Alipay (7) and balance (4) payment requests are reported through
     * MyApplication.reportCrash; other codes only close the loading dialog.
     */
    @Override
    public void onError(VolleyError error, int method) {
        LoadingDialog.dismissLoading(this);
        if (method == 4 || method == 0 || method == 7) {
            MyApplication.getInstance().reportCrash(error.getMessage());
        }
    }

    /**
     * Builds the payRentOrder URL. For example, order "A1" with WX_APP and true gives
     * "A1?channelId=WX_APP&useCashAmount=true". An empty or null channel drops channelId and uses
     * code 4. WX_APP maps to 0, ALIPAY_MOBILE to 7 and SDWX_ACCOUNT to 5.
     */
    public void requestPay(String orderNo, String channelId, boolean useCashAmount) {
        LoadingDialog.showDelayed(this);
        String url = ApiUrls.payRentOrder + orderNo + "?channelId=" + channelId + "&useCashAmount=" + useCashAmount;
        if (TextUtils.isEmpty(channelId)) {
            url = ApiUrls.payRentOrder + orderNo + "?useCashAmount=" + useCashAmount;
        }
        int method = 4;
        if ("WX_APP".equals(channelId)) {
            method = 0;
        } else if ("ALIPAY_MOBILE".equals(channelId)) {
            method = 7;
        }else if("SDWX_ACCOUNT".equals(channelId)){
            method=5;
        }
        ApiClient.get(this, url, null, this, method);
    }

    /**
     * On code 1, only the cached shouldPayAmount is replaced; carInfoRent is kept, so the redraw
     * takes its labels from the old order and its totals from the new amount.
     */
    private void applyShouldPayAmount(JSONObject response) {
        try {
            if (response.getInt(Constants.codeKey) == 1) {
                this.shouldPayAmount = JsonUtils.parseData(response, CarInfoRent.class).getShouldPayAmount();
                refreshSettlementView();
                return;
            }
            showToast(response.getString(Constants.msgKey));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A successful reply carries the WeChat request fields under "payParams".
     */
    private void handleWechatResponse(JSONObject response) {
        try {
            if (response.getInt(Constants.codeKey) == 1) {
                startWechatPay(JsonUtils.parseDataField(response, Wechat.class, "payParams"));
            } else {
                showToast(response.getString(Constants.msgKey));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the literal "code" and "msg" keys. Success opens the paid screen with request code 2
     * and forwards any non-empty "jumpType" extra from this screen's intent.
     */
    private void handleBalancePayResponse(JSONObject response) {
        if (response == null) {
            return;
        }
        try {
            if (response.getInt("code") == 1) {
                Intent intent = new Intent(this, RentCarOrderPaidActivity.class);
                intent.putExtra("orderNo", this.carInfoRent.getOrderNo());
                if (!TextUtils.isEmpty(getIntent().getStringExtra("jumpType"))) {
                    intent.putExtra("jumpType", getIntent().getStringExtra("jumpType"));
                }
                startActivityForResult(intent, 2);
                return;
            }
            ToastUtil.show(ReturnCarSettlementActivity.this, response.getString("msg"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleOrderPaidResponse(JSONObject response) {
        try {
            // The code is read but its value is not checked; a missing code throws JSONException
            // and skips the navigation.
            response.getInt(Constants.codeKey);
            Intent intent = new Intent(this, RentCarOrderPaidActivity.class);
            intent.putExtra("orderNo", this.carInfoRent.getOrderNo());
            startActivityForResult(intent, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the by-number order fetch: it replaces the order, sets the balances the same way
     * initViews does, shows any tax row, then redraws.
     */
    private void applyCarInfo(JSONObject response) {
        CarInfoRent detail = JsonUtils.parseData(response, CarInfoRent.class);
        if (detail != null) {
            this.carInfoRent = detail;
            this.prePaidAmount = this.carInfoRent.getPrePaid();
            if (prePaidAmount == null) {
                prePaidAmount = 0.0;
            }
            if (prePaidAmount > 0.0) {
                usePrePaid = true;
            }
            enterpriseBalance = carInfoRent.getEnterpriseBalance();
            shouldPayAmount = this.carInfoRent.getShouldPayAmount();
            List<FeeDetail> orderFeeDetailList = this.carInfoRent.getOrderFeeDetailList();
            if (orderFeeDetailList != null) {
                for (int i = 0; i < orderFeeDetailList.size(); i++) {
                    FeeDetail feeDetail = orderFeeDetailList.get(i);
                    // Fee rows with strategy type "7" and a non-zero tax show the tax row; when
                    // several match, the last one's amount is the one shown.
                    if (feeDetail.getStrategyType().equals("7") && feeDetail.getFeeTax() != null && feeDetail.getFeeTax().floatValue() != 0.0f) {
                        ydhcFeeLayout.setVisibility(View.VISIBLE);
                        // The amount is scaled from its decimal text and rounded half up, so a
                        // tax of 3.456 shows as "¥3.46".
                        BigDecimal total_fee_tax = new BigDecimal(feeDetail.getFeeTax().toString());
                        total_fee_tax = total_fee_tax.setScale(2, BigDecimal.ROUND_HALF_UP);
                        ydhcFeeText.setText("¥" + total_fee_tax.toString());
                    }
                }
            }
            refreshSettlementView();
        }
    }

    /**
     * PayTask.pay blocks while the Alipay flow runs, so it runs on a new thread. The handler is
     * created first on the main looper, so the result is handled on the UI thread.
     */
    private void handleAlipayResponse(JSONObject response) {
        LoadingDialog.dismissLoading(this);
        try {
            if (response.getInt(Constants.codeKey) == 1) {
                try {
                    final String payParams = response.getJSONObject("data").getString("payParams");
                    initPayHandler();
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            String result = new PayTask(ReturnCarSettlementActivity.this).pay(payParams, true);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            ReturnCarSettlementActivity.this.payHandler.sendMessage(msg);
                        }
                    };
                    new Thread(payRunnable).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast(response.getString(Constants.msgKey));
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    private void startWechatPay(Wechat wechat) {
        // The app id and partner id are stored in static Constants fields, where the rest of the
        // app can read them.
        Constants.wxAppId = wechat.getAppid();
        Constants.cachedString = wechat.getPartnerid();
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, wechat.getAppid(), false);
        msgApi.registerApp(wechat.getAppid());
        // The request is sent only when WeChat is installed and supports the API; otherwise a
        // toast explains why nothing happens. packageValue is the fixed "Sign=WXPay" that the
        // WeChat SDK expects.
        if (msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI()) {
            PayReq request = new PayReq();
            request.appId = wechat.getAppid();
            request.partnerId = wechat.getPartnerid();
            request.prepayId = wechat.getPrepayid();
            request.packageValue = "Sign=WXPay";
            request.nonceStr = wechat.getNoncestr();
            request.timeStamp = wechat.getTimestamp();
            request.sign = wechat.getSign();
            msgApi.sendReq(request);
            return;
        }
        Toast.makeText(this, R.string.tip_no_wechat, Toast.LENGTH_SHORT).show();
    }

    private void initPayHandler() {
        this.payHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Alipay resultStatus "9000" is success and leads to the paid screen with request
                // code 2; "8000" means the result is still being confirmed, and any other status
                // is shown as a failure.
                if (msg.what == 1) {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ReturnCarSettlementActivity.this.setResult(-1);
                        Intent i = new Intent(ReturnCarSettlementActivity.this, RentCarOrderPaidActivity.class);
                        i.putExtra("orderNo", ReturnCarSettlementActivity.this.carInfoRent.getOrderNo());
                        ReturnCarSettlementActivity.this.startActivityForResult(i, 2);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(ReturnCarSettlementActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ReturnCarSettlementActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    /**
     * Replaces carInfoRent with the detail response when it parses; a reply without data keeps the
     * current order. prePaidAmount, shouldPayAmount and the rest of the screen stay as they were.
     */
    private void showFeeTax(JSONObject response) {
        CarInfoRent detail = JsonUtils.parseData(response, CarInfoRent.class);
        if (detail != null) {
            this.carInfoRent = detail;
            // The same tax-row logic as applyCarInfo; this loop only ever shows the row and never
            // hides it.
            List<FeeDetail> orderFeeDetailList = this.carInfoRent.getOrderFeeDetailList();
            if (orderFeeDetailList != null) {
                for (int i = 0; i < orderFeeDetailList.size(); i++) {
                    FeeDetail feeDetail = orderFeeDetailList.get(i);
                    if (feeDetail.getStrategyType().equals("7") && feeDetail.getFeeTax() != null && feeDetail.getFeeTax().floatValue() != 0.0f) {
                        ydhcFeeLayout.setVisibility(View.VISIBLE);
                        BigDecimal total_fee_tax = new BigDecimal(feeDetail.getFeeTax().toString());
                        total_fee_tax = total_fee_tax.setScale(2, BigDecimal.ROUND_HALF_UP);
                        ydhcFeeText.setText("¥" + total_fee_tax.toString());
                    }
                }
            }
        }
    }
}
