/*
 * Hosts the app's four bottom tabs as fragments that are created lazily, kept in one container and
 * switched by hiding and showing, with the tab icons recoloured separately through the radio
 * group's check listener. On start it restores or creates the visible fragment. It then requests a
 * popup-push message (task 8) and a version check (task 1), whose replies both arrive in
 * onSuccess, and starts DownAdService. A positive version reply opens an update dialog that can
 * download the APK on a worker thread, report progress to a main-thread handler and launch the
 * installer. The fragment fields, selectedIndex and progressDialog are shared state that the click
 * listeners, onResume and the restore path all read and replace.
 */
package com.zallevik.ebochong.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zallevik.ebochong.Bean.PopupPushEntity;
import com.zallevik.ebochong.Bean.UpdateDataBean;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.base.BaseFragmentActivity;
import com.zallevik.ebochong.base.SharedCounter;
import com.zallevik.ebochong.fragment.ChargingFragment;
import com.zallevik.ebochong.fragment.HomePageFragment;
import com.zallevik.ebochong.fragment.PersonCenterFragment;
import com.zallevik.ebochong.fragment.ServiceFragment;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.service.DownAdService;
import com.zallevik.ebochong.utils.ActivityUtils;
import com.zallevik.ebochong.utils.CacheManager;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.DeviceUtils;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.utils.PermissionHelper;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ScreenUtils;
import com.zallevik.ebochong.utils.SerializedPrefs;
import com.zallevik.ebochong.view.PopupPushDialog;
import com.zallevik.ebochong.view.UpdateDialog;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each tab listener and each reply handler reads and replaces the four fragment fields, so a
 * fragment is added at most once and then only shown or hidden.
 */
public class MainActivity extends BaseFragmentActivity implements JsonVolleyCallback, ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

	HomePageFragment homeFragment;
	ChargingFragment chargingFragment;
	PersonCenterFragment personFragment;
    ServiceFragment serviceFragment;
    RadioGroup tabGroup;
	private FragmentManager fragmentManager;
	/**
	 * Icons are indexed by tab position 0 to 3 in radio-button order: home, charging, service,
	 * person. selectTab indexes these arrays by child position, so the group must not have more
	 * than four children.
	 */
	private int[] normalIcons = new int[] { R.drawable.index,
			R.drawable.charging, R.drawable.service, R.drawable.person };
	private int[] selectedIcons = new int[] { R.drawable.index_blue,
			R.drawable.charging_blue, R.drawable.service_blue,
			R.drawable.person_blue };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        StatConfig.setDebugEnable(true);
        StatService.trackCustomEvent(MainActivity.this, "onCreate", "");

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //添加activity到activitymanger
        ActivityUtils.addActivity(this);
		initViews();

		// Tags used in findFragmentByTag must match the tags passed to transaction.add elsewhere,
		// otherwise the restored instances are lost and duplicates get added later.
		if (savedInstanceState != null) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			// 从Fragment状态恢复时，选回之前的Fragment实例，并显示之前选中的Tab

			if (getSupportFragmentManager().findFragmentByTag("HomePageFragment") != null) {
				homeFragment = (HomePageFragment) getSupportFragmentManager().findFragmentByTag("HomePageFragment");
			}
			if (getSupportFragmentManager().findFragmentByTag("PersonCenterFragment") != null) {
				personFragment = (PersonCenterFragment) getSupportFragmentManager().findFragmentByTag("PersonCenterFragment");
			}
			if (getSupportFragmentManager().findFragmentByTag("ChargingFragment") != null) {
				chargingFragment = (ChargingFragment) getSupportFragmentManager().findFragmentByTag("ChargingFragment");
			}
			if (getSupportFragmentManager().findFragmentByTag("ServiceFragment") != null) {
				serviceFragment = (ServiceFragment) getSupportFragmentManager().findFragmentByTag("ServiceFragment");
			}

			// The key "selectPosition" is the one written in onSaveInstanceState; when nothing was
			// saved getInt returns 0, which selects the home tab.
			selectedIndex = savedInstanceState.getInt("selectPosition");
			selectTab(selectedIndex);
			// Everything is hidden first so that only the restored tab's fragment is visible, even
			// if several were restored visible.
			hideAllFragments(transaction);
			if (selectedIndex == 0) {
				transaction.show(homeFragment);
			}
			if (selectedIndex == 1) {
				transaction.show(chargingFragment);
			}
			if (selectedIndex == 2) {
				transaction.show(serviceFragment);
			}
			if (selectedIndex == 3) {
				transaction.show(personFragment);
			}
			transaction.commit();
		} else {
			// 首次进入主页则默认打开首页的fragment
			showHomePage();
		}
		// 请求弹窗推送信息，刷新下次启动的开屏广告，并检查版本更新
        ApiClient.get(this, ApiUrls.popupPush, null, this, 8);
        // These start-up requests run on both a fresh start and a restore.
        startService(new Intent(this, DownAdService.class));
        checkAppUpdate();
		collectDeviceInfo();
	}

	/**
	 * 收集设备参数信息
	 */
	private void collectDeviceInfo() {
		CacheManager mCacheManager;
		mCacheManager = CacheManager.get(this);
		// Once "is_first" holds a value the report has already been sent, so it is sent at most
		// once per cache.
		if(!NumberUtils.isBlankOrNull(mCacheManager.getAsString("is_first"))){
			return;
		}
		
		StringBuffer sb = null;
		try {
			sb = new StringBuffer();
			sb.append("android"+Build.VERSION.RELEASE);
			sb.append("\n手机型号："+Build.MODEL);
			sb.append("\n屏幕高度："+ScreenUtils.getScreenHeight(this)+" 屏幕宽度："+ScreenUtils.getScreenWidth(this)+"状态栏高度："+ScreenUtils.getStatusBarHeight(this));
			WindowManager windowManager = ((WindowManager)getSystemService(Context.WINDOW_SERVICE));
			int[] iDisplayWH = new int[2];
			iDisplayWH[0] = windowManager.getDefaultDisplay().getWidth();
			iDisplayWH[1] = windowManager.getDefaultDisplay().getHeight();
			sb.append("\n屏幕分辨率："+iDisplayWH[0]+"-"+iDisplayWH[1]);
			// wh uses the same "width*height" form as the entries in resolutions, for example
			// "1080*1920", so that the match below can succeed.
			String wh = iDisplayWH[0]+"*"+iDisplayWH[1];
			DisplayMetrics displaysMetrics = new android.util.DisplayMetrics();
			displaysMetrics = getApplicationContext().getResources().getDisplayMetrics();
			sb.append("\n横向dpi："+(float) displaysMetrics.densityDpi+"纵向dpi"+displaysMetrics.ydpi);
			boolean isexit = false;
			for (String str : resolutions) {
				if(str.equalsIgnoreCase(wh)){
					isexit = true;
					break;
				}
			}
			if(!isexit){
				// 分辨率不在已知列表中时，借异常上报设备信息
				try{
					// The text starts with "android", so parsing it always throws
					// NumberFormatException, which gives CrashReport an exception to carry the
					// text with. When the resolution is listed, for example 1080*1920, neither the
					// report nor the "is_first" write happens, so the check runs again on the next
					// launch.
					int s = Integer.valueOf(sb.toString());
				}catch(Throwable e){
					// The text is cached before posting, so a later launch returns early at the
					// "is_first" check.
					mCacheManager.put("is_first", sb.toString());
					CrashReport.postCatchedException(e);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		sessionManager = new PermissionHelper(this);
		fragmentManager = getSupportFragmentManager();
		bindTabClicks();
		// tabGroup must be assigned before selectTab runs, because selectTab walks its children.
		tabGroup = (RadioGroup) findViewById(R.id.index_rg);
		tabGroup.setOnCheckedChangeListener(this);
		selectTab(selectedIndex);
	}

	/**
	 * Click listeners swap fragments, while onCheckedChanged only recolours the tab icons; a tap
	 * triggers both.
	 */
	private void bindTabClicks() {
		findViewById(R.id.index_item_rb_1).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					// Each tab listener hides every existing fragment and then either adds the
					// tab's fragment on first use or shows the existing one.
					// commitAllowingStateLoss lets a tap still commit after state has been saved.
					hideAllFragments(transaction);
					if (homeFragment == null) {
						homeFragment = new HomePageFragment();
						transaction.add(R.id.fragmentRoot, homeFragment,
								"HomePageFragment");
					} else
						transaction.show(homeFragment);
					transaction.commitAllowingStateLoss();
				}
			});
		findViewById(R.id.index_item_rb_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//先请求相机权限
				PermissionHelper permissionHelper = new PermissionHelper(MainActivity.this);
				// The permission request is asynchronous, so the charging fragment is shown
				// whether or not the permission is granted.
				if(!permissionHelper.hasCameraPermission())
					permissionHelper.requestCameraPermission();
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				// When chargingFragment is still null, this hides every fragment that exists, the
				// same as hideAllFragments.
				hideFragmentsExcept(transaction, chargingFragment);
				if (chargingFragment == null) {
					chargingFragment = new ChargingFragment();
					transaction.add(R.id.fragmentRoot, chargingFragment,
							"ChargingFragment");
				} else
					transaction.show(chargingFragment);
				transaction.commitAllowingStateLoss();
			}
		});
		findViewById(R.id.index_item_rb_3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				hideAllFragments(transaction);
				if (serviceFragment == null) {
					serviceFragment = new ServiceFragment();
					transaction.add(R.id.fragmentRoot,serviceFragment,
							"ServiceFragment");
				} else {
					transaction.show(serviceFragment);
				}
				transaction.commitAllowingStateLoss();
			}
		});

		findViewById(R.id.index_item_rb_4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				hideAllFragments(transaction);
				if (personFragment == null) {
					personFragment = new PersonCenterFragment();
					transaction.add(R.id.fragmentRoot, personFragment,
							"PersonCenterFragment");
				} else {
					transaction.show(personFragment);
				}
				transaction.commitAllowingStateLoss();
			}
		});
	}

	/**
	 * Runs only on a fresh start. It replaces homeFragment, calls onMainActivityVisible on the new
	 * instance before it is attached, and adds it under the tag that the restore path looks up.
	 */
	private void showHomePage() {
		homeFragment = new HomePageFragment();
		homeFragment.onMainActivityVisible(this);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.fragmentRoot, homeFragment, "HomePageFragment");
		transaction.commit();
	}

	/**
	 * The dialog built here is not shown; startApkUpdate replaces it before any download starts.
	 * The version is sent as a string, and the reply comes back to onSuccess with task id 1.
	 */
	public void checkAppUpdate() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在下载");
		progressDialog.setIndeterminate(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		JSONObject jo = new JSONObject();
		try {
			jo.put("appVersion", DeviceUtils.getAppVersion(this)+"");
			jo.put("appType", "android");
			ApiClient.post(this, ApiUrls.loginVersion,jo, this,1);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.index_item_rb_1:
				selectTab(0);
				break;
			case R.id.index_item_rb_2:
				selectTab(1);
				break;
			case R.id.index_item_rb_3:
				selectTab(2);
				break;
			case R.id.index_item_rb_4:
				selectTab(3);
				break;
		}
	}

	/**
	 * Resets every tab to its normal icon and grey text, then gives the chosen tab its selected
	 * icon, main colour and checked state. Icons are scaled to the px42 dimension because
	 * setCompoundDrawables needs bounds. Calling setChecked can fire onCheckedChanged once more
	 * with the same index; the button is then already checked, so the recursion stops.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < tabGroup.getChildCount(); i++) {
			Drawable topDrawable = ContextCompat.getDrawable(MainActivity.this, normalIcons[i]);
			topDrawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.px42),
					(int) getResources().getDimension(R.dimen.px42));
			RadioButton radioButton = (RadioButton) tabGroup.getChildAt(i);
			radioButton.setCompoundDrawables(null, topDrawable, null, null);
			radioButton.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.text_999999));
		}
		selectedIndex = position;
		Drawable topDrawable = ContextCompat.getDrawable(MainActivity.this, selectedIcons[position]);
		topDrawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.px42), (int) getResources().getDimension(R.dimen.px42));
		RadioButton radioButton = (RadioButton) tabGroup.getChildAt(position);
		radioButton.setChecked(true);
		radioButton.setCompoundDrawables(null, topDrawable, null, null);
		radioButton.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.main_color));
	}

	/**
	 * Index of the highlighted tab, 0 to 3; it is saved across recreation and forced back to 0 by
	 * onResume when SharedCounter.count is 1.
	 */
	private int selectedIndex = 0;

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Static flag that is true for 2000 ms after the first back press; a second back press inside
	 * that window finishes the activity and exits the process.
	 */
	private static Boolean status = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (status == false) {
				Timer timer = new Timer();
				status = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				TimerTask tt = new TimerTask() {
					public void run() {
						status = false;
					}
				};

				// The Timer thread clears the flag after 2000 ms, so a second press after that
				// counts as a new first press.
				timer.schedule(tt, 2000);
			} else {
				this.finish();
				System.exit(0);
			}
		}
		return false;
	}

	/**
	 * 更新下载进度
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// 下载结束：成功时随后安装，失败时关掉进度框回到首页
					progressDialog.dismiss();
					break;
				case 1:
					// 更新进度
					int progress = msg.arg1;
					progressDialog.setProgress(progress);
					break;
				default:
			}
		}
	};

	ProgressDialog progressDialog;
	private PermissionHelper sessionManager;

	/**
	 * Builds a determinate 0 to 100 progress dialog and starts the download. The dialog is shown
	 * after the thread starts, but the handler's messages are queued on the main thread, so none
	 * are handled before show() returns.
	 */
	private void startApkUpdate(final UpdateDataBean flag) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在下载");
		progressDialog.setIndeterminate(false);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		downloadApk(flag.getUrl(), progressHandler);
		// 开始更新操作
		progressDialog.show();

	}

	/**
	 * Message codes shared by downloadApk and progressHandler.
	 */
	static int msgComplete = 0;
	static int msgProgress = 1;

	/**
	 * 下载apk
	 */
	public void downloadApk(final String url,
							final Handler handler) {
		// Network and file I/O run on a new thread; results reach the UI only through the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				File apkFile = null;
				try {
					URL _url = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) _url
							.openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(5000);
					// Only an HTTP 200 reply writes a file; any other code falls through to the
					// completion message with apkFile still null.
					if (conn.getResponseCode() == 200) {
						InputStream is = conn.getInputStream();
						if (is != null) {
							// 定义下载下来后的apk的存储位置,根据当前系统的存储位置,获取跟目录
							apkFile = getApkFile(url);// 指定下载下来的apk的名字
							// Removes any earlier file with the same name before writing.
							deleteOldFile(apkFile.getAbsolutePath());
							FileOutputStream fos = new FileOutputStream(
									apkFile);
							byte[] buf = new byte[1024];
							int tlen = 0;
							int total = conn.getContentLength();
							int len = 0;
							while ((len = is.read(buf)) != -1) {
								fos.write(buf, 0, len);
								tlen += len;
								Message msg = handler.obtainMessage();
								msg.what = msgProgress;
								// Integer percent of bytes received, for example 500000 of 2000000
								// bytes gives 100 * 500000 / 2000000 = 25.
								msg.arg1 = 100 * tlen / total;// 获取当前下载量
								handler.sendMessage(msg);
							}
							fos.close();
							fos.flush();
						}
						is.close();
					}
					// The completion message dismisses the dialog before installApk runs.
					Message msg = handler.obtainMessage();
					msg.what = msgComplete;
					handler.sendMessage(msg);
					// A reply other than 200 downloads nothing, so there is nothing to install.
					if (apkFile != null) {
						installApk(apkFile);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(msgComplete);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(msgComplete);
				}
			}
		}).start();
	}

	private void deleteOldFile(String path) {
		File file = new File(path);
		if (file.exists()) {// 判断文件是否存在
			file.delete();// 删除文件
		}
	}

	/**
	 * 根据url获取下载路径
	 */
	private File getApkFile(String url) {
		// 下载文件存放的的路径
		File dirPath = Environment.getExternalStorageDirectory()
				.getAbsoluteFile();
		// The file sits directly in the external storage root, named from the last path segment of
		// the URL.
		File apkFile = new File(dirPath, getFileName(url));
		return apkFile;
	}

	/**
	 * 通过url获取文件的名字
	 */
	private String getFileName(String url) {
		// The name keeps its leading slash: a URL ending in "/files/app.apk" gives "/app.apk". new
		// File(dir, name) still resolves this to dir/app.apk.
		String fileName = url.substring(url.lastIndexOf("/"), url.length());
		return fileName;
	}

	/**
	 * 安装apk
	 */
	private void installApk(File file) {
		// From Android N on, a FileProvider content URI with a read grant is used; older versions
		// use a plain file URI and start in a new task. startActivity is called from the download
		// thread, and the activity finishes right after.
		Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(FileProvider.getUriForFile(MainActivity.this,
					"com.zallevik.ebochong.fileProvider",//与清单文件中的authorities属性保持一致
					file), "application/vnd.android.package-archive");
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
		}
			startActivity(intent);
			finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onError(VolleyError error, int taskId) {
	}


	/**
	 * Acts only when "code" is 1. flagType "0" shows a dialog whose only choices are to upgrade or
	 * to quit the process. flagType "1" lets the user ignore the update. Any other value shows
	 * nothing, and a non-numeric flagType throws and is caught below.
	 */
	private void handleUpdateResult(JSONObject jo) {
		if (jo == null) {
			return;
		}
		try {
			int code = jo.getInt("code");
			if (code == 1) {
				final UpdateDialog dialog = new UpdateDialog(this);
				final UpdateDataBean flag = JsonUtils
						.parseObject(jo, UpdateDataBean.class);

				if (flag != null) {
					if (null == flag.getFlagType()) {
						return;
					}
					int ftFlag = Integer.parseInt(flag.getFlagType());
					switch (ftFlag) {
						case 0:
							// The server text carries a literal backslash followed by n, which is
							// turned into real line breaks.
							dialog.setContentText(flag.getUpdateContent().replace(
									"\\n", "\n"));
							dialog.setTitleText("版本升级");
							dialog.setConfirmButton("立即升级",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0,
												int arg1) {
											arg0.dismiss();
											startApkUpdate(flag);
										}
									});
							dialog.setCancelButton("退出",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0,
												int arg1) {
											arg0.dismiss();
											finish();
											System.exit(0);
										}
									});
							dialog.buildDialog().show();
							break;
						case 1:
							// 非强制更新
							dialog.setContentText(flag.getUpdateContent().replace(
									"\\n", "\n"));
							dialog.setTitleText("版本升级");
							dialog.setCancelButton("忽略",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0,
												int arg1) {
											arg0.dismiss();
										}
									});
							dialog.setConfirmButton("升级",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0,
												int arg1) {
											arg0.dismiss();
											startApkUpdate(flag);
										}
									});
							dialog.buildDialog().show();
							break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String[] resolutions = {"600*1024","768*1024","720*1184","720*1196","720*1280","720*1440","1080*1794","1080*1812","1080*1920","1080*2040","1080*2160","1080*2240","1080*2244","1080*2248","1440*2560"};
	PopupPushDialog popupView;
	private String currentDate;

	/**
	 * Task ids match the requests made in onCreate and checkAppUpdate: 1 is the version check and
	 * 8 is the popup push.
	 */
	@Override
	public void onSuccess(JSONObject jo, int taskId) {
		switch (taskId) {
			case 1:
				handleUpdateResult(jo);
				break;
			case 8:
				Log.d("tag", jo.toString());
				showPopupPush(jo);
				break;
		}
	}
	/**
	 * Skips the popup when today is after its end time. Otherwise the popup id stored under
	 * "pushentity" decides what happens. With a new id or no stored entity, the entity is saved
	 * and the popup shown. For the same id: frequency "2" shows it only when "date_show" is not
	 * today or today has no stored flag, so at most once per date string; "3" shows nothing; any
	 * other value saves it again and shows it every time.
	 */
	private void showPopupPush(JSONObject jo) {
		try {
			if (jo != null) {
				int code = jo.getInt("code");
				if (code == 1) {
					PopupPushEntity pushEntity = JsonUtils
							.parseObject(jo, PopupPushEntity.class);
					//判断时间是否在范围内
					String currentDate = CommonUtils.formatDate(new Date());
					if (CommonUtils.parseDate(currentDate).
							compareTo(CommonUtils.parseDate(pushEntity.getEndTime())) > 0){
						return;
					}
					SerializedPrefs prefs = new SerializedPrefs(this,"activity_push");
					PopupPushEntity entity = (PopupPushEntity) prefs.getObject("pushentity");
					if(entity!=null){
						if(pushEntity.getPopupId().equals(entity.getPopupId())){
							// Trace for frequency "2": the first showing on a day stores today's
							// key and "date_show". A later launch that day finds both and skips
							// the popup; on the next day "date_show" differs, so it shows again.
							if(pushEntity.getFrequency().equals("2")){
								Object dateObj = prefs.getObject("date_show");
								if(currentDate.equals(dateObj)){
									if(prefs.getObject(currentDate) == null){
										this.showPopupDialog(prefs,pushEntity);
									}
								}else{
									this.showPopupDialog(prefs,pushEntity);
								}

							}else if(pushEntity.getFrequency().equals("3")){

							}else{
								prefs.putObject("pushentity",pushEntity);
								this.showPopupDialog(prefs,pushEntity);
							}
						}else{
							prefs.putObject("pushentity",pushEntity);
							this.showPopupDialog(prefs,pushEntity);
						}
					}else{
						prefs.putObject("pushentity",pushEntity);
						this.showPopupDialog(prefs,pushEntity);
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Shows the dialog and then records the date key as shown, together with "date_show". These
	 * two records are what the frequency "2" branch checks, so showing the popup and marking it
	 * shown must stay together.
	 */
	private void showPopupDialog(SerializedPrefs prefs,PopupPushEntity pushEntity) {
		popupView = new PopupPushDialog(this, pushEntity);
		popupView.setOnBtnListener(new PopupPushDialog.CancelListener() {
			@Override
			public void onCancel() {
				popupView.dismiss();
			}
		});
		popupView.setCanceledOnTouchOutside(true);
		popupView.show();
		currentDate = CommonUtils.formatDate(new Date());
		prefs.putObject(currentDate,true);
		prefs.putObject("date_show",currentDate);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate under the same key to restore the selected tab.
		outState.putInt("selectPosition", selectedIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PreferenceStore sp = PreferenceStore.getInstance("login_info");
		String name = sp.getAccount();
        if(TextUtils.isEmpty(name)){
        }
		// Runs on every resume, so a denied permission or disabled location service is asked for
		// again each time the activity returns.
		if(!sessionManager.hasLocationPermission())
			sessionManager.requestLocationPermission();
		if(!sessionManager.isLocationServiceEnabled())
			sessionManager.showLocationSettingsDialog();
		//通知主页已重新显示
		Intent intent = new Intent();
		intent.setAction("main_onresume");
		MainActivity.this.sendBroadcast(intent);
		//切换回主页
		if(SharedCounter.count == 1){
			selectedIndex = 0;
			selectTab(selectedIndex);
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			hideAllFragments(transaction);
			if (homeFragment == null) {
				homeFragment = new HomePageFragment();
				transaction.add(R.id.fragmentRoot, homeFragment, "HomePageFragment");
			} else
				transaction.show(homeFragment);
			transaction.commit();
			SharedCounter.count = 0;
		}

		System.gc();
	}
	/**
	 * 隐藏所有的fragment
	 */
	public void hideAllFragments(FragmentTransaction transaction) {
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (chargingFragment != null) {
			transaction.hide(chargingFragment);
		}
		if (personFragment != null) {
			transaction.hide(personFragment);
		}
		if (serviceFragment != null) {
			transaction.hide(serviceFragment);
		}
	}
	/**
	 * 隐藏其它的fragment，保留传入的fragment
	 * 
	 * @param fragment
	 *            对应不隐藏的fragment
	 */
	public <T> void hideFragmentsExcept(FragmentTransaction transaction,
			T fragment) {
		if (homeFragment != null && fragment != homeFragment) {
			transaction.hide(homeFragment);
		}
		if (chargingFragment != null && fragment != chargingFragment) {
			transaction.hide(chargingFragment);}
		if (personFragment != null && fragment != personFragment){
			transaction.hide(personFragment);
		}
		if (serviceFragment != null && fragment != serviceFragment) {
			transaction.hide(serviceFragment);
		}

	}
}
