/*
 * Fills a site-detail panel under a root view from a Site bean. It shows the name, address, pile
 * counts, the distance from the stored user position, and the charging, parking and service fees.
 * Sections are shown or hidden by the site type code. create() replaces the shared static instance
 * each time, and release() clears both that instance and the root view, so any bind call after
 * release fails.
 */
package com.zallevik.ebochong.utils;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.Charge;
import com.zallevik.ebochong.Bean.Site;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.MyApplication;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class SiteDetailBinder {

    private static SiteDetailBinder instance;
    private View rootView;

    public SiteDetailBinder(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Always builds a new binder for the given root and makes it the shared instance.
     */
    public static synchronized SiteDetailBinder create(View root) {
        if (instance != null) {
            instance = null;
        }
        instance = new SiteDetailBinder(root);
        return instance;
    }

    public void setPullUpVisibility(int visibility) {
        ((ImageView) rootView.findViewById(R.id.iv_pull_up)).setVisibility(visibility);
    }

    public void bindSiteDetail(Site sites) {
        ((TextView) rootView.findViewById(R.id.tv_site_name)).setText(sites.getSiteName());
        int code = SiteStatusUtils.siteTypeCode(sites);

        LinearLayout chargeNumLayout = (LinearLayout) rootView.findViewById(R.id.ll_charge_num);
        LinearLayout chargeRuleLayout = (LinearLayout) rootView.findViewById(R.id.ll_charge_fee_rule);
        LinearLayout parkFeeLayout = (LinearLayout) rootView.findViewById(R.id.ll_park_fee);
        //地址
        ((TextView) rootView.findViewById(R.id.tv_address)).setText(NumberUtils.emptyIfNull(sites.getSiteAddress()));

        // Codes 1, 2 and 4 show all three layouts and code 3 only the park fee, hiding the other
        // two. For any other code, a layout hidden elsewhere stays as it
        // was.
        if (code == 1) {
            chargeNumLayout.setVisibility(View.VISIBLE);
            chargeRuleLayout.setVisibility(View.VISIBLE);
            parkFeeLayout.setVisibility(View.VISIBLE);

        } else if (code == 2) {
            chargeNumLayout.setVisibility(View.VISIBLE);
            chargeRuleLayout.setVisibility(View.VISIBLE);
            parkFeeLayout.setVisibility(View.VISIBLE);

        } else if (code == 3) {
            //只展示停车费
            chargeNumLayout.setVisibility(View.GONE);
            chargeRuleLayout.setVisibility(View.GONE);
            parkFeeLayout.setVisibility(View.VISIBLE);

        } else if (code == 4) {
            chargeNumLayout.setVisibility(View.VISIBLE);
            chargeRuleLayout.setVisibility(View.VISIBLE);
            parkFeeLayout.setVisibility(View.VISIBLE);
        }

        //快充桩、慢充桩
        ((TextView) rootView.findViewById(R.id.tv_fast_charge_num)).setText(SiteStatusUtils.fastPileCountText(sites));
        ((TextView) rootView.findViewById(R.id.tv_slow_charge_num)).setText(SiteStatusUtils.slowPileCountText(sites));

        PreferenceStore sPreferences = PreferenceStore.getInstance("map_info");
        DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
        // The distance runs from the longitude and latitude stored in "map_info" to the site's own
        // coordinates. Note that the longitude argument comes first.
        String distance = DistanceUtils.calculateDistance(sPreferences.getStoredValue("lng"),
                sPreferences.getStoredText("lat"), sites.getSiteLng(), sites.getSiteLat());
        // BigDecimal needs numeric text, and "0.00" rounds to two places. For example, "1.234"
        // becomes "1.23".
        String num = df.format(new BigDecimal(distance));// 返回的是String类型
        //距离
        TextView distanceText = ((TextView) rootView.findViewById(R.id.tv_distance));
        distanceText.setText(NumberUtils.formatDistanceCn(num));

        //费用
        TextView chargeFee = (TextView) rootView.findViewById(R.id.tv_charge_fee);
        TextView parkFee = (TextView) rootView.findViewById(R.id.tv_park_fee);
        TextView serviceFee = (TextView) rootView.findViewById(R.id.tv_service_fee);

        // Reset first, so a fee type missing from the price list shows "未知".
        chargeFee.setText("未知");
        parkFee.setText("未知");
        serviceFee.setText("未知");


        if (sites.getPcList() != null && sites.getPcList().size() > 0) {

            // Each entry is routed by type ("1" charging, "2" parking, "3" service). A later entry
            // of the same type overwrites an earlier one.
            for (int i = 0; i < sites.getPcList().size(); i++) {
                Charge charge = sites.getPcList().get(i);
                String temp = "未知";
                // A zero price shows "免费". A positive price is joined with its unit text as given,
                // and a negative price keeps "未知". A null or non-numeric unitPrice throws.
                if (Double.parseDouble(charge.getUnitPrice()) == 0) {
                    temp = "免费";
                } else if (Double.parseDouble(charge.getUnitPrice()) > 0) {
                    temp = charge.getUnitPrice() + charge.getUnits();
                }
                //充电费
                if (TextUtils.equals("1", charge.getType())) {
                    setFeeText(chargeFee, temp);

                    //停车费
                } else if (TextUtils.equals("2", charge.getType())) {
                    setFeeText(parkFee, temp);

                    //服务费
                } else if (TextUtils.equals("3", charge.getType())) {
                    setFeeText(serviceFee, temp);
                }
            }
        }
    }

    /**
     * Free fees get the main_color resource and all others gay_383838.
     */
    private void setFeeText(TextView feeText, String fee) {
        feeText.setText(fee);
        if ("免费".equals(fee)) {
            feeText.setTextColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.main_color));
        } else {
            feeText.setTextColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.gay_383838));
        }
    }

    /**
     * Clears the shared instance only through this object, so a later create() is needed before
     * binding again.
     */
    public void release() {
        rootView = null;
        instance = null;
    }

}
