/*
 * Lists the user's coupons for one order in two tabs, usable and unusable, and sends the user's
 * choice back to the server. onCreate reads the order and coupon type, loadCoupons fetches with
 * callbackId 1, and handleCouponList sorts the reply into two lists, sets the tab titles and
 * rebuilds the pager in setupTabs. A pick from a CouponListFragment (through CouponCallback) or
 * the "no coupon" button posts the choice with callbackId 2. The reply is returned to the caller
 * as a CarInfoRent result. After a failed load, reload hides the failure view and fetches again.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.CarInfoRent;
import com.zallevik.ebochong.Bean.Coupon;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.TabOrderRecordAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.fragment.CouponListFragment;
import com.zallevik.ebochong.fragment.CouponCallback;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectCouponActivity extends BaseActivity implements JsonVolleyCallback, CouponCallback {

    private LinearLayout layoutBody;
    private TabLayout tabLayout ;
    private ViewPager viewPager;
    private String orderNo;
    private int couponType;
    /**
     * Index 0 holds the usable title and 1 the unusable title; handleCouponList sets both before
     * setupTabs reads them.
     */
    private String[] tabTitles = new String[2];
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ArrayList<Coupon> usableCoupons = new ArrayList<Coupon>();
    /**
     * Cleared and refilled in place on every successful load, then wrapped in new fragments by
     * setupTabs.
     */
    private ArrayList<Coupon> unusableCoupons = new ArrayList<Coupon>();

    /**
     * Values are joined into the query unencoded, e.g. couponType 1 and orderNo "A1" give
     * "?couponType=1&orderNo=A1"; a null orderNo becomes the text "null".
     */
    public void loadCoupons() {
        LoadingDialog.showDelayed(this);
        String url = ApiUrls.listAllUserCoupon + "?couponType=" + couponType + "&orderNo=" + orderNo;
        ApiClient.get(this, url, null, this, 1);
    }
    /**
     * Runs after every successful load and rebuilds the fragments, adapter and tabs. Old tab
     * listeners are cleared first so repeated loads do not stack them. Tab 0 gets the selected
     * styling directly here.
     */
    public void setupTabs() {
        fragments.clear();
        fragments.add(CouponListFragment.newInstance(usableCoupons));
        fragments.add(CouponListFragment.newInstance(unusableCoupons));
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        TabOrderRecordAdapter adapter = new TabOrderRecordAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        tabLayout = (TabLayout)findViewById(R.id.tabLayout);
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.setupWithViewPager(viewPager);
        for(int i = 0; i < adapter.getCount(); i++){
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // A missing tab ends the whole method, so the selection listener below is then never
            // added.
            if(tab==null) return;
            tab.setCustomView(R.layout.tab_layout_item);
            if(i == 0 && tab.getCustomView() != null){
                TextView titleText = (TextView)tab.getCustomView().findViewById(R.id.tab_text);
                TextPaint textPaint = titleText.getPaint();
                tab.getCustomView().findViewById(R.id.view_line).setVisibility(View.VISIBLE);
                titleText.setSelected(true);
                titleText.setTextColor(ContextCompat.getColor(SelectCouponActivity.this,R.color.green_06D4A6));
                textPaint.setFakeBoldText(true);
            }
            TextView titleText = (TextView)tab.getCustomView().findViewById(R.id.tab_text);
            titleText.setText(tabTitles[i]);
        }
        // Selecting a tab applies green bold text and shows its underline, then moves the pager;
        // unselecting reverses each of these.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getCustomView() != null){
                    TextView titleText = (TextView)tab.getCustomView().findViewById(R.id.tab_text);
                    titleText.setSelected(true);
                    titleText.setTextColor(ContextCompat.getColor(SelectCouponActivity.this,R.color.green_06D4A6));
                    TextPaint textPaint = titleText.getPaint();
                    textPaint.setFakeBoldText(true);
                    tab.getCustomView().findViewById(R.id.view_line).setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if(tab.getCustomView() != null){
                    TextView titleText = (TextView)tab.getCustomView().findViewById(R.id.tab_text);
                    titleText.setTextColor(ContextCompat.getColor(SelectCouponActivity.this,R.color.gay_333333));
                    TextPaint textPaint = titleText.getPaint();
                    textPaint.setFakeBoldText(false);
                    tab.getCustomView().findViewById(R.id.view_line).setVisibility(View.GONE);
                    titleText.setSelected(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public void initViews() {
        layoutBody = (LinearLayout) findViewById(R.id.layout_body);
        orderNo = getIntent().getStringExtra("orderNo");
        // Defaults to 0 when the caller passes no coupon type.
        couponType = getIntent().getIntExtra("couponType", 0);
        ImageView backButton = (ImageView) findViewById(R.id.iv_return);
        backButton.setOnClickListener(this);
    }

    public void bindClickListeners() {
        TextView noCouponButton = (TextView) findViewById(R.id.tv_no_select_coupon);
        noCouponButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.tv_no_select_coupon:
                // Choosing no coupon goes through the same request, with an empty coupon number.
                onCouponSelected(null);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_coupon);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.white),true);
        initViews();
        bindClickListeners();
        loadCoupons();
    }

    @Override
    public void reload(View v) {
        hideStatusViews(layoutBody);
        loadCoupons();
    }

    @Override
    public void onSuccess(JSONObject response, int callbackId) {
        LoadingDialog.dismissLoading(this);
        if(response == null) {
            return;
        }
        switch(callbackId) {
            case 1:
                handleCouponList(response);
                break;

            // The body is parsed as CarInfoRent before the code is checked. On code 1 it goes back
            // to the caller under "CarInfoRent" with RESULT_OK and the activity closes; otherwise
            // the server's message is shown and the page stays open.
            case 2:
                try {
                    int statusCode = response.getInt("code");
                    CarInfoRent carInfoRent = JsonUtils.parseObject(response, CarInfoRent.class);
                    if (statusCode == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("CarInfoRent", carInfoRent);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtil.showToast(SelectCouponActivity.this, response.getString(Constants.msgKey));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    /**
     * A non-1 code shows the server message and keeps the old tabs. Coupons with effect 1 go to
     * the usable list and effect 0 to the unusable list; any other value appears in neither tab.
     */
    private void handleCouponList(JSONObject response) {
        try {
            int statusCode = response.getInt("code");
            if(statusCode != 1) {
                ToastUtil.showToast(SelectCouponActivity.this, response.getString(Constants.msgKey));
                return;
            }
            ArrayList couponList = JsonUtils.parseList(response, Coupon.class);
            if(couponList == null) {
                return;
            }
            usableCoupons.clear();
            unusableCoupons.clear();
            for(int index =0; index<couponList.size();index++){
                if(((Coupon)couponList.get(index)).getEffect() ==0){
                    unusableCoupons.add((Coupon)couponList.get(index));
                }else if(((Coupon)couponList.get(index)).getEffect() ==1){
                    usableCoupons.add((Coupon)couponList.get(index));
                }
            }
            // For example, 3 usable coupons give the title "可用优惠券 (3)". The lists are cleared
            // before each load is appended.
            tabTitles[0] = "可用优惠券" + " ("+usableCoupons.size()+")";
            tabTitles[1] = "不可用优惠券" + " ("+unusableCoupons.size()+")";
            setupTabs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError error, int callbackId) {
        LoadingDialog.dismissLoading(this);
        showLoadFailView(layoutBody);
    }

    @Override
    public void onCouponSelected(Coupon coupon) {
        LoadingDialog.showDelayed(this);
        try {
            JSONObject params = new JSONObject();
            params.put("orderNo", orderNo);
            Object couponNo = "";
            if(coupon != null) {
                couponNo = coupon.getUserCouponId();
            }
            params.put("couponNo", couponNo);
            ApiClient.post(this, ApiUrls.selectCoupon, params, this, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
