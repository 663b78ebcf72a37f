/*
 * Drives the app's start-up screens under Robolectric, using the test server and preference store
 * that AppTest provides. Each test builds SplashActivity or MainActivity through a Robolectric
 * controller. It then moves the paused main looper by hand, with idle or shadowOf(...).idle(), so
 * delayed posts such as the splash countdown run only when the test chooses. Dialogs are read
 * through ShadowDialog and started screens through the shadow's next-started intent. Server
 * replies are shaped by editing server.state or server.list before the activity starts. The splash
 * ad test grants the permissions and clears the first-install flag before setup, which keeps the
 * agreement and the permission request out of its way.
 */
package com.zallevik.ebochong;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zallevik.ebochong.activity.AdsActivity;
import com.zallevik.ebochong.activity.LoginActivity;
import com.zallevik.ebochong.activity.MainActivity;
import com.zallevik.ebochong.activity.SplashActivity;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.ImageUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.view.PopupPushDialog;
import com.zallevik.ebochong.view.UpdateDialog;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: splash, agreement, permissions, the splash ad, MainActivity and its tabs. Run alone
 * (README) it also prints what the main screen shows and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class StartTest extends AppTest {
	/**
	 * The six permissions SplashActivity is expected to ask for. The first test checks the request
	 * by count only, and both splash tests grant the whole array to the application.
	 */
	private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * Advances the main looper's clock by whole seconds and runs every task posted for that span;
	 * this steps the splash delays and countdown. For example, idle(2) then idle(1) leaves the
	 * clock 3 s past setup.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void firstStartAgreementPermissionsThenMain() throws Exception {
		// setup() takes the activity through create, start and resume, so on a fresh install the
		// agreement dialog is already showing when it returns.
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity splash = controller.get();
		Dialog agreement = ShadowDialog.getLatestDialog();
		assertTrue(agreement.isShowing());
		// Only the dialog's first text is checked, and only for the policy title inside it.
		assertTrue(texts(agreement.getWindow().getDecorView()).get(0).contains("《隐私政策》"));
		agreement.findViewById(R.id.btn_confirm).performClick();
		// Confirming clears the first-install flag in the "login_info" store, and that is what
		// keeps the agreement from coming back on the second start below.
		assertFalse(PreferenceStore.getInstance("login_info").getIsFirstInstallApk());
		// Agreeing asks for the permissions; granting them goes on to MainActivity.
		String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
		assertEquals(PERMISSIONS.length, asked.length);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		// A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so this
		// reports every asked permission as granted.
		int[] granted = new int[asked.length];
		splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, granted);
		// Three seconds lets the delayed move to MainActivity run before the started intent is
		// read.
		idle(3);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// The agreement shows only on the first start.
		ShadowDialog.reset();
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void cachedAdShowsWithSkipCountdown() {
		// Granting before setup and clearing the first-install flag skip the agreement and
		// permission steps, leaving only the ad path to test.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		PreferenceStore.getInstance("login_info").setIsFirstInstallApk(false);
		// A first start fetches the server's splash ad and caches its image.
		ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
		File cached = new File(Constants.imageDirPath + "splash_image.jpg");
		// The test waits on the file itself because the image lands on disk after setup has
		// returned.
		waitFor("the ad image", cached::exists);
		// Back within the first 2 s leaves for good: neither the ad nor MainActivity comes up later.
		first.get().onBackPressed();
		// The lifecycle is wound down in its normal order before idling, so the 2 s check covers a
		// destroyed activity, as after a real back press.
		first.pause().stop().destroy();
		idle(2);
		assertNull(shadowOf(first.get()).getNextStartedActivity());
		// The next start shows it, counting down to MainActivity; the label skips at once.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// After 2 s the skip label must be visible and the ad image view must hold a drawable.
		idle(2);
		TextView jump = splash.findViewById(R.id.tv_jump);
		assertEquals(View.VISIBLE, jump.getVisibility());
		assertNotNull(((android.widget.ImageView) splash.findViewById(R.id.iv_splash)).getDrawable());
		idle(1);
		// The label text doubles as the failure message. One second later it starts with 2, and no
		// screen has been started, so the countdown alone has not left the splash yet.
		assertTrue(jump.getText().toString(), jump.getText().toString().startsWith("2"));
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Tapping the label goes straight to MainActivity without waiting out the count.
		jump.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tabsSwitchAndPopupPushShows() {
		MainActivity main = startMain();
		// The popup push dialog is awaited first, so it is already up before any tab is switched.
		waitFor("the popup push", () -> ShadowDialog.getLatestDialog() instanceof PopupPushDialog);
		int[] tabs = {R.id.index_item_rb_1, R.id.index_item_rb_2, R.id.index_item_rb_3, R.id.index_item_rb_4};
		String[] tags = {"HomePageFragment", "ChargingFragment", "ServiceFragment", "PersonCenterFragment"};
		// Walking from the last tab to the first makes every click, the home tab's included, a
		// switch away from the tab shown before. tags[i] names the fragment that tabs[i] must
		// bring up visible.
		for (int i = tabs.length - 1; i >= 0; i--) {
			click(main, tabs[i]);
			Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
			assertNotNull(tags[i], shown);
			assertTrue(tags[i], shown.isVisible());
		}
	}

	@Test
	public void newerVersionOffersUpdate() throws IOException {
		// The version in the server's appVersion reply is raised, so that MainActivity offers the
		// update.
		server.state.getJSONObject("appVersion").put("appVersion", "9.9");
		int closedPort;
		// Port 0 lets the system choose a free port. The try block closes the socket, so nothing
		// listens there and the second download cannot connect.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		// The server lacks the build's file, or cannot be reached: the download ends and the app goes on.
		for (String url : new String[]{System.getProperty("ebochong.server") + "/oss/ebochong.apk", "http://localhost:" + closedPort + "/ebochong.apk"}) {
			server.state.getJSONObject("appVersion").put("url", url);
			MainActivity main = startMain();
			// A one-element array lets the lambda below store the dialog it finds, because a local
			// variable it assigned would not be effectively final.
			Dialog[] offer = new Dialog[1];
			waitFor("the update dialog", () -> {
				// Every shown dialog is scanned, not just the latest, and the last showing one
				// whose texts include the update title wins.
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d.isShowing() && texts(d.getWindow().getDecorView()).contains("版本升级")) offer[0] = d;
				}
				return offer[0] != null;
			});
			offer[0].findViewById(R.id.btn_confirm).performClick();
			// Confirming brings up a progress dialog. For both URLs it must close on its own while
			// MainActivity stays open.
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			waitFor("the download ended", () -> !progress.isShowing());
			assertFalse(main.isFinishing());
		}
	}

	@Test
	public void homeTabShowsServerDataAndBannerOpensAd() throws Exception {
		login("13800000001");
		// One type "1" order for the logged-in mobile, 45 minutes old (45 * 60000L is 2,700,000 ms
		// before now). Its siteName is what the home tab must then show.
		server.list("orders").add(com.alibaba.fastjson.JSON.parseObject("{\"orderNo\":\"O900\",\"type\":\"1\",\"mobile\":\"13800000001\",\"orderStatus\":\"1\",\"orderAmount\":\"12.50\","
				+ "\"orderTime\":" + (System.currentTimeMillis() - 45 * 60000L) + ",\"siteName\":\"West Lake Charging Station\"}"));
		MainActivity main = startMain();
		TextView chargeSite = main.findViewById(R.id.tv_charge_site_name);
		waitFor("the nearest charging site", () -> chargeSite.getText().length() > 0);
		assertEquals("West Lake Charging Station", chargeSite.getText().toString());
		// The full sentence proves the site name is also worked into the charging notice, not only
		// into the name field.
		assertTrue(texts(main.getWindow().getDecorView()).contains("您的爱车停在West Lake Charging Station,正在充电"));
		View banner = main.findViewById(R.id.view_pager);
		// Down and up at (5, 5), 50 ms apart and sharing one down time, make a short tap on the
		// banner pager rather than a swipe.
		long t = SystemClock.uptimeMillis();
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		AdsActivity ad = next(main, AdsActivity.class);
		assertTrue(ad.getIntent().getStringExtra("url").endsWith("/page/chargingRulesUrl.html"));
		System.out.println("home: " + texts(main.getWindow().getDecorView()));
		screenshot(main, "target/start.png");
	}

	@Test
	public void personTabShowsLoginStateAndUser() {
		// Without a login, the person tab shows the not-logged-in block and hides the edit row.
		MainActivity main = startMain();
		click(main, R.id.index_item_rb_4);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_not_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.relayout_edit).getVisibility());

		login("13800000001");
		// The logged-in checks run on a second MainActivity, started after login.
		main = startMain();
		click(main, R.id.index_item_rb_4);
		MainActivity m = main;
		assertEquals(View.VISIBLE, m.findViewById(R.id.relayout_edit).getVisibility());
		// The test polls the stored name rather than a view, waiting for the profile reply to be
		// saved into "login_info".
		waitFor("the user's name from the server", () -> "Li Ming".equals(PreferenceStore.getInstance("login_info").getName()));
		assertEquals("13800000001", ((TextView) m.findViewById(R.id.tv_mobile)).getText().toString());
	}

	@Test
	public void forcedLogoutPushClearsLoginAndOpensLogin() throws Exception {
		login("13800000001");
		MainActivity main = startMain();
		// A push whose extra carries messageType "1" and whose body carries the notice text; it is
		// handed straight to PushAgent.deliver.
		JSONObject raw = new JSONObject("{\"extra\":{\"messageType\":\"1\"},\"body\":{\"text\":\"Your account logged in on another phone\"}}");
		PushAgent.getInstance(main).deliver(new UMessage(raw));
		// idle() runs what the delivery posted, so the dialog is showing before the search below.
		shadowOf(Looper.getMainLooper()).idle();
		android.support.v7.app.AlertDialog dialog = null;
		// Of the support AlertDialogs shown, the last one found is kept.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof android.support.v7.app.AlertDialog) dialog = (android.support.v7.app.AlertDialog) d;
		}
		assertNotNull(dialog);
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("Your account logged in on another phone"));
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceStore store = PreferenceStore.getInstance("login_info");
		// Accepting empties the stored session id but keeps the mobile, and it starts
		// LoginActivity from MainActivity.
		assertEquals("", store.getJsessionid());
		assertEquals("13800000001", store.getMobile());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
