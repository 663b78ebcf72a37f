/*
 * One-method callback through which a fragment passes a tab index to its host.
 */
package com.zallevik.ebochong.fragment;

/**
 * 订单列表 fragment 通知宿主（OrderRecordActivity）切换到指定标签页
 */
public interface IndexCallback {
    void onIndexSelected(int index);
}
