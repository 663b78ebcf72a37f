/*
 * Builds the property-services screen for the user's community: nine service tiles whose icons and
 * click behaviour depend on which functions the community has switched on. On create, a stored
 * community id triggers a GET for that community; on success its name, function list and id are
 * saved to the "login_info" preferences, and applyFunctionConfig lights the listed tiles and greys
 * the rest. With no stored id, every tile only shows a prompt to choose a community. Tapping the
 * community row opens CommunityActivity for a result, and a successful return reapplies the name
 * and functions read back from preferences.
 */
package com.zallevik.ebochong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.Community;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 物业界面
 *
 *
 */
public class PropertyActivity extends BaseActivity implements JsonVolleyCallback {

	/**
	 * These four arrays are parallel: index n is the same service in each, and the numbers in the
	 * community's function string are these indices, so 0 is the post tile and 8 the forum tile.
	 */
	private int[] iconViewIds = {R.id.iv_property_post, R.id.iv_repair_service, R.id.iv_community_buy,
			R.id.iv_property_payment, R.id.iv_hydropower_payment, R.id.iv_gas_payment, R.id.iv_parking_period,
			R.id.iv_housekeeping ,R.id.iv_community_forum};

	private int[] iconEnabledRes = {R.drawable.property_affiche, R.drawable.property_repair,R.drawable.property_bulk, R.drawable.property_pay,
			R.drawable.property_we, R.drawable.property_fuel_gas,R.drawable.property_parking,
			R.drawable.property_housekeeping,  R.drawable.property_bbs};


	/**
	 * Greyed icon for index n, used when n is missing from the function string.
	 */
	private int[] iconDisabledRes = {R.drawable.property_affiche_disable, R.drawable.property_repair_disable, R.drawable.property_bulk_disable,
			R.drawable.property_pay_disable, R.drawable.property_we_disable, R.drawable.property_fuel_gas_disable,
			R.drawable.property_parking_disable, R.drawable.property_housekeeping_disable, R.drawable.property_bbs_disable};


	/**
	 * Clickable tile containers; the listener set on each decides whether a tap opens a screen or
	 * only shows a toast.
	 */
	private int[] layoutIds = {R.id.layout_property_post, R.id.layout_repair_services, R.id.layout_community_buy,
			R.id.layout_property_payment, R.id.layout_hydropower_payment, R.id.layout_gas_payment,
			R.id.layout_parking_period, R.id.layout_housekeeping, R.id.layout_community_forum};


	/**
	 * 设置点亮与不亮图标 设置点击事件
	 *
	 * @param functionSet 逗号分隔的功能序号
	 */
	private void applyFunctionConfig(String functionSet) {

		// These collect the layout and icon ids of the enabled services in string order; unused
		// slots stay 0, and a string with more than nine entries would run past these arrays.
		int[] selectedLayout = new int[9];
		int[] selectedImg = new int[9];
		if (!TextUtils.isEmpty(functionSet)) {

			// Each entry must parse as an integer from 0 to 8; for example "0,6" lights the post
			// and parking icons and gives both tiles ServiceNavigationListener.
			String[] arr = functionSet.split(",");
			for (int i = 0; i < arr.length; i++) {
				ImageView iv = (ImageView) findViewById(iconViewIds[Integer.parseInt(arr[i])]);
				RelativeLayout layout = (RelativeLayout) findViewById(layoutIds[Integer.parseInt(arr[i])]);
				iv.setImageResource(iconEnabledRes[Integer.parseInt(arr[i])]);
				layout.setOnClickListener(new ServiceNavigationListener());
				selectedLayout[i] = layoutIds[Integer.parseInt(arr[i])];
				selectedImg[i] = iconViewIds[Integer.parseInt(arr[i])];
			}

			//未选择服务项目
			String unselectedLayoutArrStr = joinIdsWithout(layoutIds, selectedLayout);
			String[] unselectedArr = unselectedLayoutArrStr.split(",");

			for (String str : unselectedArr) {
				// When every tile is enabled the joined string is empty, and split yields one
				// empty entry, which is skipped so parseInt never sees it.
				if (TextUtils.isEmpty(str)) {
					continue;
				}
				RelativeLayout layout = (RelativeLayout) findViewById(Integer.parseInt(str));
				layout.setOnClickListener(new FunctionUnavailableClickListener());
			}

			//未选择服务项目对应的置灰icon
			String unselectedImgArrStr = joinIdsWithout(iconViewIds, selectedImg);
			String[] unselectedImgIdArr  = unselectedImgArrStr.split(",");

			for (String str : unselectedImgIdArr) {
				if (TextUtils.isEmpty(str)) {
					continue;
				}
				ImageView iv = (ImageView) findViewById(Integer.parseInt(str));
				// Maps the icon id back to its slot so the matching grey drawable is used; an id
				// not found in iconViewIds ends the whole method.
				int index = indexOf(iconViewIds, Integer.parseInt(str));
				if(index == -1){
					return;
				}
				iv.setImageResource(iconDisabledRes[index]);
			}

		} else {

			// A null or empty function string disables and greys every tile.
			for (int layoutId : layoutIds) {
				RelativeLayout layout = (RelativeLayout) findViewById(layoutId);
				layout.setOnClickListener(new FunctionUnavailableClickListener());
			}

			for (int i = 0; i < iconViewIds.length; i++) {
				ImageView v = (ImageView) findViewById(iconViewIds[i]);
				v.setImageResource(iconDisabledRes[i]);
			}

		}


	}

	/**
	 * Returns the elements of array joined by commas, minus those in unselectedArray.
	 * Arrays.toString gives "[5, 6, 7]"; dropping whitespace and turning both brackets into commas
	 * gives ",5,6,7,", so each id sits between commas and ",6," matches only the whole id 6.
	 * Removing 6 leaves ",5,7,", and trimming the outer commas returns "5,7".
	 */
	private static String joinIdsWithout(int[] array, int[] unselectedArray) {
		String arrStr = Arrays.toString(array);
		arrStr = arrStr.replaceAll("\\s", "");
		arrStr = arrStr.replaceAll("[\\[\\]]", ",");
		for (int i : unselectedArray) {
			// The removal runs only when String.indexOf(int), which searches for a character with
			// that code, finds none; replaceFirst then drops one occurrence for each listed id.
			if (arrStr.indexOf(i) == -1) {
				arrStr = arrStr.replaceFirst("," + i + ",", ",");
			}
		}

		return arrStr.replaceAll("^\\,|\\,$", "");//去除首尾逗号
	}

	/**
	 * Linear search returning the first position of id in source, or -1 when absent.
	 */
	private int indexOf(int[] source, int id) {

		for (int i = 0; i < source.length; i++) {
			if (source[i] == id) {
				return i;
			}
		}
		return -1;
	}


	@Override
	public void onClick(View v) {
		// Only the community row is handled here; request code 0 is the one onActivityResult
		// checks, and the current name shown is passed as "communityName".
		switch (v.getId()) {
			case R.id.ll_select_community:
				Intent intent = new Intent(PropertyActivity.this, CommunityActivity.class);
				intent.putExtra("communityName", ((TextView) findViewById(R.id.tv_cell)).getText().toString().trim());
				startActivityForResult(intent, 0);
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property);
		StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);


		initTitleBar(this, getString(R.string.property_activities));

		// The login_info preferences hold the community picked earlier; an empty id shows the
		// choose-a-community state instead of making a request.
		PreferenceStore ps = PreferenceStore.getInstance("login_info");
		String communityId = ps.getCommunityId();
		if (!TextUtils.isEmpty(communityId)) {
			requestCommunity();
		} else {
			showNoCommunity();
		}
		// Bound in both branches, so a community can be chosen for the first time or changed.
		bindSelectCommunity();
	}

	@Override
	public void onSuccess(JSONObject json, int type) {
		// Dismissed before parsing, so an error code or a parse exception still closes the dialog.
		LoadingDialog.dismissLoading(this);
		try {
			// Code 1 means success; any other code shows the server's "msg" as a toast and leaves
			// the tiles as they were.
			if (json.getInt("code") == 1) {
				Community community = JsonUtils.parseObject(json, Community.class);
				if (community == null) return;


				// Name, function list and id are all written back, so onActivityResult and later
				// visits read the same values this response applied.
				PreferenceStore ps = PreferenceStore.getInstance("login_info");
				ps.setCommunityName(community.getCommunityName());
				ps.setCommunityFunction(community.getCommunityFunction());
				ps.setCommunityId(community.getCommunityId());


				setCommunityName(community.getCommunityName());
				applyFunctionConfig(community.getCommunityFunction());


			} else {
				ToastUtil.showToast(PropertyActivity.this, json.getString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	@Override
	public void onError(VolleyError error, int type) {
		// A failed request only closes the dialog; tile icons and listeners are left as they were.
		LoadingDialog.dismissLoading(this);


	}

	/**
	 * Dark text with the edit icon shown, the opposite of showNoCommunity's main-colour label with
	 * the icon hidden.
	 */
	public void setCommunityName(String communityName) {

		TextView communityNameView = (TextView) findViewById(R.id.tv_cell);
		communityNameView.setTextColor(ContextCompat.getColor(this, R.color.gay_383838) );
		findViewById(R.id.iv_modify).setVisibility(View.VISIBLE);
		communityNameView.setText(communityName);
	}

	/**
	 * GETs communityById with the stored id appended; the answer comes back to this activity's
	 * onSuccess or onError as type 1.
	 */
	public void requestCommunity() {

		LoadingDialog.showDelayed(this);
		PreferenceStore ps = PreferenceStore.getInstance("login_info");
		String communityId = ps.getCommunityId();
		ApiClient.get(this, ApiUrls.communityById + ps.getCommunityId(), null, PropertyActivity.this, 1);

	}

	/**
	 * Enabled tiles route here, but only the post, parking and repair tiles open a screen; any
	 * other enabled tile does nothing on tap.
	 */
	class ServiceNavigationListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.layout_property_post:
					Intent intent = new Intent(PropertyActivity.this, PropertyPostActivity.class);
					PropertyActivity.this.startActivity(intent);
					break;
				case R.id.layout_parking_period:
					intent = new Intent(PropertyActivity.this, ParkingMonthlyActivity.class);
					PropertyActivity.this.startActivity(intent);
					break;
				case R.id.layout_repair_services:
					intent = new Intent(PropertyActivity.this, RepairServiceActivity.class);
					PropertyActivity.this.startActivity(intent);
					break;
			}

		}
	}

	/**
	 * Set on tiles whose function the community lacks; each tap shows the function_no string as a
	 * toast.
	 */
	class FunctionUnavailableClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			ToastUtil.showToast(PropertyActivity.this, PropertyActivity.this.getString(R.string.function_no));

		}
	}

	/**
	 * Set on every tile while no community is chosen, so any tap shows the community_label prompt.
	 */
	class CommunityLabelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ToastUtil.showToast(PropertyActivity.this, PropertyActivity.this.getString(R.string.community_label));
		}
	}

	/**
	 * Replaces every tile listener with the prompt listener but leaves the icons as they are.
	 */
	public void showNoCommunity() {


		TextView communityName = (TextView) findViewById(R.id.tv_cell);
		String communityLabel = getString(R.string.community_label);
		communityName.setTextColor(ContextCompat.getColor(this, R.color.main_color) );
		findViewById(R.id.iv_modify).setVisibility(View.GONE);
		communityName.setText(communityLabel);

		for (int layoutId : layoutIds) {
			RelativeLayout layout = (RelativeLayout) findViewById(layoutId);
			layout.setOnClickListener(new CommunityLabelClickListener());
		}


	}

	public void bindSelectCommunity() {
		findViewById(R.id.ll_select_community).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from request code 0 refreshes the screen, and the values come
		// from preferences, not from the returned intent.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				PreferenceStore ps = PreferenceStore.getInstance("login_info");
				setCommunityName(ps.getCommunityName());
				applyFunctionConfig(ps.getCommunityFunction());
			}
		}

	}


}
