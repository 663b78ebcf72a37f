/*
 * Screen for finding sites by name, opening the user's saved home and "ctd" sites, and starting a
 * reservation or navigation for a chosen site. onResume reads stored addresses and the session
 * key, then requests the user's preference (callback id 0); that reply updates the labels and
 * looks up each address by name (id 1) to fill homeSite and ctdSite. A reserve click either routes
 * to the screen for an open order or fetches reserve options (id 2) and shows ReserveOrderDialog.
 * Completing the dialog posts the reservation (id 3), and the reply either ends with a toast or
 * opens PayActivity.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.ReserveBean;
import com.zallevik.ebochong.Bean.Site;
import com.zallevik.ebochong.Bean.UserPreference;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.listener.CompleteListener;
import com.zallevik.ebochong.listener.SiteListener;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.base.MyApplication;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.BindId;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.NavigationLauncher;
import com.zallevik.ebochong.utils.ActivityUtils;
import com.zallevik.ebochong.callback.ResponseCallback;
import com.zallevik.ebochong.view.ReserveOrderDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于选择收藏点
 */
public class SelectIndexPointActivity extends BaseActivity implements
		View.OnKeyListener, View.OnTouchListener, JsonVolleyCallback, SiteListener,
		CompleteListener {

	// 返回
	@BindId(id = R.id.ll_return)
	private LinearLayout returnLayout;
	// 删除
	@BindId(id = R.id.iv_delete)
	private ImageView deleteIcon;
	// 搜索框
	@BindId(id = R.id.et_select_condition)
	private EditText searchEditText;
	// 搜索结果
	@BindId(id = R.id.lv_list_to_find)
	private ListView resultListView;
	// 查找失败
	@BindId(id = R.id.ll_load_failed)
	private LinearLayout loadFailedLayout;
	// 软键盘管理器
	private InputMethodManager inputMethodManager;
	// 设置常用地址
	@BindId(id = R.id.ll_home_site)
	private LinearLayout homeSiteLayout;
	/**
	 * Row for the second saved address; onClick handles it the same way as the home row, with
	 * "ctd" in place of "home".
	 */
	@BindId(id = R.id.ll_ctd_site)
	private LinearLayout ctdSiteLayout;
	// 设置常用地址界面
	@BindId(id = R.id.tv_home_address)
	private TextView homeAddressText;
	@BindId(id = R.id.tv_ctd_address)
	private TextView ctdAddressText;
	/**
	 * Saved address names, compared exactly against site names returned by the id 1 lookup to
	 * decide which field a site fills.
	 */
	private String homeAddress;
	private String ctdAddress;
	/**
	 * Stays null until an id 1 lookup returns a matching name; clicking a filled row while it is
	 * null only shows a network toast.
	 */
	private Site homeSite;
	private Site ctdSite = null;
	// 是否登录SessionKey
	private String sessionKey = "";
	// 共享参数管理类
	private PreferenceStore sharedPrefs;
	/**
	 * Holds the same session key as sessionKey; this one only decides whether onResume loads the
	 * user preference, while sessionKey gates the login check in onClick.
	 */
	private String userToken;
	/**
	 * Set by onReserveClick and onSiteSelected; submitReservation and the dialog read it, so a
	 * site must be chosen before reserving.
	 */
	Site selectedSite;
	/**
	 * Built in handleReserveResponse; submitReservation and handlePayResponse read it, so they
	 * rely on a dialog having been created first.
	 */
	ReserveOrderDialog reservePopup;
	/**
	 * Replaced with a freshly parsed list on each reserve-info reply.
	 */
	private ArrayList<ReserveBean> reserveBeans = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_index_point_activity);// 界面布局
		StatusBarCompat.setStatusBarColor(this,
				ContextCompat.getColor(this, R.color.white), true);
		// Must run after setContentView so the BindId fields find their views; the two setup calls
		// below use those fields.
		ActivityUtils
				.bindViews(this);// 绑定控件
		// 初始化搜索框
		initSearchListeners();
		// 设置监听器
		setClickListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
		// Clears the "home" and "ctd" keys from the store obtained in onResume.
		sharedPrefs.remove("home");
		sharedPrefs.remove("ctd");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 隐藏键盘
		if (getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The store is fetched again on every resume, so an address chosen in
		// ChooseUseAddressActivity shows when the user comes back.
		sharedPrefs = PreferenceStore.getInstance(
				"login_info");
		// Stored addresses are shown first; the server preference reply may later replace them.
		if (!TextUtils.isEmpty(sharedPrefs.getHomeAddress())) {
			homeAddress = sharedPrefs.getHomeAddress();
			homeAddressText.setText(homeAddress);
			lookupSiteByAddress(homeAddress);
		}
		if (!TextUtils.isEmpty(sharedPrefs.getCompanyAddress())) {
			ctdAddress = sharedPrefs.getCompanyAddress();
			ctdAddressText.setText(ctdAddress);
			lookupSiteByAddress(ctdAddress);
		}
		userToken = sharedPrefs.getSessionKey();
		sessionKey = sharedPrefs.getSessionKey();
		// 是否登录标记
		if (!TextUtils.isEmpty(userToken))
			loadUserPreference();
	}

	/**
	 * 查询用户默认家、公司地址
	 */
	private void loadUserPreference() {
		// Id 0 routes the reply to the first case of onSuccess.
		ApiClient.get(this, ApiUrls.USER_PREFERENCE, null, this, 0);
	}

	/**
	 * 初始化搜索栏组件
	 */
	public void initSearchListeners() {
		// 输入法
		inputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		// EditText 监听
		searchEditText.addTextChangedListener(new TextWatcher() {
			// Every text change sends a new search request, so typing a word fires one request per
			// keystroke.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 查找站点
				searchSites();
				// 弹出键盘
				inputMethodManager
						.showSoftInput(searchEditText,
								InputMethodManager.SHOW_FORCED);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// EditText 退格键监听
		searchEditText.setOnKeyListener(this);
	}

	/**
	 * 查询常用地址对应的站点
	 */
	private void lookupSiteByAddress(String siteName) {
		// Nothing is sent for a null or empty name.
		if (siteName == null || "".equals(siteName)) {
			return;
		}

		try {
			// The name becomes a URL path segment, so it is trimmed and encoded; UTF-8 is
			// supported on every Java platform, so the catch does not run in practice.
			siteName = URLEncoder.encode(siteName.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Id 1 makes onSuccess match the returned sites against homeAddress and ctdAddress.
		ApiClient.get(this, ApiUrls.SITE_BY_NAME + "/" + siteName, null, this, 1);
	}

	/**
	 * 提交预约信息
	 */
	public void submitReservation() {
		PreferenceStore userPerferData = PreferenceStore.getInstance(
				"login_info");
		// Without a stored car number a toast is shown and no request is sent.
		final String numberPlate = userPerferData.getCarNo();
		if (numberPlate == null || numberPlate.length() == 0) {
			Toast.makeText(this, R.string.tips_nocar, Toast.LENGTH_SHORT).show();
			return;
		}
		final JSONObject postparams = new JSONObject();
		try {
			postparams.put("carNo", numberPlate);
			// Reads selectedSite and the dialog's selected option, both of which must already
			// exist.
			postparams.put("siteCode", selectedSite.getSiteCode());
			// org.json removes a key when put with null, so parkCode and version are left out of
			// the body.
			postparams.put("parkCode", null);
			postparams.put("reserveTime", reservePopup.getSelectedReserve().getReserveTime());
			postparams.put("feeRule", reservePopup.getSelectedReserve().getFeeRule());
			postparams.put("version", null);
			// Id 3 routes the reply to handlePayResponse.
			ApiClient.post(this, ApiUrls.ADD_RESERVATION, postparams, this, 3);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置点击事件监听器
	 */
	public void setClickListeners() {
		returnLayout.setOnClickListener(this);
		deleteIcon.setOnClickListener(this);
		homeSiteLayout.setOnClickListener(this);
		ctdSiteLayout.setOnClickListener(this);
	}

	/**
	 * 填充搜索数据
	 */
	public void searchSites() {
		String keyWord = searchEditText.getText().toString();

		// An empty field sends nothing; the old results stay until the delete icon or the DEL key
		// clears them.
		if (!keyWord.equals("")) {
			String siteName = "";
			try {
				siteName = URLEncoder.encode(searchEditText.getText()
						.toString().trim(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Results go to a separate ResponseCallback that holds the list, the failure layout
			// and the trimmed keyword, not to this activity's onSuccess.
			ApiClient.get(this, ApiUrls.SITE_BY_NAME
					+ "/" + siteName, null, new ResponseCallback(2,this,new View[]{resultListView,loadFailedLayout}, new String[]{searchEditText.getText().toString().trim()}), 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回MainActivity
		case R.id.ll_return: {
			finish();
			break;
		}
		// 清除输入框
		case R.id.iv_delete: {
			// Clearing the text also fires onTextChanged, but searchSites sends nothing for an
			// empty keyword.
			searchEditText.setText("");
			resultListView.setAdapter(null);
			break;
		}
		// 设置常用地点 - 家
		case R.id.ll_home_site: {
			// With no session key the user is sent to LoginActivity first.
			if (sessionKey == null || "".equals(sessionKey)) {// 未登录跳转登录界面
				Intent intent = new Intent(this,LoginActivity.class);
				startActivityForResult(intent, 0);
			} else {
				// The label still holding the placeholder text means no address is set, so the
				// chooser opens with jumpType "home".
				if (homeAddressText.getText().toString().equals("点击添加")) {
					Intent intent = new Intent(this,
							ChooseUseAddressActivity.class);
					intent.putExtra("jumpType", "home");
					startActivity(intent);
				} else {
					if (homeSite != null) {
						Intent intent = new Intent(this,
								SiteDetailActivity.class);
						Bundle data = new Bundle();
						data.putSerializable("siteBean", this.homeSite);
						intent.putExtras(data);
						startActivity(intent);
					} else {
						ToastUtil.show(this,
								"获取站点信息失败，请检查网络");
					}

				}

			}
			break;
		}
		case R.id.ll_ctd_site: {
			if (sessionKey == null || "".equals(sessionKey)) {// 未登录跳转登录界面
				Intent intent = new Intent(this,LoginActivity.class);
				startActivityForResult(intent, 0);
			} else {
				if (ctdAddressText.getText().toString().equals("点击添加")) {
					Intent intent = new Intent(this,
							ChooseUseAddressActivity.class);
					intent.putExtra("jumpType", "ctd");
					startActivity(intent);
				} else {
					if (ctdSite != null) {
						Intent intent = new Intent(this,
								SiteDetailActivity.class);
						Bundle data = new Bundle();
						data.putSerializable("siteBean", this.ctdSite);
						intent.putExtras(data);
						startActivity(intent);
					} else {
						ToastUtil.show(this,
								"获取站点信息失败，请检查网络");
					}
				}
			}
			break;
		}
		}
	}

	/**
	 * 删除 EditText 有内容时，情况搜索结果list
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// 点击删除按钮
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			// DEL on an already empty field clears the list; returning false lets the EditText
			// still handle the key.
			if (searchEditText.getText().toString().equals("")) {
				resultListView.setAdapter(null);
			}
		}
		return false;
	}

	/**
	 * 监听软键盘
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns the hide result, so the touch counts as consumed only when a keyboard was
		// hidden; with no focus it returns true.
		if (getCurrentFocus() != null) {
			return inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		} else {
			return true;
		}
	}

	@Override
	public void onSuccess(JSONObject response, int callBackId) {
		switch (callBackId) {
		// 查询用户默认家、公司地址
		case 0:
			try {
				if (response != null) {
					// Only code 1 is treated as success; any other code leaves the labels
					// unchanged.
					int code = response.getInt("code");
					if (code == 1) {
						UserPreference userPreference = JsonUtils
								.parseObject(response,
										UserPreference.class);
						if (userPreference == null) {
							return;
						}
						homeAddress = userPreference.getHomeSiteName();
						ctdAddress = userPreference.getCompanySiteName();
						// A name that is null or empty leaves its label as it was.
						if (!TextUtils.isEmpty(homeAddress)) {
							homeAddressText.setText(homeAddress);
							lookupSiteByAddress(homeAddress);
						}
						if (!TextUtils.isEmpty(ctdAddress)) {
							ctdAddressText.setText(ctdAddress);
							lookupSiteByAddress(ctdAddress);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// 查询对应地址站点信息
		case 1:
			try {
				if (response != null) {
					int code = response.getInt("code");
					if (code == 1) {
						ArrayList<Site> sites = JsonUtils
								.parseList(response, Site.class);
						if (sites == null) {
							return;
						}
						// A site whose name equals homeAddress fills homeSite; if both addresses
						// share a name, only homeSite is set.
						for (Site site : sites) {
							if (site.getSiteName().equals(homeAddress)) {
								homeSite = site;

							} else if (site.getSiteName().equals(ctdAddress)) {
								ctdSite = site;
							}
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			handleReserveResponse(response);
			break;
		case 3:
			handlePayResponse(response);
			break;
		default:
			break;
		}
	}

	/**
	 * Errors are ignored, so a failed lookup leaves homeSite or ctdSite null.
	 */
	@Override
	public void onError(VolleyError error, int callBackId) {

	}

	private void requestSiteDetail(String detailSiteId) {
		ApiClient.get(this, ApiUrls.SITE_RESERVE_INFO
				+ "/" + detailSiteId, null, this, 2);
	}

	/**
	 * 预约站点
	 */
	@Override
	public void onReserveClick(Site site) {
		this.selectedSite = site;
		// An open order whose type is not "3" takes priority over a new reservation.
		if (MyApplication.hasOrder
				&& !MyApplication.currentOrder.getType().equals("3")) {
			// 有未完成订单时按订单状态跳转
			routeByOrderStatus(false, site);
		} else {
			requestSiteDetail(site.getSiteId());
		}
	}

	/**
	 * 解析预约信息对象
	 * 
	 * @param response
	 */
	private void handleReserveResponse(JSONObject response) {
		try {
			int code = response.getInt("code");
			if (code == 1) {
				// The previous list is emptied before the reference is replaced.
				if (reserveBeans != null) {
					reserveBeans.clear();
					reserveBeans = null;

				}
				reserveBeans = JsonUtils.parseList(response,
						ReserveBean.class);
				// An empty or unparsable list shows no dialog.
				if (reserveBeans == null || reserveBeans.size() == 0)
					return;
				// 隐藏键盘
				InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(
						searchEditText.getWindowToken(), 0);
				// An open dialog is kept; the newly parsed list is stored but not shown.
				if (reservePopup != null && reservePopup.isShowing()) {
					return;
				}
				reservePopup = null;
				reservePopup = new ReserveOrderDialog(
						reserveBeans, this, selectedSite);
				reservePopup.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 导航到站点
	 */
	@Override
	public void onSiteSelected(Site site) {
		this.selectedSite = site;
		PreferenceStore userPerferData = PreferenceStore.getInstance(
				"map_info");
		String lat = userPerferData.getString("lat");
		String lng = userPerferData.readString("lng");
		// Order passed to the launcher: current latitude and longitude from "map_info", then the
		// site's.
		String[] latLng = { lat, lng, site.getSiteLat(), site.getSiteLng() };
		NavigationLauncher launcher = new NavigationLauncher(this,
				latLng);
		launcher.launch();
	}

	/**
	 * 按当前订单状态跳转
	 * 
	 * @param showReserveDialog
	 * @param site
	 */
	private void routeByOrderStatus(Boolean showReserveDialog, Site site) {
		// Type "1": status 1 opens ChargingActivity, 2 to 4 open ChargeStatusActivity, any other
		// number does nothing; a non-numeric status makes parseInt throw.
		if (MyApplication.currentOrder.getType().equals("1")) {
			int orderStatus = Integer.parseInt(MyApplication.currentOrder
					.getOrderStatus());
			switch (orderStatus) {
			case 1: {
				Intent intent = new Intent(this,
						ChargingActivity.class);
				Bundle data = new Bundle();
				data.putSerializable("order", MyApplication.currentOrder);
				intent.putExtras(data);
				startActivity(intent);
			}
				break;
			case 2:
			case 3:
			case 4: {
				Intent intent = new Intent(this,
						ChargeStatusActivity.class);
				Bundle data = new Bundle();
				data.putSerializable("order", MyApplication.currentOrder);
				intent.putExtras(data);
				startActivity(intent);
			}
				break;
			default:
				break;
			}
		} else if (MyApplication.currentOrder.getType().equals("2")) {
			// Type "2": an unpaid order ("0") opens ParkNPOrderActivity; otherwise reserve info is
			// fetched unless showReserveDialog is true, and onReserveClick always passes false.
			if (MyApplication.currentOrder.getPayStatus().equals("0")) {
				Intent intent = new Intent(this,
						ParkNPOrderActivity.class);
				intent.putExtra("orderNo", MyApplication.currentOrder
						.getOrderNo());
				startActivity(intent);
			} else {
				if (!showReserveDialog)
					requestSiteDetail(site.getSiteId());
			}

		}
	}

	/**
	 * 提交预约请求回调
	 * 
	 * @param response
	 */
	private void handlePayResponse(JSONObject response) {
		try {
			int code = response.getInt("code");
			if (code == 1) {
				// An empty data field means the reservation needs no payment, so it ends with a
				// toast.
				if (response.getString("data") == null
						|| response.getString("data").length() == 0) {
					Toast.makeText(this, "预约成功！", Toast.LENGTH_SHORT).show();
					reservePopup.dismiss();
					return;
				}
				reservePopup.dismiss();
				Intent intent = new Intent(this,
						PayActivity.class);
				intent.putExtra("orderNo", response.getString("data"));
				intent.putExtra("isChargePay", false);
				// The amount sent to PayActivity is the selected option's fee rule as a string.
				intent.putExtra("amount", reservePopup.getSelectedReserve()
						.getFeeRule() + "");
				startActivity(intent);
			} else if (code == 0) {
				Toast.makeText(this, response.getString("msg"),
						Toast.LENGTH_SHORT).show();
				reservePopup.dismiss();

			} else {
				Toast.makeText(this, response.getString("msg"),
						Toast.LENGTH_SHORT).show();
				reservePopup.dismiss();

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called when the dialog finishes, which starts the reservation post.
	 */
	@Override
	public void onComplete() {
		// 完成预约
		submitReservation();
	}
}
