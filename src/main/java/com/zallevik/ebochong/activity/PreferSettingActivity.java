/*
 * Lets the user choose a navigation app and manage a saved home site and company site. The
 * navigation choice is kept locally in the "map_info" preference store as a code (4 native, 2
 * Baidu, 1 Gaode), which bindNaviView reads back as a label. Sites come from the server:
 * requestPreference fetches them (tag 1) into preference, which drives both site rows. Editing a
 * site opens SetCommonSiteActivity, and any OK result fetches again. Deleting posts all eight site
 * fields with the cleared site's four set to "null" (tag 2), then fetches again.
 */
package com.zallevik.ebochong.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.UserPreference;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.view.BottomListDialog;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class PreferSettingActivity extends BaseActivity implements JsonVolleyCallback{
	private TextView naviView;
	/**
	 * Code and label of the latest pick, using the same codes that bindNaviView maps.
	 */
	private int naviType = 0;
	private String naviName = "";
	/**
	 * Last copy from the server; null until a tag-1 reply parses, so before then delete does
	 * nothing and the edit screens open without the bean.
	 */
	private UserPreference preference;

	/**
	 * Maps the stored code to its label: 1 Gaode, 2 Baidu, 4 native; any other code shows an empty
	 * label.
	 */
	public void bindNaviView() {
		naviView = (TextView) findViewById(R.id.tv_navi_software);
		PreferenceStore preferenceStore = PreferenceStore.getInstance("map_info");
		int type = preferenceStore.getNavigationMode();
		String name = type == 1 ? getString(R.string.map_gaode) : type == 2 ? getString(R.string.map_baidu) : type == 4 ? getString(R.string.map_native) : "";
		naviView.setText(name);
	}

	public void bindClicks() {
		findViewById(R.id.ll_navi_soft_set).setOnClickListener(this);
		findViewById(R.id.tv_home_site).setOnClickListener(this);
		findViewById(R.id.tv_company_site).setOnClickListener(this);
		findViewById(R.id.iv_home_site_del).setOnClickListener(this);
		findViewById(R.id.iv_company_site_del).setOnClickListener(this);
	}

	/**
	 * List positions do not match the codes: position 0 stores 4, 1 stores 2, 2 stores 1, and the
	 * store is written as soon as an item is picked.
	 */
	private void showNaviPicker() {
		final PreferenceStore preferenceStore = PreferenceStore.getInstance("map_info");
		ArrayList<String> list = new ArrayList<>();
		list.add(getString(R.string.map_native));
		list.add(getString(R.string.map_baidu));
		list.add(getString(R.string.map_gaode));
		final BottomListDialog dialog = new BottomListDialog(this, R.style.transparentFrameWindowStyle, list);
		dialog.setOnItemSelectListener(new BottomListDialog.OnItemSelectListener() {
			@Override
			public void onItemSelected(View view, int position) {
				switch (position) {
					case 0:
						naviType = 4;
						naviName = getString(R.string.map_native);
						preferenceStore.setNavigationMode(naviType);
						naviView.setText(naviName);
						dialog.dismiss();
						break;
					case 1:
						naviType = 2;
						naviName = getString(R.string.map_baidu);
						preferenceStore.setNavigationMode(naviType);
						naviView.setText(naviName);
						dialog.dismiss();
						break;
					case 2:
						naviType = 1;
						naviName = getString(R.string.map_gaode);
						preferenceStore.setNavigationMode(naviType);
						naviView.setText(naviName);
						dialog.dismiss();
						break;
					default:
						dialog.dismiss();
						break;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so an OK result from either site screen (0 home, 1
		// company) triggers a single refetch.
		if (resultCode == RESULT_OK) {
			requestPreference();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.ll_navi_soft_set: {
				showNaviPicker();
				break;
			}
			// jumpType "home" or "ctd" tells the site screen which site to edit; the bean is
			// attached only once it has loaded.
			case R.id.tv_home_site: {
				intent = new Intent(this, SetCommonSiteActivity.class);
				intent.putExtra("jumpType", "home");
				if (preference != null) intent.putExtra("userPreferBean", preference);
				startActivityForResult(intent, 0);
				break;
			}
			case R.id.tv_company_site: {
				intent = new Intent(this, SetCommonSiteActivity.class);
				intent.putExtra("jumpType", "ctd");
				if (preference != null) intent.putExtra("userPreferBean", preference);
				startActivityForResult(intent, 1);
				break;
			}
			case R.id.iv_home_site_del: {
				confirmDelete(0);
				break;
			}
			case R.id.iv_company_site_del: {
				confirmDelete(1);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prefer_setting);
		StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white),true);
		initTitleBar(this, getString(R.string.prefer_setting));

		// The navigation label comes from local storage at once, while the site rows wait for the
		// fetch.
		bindNaviView();
		bindClicks();
		requestPreference();
	}

	/**
	 * An empty name or the literal string "null" both mean no site, matching the "null" values
	 * confirmDelete writes; the row then shows the add prompt and hides its delete icon.
	 */
	private void updateCompanySite(String site) {
		ImageView iv_company_site = (ImageView) findViewById(R.id.iv_company_site);
		TextView tv_company_site = (TextView) findViewById(R.id.tv_company_site);
		ImageView iv_company_site_del = (ImageView) findViewById(R.id.iv_company_site_del);
		if (TextUtils.isEmpty(site) || TextUtils.equals("null", site)) {
			iv_company_site.setImageResource(R.drawable.company_nor);
			tv_company_site.setText(getString(R.string.click_add));
			tv_company_site.setTextColor(ContextCompat.getColor(this, R.color.gay_999999));
			iv_company_site_del.setVisibility(View.GONE);
		} else {
			iv_company_site.setImageResource(R.drawable.company_content);
			tv_company_site.setText(site);
			tv_company_site.setTextColor(ContextCompat.getColor(this, R.color.gay_666666));
			iv_company_site_del.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * type 0 clears home and 1 clears company: the whole record is posted again with four "null"
	 * strings for the cleared site and the current values of the other.
	 */
	private void confirmDelete(final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.del_common_info));
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Before the first fetch succeeds there is nothing to copy for the kept site, so
				// nothing is sent.
				if (preference == null) return;
				if (type == 0) {
					saveSites(new String[]{
							"null",
							"null",
							"null",
							"null",
							preference.getCompanySiteName(),
							preference.getCompanySiteId(),
							preference.getCompanySiteLat(),
							preference.getCompanySiteLng()
					});
				} else if (type == 1) {
					saveSites(new String[] {
							preference.getHomeSiteName(),
							preference.getHomeSiteId(),
							preference.getHomeSiteLat(),
							preference.getHomeSiteLng(),
							"null",
							"null",
							"null",
							"null"
					});
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public void requestPreference() {
		LoadingDialog.showDelayed(this);
		ApiClient.get(this, ApiUrls.userPreference, null, this, 1);
	}

	/**
	 * The array order is fixed: entries 0 to 3 are the home name, id, lat and lng, and 4 to 7 the
	 * company ones; fewer than eight entries throw.
	 */
	private void saveSites(String[] sites) {
		LoadingDialog.showDelayed(this);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("homeSiteName", sites[0]);
			jsonObject.put("homeSiteId", sites[1]);
			jsonObject.put("homeSiteLat", sites[2]);
			jsonObject.put("homeSiteLng", sites[3]);
			jsonObject.put("companySiteName", sites[4]);
			jsonObject.put("companySiteId", sites[5]);
			jsonObject.put("companySiteLat", sites[6]);
			jsonObject.put("companySiteLng", sites[7]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A tag-2 success triggers a fresh fetch, which redraws both rows.
		ApiClient.post(this, ApiUrls.saveUserPreference, jsonObject, this, 2);
	}

	private void updateHomeSite(String site) {
		ImageView iv_home_site = (ImageView) findViewById(R.id.iv_home_site);
		TextView tv_home_site = (TextView) findViewById(R.id.tv_home_site);
		ImageView iv_home_site_del = (ImageView) findViewById(R.id.iv_home_site_del);
		if (TextUtils.isEmpty(site) || TextUtils.equals("null", site)) {
			iv_home_site.setImageResource(R.drawable.home_nor);
			tv_home_site.setText(getString(R.string.click_add));
			tv_home_site.setTextColor(ContextCompat.getColor(this, R.color.gay_999999));
			iv_home_site_del.setVisibility(View.GONE);
		} else {
			iv_home_site.setImageResource(R.drawable.home_content);
			tv_home_site.setText(site);
			tv_home_site.setTextColor(ContextCompat.getColor(this, R.color.gay_666666));
			iv_home_site_del.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSuccess(JSONObject bean, int tag) {
		LoadingDialog.dismissLoading(this);
		if (bean == null) return;
		try {
			// Code 1 means success; otherwise the server's "msg" is shown. If the tag-1 bean fails
			// to parse to an object, the rows keep their previous state.
			if (bean.getInt("code") == 1) {
				switch (tag) {
					case 1: {
						preference = JsonUtils.parseBean(bean, UserPreference.class);
						if(preference != null) {
							updateHomeSite(preference.getHomeSiteName());
							updateCompanySite(preference.getCompanySiteName());
						}
						break;
					}
					case 2: {
						requestPreference();
						break;
					}
				}
			} else {
				Toast.makeText(this, bean.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(VolleyError error, int tag) {
		LoadingDialog.dismissLoading(this);
	}
}
