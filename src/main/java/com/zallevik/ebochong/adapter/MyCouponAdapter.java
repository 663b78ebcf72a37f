/*
 * Binds coupons into RecyclerView rows. Each row shows a type icon and label, the validity period,
 * a description and a value. The label comes from the coupon type unless the coupon has a
 * non-blank name. The period is the formatted start and end dates joined by "-". Use type 1 shows
 * a money amount after a currency sign, and use type 2 shows a discount figure followed by a unit.
 * In both cases the numeric part is enlarged 1.5 times with a span. Row clicks go to an optional
 * listener with the current adapter position.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.Coupon;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券列表Adapter
 */
public class MyCouponAdapter extends RecyclerView.Adapter<MyCouponAdapter.MyViewHolder> {
    private List<Coupon> coupons = new ArrayList<Coupon>();
    private ItemClickListener itemClickListener;
    private Context context;
    /**
     * A new SpannableString is built and assigned here on each bind that sets a value, so it only
     * holds the most recent row's text.
     */
    private SpannableString priceText = null;

    public MyCouponAdapter(Context context, List<Coupon> coupons) {
        this.coupons = coupons;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_coupon_list,
                viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
        Coupon coupon = coupons.get(i);
        int couponType = coupon.getCouponType();
        // Types 1, 2 and 3 map to charging, parking and rental; for any other value nothing is set
        // here.
        if(couponType == 1) {
            myViewHolder.typeIcon.setImageResource(R.drawable.coupons_charging);
            myViewHolder.typeText.setText(context.getString(R.string.coupon_charging));
        } else if(couponType == 2) {
            myViewHolder.typeIcon.setImageResource(R.drawable.coupons_parking);
            myViewHolder.typeText.setText(context.getString(R.string.coupon_parking));
        } else if(couponType == 3) {
            myViewHolder.typeIcon.setImageResource(R.drawable.coupons_rentcar);
            myViewHolder.typeText.setText(context.getString(R.string.coupon_rentcar));
        }

        // A non-blank coupon name replaces the type label that was just set.
        if(!NumberUtils.isBlankOrNull(coupon.getCouponName())) {
            myViewHolder.typeText.setText(coupon.getCouponName());
        }

        String period = DateUtil.formatDotDate(coupon.getExpiryStart()) + "-" + DateUtil.formatDotDate(coupon.getExpiryEnd());
        myViewHolder.period.setText(period);

        String feeIntro = coupon.getCouponCommon();
        myViewHolder.intro.setText(feeIntro);

        int couponUseType = coupon.getCouponUseType();
        // For use type 1 the span starts after the currency sign. With a one-character sign and
        // the text "¥10", characters 1 to 3 ("10") are enlarged.
        if(couponUseType == 1) {
            String unit = context.getString(R.string.money_sign);
            String value = unit + NumberUtils.formatDecimal3(coupon.getCouponAmount());
            priceText = new SpannableString(value);
            priceText.setSpan(new RelativeSizeSpan(1.5f), unit.length(), value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            myViewHolder.money.setText(priceText);
        } else if(couponUseType == 2) {
            String unit = context.getString(R.string.discount);
            String newValue = NumberUtils.multiplyDoubles(coupon.getDiscount(), 10.0);
            String value = NumberUtils.formatDecimal3(newValue) + unit;
            priceText = new SpannableString(value);
            priceText.setSpan(new RelativeSizeSpan(1.5f), 0, value.length()-unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            myViewHolder.money.setText(priceText);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView typeIcon;
        public TextView typeText, period, intro, money;

        /**
         * Looks up the five views once per inflated row. The click handler reads
         * getAdapterPosition when the click happens.
         */
        public MyViewHolder(View view) {
            super(view);
            typeIcon = view.findViewById(R.id.iv_coupon_type);
            typeText = view.findViewById(R.id.tv_coupon_type);
            period = view.findViewById(R.id.tv_effective_period);
            intro = view.findViewById(R.id.tv_intro);
            money = view.findViewById(R.id.tv_money);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }
}
