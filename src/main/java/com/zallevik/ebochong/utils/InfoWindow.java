/*
 * Fills a site popup's name and address views from a SiteRent; the layout must contain
 * tv_site_name and tv_address.
 */
package com.zallevik.ebochong.utils;

import android.view.View;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.SiteRent;
import com.zallevik.ebochong.R;

/**
 * 还车地图上点中站点后弹出的站点信息：名称、地址（距离由页面自己填）
 */
public class InfoWindow {

    private View rootView;

    public InfoWindow(View rootView) {
        this.rootView = rootView;
    }

    public static InfoWindow create(View root) {
        return new InfoWindow(root);
    }

    /**
     * The views are looked up on every call, and a call after destroy fails because rootView is
     * null.
     */
    public void bindSite(SiteRent site) {
        ((TextView) rootView.findViewById(R.id.tv_site_name)).setText(NumberUtils.emptyIfNull(site.getName()));
        ((TextView) rootView.findViewById(R.id.tv_address)).setText(NumberUtils.emptyIfNull(site.getAddress()));
    }

    /**
     * 页面销毁时调用：放开对布局的引用
     */
    public void destroy() {
        rootView = null;
    }
}
