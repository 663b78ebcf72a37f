/*
 * Robolectric tests that drive the app's service tab and person tab against the fake server
 * inherited from AppTest. Each test logs in or starts the main screen, clicks through screens with
 * next(), then waits on server records, toasts or list sizes before asserting. The server's lists,
 * the PreferenceStore files and MyApplication.locationStarted are shared state, so tests that
 * change them put back what later tests rely on. The helpers add looper-driven layout,
 * delayed-clock runs, dialog lookup and hand-delivered activity results, which Robolectric does
 * not provide on its own.
 */
package com.zallevik.ebochong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.zallevik.ebochong.activity.CommunityActivity;
import com.zallevik.ebochong.activity.ConfirmRentActivity;
import com.zallevik.ebochong.activity.QuestionActivity;
import com.zallevik.ebochong.activity.RentSiteDetailActivity;
import com.zallevik.ebochong.activity.MainActivity;
import com.zallevik.ebochong.activity.PropertyActivity;
import com.zallevik.ebochong.activity.PropertyPostActivity;
import com.zallevik.ebochong.activity.ProperPostDetailActivity;
import com.zallevik.ebochong.activity.AboutUsActivity;
import com.zallevik.ebochong.activity.AdsActivity;
import com.zallevik.ebochong.activity.BusinessPromotionActivity;
import com.zallevik.ebochong.activity.CarDetailActivity;
import com.zallevik.ebochong.activity.CarInfoActivity;
import com.zallevik.ebochong.activity.FeedBackActivity;
import com.zallevik.ebochong.activity.HtmlActivity;
import com.zallevik.ebochong.activity.HtmlBuyCarActivity;
import com.zallevik.ebochong.activity.HtmlNomalActivity;
import com.zallevik.ebochong.activity.PushMessageActivity;
import com.zallevik.ebochong.activity.RentCarMapActivity;
import com.zallevik.ebochong.activity.RepairServiceActivity;
import com.zallevik.ebochong.base.MyApplication;
import com.zallevik.ebochong.activity.SplashActivity;
import com.zallevik.ebochong.service.DownAdService;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.view.BottomShareDialog;
import com.zallevik.ebochong.view.OpenNetworkDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service tab's jobs and the person tab's service entries: community, repair, feedback, pages, messages, ads, cars, splash ad. */
public class ServiceTest extends AppTest {
	/**
	 * Login number, matched against the "mobile" field of the server's users and userCars records;
	 * the car inserted in carsCanBeMadeDefaultAndDeleted uses the same number so it belongs to
	 * this user.
	 */
	private static final String MOBILE = "13800000001";

	/** The service tab of a started main screen. */
	private static MainActivity serviceTab() {
		MainActivity main = startMain();
		// Checking the tab's radio button swaps the main screen's content, so the service entries
		// such as tv_property are then clicked on this same activity.
		click(main, R.id.index_item_rb_3);
		return main;
	}

	/** Lets the list lay out its rows and returns the row at position. */
	private static View row(RecyclerView list, int position) {
		// Idling first lets adapter updates posted to the main looper land; without the following
		// measure and layout the list has no attached holders and every lookup returns null.
		shadowOf(Looper.getMainLooper()).idle();
		// Width exactly 480 and height at most 2000 pixels, so rows below that height are not laid
		// out and row() returns null for them.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, list.getMeasuredHeight());
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
		return holder == null ? null : holder.itemView;
	}

	/** Runs the main looper for ms of clock time (delayed finishes, countdowns). */
	private static void later(long ms) {
		// Advances the looper's clock by ms and runs every task posted with a delay that falls
		// inside it, which is why later(500) follows each success toast before isFinishing is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static int count(RecyclerView list) {
		// -1 keeps "no adapter yet" apart from an empty adapter, so a wait for 0 rows is not met
		// before the screen has loaded anything.
		return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
	}

	private static String text(Activity a, int id) {
		// Throws ClassCastException if the id is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void communityChosenShowsItsEntriesAndNotices() {
		login(MOBILE);
		MainActivity main = serviceTab();
		click(main, R.id.tv_property);
		PropertyActivity property = next(main, PropertyActivity.class);
		assertEquals(property.getString(R.string.community_label), text(property, R.id.tv_cell));

		click(property, R.id.ll_select_community);
		CommunityActivity community = next(property, CommunityActivity.class);
		RecyclerView list = community.findViewById(R.id.rv_community_list);
		// The fixture holds three communities; typing "lake" into the filter narrows the list to
		// two.
		waitFor("all communities", () -> count(list) == 3);
		((EditText) community.findViewById(R.id.et_select_condition)).setText("lake");
		waitFor("the communities named lake", () -> count(list) == 2);
		// A refused choice keeps the list: the same row can be chosen again.
		JSONObject lakeview = server.find("communities", "communityId", "M001");
		server.list("communities").remove(lakeview);
		// Row 0 is clicked twice; the final check that the saved communityId is M001 shows that
		// this row is the Lakeview record, which is why it goes back in at index 0.
		row(list, 0).performClick();
		waitFor("the refusal", () -> toasted("小区不存在"));
		server.list("communities").add(0, lakeview);
		row(list, 0).performClick();
		waitFor("the choice saved", () -> toasted("小区设置成功"));
		// The screen finishes after a delay, so the clock is advanced before the finish and result
		// code are asserted.
		later(500);
		assertTrue(community.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(community).getResultCode());
		// The choice is stored on the server under the user's userPreference, not only on the
		// device.
		assertEquals("M001", server.find("users", "mobile", MOBILE).getJSONObject("userPreference").getString("communityId"));

		// Robolectric does not route results between activities, so the result is handed over by
		// hand before tv_cell can show the chosen name.
		returnResult(property, community);
		assertEquals("Lakeview Garden", text(property, R.id.tv_cell));
		click(property, R.id.layout_property_post);
		PropertyPostActivity posts = next(property, PropertyPostActivity.class);
		RecyclerView postList = posts.findViewById(R.id.rv_property_post_list);
		waitFor("the notices", () -> count(postList) == 2);
		View first = row(postList, 0);
		assertTrue(texts(first).toString(), texts(first).contains("New chargers in building 3"));
		first.performClick();
		ProperPostDetailActivity detail = next(posts, ProperPostDetailActivity.class);
		WebView page = detail.findViewById(R.id.wv_proper_post_detail);
		// The detail page URL is built from the notice's id; the first row is notice B002.
		assertEquals(page("post-B002"), shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void propertyTilesFollowTheCommunitysFunctions() {
		loginWithCommunity("M002");
		MainActivity main = serviceTab();
		click(main, R.id.tv_property);
		PropertyActivity property = next(main, PropertyActivity.class);
		waitFor("the community", () -> "Riverside Court".equals(text(property, R.id.tv_cell)));
		click(property, R.id.layout_property_post);
		// Community M002 has notices switched off: the tile only toasts function_no and starts
		// nothing, while the repair tile still opens its screen.
		assertToast(property.getString(R.string.function_no));
		assertNull(shadowOf(property).getNextStartedActivity());
		click(property, R.id.layout_repair_services);
		next(property, RepairServiceActivity.class);
	}

	@Test
	public void repairPostsRoomAndDescriptionWithTheCommunity() {
		loginWithCommunity("M001");
		MainActivity main = serviceTab();
		click(main, R.id.tv_property);
		PropertyActivity property = next(main, PropertyActivity.class);
		waitFor("the community", () -> "Lakeview Garden".equals(text(property, R.id.tv_cell)));
		click(property, R.id.layout_repair_services);
		RepairServiceActivity repair = next(property, RepairServiceActivity.class);
		((EditText) repair.findViewById(R.id.et_room_no)).setText("3-1202");
		// The button is enabled with only a room number; the description is checked on click,
		// which toasts repair_content and posts nothing.
		assertTrue(repair.findViewById(R.id.btn_submit).isEnabled());
		click(repair, R.id.btn_submit);
		assertToast(repair.getString(R.string.repair_content));
		assertTrue(server.list("repairs").isEmpty());

		((EditText) repair.findViewById(R.id.et_repair)).setText("Kitchen tap is leaking");
		click(repair, R.id.btn_submit);
		waitFor("the repair saved", () -> server.list("repairs").size() == 1);
		JSONObject saved = server.list("repairs").getJSONObject(0);
		// The repair takes its communityId from the community stored by loginWithCommunity, not
		// from anything typed on this screen.
		assertEquals("M001", saved.getString("communityId"));
		assertEquals("3-1202", saved.getString("roomNumber"));
		assertEquals("Kitchen tap is leaking", saved.getString("remarks"));
		waitFor("the reply", () -> toasted("报修已提交，物业会尽快处理"));
		later(500);
		assertTrue(repair.isFinishing());
	}

	@Test
	public void feedbackIsPostedAndAnEmptyOneRefused() {
		MainActivity main = startMain();
		// Switches to the person tab, where the feedback and about entries live.
		click(main, R.id.index_item_rb_4);
		click(main, R.id.layout_feedback);
		FeedBackActivity feedback = next(main, FeedBackActivity.class);
		click(feedback, R.id.btn_commit);
		assertToast(feedback.getString(R.string.input_content));
		((EditText) feedback.findViewById(R.id.tv_content)).setText("The map could show free piles first.");
		click(feedback, R.id.btn_commit);
		waitFor("the thanks", () -> toasted("感谢您的反馈"));
		// The typed text reaches the server in the feedback's msgBody field.
		assertEquals("The map could show free piles first.", server.list("feedbacks").getJSONObject(0).getString("msgBody"));
		later(500);
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void faqAndPrivacyPagesLoadFromTheServer() throws Exception {
		MainActivity main = startMain();
		click(main, R.id.ll_question);
		HtmlActivity faq = next(main, HtmlActivity.class);
		WebView faqPage = faq.findViewById(R.id.wv_find);
		assertEquals(page("faqUrl"), shadowOf(faqPage).getLastLoadedUrl());
		// The FAQ screen takes its title from the page it loaded.
		String html = fetch(shadowOf(faqPage).getLastLoadedUrl());
		// 7 is the length of "<title>", so the substring is the text between the tags.
		String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
		// The shadow never calls the chrome client, so the test passes the served title in itself;
		// the screen's title then equals the page name "faqUrl".
		shadowOf(faqPage).getWebChromeClient().onReceivedTitle(faqPage, title);
		assertEquals("faqUrl", text(faq, R.id.tv_title_name));

		click(main, R.id.index_item_rb_4);
		click(main, R.id.layout_about_ebochong);
		AboutUsActivity about = next(main, AboutUsActivity.class);
		click(about, R.id.tv_privacy);
		HtmlNomalActivity privacy = next(about, HtmlNomalActivity.class);
		// The privacy screen's title is fixed by the screen, not taken from the page it loads.
		assertEquals("隐私政策", text(privacy, R.id.tv_title_name));
		WebView privacyPage = privacy.findViewById(R.id.wv_find);
		assertEquals(page("privacyUrl"), shadowOf(privacyPage).getLastLoadedUrl());
		assertTrue(fetch(page("privacyUrl")).contains("<h1>privacyUrl</h1>"));
	}

	@Test
	public void buyCarPageWithoutItsOwnBackClosesOnBack() {
		MainActivity main = startMain();
		click(main, R.id.ll_buy_car);
		HtmlBuyCarActivity buy = next(main, HtmlBuyCarActivity.class);
		WebView page = buy.findViewById(R.id.wv_find);
		assertEquals(page("buyCarUrl"), shadowOf(page).getLastLoadedUrl());
		// A back key first asks the page to handle it by running goBack() instead of closing the
		// screen.
		buy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("goBack()", shadowOf(page).getLastEvaluatedJavascript());
		// The server's page has no goBack(), so the web view answers "null".
		shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
		// Only after the script's answer is "null" does the screen finish itself.
		assertTrue(buy.isFinishing());
	}

	@Test
	public void chargeRulesPageFromTheRentConfirmScreen() {
		MainActivity main = startMain();
		click(main, R.id.ll_rent);
		RentCarMapActivity map = next(main, RentCarMapActivity.class);
		AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
		waitFor("rental sites on the map", () -> !aMap.getMapScreenMarkers().isEmpty());
		// Selecting the first marker picks a rental site; idling lets the marker handler's posted
		// work reach the views before ll_rent_site is clicked.
		aMap.clickMarker(aMap.getMapScreenMarkers().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		click(map, R.id.ll_rent_site);
		RentSiteDetailActivity site = next(map, RentSiteDetailActivity.class);
		ListView cars = site.findViewById(R.id.lv_car);
		waitFor("the site's cars", () -> cars.getAdapter() != null);
		// The ListView is never laid out, so the test builds row 0 from the adapter itself and
		// clicks its ll_main to choose that car.
		cars.getAdapter().getView(0, null, cars).findViewById(R.id.ll_main).performClick();
		ConfirmRentActivity confirm = next(site, ConfirmRentActivity.class);
		click(confirm, R.id.tv_question);
		QuestionActivity rules = next(confirm, QuestionActivity.class);
		assertEquals("收费规则", text(rules, R.id.tv_title_name));
		// The charge rules open in the rent protocol web view under a fixed title.
		assertEquals(page("chargingRulesV2Url"), shadowOf((WebView) rules.findViewById(R.id.wv_rent_protocol)).getLastLoadedUrl());
	}

	@Test
	public void pushMessagesListTheServersMessagesForAndroid() {
		login(MOBILE);
		MainActivity main = startMain();
		click(main, R.id.index_item_rb_4);
		click(main, R.id.iv_push_message);
		PushMessageActivity messages = next(main, PushMessageActivity.class);
		RecyclerView list = messages.findViewById(R.id.rv_message_list);
		waitFor("the messages", () -> count(list) == 2);
		List<String> first = texts(row(list, 0));
		assertTrue(first.toString(), first.contains("Winter charging week: double points on every charge."));
		// The expected time is formatted with the same DateUtil call the screen uses, so the check
		// holds in any time zone.
		assertTrue(first.toString(), first.contains(DateUtil.formatClockHm(1796374800000L)));
	}

	@Test
	public void noPushMessagesShowAnEmptyList() {
		// Cleared before login so the screen's first fetch already gets no messages.
		server.list("messages").clear();
		login(MOBILE);
		MainActivity main = startMain();
		click(main, R.id.index_item_rb_4);
		click(main, R.id.iv_push_message);
		PushMessageActivity messages = next(main, PushMessageActivity.class);
		RecyclerView list = messages.findViewById(R.id.rv_message_list);
		waitFor("the empty list", () -> count(list) == 0);
		// With no messages the body layout stays visible rather than being replaced.
		assertEquals(View.VISIBLE, messages.findViewById(R.id.layout_body).getVisibility());
	}

	@Test
	public void businessPromotionListsNearbyAdsAndOpensOne() {
		MainActivity main = serviceTab();
		click(main, R.id.tv_business_promotion);
		BusinessPromotionActivity promotion = next(main, BusinessPromotionActivity.class);
		RecyclerView list = promotion.findViewById(R.id.rv_message_list);
		// count >= 0 only waits for the adapter to be set; the exact size is asserted next, so an
		// extra ad fails instead of being waited past.
		waitFor("the nearby ads", () -> count(list) >= 0);
		assertEquals(1, count(list));
		View ad = row(list, 0);
		assertEquals("Coffee 20% off near the Civic Center", texts(ad).get(0));
		ad.findViewById(R.id.rl_detail).performClick();
		AdsActivity page = next(promotion, AdsActivity.class);
		assertEquals("Coffee 20% off near the Civic Center", text(page, R.id.tv_title_name));
		assertEquals(page("bjmpUrl"), shadowOf((WebView) page.findViewById(R.id.wv_find)).getLastLoadedUrl());
		// Sharing it goes to WeChat, which is not installed here.
		click(page, R.id.tv_share);
		// The share dialog's ll_hy entry is the WeChat target; with no WeChat app present the
		// share is refused by toast.
		shown(BottomShareDialog.class).findViewById(R.id.ll_hy).performClick();
		waitFor("the share refused", () -> toasted("没有安装微信,分享失败"));
	}

	@Test
	public void carsAreListedAddedAndEdited() {
		login(MOBILE);
		MainActivity main = startMain();
		click(main, R.id.index_item_rb_4);
		click(main, R.id.layout_my_car_info);
		CarInfoActivity cars = next(main, CarInfoActivity.class);
		RecyclerView list = cars.findViewById(R.id.rv_car_info);
		waitFor("the user's cars", () -> count(list) == 2);
		// Two rows for one car: the car itself and a last row carrying btn_add, as the count of
		// three after one addition bears out.
		assertEquals(Arrays.asList("浙A12345", cars.getString(R.string.default_car)), texts(row(list, 0)).subList(0, 2));

		row(list, 1).findViewById(R.id.btn_add).performClick();
		CarDetailActivity add = next(cars, CarDetailActivity.class);
		click(add, R.id.tv_province);
		assertEquals(View.VISIBLE, add.findViewById(R.id.ll_keyboard).getVisibility());
		// btn_11 on the province keyboard opened by tv_province puts 浙 into the province field.
		click(add, R.id.btn_11);
		assertEquals("浙", text(add, R.id.tv_province));
		click(add, R.id.tv_electric_vehicle);
		EditText plate = add.findViewById(R.id.et_license_plate);
		// A three-character plate fails the format check and nothing is posted.
		plate.setText("b12");
		click(add, R.id.btn_commit);
		assertToast(add.getString(R.string.tips_et_license_plate_format));
		plate.setText("b6789o");
		// The field upper-cases input and turns the letter o into 0: "b6789o" becomes "B67890".
		assertEquals("B67890", plate.getText().toString());
		click(add, R.id.btn_commit);
		waitFor("the car added", () -> toasted(add.getString(R.string.add_car_susses)));
		JSONObject added = server.list("userCars").getJSONObject(1);
		assertEquals("浙B67890", added.getString("carNum"));
		// Electric gives carType "1"; fuel gives "2", as the edit below shows.
		assertEquals("1", added.getString("carType"));
		later(500);
		assertTrue(add.isFinishing());
		// The add screen's result reaches the list only through returnResult, after which the list
		// reloads with three rows.
		returnResult(cars, add);
		waitFor("the new list", () -> count(list) == 3);

		// Edit mode reveals each row's tv_modify and tv_del controls.
		click(cars, R.id.tv_edit);
		row(list, 1).findViewById(R.id.tv_modify).performClick();
		CarDetailActivity edit = next(cars, CarDetailActivity.class);
		assertEquals("B67890", ((EditText) edit.findViewById(R.id.et_license_plate)).getText().toString());
		((EditText) edit.findViewById(R.id.et_license_plate)).setText("B67891");
		click(edit, R.id.tv_fuel_vechicle);
		click(edit, R.id.btn_commit);
		// added is the server's own record, so polling it sees the edit land in place rather than
		// as a new car.
		waitFor("the car changed", () -> "浙B67891".equals(added.getString("carNum")));
		assertEquals("2", added.getString("carType"));
	}

	@Test
	public void carsCanBeMadeDefaultAndDeleted() {
		// A second, non-default car for the same user, shown as row 1 after the existing default
		// car.
		server.list("userCars").add(JSONObject.parseObject("{\"carId\":\"UC002\",\"mobile\":\"13800000001\",\"carNum\":\"沪C55555\",\"carType\":\"2\",\"default\":false}"));
		login(MOBILE);
		MainActivity main = startMain();
		click(main, R.id.index_item_rb_4);
		click(main, R.id.layout_my_car_info);
		CarInfoActivity cars = next(main, CarInfoActivity.class);
		RecyclerView list = cars.findViewById(R.id.rv_car_info);
		waitFor("the user's cars", () -> count(list) == 3);
		row(list, 1).findViewById(R.id.tv_set_default_car).performClick();
		waitFor("the default moved", () -> server.find("userCars", "carId", "UC002").getBooleanValue("default"));
		assertFalse(server.find("userCars", "carId", "UC001").getBooleanValue("default"));
		// Making a car default also stores its plate on the device in the login_info preferences.
		waitFor("the stored plate", () -> "沪C55555".equals(PreferenceStore.getInstance("login_info").getPlateNo()));

		// Deleting the default car clears the stored plate and says so.
		waitFor("the new default shown", () -> texts(row(list, 1)).contains(cars.getString(R.string.default_car)));
		click(cars, R.id.tv_edit);
		row(list, 1).findViewById(R.id.tv_del).performClick();
		AlertDialog confirm = shown(AlertDialog.class);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion is done once a second AlertDialog, other than the confirmation, is showing.
		waitFor("the car deleted", () -> shown(AlertDialog.class) != null && shown(AlertDialog.class) != confirm);
		assertNull(server.find("userCars", "carId", "UC002"));
		AlertDialog told = shown(AlertDialog.class);
		assertTrue(texts(told.getWindow().getDecorView()).contains("默认车辆已删除，请重新设置默认车辆"));
		// The stored plate becomes an empty string, not null.
		assertEquals("", PreferenceStore.getInstance("login_info").getPlateNo());
		told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only after the notice is acknowledged does the list reload, to one car plus the add row.
		waitFor("the list reloaded", () -> count(list) == 2);
	}

	@Test
	public void noBusinessNearbySaysSo() {
		// Moving the business ad's latitude far away leaves no ad near the device, so the list
		// loads empty and a toast says so.
		server.find("ads", "position", "business").put("lat", "31.2304");
		MainActivity main = serviceTab();
		click(main, R.id.tv_business_promotion);
		BusinessPromotionActivity promotion = next(main, BusinessPromotionActivity.class);
		RecyclerView list = promotion.findViewById(R.id.rv_message_list);
		waitFor("the empty list", () -> count(list) == 0);
		assertToast("附近暂无商家活动");
	}

	@Test
	public void splashAdIsFetchedByTheServiceAndShownOnTheNextStart() {
		File cached = new File(Constants.imageDirPath + "splash_image.jpg");
		// The cached image is removed first so its existence proves the service wrote it.
		cached.delete();
		MainActivity main = startMain();
		// The main screen starts DownAdService; Robolectric does not run services, so the test
		// builds one from that same intent.
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(DownAdService.class.getName(), started.getComponent().getClassName());
		// Flags 0 and start id 1 for a single start.
		Robolectric.buildService(DownAdService.class, started).create().startCommand(0, 1);
		waitFor("the ad image cached", cached::exists);
		// The ad's end date is saved in the map_info preferences as the server gives it.
		waitFor("the ad's end date", () -> PreferenceStore.getInstance("map_info").getEndDate() == 4102444800000L);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// After 2000 ms the skip button and ad image are shown and no screen has been started yet;
		// 3500 ms later the splash moves on to MainActivity.
		later(2000);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_jump).getVisibility());
		assertNotNull(((ImageView) splash.findViewById(R.id.iv_splash)).getDrawable());
		assertNull(shadowOf(splash).getNextStartedActivity());
		later(3500);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// Removed again so later tests do not start with a cached ad image.
		cached.delete();
	}

	@Test
	public void locatingWithoutNetworkOffersTheNetworkSettings() {
		// Cleared so the main screen starts location again; the static outlives the test, hence
		// the reset at the end too.
		MyApplication.locationStarted = false;
		MainActivity main = startMain();
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection at all.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		click(main, R.id.ll_rent);
		RentCarMapActivity map = next(main, RentCarMapActivity.class);
		click(map, R.id.iv_location);
		Dialog dialog = shown(OpenNetworkDialog.class);
		dialog.findViewById(R.id.tv_setting).performClick();
		// "Setting" opens the system wireless settings and closes the prompt.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());
		assertFalse(dialog.isShowing());
		// Ticking "don't open" stops the prompt.
		click(map, R.id.iv_location);
		dialog = shown(OpenNetworkDialog.class);
		// Ticking "don't open" and then cancelling stops the prompt, so the third tap on
		// iv_location shows no dialog.
		dialog.findViewById(R.id.ll_no_open).performClick();
		dialog.findViewById(R.id.tv_cancel).performClick();
		click(map, R.id.iv_location);
		assertNull(shown(OpenNetworkDialog.class));
		MyApplication.locationStarted = false;
	}

	/** The dialog of this class shown last and still showing, or null. */
	private static <T extends Dialog> T shown(Class<T> cls) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Searched from the newest down; dismissed dialogs stay in the shown list, hence the
		// isShowing check.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (cls.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) return cls.cast(dialogs.get(i));
		}
		return null;
	}

	/** What the server serves for the page named after its ApiUrls name. */
	private static String page(String name) {
		// The fake server serves each page at /page/<name>.html on localhost at its own port.
		return "http://localhost:" + server.port() + "/page/" + name + ".html";
	}

	private static String fetch(String url) throws Exception {
		// A real HTTP read from the fake server, decoded as UTF-8; try-with-resources closes the
		// stream.
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** Hands the result activity `from` set back to `to`, as finishing it does. */
	private static void returnResult(Activity to, Activity from) {
		// The request intent comes from the activity `to` started for result, paired with the code
		// and data `from` set before finishing.
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** A login whose user chose this community before, stored as the login screens store it. */
	private static void loginWithCommunity(String communityId) {
		login(MOBILE);
		JSONObject community = server.find("communities", "communityId", communityId);
		JSONObject preference = server.find("users", "mobile", MOBILE).getJSONObject("userPreference");
		preference.put("communityId", communityId);
		// Both the server's preference and the device store get the fixture's name, so tv_cell can
		// be compared with names such as "Lakeview Garden" for M001.
		preference.put("communityName", community.getString("communityName"));
		PreferenceStore.getInstance("login_info").setCommunityId(communityId);
		PreferenceStore.getInstance("login_info").setCommunityName(community.getString("communityName"));
	}
}
