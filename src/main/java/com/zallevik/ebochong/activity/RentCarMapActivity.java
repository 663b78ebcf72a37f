/*
 * Shows rental sites on an AMap map, lets the user filter them by car type, and opens a chosen
 * site's detail or navigation. onResume posts a nearby-site request (request code 0), and its
 * reply reaches handleSiteList, which redraws the markers through MapController. SiteReceiver
 * reacts to broadcasts for marker clicks, map taps, moves and zooms, either showing the detail
 * panel or re-requesting sites around the new centre. The car-type panel fetches types once
 * (request code 1) and pages them into a ViewPager of grids; closing it collects the selected ids
 * into cartypelist, which every later site request sends as a filter. The fields rentSite,
 * moveToPoint, ishas and siteinfoisset carry state between these callbacks and the other screens'
 * results.
 */
package com.zallevik.ebochong.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.services.core.PoiItem;
import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.CarTypeEntity;
import com.zallevik.ebochong.Bean.SiteRent;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.cartype.CarTypeAdapter;
import com.zallevik.ebochong.adapter.cartype.MyViewPagerAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.map.MapController;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.DistanceUtils;
import com.zallevik.ebochong.utils.FlipAnimationHelper;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.NavigationLauncher;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.PermissionHelper;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ReceiverUtils;
import com.zallevik.ebochong.utils.SiteDetailPanel;
import com.zallevik.ebochong.utils.SlideAnimHelper;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;
import com.tencent.stat.StatService;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the Volley callback for both requests, told apart by request code 0 for sites and 1 for
 * car types; onTouch opens the site detail when the finger lifts.
 */
@SuppressLint("InflateParams")
public class RentCarMapActivity extends BaseActivity implements JsonVolleyCallback, View.OnTouchListener {
	
	private MapView mapView;	// 地图视图
	private AMap aMap;	// 地图对象

	private LinearLayout dialogLayout;
	/**
	 * The site whose detail is shown, set from the launching intent or from a marker-click
	 * broadcast; navigation and the detail screen both read it.
	 */
	SiteRent rentSite;
	/**
	 * When true, onResume skips binding the map and the next site list moves the camera to
	 * rentSite if that site is in it; handleSiteList clears it.
	 */
	Boolean moveToPoint=false;//是否移动到指定站点
	
	private MapController mapController;// 地图管理类

	private SiteReceiver siteReceiver;	// 广播接收者
	/**
	 * Reassigned on every onResume; holds the user's lat/lng and the centre and distance written
	 * after a map move.
	 */
	private PreferenceStore maplocal;
	
	private SlideAnimHelper slideAnimHelper;
	private boolean isNetConnect;//是否有网络
	private LinearLayout llselect;	// 选择某地方
	
	/**
	 * Ids of the selected car types, rebuilt in setCarType; an empty list means no filter is sent
	 * with site requests.
	 */
	private List<String> cartypelist = new ArrayList<String>();
	/**
	 * Replaced wholesale by the parsed car-type response; the pager adapters read these same
	 * entity objects.
	 */
	List<CarTypeEntity> carTypeList = new ArrayList<CarTypeEntity>();
	
	/**
	 * Equals ceil(type count / pagerSize), e.g. 13 types with 6 per page give 3 pages.
	 */
	private int page;	// 车型总页数
	private ImageView[] indicator;
	private LinearLayout points;	// 记录选择车型的页码点的布局
	private ViewPager viewPager;	// 车型视图
	private List<View> listView;	// 车型分页视图
	private List<CarTypeEntity> allCarType = new ArrayList<CarTypeEntity>();	// 临时过渡集合
	private boolean cartypelistisopen;	// 车型选择界面是否展开
	private int pagerSize = 6;	// 车型视图页，item数
	private FrameLayout framecartypelist;	// 车型布局框架
	private FrameLayout layoutfiltrate;		// 地图过滤，定位按钮层
	private Button btntype;
	private ImageView iv_cartype;
	private ImageView ivlocation;
	ImageView btnnav;

	/**
	 * Set after the first successful car-type reply, so later openings reuse carTypeList instead
	 * of requesting again.
	 */
	private boolean cartypelistisinit;//车型类型是否初始化
	/**
	 * Together with ishas, holds a point picked on the search or list screen until the camera has
	 * moved there.
	 */
	private PoiItem poiItem;
	private boolean ishas;
	/**
	 * Negative Y offset that lifts the filter and location layer above the detail panel.
	 */
	private int linkAnimHeight;
	/**
	 * Whether the extra height for a long site name or address has already been added when
	 * measuring the detail panel.
	 */
	private boolean siteinfoisset=false;

	SiteDetailPanel siteDetailPanel = null;

	// 选择站点返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; the search and list screens both return with
		// request code 101, and any other code closes this screen with OK as well.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 101) {
				// Cleared so the next detail panel is measured again with the extra-height
				// allowance.
				siteinfoisset=false;
				if(data==null)
					return;
				try {
					// A missing extras bundle throws here, and the catch below swallows it.
					poiItem = data.getExtras().getParcelable("poiItem");

					ishas=true;
					// Android calls this before onResume, which then requests sites;
					// handleSiteList moves to the point once more and only then clears ishas.
					moveToPoiItem();

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				this.setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// Opens the detail screen with the site and the current filter, then closes the panel
			// and car-type list and sets moveToPoint so that coming back keeps the camera and
			// recentres on this site.
			case R.id.ll_rent_site:
				Intent mapIntent=new Intent(RentCarMapActivity.this,RentSiteDetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("siteRent",rentSite);
				bundle.putStringArrayList("cartypelist", (ArrayList<String>) cartypelist);
				mapIntent.putExtras(bundle);
				startActivity(mapIntent);
				overridePendingTransition(R.anim.activity_push, 0);
				resetMapState();
				iv_cartype.setImageResource(R.drawable.select_car_type);
				framecartypelist.setVisibility(View.GONE);
				moveToPoint=true;
			break;
			case R.id.ll_select: // 搜索站点
				Intent intent = new Intent(this, NearbySiteSearchActivity.class);
				startActivityForResult(intent, 101);
				break;
			case R.id.btn_type_select:
			// Both controls toggle the list; the first opening only sends the request, and
			// onSuccess then builds and shows the list.
			case R.id.iv_select_cartype:
				resetMapState();
				if (!cartypelistisopen) {
					if(!cartypelistisinit)
						onRequestCarTypeList();
					else {
						showCarList();
					}
					cartypelistisopen=true;
					iv_cartype.setVisibility(View.GONE);

				} else{//收缩
					hideCarList();

				}
				break;

			case R.id.iv_rent_nav:
				// Order is user latitude, user longitude, site latitude, site longitude.
				String start[] = { maplocal.getStoredText("lat"),
						maplocal.getStoredValue("lng"),
						rentSite.getLatitude(),
						rentSite.getLongitude() };
				new NavigationLauncher(this, start).launch();
				// The panel is collapsed only when the stored navigation mode is non-zero.
				if (PreferenceStore.getInstance("map_info").getNavigationMode() != 0)
					resetMapState();
				break;
			case R.id.iv_location:// 点击定位图标
				// Uses the network state captured at the last onResume.
				mapController.focusOnLocation(isNetConnect);
				break;
		}
	}

	public void onClick_Back(View v) {
		finish();
	}
	
	/**
	 * Opens the site list with request code 101, so a picked site comes back through the same path
	 * as a search result.
	 */
	public void onClick_List(View v) {
		resetMapState();
		iv_cartype.setVisibility(View.VISIBLE);
		Intent intent = new Intent(this, NearbySiteListActivity.class);
		startActivityForResult(intent, 101);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rent_car_map);

		StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.white), true);

		initViews();
		// The MapView must get its lifecycle calls, starting here with the saved state, so the map
		// can restore and render.
		mapView.onCreate(savedInstanceState);
		mapController = new MapController(this, MapController.modeRent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if (siteReceiver != null) {
			// Pairs with the registration done in initViews.
			this.unregisterReceiver(siteReceiver);
		}
		mapController.destroyLocationClient();
		mapController.release();
		if(slideAnimHelper!=null){
			slideAnimHelper.release();
			FlipAnimationHelper.release();
		}
		if(siteDetailPanel!=null)
			siteDetailPanel.hide();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		StatService.onPause(this);
		StatService.trackEndPage(this, "RentMap onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The mode is static and shared, so each resume sets it to rent mode again before
		// MapController is used.
		MapController.currentMode=MapController.modeRent;								// 设置租车模式
		// 注册MTA事件
		StatService.onResume(this);
		StatService.trackBeginPage(this, "RentMapActivity");
		maplocal = PreferenceStore.getInstance("map_info");
		isNetConnect = CommonUtils.isNetworkConnected(this);							// 判断是否有网络
		mapView.onResume();
		// Normally already set by initViews; kept as a guard before the map is bound.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		if (isNetConnect) {
			 // After returning from the detail screen the map is not rebound, so the camera stays
			 // where the user left it.
			 if (!moveToPoint)
				mapController.bindMap(aMap);
			// Searches a radius of "10000" around the stored user position with the current
			// car-type filter.
			onRequestSiteList(maplocal.getStoredText("lat"),
					maplocal.getStoredValue("lng"), "10000", cartypelist);
		} else {// 没有网络
			// Offline: falls back to the last known location and any picked point, with no site
			// request.
			mapController.moveToLastLocation(aMap);
			moveToPoiItem();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (slideAnimHelper == null) {

		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Only the lift event opens the detail; returning true consumes every event, so down and
		// move events go no further.
		if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			Intent mapIntent=new Intent(RentCarMapActivity.this,RentSiteDetailActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("siteRent",rentSite);

			bundle.putStringArrayList("cartypelist", (ArrayList<String>) cartypelist);
			mapIntent.putExtras(bundle);
			startActivity(mapIntent);
			overridePendingTransition(R.anim.activity_push, 0);
			resetMapState();
			iv_cartype.setImageResource(R.drawable.select_car_type);
		}
		return true;
	}

	private void onRequestCarTypeList() {
		ApiClient.get(this, ApiUrls.findOperationCarType, null, this, 1);
	}

	private void resetMapState() {
		// Clears the marker selection and, if the detail panel is visible, collapses it and hides
		// the navigation button that belongs to it.
		mapController.clearSelection();
		if (dialogLayout != null) {
			if (slideAnimHelper!=null&& dialogLayout.isShown()) {
				slideAnimHelper.collapseAgain();
				btnnav.setVisibility(View.GONE);
			}
		}
	}

	private void resetCarTypeList() {
		cartypelistisopen = false;
		iv_cartype.setImageResource(R.drawable.select_car_type);
		iv_cartype.setVisibility(View.GONE);
		framecartypelist.setVisibility(View.GONE);
	}

	/**
	 * Dispatches on the "name" extra of broadcasts sent with action "com.ebochong.broad".
	 */
	class SiteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra("name");
			if (action.equals(MapController.rentClickEvent)) {
				// Any open panel is collapsed first, so the new site's panel expands from a closed
				// state.
				if (dialogLayout.isShown()) {
					slideAnimHelper.collapseAgain();
					btnnav.setVisibility(View.GONE);
				}
				rentSite = (SiteRent) intent
						.getSerializableExtra("siteBean");
				showSiteDetail();
			} else if(action.equals("mapClick")){
				resetMapState();
				iv_cartype.setVisibility(View.VISIBLE);
				cartypelistisopen=false;
				iv_cartype.setImageResource(R.drawable.select_car_type);
				if(framecartypelist.isShown()){
					cartypelistisopen=false;
					hideCarList();
				}
			} else if (action.equals("moveMap")) {
				// The cast truncates the on-screen distance to a whole number.
				double distance=(int) mapController.getViewDistance(mapView);
				String lat = maplocal.getStoredText("moveLocLat");
				String lng = maplocal.getStoredValue("moveLocLng");
				int zoomFlag;
				if(distance<1){
					zoomFlag=-1;
				}else if(distance==1){
					zoomFlag=0;
				}else{
					zoomFlag=1;
				}
				String dis = maplocal.getStoredValue("moveDistance");
				// The request uses the stored move distance rather than the value computed above,
				// e.g. "250" sends a request and "80" does not.
				if (Double.parseDouble(dis)>100) {
					onRequestSiteList(lat, lng, dis, cartypelist);
				}
			} else if (action.equals("zoomMap")) {
				double distance=(int) mapController.getViewDistance(mapView);
				String lat = maplocal.getStoredText("moveLocLat");
				String lng = maplocal.getStoredValue("moveLocLng");
				if(distance>100){
					// The truncated view distance becomes the radius, e.g. 1534.7 is sent as
					// "1534"; views of 100 or less send nothing.
					onRequestSiteList(lat, lng,((int)distance)+"", cartypelist);
				}
			}
		}
	}
	
	/**
	 * 隐藏车型选择列表
	 */
	private void hideCarList() {
		// Slides the panel from its current offset down by its own height; only when the animation
		// ends is the list hidden and the filter applied through setCarType, so closing the list
		// is what re-queries sites.
		int dy = (int) framecartypelist.getTranslationY();
		final ObjectAnimator animator = ObjectAnimator.ofFloat(framecartypelist,
				"translationY", new float[] { dy, framecartypelist.getHeight() });
		animator.setDuration(400);
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				framecartypelist.setVisibility(View.GONE);
				iv_cartype.setVisibility(View.VISIBLE);
				cartypelistisopen = false;

				setCarType();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		animator.start();
	}
	
	/**
	 * 显示车型选择列表
	 */
	private void showCarList() {
		// Views are looked up on every opening; any failure while building pages is only printed.
		try {
			framecartypelist.setVisibility(View.VISIBLE);
			viewPager = (ViewPager) findViewById(R.id.viewpager_cartype);
			points = (LinearLayout) findViewById(R.id.points);
			setContentListView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 设置数据 */
	private void setContentListView() {
		// allCarType shares the same list object as carTypeList, so every page adapter works on
		// one set of entities.
		allCarType = carTypeList;
		double number= allCarType.size();
		double cout = pagerSize;
		// E.g. 7 types give ceil(7/6) = 2 pages; an empty list gives 0 pages and no grids.
		page= (int) Math.ceil(number * 1.0 / cout);
		listView = new ArrayList<View>();
		for (int i = 0; i < page; i++) {
			GridView gridView = (GridView) View.inflate(RentCarMapActivity.this, R.layout.item_select_cartype, null);
			// Each page's adapter gets the whole list plus its page index and page size to pick
			// its own slice.
			CarTypeAdapter ga = new CarTypeAdapter(RentCarMapActivity.this, allCarType, i,pagerSize);
			gridView.setAdapter(ga);
			listView.add(gridView);
		}

		MyViewPagerAdapter ma = new MyViewPagerAdapter(listView);
		viewPager.setAdapter(ma);
		indicator = new ImageView[page];
		points.removeAllViews();
		// Dots appear only for more than one page, with the first one enabled to match page 0.
		if (page > 1) {
			points.setVisibility(View.VISIBLE);
			for (int i = 0; i < page; i++) {
				indicator[i] = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
				if (i != 0) {
					params.leftMargin = 8;
				}
				indicator[i].setLayoutParams(params);
				indicator[i].setBackgroundResource(R.drawable.ad_selector_dot);
				if (i == 0) {
					indicator[i].setEnabled(true);
				} else {
					indicator[i].setEnabled(false);
				}
				points.addView(indicator[i]);
			}
		} else {
			points.setVisibility(View.GONE);
		}
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setIndicator();
			}
		});

		// 为车型选择布局设置动画
		framecartypelist.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// 一旦布局加载完毕 删除全局布局监听
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							framecartypelist.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							framecartypelist.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
						int dy = framecartypelist.getMeasuredHeight();
						final ObjectAnimator animator = ObjectAnimator.ofFloat(framecartypelist,
								"translationY", new float[] { dy, 0 });
						animator.setDuration(400);
						animator.start();
					}
				});
	}

	private void showSiteDetail() {
		if(rentSite==null)
			return ;
		// Closes the car-type list so it does not overlap the detail panel.
		resetCarTypeList();
		siteDetailPanel = SiteDetailPanel.create(dialogLayout);
		siteDetailPanel.show(rentSite);
		// The computed distance is rounded to two decimals before NumberUtils formats it for
		// display.
		DecimalFormat df = new DecimalFormat("0.00");
		String SBlng = maplocal.getStoredValue("lng");
		String SBlat = maplocal.getStoredText("lat");
		String distance = DistanceUtils.calculateDistance(SBlng, SBlat, rentSite.getLongitude(),
				rentSite.getLatitude());
		String realDis = df.format(new BigDecimal(distance));
		realDis = NumberUtils.formatDistance(realDis);
		TextView number = (TextView)findViewById(R.id.tv_distance);
		number.setText(realDis);
		dialogLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// 一旦布局加载完毕 删除全局布局监听
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					dialogLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else
					dialogLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				// Measured after layout; on the first measurement it adds px30 per extra line,
				// e.g. a 40-char name (2) and a 20-char address (1) add 3 × px30.
				int dialogHeight = dialogLayout.getMeasuredHeight();
				if(!siteinfoisset){
					int namelinenum= rentSite.getName().length()/16;
					int addlinenum=rentSite.getAddress().length()/18;
					dialogHeight=dialogHeight+(int)getResources().getDimension(R.dimen.px30)*(namelinenum+addlinenum);
				}
				siteinfoisset=true;
				// E.g. panel height 400 and filter layer 200 give −|400 − 100| = −300.
				linkAnimHeight = -Math.abs(dialogHeight - layoutfiltrate.getMeasuredHeight() / 2);
				// A 10 ms animation to one constant value places the layer at the offset almost at
				// once.
				ObjectAnimator animator = ObjectAnimator.ofFloat(layoutfiltrate, "translationY", new float[] {
						linkAnimHeight, linkAnimHeight, linkAnimHeight });
				animator.setDuration(10);
				animator.start();
				btnnav.setVisibility(View.VISIBLE);
				slideAnimHelper = SlideAnimHelper.getInstance(layoutfiltrate, dialogLayout, linkAnimHeight, null);
			
				// The panel is expanded only if it is not already on screen.
				if (dialogLayout.isShown())
					return;
				if(!dialogLayout.isShown())
					slideAnimHelper.expandAgain();

			}
		});

	}
	
	/**
	 * 收集选中的车型并重新查询附近站点
	 */
	private void setCarType() {
		// Rebuilds the filter from the entities' selection flags, then searches 10000 around the
		// user with it.
		cartypelist.clear();
		for(int i=0;i<carTypeList.size();i++){
			if(carTypeList.get(i).isSelect()){
				cartypelist.add(carTypeList.get(i).getId());
			}
		}
		onRequestSiteList(maplocal.getStoredText("lat"),
		maplocal.getStoredValue("lng"), "10000", cartypelist);
		
		this.framecartypelist.setVisibility(View.GONE);
		// The next panel shown will be measured again with the extra-height allowance.
		siteinfoisset=false;
	}

      private void moveToPoiItem() {
	         // Acts only while a picked point is pending; adds its marker and centres the camera
	         // on it.
	         if (ishas) {
				if (poiItem != null) {
					mapController.addPoiMarker(poiItem);
			mapController.moveCameraTo(poiItem.getLatLonPoint().getLatitude(),
						poiItem.getLatLonPoint().getLongitude());
				}
			}
      }
	
	/**
	 * 设置车型布局是点的标记
	 */
	private void setIndicator() {
		// Enables only the dot of the current page and disables all the others.
		int currentPage = viewPager.getCurrentItem() % page;
		// 遍历灰点
		for (int i = 0; i < points.getChildCount(); i++) {
			View view = points.getChildAt(i);// 获取每个灰点
			view.setEnabled(i == currentPage);
		}
	}
	
	public void initViews() {
		// Extras are present when another screen opens this map on a given site; isMoveToPoint
		// defaults to false.
		if (this.getIntent().getExtras() != null) {
			rentSite = (SiteRent) this.getIntent().getExtras().getSerializable("siteRent");
			moveToPoint=this.getIntent().getExtras().getBoolean("isMoveToPoint", false);
		}
		mapView = (MapView) findViewById(R.id.map);
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		dialogLayout = (LinearLayout) findViewById(R.id.dialog_rent_site);
		llselect = (LinearLayout) findViewById(R.id.ll_select);
		LinearLayout llrent= (LinearLayout) findViewById(R.id.ll_rent_site);
		btnnav = (ImageView) findViewById(R.id.iv_rent_nav);
		layoutfiltrate = (FrameLayout) findViewById(R.id.iclu_filtrate);
		framecartypelist = (FrameLayout) findViewById(R.id.layout_car_type);
		ivlocation = (ImageView) findViewById(R.id.iv_location);
		btntype = (Button) findViewById(R.id.btn_type_select);
		iv_cartype = (ImageView) findViewById(R.id.iv_select_cartype);
		iv_cartype.setVisibility(View.VISIBLE);
		btntype.setOnClickListener(this);
		ivlocation.setOnClickListener(this);
		btnnav.setOnClickListener(this);
		llselect.setOnClickListener(this);
		iv_cartype.setOnClickListener(this);
		siteReceiver = new SiteReceiver();
		// The receiver lives as long as the activity and is unregistered in onDestroy.
		ReceiverUtils.registerReceiver(this, siteReceiver, "com.ebochong.broad");
		llrent.setOnClickListener(this);
	}

	@Override
	public void onSuccess(JSONObject response, int requestCode) {
		// The loading dialog is dismissed for either request before the reply is handled.
		LoadingDialog.dismissLoading(this);
		switch (requestCode) {
			case 0 : 	// 查询附近站点信息
				// A fresh site list resets the UI: panel hidden, car-type list marked closed, and
				// the extra-height flag cleared.
				resetMapState();
				iv_cartype.setVisibility(View.VISIBLE);
				iv_cartype.setImageResource(R.drawable.select_car_type);
				cartypelistisopen=false;
				dialogLayout.setVisibility(View.GONE);
				siteinfoisset=false;
				handleSiteList(response);
				break;
		
			case 1 : 	// 查询车型信息
				// Flagged first so later toggles reuse the list; the parsed list replaces the old
				// one before the pages are built.
				cartypelistisinit=true;
				carTypeList.clear();
				carTypeList = JsonUtils.parseList(response, CarTypeEntity.class);
				showCarList();
				break;

		}
	}

	private void handleSiteList(JSONObject response) {
		try {
			// Code 1 redraws the markers and code 0 clears them; any other code leaves the markers
			// as they are and list null.
			int code = response.getInt(Constants.codeKey);
			ArrayList<SiteRent> list = null;
			if (code == 1) {	// 查询成功
				list = JsonUtils
						.parseList(response, SiteRent.class);
				mapController.updateRentMarkers(list);
			} else if (code == 0) {
				mapController.clearMarkers();
			}
			// moveToPoint is used up here even if the site is missing; the camera moves only when
			// rentSite's id is in the returned list.
			if(moveToPoint) {
				moveToPoint=false;
				for(int j=0;list!=null&&j<list.size();j++){
				if(list.get(j).getSiteId().equals(rentSite.getSiteId())){
					mapController.moveCameraTo(Double.parseDouble(rentSite.getLatitude()),
							Double.parseDouble(rentSite.getLongitude()));
					break;
				}
				}
				
			}
			// ishas is cleared after the move, so only the first site list after a POI is chosen
			// moves the camera to it.
			moveToPoiItem();
			ishas=false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(VolleyError error, int requestCode) {
		LoadingDialog.dismissLoading(this);
		switch (requestCode) {
			case 0 : 	// 查询附近站点信息
				// Site request failed; existing markers are left untouched.
				ToastUtil.showToast(this, "获取站点失败");
				break;
			case 1 : 	// 查询车型信息
				// The list was marked open before the request, so it is reset and the toggle
				// button shown again.
				cartypelistisopen=false;
				iv_cartype.setVisibility(View.VISIBLE);
				ToastUtil.showToast(this, "获取车型失败");
				break;
		}
	}

	/**
	 * 获取附近租车站点信息
	 * 
	 * @param lat
	 *            纬度
	 * @param lng
	 *            经度
	 */
	private void onRequestSiteList(String lat, String lng, String distance, List<String> cartypelist) {
		try {
			// Without stored coordinates no request is sent; the toast appears only when the
			// phone's location service is off.
			if (NumberUtils.isBlankOrNull(lat) || NumberUtils.isBlankOrNull(lng)) {
				PermissionHelper permissionHelper = new PermissionHelper(this);
				if (!permissionHelper.isLocationServiceEnabled())
					ToastUtil.showToast(this, "请开启手机的位置服务");
				return;
			}
			JSONObject js = new JSONObject();
			js.put("lat", lat);
			js.put("lng", lng);
			js.put("kil", distance);
			js.put("pageNo", 1);
			// The request always asks for page 1 with pageSize 0.
			js.put("pageSize", 0);
			// The carTypeList field is added only when at least one type is selected.
			if (cartypelist != null && cartypelist.size() > 0) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < cartypelist.size(); i++) {
					array.put(cartypelist.get(i));
				}
				js.put("carTypeList", array);
			}
			ApiClient.post(this, ApiUrls.rentSiteList, js, this, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
