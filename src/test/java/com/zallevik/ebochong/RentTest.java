/*
 * Robolectric tests walk the short-term rental screens from the home screen onward against a test
 * server object, whose JSON records they seed, edit between steps and then check. Private helpers
 * chain the screens in app order: the map, a site, a car, the confirm screen, renting, the return
 * photos and the settlement. Each helper waits for the next started activity or dialog before the
 * next tap. Server records are changed directly: renter sets the deposit and authentication,
 * inUseFor backdates the running order, and pastOrder adds old orders. takePhoto must follow a tap
 * that started the camera intent, since it consumes that intent and answers it with a written
 * file.
 */
package com.zallevik.ebochong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.zallevik.ebochong.Bean.CarConditionImagePick;
import com.zallevik.ebochong.Bean.SiteRent;
import com.zallevik.ebochong.activity.AuthenticationActivity;
import com.zallevik.ebochong.activity.BreakRulesDetailActivity;
import com.zallevik.ebochong.activity.BreakRulesRecordActivity;
import com.zallevik.ebochong.activity.CarConditionFeedBackActivity;
import com.zallevik.ebochong.activity.CarPhotoActivity;
import com.zallevik.ebochong.activity.ConfirmRentActivity;
import com.zallevik.ebochong.activity.DepositRechargeActivity;
import com.zallevik.ebochong.activity.InsuranceActivity;
import com.zallevik.ebochong.activity.LoginActivity;
import com.zallevik.ebochong.activity.MainActivity;
import com.zallevik.ebochong.activity.NearbySiteListActivity;
import com.zallevik.ebochong.activity.NearbySiteSearchActivity;
import com.zallevik.ebochong.activity.OrderRecordActivity;
import com.zallevik.ebochong.activity.RentCarMapActivity;
import com.zallevik.ebochong.activity.RentCarOrderDetailActivity;
import com.zallevik.ebochong.activity.RentCarOrderPaidActivity;
import com.zallevik.ebochong.activity.RentCarServiceProtocolActivity;
import com.zallevik.ebochong.activity.RentSiteDetailActivity;
import com.zallevik.ebochong.activity.ReturnCarForceSettlementActivity;
import com.zallevik.ebochong.activity.ReturnCarMapActivity;
import com.zallevik.ebochong.activity.ReturnCarPhotoActivity;
import com.zallevik.ebochong.activity.ReturnCarRefundActivity;
import com.zallevik.ebochong.activity.ReturnCarSettlementActivity;
import com.zallevik.ebochong.activity.ReturnSiteDetailActivity;
import com.zallevik.ebochong.activity.UsingCarActivity;
import com.zallevik.ebochong.fragment.RentCarOrderListFragment;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.service.UpLoadImageService;
import com.zallevik.ebochong.view.MyRatingBar;
import com.zallevik.ebochong.view.NoRewardTipDialog;
import com.zallevik.ebochong.view.PhotoDialog;
import com.zallevik.ebochong.view.RentNoticeDialog;
import com.zallevik.ebochong.view.RentOrderShareDialog;
import com.zallevik.ebochong.view.TipDialog;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import server.Pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Short-term rental: sites and cars, renting, using, returning, paying, rating, orders and violations. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RentTest extends AppTest {

	/** The phone has its storage mounted. */
	@Before
	public void mountStorage() {
		// Runs before each test, so every camera answer that takePhoto writes goes into an
		// external storage state reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Home → rent a car: the map with the server's rental sites as markers. */
	private static RentCarMapActivity openRentMap(MainActivity main) {
		click(main, R.id.ll_rent);
		RentCarMapActivity map = next(main, RentCarMapActivity.class);
		AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
		// The markers arrive from an asynchronous load, so the helper returns only once at least
		// one is on screen; callers then index into getMapScreenMarkers.
		waitFor("rental sites on the map", () -> !aMap.getMapScreenMarkers().isEmpty());
		return map;
	}

	/** The map → the site of the marker → its detail, its cars loaded. */
	private static RentSiteDetailActivity openSite(RentCarMapActivity map, int marker) {
		AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
		// The marker index follows the order of getMapScreenMarkers; pickCar shows index 0 is site
		// R001 and returnAndPay shows index 1 is Tech Park.
		aMap.clickMarker(aMap.getMapScreenMarkers().get(marker));
		// Idling the main looper runs the marker's click work, which fills the site panel on the
		// map before ll_rent_site is tapped; pickCar reads the site name from that panel.
		shadowOf(Looper.getMainLooper()).idle();
		click(map, R.id.ll_rent_site);
		RentSiteDetailActivity detail = next(map, RentSiteDetailActivity.class);
		ListView cars = detail.findViewById(R.id.lv_car);
		// The car list gets its adapter only once the site's cars have loaded, so a non-null
		// adapter marks the end of that load.
		waitFor("the site's cars", () -> cars.getAdapter() != null);
		return detail;
	}

	/** The site detail → the car in this row → the confirm screen. */
	private static ConfirmRentActivity openCar(RentSiteDetailActivity detail, int car) {
		ListView cars = detail.findViewById(R.id.lv_car);
		// The row is built by the adapter with no recycled view and is never attached; tapping its
		// ll_main still fires the listener the adapter set, which starts the confirm screen.
		cars.getAdapter().getView(car, null, cars).findViewById(R.id.ll_main).performClick();
		return next(detail, ConfirmRentActivity.class);
	}

	/** Home → the first car of the nearest site, on the confirm screen. */
	private static ConfirmRentActivity openConfirm(int car) {
		MainActivity main = startMain();
		// Always takes marker 0, then the car in the given row of that site.
		return openCar(openSite(openRentMap(main), 0), car);
	}

	/** The seeded user, authenticated and with the given rental deposit. */
	private static JSONObject renter(double deposit) {
		// Identity status "1" passes the authentication check; confirmRentChecks shows a deposit
		// of 0 against the 599.0 needed sends the user to recharge, while 599 or 999 lets the
		// rental go ahead.
		JSONObject user = server.find("users", "mobile", "13800000001");
		user.put("identityAuthenticateStatus", "1");
		user.put("depositAmount", deposit);
		return user;
	}

	/** The dialog of this class shown last and still showing; null when there is none. */
	private static <T extends Dialog> T shown(Class<T> cls) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Walks from the newest shown dialog backwards, so when a dialog of the class was shown
		// and dismissed earlier, the one still on screen is returned; isShowing skips dismissed
		// ones.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (cls.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) return cls.cast(dialogs.get(i));
		}
		return null;
	}

	private static <T extends Dialog> T waitForDialog(Class<T> cls) {
		waitFor(cls.getSimpleName(), () -> shown(cls) != null);
		// Looks the dialog up again after the wait, because the waiting condition yields only a
		// boolean.
		return shown(cls);
	}

	/** The list scrolled to the row and laid out, so that the row has its view. */
	private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
		// Two passes: the first lays the list out and asks for the scroll, the second lays it out
		// again so the scrolled-to row is bound; without a layout after the scroll
		// findViewHolderForAdapterPosition can return null.
		for (int pass = 0; pass < 2; pass++) {
			// Exactly 1080 by 1920 pixels gives the list a screen-sized area in which rows can be
			// laid out.
			list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 1080, 1920);
			list.scrollToPosition(position);
		}
		return list.findViewHolderForAdapterPosition(position);
	}

	private static String text(Activity a, int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if the
		// activity has no view with that id.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Logs in as the authenticated seeded user with a deposit, rents the car in this row of the nearest site and opens it. */
	private static UsingCarActivity rentCar(int car) {
		login("13800000001");
		// 999 covers the 599.0 deposit that confirmRentChecks shows this car needs.
		renter(999);
		ConfirmRentActivity confirm = openConfirm(car);
		// The notice appears on the confirm screen by itself and must be accepted before the rent
		// button is tapped.
		RentNoticeDialog notice = waitForDialog(RentNoticeDialog.class);
		notice.findViewById(R.id.btn_ok).performClick();
		click(confirm, R.id.btn_confirm_rent);
		// Confirms the first TipDialog shown after the tap, whatever its message.
		waitForDialog(TipDialog.class).findViewById(R.id.btn_confirm).performClick();
		// Waits for the start of any activity from the confirm screen; next then requires it to be
		// UsingCarActivity.
		waitFor("the rental order", () -> shadowOf(confirm).peekNextStartedActivity() != null);
		UsingCarActivity using = next(confirm, UsingCarActivity.class);
		// The plate is filled in only when the in-use screen has loaded its order, so a non-empty
		// plate marks that load.
		waitFor("the car in use", () -> text(using, R.id.tv_plate_num).length() > 0);
		return using;
	}

	/** What a camera that failed mid-write leaves: too large to be kept as it is, and no image. */
	private static final byte[] UNREADABLE = new byte[200 * 1024];

	private static void takePhoto(Activity a) throws IOException {
		// Writes the image Pages.image builds for the file's name.
		takePhoto(a, null);
	}

	/** The camera's answer to the intent the activity started last: a photo written where it asked (a file provider address). */
	private static void takePhoto(Activity a, byte[] content) throws IOException {
		// getNextStartedActivity removes the intent from the started list, so each call answers
		// one camera start and later peeks see only later starts.
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Maps the Uri's path onto the external storage directory by dropping a leading
		// /external/; a path /external/photos/a.jpg becomes photos/a.jpg under that directory.
		File file = new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external/", ""));
		// Creates missing folders, without which FileOutputStream would throw
		// FileNotFoundException.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content != null ? content : Pages.image(file.getName()));
		}
		// Delivers RESULT_OK with no data intent, so the activity can find the photo only through
		// the file it named in EXTRA_OUTPUT.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		// Runs the result handling posted to the main thread before the test taps again.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleSeconds(int seconds) {
		// Advances the main looper's clock, running the tasks that fall due in that time; useCar
		// lets six seconds pass between door and horn commands this way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Rents the first car and backdates it by these minutes. */
	private static UsingCarActivity inUse(int minutes) {
		UsingCarActivity using = rentCar(0);
		inUseFor(minutes);
		return using;
	}

	/** Backdates the user's current rental by these minutes, as if the car had been in use that long. */
	private static JSONObject inUseFor(int minutes) {
		// Takes the first rental order on the server, in these tests the one just rented.
		JSONObject order = server.list("rentOrders").getJSONObject(0);
		// 60000L keeps the product in long arithmetic; 45 minutes puts the start 2,700,000 ms
		// before now, stored as a string of milliseconds like the server's other times.
		order.put("useStartTime", String.valueOf(System.currentTimeMillis() - minutes * 60000L));
		return order;
	}

	/** Using the car → return → the six return photos → return: the settlement screen of the returned order. */
	private static ReturnCarSettlementActivity returnCar(UsingCarActivity using) throws IOException {
		click(using, R.id.btn_return_car);
		// Confirms the return prompt, after which the photo screen is started.
		waitForDialog(TipDialog.class).findViewById(R.id.btn_confirm).performClick();
		waitFor("the return photo screen", () -> shadowOf(using).peekNextStartedActivity() != null);
		ReturnCarPhotoActivity photos = next(using, ReturnCarPhotoActivity.class);
		GridView grid = photos.findViewById(R.id.gv_photo);
		// All six grid cells are filled, one camera answer per tapped cell.
		for (int i = 0; i < 6; i++) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.iv_photo).performClick();
			takePhoto(photos);
		}
		click(photos, R.id.btn_commit);
		// The commit prompt's confirm leads to settlement; shortTripLosesReward shows a
		// NoRewardTipDialog can come in between for a car with a reward.
		waitForDialog(TipDialog.class).findViewById(R.id.btn_confirm).performClick();
		// Waits for an intent naming a component, so an intent without one, such as an implicit
		// intent, does not end the wait.
		waitFor("the settlement screen", () -> shadowOf(photos).peekNextStartedActivity() != null
				&& shadowOf(photos).peekNextStartedActivity().getComponent() != null);
		return next(photos, ReturnCarSettlementActivity.class);
	}

	@Test
	public void pickCar() {
		MainActivity main = startMain();
		RentCarMapActivity map = openRentMap(main);
		List<Marker> markers = ((MapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers();
		// The server has two rental sites, and the first marker carries site R001.
		assertEquals(2, markers.size());
		assertEquals("R001", ((SiteRent) markers.get(0).getObject()).getSiteId());
		RentSiteDetailActivity detail = openSite(map, 0);
		// Name and free-car count are read from the panel on the map, filled when openSite tapped
		// the marker.
		assertEquals("Riverside Rental Point", text(map, R.id.tv_site_name));
		assertEquals("2", text(map, R.id.tv_able_car_num));
		ListView cars = detail.findViewById(R.id.lv_car);
		assertEquals(2, cars.getAdapter().getCount());
		// texts lists the row's text in order: charge, model, plate, seats, range.
		assertEquals("[86%, VoltCity EV, ZA-10001, 4座, 240公里]", texts(cars.getAdapter().getView(0, null, cars)).toString());
		ConfirmRentActivity confirm = openCar(detail, 0);
		// Start price 5, 0.3 per minute and 99 per day; the later 45-minute amount of 13.50
		// follows from 45 × 0.3.
		assertEquals("5", text(confirm, R.id.tv_start_price));
		assertEquals("0.3", text(confirm, R.id.tv_minute_price));
		assertEquals("99", text(confirm, R.id.tv_day_price));
		click(confirm, R.id.tv_insurance_rule);
		InsuranceActivity insurance = next(confirm, InsuranceActivity.class);
		// The insurance terms and the service protocol each open a web view on their fixed ApiUrls
		// address.
		assertEquals(ApiUrls.bjmpUrl, shadowOf((WebView) insurance.findViewById(R.id.wv_rent_protocol)).getLastLoadedUrl());
		click(confirm, R.id.tv_deal);
		RentCarServiceProtocolActivity protocol = next(confirm, RentCarServiceProtocolActivity.class);
		assertEquals(ApiUrls.rentProtocolUrl, shadowOf((WebView) protocol.findViewById(R.id.wv_rent_protocol)).getLastLoadedUrl());

		// Back on the map, tv_list opens the nearby sites, both sites as rows.
		click(map, R.id.tv_list);
		NearbySiteListActivity nearby = next(map, NearbySiteListActivity.class);
		RecyclerView list = nearby.findViewById(R.id.rv_nearby_site_list);
		waitFor("the nearby rental sites", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
		assertTrue(texts(row(list, 0).itemView).contains("Riverside Rental Point"));
		assertTrue(texts(row(list, 1).itemView).contains("Tech Park Rental Point"));

		click(map, R.id.ll_select);
		NearbySiteSearchActivity search = next(map, NearbySiteSearchActivity.class);
		((EditText) search.findViewById(R.id.et_keyword_search)).setText("Tech");
		RecyclerView found = search.findViewById(R.id.rv_search_site_list);
		// For "Tech", row 1 is the rental site and row 3 a place named Tech Park Tower, so rental
		// sites and map places share the list.
		waitFor("the sites and places found", () -> found.getAdapter() != null && found.getAdapter().getItemCount() == 4);
		assertTrue(texts(row(found, 1).itemView).contains("Tech Park Rental Point"));
		assertTrue(texts(row(found, 3).itemView).contains("Tech Park Tower"));
		// Tapping the site row opens that site's detail, whose first car has plate ZA-10003, third
		// in the row's text.
		row(found, 1).itemView.performClick();
		RentSiteDetailActivity techPark = next(search, RentSiteDetailActivity.class);
		ListView techCars = techPark.findViewById(R.id.lv_car);
		waitFor("the found site's cars", () -> techCars.getAdapter() != null);
		assertEquals("Tech Park Rental Point", text(techPark, R.id.tv_site_name));
		assertEquals("ZA-10003", texts(techCars.getAdapter().getView(0, null, techCars)).get(2));
	}

	@Test
	public void confirmRental() {
		login("13800000001");
		// 599 is exactly the deposit the car needs, and the rental goes ahead.
		renter(599);
		ConfirmRentActivity confirm = openConfirm(0);
		RentNoticeDialog notice = waitForDialog(RentNoticeDialog.class);
		assertTrue(texts(notice.getWindow().getDecorView()).contains("Night rental notice"));
		// Ticking iv_select before OK makes accepting the notice send one record to
		// userNotifications.
		notice.findViewById(R.id.iv_select).performClick();
		notice.findViewById(R.id.btn_ok).performClick();
		waitFor("the notice accepted", () -> server.list("userNotifications").size() == 1);
		click(confirm, R.id.btn_confirm_rent);
		// The start dialog's confirm is what creates the order.
		TipDialog start = waitForDialog(TipDialog.class);
		assertTrue(texts(start.getWindow().getDecorView()).contains("2分钟后开始计费，是否确定租车？"));
		start.findViewById(R.id.btn_confirm).performClick();
		waitFor("the rental order", () -> shadowOf(confirm).peekNextStartedActivity() != null);
		UsingCarActivity using = next(confirm, UsingCarActivity.class);
		JSONObject order = server.list("rentOrders").getJSONObject(0);
		// A new order has status "6" and its car status "2"; returnAndPay shows payment takes the
		// order to "10" and the car back to "1".
		assertEquals("6", order.getString("orderStatus"));
		assertEquals("C001", order.getString("carId"));
		assertEquals("2", server.find("cars", "carId", "C001").getString("status"));
		waitFor("the car in use", () -> "ZA-10001".equals(text(using, R.id.tv_plate_num)));
		assertEquals("VoltCity EV", text(using, R.id.tv_name));
	}

	/** The checks before a rental send the user where the code says: log in, authenticate, top up the deposit. */
	@Test
	public void confirmRentChecks() {
		// Not logged in: the rent tap goes straight to the login screen, with no dialog.
		RentSiteDetailActivity detail = openSite(openRentMap(startMain()), 0);
		ConfirmRentActivity confirm = openCar(detail, 0);
		click(confirm, R.id.btn_confirm_rent);
		next(confirm, LoginActivity.class);

		// Each check on a fresh confirm screen: its button takes one tap per two seconds.
		login("13800000001");
		// Status "-1" fails the authentication check, and the prompt's confirm hands that same
		// status to AuthenticationActivity.
		server.find("users", "mobile", "13800000001").put("identityAuthenticateStatus", "-1");
		confirm = openCar(detail, 0);
		click(confirm, R.id.btn_confirm_rent);
		TipDialog auth = waitForDialog(TipDialog.class);
		assertToast("请先完成实名认证");
		auth.findViewById(R.id.btn_confirm).performClick();
		assertEquals("-1", next(confirm, AuthenticationActivity.class).getIntent().getStringExtra("identityAuthenticateStatus"));

		// Authenticated again but with no deposit: the dialog sets 599.0 needed against 0.0 held,
		// and its confirm asks DepositRechargeActivity for 599.0.
		renter(0);
		confirm = openCar(detail, 0);
		click(confirm, R.id.btn_confirm_rent);
		TipDialog deposit = waitForDialog(TipDialog.class);
		assertEquals("本次租车共需支付押金：599.0元，现有租车押金：0.0元，还车15天后可提现",
				((TextView) deposit.findViewById(R.id.tv_tip_text)).getText().toString());
		deposit.findViewById(R.id.btn_confirm).performClick();
		assertEquals(599.0, next(confirm, DepositRechargeActivity.class).getIntent().getDoubleExtra("rechargeAmount", 0), 0);
		// None of the three checks created an order.
		assertTrue(server.list("rentOrders").isEmpty());
	}

	@Test
	public void carWithUnknownChargeIsRentedAfterTheLowBatteryWarning() {
		// With surplusElectricity gone the car's charge is unknown; the test passes when rentCar
		// still reaches the in-use screen, confirming the first TipDialog it meets.
		server.find("cars", "carId", "C001").remove("surplusElectricity");
		rentCar(0);
	}

	@Test
	public void useCar() {
		UsingCarActivity using = rentCar(0);
		// 30 minutes of use and 12 km are set on the server order; the screen shows them only
		// after the refresh tap.
		JSONObject order = inUseFor(30);
		order.put("mileage", "12");
		click(using, R.id.tv_refresh);
		waitFor("the running order", () -> text(using, R.id.tv_mileage).equals("12"));
		assertEquals("30分钟", text(using, R.id.tv_time));
		assertEquals("15.00", text(using, R.id.tv_amount));

		JSONObject car = server.find("cars", "carId", "C001");
		click(using, R.id.btn_unlock);
		// The unlock command sets the car's door field on the server to "open" before the answer
		// toast.
		waitFor("the car unlocked", () -> "open".equals(car.getString("door")));
		waitFor("the unlock answer", () -> toasted("开门指令已下发，车门已打开"));
		// Six seconds of looper time pass before each following command.
		idleSeconds(6);
		click(using, R.id.btn_lock);
		waitFor("the car locked", () -> "locked".equals(car.getString("door")));
		idleSeconds(6);
		click(using, R.id.btn_sound_find);
		// Each find command adds one to the car's findCount.
		waitFor("the car found", () -> car.getIntValue("findCount") == 1);
		waitFor("the find answer", () -> toasted("寻车指令已下发，请留意车辆鸣笛闪灯"));
	}

	@Test
	public void carPhotos() throws IOException {
		UsingCarActivity using = rentCar(0);
		click(using, R.id.ll_car_photo);
		waitFor("the photo screen", () -> shadowOf(using).peekNextStartedActivity() != null);
		CarPhotoActivity photos = next(using, CarPhotoActivity.class);
		// An unreadable photo is not uploaded.
		click(photos, R.id.btn_left_mirror);
		// Each part button opens a PhotoDialog whose photograph option starts the camera.
		shown(PhotoDialog.class).findViewById(R.id.ly_click_photograph).performClick();
		takePhoto(photos, UNREADABLE);
		click(photos, R.id.btn_bonnet);
		shown(PhotoDialog.class).findViewById(R.id.ly_click_photograph).performClick();
		takePhoto(photos);
		// Another part tapped while the bonnet photo uploads does not take its place.
		click(photos, R.id.btn_front_bumper);
		JSONObject order = server.list("rentOrders").getJSONObject(0);
		// rentingPhotos holds one URL per part, keyed by part name.
		waitFor("the photo saved", () -> order.getJSONObject("rentingPhotos") != null);
		String url = order.getJSONObject("rentingPhotos").getString("bonnet");
		// Only the bonnet photo reached storage; the unreadable mirror photo and the bumper tap
		// added nothing.
		assertEquals(1, server.objects.size());
		String key = server.objects.keySet().iterator().next();
		assertTrue(key.startsWith("car_photo/13800000001"));
		// The saved URL is the storage address followed by the object key.
		assertEquals("http://img-cn-qingdao.aliyuncs.com/ebc-car-photos/" + key, url);
		assertTrue(server.objects.get(key).length > 0);
	}

	/** The condition report before a car that needs one: all four photos, else it is refused. */
	@Test
	public void conditionReport() throws IOException {
		login("13800000001");
		renter(999);
		// The car in row 1 of the first site needs a condition report, so the rent tap opens the
		// report screen instead of the start dialog.
		ConfirmRentActivity confirm = openConfirm(1);
		waitForDialog(RentNoticeDialog.class).findViewById(R.id.btn_ok).performClick();
		click(confirm, R.id.btn_confirm_rent);
		waitFor("the condition report screen", () -> shadowOf(confirm).peekNextStartedActivity() != null);
		CarConditionFeedBackActivity report = next(confirm, CarConditionFeedBackActivity.class);
		GridView grid = report.findViewById(R.id.gv_photo);
		// Three of four cells are filled, so commit is refused with a toast.
		for (int i = 0; i < 3; i++) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.iv_photo).performClick();
			takePhoto(report);
		}
		click(report, R.id.btn_commit);
		assertToast("请先拍摄照片后再提交！");
		grid.getAdapter().getView(3, null, grid).findViewById(R.id.iv_photo).performClick();
		// The fourth cell gets the unreadable bytes, and commit then answers with an upload-failed
		// toast.
		takePhoto(report, UNREADABLE);
		click(report, R.id.btn_commit);
		waitFor("the failed upload", () -> toasted("图片上传失败！"));
		// Retaking cell 3 replaces the unreadable photo, so commit now leads to the start dialog.
		grid.getAdapter().getView(3, null, grid).findViewById(R.id.iv_photo).performClick();
		takePhoto(report);
		click(report, R.id.btn_commit);
		TipDialog start = waitForDialog(TipDialog.class);
		start.findViewById(R.id.btn_confirm).performClick();
		waitFor("the rental order", () -> shadowOf(report).peekNextStartedActivity() != null);
		next(report, UsingCarActivity.class);
		// The order keeps the four URLs joined by "|"; split takes a regex, hence the escape.
		String[] urls = server.list("rentOrders").getJSONObject(0).getString("rentPhotoUrl").split("\\|");
		assertEquals(4, urls.length);
		assertEquals(4, server.objects.size());
		for (String key : server.objects.keySet()) {
			// Every object sits under before/ followed by the user's mobile.
			assertTrue(key.startsWith("before/13800000001-"));
		}
	}

	@Test
	public void returnAndPay() throws IOException {
		UsingCarActivity using = rentCar(0);
		inUseFor(45);
		click(using, R.id.tv_return_sites);
		ReturnCarMapActivity sites = next(using, ReturnCarMapActivity.class);
		AMap aMap = ((MapView) sites.findViewById(R.id.map)).getMap();
		// The return map shows both sites, and marker 1 is Tech Park.
		waitFor("return sites on the map", () -> aMap.getMapScreenMarkers().size() == 2);
		aMap.clickMarker(aMap.getMapScreenMarkers().get(1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Tech Park Rental Point", text(sites, R.id.tv_site_name));
		click(sites, R.id.ll_top);
		ReturnSiteDetailActivity site = next(sites, ReturnSiteDetailActivity.class);
		waitFor("the return site", () -> text(site, R.id.tv_site_name).length() > 0);
		// Tech Park has one free car, and its list shows that one car.
		assertEquals("1", text(site, R.id.tv_able_car_num));
		assertEquals(1, ((ListView) site.findViewById(R.id.lv_car)).getAdapter().getCount());

		ReturnCarSettlementActivity settle = returnCar(using);
		JSONObject order = server.list("rentOrders").getJSONObject(0);
		// After the return the order is at "8"; thirdPartyPayStaysUnpaid shows it stays there
		// while unpaid.
		assertEquals("8", order.getString("orderStatus"));
		assertEquals("时长费(45分钟)", text(settle, R.id.tv_scf_l));
		// 45 minutes at 0.3 per minute make 13.50.
		assertEquals("¥13.50", text(settle, R.id.tv_all_cost));
		// The button reads the confirm label here; thirdPartyPayStaysUnpaid shows a layout_ye tap
		// turns it into the pay label.
		assertEquals("确定", text(settle, R.id.bt_rent_car_pay));
		click(settle, R.id.bt_rent_car_pay);
		waitFor("the paid screen", () -> shadowOf(settle).peekNextStartedActivity() != null);
		next(settle, RentCarOrderPaidActivity.class);
		assertEquals("10", order.getString("orderStatus"));
		// The seeded balance of 120.0 less 13.50 leaves 106.5.
		assertEquals(106.5, server.find("users", "mobile", "13800000001").getDoubleValue("balance"), 0.001);
		assertEquals("1", server.find("cars", "carId", "C001").getString("status"));

		// The upload service the photo screen started saves the six photos with the order.
		Intent upload = null;
		// Keeps the last UpLoadImageService start found among the application's started services.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (i.getComponent().getClassName().equals(UpLoadImageService.class.getName())) upload = i;
		}
		assertEquals(order.getString("orderNo"), upload.getStringExtra("orderId"));
		// Robolectric does not run started services by itself, so the test builds the service from
		// the same intent and starts it.
		UpLoadImageService service = Robolectric.buildService(UpLoadImageService.class, upload).create().startCommand(0, 1).get();
		// The order ends with 12 returnPhotos entries after the six photos are uploaded.
		waitFor("the uploaded photos saved", () -> order.getJSONArray("returnPhotos").size() == 12);
		waitFor("the upload service stopped", () -> shadowOf(service).isStoppedBySelf());
		// Six objects are stored under after/ followed by the user's mobile, one per photo.
		long uploaded = server.objects.keySet().stream().filter(k -> k.startsWith("after/13800000001-")).count();
		assertEquals(6, uploaded);
		// A photo that can no longer be read stops the service with nothing more sent.
		java.nio.file.Files.write(new File(((List<CarConditionImagePick>) upload.getSerializableExtra("array")).get(0).getUrl()).toPath(), UNREADABLE);
		UpLoadImageService again = Robolectric.buildService(UpLoadImageService.class, upload).create().startCommand(0, 2).get();
		waitFor("the upload service stopped again", () -> shadowOf(again).isStoppedBySelf());
		// Still six, so the second run stored nothing new.
		assertEquals(6, server.objects.keySet().stream().filter(k -> k.startsWith("after/13800000001-")).count());
	}

	/** WeChat and Alipay are not there to pay: the order stays unpaid and the balance untouched. */
	@Test
	public void thirdPartyPayStaysUnpaid() throws IOException {
		ReturnCarSettlementActivity settle = returnCar(inUse(45));
		// Tapping layout_ye turns the button from confirm to pay, and the first method tried
		// answers that WeChat is missing.
		click(settle, R.id.layout_ye);
		assertEquals("支付", text(settle, R.id.bt_rent_car_pay));
		click(settle, R.id.bt_rent_car_pay);
		waitFor("the WeChat answer", () -> toasted(settle.getString(R.string.tip_no_wechat)));
		// iv_check_icon_1 picks the other method, which answers with a payment failure.
		click(settle, R.id.iv_check_icon_1);
		click(settle, R.id.bt_rent_car_pay);
		waitFor("the Alipay answer", () -> toasted("支付失败"));
		// Ticking the balance and unticking it again keeps Alipay.
		click(settle, R.id.layout_ye);
		click(settle, R.id.layout_ye);
		click(settle, R.id.bt_rent_car_pay);
		waitFor("the Alipay answer again", () -> toasted("支付失败"));
		assertEquals("8", server.list("rentOrders").getJSONObject(0).getString("orderStatus"));
		assertEquals(120.0, server.find("users", "mobile", "13800000001").getDoubleValue("balance"), 0.001);
		// No paid screen was started.
		assertNull(shadowOf(settle).peekNextStartedActivity());
	}

	@Test
	public void forceSettlementAndRefund() throws IOException {
		UsingCarActivity using = rentCar(0);
		JSONObject order = inUseFor(45);
		// A forcePayFee on the running order makes the refresh show the forced-settlement prompt.
		order.put("forcePayFee", 25.0);
		click(using, R.id.tv_refresh);
		TipDialog force = waitForDialog(TipDialog.class);
		force.findViewById(R.id.btn_sure).performClick();
		ReturnCarForceSettlementActivity forced = next(using, ReturnCarForceSettlementActivity.class);
		assertEquals("ZA-10001", text(forced, R.id.tv_plate_num));
		// The forced screen shows 13.5 for the 45 minutes (45 × 0.3), not the 25.0 fee.
		assertEquals("¥13.5", text(forced, R.id.tv_settlement_amount));
		order.remove("forcePayFee");

		// 50.0 already paid exceeds the 13.50 owed, so settlement offers a refund.
		order.put("alreadyPaidAmount", 50.0);
		ReturnCarSettlementActivity settle = returnCar(using);
		assertEquals("应退", text(settle, R.id.tv_l_should));
		assertEquals("退款", text(settle, R.id.bt_rent_car_pay));
		click(settle, R.id.bt_rent_car_pay);
		ReturnCarRefundActivity refund = next(settle, ReturnCarRefundActivity.class);
		assertEquals("ZA-10001", text(refund, R.id.tv_plate_num));
		// 13.5 owed minus 50.0 paid gives −36.5, shown with its sign.
		assertEquals("¥-36.5", text(refund, R.id.tv_settlement_amount));
		click(refund, R.id.btn_refund);
		waitFor("the refund", () -> "10".equals(order.getString("orderStatus")));
		waitFor("the balance shown", () -> text(refund, R.id.tv_ye_lable).contains("156.5"));
		// 120.0 + 36.5 = 156.5: the refund goes into the balance.
		assertEquals(156.5, server.find("users", "mobile", "13800000001").getDoubleValue("balance"), 0.001);
	}

	/** A finished rental of the seeded user, as the server keeps it. */
	private static JSONObject pastOrder(String orderNo, String status, int daysAgo) {
		// daysAgo × 86,400,000 ms, kept in long arithmetic by the L suffix.
		long start = System.currentTimeMillis() - daysAgo * 86400000L;
		// new JSONObject(true) keeps the keys in insertion order.
		JSONObject order = new JSONObject(true);
		order.put("orderNo", orderNo);
		order.put("mobile", "13800000001");
		order.put("orderStatus", status);
		// Only status "10" is finished and paid: it gets finished "1", cash 22.0 and nothing owed,
		// while any other status owes the full 22.0.
		order.put("finished", "10".equals(status) ? "1" : "0");
		order.put("carId", "C001");
		order.put("carTypeId", "T01");
		order.put("plateNo", "ZA-10001");
		order.put("carTypeName", "City EV");
		order.put("takeSiteName", "Riverside Rental Point");
		order.put("returnSiteName", "Tech Park Rental Point");
		order.put("useStartTime", String.valueOf(start));
		// The use lasts one hour, 3,600,000 ms, matching serviceTime.
		order.put("useEndTime", String.valueOf(start + 3600000L));
		order.put("serviceTime", "3600000");
		order.put("mileage", "8");
		order.put("orderAmount", 22.0);
		order.put("totalAmount", 22.0);
		order.put("reduceAmount", 0.0);
		order.put("discountAmount", 0.0);
		order.put("cashAmount", "10".equals(status) ? 22.0 : 0.0);
		order.put("alreadyPaidAmount", 0.0);
		order.put("shouldPayAmount", "10".equals(status) ? 0.0 : 22.0);
		order.put("payType", "1");
		// Added to the server's order list, so the next order query returns it.
		server.list("rentOrders").add(order);
		return order;
	}

	/** Home → Me → this entry, started by the person tab. */
	private static <T extends Activity> T fromMe(MainActivity main, int entry, Class<T> cls) {
		// index_item_rb_4 selects the person tab, whose entries the test taps next.
		click(main, R.id.index_item_rb_4);
		click(main, entry);
		return next(main, cls);
	}

	/** The rental tab's list on the order screen. */
	private static RecyclerView rentOrderList(OrderRecordActivity orders) {
		for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
			// Returns the list of the first RentCarOrderListFragment found, read from that
			// fragment's view.
			if (f instanceof RentCarOrderListFragment) return f.getView().findViewById(R.id.rv_order_list);
		}
		throw new AssertionError("no rental order tab");
	}

	@Test
	public void rateAndShare() throws IOException {
		ReturnCarSettlementActivity settle = returnCar(inUse(45));
		click(settle, R.id.bt_rent_car_pay);
		waitFor("the paid screen", () -> shadowOf(settle).peekNextStartedActivity() != null);
		RentCarOrderPaidActivity paid = next(settle, RentCarOrderPaidActivity.class);
		TagFlowLayout praise = paid.findViewById(R.id.paise_flowlayout);
		MyRatingBar stars = paid.findViewById(R.id.rb_evaluate);
		// The tags load only after a rating is chosen, so the fifth star is tapped on every try
		// until three tags show.
		waitFor("the judge tags", () -> {
			stars.getChildAt(4).performClick();
			return praise.getChildCount() == 3;
		});
		assertEquals("Clean car", ((TextView) praise.getChildAt(0)).getText().toString());
		// Selects the first tag, saved on the server as J1.
		praise.getChildAt(0).performClick();
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 250; i++) longText.append('好');
		EditText comment = paid.findViewById(R.id.tv_other_evaluate);
		// 250 characters are typed; the field keeps 200 and the counter shows 0 left.
		comment.setText(longText);
		assertEquals(200, comment.getText().length());
		assertEquals("0", text(paid, R.id.counter));
		click(paid, R.id.btn_submit);
		JSONObject order = server.list("rentOrders").getJSONObject(0);
		waitFor("the rating saved", () -> order.containsKey("judge"));
		JSONObject judge = order.getJSONObject("judge");
		assertEquals(5, judge.getIntValue("judgeLevel"));
		assertEquals(200, judge.getString("judgeContent").length());
		assertEquals("[\"J1\"]", judge.getJSONArray("tags").toJSONString());
		waitFor("the rating done", () -> text(paid, R.id.tv_title_name).equals("评价完成"));

		// A fresh home screen is started to reach the order list under Me.
		MainActivity main = startMain();
		OrderRecordActivity orders = fromMe(main, R.id.layout_my_order, OrderRecordActivity.class);
		RecyclerView list = rentOrderList(orders);
		waitFor("the rental orders", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
		row(list, 0).itemView.performClick();
		RentCarOrderDetailActivity detail = next(orders, RentCarOrderDetailActivity.class);
		waitFor("the order detail", () -> text(detail, R.id.tv_order_no).length() > 0);
		// The 13.50 paid from the balance counts once in the total paid.
		assertEquals("13.50元", text(detail, R.id.tv_all_cost));
		click(detail, R.id.btn_share_order);
		RentOrderShareDialog share = waitForDialog(RentOrderShareDialog.class);
		// ll_hy is the share target that needs WeChat; without it the share fails and no coupon is
		// attached to the order.
		share.findViewById(R.id.ll_hy).performClick();
		waitFor("the share answer", () -> toasted("没有安装微信,分享失败"));
		assertNull(order.getString("shareCouponId"));
	}

	@Test
	public void ordersAndViolations() {
		// Twelve orders RO20001 to RO20012, started 29 down to 18 days ago; only RO20012 stays at
		// "8", unpaid.
		for (int i = 1; i <= 12; i++) pastOrder("RO" + (20000 + i), i == 12 ? "8" : "10", 30 - i);
		login("13800000001");
		MainActivity main = startMain();
		OrderRecordActivity orders = fromMe(main, R.id.layout_my_order, OrderRecordActivity.class);
		RecyclerView list = rentOrderList(orders);
		// The first page holds 10 orders.
		waitFor("the first page of rental orders", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
		assertTrue(texts(row(list, 0).itemView).contains("ZA-10001"));
		// Laying out row 9 puts the page's last row on screen before the scroll events.
		row(list, 9);
		// Calls the scroll callbacks directly, a 10-pixel scroll down and then idle, which loads
		// the next page and brings the count to 12.
		list.onScrolled(0, 10);
		list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
		waitFor("the second page", () -> list.getAdapter().getItemCount() == 12);
		// Row 1 is RO20011, next after the newest, so the list runs newest first; a paid order
		// opens its detail.
		row(list, 1).itemView.performClick();
		RentCarOrderDetailActivity detail = next(orders, RentCarOrderDetailActivity.class);
		waitFor("the order detail", () -> text(detail, R.id.tv_order_no).equals("RO20011"));
		assertEquals("Tech Park Rental Point", text(detail, R.id.tv_return_car_address));
		assertEquals("22.00元", text(detail, R.id.tv_costs));
		// The unpaid RO20012 at row 0 opens the settlement screen instead of the detail.
		row(list, 0).itemView.performClick();
		assertEquals("RO20012", next(orders, ReturnCarSettlementActivity.class).getIntent().getStringExtra("orderNo"));

		BreakRulesRecordActivity rules = fromMe(main, R.id.layout_break_rules, BreakRulesRecordActivity.class);
		RecyclerView violations = rules.findViewById(R.id.rv_order_list);
		// The server holds two violations; the first opens its detail.
		waitFor("the violations", () -> violations.getAdapter() != null && violations.getAdapter().getItemCount() == 2);
		row(violations, 0).itemView.performClick();
		BreakRulesDetailActivity violation = next(rules, BreakRulesDetailActivity.class);
		assertEquals("ZA-10001", text(violation, R.id.tv_car_num));
		assertEquals("Parking in a no-parking zone", text(violation, R.id.tv_violation_active));
		assertEquals("200元", text(violation, R.id.tv_violation_money));
		assertEquals("待处理", text(violation, R.id.tv_dispose_state));
	}

	/** A car with a reward returned after less than 3 km: the user is warned and returns it without the reward. */
	@Test
	public void shortTripLosesReward() throws IOException {
		login("13800000001");
		renter(999);
		// Site 1 is Tech Park, and its first car carries a reward.
		ConfirmRentActivity confirm = openCar(openSite(openRentMap(startMain()), 1), 0);
		waitForDialog(RentNoticeDialog.class).findViewById(R.id.btn_ok).performClick();
		click(confirm, R.id.btn_confirm_rent);
		waitForDialog(TipDialog.class).findViewById(R.id.btn_confirm).performClick();
		waitFor("the rental order", () -> shadowOf(confirm).peekNextStartedActivity() != null);
		UsingCarActivity using = next(confirm, UsingCarActivity.class);
		waitFor("the car in use", () -> text(using, R.id.tv_plate_num).length() > 0);
		JSONObject order = inUseFor(20);
		// The running order carries a totalBonus of 12.0.
		assertEquals(12.0, order.getDoubleValue("totalBonus"), 0);
		click(using, R.id.btn_return_car);
		waitForDialog(TipDialog.class).findViewById(R.id.btn_confirm).performClick();
		waitFor("the return photo screen", () -> shadowOf(using).peekNextStartedActivity() != null);
		ReturnCarPhotoActivity photos = next(using, ReturnCarPhotoActivity.class);
		GridView grid = photos.findViewById(R.id.gv_photo);
		// An unreadable first photo is not uploaded and is taken again.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_photo).performClick();
		takePhoto(photos, UNREADABLE);
		for (int i = 0; i < 6; i++) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.iv_photo).performClick();
			takePhoto(photos);
		}
		click(photos, R.id.btn_commit);
		waitForDialog(TipDialog.class).findViewById(R.id.btn_confirm).performClick();
		// The warning comes after the commit prompt, and until its OK the order stays at "6".
		NoRewardTipDialog warning = waitForDialog(NoRewardTipDialog.class);
		assertEquals("您的实际行驶里程未达到3公里，将无法获得奖励金，确定要还车吗？", ((TextView) warning.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("6", order.getString("orderStatus"));
		warning.findViewById(R.id.btn_ok).performClick();
		waitFor("the settlement screen", () -> shadowOf(photos).peekNextStartedActivity() != null
				&& shadowOf(photos).peekNextStartedActivity().getComponent() != null);
		ReturnCarSettlementActivity settle = next(photos, ReturnCarSettlementActivity.class);
		// No rewards extra reaches the settlement screen, and the order's totalBonus is gone.
		assertNull(settle.getIntent().getStringExtra("rewards"));
		assertEquals("8", order.getString("orderStatus"));
		assertTrue(!order.containsKey("totalBonus"));
	}
}
