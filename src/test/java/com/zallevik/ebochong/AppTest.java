package com.zallevik.ebochong;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import android.Manifest;
import android.content.Intent;

import com.zallevik.ebochong.activity.MainActivity;
import com.zallevik.ebochong.utils.PreferenceStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.OperatorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one operator server stand-in per test JVM on a free port of this
 * machine, pointed at through the ebochong.server setting before ApiUrls is first read; its state is
 * seeded afresh for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static OperatorServer server;
	/** How many of the test's toasts come up to and with the last toast check's match. */
	private static int toastsChecked;
	private static final List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();

	@Before
	public void startServer() throws IOException {
		if (server == null) {
			int port;
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			System.setProperty("ebochong.server", "http://localhost:" + port);
			server = OperatorServer.start("localhost", port);
		}
		server.reset();
		toastsChecked = 0;
		resetStatics();
		crashes.clear();
		// On a device an exception no thread catches ends the app: here it fails the test.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
	}

	@After
	public void noThreadCrashed() {
		assertEquals("uncaught exceptions", "[]", crashes.toString());
	}

	/** The app keeps singletons in static fields, bound to the previous test's application: forget them. */
	private static void resetStatics() {
		String[] fields = {"utils.PreferenceStore.loginInstance", "utils.PreferenceStore.defaultInstance",
				"utils.RequestQueueManager.instance", "utils.CacheManager.instance", "utils.BroadcastUtils.instance",
				"utils.SiteInfoBinder.instance", "utils.SiteDetailBinder.instance", "utils.SlideAnimHelper.instance",
				"utils.FlipAnimationHelper.instance", "utils.CrashHandler.instance", "map.TtsSpeaker.instance",
				"scan.camera.CameraManager.instance", "view.LoadingDialog.current", "view.OpenNetworkDialog.instance",
				"view.ChargeInstructionDialog.instance", "map.MapController.mapInfoStore", "map.MapController.hostActivity",
				"base.MyApplication.currentOrder"};
		try {
			for (String f : fields) {
				int dot = f.lastIndexOf('.');
				java.lang.reflect.Field field = Class.forName("com.zallevik.ebochong." + f.substring(0, dot)).getDeclaredField(f.substring(dot + 1));
				field.setAccessible(true);
				field.set(null, null);
			}
			java.lang.reflect.Field stack = com.zallevik.ebochong.base.ActivityStack.class.getDeclaredField("activities");
			stack.setAccessible(true);
			((java.util.Collection<?>) stack.get(null)).clear();
			com.zallevik.ebochong.base.MyApplication.hasOrder = false;
			for (String[] map : new String[][]{{"com.zallevik.ebochong.utils.SharedPrefsUtils", "instances"},
					{"android.support.v4.content.FileProvider", "sCache"}}) {
				java.lang.reflect.Field f = Class.forName(map[0]).getDeclaredField(map[1]);
				f.setAccessible(true);
				((java.util.Map<?, ?>) f.get(null)).clear();
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts MainActivity as the splash screen does after the agreement and permissions. */
	protected static MainActivity startMain() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		PreferenceStore.getInstance("login_info").setIsFirstInstallApk(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The activity that from started last, which must be of class cls, created and resumed. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Texts of the toasts shown after the one that the last toast check matched. Replies to earlier
	 * requests may land in any order, so a check looks for its message among these rather than at the
	 * latest toast; a message shown before the last match can't answer a later check.
	 */
	protected static List<String> toastsAfterLastCheck() {
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		List<String> out = new ArrayList<>();
		try {
			java.lang.reflect.Field text = ShadowToast.class.getDeclaredField("text");
			text.setAccessible(true);
			for (Toast t : shown.subList(toastsChecked, shown.size())) out.add((String) text.get(Shadow.extract(t)));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return out;
	}

	/** Whether this message showed after the last toast check's match; if so, it becomes this check's match. */
	protected static boolean toasted(String message) {
		int i = toastsAfterLastCheck().indexOf(message);
		if (i >= 0) toastsChecked += i + 1;
		return i >= 0;
	}

	protected static void assertToast(String message) {
		List<String> shown = toastsAfterLastCheck();
		if (!toasted(message)) fail("no toast \"" + message + "\" after the last one checked; shown: " + shown);
	}

	/** Runs the main looper until the condition holds (server replies arrive there), failing after 10 s. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Stores a login for the seeded user with this mobile, as the login screens do. */
	protected static void login(String mobile) {
		PreferenceStore store = PreferenceStore.getInstance("login_info");
		store.setJsessionid(server.newSession(mobile));
		store.setMobile(mobile);
		store.setAccount(mobile);
	}

	/** Every visible text under the view, in layout order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	protected static void screenshot(Activity a, String file) throws IOException {
		View root = a.getWindow().getDecorView();
		int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(b));
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
