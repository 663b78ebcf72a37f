/*
 * Shows one rental site: its name, address, distance from the last stored location, a photo banner
 * and the cars available there. initViews reads the SiteRent and an optional car-type filter from
 * the intent, finds the views, then sends one GET request. Its success callback, tag 1, parses the
 * response back into siteRent, and bindSiteView fills the views from it. Tapping a car opens
 * ConfirmRentActivity for a result, and a RESULT_OK from there is passed up while this screen
 * closes. The navigation button hands the stored location and the site's coordinates to
 * NavigationLauncher.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zallevik.ebochong.Bean.Ads;
import com.zallevik.ebochong.Bean.Car;
import com.zallevik.ebochong.Bean.SiteRent;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.CarListAdapter;
import com.zallevik.ebochong.adapter.ImageNormalAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.NavigationLauncher;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.ScreenUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.view.ClickableTextSpan;
import com.zallevik.ebochong.view.CenteredImageSpan;
import com.zallevik.ebochong.view.rollviewpager.RollPagerView;
import com.zallevik.ebochong.view.rollviewpager.hintview.IconHintView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RentSiteDetailActivity extends BaseActivity implements JsonVolleyCallback, CarListAdapter.OnCarClickListener {
    /**
     * Starts as the object passed in under "siteRent" and is replaced by the parsed server
     * response once it arrives; later clicks use whichever one is current.
     */
    SiteRent siteRent;
    private RollPagerView bannerPager;
    private ImageNormalAdapter bannerAdapter;    //广告适配器
    private ArrayList<Ads> adsList = new ArrayList<>();  //广告列表

    private RelativeLayout titleLayout;
    private ListView carListView;
    private CarListAdapter carAdapter;
    private LinearLayout enableCarLayout;       //可用 点布局
    /**
     * 站点可用车辆列表
     */
    static List<Car> siteCarList = new ArrayList<>();

    /**
     * 车选项
     */
    private List<String> carTypeList = new ArrayList<>();
    /**
     * 车选项数据请求参数
     */
    private String carTypeParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_site_detail);
        CommonUtils.setTransparentStatusBar(this);
        initViews();
    }

    public void initViews() {
        // getExtras() must be non-null and hold a "siteRent" entry, because its site id is used at
        // once for the request.
        siteRent = (SiteRent) this.getIntent().getExtras().getSerializable("siteRent");
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//Android 5.0 及以上为标题栏留出状态栏高度
            // The title bar gets a top margin of the status bar height because onCreate made the
            // status bar transparent, and content would otherwise draw under it.
            int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, statusBarHeight, 0, 0);
            titleLayout.setLayoutParams(layoutParams);
        }
        enableCarLayout = (LinearLayout) findViewById(R.id.ly_enable_car);//可用 点布局
        bannerPager = (RollPagerView) findViewById(R.id.view_pager);
        //添加背景点
        bannerPager.setHintView(new IconHintView(this, R.drawable.icon_point_pre, R.drawable.icon_point));
        //创建图片适配器
        bannerAdapter = new ImageNormalAdapter();
        // May be null when the caller passes no filter; requestSiteDetail then leaves out the
        // query string.
        carTypeList = getIntent().getStringArrayListExtra("cartypelist");
        carListView = (ListView) findViewById(R.id.lv_car);
        carAdapter = new CarListAdapter(this);
        carAdapter.setOnCarClickListener(this);
        // The request is sent last so that every view field bindSiteView touches is already
        // assigned when the callback runs.
        requestSiteDetail(siteRent.getSiteId(), carTypeList);    //请求站点信息
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child that returns RESULT_OK, whatever its request code, closes this screen and
        // reports RESULT_OK to this screen's caller, so a finished rental unwinds both screens.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void onClick_Back(View view) {
        finish();
        // Uses activity_pop as the exit animation and no enter animation for the screen below.
        overridePendingTransition(0, R.anim.activity_pop);
    }

    public void onClick_Nav(View view) {
        PreferenceStore mapInfoStore = PreferenceStore.getInstance("map_info");

        String lat = mapInfoStore.getStoredText("lat");
        String lng = mapInfoStore.getStoredValue("lng");
        String targetLat = siteRent.getLatitude();
        String targetLng = siteRent.getLongitude();
        // NavigationLauncher gets the values in this order: current latitude, current longitude,
        // then the site's latitude and longitude.
        String[] params = new String[]{lat, lng, targetLat, targetLng};

        NavigationLauncher launcher = new NavigationLauncher(this, params);
        launcher.launch();
    }

    /**
     * 请求站点信息
     *
     * @param siteId
     */
    private void requestSiteDetail(String siteId, List<String> carTypes) {

        // 组装参数url
        carTypeParam = null;
        // Joins the types so that the URL repeats the parameter. For example, ["A","B"] becomes
        // "A&carTypeList=B" and the URL ends "?carTypeList=A&carTypeList=B"; a single type gives
        // just "A".
        if (carTypes != null && carTypes.size() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < carTypes.size(); i++) {
                stringBuffer.append(carTypes.get(i));
                if (i < carTypes.size() - 1) {
                    stringBuffer.append("&carTypeList=");
                }
            }
            carTypeParam = stringBuffer.toString();
        }
        // A null or empty list leaves carTypeParam null, so the site is requested with no filter.
        if (!NumberUtils.isBlankOrNull(carTypeParam)) {
            ApiClient.get(this, ApiUrls.rentSiteInfoById + siteId + "?carTypeList=" + carTypeParam, null, this, 1);
        } else {
            ApiClient.get(this, ApiUrls.rentSiteInfoById + siteId, null, this, 1);
        }
    }

    private void parseSiteDetail(JSONObject result) {
        try {
            int code = result.getInt(Constants.codeKey);
            // Only code 1 binds the page; other codes and JSON errors leave the views as laid out,
            // and onError likewise only logs.
            if (code == 1) {
                siteRent = JsonUtils.fromJson(result, SiteRent.class);
                bindSiteView();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(JSONObject result, int tag) {
        switch (tag) {
            case 1:
                parseSiteDetail(result);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int tag) {
        Log.d("", "error" + tag);
    }


    /**
     * 绑定页面内容
     */
    private void bindSiteView() {
        TextView siteNameTxt = (TextView) findViewById(R.id.tv_site_name);
        TextView addrTxt = (TextView) findViewById(R.id.tv_address);
        siteNameTxt.setMovementMethod(LinkMovementMethod.getInstance());
        siteNameTxt.setText(NumberUtils.emptyIfNull(siteRent.getName()));
        addrTxt.setText(NumberUtils.emptyIfNull(siteRent.getAddress()));
        PreferenceStore mapInfoStore = PreferenceStore.getInstance("map_info");
        // The stored strings are parsed directly, so the stored "lng" and "lat" and the site's
        // coordinates must be present and numeric, or Double.valueOf throws.
        Double lng = Double.valueOf(mapInfoStore.getStoredValue("lng"));
        Double lat = Double.valueOf(mapInfoStore.getStoredText("lat"));
        Double siteLng = Double.valueOf(siteRent.getLongitude());
        Double siteLat = Double.valueOf(siteRent.getLatitude());
        // Each point is passed longitude first, then latitude, which is the reverse of the
        // latitude-first order used for navigation.
        Double dis = CommonUtils.calculateDistance(lng, lat, siteLng, siteLat);
        TextView distance = (TextView) findViewById(R.id.tv_distance);
        distance.setText(NumberUtils.formatDistance("" + dis));
        // Site type "5" gets a fixed suffix appended to the name. A clickable span and an image
        // span cover that suffix, so tapping the badge opens the rule page in HtmlActivity.
        if ("5".equals(siteRent.getSiteType())) {
            String text = NumberUtils.emptyIfNull(siteRent.getName()) + "随易停";
            String target = "随易停";
            SpannableString spannableString = new SpannableString(text);
            ClickableTextSpan clickableTextSpan = new ClickableTextSpan(target);
            spannableString.setSpan(clickableTextSpan, text.indexOf(target), text.indexOf(target) + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.map_suiyi);
            // The bounds set the badge's drawn size from dimension resources; the left edge at
            // px10 leaves a gap before it.
            drawable.setBounds((int) this.getResources().getDimension(R.dimen.px10), 0, (int) this.getResources().getDimension(R.dimen.px93), (int) this.getResources().getDimension(R.dimen.px30));
            spannableString.setSpan(new CenteredImageSpan(drawable), text.indexOf(target), text.indexOf(target) + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            clickableTextSpan.setOnSpanClickListener(new ClickableTextSpan.OnSpanClickListener() {
                @Override
                public void onSpanClick(View widget) {
                    Intent intent = new Intent(RentSiteDetailActivity.this, HtmlActivity.class);
                    intent.putExtra("url", ApiUrls.lidStayRuleUrl);
                    startActivity(intent);
                }
            });
            siteNameTxt.setText(spannableString);
            // LinkMovementMethod is what delivers taps to the ClickableSpan, and the transparent
            // highlight colour hides the tint shown on tap.
            siteNameTxt.setHighlightColor(Color.TRANSPARENT);
            siteNameTxt.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            siteNameTxt.setCompoundDrawables(null, null, null, null);
        }
        if (siteRent.getImageUrls() != null) {
            // Image URLs arrive as one string separated by "|", escaped because split takes a
            // regex. For example, "a.jpg|b.jpg" gives two banner pages, each prefixed with
            // Constants.siteImageUrl.
            String[] urls = siteRent.getImageUrls().split("\\|");
            // Page-indicator dots are set only when there is more than one image; a single image
            // gets no hint view.
            if (urls.length > 1) {
                // 添加背景点
                bannerPager.setHintView(new IconHintView(this, R.drawable.icon_home_dian02, R.drawable.icon_home_dian01, 0));
                bannerPager.setHintPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.px20));
            } else {
                bannerPager.setHintView(null);
            }
            for (int i = 0; i < urls.length; i++) {
                Ads cd = new Ads();
                cd.setPreImg(Constants.siteImageUrl + urls[i]);
                adsList.add(cd);
            }
            bannerAdapter.onPageSelected(R.drawable.banner_home_default);
            bannerAdapter.setData(this, adsList);
            bannerPager.setAdapter(bannerAdapter);
        }
        // 可用数据
        siteCarList = siteRent.getSiteCarList();
        TextView enableCarView = (TextView) findViewById(R.id.tv_able_car_num);
        // The count label is updated only when the list exists. A null or empty list shows the
        // no-car layout and hides both the count row and the list.
        if (siteCarList != null) {
            enableCarView.setText(NumberUtils.emptyIfNull("" + siteCarList.size()));
        }
        if (siteCarList == null || siteCarList.size() == 0) {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_no_car);
            layout.setVisibility(View.VISIBLE);
            enableCarLayout.setVisibility(View.GONE);
            carListView.setVisibility(View.GONE);
        } else {
            enableCarLayout.setVisibility(View.VISIBLE);
            carListView.setVisibility(View.VISIBLE);
            // The adapter is attached only when there are cars, and it receives the site type
            // along with the list.
            carListView.setAdapter(carAdapter);
            carAdapter.updateData(siteCarList, siteRent.getSiteType());
        }
    }

    @Override
    public void onCarClick(Car car) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", car);
        // siteRent is the current one, so once the detail has loaded this sends the server's
        // version of the site with the chosen car.
        bundle.putSerializable("siterent", siteRent);
        bundle.putString("siteType", siteRent.getSiteType());
        Intent intent = new Intent(this, ConfirmRentActivity.class);
        intent.putExtras(bundle);
        // Request code 100; its RESULT_OK is handled in onActivityResult.
        startActivityForResult(intent, 100);
    }
}
