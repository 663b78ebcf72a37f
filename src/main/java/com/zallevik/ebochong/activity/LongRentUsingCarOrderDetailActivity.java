/*
 * Shows the details of a long-rent order that is in use. onCreate reads the order number from the
 * intent, then requestOrderDetail fetches it with callback type 1. onSuccess passes replies with
 * code 1 to showOrderDetail and shows the server message otherwise. showOrderDetail parses the
 * data object with fastjson and fills each view in turn, and onClickDetail hands the stored order
 * number on to LongRentUsingCarActivity.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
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

public class LongRentUsingCarOrderDetailActivity extends BaseActivity implements JsonVolleyCallback {


    /**
     * Set from the orderNo intent extra in readOrderNo, then used for the detail request URL and
     * passed on by onClickDetail. It is null if the extra is missing.
     */
    private String orderNo;

    @Override
    public void onClick(View view) {

    }


    @Override
    public void onSuccess(JSONObject json, int type) {
        // The dialog is dismissed before the null check, so it closes even when the reply is null.
        LoadingDialog.dismissLoading(this);

        if (json == null) {
            return;
        }
        // Only type 1, the detail request, is handled; replies of other types are ignored.
        switch (type) {
            case 1:
                try {
                    int code = json.getInt("code");
                    if (code == 1) {
                        showOrderDetail(json);
                    } else {
                        //错误信息
                        ToastUtil.showToast(this, json.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void requestOrderDetail() {
        LoadingDialog.showLoading(this);
        // The order number is appended directly to the detail URL. readOrderNo must run first, or
        // the text null is appended.
        ApiClient.get(this, ApiUrls.longRentOrderDetail + orderNo, null, this, 1);
    }

    public void readOrderNo() {
        orderNo = getIntent().getStringExtra("orderNo");
    }

    public void onClickDetail(View view){
        Intent intent = new Intent(this, LongRentUsingCarActivity.class);
        intent.putExtra("orderNo", orderNo);
        startActivity(intent);
    }

    /**
     * 联系客服。
     *
     */
    public void onClick_Connect(View view) {
        // Delegates dialing to CommonUtils, while onClick_LXKF builds its own dial intent.
        CommonUtils.dialServicePhone(this);
    }

    /**
     * 联系客服。
     *
     */
    public void onClick_LXKF(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:400-000-0000");
        intent.setData(data);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_rent_using_carorder_detail);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(LongRentUsingCarOrderDetailActivity.this, getString(R.string.order_detail));

        // Order matters: the request URL needs the order number to be read first.
        readOrderNo();
        requestOrderDetail();
    }

    @Override
    public void onError(VolleyError volleyError, int type) {
        // Only the loading dialog is closed; no message is shown and nothing is retried.
        LoadingDialog.dismissLoading(this);

    }


    private void showOrderDetail(JSONObject json) {
        LongRentOrderDetail longRentOrderCar = null;

        // All parsing and view filling share one try block. An exception part way, such as a
        // missing data object, leaves the later views with their layout text.
        try {
            JSONObject data = json.getJSONObject("data");
            longRentOrderCar = JSON.parseObject(data.toString(), LongRentOrderDetail.class);

            NetworkImageView imageView = (NetworkImageView) findViewById(R.id.iv_car);
            ImageLoader mImageLoader = ImageLoaderUtils.getImageLoader(LongRentUsingCarOrderDetailActivity.this);
            //车辆库图片
            String[] images = longRentOrderCar.getCarImages() == null ? null : longRentOrderCar.getCarImages().split("\\|");
            // Car images come as one string separated by |, and only the first entry is loaded,
            // e.g. a.jpg|b.jpg loads the base URL plus a.jpg. Splitting a non-null string always
            // yields at least one element.
            if (null != images) {
                imageView.setImageUrl(Constants.carImageUrl + images[0], mImageLoader);
            }

            TextView tvBrand = (TextView) findViewById(R.id.tv_car_type);
            String brand = longRentOrderCar.getCarBrandName();
            String carType = longRentOrderCar.getCarTypeName();
            // Null brand or type names become empty, so the text never shows null.
            tvBrand.setText(NumberUtils.nullToEmpty(brand) + NumberUtils.nullToEmpty(carType));


            TextView tvPlateNum = (TextView) findViewById(R.id.tv_car_plate);
            String plateNum = longRentOrderCar.getPlateNo();
            tvPlateNum.setText(NumberUtils.nullToEmpty(plateNum));


            // pick up time
            TextView tvPickUpTime = (TextView) findViewById(R.id.tv_pick_up_time);
            // A timestamp of 0 counts as unset and clears the text. Pick-up shows the actual use
            // begin date, while return shows the applied end date.
            long l = longRentOrderCar.getUseBeginDate();
            if (l != 0) {
                String startDate = DateUtil.formatClockHm(l);
                tvPickUpTime.setText(startDate);
            } else {
                tvPickUpTime.setText("");
            }
            //return time
            TextView tvReturnCarTime = (TextView) findViewById(R.id.tv_return_car_time);
            long ll = longRentOrderCar.getApplyUseEndDate();
            if (ll != 0) {
                String endDate = DateUtil.formatClockHm(ll);
                tvReturnCarTime.setText(endDate);
            } else {
                tvReturnCarTime.setText("");
            }


            // order no
            TextView tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
            // This local orderNo shadows the field, so the field keeps the intent value.
            String orderNo = longRentOrderCar.getOrderNo();
            orderNo = (orderNo == null ? "" : orderNo);
            tvOrderNo.setText(orderNo);

            // pay type
            TextView tvPayType = (TextView) findViewById(R.id.tv_pay_type);
            String payType = longRentOrderCar.getPayType();
            // Pay type codes 1, 2 and 3 map to balance, Alipay and WeChat labels; any other value
            // leaves the view's existing text.
            if("1".equals(payType)){
                tvPayType.setText("余额支付");
            }else if("2".equals(payType)){
                tvPayType.setText("支付宝");
            }else if("3".equals(payType)){
                tvPayType.setText("微信");
            }

            // pay time
            TextView tvPayTime = (TextView) findViewById(R.id.tv_pay_time);
            // The pay time line shows the order's creation date.
            long ppp = longRentOrderCar.getCreateDate();
            if (ppp != 0) {
                String orderDate = DateUtil.formatClockHm(ppp);
                tvPayTime.setText(orderDate);
            } else {
                tvPayTime.setText("");
            }

            // rent term
            TextView tvRentTerm = (TextView) findViewById(R.id.tv_rentTerm);
            // E.g. a rent term of 30 gives 套餐租期（30天）.
            tvRentTerm.setText("套餐租期（" + longRentOrderCar.getRentTerm() + "天）");

            TextView tvRentPrice = (TextView) findViewById(R.id.tv_rentPrice);
            // Price and deposits go through NumberUtils.formatMoney with a ¥ prefix; the total
            // below uses formatMoney without the prefix.
            tvRentPrice.setText("¥" + NumberUtils.formatMoney(longRentOrderCar.getRentPrice()));

            TextView tvCarDeposit = (TextView) findViewById(R.id.tv_carDeposit);
            tvCarDeposit.setText("¥" + NumberUtils.formatMoney(longRentOrderCar.getCarDeposit()));

            TextView tvViolationDeposit = (TextView) findViewById(R.id.tv_violationDeposit);
            tvViolationDeposit.setText("¥" + NumberUtils.formatMoney(longRentOrderCar.getViolationDeposit()));

            // total cost amt
            double amt = longRentOrderCar.getAlreadyPayAmount();
            // The total shown is the amount already paid, read directly from the entity rather
            // than summed from the price and deposits above.
            TextView tvAllCost = (TextView) findViewById(R.id.tv_all_cost);
            tvAllCost.setText(NumberUtils.formatMoney(amt) + "");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
