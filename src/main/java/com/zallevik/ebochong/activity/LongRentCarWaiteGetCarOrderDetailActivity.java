/*
 * Shows a long-rent order that is waiting for pick-up, fetched by order number, and can open a
 * contact prompt as it starts. onCreate reads the order number and wires the back arrow in
 * initViews before loadOrderDetail builds the request URL from that number; onSuccess passes a
 * code-1 reply to fillOrderDetail. The boolean "show_dialog" extra both brings up the
 * RentTipDialog at start and, on back press or a tap on the back arrow, makes the screen call
 * ActivityStack.finishActivity and finishAllActivities before finishing.
 */
package com.zallevik.ebochong.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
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
import com.zallevik.ebochong.base.ActivityStack;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.ImageLoaderUtils;
import com.zallevik.ebochong.view.RentTipDialog;
import com.zallevik.ebochong.view.LoadingDialog;

import org.json.JSONObject;

/**
 * 长租待取车订单详情
 */
public class LongRentCarWaiteGetCarOrderDetailActivity extends BaseActivity implements JsonVolleyCallback {

    //    订单号
    private String orderNo;
    /**
     * The title bar's back arrow, given this activity as its listener so taps reach onClick.
     */
    private ImageView returnButton;
    /**
     * Read once in onCreate from "show_dialog", false when absent, and checked again by both exit
     * paths.
     */
    private boolean showDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_rent_waite_get_order_detail);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.order_detail));
        // Must run first: it sets orderNo, which loadOrderDetail appends to the request URL.
        initViews();
        //            加载数据
        loadOrderDetail();

        // Read after the request is sent; the flag only affects the prompt and the exit steps, not
        // how the data loads.
        showDialog = getIntent().getBooleanExtra("show_dialog", false);

        if (showDialog) {
            showContactDialog();
        }

    }

    @Override
    public void onSuccess(JSONObject response, int requestTag) {
        // Closes the loading dialog on every reply before anything else, so a null body or an
        // error code does not leave it open.
        LoadingDialog.dismissLoading(this);
        if (response == null)
            return;
        // Only tag 1 is handled; a code other than 1 toasts the server's msg, and an exception
        // while reading either key is printed.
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

    public void loadOrderDetail() {
        LoadingDialog.showDelayed(this);
        // Shows the delayed loading dialog, then requests the detail URL with orderNo appended,
        // using tag 1 so onSuccess routes the reply.
        ApiClient.get(this, ApiUrls.longRentOrderDetail + orderNo, null, this, 1);
    }

    /**
     * Sets orderNo from the "orderNo" extra, null if absent, and registers this activity as the
     * back arrow's listener.
     */
    public void initViews() {
//        获取订单号
        Intent intent = getIntent();
        orderNo = intent.getStringExtra("orderNo");

        returnButton = (ImageView) findViewById(R.id.iv_return);
        //        添加监听事件
        returnButton.setOnClickListener(this);
    }

    /**
     * Both buttons dismiss the dialog; the positive one then calls onClick_LXKF with a null View,
     * which that method never reads.
     */
    public void showContactDialog() {
        RentTipDialog tipDialog = new RentTipDialog(this);
        tipDialog.setNegativeButton(null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        tipDialog.setPositiveButton("联系客服", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onClick_LXKF(null);
            }
        });
        tipDialog.buildDialog().show();
    }


    @Override
    public void onError(VolleyError error, int requestTag) {
        LoadingDialog.dismissLoading(this);
    }

    /**
     * Shares its exit steps with the back arrow in onClick: when opened with show_dialog,
     * ActivityStack.finishActivity and finishAllActivities run before this activity finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (showDialog) {
            ActivityStack.finishActivity(this);
            ActivityStack.finishAllActivities();
        }
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is given this listener in initViews; taps on any other id do nothing
        // here.
        if (v.getId() == R.id.iv_return) {
            if (showDialog) {
                ActivityStack.finishActivity(this);
                ActivityStack.finishAllActivities();
            }
            this.finish();
        }
    }


    //联系客服
    public void onClick_Connect(View view) {
        // Hands dialing to CommonUtils, whereas onClick_LXKF builds its own dial Intent.
        CommonUtils.dialServicePhone((Context) this);
    }

    //拨打客服电话
    public void onClick_LXKF(View view) {
        // ACTION_DIAL fills in the number without placing the call; startActivity runs only if
        // resolveActivity finds a dialer, so a device without one simply ignores the tap.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + "400-000-0000");
        intent.setData(data);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }

    }

    /**
     * Follows the same steps as the returned-order screen, but shows the planned pick-up and
     * return times and has no refund or deduction rows. All steps share one try, so an exception
     * stops filling at that point and leaves every later view unchanged.
     */
    private void fillOrderDetail(JSONObject response) {
        try {
            JSONObject temp = response.getJSONObject("data");
            LongRentOrderDetail orderDetail = JSON.parseObject(temp.toString(), LongRentOrderDetail.class);
            //            车型图片
            NetworkImageView carIV = (NetworkImageView) findViewById(R.id.iv_car);
            ImageLoader imageLoader = ImageLoaderUtils.getImageLoader(this);
            String carImagesStr = orderDetail.getCarImages();
            // The image string is split on an escaped '|', and only the first name is loaded; a
            // null string leaves the image view unchanged.
            String carImages[] = carImagesStr == null ? null : carImagesStr.split("\\|");
            if (carImages != null) {
                carIV.setImageUrl(Constants.carImageUrl + carImages[0], imageLoader);
            }

            //            车型
            TextView carTypeTV = (TextView) findViewById(R.id.tv_car_type);
            String carBrandName = orderDetail.getCarBrandName();
            String carTypeName = orderDetail.getCarTypeName();
            // Brand and type names are joined with no separator between them.
            carTypeTV.setText(
                    NumberUtils.emptyIfNull(carBrandName) +
                            NumberUtils.emptyIfNull(carTypeName));


            //            预计取车时间
            TextView pickTime2TV = (TextView) findViewById(R.id.tv_pick_up_time);
            long applyUseBeginDate = orderDetail.getApplyUseBeginDate();
            // The planned times from applyUseBeginDate and applyUseEndDate are blank when zero,
            // which counts as unset.
            if (applyUseBeginDate != 0) {
                pickTime2TV.setText(DateUtil.formatDateTime(applyUseBeginDate));
            } else {
                pickTime2TV.setText("");
            }

            //预计还车时间
            TextView returnTimeTV = (TextView) findViewById(R.id.tv_return_car_time);
            long applyUseEndDate = orderDetail.getApplyUseEndDate();
            if (applyUseEndDate != 0) {
                returnTimeTV.setText(DateUtil.formatDateTime(applyUseEndDate));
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
            // Codes "1", "2" and "3" map to fixed labels; any other value, null included, leaves
            // the layout text. Calling equals on the literal keeps a null payType from throwing.
            if ("1".equals(payType)) {
                tv_pay_type.setText("余额支付");
            } else if ("2".equals(payType)) {
                tv_pay_type.setText("支付宝");
            } else if ("3".equals(payType)) {
                tv_pay_type.setText("微信");
            }
            //            支付时间
            TextView payTimeTV = (TextView) findViewById(R.id.tv_pay_time);
            // The creation date fills the pay time row, blank when zero.
            long createDate = orderDetail.getCreateDate();
            if (createDate != 0) {
                payTimeTV.setText(DateUtil.formatDateTime(createDate));
            } else {
                payTimeTV.setText("");
            }

            //            租车套餐
            TextView rentTermTV = (TextView) findViewById(R.id.tv_rentTerm);
            // The rent term is shown in days inside the package label, e.g. 7 gives 套餐租期（7天）.
            String taoCanStr = "套餐租期（" + orderDetail.getRentTerm() + "天）";
            rentTermTV.setText(taoCanStr);

//            租车价格
            TextView rentPriceTV = (TextView) findViewById(R.id.tv_rentPrice);
            // Price and both deposits are formatted with formatMoney and prefixed with ¥.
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

//            支付金额
            double alreadyPayAmount = orderDetail.getAlreadyPayAmount();
            TextView ll_all_cost = (TextView) findViewById(R.id.tv_all_cost);
            double balancePayAmount = alreadyPayAmount;
            // The paid total is shown with no currency sign, unlike the rows above it.
            ll_all_cost.setText("" + NumberUtils.formatMoney(balancePayAmount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
