/*
 * Turns QR codes seen by the camera into charging, parking-lock or car-rental actions. Scanned
 * text is split into an equipment code or a car id and sent as an HTTP request. Each request
 * carries an integer tag, and onSuccess uses it to pick a response handler; those handlers open
 * screens, chain further requests, or restart scanning. The camera follows the preview surface and
 * the fragment's visibility. hasSurface and handler are shared between the lifecycle methods and
 * the SurfaceHolder callbacks. CameraManager.init must run before any camera call, which onResume
 * guarantees.
 */
package com.zallevik.ebochong.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.zxing.Result;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.Car;
import com.zallevik.ebochong.Bean.EqpInfo;
import com.zallevik.ebochong.Bean.Order;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.activity.ConfirmRentActivity;
import com.zallevik.ebochong.activity.InputEqpCodeActivity;
import com.zallevik.ebochong.activity.LoginActivity;
import com.zallevik.ebochong.activity.ParkNPOrderActivity;
import com.zallevik.ebochong.activity.PayActivity;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.base.BaseFragment;
import com.zallevik.ebochong.base.MyApplication;
import com.zallevik.ebochong.scan.camera.CameraManager;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.PermissionHelper;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.ScreenUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.view.LoadingDialog;
import com.zallevik.ebochong.zxing.decode.CaptureActivityHandler;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargingFragment extends BaseFragment implements
		SurfaceHolder.Callback, View.OnClickListener, JsonVolleyCallback {
	private View rootView;
	private CaptureActivityHandler handler;
	private boolean hasSurface;
	/**
	 * Last scanned code, either an equipment code or a car id depending on isEqpScan; reused later
	 * by startPayActivity and the order handler.
	 */
	private String eqpCode = null;
	private boolean lightOff = true;
	private TextView lightSwitchText;
	private SurfaceView previewView;
	private LinearLayout titleLayout;
	private ImageButton lightButton;
	private PermissionHelper beepHelper;
	/**
	 * Decides whether onScanResult fetches equipment info (true) or car info (false).
	 */
	private Boolean isEqpScan = true;

	/**
	 * Handles tag 4 responses. Code 0 clears the stored order. Any code other than 1 then falls
	 * through to requestOrder, so code 0 also refetches equipment info.
	 */
	private void handleOrderResult(JSONObject json) {
		try {
			int code = json.getInt("code");
			if (code == 0) {
				MyApplication.currentOrder = null;
				MyApplication.enabledFlag = false;
			}
			if (code == 1) {
				MyApplication.currentOrder = JsonUtils.fromJson(json, Order.class);
				MyApplication.enabledFlag = true;

				// Order type 2 leads to the parking-order path; types 1 and 3 refetch equipment
				// info; any other type does nothing further.
				switch (Integer.parseInt(MyApplication.currentOrder.getType())) {
					case 1:
						requestOrder(eqpCode);
						break;
					case 2:
						openParkOrder(MyApplication.currentOrder);
						break;
					case 3:
						requestOrder(eqpCode);
						break;
				}
			} else {
				requestOrder(eqpCode);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void startPayActivity() {
		Intent intent = new Intent(getActivity(), PayActivity.class);
		intent.putExtra("eqp_code", eqpCode);
		intent.putExtra("isChargePay", true);
		startActivity(intent);
	}

	private void initViews() {
		lightButton = (ImageButton) rootView.findViewById(R.id.ib_light);
		titleLayout = (LinearLayout) rootView.findViewById(R.id.ly_title);

		// From Lollipop on, the title bar is given a top margin equal to the status bar height so
		// it sits below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources()
					.getDimension(R.dimen.px88));
			layoutParams.setMargins(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 0);
			titleLayout.setLayoutParams(layoutParams);
		}

		lightSwitchText = (TextView) rootView.findViewById(R.id.tv_light_switch);
		previewView = (SurfaceView) rootView
				.findViewById(R.id.qr_code_preview_view);

		// Stays false until surfaceCreated reports a real surface, so onResume registers the
		// callback instead of opening the camera.
		hasSurface = false;
		setClickListeners();
	}

	/**
	 * No-op while the camera is closed, because handler is only non-null after openCamera
	 * succeeds.
	 */
	private void restartScan() {
		if (handler != null) {
			handler.restartScan();
		}
	}

	private void setClickListeners() {
		rootView.findViewById(R.id.ib_srsb).setOnClickListener(this);
		lightButton.setOnClickListener(this);
	}

	/**
	 * lightOff mirrors the button state. If CameraManager was never initialised, getInstance() is
	 * null and the exception reaches the catch in onClick.
	 */
	private void toggleLight() {
		if (lightOff) {
			turnLightOn();
		} else {
			turnLightOff();
		}
	}

	private void turnLightOff() {
		lightOff = true;
		lightSwitchText.setText("开灯");
		lightButton.setImageDrawable(ContextCompat.getDrawable(
				getActivity(), R.drawable.btn_light_close));
		CameraManager.getInstance().setTorch(false);
	}

	private void turnLightOn() {
		lightOff = false;
		lightSwitchText.setText("关灯");
		lightButton.setImageDrawable(ContextCompat.getDrawable(
				getActivity(), R.drawable.btn_light_open_big));
		CameraManager.getInstance().setTorch(true);
	}

	/**
	 * Tags: 1 car info, 2 equipment info, 3 open-lock result, 4 order lookup. The loading dialog
	 * is dismissed first, whatever the tag.
	 */
	@Override
	public void onSuccess(JSONObject json, int tag) {
		LoadingDialog.dismissLoading(getActivity());
		switch (tag) {
			case 1:
				openRentConfirm(json);
				break;
			case 2:
				victoryHandler(json);
				break;
			case 3:
				showResultMessage(json);
				break;
			case 4:
				handleOrderResult(json);
		}
	}

	/**
	 * Tag 3 request, issued only for non-faulty equipment of type "9", with the park code as the
	 * path segment.
	 */
	public void requestEqpInfo(String code) {
		ApiClient.get(getActivity(), ApiUrls.openLock + "/"
				+ code, null, this, 3);
	}

	/**
	 * Same teardown as onStop, but it leaves hasSurface for the caller to set.
	 */
	public void releaseScanner() {
		if (handler != null) {
			handler.quit();
			handler = null;
		}
		if (CameraManager.getInstance() != null) {
			CameraManager.getInstance().closeDriver();
		}
	}

	/**
	 * Returns null whenever the camera is closed or failed to open.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_light:
				try {
					toggleLight();
				} catch (Exception e) {
					// Any failure while switching the torch is shown as a camera-permission hint.
					ToastUtil.showToast(getActivity(), "请确保已打开拍照权限！");
				}
				break;
			case R.id.ib_srsb:
				if (CommonUtils.isLoggedIn(getActivity())) {
					Intent keyboardInputIntent = new Intent(getActivity(),
							InputEqpCodeActivity.class);
					startActivity(keyboardInputIntent);
				} else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.charging_fragment, container,
				false);
		StatusBarCompat.setStatusBarColor(getActivity(), ContextCompat.getColor(
				getActivity(), R.color.white), true);
		initViews();
		// A fresh PermissionHelper is created each time the view is rebuilt.
		if (this.beepHelper != null) {
			beepHelper = null;
		}
		beepHelper = new PermissionHelper(getActivity());

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Showing or hiding a fragment through a transaction does not run onStop or onResume, so they
	 * are called here. On show, hasSurface is forced true so that onResume opens the camera on the
	 * existing surface directly.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			onStop();
		} else {
			hasSurface = true;
			onResume();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatusBarCompat.setStatusBarColor(getActivity(), ContextCompat.getColor(
				getActivity(), R.color.white), true);
		// A hidden fragment must not open the camera.
		if (isVisible()) {

			// The torch UI is reset because the camera is reopened from scratch, and closeDriver
			// released the previous one along with its flash state.
			lightOff = true;
			lightSwitchText.setText("开灯");
			lightButton.setImageDrawable(ContextCompat.getDrawable(
					getActivity(), R.drawable.btn_light_close));
			// Must precede openCamera; repeated calls keep the first instance.
			CameraManager.init(getActivity());
			SurfaceHolder surfaceHolder = previewView.getHolder();
			if (hasSurface) {
				openCamera(surfaceHolder);
			} else {
				surfaceHolder.addCallback(this);
				// Push-buffer surfaces are needed for camera preview on pre-Honeycomb devices;
				// later versions ignore this setting.
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		if (handler != null) {
			handler.quit();
			handler = null;
		}
		if (CameraManager.getInstance() != null) {
			CameraManager.getInstance().closeDriver();
		}
		// Forces the next onResume to wait for surfaceCreated unless onHiddenChanged sets the flag
		// again.
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera a second time when onResume already opened it on this
		// surface.
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The callback is removed here and re-added by the next onResume that finds no surface.
		hasSurface = false;
		holder.removeCallback(this);
		releaseScanner();
	}

	/**
	 * Handles tag 2 equipment info. Type "9" (the parking-lock branch) with status "2" shows a
	 * fault message and rescans; otherwise it sends the open-lock request for its park code. Other
	 * equipment with status "2" also shows a fault. Everything else, including a null parse
	 * result, goes to payment. Example: type "5", status "1" goes to PayActivity.
	 */
	private void victoryHandler(JSONObject json) {
		try {
			int code = json.getInt("code");
			if (code == 1) {
				EqpInfo eqpInfo = JsonUtils.fromJson(json, EqpInfo.class);
				if (eqpInfo != null && eqpInfo.getEqpType().equals("9")) {
					if (eqpInfo.getEqpStatus().equals("2")) {
						Toast.makeText(getActivity(),
								"此地锁设备故障，维护人员将尽快抢修，请更换充地锁",
								Toast.LENGTH_SHORT).show();
						restartScan();
					} else {
						requestEqpInfo(eqpInfo.getParkCode());
					}

				} else if (eqpInfo != null && eqpInfo.getEqpStatus().equals("2")) {
					Toast.makeText(getActivity(), "此充电设备故障，维护人员将尽快抢修，请更换充电桩",
							Toast.LENGTH_SHORT).show();
					restartScan();
				} else {
					startPayActivity();
				}
			} else {
				Toast.makeText(getActivity(), json.getString("msg"),
						Toast.LENGTH_SHORT).show();
				restartScan();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Despite its name, this fetches equipment info and answers under tag 2.
	 */
	private void requestOrder(String code) {
		LoadingDialog.showDelayed(getActivity());
		ApiClient.get(getActivity(), ApiUrls.equipmentInfo + "/"
				+ code, null, this, 2);
	}

	/**
	 * Every failed request re-arms scanning; only the car and equipment lookups explain that the
	 * QR code was wrong.
	 */
	@Override
	public void onError(VolleyError error, int tag) {
		LoadingDialog.dismissLoading(getActivity());
		restartScan();
		if (tag == 1 || tag == 2) {
			ToastUtil.showToast(getActivity(), "二维码不正确，请扫描设备上的二维码。");
		}
	}

	/**
	 * The server message is shown either way, but only a failure restarts scanning.
	 */
	private void showResultMessage(JSONObject json) {
		try {
			int code = json.getInt("code");
			if (code == 1) {
				Toast.makeText(getActivity(), json.getString("msg"),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), json.getString("msg"),
						Toast.LENGTH_SHORT).show();
				restartScan();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success, the parsed Car is passed to ConfirmRentActivity with request code 100. A null
	 * Car opens nothing and does not restart scanning.
	 */
	private void openRentConfirm(JSONObject json) {
		try {
			int code = json.getInt("code");
			if (code == 1) {
				Car car = JsonUtils.fromJson(json, Car.class);
				if (car != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("bean", car);
					Intent intent = new Intent(getActivity(),
							ConfirmRentActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 100);
				}
			} else {
				Toast.makeText(getActivity(), json.getString("msg"),
						Toast.LENGTH_SHORT).show();
				restartScan();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The code is appended directly to carInfoById, without the "/" separator the other URLs use.
	 */
	private void requestCarInfo(String code) {
		LoadingDialog.showDelayed(getActivity());
		try {
			ApiClient.get(getActivity(), ApiUrls.carInfoById + code,
					null, this, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * payStatus "0" opens the parking order screen with its order number; any other status opens
	 * payment for eqpCode.
	 */
	private void openParkOrder(Order order) {
		if (order.getPayStatus().equals("0")) {
			Intent intent = new Intent(getActivity(), ParkNPOrderActivity.class);
			intent.putExtra(Constants.orderNoKey, order.getOrderNo());
			startActivity(intent);
		} else {
			startPayActivity();
		}
	}

	/**
	 * On an open failure it returns without creating a handler, so later restartScan and
	 * getHandler calls find null.
	 */
	private void openCamera(SurfaceHolder holder) {
		try {
			CameraManager.getInstance().openDriver(holder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this);
		}
	}

	/**
	 * Entry point for decoded QR text. Login is checked before parsing.
	 */
	public void onScanResult(Result result) {
		// 扫码完成后的处理
		if (!CommonUtils.isLoggedIn(getActivity())) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			return;
		}
		// "eqp=" is tested first, so text containing both markers is treated as equipment.
		// Everything after the marker is kept: for "...?eqp=A12", index+4 yields "A12".
		if (result.getText().contains("eqp=")) {
			int index = result.getText().indexOf("eqp=");
			if (index != -1) {
				isEqpScan = true;
				eqpCode = result.getText().substring(index + 4);
			}
		} else if (result.getText().contains("carId=")) {
			int index = result.getText().indexOf("carId=");
			if (index != -1) {
				isEqpScan = false;
				// "carId=" is six characters, hence index + 6.
				eqpCode = result.getText().substring(index + 6);
			}
		} else {
			eqpCode = "";
		}

		// Empty when neither marker is present or nothing follows the marker, for example text
		// ending in "eqp=".
		if (eqpCode.length() == 0) {
			ToastUtil.showToast(getActivity().getApplicationContext(), "二维码格式不正确！");
			restartScan();
		} else {
			if (CommonUtils.isLoggedIn(getActivity())) {
				if (isEqpScan) {
					requestOrder(eqpCode);
				} else {
					requestCarInfo(eqpCode);
				}
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}

		}
	}

}
