/*
 * Turns one JSON reply per request into list or toast updates on the owning activity's views. The
 * what code fixed at construction picks the branch, and the int passed to the callbacks is
 * ignored. For codes 2 and 5 the reply must carry the success code and a non-empty site list.
 * Otherwise, on a bad reply or a network error alike, the list is hidden and the failure layout
 * shown. Code 6 only reports a failed save.
 */
package com.zallevik.ebochong.callback;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.zallevik.ebochong.Bean.Site;
import com.zallevik.ebochong.adapter.SiteAdapter;
import com.zallevik.ebochong.adapter.SiteListAdapter;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.ToastUtil;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 站点搜索等请求的公共回调，按 what 区分：
 * 2 选择收藏点的站点搜索结果，5 设置常用地址的站点列表，6 保存常用地址。
 * views 为 {结果列表 ListView, 加载失败布局}；strings 为 {搜索关键字, 跳转类型(home/ctd)}。
 */
public class ResponseCallback implements JsonVolleyCallback {
    private int what;
    private Activity activity;
    private View[] views;
    private String[] strings;

    public ResponseCallback(int what, Activity activity, View[] views, String[] strings) {
        this.what = what;
        this.activity = activity;
        this.views = views;
        this.strings = strings;
    }

    @Override
    public void onSuccess(JSONObject response, int type) {
        // A reply arriving after the activity began finishing is dropped, so no adapter or toast
        // is made for a screen that is going away.
        if (response == null || activity.isFinishing()) {
            return;
        }
        try {
            switch (what) {
                case 2:
                case 5: {
                    ArrayList<Site> sites = null;
                    // Any other code leaves sites null, which is handled the same as an empty
                    // list.
                    if (response.getInt(Constants.codeKey) == Constants.successCode) {
                        sites = JsonUtils.parseList(response, Site.class);
                    }
                    if (sites == null || sites.size() == 0) {
                        showLoadFailed();
                        return;
                    }
                    ListView listView = (ListView) views[0];
                    if (what == 2) {
                        // 可导航、可预约的站点列表，点击回调到实现 SiteListener 的 activity
                        listView.setAdapter(new SiteListAdapter(activity, sites, strings[0], true));
                    } else {
                        // strings[1] is the jump type; strings[0] is read only by case 2.
                        listView.setAdapter(new SiteAdapter(activity, sites, strings[1]));
                    }
                    listView.setVisibility(View.VISIBLE);
                    views[1].setVisibility(View.GONE);
                    break;
                }
                case 6:
                    // A successful save stays silent; only a failure shows the server's message.
                    if (response.getInt(Constants.codeKey) != Constants.successCode) {
                        ToastUtil.showToast(activity, response.getString(Constants.msgKey));
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // A missing key or malformed JSON ends up here and leaves the views as they were.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError error, int type) {
        if (what == 2 || what == 5) {
            showLoadFailed();
        }
    }

    // 无结果或请求失败：隐藏列表，显示加载失败布局
    private void showLoadFailed() {
        // Lets a callback built without views take a failure without a null dereference.
        if (views == null) {
            return;
        }
        ((ListView) views[0]).setAdapter(null);
        views[0].setVisibility(View.GONE);
        views[1].setVisibility(View.VISIBLE);
    }
}
