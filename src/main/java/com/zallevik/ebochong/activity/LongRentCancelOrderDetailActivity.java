/*
 * Shows the details of a cancelled long-rent order. onCreate sets the layout and title, reads
 * "orderNo" from the intent, then issues a GET tagged 1. When the response code is 1, onSuccess
 * hands the response to showOrderDetail, which parses the "data" object with fastjson into
 * LongRentOrderDetail and fills the views. Times fall back from actual to applied to creation
 * dates, amounts are shown with two decimals, and the refund icons and deduction rows are shown or
 * hidden based on the order's status and amounts. Network errors only dismiss the loading dialog.
 */
package com.zallevik.ebochong.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.LongRentOrderDetail;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.utils.ImageLoaderUtils;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import org.json.JSONObject;

public class LongRentCancelOrderDetailActivity extends BaseActivity implements JsonVolleyCallback {

    /**
     * Set by loadOrderNo before requestOrderDetail appends it to the request path. onCreate keeps
     * that order.
     */
    private String orderNo;

    @Override
    public void onClick(View v) {

    }

    /**
     * Only tag 1 is handled. Any other code shows the server's "msg", and exceptions are printed,
     * leaving the screen unfilled.
     */
    @Override
    public void onSuccess(JSONObject jsonObject, int tag) {
        LoadingDialog.dismissLoading(this);
        if (jsonObject == null) {
            return;
        }
        try {
            if (tag == 1) {
                int code = jsonObject.getInt("code");
                if (code == 1) {
                    showOrderDetail(jsonObject);
                } else {
                    ToastUtil.showToast(this, jsonObject.getString("msg"));
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void requestOrderDetail() {

        LoadingDialog.showDelayed(this);
        // The order number is joined directly onto the detail URL path, with no request
        // parameters.
        ApiClient.get(this, ApiUrls.longRentOrderDetail + orderNo, null, this, 1);
    }


    public void loadOrderNo() {
        Intent intent = getIntent();
        orderNo = intent.getStringExtra("orderNo");
    }

    /**
     * The public method taking a View matches the signature of an XML onClick handler. Dialing is
     * delegated to CommonUtils.dialServicePhone.
     */
    public void onClick_Connect(View v) {
        CommonUtils.dialServicePhone((Context) this);
    }

    //电话联系客服
    public void onClick_LXKF(View v) {
        // This only opens the dialer with the number filled in. It is skipped when no app can
        // handle ACTION_DIAL.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse("tel:400-555-0100"));
        if (dialIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(dialIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title is set before the request, so the header shows while the detail loads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_rent_cancel_order_detail);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.order_detail));
        loadOrderNo();
        requestOrderDetail();
    }

    @Override
    public void onError(VolleyError volleyError, int tag) {
        // Failures show no message; the fields keep their layout defaults.
        LoadingDialog.dismissLoading(this);
    }

    private void showOrderDetail(JSONObject jsonObject) {
        // The whole body shares one try. An exception part way through leaves all later views
        // unfilled.
        try {
            //以fastjson的方式获取对象
            LongRentOrderDetail longRentOrdeDetail = JSON.parseObject(jsonObject.getJSONObject("data").toString(), LongRentOrderDetail.class);

            //车图片
            NetworkImageView vehicleImage = (NetworkImageView) findViewById(R.id.iv_car);
            ImageLoader imageLoader = ImageLoaderUtils.getImageLoader(this);
            String carImages = longRentOrdeDetail.getCarImages();
            // Only the first of the pipe-separated image names is loaded, prefixed with
            // Constants.carImageUrl. For example, "a.jpg|b.jpg" loads a.jpg. A null value leaves
            // the image unset.
            String vehicleImgs[] = carImages == null ? null : carImages.split("\\|");
            if (vehicleImgs != null) {
                vehicleImage.setImageUrl(Constants.carImageUrl + vehicleImgs[0], imageLoader);
            }

            //车型号
            TextView typeView = (TextView) findViewById(R.id.tv_car_type);
            String carBrandName = longRentOrdeDetail.getCarBrandName();
            String carTypeName = longRentOrdeDetail.getCarTypeName();
            // Brand and type are joined with no separator, each passed through
            // NumberUtils.emptyIfNull.
            typeView.setText(NumberUtils.emptyIfNull(carBrandName) + NumberUtils.emptyIfNull(carTypeName));

            //车牌号
            TextView plateNo = (TextView) findViewById(R.id.tv_car_plate);
            String plateNo1 = longRentOrdeDetail.getPlateNo();
            plateNo.setText(NumberUtils.emptyIfNull(plateNo1));
            // The plate view is hidden when NumberUtils.isBlankOrNull reports the plate as blank.
            if (NumberUtils.isBlankOrNull(plateNo1)) {
                plateNo.setVisibility(View.GONE);
            } else {
                plateNo.setVisibility(View.VISIBLE);
            }

            //取车时间
            TextView pickupTimeTxt =
                    (TextView) findViewById(R.id.tv_pick_up_time);
            // A value of 0 means unset. The pick-up time falls back from the actual start to the
            // applied start to the creation date. For example, with the actual and applied starts
            // both 0, the creation date is shown.
            long rentTime = longRentOrdeDetail.getUseBeginDate();
            if (rentTime == 0) {
                rentTime = longRentOrdeDetail.getApplyUseBeginDate();
            }
            if (rentTime == 0) {
                rentTime = longRentOrdeDetail.getCreateDate();
            }
            pickupTimeTxt.setText(DateUtil.formatClockHm(rentTime));

            //还车时间
            TextView returnTimeTxt =
                    (TextView) findViewById(R.id.tv_return_car_time);
            // The return time uses the same fallback chain: the actual end, then the applied end,
            // then the creation date.
            long backTime = longRentOrdeDetail.getUseEndDate();
            if (backTime == 0) {
                backTime = longRentOrdeDetail.getApplyUseEndDate();
            }
            if (backTime == 0) {
                backTime = longRentOrdeDetail.getCreateDate();
            }
            returnTimeTxt.setText(DateUtil.formatClockHm(backTime));


            //订单号
            TextView orderNoView = (TextView) findViewById(R.id.tv_order_no);
            String orderNo = longRentOrdeDetail.getOrderNo();
            orderNoView.setText(orderNo == null ? "" : orderNo);

            //支付方式
            TextView payTypeView =
                    (TextView) findViewById(R.id.tv_pay_type);
            String payType = longRentOrdeDetail.getPayType();
            // Codes "1", "2" and "3" map to balance, Alipay and WeChat. Any other value, including
            // null, leaves the view's text untouched.
            if ("1".equals(payType)) {
                payTypeView.setText("余额支付");
            } else if ("2".equals(payType)) {
                payTypeView.setText("支付宝");
            } else if ("3".equals(payType)) {
                payTypeView.setText("微信");
            }

            //支付时间
            TextView payTimeTxt = (TextView) findViewById(R.id.tv_pay_time);
            // The pay time is taken from the creation date, and a 0 value blanks the field.
            long payTime = longRentOrdeDetail.getCreateDate();
            if (payTime != 0) {
                payTimeTxt.setText(DateUtil.formatClockHm(payTime));
            } else {
                payTimeTxt.setText("");
            }

            //套餐期限
            TextView rentTermView =
                    (TextView) findViewById(R.id.tv_rentTerm);
            int rentTerm = longRentOrdeDetail.getRentTerm();
            // For example, a rentTerm of 30 shows "套餐租期（30天）".
            rentTermView.setText("套餐租期（" + rentTerm + "天）");

            //租金
            TextView rentPriceView =
                    (TextView) findViewById(R.id.tv_rentPrice);
            double rentPrice = longRentOrdeDetail.getRentPrice();
            // The rent and both deposits below are formatted with NumberUtils.formatTwoDecimals
            // and a leading ¥.
            rentPriceView.setText("¥" + NumberUtils.formatTwoDecimals(rentPrice));

            //车损押金
            TextView carDepositView =
                    (TextView) findViewById(R.id.tv_carDeposit);
            double carDeposit = longRentOrdeDetail.getCarDeposit();
            carDepositView.setText("¥" + NumberUtils.formatTwoDecimals(carDeposit));

            //违章押金
            TextView violationDepositView =
                    (TextView) findViewById(R.id.tv_violationDeposit);
            double violationDeposit = longRentOrdeDetail.getViolationDeposit();
            violationDepositView.setText("¥" + NumberUtils.formatTwoDecimals(violationDeposit));


            ImageView rentFee_cg =
                    (ImageView) findViewById(R.id.iv_rent_fee_st);
            ImageView carDeposit_cg =
                    (ImageView) findViewById(R.id.iv_car_d_st);
            ImageView vioDeposit_cg =
                    (ImageView) findViewById(R.id.iv_v_d_st);
            TextView carDeposit_in_st =
                    (TextView) findViewById(R.id.tv_status_car);
            TextView vioDeposit_in_st =
                    (TextView) findViewById(R.id.tv_status_violation);
            // Status "3" or "5" sets all three icons to dingdan_tk_sb, and "4" sets them to
            // dingdan_tk_cg. Any other value, including null (safe because equalsIgnoreCase is
            // called on the literal), hides the icons and shows the two status texts instead.
            if ("3".equalsIgnoreCase(longRentOrdeDetail.getCancelOrderDepositStatus()) || "5".equalsIgnoreCase(longRentOrdeDetail.getCancelOrderDepositStatus())) {
                rentFee_cg.setImageResource(R.drawable.dingdan_tk_sb);
                carDeposit_cg.setImageResource(R.drawable.dingdan_tk_sb);
                vioDeposit_cg.setImageResource(R.drawable.dingdan_tk_sb);

            } else if ("4".equalsIgnoreCase(longRentOrdeDetail.getCancelOrderDepositStatus())) {
                rentFee_cg.setImageResource(R.drawable.dingdan_tk_cg);
                carDeposit_cg.setImageResource(R.drawable.dingdan_tk_cg);
                vioDeposit_cg.setImageResource(R.drawable.dingdan_tk_cg);
            } else {
                rentFee_cg.setVisibility(View.GONE);
                carDeposit_cg.setVisibility(View.GONE);
                vioDeposit_cg.setVisibility(View.GONE);
                carDeposit_in_st.setVisibility(View.VISIBLE);
                vioDeposit_in_st.setVisibility(View.VISIBLE);
            }

            //支付总金额
            TextView allCost = (TextView) findViewById(R.id.tv_all_cost);
            double alreadyPayAmount = longRentOrdeDetail.getAlreadyPayAmount();
            // Unlike the other amounts, the total paid has no ¥ prefix.
            allCost.setText("" + NumberUtils.formatTwoDecimals(alreadyPayAmount));

            //下面布局是否显示
            LinearLayout lin_clkc =
                    (LinearLayout) findViewById(R.id.ll_clkc);
            LinearLayout lin_wzkc =
                    (LinearLayout) findViewById(R.id.ll_wzkc);
            LinearLayout lin_tk =
                    (LinearLayout) findViewById(R.id.ll_tk);
            LinearLayout lin_tksj =
                    (LinearLayout) findViewById(R.id.ll_tksj);
            TextView tv_clkc = (TextView) findViewById(R.id.tv_clkc);
            TextView tv_wzkc = (TextView) findViewById(R.id.tv_wzkc);
            TextView tv_tk = (TextView) findViewById(R.id.tv_tk);
            TextView tv_tksj = (TextView) findViewById(R.id.tv_tksj);

            // A deduction or refund row is hidden when its amount is exactly 0.0. Otherwise it
            // shows "-¥" followed by the formatted amount. For example, a car deduction of 0.0
            // hides ll_clkc.
            if (longRentOrdeDetail.getDeductCarDeposit() == 0.0) {
                lin_clkc.setVisibility(View.GONE);
            } else {
                tv_clkc.setText("-¥" + NumberUtils.formatTwoDecimals(longRentOrdeDetail.getDeductCarDeposit()));
            }
            if (longRentOrdeDetail.getDeductViolationDeposit() == 0.0) {
                lin_wzkc.setVisibility(View.GONE);
            } else {
                tv_wzkc.setText("-¥" + NumberUtils.formatTwoDecimals(longRentOrdeDetail.getDeductViolationDeposit()));
            }
            if (longRentOrdeDetail.getCancelOrderDeposit() == 0.0) {
                lin_tk.setVisibility(View.GONE);
            } else {
                tv_tk.setText("-¥" + NumberUtils.formatTwoDecimals(longRentOrdeDetail.getCancelOrderDeposit()));
            }
            // The refund-time row is hidden when the time is 0 and otherwise shows the formatted
            // time.
            if (longRentOrdeDetail.getCancelOrderDepositTime() == 0) {
                lin_tksj.setVisibility(View.GONE);
            } else {
                tv_tksj.setText(DateUtil.formatClockHm(longRentOrdeDetail.getCancelOrderDepositTime()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
