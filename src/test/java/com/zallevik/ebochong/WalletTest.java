/*
 * Exercises the screens reached from the person tab: balance and its records, deposit payment and
 * refund, coupons, orders, invoices, grade and invitation. Each test first seeds records for the
 * fixed USER into the test server's lists through server.list and server.find. It then logs in,
 * opens the person tab with personTab and walks from screen to screen with click and next. Finally
 * it checks both the views and the server records that the screens changed. Lists are read through
 * row, which lays a RecyclerView out at 480 by 800 so its rows exist, and paging is driven by
 * scrollToEnd. Seeding comes before the screen that loads the data is opened.
 */
package com.zallevik.ebochong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zallevik.ebochong.activity.ActiveShareActivity;
import com.zallevik.ebochong.activity.AdsActivity;
import com.zallevik.ebochong.activity.BalanceRechargeActivity;
import com.zallevik.ebochong.activity.DealRecordActivity;
import com.zallevik.ebochong.activity.DepositActivity;
import com.zallevik.ebochong.activity.DepositRechargeActivity;
import com.zallevik.ebochong.activity.DepositRefundActivity;
import com.zallevik.ebochong.activity.DepositRefundConfirmActivity;
import com.zallevik.ebochong.activity.InvoiceActivity;
import com.zallevik.ebochong.activity.InvoiceRecordDetailActivity;
import com.zallevik.ebochong.activity.InvoiceRecordListActivity;
import com.zallevik.ebochong.activity.InvoiceWriteActivity;
import com.zallevik.ebochong.activity.MainActivity;
import com.zallevik.ebochong.activity.MyBalanceActivity;
import com.zallevik.ebochong.activity.MyCouponActivity;
import com.zallevik.ebochong.activity.MyGradeActivity;
import com.zallevik.ebochong.activity.MyOrderActivity;
import com.zallevik.ebochong.activity.OrderRecordActivity;
import com.zallevik.ebochong.activity.RecordCreditActivity;
import com.zallevik.ebochong.activity.ReturnCarSettlementActivity;
import com.zallevik.ebochong.activity.SelectCouponActivity;
import com.zallevik.ebochong.activity.ShareActivity;
import com.zallevik.ebochong.fragment.LongRentCarOrderListFragment;
import com.zallevik.ebochong.fragment.OrderListFragment;
import com.zallevik.ebochong.fragment.RentCarOrderListFragment;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.view.BottomShareDialog;
import com.zallevik.ebochong.view.PopupPushDialog;
import com.zallevik.ebochong.view.TipDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import server.OperatorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet, orders, coupons, invoices, grade and sharing, each reached from the person tab. */
public class WalletTest extends AppTest {
	/**
	 * Every seeded record carries this mobile, and user(), server.find and login all key on it.
	 */
	private static final String USER = "13800000001";

	/** Logged in, the app started and the person tab shown. */
	private static MainActivity personTab() {
		// Called after a test has seeded its data, so the screens opened from the tab load that
		// data.
		login(USER);
		MainActivity main = startMain();
		click(main, R.id.index_item_rb_4);
		return main;
	}

	private static String text(Activity a, int id) {
		// Throws ClassCastException when the view is not a TextView, and NullPointerException when
		// the id is absent from the activity.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The row at a position of a list, scrolled to and laid out on a phone-sized screen. */
	private static View row(RecyclerView rv, int position) {
		// Scrolling first, then measuring and laying out with exact specs, makes the list bind and
		// place its rows now, without waiting for a frame.
		rv.scrollToPosition(position);
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 800);
		// Once the list has scrolled, child indexes no longer match adapter positions, so each
		// child is matched by its adapter position; the row for position 22 need not be child 22.
		for (int i = 0; i < rv.getChildCount(); i++) {
			if (rv.getChildAdapterPosition(rv.getChildAt(i)) == position) return rv.getChildAt(i);
		}
		throw new AssertionError("row " + position + " not laid out");
	}

	private static int count(RecyclerView rv) {
		// A list whose adapter is not set yet counts as 0, so waitFor conditions can be checked
		// before the first reply arrives without a NullPointerException.
		return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
	}

	/** Scrolls a paged list down to its last row and lets go, as a finger does, so it asks for the next page. */
	private static void scrollToEnd(RecyclerView rv) {
		// count(rv) - 1 is the last position, so the list needs at least one row.
		row(rv, count(rv) - 1);
		// A 10 px downward scroll followed by the idle state is the pair of callbacks sent to the
		// list here. The paging tests then wait for the larger count.
		rv.onScrolled(0, 10);
		rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
	}

	private static void addCreditRecords(int n) {
		// Each record adds 2 credit points and is one minute later than the one before, so record
		// i has createDate 1790000000000 + i * 60000. The L suffix keeps the arithmetic in long.
		for (int i = 0; i < n; i++) {
			JSONObject r = new JSONObject();
			r.put("mobile", USER);
			r.put("creditScoreChange", 2);
			r.put("reasonDescription", "On-time return " + i);
			r.put("createDate", 1790000000000L + i * 60000L);
			server.list("creditRecords").add(r);
		}
	}

	private static JSONObject user() {
		return server.find("users", "mobile", USER);
	}

	/** A deposit payment of the user, paid so many days ago. */
	private static JSONObject addDeposit(String no, double amount, int daysAgo) {
		JSONObject r = new JSONObject();
		r.put("paymentNo", no);
		r.put("mobile", USER);
		r.put("paymentType", "4");
		r.put("orderAmount", amount);
		r.put("remainAmount", amount);
		r.put("payType", "2");
		r.put("payStatus", "2");
		r.put("explains", "押金充值");
		// 24L makes the product a long. 30 days is 2,592,000,000 ms, above the int maximum of
		// 2,147,483,647, so int arithmetic would wrap for a 30-day deposit.
		r.put("createTime", System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000);
		// daysAgo % 9 + 1 is a single digit from 1 to 9 after the fixed "0", so the day always has
		// two characters. 20 days gives 3 and 30 days gives 4.
		r.put("createDate", "2026-11-0" + (daysAgo % 9 + 1) + " 10:00:00");
		server.list("depositRecords").add(r);
		// The user's depositAmount grows with each added payment, so it stays equal to the sum of
		// the deposits: 200 plus 100 gives 300.
		user().put("depositAmount", user().getDoubleValue("depositAmount") + amount);
		return r;
	}

	private static MyBalanceActivity balance(MainActivity main) {
		click(main, R.id.layout_my_balance);
		MyBalanceActivity balance = next(main, MyBalanceActivity.class);
		// The balance text is filled by a server reply after the screen opens, so the method waits
		// for non-empty text before returning the screen.
		waitFor("balance", () -> text(balance, R.id.tv_account_balance).length() > 0);
		return balance;
	}

	/** Lets the screen draw a frame, so pagers create their pages. */
	private static void frame() {
		// 100 ms of looper time runs what the pagers post for their first frame, so their
		// fragments exist before fragment() or getFragments() is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** A finished order of the user, of a type (1 charge, 2 park, 3 reservation, 4 monthly). */
	private static JSONObject addOrder(String no, String type, String payStatus, double paid, long time) {
		// paid fills both orderAmount and paidAmount. orderStatus "5", finished "1" and the site
		// are the same for every added order.
		JSONObject o = new JSONObject();
		o.put("orderNo", no);
		o.put("mobile", USER);
		o.put("type", type);
		o.put("payStatus", payStatus);
		o.put("orderStatus", "5");
		o.put("finished", "1");
		o.put("siteName", "West Lake Charging Station");
		o.put("orderTime", time);
		o.put("orderAmount", paid);
		o.put("paidAmount", paid);
		server.list("orders").add(o);
		return o;
	}

	private static <T> T fragment(Activity host, Class<T> cls) {
		// Returns the first fragment of the class in the manager's list. The host must be a
		// FragmentActivity, or the cast throws ClassCastException.
		for (Fragment f : ((FragmentActivity) host).getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) return cls.cast(f);
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** Taps a row and answers the class of the screen it opened. */
	private static String opens(Activity host, RecyclerView list, int position) {
		// getNextStartedActivity takes the intent off the queue, so consecutive calls each see
		// only their own row's start.
		row(list, position).performClick();
		Intent next = shadowOf(host).getNextStartedActivity();
		assertNotNull("row " + position + " opened nothing", next);
		// Keeps what follows the last dot, so ".activity.ChargeOrderDetailActivity" becomes
		// "ChargeOrderDetailActivity".
		return next.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	// ---- 1. balance and records ----

	@Test
	public void balanceShowsAndPagesRecordsAndTopUpStaysUnpaid() {
		// Twenty spending records one minute apart, each with dealType "2" and amount -1.00, fill
		// the first page exactly.
		for (int i = 0; i < 20; i++) {
			JSONObject r = new JSONObject();
			r.put("mobile", USER);
			r.put("dealType", "2");
			r.put("amountStr", "-1.00");
			r.put("paymentMethod", "0");
			r.put("createDate", String.valueOf(1796000000000L + i * 60000L));
			server.list("walletRecords").add(r);
		}
		MyBalanceActivity balance = balance(personTab());
		// No balance is seeded here, so 120.00 and the no-deposit text come from the server's own
		// user data.
		assertEquals("120.00", text(balance, R.id.tv_account_balance));
		assertEquals(balance.getString(R.string.no_deposit), text(balance, R.id.tv_deposit));

		click(balance, R.id.rl_view_balance_order);
		DealRecordActivity records = next(balance, DealRecordActivity.class);
		RecyclerView list = records.findViewById(R.id.rv_deal_record);
		waitFor("first page", () -> count(list) == 20);
		assertTrue(texts(row(list, 0)).contains("-1.00" + records.getString(R.string.pay_yuan)));
		scrollToEnd(list);
		// The second page adds three rows to the twenty seeded ones. The last of them, position
		// 22, is a +200.00 record from the server's data.
		waitFor("second page", () -> count(list) == 23);
		assertTrue(texts(row(list, 22)).contains("+200.00" + records.getString(R.string.pay_yuan)));

		click(balance, R.id.tv_balance_recharge);
		BalanceRechargeActivity recharge = next(balance, BalanceRechargeActivity.class);
		((EditText) recharge.findViewById(R.id.et_recharge_amount)).setText("50");
		click(recharge, R.id.tv_pay_zhifubao);
		click(recharge, R.id.btn_sure);
		// The Alipay path ends at the payment toast. The screen stays open, the balance stays 120,
		// and the server's recharge record keeps payStatus "0".
		waitFor("alipay answer", () -> toasted("支付已取消"));
		assertFalse(recharge.isFinishing());
		assertEquals(120.0, user().getDoubleValue("balance"), 0.001);
		assertEquals("0", server.find("recharges", "mobile", USER).getString("payStatus"));
	}

	@Test
	public void topUpWithoutAmountIsRefused() {
		MyBalanceActivity balance = balance(personTab());
		click(balance, R.id.tv_balance_recharge);
		BalanceRechargeActivity recharge = next(balance, BalanceRechargeActivity.class);
		// Confirming with an empty amount shows the recharge_amount_null string, and no recharge
		// record reaches the server.
		click(recharge, R.id.btn_sure);
		assertToast(recharge.getString(R.string.recharge_amount_null));
		assertTrue(server.list("recharges").isEmpty());
	}

	// ---- 2. deposit ----

	@Test
	public void depositShowsFlowStaysUnpaidAndRefundsChosenRecords() {
		// With identityAuthenticateStatus "1", the deposit row opens DepositActivity.
		// depositWithoutVerifiedIdentityAsksToVerify leaves the status unset and gets a dialog
		// instead.
		user().put("identityAuthenticateStatus", "1");
		addDeposit("DP1", 200, 20);
		addDeposit("DP2", 100, 30);
		MyBalanceActivity balance = balance(personTab());
		assertEquals("300.00" + balance.getString(R.string.money_unit), text(balance, R.id.tv_deposit));
		click(balance, R.id.rl_deposit);
		DepositActivity deposit = next(balance, DepositActivity.class);
		waitFor("deposit", () -> "300.00".equals(text(deposit, R.id.tv_deposit_amount)));
		RecyclerView flow = deposit.findViewById(R.id.rv_deposit_detail_list);
		// For these two seeded payments the flow list holds three rows.
		assertEquals(3, count(flow));

		click(deposit, R.id.btn_deposit_recharge);
		DepositRechargeActivity recharge = next(deposit, DepositRechargeActivity.class);
		assertEquals("299.00", text(recharge, R.id.tv_deposit_amount));
		click(recharge, R.id.btn_sure);
		// The WeChat path ends at its toast. depositAmount stays at 300, and the server keeps a
		// pending payment whose purpose is "deposit".
		waitFor("wechat answer", () -> toasted("您未安装微信，请先安装微信！"));
		assertEquals(300.0, user().getDoubleValue("depositAmount"), 0.001);
		assertEquals("deposit", server.find("pendingPayments", "mobile", USER).getString("purpose"));

		tapRefundLink(deposit);
		// The refund list is started after a server reply, so the test waits for the started
		// intent to be recorded before next() takes it.
		waitFor("refund list", () -> shadowOf(deposit).peekNextStartedActivity() != null);
		DepositRefundActivity refund = next(deposit, DepositRefundActivity.class);
		// Both deposits are older than the 15 days checked by the next test, so the refund starts
		// at their full 300.00.
		assertEquals("300.00", text(refund, R.id.tv_refund_amount));
		RecyclerView choices = refund.findViewById(R.id.rv_deposit);
		// Tapping row 1 takes DP2's 100 out of the refund and leaves DP1's 200.00. The server then
		// zeroes DP1's remainAmount, keeps DP2's 100, and lowers depositAmount from 300 to 100.
		row(choices, 1).performClick();
		assertEquals("200.00", text(refund, R.id.tv_refund_amount));
		click(refund, R.id.btn_sure_refund);
		waitFor("refunded", () -> shadowOf(refund).peekNextStartedActivity() != null);
		DepositRefundConfirmActivity done = next(refund, DepositRefundConfirmActivity.class);
		assertEquals("200.0" + done.getString(R.string.money_unit), text(done, R.id.tv_refund_amount));
		assertEquals(100.0, user().getDoubleValue("depositAmount"), 0.001);
		assertEquals(0.0, server.find("depositRecords", "paymentNo", "DP1").getDoubleValue("remainAmount"), 0.001);
		assertEquals(100.0, server.find("depositRecords", "paymentNo", "DP2").getDoubleValue("remainAmount"), 0.001);
	}

	@Test
	public void depositPaidLessThanFifteenDaysAgoCannotBeRefunded() {
		user().put("identityAuthenticateStatus", "1");
		// A single deposit paid 3 days ago: the refund reads 0.00, the button is disabled, and the
		// row shows the 15-day rule.
		addDeposit("DP1", 299, 3);
		MyBalanceActivity balance = balance(personTab());
		click(balance, R.id.rl_deposit);
		DepositActivity deposit = next(balance, DepositActivity.class);
		waitFor("deposit", () -> "299.00".equals(text(deposit, R.id.tv_deposit_amount)));
		tapRefundLink(deposit);
		waitFor("refund list", () -> shadowOf(deposit).peekNextStartedActivity() != null);
		DepositRefundActivity refund = next(deposit, DepositRefundActivity.class);
		assertEquals("0.00", text(refund, R.id.tv_refund_amount));
		assertFalse(refund.findViewById(R.id.btn_sure_refund).isEnabled());
		assertTrue(texts(row(refund.findViewById(R.id.rv_deposit), 0)).contains("押金缴纳满15天后可退款"));
	}

	@Test
	public void tappingADepositThatCannotBeRefundedLeavesItOutOfTheRefund() {
		user().put("identityAuthenticateStatus", "1");
		addDeposit("DP1", 299, 3);
		addDeposit("DP2", 100, 20);
		MyBalanceActivity balance = balance(personTab());
		click(balance, R.id.rl_deposit);
		DepositActivity deposit = next(balance, DepositActivity.class);
		waitFor("deposit", () -> "399.00".equals(text(deposit, R.id.tv_deposit_amount)));
		tapRefundLink(deposit);
		waitFor("refund list", () -> shadowOf(deposit).peekNextStartedActivity() != null);
		DepositRefundActivity refund = next(deposit, DepositRefundActivity.class);
		// Row 0 is DP1, paid 3 days ago. After the tap the refund reads 100.00, DP2's amount
		// alone. Refunding then zeroes only DP2, and DP1 keeps its 299.
		row(refund.findViewById(R.id.rv_deposit), 0).performClick();
		assertEquals("100.00", text(refund, R.id.tv_refund_amount));
		click(refund, R.id.btn_sure_refund);
		waitFor("refunded", () -> shadowOf(refund).peekNextStartedActivity() != null);
		assertEquals(299.0, server.find("depositRecords", "paymentNo", "DP1").getDoubleValue("remainAmount"), 0.001);
		assertEquals(0.0, server.find("depositRecords", "paymentNo", "DP2").getDoubleValue("remainAmount"), 0.001);
	}

	@Test
	public void depositIsKeptWhileARentalIsUnpaid() {
		user().put("identityAuthenticateStatus", "1");
		addDeposit("DP1", 299, 20);
		// An unsettled rental order makes the refund link show a TipDialog instead of opening the
		// refund list.
		server.list("rentOrders").add(rentOrderToSettle("RO9004"));
		MyBalanceActivity balance = balance(personTab());
		click(balance, R.id.rl_deposit);
		DepositActivity deposit = next(balance, DepositActivity.class);
		waitFor("deposit", () -> "299.00".equals(text(deposit, R.id.tv_deposit_amount)));
		tapRefundLink(deposit);
		waitFor("the unpaid order notice", () -> ShadowDialog.getLatestDialog() instanceof TipDialog);
		// Confirming the notice opens settlement for that order, with its number as the "orderNo"
		// extra, and the deposit stays at 299.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		Intent pay = shadowOf(deposit).getNextStartedActivity();
		assertEquals(ReturnCarSettlementActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("RO9004", pay.getStringExtra("orderNo"));
		assertEquals(299.0, user().getDoubleValue("depositAmount"), 0.001);
	}

	/** Taps the deposit refund link, a clickable span at the end of the deposit line. */
	private static void tapRefundLink(DepositActivity deposit) {
		TextView link = deposit.findViewById(R.id.tv_can_refund);
		// The cast needs the link's text to be Spanned, and [0] needs a ClickableSpan in it.
		// onClick is called directly because performClick on the TextView does not reach a span.
		Spanned text = (Spanned) link.getText();
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
	}

	@Test
	public void depositWithoutVerifiedIdentityAsksToVerify() {
		MyBalanceActivity balance = balance(personTab());
		click(balance, R.id.rl_deposit);
		// Nothing is started; the latest dialog carries the auth_ing_text string.
		assertNull(shadowOf(balance).getNextStartedActivity());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(balance.getString(R.string.auth_ing_text)));
	}

	// ---- 3. coupons ----

	@Test
	public void couponsListRedeemAndSelectForSettlement() {
		MainActivity main = personTab();
		click(main, R.id.layout_coupon);
		MyCouponActivity mine = next(main, MyCouponActivity.class);
		RecyclerView list = mine.findViewById(R.id.rv_coupon_list);
		// The three coupons come from the server's data. The third is the rental coupon chosen
		// later during settlement.
		waitFor("coupons", () -> count(list) == 3);
		assertTrue(texts(row(list, 2)).contains("Rental 10 off"));
		EditText code = mine.findViewById(R.id.et_exchange);
		// An unknown code keeps the list at three and shows a toast. welcome5 then adds a fourth
		// row.
		code.setText("NOSUCHCODE");
		click(mine, R.id.btn_exchage);
		waitFor("unknown code", () -> toasted("兑换码不存在"));
		code.setText("welcome5");
		click(mine, R.id.btn_exchage);
		waitFor("redeemed", () -> count(list) == 4);
		assertToast("兑换成功");
		assertTrue(texts(row(list, 3)).contains("Welcome charging 5 off"));
		mine.finish();

		// A 120 rental order waiting for settlement is added only now, after the coupon checks,
		// and is reached through settlement(main).
		server.list("rentOrders").add(rentOrderToSettle("RO9001"));
		ReturnCarSettlementActivity settle = settlement(main);
		click(settle, R.id.rl_select_coupon);
		// The intent is peeked rather than taken, so next() below can still take it, and the same
		// intent is handed back with the result later.
		Intent asked = shadowOf(settle).peekNextStartedActivity();
		SelectCouponActivity select = next(settle, SelectCouponActivity.class);
		waitFor("coupon tabs", () -> ((TabLayout) select.findViewById(R.id.tabLayout)).getTabCount() == 2);
		TabLayout tabs = select.findViewById(R.id.tabLayout);
		// The tab titles carry the counts, one usable and three not: four coupons in all after the
		// redemption.
		assertEquals("可用优惠券 (1)", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_text)).getText().toString());
		assertEquals("不可用优惠券 (3)", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_text)).getText().toString());
		frame();
		List<Fragment> pages = select.getSupportFragmentManager().getFragments();
		RecyclerView usable = pages.get(0).getView().findViewById(R.id.rv_coupon_list);
		assertTrue(texts(row(usable, 0)).contains("Rental 10 off"));
		row(usable, 0).performClick();
		// Choosing a row finishes the picker with RESULT_OK.
		waitFor("coupon chosen", select::isFinishing);
		Intent result = shadowOf(select).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// The choice is applied on the server: discountAmount becomes 10 and shouldPayAmount 120 -
		// 10 = 110.
		assertEquals(10.0, server.find("rentOrders", "orderNo", "RO9001").getDoubleValue("discountAmount"), 0.001);
		assertEquals(110.0, server.find("rentOrders", "orderNo", "RO9001").getDoubleValue("shouldPayAmount"), 0.001);
		// The result is delivered to the settlement screen by hand. After idling, the screen shows
		// the discount as "-¥10.00".
		shadowOf(settle).receiveResult(asked, Activity.RESULT_OK, result);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("-¥10.00", text(settle, R.id.tv_coupon_amount));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void couponListThatFailedToLoadIsLoadedAgainByTheRetry() throws Exception {
		// A route that throws answers 500, a failed request (a reply with an error code is not);
		// the original is kept to be put back for the retry.
		java.lang.reflect.Field routes = OperatorServer.class.getDeclaredField("routes");
		routes.setAccessible(true);
		OperatorServer.Route coupons = ((Map<String, OperatorServer.Route>) routes.get(server)).get("listAllUserCoupon");
		server.route("listAllUserCoupon", true, c -> {
			throw new IllegalStateException("coupon service down");
		});
		MainActivity main = personTab();
		click(main, R.id.layout_coupon);
		MyCouponActivity mine = next(main, MyCouponActivity.class);
		View body = mine.findViewById(R.id.layout_body);
		View screen = (View) body.getParent();
		// The failed load hides layout_body. Its parent is kept as screen because the retry label
		// is looked up under it.
		waitFor("the failure view", () -> body.getVisibility() == View.GONE);
		assertTrue(texts(screen).contains("重新加载"));

		server.route("listAllUserCoupon", true, coupons);
		// clickText clicks every TextView that reads the label anywhere under screen.
		clickText(screen, "重新加载");
		RecyclerView list = mine.findViewById(R.id.rv_coupon_list);
		waitFor("coupons", () -> count(list) == 3);
		assertEquals(View.VISIBLE, body.getVisibility());
		assertFalse(texts(screen).contains("重新加载"));
	}

	@Test
	public void choosingNoCouponClearsTheOrdersCoupon() {
		// The order starts as if the 10 coupon U003 were already applied: discount 10, shouldPay
		// 110.
		JSONObject rent = rentOrderToSettle("RO9002");
		rent.put("discountAmount", 10.0);
		rent.put("shouldPayAmount", 110.0);
		rent.put("orderCouponRefs", JSON.parseArray("[{\"userCouponId\":\"U003\",\"couponName\":\"Rental 10 off\",\"couponAmount\":10}]"));
		server.list("rentOrders").add(rent);
		ReturnCarSettlementActivity settle = settlement(personTab());
		click(settle, R.id.rl_select_coupon);
		SelectCouponActivity select = next(settle, SelectCouponActivity.class);
		waitFor("coupon tabs", () -> ((TabLayout) select.findViewById(R.id.tabLayout)).getTabCount() == 2);
		// Choosing no coupon returns RESULT_OK and undoes the coupon on the server: discount 0 and
		// shouldPay 110 + 10 = 120.
		click(select, R.id.tv_no_select_coupon);
		waitFor("no coupon chosen", select::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals(0.0, server.find("rentOrders", "orderNo", "RO9002").getDoubleValue("discountAmount"), 0.001);
		assertEquals(120.0, server.find("rentOrders", "orderNo", "RO9002").getDoubleValue("shouldPayAmount"), 0.001);
	}

	/** A returned rental car's order of 120 waiting for settlement. */
	private static JSONObject rentOrderToSettle(String no) {
		JSONObject rent = new JSONObject();
		rent.put("orderNo", no);
		rent.put("mobile", USER);
		rent.put("orderStatus", "8");
		rent.put("finished", "0");
		rent.put("carId", "C001");
		rent.put("carTypeId", "T01");
		rent.put("plateNo", "ZA-10001");
		rent.put("carTypeName", "City EV");
		rent.put("takeSiteId", "R001");
		rent.put("takeSiteName", "Riverside Rental Point");
		// Start and end times are strings of epoch milliseconds, 3 hours and 1 minute before now.
		rent.put("useStartTime", String.valueOf(System.currentTimeMillis() - 3 * 3600000L));
		rent.put("useEndTime", String.valueOf(System.currentTimeMillis() - 60000L));
		rent.put("mileage", "20");
		// timeAmount 100.00 plus mileageAmount 20.00 gives the 120 used for totalAmount,
		// orderAmount and shouldPayAmount. Nothing has been paid, discounted or reduced yet.
		rent.put("timeAmount", "100.00");
		rent.put("mileageAmount", "20.00");
		rent.put("insurance", 0.0);
		rent.put("totalAmount", 120.0);
		rent.put("orderAmount", 120.0);
		rent.put("discountAmount", 0.0);
		rent.put("reduceAmount", 0.0);
		rent.put("alreadyPaidAmount", 0.0);
		rent.put("shouldPayAmount", 120.0);
		rent.put("paymentNo", "RP" + no);
		return rent;
	}

	/** Person tab → my orders → the rental order waiting for settlement → its settlement screen. */
	private static ReturnCarSettlementActivity settlement(MainActivity main) {
		click(main, R.id.layout_my_order);
		OrderRecordActivity orders = next(main, OrderRecordActivity.class);
		frame();
		// frame() first lets the order pager create the rental fragment. The wait expects exactly
		// one rental order, so a test seeds only one.
		RecyclerView rentList = fragment(orders, RentCarOrderListFragment.class).getView().findViewById(R.id.rv_order_list);
		waitFor("rental orders", () -> count(rentList) == 1);
		row(rentList, 0).performClick();
		ReturnCarSettlementActivity settle = next(orders, ReturnCarSettlementActivity.class);
		waitFor("settlement", () -> text(settle, R.id.tv_coupon_amount).length() > 0);
		return settle;
	}

	// ---- 4. orders ----

	@Test
	public void orderTabsPageAndOpenTheScreenOfEachRow() {
		long now = System.currentTimeMillis();
		// Five orders one second apart, newest first, one for each screen: charge, unpaid park
		// (payStatus "0"), paid park, reservation and monthly.
		addOrder("C100", "1", "2", 30, now - 1000);
		addOrder("P100", "2", "0", 12, now - 2000);
		addOrder("P101", "2", "2", 8, now - 3000);
		addOrder("B100", "3", "2", 5, now - 4000);
		addOrder("M100", "4", "2", 300, now - 5000);
		// Eight more charge orders, all older than the five, bring the total to 13: a first page
		// of 10 and a second page of 3.
		for (int i = 0; i < 8; i++) addOrder("C2" + i, "1", "2", 10, now - 100000 - i);
		JSONObject rent = new JSONObject();
		rent.put("orderNo", "RO9003");
		rent.put("mobile", USER);
		rent.put("orderStatus", "10");
		rent.put("finished", "1");
		rent.put("carTypeName", "City EV");
		rent.put("plateNo", "ZA-10001");
		rent.put("orderAmount", 66.0);
		rent.put("useStartTime", String.valueOf(now - 86400000L));
		server.list("rentOrders").add(rent);
		JSONObject longRent = new JSONObject();
		longRent.put("orderNo", "LR9001");
		longRent.put("mobile", USER);
		longRent.put("status", "4");
		longRent.put("carTypeName", "Family EV");
		longRent.put("createDate", now - 40 * 86400000L);
		server.list("longRentOrders").add(longRent);

		MainActivity main = personTab();
		click(main, R.id.layout_my_order);
		OrderRecordActivity orders = next(main, OrderRecordActivity.class);
		frame();
		TabLayout tabs = orders.findViewById(R.id.tabLayout);
		assertEquals(3, tabs.getTabCount());
		RecyclerView charge = fragment(orders, OrderListFragment.class).getView().findViewById(R.id.rv_order_list);
		waitFor("charge orders", () -> count(charge) == 10);
		scrollToEnd(charge);
		waitFor("second page", () -> count(charge) == 13);
		// Rows 0 to 4 are the five newest orders, so each opens the screen for its type and pay
		// status. P100 and P101 differ only in payStatus, "0" against "2".
		assertEquals("ChargeOrderDetailActivity", opens(orders, charge, 0));
		assertEquals("ParkNPOrderActivity", opens(orders, charge, 1));
		assertEquals("ParkOrderDetailActivity", opens(orders, charge, 2));
		assertEquals("ReserveOrderDetailActivity", opens(orders, charge, 3));
		assertEquals("MonthlyOrderDetailActivity", opens(orders, charge, 4));

		RecyclerView rental = fragment(orders, RentCarOrderListFragment.class).getView().findViewById(R.id.rv_order_list);
		waitFor("rental orders", () -> count(rental) == 1);
		assertEquals("RentCarOrderDetailActivity", opens(orders, rental, 0));
		// The long-rent list is on the third tab. Its fragment exists only after the tab is
		// selected and a frame has passed.
		tabs.getTabAt(2).select();
		frame();
		RecyclerView longRental = fragment(orders, LongRentCarOrderListFragment.class).getView().findViewById(R.id.rv_order_list);
		waitFor("long-rent orders", () -> count(longRental) == 1);
		assertEquals("LongRentCarReturnedOrderDetailActivity", opens(orders, longRental, 0));
	}

	@Test
	public void orderSearchFindsOrdersBySiteName() {
		long now = System.currentTimeMillis();
		addOrder("C100", "1", "2", 30, now - 1000);
		// The site name is changed on the returned object after it has been added to the server's
		// list.
		addOrder("P100", "2", "2", 12, now - 2000).put("siteName", "Civic Center Parking");
		MainActivity main = personTab();
		click(main, R.id.layout_my_order);
		OrderRecordActivity orders = next(main, OrderRecordActivity.class);
		click(orders, R.id.iv_search);
		MyOrderActivity search = next(orders, MyOrderActivity.class);
		RecyclerView list = search.findViewById(R.id.rv_order_list);
		waitFor("all orders", () -> count(list) == 2);
		((EditText) search.findViewById(R.id.et_select_condition)).setText("Civic");
		// Typing alone narrows the list from 2 to 1; no search button is pressed.
		waitFor("found", () -> count(list) == 1);
		assertTrue(texts(row(list, 0)).contains("Civic Center Parking"));
	}

	// ---- 5. invoices ----

	@Test
	public void invoiceRequestIsValidatedSubmittedAndListed() {
		// Two paid charge orders give a quota of 150 + 80.5 = 230.5.
		addOrder("C100", "1", "2", 150, System.currentTimeMillis() - 1000);
		addOrder("C101", "1", "2", 80.5, System.currentTimeMillis() - 2000);
		MyBalanceActivity balance = balance(personTab());
		click(balance, R.id.rl_invoice);
		InvoiceActivity invoice = next(balance, InvoiceActivity.class);
		waitFor("quota", () -> "230.5".equals(text(invoice, R.id.tv_quota)));
		click(invoice, R.id.btn_commit_invoice);
		InvoiceWriteActivity write = next(invoice, InvoiceWriteActivity.class);
		((EditText) write.findViewById(R.id.et_amount)).setText("230.5");
		((EditText) write.findViewById(R.id.et_head)).setText("Zallevik Tech Co");
		((EditText) write.findViewById(R.id.et_lsrsbh)).setText("12345");
		((EditText) write.findViewById(R.id.et_sjr)).setText("Li Ming");
		((EditText) write.findViewById(R.id.et_lxdh)).setText("13800000001");
		// The area picker opens as the latest dialog, and confirming it without a choice fills the
		// province field.
		click(write, R.id.ll_area);
		Dialog picker = ShadowDialog.getLatestDialog();
		clickText(picker.getWindow().getDecorView(), "确认");
		assertEquals("北京市", text(write, R.id.tv_province));
		((EditText) write.findViewById(R.id.et_xxdz)).setText("1 Chang'an Avenue");
		((EditText) write.findViewById(R.id.et_email)).setText("li.ming@example.com");
		// The five-character taxpayer number 12345 is refused with a toast, and no invoice is
		// stored.
		click(write, R.id.btn_submit);
		assertToast("纳税人识别号需为15位、18位、20位数字或大写字母");
		assertTrue(server.list("invoices").isEmpty());
		((EditText) write.findViewById(R.id.et_lsrsbh)).setText("91330100ma27xyz12a");
		// The 18-character number typed in lower case is shown upper-cased by the field, and in
		// that form the submit succeeds.
		assertEquals("91330100MA27XYZ12A", text(write, R.id.et_lsrsbh));
		click(write, R.id.btn_submit);
		waitFor("submitted", write::isFinishing);
		assertToast("提交成功");
		assertEquals(230.5, server.find("invoices", "mobile", USER).getDoubleValue("invoiceAmount"), 0.001);

		click(invoice, R.id.tv_invoice_record);
		InvoiceRecordListActivity records = next(invoice, InvoiceRecordListActivity.class);
		RecyclerView list = records.findViewById(R.id.rv_order_list);
		waitFor("records", () -> count(list) == 1);
		// The new invoice is listed with the pending label. Its detail repeats the title, the
		// amount with the yuan suffix, and the taxpayer number.
		assertTrue(texts(row(list, 0)).contains("待开票"));
		row(list, 0).performClick();
		InvoiceRecordDetailActivity detail = next(records, InvoiceRecordDetailActivity.class);
		assertEquals("Zallevik Tech Co", text(detail, R.id.tv_invoice_head));
		assertEquals("230.5元", text(detail, R.id.tv_invoice_cost));
		assertEquals("91330100MA27XYZ12A", text(detail, R.id.tv_taxpayer));
	}

	@Test
	public void invoiceAboveTheQuotaIsRefused() {
		addOrder("C100", "1", "2", 50, System.currentTimeMillis() - 1000);
		MyBalanceActivity balance = balance(personTab());
		click(balance, R.id.rl_invoice);
		InvoiceActivity invoice = next(balance, InvoiceActivity.class);
		// One order of 50 gives the quota "50.0". Asking for 60 is refused with the quota toast.
		waitFor("quota", () -> "50.0".equals(text(invoice, R.id.tv_quota)));
		click(invoice, R.id.btn_commit_invoice);
		InvoiceWriteActivity write = next(invoice, InvoiceWriteActivity.class);
		((EditText) write.findViewById(R.id.et_amount)).setText("60");
		click(write, R.id.btn_submit);
		assertToast("可开发票额度不足");
	}

	@Test
	public void invoiceRecordsPage() {
		// Twelve invoices one minute apart: the first two have status "0", the rest "1", and the
		// amounts run from 10 to 21.
		for (int i = 0; i < 12; i++) {
			JSONObject inv = new JSONObject();
			inv.put("mobile", USER);
			inv.put("titleType", "1");
			inv.put("titleName", "Li Ming " + i);
			inv.put("invoiceAmount", 10 + i);
			inv.put("invoiceStatus", i < 2 ? "0" : "1");
			inv.put("applyTime", 1796000000000L + i * 60000L);
			server.list("invoices").add(inv);
		}
		MyBalanceActivity balance = balance(personTab());
		click(balance, R.id.rl_invoice);
		InvoiceActivity invoice = next(balance, InvoiceActivity.class);
		click(invoice, R.id.tv_invoice_record);
		InvoiceRecordListActivity records = next(invoice, InvoiceRecordListActivity.class);
		RecyclerView list = records.findViewById(R.id.rv_order_list);
		waitFor("first page", () -> count(list) == 10);
		scrollToEnd(list);
		waitFor("second page", () -> count(list) == 12);
		// Row 11 is the oldest invoice, i = 0. Its second text is "10.0", from amount 10, and it
		// carries the status "0" label.
		assertEquals("10.0", texts(row(list, 11)).get(1));
		assertTrue(texts(row(list, 11)).contains("待开票"));
	}

	private static void clickText(View root, String label) {
		// Matches the whole text, not part of it. Each match is clicked and the looper idled.
		if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
			root.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			return;
		}
		if (root instanceof ViewGroup) {
			// The walk does not stop at the first match, so every TextView with the label under
			// root is clicked, in child order.
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), label);
		}
	}

	// ---- 6. grade and credit ----

	@Test
	public void gradeShowsLevelProgressAndPagesCreditRecords() {
		addCreditRecords(20);
		MainActivity main = personTab();
		click(main, R.id.layout_my_grades);
		MyGradeActivity grade = next(main, MyGradeActivity.class);
		waitFor("grade", () -> text(grade, R.id.tv_name).equals("Bronze"));
		assertEquals("100", text(grade, R.id.tv_current_score));
		assertEquals("V2", text(grade, R.id.tv_next_lv));
		assertEquals("100", text(grade, R.id.tv_diff_score));
		// A score of 100 with 100 still needed for V2 shows the bar at 50.
		assertEquals(50, ((ProgressBar) grade.findViewById(R.id.dp_game_progress)).getProgress());
		waitFor("last credit record", () -> text(grade, R.id.tv_reasonDescription).length() > 0);
		// The last-record line shows a -10 record from the server's data, not one of the +2
		// records seeded above.
		assertEquals("Car returned late", text(grade, R.id.tv_reasonDescription));
		assertEquals("信用分 -10", text(grade, R.id.tv_creditScoreChange));

		click(grade, R.id.iv_problem);
		// The help icon starts a page whose "url" extra is ApiUrls.memberLevelUrl.
		assertEquals(ApiUrls.memberLevelUrl, shadowOf(grade).getNextStartedActivity().getStringExtra("url"));
		click(grade, R.id.tv_more);
		RecordCreditActivity records = next(grade, RecordCreditActivity.class);
		RecyclerView list = records.findViewById(R.id.rv_record_list);
		waitFor("first page", () -> count(list) == 20);
		scrollToEnd(list);
		// The twenty seeded records fill page one, and page two adds three more held by the
		// server.
		waitFor("second page", () -> count(list) == 23);
	}

	// ---- 7. invite ----

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void inviteShowsFiguresQrCodeAndSharesAreNotDone() throws Exception {
		JSONObject friend = new JSONObject();
		friend.put("mobile", "13900000077");
		friend.put("inviterMobile", USER);
		// One user whose inviterMobile is USER counts as one invitation, with nothing earned yet.
		server.list("users").add(friend);
		MainActivity main = personTab();
		click(main, R.id.layout_share_ebochong);
		ShareActivity share = next(main, ShareActivity.class);
		waitFor("invitations", () -> "1".equals(text(share, R.id.tv_recommand_num)));
		assertEquals("0", text(share, R.id.tv_getinvite_num));

		click(share, R.id.iv_share_qr);
		Dialog qr = ShadowDialog.getLatestDialog();
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_recommand)).getDrawable()).getBitmap();
		// The invite code is USER * 7 + 13 written in base 36, upper case: 13800000001 * 7 + 13 =
		// 96600000020.
		String link = ApiUrls.server + "/page/invite.html?code=" + Long.toString(Long.parseLong(USER) * 7 + 13, 36).toUpperCase();
		assertEquals(link, decode(code));

		// Neither share can complete in the test environment, so each ends at a failure toast.
		click(share, R.id.iv_share_wechat);
		assertToast("没有安装微信,分享失败");
		click(share, R.id.iv_share_qq);
		assertToast("分享失败");
	}

	@Test
	public void sharePanelsOfTheAdAndTheActivityPageAreNotShared() {
		MainActivity main = startMain();
		waitFor("the popup push", () -> ShadowDialog.getLatestDialog() instanceof PopupPushDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_share_bg).performClick();
		// The popup starts the page from its own context, so the start is recorded on the application.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActiveShareActivity.class.getName(), opened.getComponent().getClassName());
		// The recorded intent, extras included, is used to build the page here, since recording
		// the start does not create the activity.
		ActiveShareActivity page = Robolectric.buildActivity(ActiveShareActivity.class, opened).setup().get();
		assertEquals("Winter charging week", text(page, R.id.tv_title_name));
		click(page, R.id.tv_share);
		assertEquals(View.VISIBLE, page.findViewById(R.id.ly_share_root).getVisibility());
		click(page, R.id.ly_share_moments);
		assertToast("没有安装微信,分享失败");
		click(page, R.id.ly_share_qqzone);
		assertToast("分享失败");

		View banner = main.findViewById(R.id.view_pager);
		TextView chargeSite = main.findViewById(R.id.tv_charge_site_name);
		waitFor("the home list", () -> chargeSite.getText().length() > 0);
		long t = SystemClock.uptimeMillis();
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		AdsActivity ad = next(main, AdsActivity.class);
		click(ad, R.id.tv_share);
		Dialog panel = ShadowDialog.getLatestDialog();
		assertTrue(panel instanceof BottomShareDialog);
		// A failed share leaves the bottom panel showing.
		panel.findViewById(R.id.ll_hy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertToast("没有安装微信,分享失败");
		assertTrue(panel.isShowing());
	}

	/** Reads a QR code as a scanner does, on a white margin. */
	private static String decode(Bitmap b) throws Exception {
		// A 16 px white margin is added on each side, so w and h each grow by 32; a 200 px code
		// becomes a 232 px image.
		int m = 16, w = b.getWidth() + 2 * m, h = b.getHeight() + 2 * m;
		int[] px = new int[w * h];
		// 0xFFFFFFFF is opaque white in ARGB, the colour of the margin.
		java.util.Arrays.fill(px, 0xFFFFFFFF);
		for (int y = 0; y < b.getHeight(); y++) {
			// Pixel (x, y) goes to index (y + m) * w + x + m. With m = 16 and w = 232, pixel (0,
			// 0) lands at 16 * 232 + 16 = 3728.
			for (int x = 0; x < b.getWidth(); x++) px[(y + m) * w + x + m] = b.getPixel(x, y);
		}
		// HybridBinarizer turns the luminance into black and white. decode throws
		// NotFoundException when it finds no code.
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)));
		return new QRCodeReader().decode(image).getText();
	}
}
