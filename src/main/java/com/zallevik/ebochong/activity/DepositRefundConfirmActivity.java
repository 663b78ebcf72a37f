/*
 * Confirmation page shown after a refund request is accepted. It has its own back arrow that
 * finishes the page and shows the refundAmount extra followed by the currency unit. It bolds and
 * darkens a phrase inside each of two tip strings, finding each phrase with indexOf. onClick_LXKF
 * opens the dialer with a fixed number.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.BaseActivity;

/**
 * 押金退款成功提示页面
 */
public class DepositRefundConfirmActivity extends BaseActivity {

    private TextView tipView1;
    private TextView tipView2;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Starts the dialer only when some app can handle ACTION_DIAL; otherwise the tap does nothing.
     */
    public void onClick_LXKF(View view) {
        Intent call400Intent = new Intent(Intent.ACTION_DIAL);
        call400Intent.setData(Uri.parse("tel:400-000-0000"));
        if (call400Intent.resolveActivity(getPackageManager()) != null) {
            startActivity(call400Intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_refund_confirm);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        initViews();
        initData();
    }

    public void initViews() {
        ImageView returnIv = (ImageView) findViewById(R.id.iv_return);
        TextView titleTv = (TextView) findViewById(R.id.tv_title_name);
        titleTv.setText(getString(R.string.deposit_refund));
        returnIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView amountTv = (TextView) findViewById(R.id.tv_refund_amount);
        // The double is concatenated as is, so 80 shows as 80.0 followed by the unit, and a
        // missing extra shows 0.0.
        amountTv.setText(String.valueOf(getIntent().getDoubleExtra("refundAmount", 0) + getString(R.string.money_unit)));
        tipView1 = (TextView) findViewById(R.id.tv_tip1);
        tipView2 = (TextView) findViewById(R.id.tv_tip2);

        String tip1 = getString(R.string.deposit_refund_success_tip);
        SpannableStringBuilder styleBuilder = new SpannableStringBuilder(tip1);
        //设置文字前景色
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.text_333333));
        // The span covers the three characters of 5-7 found by indexOf, so the tip resource must
        // contain that text exactly.
        styleBuilder.setSpan(foregroundColorSpan2, tip1.indexOf("5-7"), tip1.indexOf("5-7") + 3,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD); //加粗
        styleBuilder.setSpan(styleSpan, tip1.indexOf("5-7"), tip1.indexOf("5-7") + 3,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tipView1.setText(styleBuilder);

        String tip2 = getString(R.string.deposit_refund_success_tip2);
        SpannableStringBuilder styleBuilder2 = new SpannableStringBuilder(tip2);
        //设置文字前景色
        ForegroundColorSpan foregroundColorSpan3 = new ForegroundColorSpan(getResources().getColor(R.color.text_333333));
        // 12 is the character length of the path phrase being searched for, so the span covers
        // exactly that phrase; as with the first tip, the phrase must be present in the string
        // resource.
        styleBuilder2.setSpan(foregroundColorSpan3, tip2.indexOf("个人中心-我的钱包-押金"), tip2.indexOf("个人中心-我的钱包-押金") + 12,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        StyleSpan styleSpan2 = new StyleSpan(Typeface.BOLD); //加粗
        styleBuilder2.setSpan(styleSpan2, tip2.indexOf("个人中心-我的钱包-押金"), tip2.indexOf("个人中心-我的钱包-押金") + 12,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tipView2.setText(styleBuilder2);
    }

    public void initData() {

    }
}
