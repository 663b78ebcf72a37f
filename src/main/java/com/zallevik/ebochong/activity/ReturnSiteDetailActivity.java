/*
 * Shows a rental site's details: it reads a SiteRent passed in the launching intent, then asks the
 * server for that site's current info, optionally filtered by car types. When the response arrives
 * under callback index 1, the parsed SiteRent replaces the one from the intent and showSiteInfo
 * fills the name, address, distance, image carousel and car list. Tapping a car opens
 * ConfirmRentActivity for a result, and a RESULT_OK from it closes this screen with RESULT_OK as
 * well. initViews must create both adapters before the response reaches showSiteInfo.
 */
package com.zallevik.ebochong.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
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

public class ReturnSiteDetailActivity extends BaseActivity implements
		JsonVolleyCallback, CarListAdapter.OnCarClickListener {
	private RollPagerView rollPager;
	private ImageNormalAdapter imageAdapter;
	private TextView callServiceView;
	/**
	 * Filled with one Ads per site image in showSiteInfo and handed to imageAdapter as the
	 * carousel data.
	 */
	private ArrayList<Ads> adsList;
	private RelativeLayout titleLayout;
	private CarListAdapter carAdapter;
	/**
	 * Car types joined by "&carTypeList=" so the string can follow "?carTypeList=" as a repeated
	 * query parameter, e.g. ["A","B"] gives "A&carTypeList=B".
	 */
	private String carTypeQuery;
	/**
	 * Static, so it is shared by every instance of this activity; each showSiteInfo call
	 * overwrites it with the current site's cars.
	 */
	static List<Car> siteCarList = new ArrayList<>();
	/**
	 * Set first from the intent extra "siteRent", then replaced by the server's parsed response.
	 */
	SiteRent siteRent;
	private List<String> carTypeList;

	/**
	 * Starts both lists empty; initViews later replaces carTypeList with the intent extra, which
	 * may be null.
	 */
	public ReturnSiteDetailActivity() {
		adsList = new ArrayList<Ads>();
		carTypeList = new ArrayList<String>();
	}

	private void showSiteInfo() {
		TextView tvSitename = (TextView) findViewById(R.id.tv_site_name);
		TextView tvAddress = (TextView) findViewById(R.id.tv_address);
		tvSitename.setMovementMethod(LinkMovementMethod.getInstance());//高亮
		tvSitename.setText(NumberUtils.emptyIfNull(siteRent.getName()));//站点名称
		tvAddress.setText(NumberUtils.emptyIfNull(siteRent.getAddress()));

		PreferenceStore locInfoStore = PreferenceStore
				.getInstance("map_info");
		// Longitude is read with getStoredValue and latitude with getStoredText; Double.valueOf
		// throws if either stored string is not a number.
		Double longitute = Double.valueOf(locInfoStore
				.getStoredValue("lng"));
		Double latitude = Double.valueOf(locInfoStore
				.getStoredText("lat"));
		Double toLongitude = Double.valueOf(siteRent.getLongitude());
		Double toLatitude = Double.valueOf(siteRent.getLatitude());
		Double distance = CommonUtils.calculateDistance(longitute, latitude,
				toLongitude, toLatitude);
		TextView siteUnUseCar = (TextView) findViewById(R.id.tv_distance);//站点距离设置
		// The distance is turned into a string by concatenation before NumberUtils.formatDistance
		// formats it.
		siteUnUseCar.setText(NumberUtils.formatDistance(distance + ""));
		// For site type "5" the suffix text is appended to the name and both spans cover its 3
		// characters, so the image replaces the text and tapping it opens the rule page. For a
		// 1-character name the text has length 4 and the spans run from 1 to 4. indexOf finds the
		// first match, so a name that already contains the suffix gets the spans on that earlier
		// copy.
		if ("5".equals(siteRent.getSiteType())) {
			String siteinfo = NumberUtils.emptyIfNull(siteRent.getName())
					+ "随易停";
			SpannableString ss = new SpannableString(siteinfo);
			ClickableTextSpan clickSpan = new ClickableTextSpan("随易停");
			ss.setSpan(clickSpan, siteinfo.indexOf("随易停"), siteinfo.indexOf("随易停") + 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			Drawable d = ContextCompat.getDrawable(this, R.drawable.map_suiyi);
			// The drawable spans from px10 to px93 horizontally and from 0 to px30 vertically;
			// CenteredImageSpan draws it in place of the suffix characters.
			d.setBounds((int) (this.getResources()
					.getDimension(R.dimen.px10)), 0, (int) (this.getResources()
					.getDimension(R.dimen.px93)),
					(int) (this.getResources().getDimension(R.dimen.px30)));
			ss.setSpan(new CenteredImageSpan(d), siteinfo.indexOf("随易停"),
					siteinfo.indexOf("随易停") + 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			clickSpan
					.setOnSpanClickListener(new ClickableTextSpan.OnSpanClickListener() {

						@Override
						public void onSpanClick(View widget) {
							Intent intent = new Intent(
									ReturnSiteDetailActivity.this,
									HtmlActivity.class);
							intent.putExtra("url", ApiUrls.lidStayRuleUrl);
							startActivity(intent);
						}
					});
			tvSitename.setText(ss);
			// A transparent highlight keeps the name from being tinted when the span is tapped.
			tvSitename.setHighlightColor(Color.TRANSPARENT);//高亮
			tvSitename.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			// 将随易停  background 为null
			tvSitename.setCompoundDrawables(null, null, null, null);
		}

		// 显示站点图片
		if (siteRent.getImageUrls() != null) {
			// Image names are joined by "|", which split needs escaped as a regex. "a.jpg|b.jpg"
			// gives two pages with dot hints; a single image clears the hint view so no dots
			// appear.
			String[] _siteImages = siteRent.getImageUrls().split("\\|");
			if (_siteImages.length > 1) {
				rollPager.setHintView(new IconHintView(this,
						R.drawable.icon_home_dian02, R.drawable.icon_home_dian01,
						0));
				rollPager.setHintPadding(0, 0, 0,
						(int) getResources().getDimension(R.dimen.px20));
			} else {
				rollPager.setHintView(null);
			}
			for (int i = 0; i < _siteImages.length; i++) {
				Ads ads = new Ads();
				// Each stored name is relative and gets Constants.siteImageUrl as its prefix.
				ads.setPreImg(Constants.siteImageUrl + _siteImages[i]);
				adsList.add(ads);
			}
			imageAdapter.onPageSelected(R.drawable.banner_home_default);
			imageAdapter.setData(this, adsList);
			rollPager.setAdapter(imageAdapter);
		}
		// 显示当前站点可用车辆
		siteCarList = siteRent.getSiteCarList();
		TextView tvEnableCarNum = (TextView) findViewById(R.id.tv_able_car_num);
		// When the response has no car list, the count text and the adapter keep whatever they
		// showed before.
		if (siteCarList != null) {
			tvEnableCarNum
					.setText(NumberUtils.emptyIfNull(siteCarList.size() + ""));
			carAdapter.updateData(siteCarList, siteRent.getSiteType());
		}
	}

	@Override
	public void onCarClick(Car bean) {
		// The car, the whole site and its type travel to ConfirmRentActivity; onActivityResult
		// does not check request code 100.
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean", bean);
		bundle.putSerializable("siterent", siteRent);
		bundle.putString("siteType", siteRent.getSiteType());
		Intent intent = new Intent(ReturnSiteDetailActivity.this,
				ConfirmRentActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 100);
	}

	public void initViews() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must hold "siteRent"; without them this line or the getSiteId call below
		// throws.
		siteRent = (SiteRent) bundle.getSerializable("siteRent");
		// 设置标题栏样式
		titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
		callServiceView = (TextView) findViewById(R.id.tv_call_service);
		callServiceView.setOnClickListener(this);
		// onCreate makes the status bar transparent, so from Lollipop on the title bar gets a top
		// margin equal to the status bar height to stay below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
			FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			localLayoutParams.setMargins(0, statusBarHeight, 0, 0);//值是状态栏的高度
			titleLayout.setLayoutParams(localLayoutParams);
		}
		// 可用车辆
		LinearLayout enableCarsLayout = (LinearLayout) findViewById(R.id.ly_enable_car);
		rollPager = (RollPagerView) findViewById(R.id.view_pager);
		// Initial dot style; showSiteInfo replaces it once the image count is known.
		rollPager.setHintView(new IconHintView(this,
				R.drawable.icon_point_pre, R.drawable.icon_point));
		imageAdapter = new ImageNormalAdapter();
		// May be null, which requestSiteCars treats as no filter.
		carTypeList = getIntent().getStringArrayListExtra("cartypelist");

		ListView carList = (ListView) findViewById(R.id.lv_car);
		carAdapter = new CarListAdapter(this);
		carAdapter.setOnCarClickListener(this);
		carList.setAdapter(carAdapter);

		requestSiteCars(siteRent.getSiteId(), carTypeList);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK from the confirm screen ends this screen too and passes RESULT_OK up to
		// its own caller.
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_call_service:
				CommonUtils.dialServicePhone(this);
				break;
			default:
				break;
		}
	}

	public void onClick_Back(View view) {
		finish();
		// Replaces the default exit animation with activity_pop.
		this.overridePendingTransition(0, R.anim.activity_pop);
	}

	public void onClick_Nav(View view) {
		PreferenceStore mapInfoStore = PreferenceStore
				.getInstance("map_info");

		// Order is user latitude, user longitude, site latitude, site longitude.
		String[] coords = {
				mapInfoStore.getStoredText("lat"),
				mapInfoStore.getStoredValue("lng"),
				siteRent.getLatitude(), siteRent.getLongitude() };
		new NavigationLauncher(this, coords).launch();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return_site_detail);
		// This runs before initViews, which offsets the title bar for the now-transparent status
		// bar.
		CommonUtils.setTransparentStatusBar(this);
		initViews();
	}

	/*****
	 * 数据请求和响应
	 *****/

	private void requestSiteCars(String siteId, List<String> carTypeList) {
		// Reset so a blank or missing list sends no filter.
		carTypeQuery = null;
		if (carTypeList != null && carTypeList.size() > 0) {
			StringBuffer carTypeQueryBuf = new StringBuffer();
			for (int i = 0; i < carTypeList.size(); i++) {
				carTypeQueryBuf.append(carTypeList.get(i));
				if (i < carTypeList.size() - 1) {
					carTypeQueryBuf.append("&carTypeList=");
				}
			}
			carTypeQuery = carTypeQueryBuf.toString();
		}

		// A null or empty list leaves the query null; a list of one empty string gives "", and the
		// blank check skips the parameter in both cases.
		if (!NumberUtils.isBlankOrNull(carTypeQuery)) {
			// Callback index 1 routes the response to handleSiteResponse through onSuccess.
			ApiClient.get(this, ApiUrls.rentSiteInfoById + siteId
					+ "?carTypeList=" + carTypeQuery, null, this, 1);
		} else {
			ApiClient.get(this, ApiUrls.rentSiteInfoById + siteId, null, this, 1);
		}
	}

	/**
	 * 处理站点响应
	 *
	 * @param responseJSON
	 */
	private void handleSiteResponse(JSONObject responseJSON) {
		try {
			int statusCode = responseJSON.getInt(Constants.codeKey);
			// Only status 1 fills the screen; any other code, or a JSON error, leaves the views
			// unfilled.
			if (statusCode == 1) {
				// 站点信息
				siteRent = JsonUtils.fromJson(responseJSON, SiteRent.class);
				showSiteInfo();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(JSONObject responseJSON, int callbackIndex) {
		switch (callbackIndex) {
			case 1:
				handleSiteResponse(responseJSON);
				break;
			default:
				break;
		}
	}

	@Override
	public void onError(VolleyError error, int callbackIndex) {
		// Failures are only logged, so the screen stays without site data.
		Log.d("", "error" + callbackIndex);
	}
}
