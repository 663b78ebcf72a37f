/*
 * Fills a compact site-info card under a root view from a Site bean. It shows the name, free
 * parking count, address, distance from the stored user position, a reservation button, and the
 * parking fee. create() swaps in a new shared static instance, and release() drops both that
 * instance and the root view.
 */
package com.zallevik.ebochong.utils;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.Charge;
import com.zallevik.ebochong.Bean.Site;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.MyApplication;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class SiteInfoBinder {

    private static SiteInfoBinder instance;
    private View rootView;

    public SiteInfoBinder(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Always returns a fresh binder for the given root, replacing any previous shared one.
     */
    public static synchronized SiteInfoBinder create(View root) {
        if (instance != null) {
            instance = null;
        }
        instance = new SiteInfoBinder(root);
        return instance;
    }

    /**
     * description : 展示站点信息
     */
    public void bindSiteInfo(Site sites) {

        ((TextView) rootView.findViewById(R.id.tv_site_name)).setText(sites.getSiteName());
        ((TextView) rootView.findViewById(R.id.tv_able_car_num)).setText(NumberUtils.formatWithUnit(sites.getFreeParkNum(), "个"));

        // Uses the same stored user position and two-decimal rounding as the detail panel.
        // Non-numeric distance text makes BigDecimal throw.
        PreferenceStore sPreferences = PreferenceStore.getInstance("map_info");
        DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
        String distance = DistanceUtils.calculateDistance(sPreferences.getStoredValue("lng"),
                sPreferences.getStoredText("lat"), sites.getSiteLng(), sites.getSiteLat());
        String num = df.format(new BigDecimal(distance));// 返回的是String类型
        //地址
        ((TextView) rootView.findViewById(R.id.tv_address)).setText(NumberUtils.emptyIfNull(sites.getSiteAddress()));
        //距离
        ((TextView) rootView.findViewById(R.id.tv_distance)).setText(NumberUtils.formatDistanceCn(num));

        Button button = (Button) rootView.findViewById(R.id.btn_yuyue);
        boolean isReserve = sites.getReserve();
        int canReserve = sites.getCanReserveNum();
        // The button appears only when the site takes reservations and has at least one reservable
        // slot.
        if (isReserve && canReserve > 0) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }

        TextView cost = (TextView) rootView.findViewById(R.id.tv_cost);
        // Only type "2" (parking) entries are written. If the list is non-empty but has no such
        // entry, tv_cost keeps whatever text it already had.
        if (sites.getPcList() != null && sites.getPcList().size() > 0) {

            for (int i = 0; i < sites.getPcList().size(); i++) {
                Charge charge = sites.getPcList().get(i);
                String temp = "未知";
                // A zero price shows "免费", a positive price is joined with its units, and a
                // negative one stays "未知".
                if (Double.parseDouble(charge.getUnitPrice()) == 0) {
                    temp = "免费";
                } else if (Double.parseDouble(charge.getUnitPrice()) > 0) {
                    temp = charge.getUnitPrice() + charge.getUnits();
                }
                if (TextUtils.equals("2", charge.getType())) {
                    setFeeText(cost, temp);
                }
            }
        } else {
            cost.setText("未知");
        }
    }

    private void setFeeText(TextView feeText, String fee) {
        feeText.setText(fee);
        if ("免费".equals(fee)) {
            feeText.setTextColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.main_color));
        } else {
            feeText.setTextColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.gay_383838));
        }
    }

    /**
     * After this, bindSiteInfo fails until create() is called again.
     */
    public void release() {
        rootView = null;
        instance = null;
    }
}
