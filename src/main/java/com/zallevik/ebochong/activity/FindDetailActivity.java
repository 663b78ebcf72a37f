/*
 * Shows a detail screen with a white status bar and a title made of a fixed prefix plus the int
 * "position" extra, which reads -1 when the caller omits it. The click and network callbacks are
 * empty, so nothing is requested or handled here.
 */
package com.zallevik.ebochong.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;

import org.json.JSONObject;

public class FindDetailActivity extends BaseActivity implements JsonVolleyCallback {

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_detail);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white),true);
        int intent=getIntent().getIntExtra("position",-1);
        initTitleBar(this,"发现详情"+intent);
    }

    @Override
    public void onSuccess(JSONObject response, int type) {

    }

    @Override
    public void onError(VolleyError errors, int type) {

    }
}
