/*
 * Drives the app's charging screens end to end under Robolectric against the shared server from
 * AppTest. Each test logs in a seeded user, starts MainActivity, moves between screens with click
 * and next, and uses waitFor to run the main looper until server replies fill the views.
 * Assertions check both what the screens show and the server's JSON state afterwards, such as
 * orders, the first user's balance, preferences and assist records, read through the order and
 * balance helpers. Helpers replay the usual navigation paths so a test can begin at the screen it
 * examines. Because AppTest reseeds the server before each test, each test starts from the same
 * data.
 */
package com.zallevik.ebochong;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zallevik.ebochong.activity.AssistChargeActivity;
import com.zallevik.ebochong.activity.ChargeOrderDetailActivity;
import com.zallevik.ebochong.activity.ChargeSiteInfoToMapActivity;
import com.zallevik.ebochong.activity.ChargeStatusActivity;
import com.zallevik.ebochong.activity.ChargingActivity;
import com.zallevik.ebochong.activity.ChooseUseAddressActivity;
import com.zallevik.ebochong.activity.EmergencyStopChargingActivity;
import com.zallevik.ebochong.activity.InputEqpCodeActivity;
import com.zallevik.ebochong.activity.MainActivity;
import com.zallevik.ebochong.activity.NearbyChargeSiteListActivity;
import com.zallevik.ebochong.activity.OrderRecordActivity;
import com.zallevik.ebochong.activity.PayActivity;
import com.zallevik.ebochong.activity.PersonInfoActivity;
import com.zallevik.ebochong.activity.PreferSettingActivity;
import com.zallevik.ebochong.activity.RentCarOrderPaidActivity;
import com.zallevik.ebochong.activity.ReserveDetailActivity;
import com.zallevik.ebochong.activity.ReturnCarSettlementActivity;
import com.zallevik.ebochong.activity.SearchSiteListActivity;
import com.zallevik.ebochong.activity.SelectIndexPointActivity;
import com.zallevik.ebochong.activity.SetCommonSiteActivity;
import com.zallevik.ebochong.activity.SiteDetailActivity;
import com.zallevik.ebochong.fragment.OrderListFragment;
import com.zallevik.ebochong.scan.camera.CameraManager;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.view.ChargeAssistDialog;
import com.zallevik.ebochong.view.ReserveOrderDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The charging jobs: find a site, start, follow and stop a charge, assist, reserve, common sites and preferences. */
public class ChargeTest extends AppTest {

	/**
	 * The login must come before startMain so that MainActivity finds a stored session when it
	 * starts. The home page's charge entry must then open the map activity, which next asserts.
	 */
	private static ChargeSiteInfoToMapActivity openChargeMap() {
		login("13800000001");
		MainActivity main = startMain();
		click(main, R.id.ll_charge);
		return next(main, ChargeSiteInfoToMapActivity.class);
	}

	/**
	 * Covers three ways of finding a site: a map marker, the nearby list with its filter, and a
	 * search by name.
	 */
	@Test
	public void findSite() {
		ChargeSiteInfoToMapActivity map = openChargeMap();
		AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
		// Markers are added only after the server's site list arrives, so the test waits; two
		// markers means both seeded sites came back.
		waitFor("the site markers", () -> aMap.getMapScreenMarkers().size() == 2);
		aMap.clickMarker(aMap.getMapScreenMarkers().get(0));
		View panel = map.findViewById(R.id.iclu_site_info);
		waitFor("the site panel", () -> texts(panel).contains("West Lake Charging Station"));
		// Only the first seven texts are compared: name, distance, address, and the fast and slow
		// free counts. Trailing and leading spaces are part of the rendered labels, so they appear
		// in the expected string.
		assertEquals("[West Lake Charging Station, 279米, 12 Lakeside Road, 快充空闲 , 1个,   慢充空闲 , 1个]", texts(panel).subList(0, 7).toString());
		// The nearby list, nearest first; the charge type filter asks again.
		click(map, R.id.ll_list);
		// next reads the intent the map started. Opening the list does not close the map, which is
		// used again below.
		NearbyChargeSiteListActivity list = next(map, NearbyChargeSiteListActivity.class);
		RecyclerView rows = list.findViewById(R.id.rv_nearby_charge_site_list);
		// Rows appear only once the nearby request has returned. The two expected names give the
		// order, nearest first.
		waitFor("the nearby sites", () -> rows.getChildCount() == 2);
		assertEquals("West Lake Charging Station", texts(rows.getChildAt(0)).get(0));
		assertEquals("North Station Charging Hub", texts(rows.getChildAt(1)).get(0));
		click(list, R.id.ll_charge_type);
		// The charge-type choices are shown in a popup window, not in the activity's view tree, so
		// the item is found through the application shadow's latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_item1).performClick();
		// The header shows the picked type at once. The filtered request is then awaited
		// separately.
		assertEquals("快充", ((TextView) list.findViewById(R.id.tv_charge_type)).getText().toString());
		waitFor("the filtered sites", () -> rows.getChildCount() == 2);
		// Search by name: one site found, an unknown name shows the empty view.
		click(map, R.id.ll_select);
		// The search screen is opened from the map activity, not from the list, so the map is what
		// next reads.
		SearchSiteListActivity search = next(map, SearchSiteListActivity.class);
		((EditText) search.findViewById(R.id.et_search_condition)).setText("north");
		RecyclerView found = search.findViewById(R.id.rv_site_list);
		// Setting the text starts the search without any button press, so the test only waits for
		// the single matching row.
		waitFor("the site found", () -> found.getChildCount() == 1);
		assertTrue(texts(found.getChildAt(0)).contains("North Station Charging Hub"));
		((EditText) search.findViewById(R.id.et_search_condition)).setText("nowhere");
		// The empty view is searched for across the whole window, because it is not a row of the
		// list.
		waitFor("the empty view", () -> texts(search.getWindow().getDecorView()).contains("暂无搜索结果"));
		// A stray "%" is searched as typed, not decoded.
		((EditText) search.findViewById(R.id.et_search_condition)).setText("%");
		// The panel opens the site's detail: its free chargers of each kind.
		View big = map.findViewById(R.id.ll_big);
		// The panel handles the raw touch itself. A lone ACTION_UP at (1, 1), with down and event
		// times of zero, is enough to open the site's detail.
		big.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		SiteDetailActivity detail = next(map, SiteDetailActivity.class);
		waitFor("the chargers", () -> texts(detail.findViewById(R.id.nslv_fast)).size() > 0);
		// The fast list shows only E0001 and the slow list only E0003, each with its charge and
		// reserve buttons.
		assertEquals("[E0001, 充电, 预约]", texts(detail.findViewById(R.id.nslv_fast)).toString());
		assertEquals("[E0003, 充电, 预约]", texts(detail.findViewById(R.id.nslv_slow)).toString());
		// The two counters are joined into one string and checked together: one fast charger free
		// out of two.
		assertEquals("空闲1/共2", ((TextView) detail.findViewById(R.id.tv_kx_fast)).getText() + "" + ((TextView) detail.findViewById(R.id.tv_g_fast)).getText());
	}

	/** A camera preview frame (NV21) showing the QR code of the text. */
	private static byte[] qrFrame(String text, int width, int height) throws Exception {
		// Leaves a 10-pixel margin inside the shorter side. For example, a 640 by 480 preview
		// gives a 460-pixel code square.
		int side = Math.min(width, height) - 20;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 holds width times height luma bytes, followed by half as many interleaved chroma
		// bytes. A 640 by 480 frame therefore needs 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// The value 128 is neutral chroma, so the image has no colour. The loop below overwrites
		// only the luma plane.
		java.util.Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Offsets centre the square. With 640 by 480 and a side of 460, a code pixel at cx
				// 0 is x 90 and one at cy 0 is y 10.
				int cx = x - (width - side) / 2, cy = y - (height - side) / 2;
				// Any pixel outside the square is treated as not dark, so it becomes white luma
				// 255 and forms a quiet zone around the code.
				boolean dark = cx >= 0 && cy >= 0 && cx < side && cy < side && code.get(cx, cy);
				frame[y * width + x] = (byte) (dark ? 0 : 255);
			}
		}
		return frame;
	}

	@Test
	public void startChargeByScan() throws Exception {
		login("13800000001");
		MainActivity main = startMain();
		click(main, R.id.index_item_rb_2);
		SurfaceView preview = main.findViewById(R.id.qr_code_preview_view);
		// The preview surface comes up: the camera opens and the decoder asks it for a frame.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			// Robolectric never creates the preview surface by itself. Calling surfaceCreated on
			// each registered callback is what lets the camera open and the decoder ask for a
			// frame.
			callback.surfaceCreated(preview.getHolder());
		}
		java.lang.reflect.Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		// The app's camera sits in a private field of the CameraManager singleton. Reflection
		// reaches it so that its shadow can be fed a preview frame.
		Camera camera = (Camera) field.get(CameraManager.getInstance());
		// The frame is built at the preview size the camera reports, so the decoder reads the
		// buffer with matching dimensions.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The encoded URL names the pile as eqp=E0001. The later texts "Fast pile 1" and
		// "E0001号充电桩" confirm that the scan resolved to that pile.
		shadowOf(camera).invokePreviewCallback(qrFrame("https://charge.example/scan?eqp=E0001", size.width, size.height));
		// peek leaves the intent in place, so next can still consume and check it on the following
		// line.
		waitFor("the pay screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		PayActivity pay = next(main, PayActivity.class);
		waitFor("the pile", () -> texts(pay.findViewById(R.id.tv_order_content)).toString().contains("Fast pile 1"));
		click(pay, R.id.btn_pay);
		waitFor("the charge", () -> shadowOf(pay).peekNextStartedActivity() != null);
		ChargingActivity charging = next(pay, ChargingActivity.class);
		waitFor("the running order", () -> texts(charging.findViewById(R.id.tv_orderAmount)).contains("50.0元"));
		assertEquals("West Lake Charging StationE0001号充电桩", ((TextView) charging.findViewById(R.id.tv_siteName)).getText().toString());
		// The balance has dropped by the 50.0 prepayment shown on the charging screen, leaving 70.
		assertEquals(70.0, balance(), 0.001);
	}

	/** From the scan tab's typed-code entry through payment from the balance to the running charge. */
	private static ChargingActivity startCharging(MainActivity main, String code) {
		click(main, R.id.index_item_rb_2);
		// This button on the scan tab opens typed-code entry, the path used when there is no
		// camera frame.
		click(main, R.id.ib_srsb);
		InputEqpCodeActivity input = next(main, InputEqpCodeActivity.class);
		((EditText) input.findViewById(R.id.et_code)).setText(code);
		click(input, R.id.btn_confirm);
		// Confirm checks the code with the server before starting PayActivity, so the intent
		// appears only after a reply.
		waitFor("the pay screen", () -> shadowOf(input).peekNextStartedActivity() != null);
		PayActivity pay = next(input, PayActivity.class);
		click(pay, R.id.btn_pay);
		waitFor("the charge", () -> shadowOf(pay).peekNextStartedActivity() != null);
		ChargingActivity charging = next(pay, ChargingActivity.class);
		waitFor("the running order", () -> texts(charging.findViewById(R.id.tv_orderAmount)).contains("50.0元"));
		return charging;
	}

	private static JSONObject order(int i) {
		// Reads the server's order list directly, without any request through the app. Tests that
		// create a single order find it at index 0.
		return server.state.getJSONArray("orders").getJSONObject(i);
	}

	private static double balance() {
		// Takes the first user in the server's list as the logged-in user 13800000001.
		return server.state.getJSONArray("users").getJSONObject(0).getDoubleValue("balance");
	}

	@Test
	public void followAndStopCharge() {
		login("13800000001");
		MainActivity main = startMain();
		ChargingActivity charging = startCharging(main, "E0001");
		// A manual refresh is checked by waiting for the last-update label to get a text.
		click(charging, R.id.btn_update_state);
		waitFor("the refreshed order", () -> texts(charging.findViewById(R.id.tv_last_update_time)).size() == 1);
		click(charging, R.id.tv_stop);
		waitFor("the end of the charge", () -> shadowOf(charging).peekNextStartedActivity() != null);
		ChargeStatusActivity status = next(charging, ChargeStatusActivity.class);
		// A normal stop leaves the order with status "2", while an emergency stop in emergencyStop
		// leaves "4".
		assertEquals("2", order(0).getString("orderStatus"));
		double used = order(0).getDoubleValue("paidAmount");
		// The 50 prepaid is returned except for what the server settled as used. For example, a
		// paidAmount of 3.5 leaves 116.5.
		assertEquals(120 - used, balance(), 0.001);
		// The status screen's tip starts with the prepaid amount, formatted with two decimals.
		assertTrue(((TextView) status.findViewById(R.id.tv_tip1)).getText().toString().startsWith("您本次预付金额50.00元"));
		click(status, R.id.btn_homepage);
		// The charging screen's own refresh may start another status screen meanwhile: skip it.
		waitFor("the way home", () -> {
			// getNextStartedActivity consumes each intent, so status screens started by the
			// charging screen's own refresh are dropped until the intent for MainActivity shows
			// up.
			Intent home = shadowOf(status).getNextStartedActivity();
			return home != null && MainActivity.class.getName().equals(home.getComponent().getClassName());
		});
		// The finished flag is checked only after the way home, not right when the charge stops.
		assertEquals("1", order(0).getString("finished"));
		// The finished order in the person tab's orders.
		click(main, R.id.index_item_rb_4);
		click(main, R.id.layout_my_order);
		OrderRecordActivity orders = next(main, OrderRecordActivity.class);
		OrderListFragment list = null;
		// The order list lives in a fragment of OrderRecordActivity. If no OrderListFragment is
		// found, list stays null and the next line fails.
		for (Fragment f : orders.getSupportFragmentManager().getFragments()) if (f instanceof OrderListFragment) list = (OrderListFragment) f;
		RecyclerView rows = list.getView().findViewById(R.id.rv_order_list);
		waitFor("the order list", () -> rows.getChildCount() > 0);
		// The first row is the order that was just finished, since it is the only order in this
		// test.
		rows.getChildAt(0).performClick();
		ChargeOrderDetailActivity detail = next(orders, ChargeOrderDetailActivity.class);
		// Formats used with two decimals, as the detail screen does. For example, 3.5 must show as
		// 3.50元.
		assertEquals(String.format("%.2f元", used), ((TextView) detail.findViewById(R.id.tv_total_cost)).getText().toString());
		assertEquals("余额", ((TextView) detail.findViewById(R.id.tv_pay_type)).getText().toString());
	}

	@Test
	public void emergencyStop() {
		login("13800000001");
		MainActivity main = startMain();
		ChargingActivity charging = startCharging(main, "E0003");
		TextView label = charging.findViewById(R.id.stop_charging_label);
		((Spanned) label.getText()).getSpans(0, label.length(), ClickableSpan.class)[0].onClick(label);
		EmergencyStopChargingActivity stop = next(charging, EmergencyStopChargingActivity.class);
		String permit = order(0).getString("permit");
		int[] digits = {R.id.tv_dynamic_password_num1, R.id.tv_dynamic_password_num2, R.id.tv_dynamic_password_num3, R.id.tv_dynamic_password_num4};
		StringBuilder shown = new StringBuilder();
		// Waits for the fourth digit to be filled. The four digits are then joined and must equal
		// the server's permit for this order.
		waitFor("the stop code", () -> texts(stop.findViewById(digits[3])).size() == 1);
		for (int id : digits) shown.append(((TextView) stop.findViewById(id)).getText());
		assertEquals(permit, shown.toString());
		// The server has already marked the order ended by the emergency stop before the charging
		// screen learns of it.
		assertEquals("4", order(0).getString("orderStatus"));
		// The charging screen is still alive behind the emergency screen, and its refresh is what
		// opens the status screen.
		click(charging, R.id.btn_update_state);
		waitFor("the end of the charge", () -> shadowOf(charging).peekNextStartedActivity() != null);
		ChargeStatusActivity status = next(charging, ChargeStatusActivity.class);
		// An emergency end shows the disconnect tip and hides the tip shown for a normal end.
		assertEquals(View.VISIBLE, status.findViewById(R.id.ll_charge_disconnect_tip).getVisibility());
		assertEquals(View.GONE, status.findViewById(R.id.ll_charge_normal_end).getVisibility());
	}

	/** Map, marker, panel, then the site's detail. */
	private static SiteDetailActivity openSiteDetail(MainActivity main) {
		// Follows the same path as findSite, but accepts any number of markers and any panel text,
		// because callers only need a detail screen.
		click(main, R.id.ll_charge);
		ChargeSiteInfoToMapActivity map = next(main, ChargeSiteInfoToMapActivity.class);
		AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
		waitFor("the site markers", () -> aMap.getMapScreenMarkers().size() > 0);
		aMap.clickMarker(aMap.getMapScreenMarkers().get(0));
		View panel = map.findViewById(R.id.ll_big);
		waitFor("the site panel", () -> texts(panel).size() > 0);
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		SiteDetailActivity detail = next(map, SiteDetailActivity.class);
		waitFor("the chargers", () -> texts(detail.findViewById(R.id.nslv_fast)).size() > 0);
		return detail;
	}

	@Test
	public void reserveThenCharge() {
		login("13800000001");
		// A stored plate number lets a reservation through. Without it, reservationNeedsACar shows
		// that confirm is refused.
		PreferenceStore.getInstance("login_info").setPlateNo("浙A12345");
		MainActivity main = startMain();
		SiteDetailActivity detail = openSiteDetail(main);
		click(detail, R.id.btn_yuyue);
		waitFor("the reservation lengths", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView lengths = dialog.findViewById(R.id.gv_time);
		// Offers three reservation lengths, in this order.
		assertEquals("[15分钟, 30分钟, 60分钟]", texts(lengths).toString());
		// Position 1 picks the second length, 30 minutes, which costs 2.00. The balance then goes
		// from 120 to 118.
		lengths.performItemClick(null, 1, 1);
		dialog.findViewById(R.id.btn_confirm).performClick();
		waitFor("the pay screen", () -> shadowOf(detail).peekNextStartedActivity() != null);
		PayActivity pay = next(detail, PayActivity.class);
		assertTrue(((TextView) pay.findViewById(R.id.tv_pay_amount)).getText().toString().contains("2.00"));
		click(pay, R.id.btn_pay);
		// PayActivity finishes once the payment reply has arrived.
		waitFor("the payment", () -> pay.isFinishing());
		assertEquals(118, balance(), 0.001);
		// The reservation on the home page of a new start.
		MainActivity again = startMain();
		ListView orders = again.findViewById(R.id.lv_orders);
		waitFor("the reservation", () -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
		orders.performItemClick(null, 0, 0);
		ReserveDetailActivity reserve = next(again, ReserveDetailActivity.class);
		waitFor("the time left", () -> texts(reserve.findViewById(R.id.tv_surplus_time)).size() > 0);
		assertEquals("West Lake Charging StationE0001充电桩", ((TextView) reserve.findViewById(R.id.tv_siteName)).getText().toString());
		// Less than an hour remains on the reservation, so the text begins with zero hours.
		assertTrue(((TextView) reserve.findViewById(R.id.tv_surplus_time)).getText().toString().startsWith("0小时"));
		click(reserve, R.id.btn_start);
		// Starting from a reservation opens PayActivity at once, with no server round trip, so
		// there is no wait before next.
		PayActivity chargePay = next(reserve, PayActivity.class);
		click(chargePay, R.id.btn_pay);
		waitFor("the charge", () -> shadowOf(chargePay).peekNextStartedActivity() != null);
		next(chargePay, ChargingActivity.class);
		// Index 0 is the reservation order, not the charge. Starting the charge marks it finished.
		assertEquals("1", order(0).getString("finished"));
	}

	private static PreferSettingActivity openPreferences(MainActivity main) {
		click(main, R.id.index_item_rb_4);
		click(main, R.id.relayout_edit);
		PersonInfoActivity info = next(main, PersonInfoActivity.class);
		click(info, R.id.rl_navigation_software);
		PreferSettingActivity prefer = next(info, PreferSettingActivity.class);
		// The home-site label gets a text only after the preference request returns.
		waitFor("the preference", () -> texts(prefer.findViewById(R.id.tv_home_site)).size() > 0);
		return prefer;
	}

	@Test
	public void commonSitesAndNavigationApp() {
		login("13800000001");
		MainActivity main = startMain();
		PreferSettingActivity prefer = openPreferences(main);
		click(prefer, R.id.ll_navi_soft_set);
		Dialog apps = ShadowDialog.getLatestDialog();
		RecyclerView items = apps.findViewById(R.id.ll_items);
		// The dialog's RecyclerView lays out its rows only when the looper runs, so getChildAt
		// would otherwise find nothing.
		shadowOf(Looper.getMainLooper()).idle();
		// Picks the third navigation app, whose name then appears on the preference screen.
		items.getChildAt(2).performClick();
		assertEquals("高德地图", ((TextView) prefer.findViewById(R.id.tv_navi_software)).getText().toString());
		// Home: a nearby site chosen on SetCommonSiteActivity is saved to the server.
		click(prefer, R.id.tv_home_site);
		SetCommonSiteActivity set = next(prefer, SetCommonSiteActivity.class);
		RecyclerView sites = set.findViewById(R.id.rv_site_list);
		waitFor("the nearby sites", () -> sites.getChildCount() > 0);
		sites.getChildAt(0).performClick();
		// SetCommonSiteActivity finishes only after the server confirms the saved site.
		waitFor("the save", set::isFinishing);
		// Robolectric does not pass a finished activity's result back to the caller. The result
		// code is delivered to the preference screen by hand, matched through the intent that
		// started the set screen.
		shadowOf(prefer).receiveResult(set.getIntent(), shadowOf(set).getResultCode(), null);
		waitFor("the home site", () -> texts(prefer.findViewById(R.id.tv_home_site)).contains("West Lake Charging Station"));
		// Company: picked on ChooseUseAddressActivity from the charging site search.
		click(main, R.id.index_item_rb_1);
		click(main, R.id.ll_charge);
		ChargeSiteInfoToMapActivity map = next(main, ChargeSiteInfoToMapActivity.class);
		click(map, R.id.ll_select);
		SearchSiteListActivity search = next(map, SearchSiteListActivity.class);
		// The search screen reads the saved home site, which shows that the earlier save reached
		// the server.
		waitFor("the preference", () -> texts(search.findViewById(R.id.tv_home_address)).contains("West Lake Charging Station"));
		click(search, R.id.ll_ctd_site);
		ChooseUseAddressActivity choose = next(search, ChooseUseAddressActivity.class);
		ListView list = choose.findViewById(R.id.lv_content);
		waitFor("the sites", () -> list.getChildCount() > 0);
		// Rows are matched by text rather than by position, because the list order is not asserted
		// here.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains("North Station Charging Hub")) list.getChildAt(i).performClick();
		}
		// The choice screen closes right after a row is clicked, before the server reply, so the
		// save is awaited separately on the server's state.
		assertTrue(choose.isFinishing());
		waitFor("the saved company", () -> "North Station Charging Hub".equals(server.state.getJSONArray("users").getJSONObject(0)
				.getJSONObject("userPreference").getString("companySiteName")));
		// Both show again on reopening, with the navigation app.
		PreferSettingActivity again = openPreferences(main);
		// The reopened screen gets its values from the server, so all three show again.
		waitFor("the company site", () -> texts(again.findViewById(R.id.tv_company_site)).contains("North Station Charging Hub"));
		assertEquals("West Lake Charging Station", ((TextView) again.findViewById(R.id.tv_home_site)).getText().toString());
		assertEquals("高德地图", ((TextView) again.findViewById(R.id.tv_navi_software)).getText().toString());
	}

	@Test
	public void assistCharge() {
		// A rental returned 45 minutes after it started, waiting to be paid.
		long end = System.currentTimeMillis();
		// A finished rental is seeded on the server. 2700000 ms is 45 minutes before its end, and
		// 13.5 is due with nothing paid yet.
		server.list("rentOrders").add(com.alibaba.fastjson.JSON.parseObject("{orderNo:'RO30001',mobile:'13800000001',orderStatus:'8',"
				+ "finished:'0',carId:'C001',carTypeId:'T01',plateNo:'ZA-10001',carTypeName:'City EV',carBrandName:'Volt',carLoad:'4',"
				+ "takeSiteId:'R001',takeSiteName:'Riverside Rental Point',returnSiteId:'R001',returnSiteName:'Riverside Rental Point',"
				+ "useStartTime:'" + (end - 2700000) + "',useEndTime:'" + end + "',paymentNo:'PRO30001',mileage:'5',insurance:0,"
				+ "alreadyPaidAmount:0,serviceTime:'2700000',timeLong:'45',timeAmount:'13.50',mileageAmount:'0.00',totalAmount:13.5,"
				+ "orderAmount:13.5,reduceAmount:0,discountAmount:0,shouldPayAmount:13.5}"));
		login("13800000001");
		MainActivity main = startMain();
		ListView orders = main.findViewById(R.id.lv_orders);
		// The home page lists the rental, which is what makes the rent entry open settlement.
		waitFor("the rental order", () -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
		click(main, R.id.ll_rent);
		ReturnCarSettlementActivity settle = next(main, ReturnCarSettlementActivity.class);
		waitFor("the amount due", () -> texts(settle.getWindow().getDecorView()).contains("¥13.50"));
		click(settle, R.id.bt_rent_car_pay);
		waitFor("the paid screen", () -> shadowOf(settle).peekNextStartedActivity() != null);
		RentCarOrderPaidActivity paid = next(settle, RentCarOrderPaidActivity.class);
		click(paid, R.id.iv_help_charge);
		AssistChargeActivity assist = next(paid, AssistChargeActivity.class);
		click(assist, R.id.ly_commit);
		// The empty code is refused with a toast before any request, so no wait is needed.
		assertToast("充电桩编号不能为空");
		((EditText) assist.findViewById(R.id.etv_input_code)).setText("E0002");
		click(assist, R.id.ly_commit);
		// The thanks dialog appears once the server accepts the assist. E0002 is accepted here,
		// even though typedCodeRefusedWhenEmptyUnknownOrFaulty refuses it for charging.
		waitFor("the thanks", () -> ShadowDialog.getLatestDialog() instanceof ChargeAssistDialog);
		// The assist record is looked up by the rental's order number and holds the typed pile
		// code.
		assertEquals("E0002", server.find("assistCharges", "orderNo", "RO30001").getString("eqpCode"));
	}

	@Test
	public void typedCodeRefusedWhenEmptyUnknownOrFaulty() {
		login("13800000001");
		MainActivity main = startMain();
		click(main, R.id.index_item_rb_2);
		click(main, R.id.ib_srsb);
		InputEqpCodeActivity input = next(main, InputEqpCodeActivity.class);
		EditText code = input.findViewById(R.id.et_code);
		// Confirm stays disabled while the code field is empty.
		assertFalse(input.findViewById(R.id.btn_confirm).isEnabled());
		click(input, R.id.btn_confirm);
		// Even a direct performClick on the disabled button shows no toast.
		assertEquals(java.util.Collections.emptyList(), toastsAfterLastCheck());
		code.setText("E9999");
		click(input, R.id.btn_confirm);
		// toasted moves the toast mark past its match, so the check for the faulty pile only sees
		// toasts that came later.
		waitFor("the unknown code", () -> toasted("设备不存在，请核对编号"));
		code.setText("E0002");
		click(input, R.id.btn_confirm);
		waitFor("the faulty pile", () -> toasted("此充电设备故障，维护人员将尽快抢修，请更换充电桩"));
		// Neither the unknown code nor the faulty one opened another screen.
		assertNull(shadowOf(input).getNextStartedActivity());
	}

	@Test
	public void chargeRefusedOnBusyPileOrLowBalance() {
		login("13800000001");
		// The balance is lowered on the server before the app starts, so the app's first balance
		// read already sees 20.
		server.state.getJSONArray("users").getJSONObject(0).put("balance", 20.0);
		MainActivity main = startMain();
		click(main, R.id.index_item_rb_2);
		click(main, R.id.ib_srsb);
		InputEqpCodeActivity input = next(main, InputEqpCodeActivity.class);
		((EditText) input.findViewById(R.id.et_code)).setText("E0004");
		click(input, R.id.btn_confirm);
		waitFor("the pay screen", () -> shadowOf(input).peekNextStartedActivity() != null);
		PayActivity busy = next(input, PayActivity.class);
		click(busy, R.id.btn_pay);
		waitFor("the busy pile", () -> toasted("充电桩正在使用中"));
		((EditText) input.findViewById(R.id.et_code)).setText("E0005");
		click(input, R.id.btn_confirm);
		waitFor("the pay screen", () -> shadowOf(input).peekNextStartedActivity() != null);
		PayActivity pay = next(input, PayActivity.class);
		click(pay, R.id.btn_pay);
		waitFor("the low balance", () -> toasted("余额不足，请先充值"));
		// Neither refusal created an order or took any money.
		assertEquals(0, server.list("orders").size());
		assertEquals(20.0, balance(), 0.001);
	}

	@Test
	public void reservationNeedsACar() {
		login("13800000001");
		MainActivity main = startMain();
		SiteDetailActivity detail = openSiteDetail(main);
		click(detail, R.id.btn_yuyue);
		waitFor("the reservation lengths", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// No plate number is stored in this test, so confirm is refused locally with a toast and
		// no wait.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		assertToast("请先在个人中心添加车辆");
		assertEquals(0, server.list("orders").size());
	}

	/** Service tab → favourite points (SelectIndexPointActivity, whose back returns to MainActivity). */
	@Test
	public void favouritePoints() {
		login("13800000001");
		PreferenceStore.getInstance("login_info").setPlateNo("浙A12345");
		// A preference that names only a company site still shows it.
		JSONObject preference = server.find("users", "mobile", "13800000001").getJSONObject("userPreference");
		preference.remove("homeSiteName");
		preference.put("companySiteName", "West Lake Charging Station");
		MainActivity main = startMain();
		click(main, R.id.index_item_rb_3);
		// The intent is read by hand, rather than through next, because the controller is needed
		// to pause and resume the activity below.
		main.findViewById(R.id.tv_index_point).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectIndexPointActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<SelectIndexPointActivity> controller = Robolectric.buildActivity(SelectIndexPointActivity.class, started).setup();
		SelectIndexPointActivity select = controller.get();
		waitFor("the company site", () -> "West Lake Charging Station".equals(((TextView) select.findViewById(R.id.tv_ctd_address)).getText().toString()));
		click(select, R.id.ll_home_site);
		ChooseUseAddressActivity choose = next(select, ChooseUseAddressActivity.class);
		ListView sites = choose.findViewById(R.id.lv_content);
		waitFor("the sites", () -> sites.getChildCount() > 0);
		sites.getChildAt(0).performClick();
		// Pause and resume make the select screen refresh, so it shows the home site chosen on
		// ChooseUseAddressActivity.
		controller.pause().resume();
		assertEquals("West Lake Charging Station", ((TextView) select.findViewById(R.id.tv_home_address)).getText().toString());
		// A site found by name is reserved from the result list.
		((EditText) select.findViewById(R.id.et_select_condition)).setText("west");
		ListView found = select.findViewById(R.id.lv_list_to_find);
		waitFor("the site found", () -> found.getChildCount() == 1);
		found.getChildAt(0).findViewById(R.id.img_yuyue).performClick();
		waitFor("the reservation lengths", () -> ShadowDialog.getLatestDialog() instanceof ReserveOrderDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		// With a plate stored and the default length left in place, the reservation succeeds
		// without a pay screen.
		waitFor("the free reservation", () -> toasted("预约成功！"));
		// The default length is the first one, 15 minutes.
		assertEquals("15", order(0).getString("reserveTime"));
	}
}
