/*
 * Shows the settlement of a returned rental order and lets the user pick a coupon or check balance
 * payment. The order comes from the "car" extra or, when that is missing, is fetched by the
 * "orderNo" extra. Either way, bindOrderInfo fills the price, time and car views, and
 * initCouponView fills the coupon row. The coupon row opens SelectCouponActivity, whose result
 * either rebinds a returned order or reloads it. Balance (code 0) and order (code 3) replies both
 * arrive in onSuccess, and leaving by the back arrow or the back key always reports OK.
 */
package com.zallevik.ebochong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.CarInfoRent;
import com.zallevik.ebochong.Bean.Coupon;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.BitmapCache;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * 还车结算
 *
 */
public class ReturnCarRefundActivity extends BaseActivity implements JsonVolleyCallback {

    /**
     * Created on the first bindOrderInfo run and reused afterwards.
     */
    private ImageLoader imageLoader;
    CarInfoRent carInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_car_refund);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initViews();
    }

    public void initViews() {
        ImageView btn_left = findViewById(R.id.iv_return);
        TextView tv_title_name = findViewById(R.id.tv_title_name);
        tv_title_name.setText(getString(R.string.return_car_settlement));

        // The back arrow reports OK exactly as the back key does.
        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setResult(RESULT_OK);
                finish();
            }
        });

        // The "car" extra wins; loadOrderInfo is only the fallback, and the views stay unfilled
        // until request 3 answers.
        carInfo = (CarInfoRent) getIntent().getExtras().getSerializable("car");
        if (carInfo != null) {
            bindOrderInfo();
        } else {
            loadOrderInfo();
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the coupon result (code 1) is handled. An order returned in "CarInfoRent" is shown
        // as is, and otherwise the order is fetched again.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data.getSerializableExtra("CarInfoRent") != null) {
                        carInfo = (CarInfoRent) data.getSerializableExtra("CarInfoRent");
                        bindOrderInfo();
                    } else {
                        loadOrderInfo();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_select_coupon:
                // Coupon type 3 and both numbers come from the current order. The row's listener
                // is set only in initCouponView, so carInfo is already bound whenever this runs.
                Intent intent = new Intent(this, SelectCouponActivity.class);
                intent.putExtra("orderNo", carInfo.getOrderNo());
                intent.putExtra("paymentNo", carInfo.getPaymentNo());
                intent.putExtra("couponType", 3);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Only Back finishes, with OK; the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        }
        return false;
    }

    public void onClick_Connect(View v) {
        CommonUtils.dialServicePhone((Context) this);
    }

    public void onClick_Pay(View v) {
        // The payment number comes from the launch intent, not from the bound order.
        payBalance(getIntent().getStringExtra("paymentNo"));
    }

    public void onClick_Rule(View v) {
        Intent intent = new Intent(this, QuestionActivity.class);
        startActivity(intent);
    }

    public void loadOrderInfo() {
        LoadingDialog.showDelayed(this);
        String param = getIntent().getStringExtra("orderNo");
        // The order number is appended to the URL path; the reply comes back as request 3.
        ApiClient.get(this, ApiUrls.queryWaitPayOrderByOrderNo + param, null, this, 3);
    }

    public void payBalance(String paymentNo) {
        LoadingDialog.showDelayed(this);

        // The reply comes back as request 0 and goes to showBalance.
        ApiClient.get(this, ApiUrls.endFreePayment + paymentNo, null, this, 0);
    }

    /**
     * 绑定订单数据
     */
    public void bindOrderInfo() {
        String plateNo = carInfo.getPlateNo();
        ((TextView) findViewById(R.id.tv_name)).setText(NumberUtils.emptyIfNull(NumberUtils.emptyIfNull(carInfo.getCarTypeName())));
        ((TextView) findViewById(R.id.tv_scf_l)).setText("时长费(" + DateUtil.formatDuration(Long.parseLong(NumberUtils.zeroIfEmpty(carInfo.getServiceTime()))) + ")");
        ((TextView) findViewById(R.id.tv_plate_num)).setText(NumberUtils.emptyIfNull(plateNo));
        ((TextView) findViewById(R.id.tv_start_time)).setText(NumberUtils.emptyIfNull(DateUtil.formatClockHm(Long.parseLong(carInfo.getUseStartTime()))));

        TextView tv_end_time = findViewById(R.id.tv_end_time);
        // The end time is formatted only when present; otherwise the view keeps its layout text.
        if (carInfo.getUseEndTime() != null) {
            tv_end_time.setText(NumberUtils.emptyIfNull(DateUtil.formatClockHm(Long.parseLong(carInfo.getUseEndTime()))));
        }
        ((TextView) findViewById(R.id.tv_all_cost)).setText("¥" + NumberUtils.emptyIfNull(NumberUtils.roundDouble(carInfo.getOrderAmount(), 2) + "元"));

        TextView tv_time_cost = findViewById(R.id.tv_time_cost);
        String timeAmount = NumberUtils.emptyIfNull(carInfo.getTimeAmount());
        // A blank time amount shows "¥0"; any other value is rounded to two decimal places.
        tv_time_cost.setText("¥" + (timeAmount.length() == 0 ? "0" : NumberUtils.roundDouble(Double.valueOf(timeAmount), 2)));

        initCouponView();

        ((TextView) findViewById(R.id.tv_settlement_amount)).setText("¥" + NumberUtils.roundDouble(Double.valueOf(carInfo.getShouldPayAmount()), 2));
        ((TextView) findViewById(R.id.tv_paied)).setText("¥");

        ImageView iv_car_icon = findViewById(R.id.iv_icon_rent_car);
        // Only the first run builds the queue and loader; later rebinds reuse them.
        if (imageLoader == null) {
            RequestQueue mQueue = Volley.newRequestQueue(this);
            imageLoader = new ImageLoader(mQueue, new BitmapCache());
        }
        if (carInfo.getCarImages() != null) {
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_car_icon, R.drawable.moren_cheliangtu,
                    R.drawable.moren_cheliangtu);
            // Only the first of the '|'-separated image names is loaded, so "a.png|b.png" loads
            // carImageUrl + "a.png"; the default car image shows while loading and on failure.
            String imageUrl = Constants.carImageUrl + carInfo.getCarImages().split("\\|")[0];
            imageLoader.get(imageUrl, listener);

        }
    }

    private void initCouponView() {
        TextView tvAvailableCouponAmount = findViewById(R.id.tv_available_coupon_amount);
        TextView tvCouponAmount = findViewById(R.id.tv_coupon_amount);
        List<Coupon> couponList = carInfo.getOrderCouponRefs();
        // Three states: coupons already on the order show the discount in yellow; otherwise a
        // positive count shows "N张可用"; otherwise the row says no coupon is available.
        if (couponList != null && couponList.size() != 0) {
            tvAvailableCouponAmount.setVisibility(View.GONE);
            tvCouponAmount.setText("-¥" + String.valueOf(carInfo.getDiscountAmount().doubleValue()));
            tvCouponAmount.setTextColor(ContextCompat.getColor(this, R.color.yellow_ff9640));
        } else {
            int couponNum = carInfo.getEffectiveCouponNum();
            if (couponNum > 0) {
                tvAvailableCouponAmount.setText(couponNum + "张可用");
                tvAvailableCouponAmount.setVisibility(View.VISIBLE);
                tvCouponAmount.setText("未使用");
                tvCouponAmount.setTextColor(ContextCompat.getColor(this, R.color.gay_666666));
            } else {
                tvAvailableCouponAmount.setVisibility(View.GONE);
                tvCouponAmount.setText("无可用优惠券");
                tvCouponAmount.setTextColor(ContextCompat.getColor(this, R.color.gay_666666));
            }
        }

        RelativeLayout rlSelectCoupon = findViewById(R.id.rl_select_coupon);
        // The click listener is set on every bind, so the coupon row becomes active only once an
        // order is shown.
        rlSelectCoupon.setOnClickListener(this);
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int requestCode) {
        LoadingDialog.dismissLoading(this);
        switch (requestCode) {
            case 0:
                showBalance(jsonObject);
                break;
            case 3:
                // parseData may give null, which leaves the views as they are.
                carInfo = JsonUtils.parseData(jsonObject, CarInfoRent.class);
                if (carInfo != null) {
                    bindOrderInfo();
                }
                break;
        }
    }

    @Override
    public void onError(VolleyError volleyError, int requestCode) {
        LoadingDialog.dismissLoading(this);
    }

    private void showBalance(JSONObject result) {
        if (result == null) {
            return;
        }

        try {
            // The reply's data.amount is the balance; any parse error is printed and leaves the
            // screen unchanged.
            int code = result.getInt("code");
            if (code == 1) {
                JSONObject data = result.getJSONObject("data");
                double amount = data.getDouble("amount");

                TextView tvYeLable = findViewById(R.id.tv_ye_lable);
                tvYeLable.setText("余额支付（" + NumberUtils.formatMoney(amount) + "）");

                // Balance payment is disabled when the balance is below the should-pay amount.
                if (amount < Double.valueOf(carInfo.getShouldPayAmount())) {
                    RelativeLayout rlBalancePayment = findViewById(R.id.layout_ye);
                    rlBalancePayment.setEnabled(false);
                }
            } else {
                ToastUtil.showToast(this, result.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
