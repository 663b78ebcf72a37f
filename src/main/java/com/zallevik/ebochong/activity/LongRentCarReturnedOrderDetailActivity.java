/*
 * Shows the detail of a long-rent order whose car has been returned. onCreate reads the order
 * number from the launching Intent, then loadOrderDetail sends a GET for that order with request
 * tag 1 while a loading dialog shows. The reply arrives through the JsonVolleyCallback methods,
 * which close the dialog: onSuccess passes a body with code 1 to fillOrderDetail and otherwise
 * toasts its msg. fillOrderDetail maps the data object onto a LongRentOrderDetail bean with
 * fastjson and writes each field into the layout's views, hiding rows whose amounts or times are
 * zero. readOrderNoFromIntent has to run before loadOrderDetail, because the request URL is built
 * from the orderNo field.
 */
package com.zallevik.ebochong.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.LongRentOrderDetail;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.ImageLoaderUtils;
import com.zallevik.ebochong.view.LoadingDialog;

import org.json.JSONObject;

/**
 * 订单详情（已退车订单）
 */
public class LongRentCarReturnedOrderDetailActivity extends BaseActivity implements JsonVolleyCallback {
    //    订单号
    private String orderNo;

    /**
     * Sets the layout, a white status bar and the title bar before anything else, because every
     * later findViewById call depends on this layout being in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_rent_returned_order_detail);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, this.getString(R.string.order_detail));

        // Must come before loadOrderDetail: the URL appends orderNo, and a missing extra leaves it
        // null, which string concatenation turns into the text "null".
        readOrderNoFromIntent();//读取订单号

        loadOrderDetail();//加载数据
    }


    /**
     * Closes the loading dialog first, so it goes away on every reply, including a null body or a
     * code other than 1. Only tag 1 is handled, matching loadOrderDetail; an exception while
     * reading code or msg, such as a missing key, is printed and the views keep their layout
     * defaults.
     */
    @Override
    public void onSuccess(JSONObject response, int requestTag) {
        LoadingDialog.dismissLoading(this);
        if (response == null)
            return;
        if (requestTag == 1) {
            try {
                if (response.getInt("code") == 1) {
                    fillOrderDetail(response);
                } else {
                    ToastUtil.showToast(this, response.getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the delayed loading dialog, then requests the order detail URL with the order number
     * appended; this activity serves as both context and callback, and tag 1 is what routes the
     * reply in onSuccess.
     */
    public void loadOrderDetail() {
        LoadingDialog.showDelayed(this);
        ApiClient.get(this, ApiUrls.longRentOrderDetail + orderNo, null, this, 1);
    }

    /**
     * Stores the "orderNo" extra in the field that loadOrderDetail reads; if the extra is absent
     * the field becomes null.
     */
    public void readOrderNoFromIntent() {
        Intent intent = getIntent();
        orderNo = intent.getStringExtra("orderNo");
    }

    /**
     * Only closes the loading dialog; after a failed request the views stay as the layout defines
     * them and no message is shown.
     */
    @Override
    public void onError(VolleyError error, int requestTag) {
        LoadingDialog.dismissLoading(this);
    }

    @Override
    public void onClick(View v) {

    }


    //联系客服
    public void onClick_Connect(View view) {
        // Hands dialing to CommonUtils, whereas onClick_LXKF builds its own dial Intent.
        CommonUtils.dialServicePhone((Context) this);
    }

    //拨打客服电话
    public void onClick_LXKF(View view) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + "400-000-0000");
        intent.setData(data);
        // The dialer is started only when resolveActivity finds a handler, which avoids
        // ActivityNotFoundException on a device without one; in that case the tap does nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }

    }

    /**
     * Runs only after onSuccess has seen code 1. The whole body sits in one try, so an exception
     * at any step, such as a missing data key, stops filling at that point and leaves every later
     * view unchanged.
     */
    private void fillOrderDetail(JSONObject response) {
        try {
            JSONObject temp = response.getJSONObject("data");
            LongRentOrderDetail orderDetail = JSON.parseObject(temp.toString(), LongRentOrderDetail.class);
            //            车型图片
            NetworkImageView carIV = (NetworkImageView) findViewById(R.id.iv_car);
            ImageLoader imageLoader = ImageLoaderUtils.getImageLoader(this);
            // carImages holds image names joined by '|', and the pipe is escaped because split
            // takes a regex; only the first name is loaded, e.g. "a.jpg|b.jpg" loads
            // Constants.carImageUrl + "a.jpg". A null field leaves the image view as it is.
            String carImages[] = orderDetail.getCarImages() == null ? null : orderDetail.getCarImages().split("\\|");
            if (carImages != null) {
                carIV.setImageUrl(Constants.carImageUrl + carImages[0], imageLoader);
            }

            //            车型
            TextView carTypeTV = (TextView) findViewById(R.id.tv_car_type);
            String carBrandName = orderDetail.getCarBrandName();
            String carTypeName = orderDetail.getCarTypeName();
            // Brand and type names are joined with no separator, e.g. brand X and type Y show as
            // XY.
            carTypeTV.setText(
                    NumberUtils.emptyIfNull(carBrandName) +
                            NumberUtils.emptyIfNull(carTypeName));

//            车牌号
            TextView carPlateTV = (TextView) findViewById(R.id.tv_car_plate);
            String carPlateNo = orderDetail.getPlateNo();
            carPlateTV.setText(NumberUtils.emptyIfNull(carPlateNo));

            //            取车时间
            TextView pickTime2TV = (TextView) findViewById(R.id.tv_pick_up_time);
            long useBeginDate = orderDetail.getUseBeginDate();
            // A zero timestamp counts as unset and gives empty text instead of a formatted date.
            if (useBeginDate != 0) {
                pickTime2TV.setText(DateUtil.formatDateTime(useBeginDate));
            } else {
                pickTime2TV.setText("");
            }

            //还车时间
            TextView returnTimeTV = (TextView) findViewById(R.id.tv_return_car_time);
            long useEndDate = orderDetail.getUseEndDate();
            // Same zero-as-unset rule as the pick-up time.
            if (useEndDate != 0) {
                returnTimeTV.setText(DateUtil.formatDateTime(useEndDate));
            } else {
                returnTimeTV.setText("");
            }

//            订单号
            TextView orderNoTV = (TextView) findViewById(R.id.tv_order_no);
            String temp2 = orderDetail.getOrderNo();
            orderNoTV.setText(temp2 == null ? "" : temp2);

//            支付方式
            TextView tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
            String payType = orderDetail.getPayType();
            // Pay type codes "1", "2" and "3" each map to a fixed label; any other value, null
            // included, leaves the view's layout text. Calling equals on the literal keeps a null
            // payType from throwing.
            if ("1".equals(payType)) {
                tv_pay_type.setText("余额支付");
            } else if ("2".equals(payType)) {
                tv_pay_type.setText("支付宝");
            } else if ("3".equals(payType)) {
                tv_pay_type.setText("微信");
            }
            //            支付时间
            TextView payTimeTV = (TextView) findViewById(R.id.tv_pay_time);
            long createDate = orderDetail.getCreateDate();
            // The order's creation date is what fills the pay time row, again blank when zero.
            if (createDate != 0) {
                payTimeTV.setText(DateUtil.formatDateTime(createDate));
            } else {
                payTimeTV.setText("");
            }

            //            租车套餐
            TextView rentTermTV = (TextView) findViewById(R.id.tv_rentTerm);
            // The rent term is shown in days inside the package label, e.g. a term of 30 gives
            // 套餐租期（30天）.
            String taoCanStr = "套餐租期（" + orderDetail.getRentTerm() + "天）";
            rentTermTV.setText(taoCanStr);

//            租车价格
            TextView rentPriceTV = (TextView) findViewById(R.id.tv_rentPrice);
            // formatMoney output is prefixed with ¥; both deposit rows below follow the same
            // pattern.
            String rentPrice = NumberUtils.formatMoney(orderDetail.getRentPrice());
            rentPriceTV.setText("¥" + rentPrice);
            //            车辆押金
            TextView rentPriceDepositTV = (TextView) findViewById(R.id.tv_carDeposit);
            double carDeposit = orderDetail.getCarDeposit();
            rentPriceDepositTV.setText("¥" + NumberUtils.formatMoney(carDeposit));
            //            违章押金
            TextView rentPriceViolationTV = (TextView) findViewById(R.id.tv_violationDeposit);
            double violationDeposit = orderDetail.getViolationDeposit();
            rentPriceViolationTV.setText("¥" + NumberUtils.formatMoney(violationDeposit));
            //            退款状态
            TextView violationStatus = (TextView) findViewById(R.id.tv_status_violation);
            TextView ViolationDepositStatus = (TextView) findViewById(R.id.refundViolationDepositStatus);
            String refundViolationDepositStatus = orderDetail.getRefundViolationDepositStatus();
            // Refund statuses "3" and "5" both get the dingdan_tk_z badge and "4" gets
            // dingdan_tk_cg; any other value, null included, hides the badge and shows
            // tv_status_violation in its place.
            if ("3".equals(refundViolationDepositStatus)) {
                ViolationDepositStatus.setBackgroundResource(R.drawable.dingdan_tk_z);
            } else if ("4".equals(refundViolationDepositStatus)) {
                ViolationDepositStatus.setBackgroundResource(R.drawable.dingdan_tk_cg);
            } else if ("5".equals(refundViolationDepositStatus)) {
                ViolationDepositStatus.setBackgroundResource(R.drawable.dingdan_tk_z);
            } else {
                ViolationDepositStatus.setVisibility(View.GONE);
                violationStatus.setVisibility(View.VISIBLE);
            }
            TextView carStatus = (TextView) findViewById(R.id.tv_status_car);
            TextView carDepositStatus = (TextView) findViewById(R.id.refundCarDepositStatus);
            String refundCarDepositStatus = orderDetail.getRefundCarDepositStatus();
            // Same status mapping for the car deposit badge, with tv_status_car as the fallback
            // view.
            if ("3".equals(refundCarDepositStatus)) {
                carDepositStatus.setBackgroundResource(R.drawable.dingdan_tk_z);
            } else if ("4".equals(refundCarDepositStatus)) {
                carDepositStatus.setBackgroundResource(R.drawable.dingdan_tk_cg);
            } else if ("5".equals(refundCarDepositStatus)) {
                carDepositStatus.setBackgroundResource(R.drawable.dingdan_tk_z);
            } else {
                carStatus.setVisibility(View.VISIBLE);
                carDepositStatus.setVisibility(View.GONE);
            }
//            支付金额
            double alreadyPayAmount = orderDetail.getAlreadyPayAmount();
            TextView ll_all_cost = (TextView) findViewById(R.id.tv_all_cost);
            // The paid total is shown with no currency sign, unlike the price and deposit rows.
            double balancePayAmount = alreadyPayAmount;
            ll_all_cost.setText("" + NumberUtils.formatMoney(balancePayAmount));

            //退车扣款内容
            //              退车扣款
            LinearLayout ly_return_fee = (LinearLayout) findViewById(R.id.ly_return_fee);
            //        车损扣款
            LinearLayout ll_clkc = (LinearLayout) findViewById(R.id.ll_clkc);
            //违章扣款
            LinearLayout ll_wzkc = (LinearLayout) findViewById(R.id.ll_wzkc);
            //车辆押金退款
            LinearLayout ll_cltk = (LinearLayout) findViewById(R.id.ll_cltk);
            //退款时间
            LinearLayout ll_cltksj = (LinearLayout) findViewById(R.id.ll_cltksj);
            //违章退款
            LinearLayout ll_wztk = (LinearLayout) findViewById(R.id.ll_wztk);
            //退款时间
            LinearLayout ll_wztksj = (LinearLayout) findViewById(R.id.ll_wztksj);

            TextView tv_clkc = (TextView) findViewById(R.id.tv_clkc);
            TextView tv_wzkc = (TextView) findViewById(R.id.tv_wzkc);

            TextView tv_cltk = (TextView) findViewById(R.id.tv_cltk);
            TextView tv_cltksj = (TextView) findViewById(R.id.tv_cltksj);

            TextView tv_wztk = (TextView) findViewById(R.id.tv_wztk);
            TextView tv_wztksj = (TextView) findViewById(R.id.tv_wztksj);
            // flag turns true once any of the six deduction or refund rows below holds a nonzero
            // value. A zero value hides only its own row, and the whole ly_return_fee block is
            // hidden at the end only when every one is zero.
            boolean flag = false;

            if (orderDetail.getDeductCarDeposit() == 0) {
                ll_clkc.setVisibility(View.GONE);
            } else {
                flag = true;
                tv_clkc.setText("-¥" + NumberUtils.formatMoney(orderDetail.getDeductCarDeposit()));
            }

            if (orderDetail.getDeductViolationDeposit() == 0) {
                ll_wzkc.setVisibility(View.GONE);
            } else {
                flag = true;
                tv_wzkc.setText("-¥" + NumberUtils.formatMoney(orderDetail.getDeductViolationDeposit()));
            }
            if (orderDetail.getRefundCarDeposit() == 0) {
                ll_cltk.setVisibility(View.GONE);
            } else {
                flag = true;
                tv_cltk.setText("-¥" + NumberUtils.formatMoney(orderDetail.getRefundCarDeposit()));
            }
            // Refund times use the zero-as-unset rule too, but hide their row instead of blanking
            // the text.
            if (orderDetail.getRefundCarDepositTime() == 0) {
                ll_cltksj.setVisibility(View.GONE);
            } else {
                flag = true;
                tv_cltksj.setText(DateUtil.formatDateTime(orderDetail.getRefundCarDepositTime()));
            }

            if (orderDetail.getRefundViolationDeposit() == 0) {
                ll_wztk.setVisibility(View.GONE);
            } else {
                flag = true;
                tv_wztk.setText("-¥" + NumberUtils.formatMoney(orderDetail.getRefundViolationDeposit()));
            }
            if (orderDetail.getRefundViolationDepositTime() == 0) {
                ll_wztksj.setVisibility(View.GONE);
            } else {
                flag = true;
                tv_wztksj.setText(DateUtil.formatDateTime(orderDetail.getRefundViolationDepositTime()));
            }

            // Example: all six values zero leave flag false and hide the section, while a single
            // nonzero refund time keeps it visible with only that row showing.
            if (!flag) {
                ly_return_fee.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
