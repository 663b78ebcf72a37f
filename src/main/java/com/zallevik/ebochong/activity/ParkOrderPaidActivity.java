/*
 * Shows the paid amount of a parking order and lets the user rate both the fee and the service and
 * send those ratings, and it offers two share actions. onCreate reads orderAmount and orderNo from
 * the launching intent through loadOrderInfo before the buttons are wired, so the order number is
 * already set when a submit can happen. The submission reports back to this class's onSuccess or
 * onError. On a code of 1 the activity returns RESULT_OK and finishes.
 */
package com.zallevik.ebochong.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import org.json.JSONObject;

public class ParkOrderPaidActivity extends BaseActivity implements JsonVolleyCallback {
    private String orderNo;
    private double amount;

    /**
     * Both ratings are read straight from the rating bars as floats at the moment of the tap. The
     * request uses tag 1, though onSuccess does not look at the tag.
     */
    private void submitEvaluation() {
        LoadingDialog.showDelayed(this);
        RatingBar rbParkService = findViewById(R.id.rb_park_service);
        RatingBar rbParkFee = findViewById(R.id.rb_park_fee);
        JSONObject params = new JSONObject();
        try {
            params.put("orderNo", orderNo);
            params.put("feeScore", rbParkFee.getRating());
            params.put("serviceScore",rbParkService.getRating());
            ApiClient.post(ParkOrderPaidActivity.this, ApiUrls.addOrderGrade, params, ParkOrderPaidActivity.this, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any code other than 1 shows the server's msg and leaves the screen open. Parsing errors are
     * only printed, and the loading dialog is already closed before parsing starts.
     */
    @Override
    public void onSuccess(JSONObject response, int tag) {
        LoadingDialog.dismissLoading(this);
        try {
            int code = response.getInt("code");
            if (code == 1) {
                setResult(RESULT_OK);
                ToastUtil.showToastAndFinish(this, getString(R.string.thank_evaluate));
            } else {
                ToastUtil.showToast(this, response.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the text as label, a space, the amount and the unit, and colours it in two spans:
     * characters 0 to 4 in one colour and 5 to the end in another. This assumes the park_fee label
     * is four characters long, with the space at index 4. For an amount of 12.5 the second span
     * covers "12.5" plus the unit. A missing extra gives 0.0.
     */
    public void loadOrderInfo() {
        amount = getIntent().getDoubleExtra("orderAmount", 0.00);
        orderNo = getIntent().getStringExtra("orderNo");
        TextView tvParkFee = (TextView) findViewById(R.id.tv_park_fee);
        String value = getString(R.string.park_fee) + " " + String.valueOf(amount) + getString(R.string.money_unit);
        if (!TextUtils.isEmpty(value)) {
            SpannableString spannableString = new SpannableString(value);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.gay_383838)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red_FF7F50)), 5, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvParkFee.setText(spannableString);
        }
    }


    public void bindClickListeners() {
        findViewById(R.id.btn_commit).setOnClickListener(this);
        findViewById(R.id.layout_wechat_friends).setOnClickListener(this);
        findViewById(R.id.layout_wechat_forum).setOnClickListener(this);
    }


    /**
     * Both share entries call the same CommonUtils helper and differ only in the 0 or 1 they pass.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_commit:
                submitEvaluation();
                break;
            case R.id.layout_wechat_friends:
                CommonUtils.shareAppToWechat(this, 0);
                break;
            case R.id.layout_wechat_forum:
                CommonUtils.shareAppToWechat(this, 1);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_order_paid);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initTitleBar(this, getString(R.string.pay_success));
        loadOrderInfo();
        bindClickListeners();
    }

    /**
     * Only closes the loading dialog. No message is shown, and the screen stays open for another
     * try.
     */
    @Override
    public void onError(VolleyError error, int tag) {
        LoadingDialog.dismissLoading(this);
    }
}
