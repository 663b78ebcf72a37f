/*
 * Shows a one-button dialog that describes a coupon, built from the Coupon passed to the
 * constructor. onCreate turns the coupon's use type into a title and a condition line. In the
 * title, the amount or discount figure is styled with R.style.style_coupon through a
 * TextAppearanceSpan. The OK button notifies the optional OkListener and then dismisses the
 * dialog.
 */
package com.zallevik.ebochong.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.Coupon;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.NumberUtils;

public class CouponDialog extends Dialog implements View.OnClickListener {
    private OkListener listener;
    private TextView titleText;
    private TextView contentText;

    private Coupon coupon;
    private Context context;

    public CouponDialog(Context context, Coupon coupon) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.coupon = coupon;

    }

    @Override
    public void onClick(View v) {
        // Only btn_ok is wired to this handler. The listener runs first and dismiss follows, so
        // the listener still sees the dialog as showing.
        switch (v.getId()) {
            case R.id.btn_ok:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rent_order_coupon);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        // Taps outside do not close the dialog; the OK button is the way out that is wired here.
        setCanceledOnTouchOutside(false);
        ImageView qrImage = findViewById(R.id.iv_qr_recommand);
        titleText = findViewById(R.id.tv_coupon_title);
        contentText = findViewById(R.id.tv_coupon_content);
        // With a null coupon the two text views keep whatever text the layout gives them.
        if (coupon != null) {
            try {
                String title = null;
                String content = null;
                SpannableStringBuilder ssb = null;
                double minUseAmount = coupon.getCutMinAmount();
                if (coupon.getCouponUseType() == 1) {//金额减免 1表示满减金额券 2.表示打折券
                    double reductionNum = coupon.getCouponAmount();

                    title = "送您" + reductionNum + "元优惠券";
                    content = "满" + minUseAmount + "元可用";
                    ssb = new SpannableStringBuilder(title);
                    // The span covers the number's string form inside the title. For example,
                    // reductionNum 20.0 becomes "20.0". indexOf finds it at 2, right after the
                    // two-character prefix, so the span runs from 2 to 6.
                    ssb.setSpan(new TextAppearanceSpan(context,R.style.style_coupon), title.indexOf("" + reductionNum), title.indexOf("" + reductionNum) + ("" + reductionNum).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                } else if (coupon.getCouponUseType() == 2) {//打折券
                    // The discount value is multiplied by 10 through NumberUtils.mul to get the
                    // figure shown in the title. For example, a discount of 0.85 gives 8.5, and
                    // the span then covers "8.5" at positions 2 to 5.
                    double reductionNum = NumberUtils.mul(coupon.getDiscount(), 10.0);
                    double maxReductionNum = coupon.getDiscountMaxAmount();
                    title = "送您" + reductionNum + "折优惠券";
                    content = "满" + minUseAmount + "元可用,最高减免" + maxReductionNum + "元";
                    ssb = new SpannableStringBuilder(title);
                    ssb.setSpan(new TextAppearanceSpan(context, R.style.style_coupon), title.indexOf("" + reductionNum), title.indexOf("" + reductionNum) + ("" + reductionNum).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                }
                // For a use type other than 1 or 2, ssb and content stay null and both views are
                // given null.
                titleText.setText(ssb);
                contentText.setText(content);

            } catch (Exception e) {
                // Any exception while building the text is printed, and the views keep their
                // layout text.
                e.printStackTrace();
            }
        }

    }

    public void setOnBtnListener(OkListener listener) {
        this.listener = listener;

    }

    public interface OkListener {
        void onConfirm();
    }
}
