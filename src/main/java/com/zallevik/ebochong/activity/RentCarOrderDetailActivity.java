/*
 * Shows the details of one finished car-rental order and lets the user share it for a coupon.
 * onCreate reads orderNo from the intent and requests the order detail. Every network call passes
 * this activity as the callback along with a request code: 1 for detail, 2 for share config, 3 for
 * share coupon. onSuccess routes each reply by that code. A successful detail reply fills the
 * views in showOrderInfo. Tapping share fetches title, comment and url into fields and opens the
 * share dialog with them. Sharing from that dialog requests the coupon, which is then shown in a
 * coupon dialog or an error dialog.
 */
package com.zallevik.ebochong.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.CarRentOrder;
import com.zallevik.ebochong.Bean.Coupon;
import com.zallevik.ebochong.Bean.FeeDetail;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.base.MyApplication;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.MoneyUtils;
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.view.CouponDialog;
import com.zallevik.ebochong.view.RentOrderShareDialog;
import com.zallevik.ebochong.view.TipDialog;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

/**
 * 订车完成详情
 */
public class RentCarOrderDetailActivity extends BaseActivity implements JsonVolleyCallback {
    //订单编号
    private String orderNo;
    //分享
    private String shareTitle;
    /**
     * Filled from the share-config reply just before showShareDialog reads them, so they hold the
     * values of the most recent successful reply.
     */
    private String shareComment;
    private String shareUrl;
    /**
     * Rebuilt on each successful share-config reply; the share listener dismisses the dialog
     * through this field.
     */
    private RentOrderShareDialog shareDialog;
    //分享领券
    private CouponDialog couponDialog;
    /**
     * Looked up in initViews; showOrderInfo later sets its visibility from the service time, so
     * the lookup must happen before the detail reply arrives.
     */
    private Button shareButton;
    /**
     * Left empty, so any click delivered to this callback has no effect here.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * request coupon after share
     */
    private void requestCoupon() {
        // Request code 3 makes onSuccess parse the reply as a Coupon. No loading dialog is shown
        // before this call.
        ApiClient.get(this, ApiUrls.addSharePromCoupon +orderNo, null, RentCarOrderDetailActivity.this, 3);
    }

    /**
     *
     * 获取分享信息
     */
    private void requestShareInfo() {
        // Request code 2 sends the reply to the branch that stores title, comment and url and
        // opens the share dialog. onClick_Share shows the loading dialog before calling this.
        ApiClient.get(this, ApiUrls.orderShareConfig + orderNo, null, this, 2);
    }

    /**
     * 显示分享弹出窗
     */
    private void showShareDialog() {
        // A new dialog is built from the current share fields on each call, so it shows the values
        // from the latest reply.
        shareDialog = new RentOrderShareDialog(this, shareTitle, shareComment, shareUrl);
        shareDialog.setShareListener(new RentOrderShareDialog.ShareListener() {
            @Override
            public void onShare(int type) {
                // Every share type leads to the same coupon request; the type argument is not
                // used.
                shareDialog.dismiss();
                requestCoupon();
            }
        });
        shareDialog.show();
    }

    /**
     * get order detail
     */
    public void requestOrderDetail() {
        // The delayed loading dialog is closed by either onSuccess or onError, whichever answers
        // this request.
        LoadingDialog.showDelayed(this);
        // Here orderNo goes in a query parameter, while the two share URLs append it directly.
        // Request code 1 routes the reply to showOrderInfo.
        ApiClient.get(this, ApiUrls.rentOrderDetail + "?orderNo=" + orderNo, null, this, 1);
    }

    /**
     * init data
     */
    public void initViews() {
        // Read once here; all three requests build their URLs from it.
        orderNo = getIntent().getStringExtra("orderNo");
        shareButton = (Button) findViewById(R.id.btn_share_order);
    }

    /**
     * Starts the service phone dial through the shared helper; the view argument is not used.
     */
    public void onClick_Connect(View view) {
        CommonUtils.dialServicePhone((Context) this);
    }

    /**
     * 点击分享
     *
     * @param view
     */
    public void onClick_Share(View view) {
        // The loading dialog stays until the share-config reply or error arrives. The share dialog
        // opens only if that reply has code 1.
        LoadingDialog.showDelayed(this);
        requestShareInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_car_order_detail);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.order_detail));
        // Must run before requestOrderDetail, because the request URL needs orderNo and
        // showOrderInfo needs shareButton.
        initViews();
        requestOrderDetail();
    }

    /**
     * 新建窗口
     */
    private void showErrorDialog(String tipText){
        // A fresh dialog is built per call, and its only button just closes it.
        final TipDialog tipDialog = new TipDialog(this, R.style.transparentFrameWindowStyle);
        tipDialog.setTipText(tipText);
        tipDialog.setSureText(getString(R.string.confirm));
        tipDialog.setSureListener(new TipDialog.SureListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
    }
    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        // Runs before the null check, so the loading dialog is closed even when the reply is null.
        LoadingDialog.dismissLoading(this);
        if (response == null) return;
        // Codes 1, 2 and 3 match the detail, share-config and share-coupon requests; any other
        // code is ignored.
        switch (requestCode) {
            case 1:
                try {
                    // Code 1 means success; any other code toasts the server msg. A missing key
                    // throws, and the exception is only logged.
                    if (response.getInt("code") == 1) {
                        showOrderInfo(response);
                    } else {
                        ToastUtil.showToast(RentCarOrderDetailActivity.this, response.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    if (response.getInt("code") == 1) {
                        // The data value is read as a string and parsed into a JSONObject. A
                        // missing title, comment or url throws, so the failure toast shows instead
                        // of the dialog.
                        final JSONObject data = new JSONObject(response.getString("data"));
                        shareTitle = data.getString("title");
                        shareComment = data.getString("comment");
                        shareUrl = data.getString("url");
                        showShareDialog();
                    } else {
                        ToastUtil.showToast(RentCarOrderDetailActivity.this, response.getString(Constants.msgKey));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(RentCarOrderDetailActivity.this, "获取分享内容失败");
                }
                break;
            case 3:
                try {
                    if (response.getInt("code") == 1) {
                        // On success, fastjson turns the data object into a Coupon, which is shown
                        // in a coupon dialog.
                        Coupon coupon = JSON.parseObject(response.getJSONObject("data").toString(), Coupon.class);
                        coupon.getCouponName();
                        couponDialog = new CouponDialog(RentCarOrderDetailActivity.this,coupon);
                        couponDialog.show();
                    } else if (response.getInt("code") == -2010 || response.getInt("code") == -2011) {
                        showErrorDialog(""+response.getString(Constants.msgKey));
                    } else {
                        ToastUtil.showToast(RentCarOrderDetailActivity.this, response.getString(Constants.msgKey));
                    }
                } catch (Exception e) {
                }
                break;
        }
    }


    @Override
    public void onError(VolleyError error, int requestCode) {
        // Only the loading dialog is closed. No message is shown, and the views keep their current
        // content.
        LoadingDialog.dismissLoading(this);
    }
    /**
     * Parses the data object into a CarRentOrder and fills the detail views in order. Any
     * exception, for example from a null field, stops the filling at that point and is only
     * logged. Views filled before the exception keep their new text, and later views keep their
     * layout text.
     */
    private void showOrderInfo(JSONObject data) {
        try {
            CarRentOrder order = JSON.parseObject(data.getJSONObject("data").toString(), CarRentOrder.class);
            ((TextView) findViewById(R.id.tv_order_no)).setText(NumberUtils.emptyIfNull(order.getOrderNo()));
            ((TextView) findViewById(R.id.tv_car_type)).setText(NumberUtils.emptyIfNull(order.getCarTypeName()));
            ((TextView) findViewById(R.id.tv_car_plate)).setText(NumberUtils.emptyIfNull(order.getPlateNo()));
            ((TextView) findViewById(R.id.tv_travel_mileage)).setText(NumberUtils.formatAmount(order.getMileage(), true) + "公里");

            LinearLayout ll_diff_return_fee = (LinearLayout) findViewById(R.id.ll_diff_return_fee);
            TextView tv_rent_deff_return_fee = (TextView) findViewById(R.id.tv_rent_diff_return_fee);
            List<FeeDetail> orderFeeDetailList = order.getOrderFeeDetailList();
            if (orderFeeDetailList != null) {
                for (int i = 0; i < orderFeeDetailList.size(); i++) {
                    FeeDetail feeDetail = orderFeeDetailList.get(i);
                    // The row is shown only for a fee entry with strategy type 7 and a non-zero
                    // tax. If several entries match, the last one's amount is displayed. A null
                    // strategy type or fee tax throws and ends showOrderInfo.
                    if (feeDetail.getStrategyType().equals("7") && feeDetail.getFeeTax().floatValue() != 0) {
                        // The amount is rounded half up to two places, e.g. 3.456 shows as "3.46元".
                        BigDecimal big = new BigDecimal(feeDetail.getFeeTax().toString());
                        tv_rent_deff_return_fee.setText(big.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "元");
                        ll_diff_return_fee.setVisibility(View.VISIBLE);
                    }
                }
            }

            // A missing or zero insurance amount hides the whole row; otherwise the amount is
            // shown with 元 appended.
            if (order.getInsurance() == null || order.getInsurance() == 0D) {
                LinearLayout ll_insurance = (LinearLayout) findViewById(R.id.ll_insurance);
                ll_insurance.setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.tv_insurance)).setText(NumberUtils.formatAmount(String.valueOf(order.getInsurance()), false) + "元");
            }


            ((TextView) findViewById(R.id.tv_pick_up_car_address)).setText(NumberUtils.emptyIfNull(order.getTakeSiteName()));
            ((TextView) findViewById(R.id.tv_return_car_address)).setText(NumberUtils.emptyIfNull(order.getReturnSiteName()));
            TextView tv_start_time = (TextView) findViewById(R.id.tv_start_time);
            // The helper's result is parsed with Long.valueOf. A value of 0 leaves the text blank
            // instead of formatting it as a clock time.
            Long useStartTime = Long.valueOf(NumberUtils.zeroIfEmpty(order.getUseStartTime()));
            if (useStartTime != 0) {
                String startTime = DateUtil.formatClockHm(useStartTime);
                tv_start_time.setText(startTime);

            } else {
                tv_start_time.setText("");
            }

            TextView tv_end_time = (TextView) findViewById(R.id.tv_end_time);
            Long useEndTime = Long.valueOf(NumberUtils.zeroIfEmpty(order.getUseEndTime()));
            if (useEndTime != 0) {
                String endTme = DateUtil.formatClockHm(useEndTime);
                tv_end_time.setText(endTme);

            } else {
                tv_end_time.setText("");
            }

            TextView tv_rent_car_time = (TextView) findViewById(R.id.tv_rent_car_time);
            Long serviceTime = Long.valueOf(NumberUtils.zeroIfEmpty(order.getServiceTime()));
            // The same millisecond value is formatted as a duration here and then checked against
            // two minutes below.
            tv_rent_car_time.setText(DateUtil.formatDuration(serviceTime));
            // serviceTime is in milliseconds, and the integer division floors it to whole minutes:
            // 119999 ms gives 1 and hides the button, 120000 gives 2. From two minutes on, the
            // button is shown only when isOrderShareGiveCoupon equals "01"; otherwise it keeps its
            // layout visibility.
            if (serviceTime / (1000 * 60) >= 2) {
                if (MyApplication.isOrderShareGiveCoupon != null && MyApplication.isOrderShareGiveCoupon.equals("01")) {
                    shareButton.setVisibility(View.VISIBLE);
                }
            } else {
                shareButton.setVisibility(View.GONE);
            }

            ((TextView) findViewById(R.id.tv_costs)).setText(NumberUtils.formatTwoDecimals(order.getOrderAmount()) + "元");
            ((TextView) findViewById(R.id.tv_costs_reduce)).setText("-" + NumberUtils.formatTwoDecimals(order.getReduceAmount()) + "元");
            ((TextView) findViewById(R.id.tv_costs_discount)).setText("-" + NumberUtils.formatTwoDecimals(order.getDiscountAmount()) + "元");

            TextView tv_balance_cash = (TextView) findViewById(R.id.tv_balance_cash);
            // A null cash amount counts as 0, so the row still shows a zero deduction and the
            // total below adds nothing.
            Double cashAmount = order.getCashAmount();
            if (cashAmount == null) {
                cashAmount = 0D;
            }
            tv_balance_cash.setText("-" + NumberUtils.formatTwoDecimals(cashAmount) + "元");

            TextView tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
            String payType = order.getPayType();
            // The server's pay-type description is the default. Codes 1, 2 and 3 override it with
            // fixed labels for balance, Alipay and WeChat.
            tv_pay_type.setText(NumberUtils.emptyIfNull(order.getPayTypeDesc()));
            if ("1".equals(payType)) {//余额
                tv_pay_type.setText("余额");
            } else if ("2".equals(payType)) {//支付宝
                tv_pay_type.setText("支付宝");
            } else if ("3".equals(payType)) {//微信
                tv_pay_type.setText("微信");
            }
            // Unboxed into a double and added to the cash amount. For example, 20.5 already paid
            // plus 3.0 from balance gives 23.5 before two-decimal formatting.
            double alreadyPaidAmount = order.getAlreadyPaidAmount();
            //总付款额=已支付+余额支付
            double sumAmount = MoneyUtils.add(alreadyPaidAmount, cashAmount);
            ((TextView) findViewById(R.id.tv_all_cost)).setText(NumberUtils.formatTwoDecimals(sumAmount) + "元");
        } catch (Exception e) {
            // Any error while parsing or filling ends here with only a stack trace.
            e.printStackTrace();
        }
    }

}
