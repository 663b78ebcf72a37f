/*
 * Exercises parking end to end against the base class's server. It covers finding sites on the map
 * and their detail, reserving a space and opening its lock, and paying and rating parking orders.
 * It also covers monthly parking through the property screen, and a user's spaces, piles, share
 * applications and income. Tests seed orders into the server's "orders" list as JSON, drive
 * screens by clicks and looper idling, and assert both texts and server records. Results between
 * activities are handed back by hand through returnResult, and nextController keeps a controller
 * so an activity's lifecycle can be replayed. MyApplication.enabledFlag is shared static state,
 * cleared before each test.
 */
package com.zallevik.ebochong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.zallevik.ebochong.activity.ApplyConsPipeActivity;
import com.zallevik.ebochong.activity.ApplyShareParkActivity;
import com.zallevik.ebochong.activity.CostSetActivity;
import com.zallevik.ebochong.activity.IncomeRecordActivity;
import com.zallevik.ebochong.activity.MainActivity;
import com.zallevik.ebochong.activity.MonthlyOrderDetailActivity;
import com.zallevik.ebochong.activity.MyIncomeActivity;
import com.zallevik.ebochong.activity.NearbyParkSiteListActivity;
import com.zallevik.ebochong.activity.OrderRecordActivity;
import com.zallevik.ebochong.activity.ParkCostSetActivity;
import com.zallevik.ebochong.activity.ParkMonthlyPayActivity;
import com.zallevik.ebochong.activity.ParkNPOrderActivity;
import com.zallevik.ebochong.activity.ParkOrderDetailActivity;
import com.zallevik.ebochong.activity.ParkOrderPaidActivity;
import com.zallevik.ebochong.activity.ParkingActivity;
import com.zallevik.ebochong.activity.ParkingMonthlyActivity;
import com.zallevik.ebochong.activity.ParkingSiteDetailActivity;
import com.zallevik.ebochong.activity.ParkingSiteInfoToMapActivity;
import com.zallevik.ebochong.activity.PropertyActivity;
import com.zallevik.ebochong.activity.ReserveDetailActivity;
import com.zallevik.ebochong.activity.UserAssetsParkActivity;
import com.zallevik.ebochong.activity.UserAssetsPipeActivity;
import com.zallevik.ebochong.base.MyApplication;
import com.zallevik.ebochong.fragment.OrderListFragment;
import com.zallevik.ebochong.utils.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Parking: sites, reservations and locks, parking orders, monthly parking, own spaces and piles, income. */
public class ParkTest extends AppTest {

	/** The current-order flag is a static the base class does not reset. */
	@Before
	public void noCurrentOrder() {
		// reserveSpaceAndOpenLock waits for this flag to turn true after its reservation, so it
		// must start false in every test.
		MyApplication.enabledFlag = false;
	}

	/** Logs in the seeded user with the plate of their car stored, as the login screens store it. */
	private static void loginWithCar() {
		login("13800000001");
		// reservingNeedsACar skips this plate and gets the no-car toast, so screens that reserve
		// or park depend on it.
		PreferenceStore.getInstance("login_info").setPlateNo("浙A12345");
	}

	/**
	 * Like next, but keeps the ActivityController, so the test can later pause and resume that
	 * same activity instance.
	 */
	private static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> cls) {
		// Takes the intent off the started-activity queue, so it cannot be read a second time.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		// Fails at once if the click started some other screen.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup() runs create, start, post-create, resume and visible on an instance built from
		// the started intent.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		// Lets tasks posted during startup, such as the first requests, run before the caller
		// looks at views.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** The showing dialog that holds a view with this id. */
	private static Dialog dialogWith(int id) {
		// A dismissed dialog can still be listed among shown dialogs, so the isShowing check skips
		// it.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) return d;
		}
		// Null means no showing dialog has the view yet; waitFor callers poll on that.
		return null;
	}

	/** Picks a row of the bottom list dialog the click opened. */
	private static void pick(Activity a, int opener, int position) {
		click(a, opener);
		Dialog d = dialogWith(R.id.ll_items);
		assertNotNull(d);
		// Goes through row() so the dialog's list is laid out before the holder at position is
		// looked up.
		row((RecyclerView) d.findViewById(R.id.ll_items), position).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Parses the JSON literal and appends that same object to the server list, so tests can add
	 * fields such as orderTime afterwards.
	 */
	private static JSONObject addOrder(String json) {
		JSONObject order = JSON.parseObject(json);
		server.list("orders").add(order);
		return order;
	}

	private static void clickOrderOnHome(MainActivity main) {
		ListView orders = main.findViewById(R.id.lv_orders);
		// Waits for at least one home order. Only row 0 is ever clicked, so each test keeps a
		// single relevant order.
		waitFor("the order on the home tab", () -> orders.getAdapter() != null && orders.getAdapter().getCount() > 0);
		orders.performItemClick(orders.getAdapter().getView(0, null, orders), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the home tab's unpaid order and pays it the way chosen by the view with this id. */
	private static ParkNPOrderActivity openUnpaid(MainActivity main, int payWay) {
		clickOrderOnHome(main);
		ParkNPOrderActivity unpaid = next(main, ParkNPOrderActivity.class);
		// The pay button counts as ready once it is enabled, which the test takes as the fee
		// having loaded.
		waitFor("the fee", () -> unpaid.findViewById(R.id.btn_pay).isEnabled());
		// payWay selects the channel before the pay click.
		click(unpaid, payWay);
		click(unpaid, R.id.btn_pay);
		return unpaid;
	}

	/** Home → parking map, with the server's parking sites as markers. */
	private static ParkingSiteInfoToMapActivity openParkingMap(MainActivity main) {
		click(main, R.id.ll_stop);
		ParkingSiteInfoToMapActivity map = next(main, ParkingSiteInfoToMapActivity.class);
		AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
		// Polls until at least one marker is on screen, meaning the site request has answered.
		waitFor("parking sites on the map", () -> !aMap.getMapScreenMarkers().isEmpty());
		return map;
	}

	private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
		// EXACTLY specs at a 1080x1920 size force a measure and layout pass, so rows that fit are
		// bound. Without it, findViewHolderForAdapterPosition returns null. Calling it again after
		// the data changes re-binds the rows, which the pile test's polling relies on.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list.findViewHolderForAdapterPosition(position);
	}

	/** The parking map → nearby list → the first site's detail, its spaces loaded. */
	private static ParkingSiteDetailActivity openSiteDetail(ParkingSiteInfoToMapActivity map) {
		// ll_list switches from the map to the nearby-site list.
		click(map, R.id.ll_list);
		NearbyParkSiteListActivity nearby = next(map, NearbyParkSiteListActivity.class);
		RecyclerView list = nearby.findViewById(R.id.rv_nearby_park_site_list);
		waitFor("the nearby parking sites", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
		row(list, 0).itemView.performClick();
		ParkingSiteDetailActivity detail = next(nearby, ParkingSiteDetailActivity.class);
		ListView spaces = detail.findViewById(R.id.nslv_context);
		// Only waits for the adapter; callers check how many spaces it holds.
		waitFor("the site's spaces", () -> spaces.getAdapter() != null);
		return detail;
	}

	@Test
	public void findParkingSite() {
		login("13800000001");
		MainActivity main = startMain();
		ParkingSiteInfoToMapActivity map = openParkingMap(main);
		AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
		List<Marker> markers = aMap.getMapScreenMarkers();
		// The server holds one parking site, so one marker.
		assertEquals(1, markers.size());
		aMap.clickMarker(markers.get(0));
		shadowOf(Looper.getMainLooper()).idle();
		View panel = map.findViewById(R.id.iclu_site_info);
		assertEquals("Civic Center Parking", ((TextView) panel.findViewById(R.id.tv_site_name)).getText().toString());
		// The marker panel shows two free spaces.
		assertEquals("2个", ((TextView) panel.findViewById(R.id.tv_able_car_num)).getText().toString());

		ParkingSiteDetailActivity detail = openSiteDetail(map);
		assertEquals("Civic Center Parking", ((TextView) detail.findViewById(R.id.tv_site_name)).getText().toString());
		assertEquals("空闲2", ((TextView) detail.findViewById(R.id.tv_kx)).getText().toString());
		// Read together, 空闲2 and /共3 say two free of three. The list below holds all three spaces.
		assertEquals("/共3", ((TextView) detail.findViewById(R.id.tv_g)).getText().toString());
		assertEquals(3, ((ListView) detail.findViewById(R.id.nslv_context)).getAdapter().getCount());
	}

	/** Person tab → the entry with this id, opening an activity of class cls. */
	private static <T extends Activity> T fromPersonTab(Class<T> cls, int entry) {
		// Each call starts a fresh MainActivity, so one test can reach several person-tab screens
		// in turn.
		MainActivity main = startMain();
		click(main, R.id.index_item_rb_4);
		click(main, entry);
		return next(main, cls);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Hands the result the started activity set back to the activity that started it for a result. */
	private static void returnResult(Activity from, Activity started) {
		// Peeks rather than takes, so the request intent matches the one recorded for the result.
		Intent request = shadowOf(from).peekNextStartedActivityForResult().intent;
		// Delivers the started activity's result code and intent to the starter's
		// onActivityResult. Without this, the list never sees the edited rule.
		shadowOf(from).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mySpacesAndPiles() {
		// This user owns space K0101 and a pile labelled E0101.
		login("13900000088");
		UserAssetsParkActivity parks = fromPersonTab(UserAssetsParkActivity.class, R.id.layout_parking_info);
		RecyclerView list = parks.findViewById(R.id.rvl_assets_park_list);
		waitFor("the user's spaces", () -> list.getAdapter() != null);
		View space = row(list, 0).itemView;
		assertTrue(text(space, R.id.tv_park_num).endsWith("K0101"));
		// The fee rule edited in ParkCostSetActivity is saved and merged back into the row.
		space.findViewById(R.id.btn_commit).performClick();
		// The row opens its editor for a result, so the intent sits in the for-result queue.
		Intent edit = shadowOf(parks).peekNextStartedActivityForResult().intent;
		assertEquals(ParkCostSetActivity.class.getName(), edit.getComponent().getClassName());
		// Built straight from that intent, so the test holds the instance whose result it hands
		// back later.
		ParkCostSetActivity cost = Robolectric.buildActivity(ParkCostSetActivity.class, edit).setup().get();
		// The stored fee rule starts at unit price 4.
		assertEquals("4", ((EditText) cost.findViewById(R.id.et_unit_price)).getText().toString());
		type(cost, R.id.et_unit_price, "6");
		click(cost, R.id.btn_commit);
		// The editor finishes once the server has taken the rule, and only then is its result set.
		waitFor("the rule saved", cost::isFinishing);
		returnResult(parks, cost);
		JSONObject saved = server.find("userParks", "parkCode", "K0101");
		// The new price is saved on the server's space as the string "6".
		assertEquals("6", saved.getJSONObject("userParkFeeRule").getString("unitPrice"));
		// Re-read after the result, because the row may have been re-bound.
		space = row(list, 0).itemView;
		space.findViewById(R.id.btn_commit).performClick();
		ParkCostSetActivity again = next(parks, ParkCostSetActivity.class);
		// The reopened editor is prefilled with the merged price of 6.
		assertEquals("6", ((EditText) again.findViewById(R.id.et_unit_price)).getText().toString());
		// Opening the space's lock reaches the server.
		space.findViewById(R.id.tv_open_lock).performClick();
		waitFor("the lock answer", () -> toasted("地锁已打开"));

		UserAssetsPipeActivity piles = fromPersonTab(UserAssetsPipeActivity.class, R.id.layout_electric_pipe_info);
		RecyclerView pileList = piles.findViewById(R.id.rvl_assets_pipe_list);
		waitFor("the user's piles", () -> pileList.getAdapter() != null);
		View pile = row(pileList, 0).itemView;
		assertTrue(text(pile, R.id.tv_pipe_num).endsWith("E0101"));
		// A shared pile is stopped first; then its rule can be edited.
		pile.findViewById(R.id.iv_is_open).performClick();
		// The server finds the pile by parkCode K0201, although its label ends in E0101. Stopping
		// the share sets its openType to "0".
		waitFor("sharing stopped", () -> "0".equals(server.find("userPiles", "parkCode", "K0201").getString("openType")));
		// Editing shows only on a stopped pile, so the test waits for btn_commit after the list
		// reloads.
		waitFor("the list reloaded", () -> row(pileList, 0) != null && row(pileList, 0).itemView.findViewById(R.id.btn_commit).getVisibility() == View.VISIBLE);
		row(pileList, 0).itemView.findViewById(R.id.btn_commit).performClick();
		CostSetActivity pileCost = next(piles, CostSetActivity.class);
		type(pileCost, R.id.et_service_price, "1.2");
		click(pileCost, R.id.btn_commit);
		waitFor("the pile rule saved", pileCost::isFinishing);
		// The service price is saved as the string "1.2".
		assertEquals("1.2", server.find("userPiles", "parkCode", "K0201").getJSONObject("userPileFeeRule").getString("pileSerUnitPrice"));
		// A toggle the server fails to take shows the old state again.
		server.route("openUserPark", true, c -> {
			throw new IllegalStateException("down");
		});
		// Opens a fresh pile screen so the list reflects the stopped pile.
		RecyclerView stoppedList = fromPersonTab(UserAssetsPipeActivity.class, R.id.layout_electric_pipe_info).findViewById(R.id.rvl_assets_pipe_list);
		waitFor("the stopped pile", () -> stoppedList.getAdapter() != null && row(stoppedList, 0) != null);
		View stopped = row(stoppedList, 0).itemView;
		stopped.findViewById(R.id.iv_is_open).performClick();
		// The row changes at once, hiding the edit button before the server answers.
		assertEquals(View.GONE, stopped.findViewById(R.id.btn_commit).getVisibility());
		// When the request fails, the button shows again, restoring the stopped state.
		waitFor("the toggle back", () -> row(stoppedList, 0).itemView.findViewById(R.id.btn_commit).getVisibility() == View.VISIBLE);
	}

	@Test
	public void shareApplications() {
		// This user has no spaces or piles, so row 0 is the empty-state row holding the apply
		// button.
		login("13800000001");
		UserAssetsParkActivity parks = fromPersonTab(UserAssetsParkActivity.class, R.id.layout_parking_info);
		RecyclerView list = parks.findViewById(R.id.rvl_assets_park_list);
		waitFor("the empty space list", () -> list.getAdapter() != null);
		row(list, 0).itemView.findViewById(R.id.btn_apply_park_share).performClick();
		ApplyShareParkActivity apply = next(parks, ApplyShareParkActivity.class);
		type(apply, R.id.et_name, "Li Ming");
		type(apply, R.id.et_mobile, "13800000001");
		click(apply, R.id.btn_apply);
		// A missing address is refused with a toast before anything is sent.
		assertToast(apply.getString(R.string.please_input_address));
		type(apply, R.id.et_address, "5 Civic Square, space B-12");
		click(apply, R.id.btn_apply);
		waitFor("the park application", () -> toasted(apply.getString(R.string.apply_share_park_success)));
		// Half a second of looper time is enough for the screen to close after the success toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(apply.isFinishing());
		// The server stores the application with the typed address.
		assertEquals("5 Civic Square, space B-12", ((JSONObject) server.list("parkApplies").get(0)).getString("address"));

		UserAssetsPipeActivity piles = fromPersonTab(UserAssetsPipeActivity.class, R.id.layout_electric_pipe_info);
		RecyclerView pileList = piles.findViewById(R.id.rvl_assets_pipe_list);
		waitFor("the empty pile list", () -> pileList.getAdapter() != null);
		row(pileList, 0).itemView.findViewById(R.id.btn_apply_cons_pipe).performClick();
		ApplyConsPipeActivity pipe = next(piles, ApplyConsPipeActivity.class);
		type(pipe, R.id.et_mobile, "13800000001");
		click(pipe, R.id.btn_commit);
		// For a pile application, the name is checked first.
		assertToast(pipe.getString(R.string.please_input_name));
		type(pipe, R.id.et_name, "Li Ming");
		click(pipe, R.id.btn_commit);
		waitFor("the pile application", () -> toasted(pipe.getString(R.string.apply_cons_pipe_success)));
		// The name is stored as "contacts".
		assertEquals("Li Ming", ((JSONObject) server.list("pileApplies").get(0)).getString("contacts"));
	}

	@Test
	public void incomeAndWithdrawal() {
		login("13800000001");
		MyIncomeActivity income = fromPersonTab(MyIncomeActivity.class, R.id.layout_my_income);
		// tv_total_income holds the withdrawable amount, 36.50, which the withdrawal later drops
		// to 0.00. tv_total_income1 holds 88.00.
		waitFor("the income", () -> text(income.getWindow().getDecorView(), R.id.tv_total_income).contains("36.50"));
		assertTrue(text(income.getWindow().getDecorView(), R.id.tv_total_income1).contains("88.00"));
		assertTrue(income.findViewById(R.id.btn_withdraw).isEnabled());
		click(income, R.id.btn_withdraw);
		waitFor("the withdrawal", () -> toasted(income.getString(R.string.withdraw_apply)));
		assertTrue(text(income.getWindow().getDecorView(), R.id.tv_total_income).contains("0.00"));
		// The server's withdrawable amount is zeroed too.
		assertEquals(0, server.find("users", "mobile", "13800000001").getDoubleValue("withdrawable"), 0);

		click(income, R.id.rl_income_record);
		IncomeRecordActivity records = next(income, IncomeRecordActivity.class);
		RecyclerView list = records.findViewById(R.id.rv_income_record);
		waitFor("the income records", () -> list.getAdapter() != null);
		// Two income records, with row 0 showing +52.00.
		assertEquals(2, list.getAdapter().getItemCount());
		assertEquals("+52.00", text(row(list, 0).itemView, R.id.tv_deal_amount));
	}

	@Test
	public void nothingToWithdrawDisablesWithdrawal() {
		// The second seeded user has nothing to withdraw, so the button is disabled, relabelled
		// no_withdraw, and the tip is shown.
		login("13900000088");
		MyIncomeActivity income = fromPersonTab(MyIncomeActivity.class, R.id.layout_my_income);
		waitFor("the income", () -> text(income.getWindow().getDecorView(), R.id.tv_total_income).contains("0.00"));
		assertTrue(!income.findViewById(R.id.btn_withdraw).isEnabled());
		assertEquals(income.getString(R.string.no_withdraw), text(income.getWindow().getDecorView(), R.id.btn_withdraw));
		assertEquals(View.VISIBLE, income.findViewById(R.id.ll_income_tip).getVisibility());
	}

	@Test
	public void reserveSpaceAndOpenLock() {
		loginWithCar();
		MainActivity main = startMain();
		click(main, R.id.ll_stop);
		// The controller is kept for the pause and resume below.
		ActivityController<ParkingSiteInfoToMapActivity> controller = nextController(main, ParkingSiteInfoToMapActivity.class);
		ParkingSiteInfoToMapActivity map = controller.get();
		AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
		waitFor("parking sites on the map", () -> !aMap.getMapScreenMarkers().isEmpty());
		aMap.clickMarker(aMap.getMapScreenMarkers().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		click(map, R.id.btn_yuyue);
		// The fee-rule dialog lists three reservation periods.
		waitFor("the reservation fee rules", () -> dialogWith(R.id.gv_time) != null);
		Dialog rules = dialogWith(R.id.gv_time);
		assertEquals(3, ((GridView) rules.findViewById(R.id.gv_time)).getAdapter().getCount());
		rules.findViewById(R.id.btn_confirm).performClick();
		waitFor("the reservation", () -> toasted("预约成功！"));
		JSONObject reservation = (JSONObject) server.list("orders").get(0);
		// The reservation is an order of type "3" on space K0001.
		assertEquals("3", reservation.getString("type"));
		assertEquals("K0001", reservation.getString("parkCode"));

		// Back on the map, the reserve button opens the reservation.
		controller.pause().resume();
		waitFor("the current order", () -> MyApplication.enabledFlag && !aMap.getMapScreenMarkers().isEmpty());
		aMap.clickMarker(aMap.getMapScreenMarkers().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		click(map, R.id.btn_yuyue);
		ReserveDetailActivity detail = next(map, ReserveDetailActivity.class);
		// 打开地锁 (open lock) on the button shows the reservation detail has loaded.
		waitFor("the reservation detail", () -> "打开地锁".equals(text(detail.getWindow().getDecorView(), R.id.btn_start)));
		// The site name and the space code are joined in one line.
		assertEquals("Civic Center ParkingK0001车位", text(detail.getWindow().getDecorView(), R.id.tv_siteName));
		click(detail, R.id.btn_start);
		waitFor("the lock", () -> toasted("地锁已打开，停车开始计费"));
		// Opening the lock adds a second order of type "2" in status "6", marks K0001 parkStatus
		// "2" and finishes the reservation.
		JSONObject parking = (JSONObject) server.list("orders").get(1);
		assertEquals("2", parking.getString("type"));
		assertEquals("6", parking.getString("orderStatus"));
		assertEquals("2", server.find("parks", "parkCode", "K0001").getString("parkStatus"));
		assertEquals("1", reservation.getString("finished"));
	}

	@Test
	public void reservingNeedsACar() {
		login("13800000001");
		ParkingSiteInfoToMapActivity map = openParkingMap(startMain());
		AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
		aMap.clickMarker(aMap.getMapScreenMarkers().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		click(map, R.id.btn_yuyue);
		waitFor("the reservation fee rules", () -> dialogWith(R.id.gv_time) != null);
		dialogWith(R.id.gv_time).findViewById(R.id.btn_confirm).performClick();
		assertToast(map.getString(R.string.tips_nocar));
		assertTrue(server.list("orders").isEmpty());
	}

	@Test
	public void payAndRateParkingOrder() {
		loginWithCar();
		// The car has stood on A-01 for just under two hours, as opening the lock left it.
		JSONObject order = addOrder("{\"orderNo\":\"PK1\",\"type\":\"2\",\"mobile\":\"13800000001\",\"orderStatus\":\"6\",\"payStatus\":\"0\","
				+ "\"siteId\":\"P001\",\"siteName\":\"Civic Center Parking\",\"parkCode\":\"K0001\",\"plateNo\":\"浙A12345\"}");
		// One hour is 3,600,000 ms. Two hours less 60,000 ms puts the start 119 minutes back.
		order.put("orderTime", System.currentTimeMillis() - 2 * 3600_000L + 60_000L);
		// Marks K0001 as taken, matching a car already parked there.
		server.find("parks", "parkCode", "K0001").put("parkStatus", "2");
		MainActivity main = startMain();
		clickOrderOnHome(main);
		// An order in status "6" opens the parking-in-progress screen from home.
		ParkingActivity parking = next(main, ParkingActivity.class);
		assertEquals("Civic Center Parking", text(parking.getWindow().getDecorView(), R.id.tv_site_name));
		// The same MainActivity is reused to reach the map and the site detail.
		ParkingSiteDetailActivity detail = openSiteDetail(openParkingMap(main));
		// Opening the lock again lets the car out: the server ends the order with its fee.
		ListView spaces = detail.findViewById(R.id.nslv_context);
		// Builds row 0's view from the adapter and clicks its lock button.
		spaces.getAdapter().getView(0, null, spaces).findViewById(R.id.btn_ks).performClick();
		waitFor("the parking end", () -> toasted("地锁已打开，停车结束，请支付停车费10.00元"));

		// A new MainActivity so the home list reloads with the order now unpaid.
		main = startMain();
		clickOrderOnHome(main);
		ParkNPOrderActivity unpaid = next(main, ParkNPOrderActivity.class);
		waitFor("the fee", () -> text(unpaid.getWindow().getDecorView(), R.id.tv_pay_amount).contains("10.00"));
		// No pay way is clicked, so the default one is used; the balance drop below shows it is
		// the balance.
		click(unpaid, R.id.btn_pay);
		waitFor("the payment", unpaid::isFinishing);
		// The 10.00 fee leaves a balance of 110.
		assertEquals(110, server.find("users", "mobile", "13800000001").getDoubleValue("balance"), 1e-9);
		assertEquals("2", order.getString("payStatus"));

		ParkOrderPaidActivity paid = next(unpaid, ParkOrderPaidActivity.class);
		((RatingBar) paid.findViewById(R.id.rb_park_fee)).setRating(4);
		((RatingBar) paid.findViewById(R.id.rb_park_service)).setRating(5);
		click(paid, R.id.btn_commit);
		waitFor("the rating", () -> toasted(paid.getString(R.string.thank_evaluate)));
		assertEquals(4, order.getDoubleValue("feeScore"), 0);
		assertEquals(5, order.getDoubleValue("serviceScore"), 0);

		OrderRecordActivity records = fromPersonTab(OrderRecordActivity.class, R.id.layout_my_order);
		RecyclerView list = null;
		for (Fragment f : records.getSupportFragmentManager().getFragments()) {
			if (f instanceof OrderListFragment) list = f.getView().findViewById(R.id.rv_order_list);
		}
		// list is reassigned in the loop, so it is not effectively final and the lambda cannot use
		// it; this copy can be used.
		RecyclerView orders = list;
		waitFor("the order list", () -> orders.getAdapter() != null && orders.getAdapter().getItemCount() > 0);
		row(orders, 0).itemView.performClick();
		ParkOrderDetailActivity shown = next(records, ParkOrderDetailActivity.class);
		View root = shown.getWindow().getDecorView();
		assertEquals("PK1", text(root, R.id.tv_order_no));
		// 余额 (balance) is shown as the pay type.
		assertEquals("余额", text(root, R.id.tv_pay_type));
		assertTrue(text(root, R.id.tv_all_cost).startsWith("10.00"));
	}

	@Test
	public void walletChannelsAndShortBalanceLeaveTheOrderUnpaid() {
		login("13800000001");
		long end = System.currentTimeMillis() - 60_000L;
		JSONObject order = addOrder("{\"orderNo\":\"PK2\",\"type\":\"2\",\"mobile\":\"13800000001\",\"orderStatus\":\"2\",\"payStatus\":\"0\","
				+ "\"siteId\":\"P001\",\"siteName\":\"Civic Center Parking\",\"parkCode\":\"K0002\",\"orderAmount\":15,\"shouldPayAmount\":15}");
		order.put("orderTime", end - 3 * 3600_000L);
		order.put("endTime", end);
		// A balance of 12 is below the 15 due.
		server.find("users", "mobile", "13800000001").put("balance", 12);
		MainActivity main = startMain();
		// Each attempt opens the order afresh from the home tab (the pay button takes one click in two seconds).
		ParkNPOrderActivity unpaid = openUnpaid(main, R.id.tv_pay_balance);
		// The balance way is refused.
		waitFor("the balance refusal", () -> toasted("余额不足，请先充值"));
		ParkNPOrderActivity wechat = openUnpaid(main, R.id.tv_pay_weixin);
		// No WeChat is on the device.
		waitFor("the WeChat answer", () -> toasted(wechat.getString(R.string.tip_no_wechat)));
		ParkNPOrderActivity alipay = openUnpaid(main, R.id.tv_pay_zhifubao);
		// Alipay reports the payment as cancelled.
		waitFor("the Alipay answer", () -> toasted("支付已取消"));
		assertEquals("0", order.getString("payStatus"));
		assertEquals(12, server.find("users", "mobile", "13800000001").getDoubleValue("balance"), 0);
		// All three attempts fail: payStatus stays "0", the balance stays 12, and no pay screen
		// closes.
		assertTrue(!unpaid.isFinishing() && !wechat.isFinishing() && !alipay.isFinishing());
	}

	@Test
	public void monthlyParking() {
		login("13800000001");
		// Stores community M001 so the property screen can load it.
		PreferenceStore.getInstance("login_info").setCommunityId("M001");
		MainActivity main = startMain();
		click(main, R.id.index_item_rb_3);
		click(main, R.id.tv_property);
		PropertyActivity property = next(main, PropertyActivity.class);
		waitFor("the community", () -> "Lakeview Garden".equals(text(property.getWindow().getDecorView(), R.id.tv_cell)));
		click(property, R.id.layout_parking_period);
		ParkingMonthlyActivity monthly = next(property, ParkingMonthlyActivity.class);
		// The submit button is taken as ready once it has a click listener.
		waitFor("the application form", () -> monthly.findViewById(R.id.btn_commit_apply).hasOnClickListeners());
		type(monthly, R.id.et_name, "Li Ming");
		type(monthly, R.id.et_mobile, "13800000001");
		type(monthly, R.id.et_room_no, "3-201");
		click(monthly, R.id.btn_commit_apply);
		// The car is checked before the period.
		waitFor("the missing car refused", () -> toasted("请选择车辆"));
		pick(monthly, R.id.rl_select_car, 0);
		assertEquals("浙A12345", text(monthly.getWindow().getDecorView(), R.id.tv_plate_num));
		click(monthly, R.id.btn_commit_apply);
		waitFor("the missing period refused", () -> toasted("请选择包月时长"));
		// Picks the first period, then the first area.
		pick(monthly, R.id.rl_park_monthly_time, 0);
		pick(monthly, R.id.rl_park_area, 0);
		click(monthly, R.id.btn_commit_apply);
		RecyclerView periods = monthly.findViewById(R.id.rvl_park_bag_period_list);
		// A successful submit lists one approved period on the same screen.
		waitFor("the approved period", () -> periods.getAdapter() != null && periods.getAdapter().getItemCount() == 1);
		row(periods, 0).itemView.findViewById(R.id.ll_park_monthly_pay).performClick();
		ParkMonthlyPayActivity pay = next(monthly, ParkMonthlyPayActivity.class);
		// The period costs 100.00.
		assertTrue(text(pay.getWindow().getDecorView(), R.id.tv_bag_period_cost).startsWith("100.00"));
		click(pay, R.id.btn_pay);
		waitFor("the payment", pay::isFinishing);
		// Paying 100 from the balance leaves 20.
		assertEquals(20, server.find("users", "mobile", "13800000001").getDoubleValue("balance"), 1e-9);

		MonthlyOrderDetailActivity detail = next(pay, MonthlyOrderDetailActivity.class);
		View root = detail.getWindow().getDecorView();
		waitFor("the period's detail", () -> "浙A12345".equals(text(root, R.id.tv_plate_num)));
		assertEquals("Ground lot", text(root, R.id.tv_parking_area));
		// The detail shows the Ground lot area and a one-month period.
		assertEquals("1个月", text(root, R.id.tv_bag_period_timing));
	}
}
