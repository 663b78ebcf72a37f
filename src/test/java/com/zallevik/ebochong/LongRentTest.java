/*
 * Drives the long-term rental screens end to end against the base class's in-memory server, logged
 * in as the seeded user 13800000001. The flows go from home through the car-type list, the lease
 * screen, the pay screen, the car-in-use screen and the order-record tabs. Navigation helpers
 * chain these steps so each test starts where it needs to. addOrder seeds orders straight into the
 * server's "longRentOrders" list, so list and detail screens have data in a chosen state. Tests
 * then check both the texts the screens show and the server records the app wrote.
 */
package com.zallevik.ebochong;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zallevik.ebochong.activity.AuthenticationActivity;
import com.zallevik.ebochong.activity.HtmlActivity;
import com.zallevik.ebochong.activity.LongRentCancelOrderDetailActivity;
import com.zallevik.ebochong.activity.LongRentCarReturnedOrderDetailActivity;
import com.zallevik.ebochong.activity.LongRentCarTypeActivity;
import com.zallevik.ebochong.activity.LongRentCarWaiteGetCarOrderDetailActivity;
import com.zallevik.ebochong.activity.LongRentLeaseActivity;
import com.zallevik.ebochong.activity.LongRentPayActivity;
import com.zallevik.ebochong.activity.LongRentUsingCarActivity;
import com.zallevik.ebochong.activity.LongRentUsingCarOrderDetailActivity;
import com.zallevik.ebochong.activity.MainActivity;
import com.zallevik.ebochong.activity.OrderRecordActivity;
import com.zallevik.ebochong.adapter.TimePickerDialog;
import com.zallevik.ebochong.fragment.LongRentCarOrderListFragment;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.view.TipDialog;
import com.zallevik.ebochong.view.wheels.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Long-term rental: packages, lease period, pay, the car in use and the long-rent orders. */
public class LongRentTest extends AppTest {
	/**
	 * 86,400,000 ms. Kept long so that multiples such as 31 * DAY (2,678,400,000) stay exact
	 * instead of overflowing int.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/**
	 * Looks up the seeded user's record by mobile. Tests set identityAuthenticateStatus on it
	 * before opening the lease screen, and read balance from it afterwards.
	 */
	private static JSONObject user() {
		return server.find("users", "mobile", "13800000001");
	}

	/** A long-rent order of the seeded user in the given state, added to the server. */
	private static JSONObject addOrder(String orderNo, String status, long createDate) {
		// The fastjson constructor flag asks for an ordered map, so fields keep the order they are
		// put in.
		JSONObject o = new JSONObject(true);
		o.put("orderNo", orderNo);
		o.put("mobile", "13800000001");
		o.put("status", status);
		o.put("carTypeId", "T01");
		o.put("carBrandName", "Volt");
		o.put("carTypeName", "City EV");
		o.put("carImages", "/img/car-city.png");
		o.put("rentTerm", 30);
		o.put("rentPrice", 2999);
		o.put("carDeposit", 3000);
		o.put("violationDeposit", 2000);
		o.put("payType", "2");
		// 7999 is rentPrice 2999 plus carDeposit 3000 plus violationDeposit 2000, the same sum the
		// pay screen shows for the 30-day package.
		o.put("alreadyPayAmount", 7999);
		// The requested use starts one day after creation and ends 31 days after it, which spans
		// the 30-day rentTerm.
		o.put("applyUseBeginDate", createDate + DAY);
		o.put("applyUseEndDate", createDate + 31 * DAY);
		o.put("createDate", createDate);
		// Only states "3" and "4" get a car, a plate and an actual begin time, which the in-use
		// and returned screens show.
		if ("3".equals(status) || "4".equals(status)) {
			o.put("carId", "C001");
			o.put("plateNo", "ZA-10001");
			o.put("useBeginDate", createDate + DAY);
		}
		// States "4" and "5" are marked finished; states "0", "1" and "3" stay open.
		if ("4".equals(status) || "5".equals(status)) o.put("finished", "1");
		// Appends to the same server list the tests later read back to check what the app wrote.
		server.list("longRentOrders").add(o);
		return o;
	}

	/**
	 * The car-type screen returned here may not have loaded its list yet, so callers wait on the
	 * adapter count before clicking.
	 */
	private static LongRentCarTypeActivity openPackages() {
		login("13800000001");
		MainActivity main = startMain();
		click(main, R.id.rly_long_rent);
		return next(main, LongRentCarTypeActivity.class);
	}

	/** Home → long-term rental → the first car type → the lease screen with its packages loaded. */
	private static LongRentLeaseActivity openLease() {
		LongRentCarTypeActivity types = openPackages();
		ListView list = types.findViewById(R.id.listview_cartype);
		// The server holds two car types. Waiting on that count makes sure the list request has
		// answered before a row is clicked.
		waitFor("the car types", () -> list.getAdapter().getCount() == 2);
		// Passing the row's own view fires the same item listener a tap on row 0 would.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		LongRentLeaseActivity lease = next(types, LongRentLeaseActivity.class);
		AdapterView<?> grid = lease.findViewById(R.id.gv_lease);
		// The first car type has two packages: the 30-day one and the 90-day one used in the
		// submit test.
		waitFor("the packages", () -> grid.getAdapter().getCount() == 2);
		return lease;
	}

	/** Drags the wheel by whole rows: positive rows move the list up, to later items. */
	private static void drag(WheelView wheel, int rows) {
		// One row is taken as a fifth of the wheel's height, so the drag assumes five visible
		// rows. For a 250-pixel wheel, h is 50, and rows 2 moves the finger up 100 pixels.
		int h = wheel.getHeight() / 5;
		// A zero height means no layout pass has run, and every drag would then travel nothing.
		assertTrue("the wheel is laid out", h > 0);
		long t = SystemClock.uptimeMillis();
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A positive rows moves the finger up, toward later items. A negative rows drags it down.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x, y - rows * h, 0));
		// The finger is released at the same point as the last move, so the gesture ends with no
		// extra travel.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - rows * h, 0));
		// Runs the main looper's pending tasks so the wheel settles before the caller reads
		// getCurrentItem.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Me → my orders → the long-rent tab. */
	private static RecyclerView openLongRentOrders() {
		login("13800000001");
		MainActivity main = startMain();
		click(main, R.id.index_item_rb_4);
		click(main, R.id.layout_my_order);
		OrderRecordActivity records = next(main, OrderRecordActivity.class);
		((TabLayout) records.findViewById(R.id.tabLayout)).getTabAt(2).select();
		shadowOf(Looper.getMainLooper()).idle();
		// Matches fragments by type rather than position, because the record screen holds other
		// order-list fragments too.
		for (Fragment f : records.getSupportFragmentManager().getFragments()) {
			if (f instanceof LongRentCarOrderListFragment) return f.getView().findViewById(R.id.rv_order_list);
		}
		// Fails the test with a clear message when no long-rent list fragment is attached.
		throw new AssertionError("no long-rent order list");
	}

	@Test
	public void choosePackageOpensLease() {
		LongRentCarTypeActivity types = openPackages();
		ListView list = types.findViewById(R.id.listview_cartype);
		waitFor("the car types", () -> list.getAdapter().getCount() == 2);
		// Each type shows the lowest monthly price of its packages.
		assertEquals("[VoltCity EV, 续航300公里, 4座, 支持快/慢充, 2799]", texts(list.getAdapter().getView(0, null, list)).toString());
		// The second type shows 3599, the price of its only package, as its lease grid below
		// confirms.
		assertEquals("3599", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_rent_price)).getText().toString());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		LongRentLeaseActivity lease = next(types, LongRentLeaseActivity.class);
		assertEquals("AmpereFamily EV", ((TextView) lease.findViewById(R.id.tv_type_name)).getText().toString());
		AdapterView<?> grid = lease.findViewById(R.id.gv_lease);
		// The second car type has a single package.
		waitFor("the packages", () -> grid.getAdapter().getCount() == 1);
		assertEquals("[30天, 3599元]", texts(grid.getAdapter().getView(0, null, grid)).toString());
	}

	@Test
	public void leasePickTimeAndPeriodThenSubmit() throws Exception {
		// Status "1" lets the commit go through to a new order. The other lease tests use "-1" and
		// the seeded value to reach the other branches.
		user().put("identityAuthenticateStatus", "1");
		LongRentLeaseActivity lease = openLease();
		AdapterView<?> grid = lease.findViewById(R.id.gv_lease);
		// The 90-day package: its price and deposits come from the server's package.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Adding 8397 rent to the 3000 car deposit and 2000 violation deposit gives the 13397 the
		// pay screen checks later.
		assertEquals("[90天, 8397元]", texts(grid.getChildAt(1)).toString());
		assertEquals("3000", ((TextView) lease.findViewById(R.id.tv_deposit)).getText().toString());
		assertEquals("2000", ((TextView) lease.findViewById(R.id.tv_violation)).getText().toString());

		click(lease, R.id.ly_take_time);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		WheelView days = picker.findViewById(R.id.days), hours = picker.findViewById(R.id.hour), minutes = picker.findViewById(R.id.mins);
		// Dragging by target index minus current index lands each wheel on index 1, 2 and 2,
		// whatever it opened on. The 10:30 asserted below is what hour index 2 and minute index 2
		// show.
		drag(days, 1 - days.getCurrentItem());
		drag(hours, 2 - hours.getCurrentItem());
		drag(minutes, 2 - minutes.getCurrentItem());
		picker.findViewById(R.id.btn_time_set).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The test expects day index 1 to be tomorrow before 20:00 and the day after from 20:00
		// on. At 21:00, dayOffset is 1 and the expected date is two days ahead.
		int dayOffset = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 20 ? 1 : 0;
		// (1 + dayOffset) * DAY is long arithmetic because DAY is long, so the offset cannot
		// overflow.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() + (1 + dayOffset) * DAY);
		assertEquals(day + " 10:30", ((TextView) lease.findViewById(R.id.tv_take_time)).getText().toString());

		click(lease, R.id.btn_commit);
		// Waiting for a started activity gives the commit request time to answer before the server
		// list is read.
		waitFor("the pay screen", () -> shadowOf(lease).peekNextStartedActivity() != null);
		JSONObject order = server.list("longRentOrders").getJSONObject(0);
		// L02 is the server's id for the 90-day package chosen above.
		assertEquals("L02", order.getString("strategyId"));
		assertEquals("0", order.getString("status"));
		// The stored begin time must equal the chosen minute exactly, with zero seconds and
		// milliseconds.
		long begin = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day + " 10:30").getTime();
		assertEquals(begin, order.getLongValue("applyUseBeginDate"));
		LongRentPayActivity pay = next(lease, LongRentPayActivity.class);
		// 13397 = 8397 rent + 3000 car deposit + 2000 violation deposit.
		assertEquals("13397", ((TextView) pay.findViewById(R.id.tv_settlement_amount)).getText().toString());
		assertEquals("(90天)", ((TextView) pay.findViewById(R.id.tv_rent_term)).getText().toString());
	}

	@Test
	public void leaseWithoutAuthenticationOpensAuthentication() {
		// With "-1", the commit opens authentication instead of paying, passing the status on in
		// the intent and creating no order.
		user().put("identityAuthenticateStatus", "-1");
		LongRentLeaseActivity lease = openLease();
		click(lease, R.id.btn_commit);
		waitFor("the authentication screen", () -> shadowOf(lease).peekNextStartedActivity() != null);
		AuthenticationActivity auth = next(lease, AuthenticationActivity.class);
		assertEquals("-1", auth.getIntent().getStringExtra("identityAuthenticateStatus"));
		assertTrue(server.list("longRentOrders").isEmpty());
	}

	@Test
	public void leaseWhileUnderReviewShowsTip() {
		// identityAuthenticateStatus keeps its seeded value, which this test treats as under
		// review: a tip dialog shows instead of the pay screen.
		LongRentLeaseActivity lease = openLease();
		click(lease, R.id.btn_commit);
		waitFor("the review tip", () -> ShadowDialog.getLatestDialog() instanceof TipDialog);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您的身份信息正在进行审核，审核通过后才可以租车"));
		// getNextStartedActivity is null when nothing was started, so the tip blocked the pay
		// screen.
		assertNull(shadowOf(lease).getNextStartedActivity());
	}

	@Test
	public void leaseRefusedWithOpenOrder() {
		user().put("identityAuthenticateStatus", "1");
		// An order in status "1" counts as open, so the new lease is refused with a toast.
		addOrder("LR100", "1", System.currentTimeMillis());
		LongRentLeaseActivity lease = openLease();
		click(lease, R.id.btn_commit);
		waitFor("the refusal", () -> toasted("有待取车或用车中的长租订单"));
		// Still only the seeded order; the refused commit added none.
		assertEquals(1, server.list("longRentOrders").size());
	}

	@Test
	public void payWechatAndAlipayStayUnpaid() {
		user().put("identityAuthenticateStatus", "1");
		LongRentLeaseActivity lease = openLease();
		click(lease, R.id.btn_commit);
		waitFor("the pay screen", () -> shadowOf(lease).peekNextStartedActivity() != null);
		LongRentPayActivity pay = next(lease, LongRentPayActivity.class);
		// The default 30-day package: 2999 + 3000 + 2000 = 7999.
		assertEquals("7999", ((TextView) pay.findViewById(R.id.tv_settlement_amount)).getText().toString());
		// WeChat is chosen first; the phone has no WeChat.
		click(pay, R.id.btn_pay);
		String noWechat = pay.getString(R.string.tip_no_wechat);
		waitFor("the WeChat answer", () -> toasted(noWechat));
		// Switches the pay way to Alipay before the second pay click.
		click(pay, R.id.ll_pay_ali);
		click(pay, R.id.btn_pay);
		waitFor("the Alipay answer", () -> toasted("支付失败"));
		JSONObject order = server.list("longRentOrders").getJSONObject(0);
		assertEquals("0", order.getString("status"));
		// Both pay clicks reached the server, giving two attempts, yet the status stays "0" and
		// the balance is unchanged.
		assertEquals(2, order.getIntValue("payAttempts"));
		assertEquals(120.0, user().getDoubleValue("balance"), 0);
		assertNull(shadowOf(pay).getNextStartedActivity());
	}

	@Test
	public void useCarUnlockLockFind() {
		// Created two days ago and in use, so it carries plate ZA-10001 and began a day after
		// creation.
		JSONObject order = addOrder("LR200", "3", System.currentTimeMillis() - 2 * DAY);
		login("13800000001");
		MainActivity main = startMain();
		ListView homeOrders = main.findViewById(R.id.lv_orders);
		// The adapter is null until the home screen's first load, hence the null check before the
		// count.
		waitFor("the car in use on home", () -> homeOrders.getAdapter() != null && homeOrders.getAdapter().getCount() == 1);
		// The home row shows the car's plate, charge and range.
		List<String> row = texts(homeOrders.getAdapter().getView(0, null, homeOrders));
		assertTrue(row.toString(), row.contains("ZA-10001") && row.contains("86%") && row.contains("240公里"));
		homeOrders.performItemClick(homeOrders.getAdapter().getView(0, null, homeOrders), 0, 0);
		LongRentUsingCarActivity car = next(main, LongRentUsingCarActivity.class);
		TextView plate = car.findViewById(R.id.tv_plate_num);
		// An empty plate means the car request has not answered yet.
		waitFor("the car", () -> plate.getText().length() > 0);
		assertEquals("ZA-10001", plate.getText().toString());
		assertEquals("VoltCity EV", ((TextView) car.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("86%", ((TextView) car.findViewById(R.id.tv_progress)).getText().toString());

		click(car, R.id.tv_unlock);
		waitFor("the unlock", () -> toasted("开门指令已下发"));
		// The unlock command is expected to set doorStatus on the server's order.
		assertEquals("open", order.getString("doorStatus"));
		// A second command within five seconds waits for the first.
		click(car, R.id.tv_lock);
		assertToast("指令下发中，请稍候操作！");
		// Advances the looper clock past the five-second window so the next lock click is
		// accepted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		click(car, R.id.tv_lock);
		waitFor("the lock", () -> toasted("锁门指令已下发"));
		assertEquals("locked", order.getString("doorStatus"));
		// Waits out the same window again, so the find command is not blocked by the lock command.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		click(car, R.id.tv_find);
		waitFor("the find", () -> toasted("寻车指令已下发"));
		assertEquals(1, order.getIntValue("findCount"));
	}

	@Test
	public void ordersOpenTheDetailOfTheirState() {
		long now = System.currentTimeMillis();
		// Four orders in states "1", "3", "4" and "5", created one to four days ago.
		addOrder("LR301", "1", now - DAY);
		addOrder("LR302", "3", now - 2 * DAY);
		addOrder("LR303", "4", now - 3 * DAY);
		addOrder("LR304", "5", now - 4 * DAY);
		RecyclerView list = openLongRentOrders();
		Activity records = (Activity) list.getContext();
		waitFor("the long-rent orders", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
		// The detail screen expected for each row, in the order the list is expected to show LR301
		// to LR304.
		Class<?>[] screens = {LongRentCarWaiteGetCarOrderDetailActivity.class, LongRentUsingCarOrderDetailActivity.class,
				LongRentCarReturnedOrderDetailActivity.class, LongRentCancelOrderDetailActivity.class};
		for (int i = 0; i < 4; i++) {
			// Scrolling, then idling, gets the row laid out, so findViewHolderForAdapterPosition
			// returns a holder rather than null.
			list.scrollToPosition(i);
			shadowOf(Looper.getMainLooper()).idle();
			list.findViewHolderForAdapterPosition(i).itemView.performClick();
			// The array is typed Class<?>, so narrowing it to Class<Activity> is an unchecked
			// cast.
			@SuppressWarnings("unchecked")
			Activity detail = next(records, (Class<Activity>) screens[i]);
			TextView orderNo = detail.findViewById(R.id.tv_order_no);
			waitFor("the order detail", () -> orderNo.getText().length() > 0);
			assertEquals("LR30" + (i + 1), orderNo.getText().toString());
			// Only the in-use detail links on to the live car screen, and next checks that it
			// started.
			if (detail instanceof LongRentUsingCarOrderDetailActivity) {
				click(detail, R.id.tv_car_detail);
				next(detail, LongRentUsingCarActivity.class);
			}
		}
	}

	@Test
	public void orderListLoadsTheNextPageAtTheEnd() {
		long now = System.currentTimeMillis();
		// Twelve cancelled orders, LR510 to LR521, each one day older than the one before.
		for (int i = 0; i < 12; i++) addOrder("LR5" + (10 + i), "5", now - i * DAY);
		RecyclerView list = openLongRentOrders();
		// Only ten arrive first, so the page size is taken as 10.
		waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
		long t = SystemClock.uptimeMillis();
		// The drag starts 10 pixels above the list's bottom edge.
		float x = list.getWidth() / 2f, y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Twenty moves of 200 pixels, 20 ms apart, carry the finger 4000 pixels up, well past the
		// end of ten rows.
		for (int step = 1; step <= 20; step++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, y - step * 200, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 4000, 0));
		// The second page brings the remaining two: 10 + 2 = 12.
		waitFor("the second page", () -> list.getAdapter().getItemCount() == 12);
	}

	@Test
	public void rulePagesOpenFromPackagesAndLease() {
		LongRentCarTypeActivity types = openPackages();
		click(types, R.id.tv_long_rent_process);
		// The process link opens HtmlActivity with longRentingUrl in its "url" extra.
		assertEquals(ApiUrls.longRentingUrl, next(types, HtmlActivity.class).getIntent().getStringExtra("url"));
		ListView list = types.findViewById(R.id.listview_cartype);
		waitFor("the car types", () -> list.getAdapter().getCount() == 2);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		LongRentLeaseActivity lease = next(types, LongRentLeaseActivity.class);
		// The violation-deposit row opens the rent-rules page instead.
		click(lease, R.id.ll_violation_deposit);
		assertEquals(ApiUrls.rentRulesUrl, next(lease, HtmlActivity.class).getIntent().getStringExtra("url"));
	}
}
