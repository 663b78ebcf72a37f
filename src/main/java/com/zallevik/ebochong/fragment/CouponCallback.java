package com.zallevik.ebochong.fragment;

import com.zallevik.ebochong.Bean.Coupon;

/**
 * 优惠券列表的选择回调，由承载 CouponListFragment 的 activity 实现
 */
public interface CouponCallback {
    void onCouponSelected(Coupon coupon);
}
