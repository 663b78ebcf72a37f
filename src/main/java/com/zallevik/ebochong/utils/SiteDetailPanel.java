/*
 * Holds a site info layout and fills its name, address and usable-car count text views from a
 * SiteRent; hide drops the held layout.
 */
package com.zallevik.ebochong.utils;

import android.view.View;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.SiteRent;
import com.zallevik.ebochong.R;

/**
 * 租车地图上点中站点后弹出的站点信息：名称、地址、可用车辆数（距离由页面自己填）
 */
public class SiteDetailPanel {

    private View rootView;

    public SiteDetailPanel(View rootView) {
        this.rootView = rootView;
    }

    public static SiteDetailPanel create(View root) {
        return new SiteDetailPanel(root);
    }

    /**
     * The three views are looked up on every call, so rootView must contain those ids.
     */
    public void show(SiteRent site) {
        ((TextView) rootView.findViewById(R.id.tv_site_name)).setText(NumberUtils.emptyIfNull(site.getName()));
        ((TextView) rootView.findViewById(R.id.tv_address)).setText(NumberUtils.emptyIfNull(site.getAddress()));
        ((TextView) rootView.findViewById(R.id.tv_able_car_num)).setText(String.valueOf(site.getUsableCarAmount()));
    }

    /**
     * 页面销毁时调用：放开对布局的引用
     */
    public void hide() {
        rootView = null;
    }
}
