/*
 * Drives the account screens end to end under Robolectric: each test starts MainActivity, taps
 * views and types into fields as a user would, then checks both screen text and the records the
 * server keeps (users, sessions, stored objects, issued verify codes). Control moves from screen
 * to screen by taking the next started activity and handing its result back to the caller with
 * returnResult, because shadowed activities do not deliver results by themselves. Server replies
 * are awaited with waitFor on a condition, and delayed finishes by idling the main looper for a
 * fixed time. Login state is read from the "login_info" PreferenceStore and from server.sessions,
 * and tests needing a session call login first.
 */
package com.zallevik.ebochong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zallevik.ebochong.activity.AboutUsActivity;
import com.zallevik.ebochong.activity.AuthenticationActivity;
import com.zallevik.ebochong.activity.BidingPhoneActivity;
import com.zallevik.ebochong.activity.BindMoblieActivity;
import com.zallevik.ebochong.activity.ChangePasswordActivity;
import com.zallevik.ebochong.activity.ForgetPwdActivity;
import com.zallevik.ebochong.activity.HtmlActivity;
import com.zallevik.ebochong.activity.HtmlNomalActivity;
import com.zallevik.ebochong.activity.LoginActivity;
import com.zallevik.ebochong.activity.LoginPwActivity;
import com.zallevik.ebochong.activity.MainActivity;
import com.zallevik.ebochong.activity.ModifyPhoneActivity;
import com.zallevik.ebochong.activity.PersonInfoActivity;
import com.zallevik.ebochong.activity.RegisterActivity;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.utils.AppUtils;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.view.BottomListDialog;
import com.zallevik.ebochong.view.TipDialog;
import com.zallevik.ebochong.view.UpdateDialog;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import server.OperatorServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs: register, log in, third-party sign-in, passwords, phone, profile, identity, about. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTest {
	/**
	 * Mobile of the account the server already holds; its password is abc12345, and masked it
	 * reads 138****0001.
	 */
	private static final String USER = "13800000001";

	// ---- jobs ----

	@Test
	public void registerNewMobileLogsIn() {
		MainActivity main = startMain();
		LoginActivity login = openLogin(main);
		click(login, R.id.tv_register);
		RegisterActivity reg = next(login, RegisterActivity.class);
		reg.findViewById(R.id.tv_register_deal).performClick();
		// The agreement link must open the web screen with the registration protocol URL as its
		// "url" extra.
		assertEquals(ApiUrls.registerProtocolUrl, next(reg, HtmlActivity.class).getIntent().getStringExtra("url"));

		type(reg, R.id.et_phone_number, "13700000002");
		click(reg, R.id.btn_send_sms);
		type(reg, R.id.et_code, codeFor("13700000002"));
		type(reg, R.id.et_password, "secret88");
		click(reg, R.id.btn_regist);
		// Both halves are needed: the user record proves the server stored the account, and the
		// toast proves the screen saw the success reply.
		waitFor("the registration", () -> server.find("users", "mobile", "13700000002") != null && toasted(reg.getString(R.string.register_success)));
		// The register screen finishes after a delay, so the looper is advanced 500 ms before
		// checking isFinishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(reg.isFinishing());
		JSONObject user = server.find("users", "mobile", "13700000002");
		assertNotNull(user);
		// The server keeps only the MD5 of the password, so the typed "secret88" is compared
		// through AppUtils.md5.
		assertEquals(AppUtils.md5("secret88"), user.getString("passwordMd5"));

		// Handing the register result back to the login screen is what starts the automatic login
		// checked next.
		returnResult(login, reg);
		waitFor("the login", () -> toasted(login.getString(R.string.login_success)));
		// A session counts only when the id saved on the device is a key the server also holds.
		assertTrue(server.sessions.containsKey(store().getJsessionid()));
		assertPersonTabShows(next(afterLoginDelay(login), MainActivity.class), "13700000002");
	}

	@Test
	public void smsAndPasswordLogin() {
		LoginActivity login = openLogin(startMain());
		type(login, R.id.et_user_name, USER);
		// Requesting the code makes the server issue one, which codeFor then reads back as the
		// "password".
		click(login, R.id.tv_authcode);
		type(login, R.id.et_password, codeFor(USER));
		click(login, R.id.btn_login);
		waitFor("the SMS login", () -> server.sessions.containsKey(store().getJsessionid()));
		assertEquals(USER, store().getMobile());
		assertPersonTabShows(next(afterLoginDelay(login), MainActivity.class), USER);

		// Drops the session but keeps the mobile, so the second half starts logged out.
		store().clearKeepingMobile();
		login = openLogin(startMain());
		click(login, R.id.tv_pw_login);
		LoginPwActivity pw = next(login, LoginPwActivity.class);
		type(pw, R.id.et_user_name, USER);
		type(pw, R.id.et_password, "abc12345");
		click(pw, R.id.btn_login);
		waitFor("the password login", () -> server.sessions.containsKey(store().getJsessionid()));
		assertPersonTabShows(next(afterLoginDelay(pw), MainActivity.class), USER);
	}

	@Test
	public void wechatIsMissingAndAlipayBindsNewMobileThenLogsStraightIn() {
		LoginActivity login = openLogin(startMain());
		click(login, R.id.iv_wx_login);
		// No WeChat client is available, so the tap only shows the missing-WeChat tip.
		assertToast(login.getString(R.string.tip_no_wechat));

		click(login, R.id.iv_alipay_login);
		// The bind screen opens only after the Alipay reply, hence waiting for the start before
		// taking it.
		BindMoblieActivity bind = nextWhenStarted(login, BindMoblieActivity.class);
		type(bind, R.id.et_phone_number, "13700000003");
		click(bind, R.id.tv_authcode);
		type(bind, R.id.et_code, codeFor("13700000003"));
		click(bind, R.id.btn_regist);
		waitFor("the bound login", () -> server.sessions.containsKey(store().getJsessionid()));
		// The new user carries the Alipay id, which lets the second Alipay tap log in without
		// binding.
		assertEquals("2088000000000001", server.find("users", "mobile", "13700000003").getString("alipayId"));
		assertPersonTabShows(next(afterLoginDelay(bind), MainActivity.class), "13700000003");

		store().clearKeepingMobile();
		login = openLogin(startMain());
		click(login, R.id.iv_alipay_login);
		waitFor("the Alipay login", () -> server.sessions.containsKey(store().getJsessionid()));
		assertEquals("13700000003", store().getMobile());
		// Second time round the login screen goes straight to MainActivity, with no bind screen in
		// between.
		assertEquals(MainActivity.class.getName(), nextStarted(afterLoginDelay(login)).getComponent().getClassName());
	}

	@Test
	public void forgottenPasswordIsReset() {
		LoginActivity login = openLogin(startMain());
		click(login, R.id.tv_pw_login);
		LoginPwActivity pw = next(login, LoginPwActivity.class);
		click(pw, R.id.tv_forget_password);
		ForgetPwdActivity forget = next(pw, ForgetPwdActivity.class);
		type(forget, R.id.et_mobile, USER);
		click(forget, R.id.tv_authcode);
		type(forget, R.id.et_code, codeFor(USER));
		type(forget, R.id.et_password, "fresh777");
		type(forget, R.id.et_re_password, "fresh777");
		click(forget, R.id.btn_obtain_password);
		// Success is seen only through the server's reset toast.
		waitFor("the reset", () -> toasted("密码重置成功"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(forget.isFinishing());

		// Back on the same password screen, the old password must now be refused.
		type(pw, R.id.et_user_name, USER);
		type(pw, R.id.et_password, "abc12345");
		click(pw, R.id.btn_login);
		waitFor("the refusal of the old password", () -> toasted("密码错误"));
		// An empty session id shows nothing was saved after the refusal.
		assertEquals("", store().getJsessionid());
		type(pw, R.id.et_password, "fresh777");
		click(pw, R.id.btn_login);
		waitFor("the login with the new password", () -> server.sessions.containsKey(store().getJsessionid()));
	}

	@Test
	public void changePasswordAndPhoneFromProfile() {
		login(USER);
		MainActivity main = startMain();
		PersonInfoActivity info = openProfile(main);
		click(info, R.id.rl_login_pw);
		ChangePasswordActivity change = next(info, ChangePasswordActivity.class);
		type(change, R.id.et_origin_password, "abc12345");
		type(change, R.id.et_new_password, "second22");
		type(change, R.id.et_re_new_password, "second22");
		click(change, R.id.btn_submit);
		// The change screen closes itself on success, so its finishing is the signal.
		waitFor("the password change", change::isFinishing);
		assertEquals(AppUtils.md5("second22"), server.find("users", "mobile", USER).getString("passwordMd5"));
		returnResult(info, change);

		click(info, R.id.rl_user_phone);
		ModifyPhoneActivity phone = next(info, ModifyPhoneActivity.class);
		type(phone, R.id.etv_new_phone, "13700000005");
		click(phone, R.id.btn_auth_code);
		type(phone, R.id.etv_auth_code, codeFor("13700000005"));
		click(phone, R.id.btn_submit);
		waitFor("the phone change", () -> "13700000005".equals(store().getMobile()));
		// The record moves to the new mobile: nothing remains under the old one, while userAccount
		// keeps the old mobile.
		assertNull(server.find("users", "mobile", USER));
		assertEquals(USER, server.find("users", "mobile", "13700000005").getString("userAccount"));
		// The phone screen finishes two seconds after success, hence the longer idle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(phone.isFinishing());
		returnResult(info, phone);
		waitFor("the profile with the new phone", () -> "13700000005".equals(text(info, R.id.tv_phone)));
	}

	@Test
	public void profileSavesNameGenderAvatarAndLogsOut() throws IOException {
		login(USER);
		// Status -1 is the value the profile shows as not certified.
		server.find("users", "mobile", USER).put("identityAuthenticateStatus", "-1");
		MainActivity main = startMain();
		PersonInfoActivity info = openProfile(main);
		assertEquals("Li Ming", text(info, R.id.et_user_name));

		click(info, R.id.layout_head);
		// Row 0 of the avatar menu starts a gallery pick, checked by its ACTION_PICK.
		chooseItem(0);
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = photo(new File(info.getCacheDir(), "face.jpg"), 640, 480);
		// Returning a 640 by 480 file URI as the picked image makes the profile start a crop next.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.BLUE);
		// The crop result carries a 300 by 300 bitmap in the "data" extra, which the profile
		// uploads.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The upload key is built from the mobile, here head/13800000001.jpg.
		waitFor("the avatar upload", () -> server.objects.containsKey("head/" + USER + ".jpg"));

		type(info, R.id.et_user_name, "Li Hua");
		click(info, R.id.layout_gender);
		// Row 1 of the gender menu picks the girl label and saves gender "2".
		chooseItem(1);
		assertEquals(info.getString(R.string.person_girl), text(info, R.id.tv_gender));
		// Leaving through the return icon is what sends the edited name and gender.
		click(info, R.id.iv_return);
		JSONObject user = server.find("users", "mobile", USER);
		waitFor("the saved profile", () -> "Li Hua".equals(user.getString("realName")));
		assertEquals("2", user.getString("gender"));
		PersonInfoActivity saved = info;
		// Each poll advances the looper 100 ms so the delayed finish after saving can run.
		waitFor("the profile to close", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return saved.isFinishing();
		});
		returnResult(main, info);

		info = openProfile(main);
		click(info, R.id.btn_logout);
		// Logout must empty both the server sessions and the stored session id.
		waitFor("the logout", () -> server.sessions.isEmpty() && store().getJsessionid().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(info.isFinishing());
		assertEquals("", store().getAccount());
		returnResult(main, info);
		// Once logged out, the person tab shows the not-logged-in panel and hides the user header.
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_not_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.relayout_edit).getVisibility());
	}

	@Test
	public void identityAuthenticationUploadsCompressedPhotos() throws Exception {
		login(USER);
		server.find("users", "mobile", USER).put("identityAuthenticateStatus", "-1");
		MainActivity main = startMain();
		// The home tip reflects status -1 before the profile is opened.
		waitFor("the home progress", () -> "去完成身份认证".equals(text(main, R.id.tv_register_tip)));
		PersonInfoActivity info = openProfile(main);
		assertEquals(info.getString(R.string.not_certified), text(info, R.id.tv_authentication));
		click(info, R.id.rl_authentication);
		AuthenticationActivity auth = next(info, AuthenticationActivity.class);
		java.lang.reflect.Field loaded = AuthenticationActivity.class.getDeclaredField("identityImage");
		// The field is read by reflection, so access checks are turned off for it.
		loaded.setAccessible(true);
		// A non-null identityImage shows the identity info reply has been handled.
		waitFor("the identity info", () -> get(loaded, auth) != null);
		// Before the three photos are picked, submit is disabled: a tap on it sends nothing.
		View commit = auth.findViewById(R.id.btn_commit);
		assertFalse(commit.isEnabled());
		// performClick would call the listener even on a disabled view, so a real down and up
		// touch pair at (5,5) is sent instead, which a disabled view swallows.
		int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
		long t = android.os.SystemClock.uptimeMillis();
		commit.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		commit.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// An unchanged toast count shows not even a validation message was raised.
		assertEquals(toasts, org.robolectric.shadows.ShadowToast.shownToastCount());
		assertTrue(server.objects.isEmpty());
		// Neither an upload nor a status change reached the server.
		assertEquals("-1", server.find("users", "mobile", USER).getString("identityAuthenticateStatus"));

		// Photos are written where the image picker looks, the app's external Pictures folder.
		File gallery = auth.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		int[] slots = {R.id.iv_show_id, R.id.iv_hand_id, R.id.iv_driver_license};
		long[] sizes = new long[slots.length];
		for (int i = 0; i < slots.length; i++) {
			File shot = photo(new File(gallery, "id" + i + ".jpg"), 2000, 1500);
			// Each shot is stamped i seconds later, making it the newest file in the folder when
			// its slot is picked.
			shot.setLastModified(System.currentTimeMillis() + i * 1000L);
			// Sizes of the 2000 by 1500 originals are kept to prove the uploads were compressed.
			sizes[i] = shot.length();
			click(auth, slots[i]);
			chooseItem(0);
			// Row 0 opens the image grid, and its result is handed back to fill the slot.
			returnResult(auth, next(auth, ImageGridActivity.class));
		}
		assertTrue(auth.findViewById(R.id.btn_commit).isEnabled());
		click(auth, R.id.btn_commit);
		// The submission ends with a TipDialog showing, so that is the success signal.
		waitFor("the submission", () -> ShadowDialog.getLatestDialog() instanceof TipDialog && ShadowDialog.getLatestDialog().isShowing());

		JSONObject user = server.find("users", "mobile", USER);
		assertEquals("0", user.getString("identityAuthenticateStatus"));
		JSONObject pics = user.getJSONObject("identityImages");
		String[] keys = {"idCardFrontUrl", "idFaceUrl", "driveLicenseUrl"};
		for (int i = 0; i < keys.length; i++) {
			// Each upload is stored under identity_authentication/ plus the name saved in the
			// user's identityImages.
			byte[] stored = server.objects.get("identity_authentication/" + pics.getString(keys[i]));
			assertTrue(keys[i] + " compressed", stored.length < sizes[i]);
		}
		// Confirming the dialog sets the result that turns the profile label to under review.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		returnResult(info, auth);
		assertEquals(info.getString(R.string.under_review), text(info, R.id.tv_authentication));

		MainActivity again = startMain();
		// A fresh MainActivity reloads the home tip, now showing review in progress.
		waitFor("the home progress under review", () -> "审核中".equals(text(again, R.id.tv_register_tip)));
	}

	@Test
	public void identityPhotosAreSubmittedWhenTheIdentityInfoFailedToLoad() throws Exception {
		login(USER);
		server.find("users", "mobile", USER).put("identityAuthenticateStatus", "-1");
		// The identity info request fails with a server message, yet the photos must still be
		// submittable.
		server.route("authenticationInfo", true, c -> OperatorServer.fail("系统繁忙"));
		PersonInfoActivity info = openProfile(startMain());
		click(info, R.id.rl_authentication);
		AuthenticationActivity auth = next(info, AuthenticationActivity.class);
		waitFor("the refusal", () -> toasted("系统繁忙"));
		File gallery = auth.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		int[] slots = {R.id.iv_show_id, R.id.iv_hand_id, R.id.iv_driver_license};
		for (int i = 0; i < slots.length; i++) {
			// Small 200 by 150 photos, each stamped newer than the one before.
			photo(new File(gallery, "id" + i + ".jpg"), 200, 150).setLastModified(System.currentTimeMillis() + i * 1000L);
			click(auth, slots[i]);
			chooseItem(0);
			returnResult(auth, next(auth, ImageGridActivity.class));
		}
		// A picked file too large to keep as it is, and no image, cannot be compressed: the commit
		// fails and can be made again once another photo is picked.
		File unreadable = new File(gallery, "broken.jpg");
		// 200 KB of zero bytes: a file of image size that no decoder can read.
		java.nio.file.Files.write(unreadable.toPath(), new byte[200 * 1024]);
		// Stamped newest so it is picked for the first slot.
		unreadable.setLastModified(System.currentTimeMillis() + 5000L);
		click(auth, slots[0]);
		chooseItem(0);
		returnResult(auth, next(auth, ImageGridActivity.class));
		click(auth, R.id.btn_commit);
		waitFor("the failed upload", () -> toasted("图片上传失败！"));
		// After the failure the submit button stays enabled for a second try.
		assertTrue(auth.findViewById(R.id.btn_commit).isEnabled());
		// Stamped newer still, so it replaces the unreadable file in the first slot.
		photo(new File(gallery, "id3.jpg"), 200, 150).setLastModified(System.currentTimeMillis() + 9000L);
		click(auth, slots[0]);
		chooseItem(0);
		returnResult(auth, next(auth, ImageGridActivity.class));
		click(auth, R.id.btn_commit);
		waitFor("the submission", () -> ShadowDialog.getLatestDialog() instanceof TipDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("0", server.find("users", "mobile", USER).getString("identityAuthenticateStatus"));
	}

	@Test
	public void aboutShowsVersionAndChecksForUpdates() {
		MainActivity main = startMain();
		click(main, R.id.index_item_rb_4);
		click(main, R.id.layout_about_ebochong);
		AboutUsActivity about = next(main, AboutUsActivity.class);
		// The version label shows the app version, 1.0.
		assertEquals("版本号：1.0", text(about, R.id.tv_version));
		about.findViewById(R.id.tv_privacy).performClick();
		HtmlNomalActivity privacy = next(about, HtmlNomalActivity.class);
		// The privacy link loads the privacy URL into the web view.
		assertEquals(ApiUrls.privacyUrl, shadowOf((WebView) privacy.findViewById(R.id.wv_find)).getLastLoadedUrl());
		click(about, R.id.layout_update);
		// With the server offering the same version, checking only reports it is up to date.
		waitFor("the latest-version message", () -> toasted("已是最新版本"));

		// Raising the server's version to 2.0 makes the next check offer an update.
		JSONObject newest = server.state.getJSONObject("appVersion");
		newest.put("appVersion", "2.0");
		newest.put("flagType", "1");
		// The Java literal holds a backslash and n, and the dialog must show a real line break in
		// its place.
		newest.put("updateContent", "Faster login\\nFixes");
		click(about, R.id.layout_update);
		waitFor("the update offer", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertTrue(texts(offer.getWindow().getDecorView()).contains("Faster login\nFixes"));
		// The dialog also offers the ignore button text.
		assertTrue(texts(offer.getWindow().getDecorView()).contains("忽略"));
	}

	// ---- rules and error paths ----

	@Test
	public void registerRefusesEmptyAndWrongCode() {
		LoginActivity login = openLogin(startMain());
		click(login, R.id.tv_register);
		RegisterActivity reg = next(login, RegisterActivity.class);
		type(reg, R.id.et_phone_number, "13700000004");
		type(reg, R.id.et_password, "secret88");
		click(reg, R.id.btn_regist);
		// With the code field empty the register screen stops on the code hint and sends nothing.
		assertToast(reg.getString(R.string.hint_code));
		click(reg, R.id.btn_send_sms);
		String code = codeFor("13700000004");
		// Picks a code sure to differ from the issued one: if the server issued 000000 the test
		// types 111111, otherwise 000000.
		type(reg, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		click(reg, R.id.btn_regist);
		waitFor("the refusal", () -> toasted("验证码错误"));
		assertFalse(reg.isFinishing());
		// A refused code must leave no user record behind.
		assertNull(server.find("users", "mobile", "13700000004"));
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStoresNothing() {
		LoginActivity login = openLogin(startMain());
		click(login, R.id.tv_pw_login);
		LoginPwActivity pw = next(login, LoginPwActivity.class);
		type(pw, R.id.et_user_name, USER);
		type(pw, R.id.et_password, "nottheone");
		click(pw, R.id.btn_login);
		waitFor("the refusal", () -> toasted("密码错误"));
		assertEquals("", store().getJsessionid());
		assertEquals("", store().getAccount());
		// A wrong password must leave both the device and the server without a session.
		assertTrue(server.sessions.isEmpty());
	}

	@Test
	public void alipayBindingATakenMobileAsksForConfirmation() {
		LoginActivity login = openLogin(startMain());
		click(login, R.id.iv_alipay_login);
		BindMoblieActivity bind = nextWhenStarted(login, BindMoblieActivity.class);
		type(bind, R.id.et_phone_number, USER);
		click(bind, R.id.tv_authcode);
		type(bind, R.id.et_code, codeFor(USER));
		click(bind, R.id.btn_regist);
		// Binding a mobile that already has an account leads to a confirmation screen instead of
		// logging in.
		BidingPhoneActivity confirm = nextWhenStarted(bind, BidingPhoneActivity.class);
		// The account is shown masked, keeping the first three and last four digits.
		assertEquals("138****0001", text(confirm, R.id.tv_account));
		// No session exists until the user confirms.
		assertEquals("", store().getJsessionid());
		click(confirm, R.id.btn_biding);
		waitFor("the confirmed login", () -> server.sessions.containsKey(store().getJsessionid()));
		assertEquals(USER, store().getMobile());
		assertEquals("2088000000000001", server.find("users", "mobile", USER).getString("alipayId"));
	}

	@Test
	public void resetPasswordRefusesMismatchedRetype() {
		LoginActivity login = openLogin(startMain());
		click(login, R.id.tv_pw_login);
		LoginPwActivity pw = next(login, LoginPwActivity.class);
		click(pw, R.id.tv_forget_password);
		ForgetPwdActivity forget = next(pw, ForgetPwdActivity.class);
		type(forget, R.id.et_mobile, USER);
		click(forget, R.id.tv_authcode);
		type(forget, R.id.et_code, codeFor(USER));
		type(forget, R.id.et_password, "fresh777");
		type(forget, R.id.et_re_password, "fresh778");
		click(forget, R.id.btn_obtain_password);
		waitFor("the refusal", () -> toasted("两次输入的密码不一致"));
		// The mismatch is caught before the server, so the stored password is unchanged.
		assertEquals("abc12345", server.find("users", "mobile", USER).getString("password"));
	}

	@Test
	public void changePasswordRefusesWrongOldPassword() {
		login(USER);
		PersonInfoActivity info = openProfile(startMain());
		click(info, R.id.rl_login_pw);
		ChangePasswordActivity change = next(info, ChangePasswordActivity.class);
		type(change, R.id.et_origin_password, "guessed1");
		type(change, R.id.et_new_password, "second22");
		type(change, R.id.et_re_new_password, "second22");
		click(change, R.id.btn_submit);
		waitFor("the refusal", () -> toasted("原密码错误"));
		assertFalse(change.isFinishing());
		// The user has no passwordMd5 until a change writes one, so null shows nothing was
		// written.
		assertNull(server.find("users", "mobile", USER).getString("passwordMd5"));
	}

	@Test
	public void phoneChangesOnlyOncePerMonth() {
		login(USER);
		// Marks the mobile as already changed in the current month, in yyyy-MM form.
		server.find("users", "mobile", USER).put("mobileChangedMonth", new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date()));
		PersonInfoActivity info = openProfile(startMain());
		click(info, R.id.rl_user_phone);
		ModifyPhoneActivity phone = next(info, ModifyPhoneActivity.class);
		type(phone, R.id.etv_new_phone, "13700000006");
		click(phone, R.id.btn_auth_code);
		type(phone, R.id.etv_auth_code, codeFor("13700000006"));
		click(phone, R.id.btn_submit);
		waitFor("the monthly limit", () -> ShadowDialog.getLatestDialog() instanceof TipDialog);
		// The refusal comes as a TipDialog with the once-per-month message.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("每个自然月只可修改一次手机号码"));
		assertEquals(USER, store().getMobile());
		assertNotNull(server.find("users", "mobile", USER));
	}

	// ---- helpers ----

	private static PreferenceStore store() {
		// Login state lives in the preference store named login_info.
		return PreferenceStore.getInstance("login_info");
	}

	/** The person tab's not-logged-in panel opens the login screen. */
	private static LoginActivity openLogin(MainActivity main) {
		click(main, R.id.index_item_rb_4);
		click(main, R.id.rl_not_login);
		return next(main, LoginActivity.class);
	}

	/** The person tab's user header opens the profile, which loads the user from the server. */
	private static PersonInfoActivity openProfile(MainActivity main) {
		click(main, R.id.index_item_rb_4);
		click(main, R.id.relayout_edit);
		PersonInfoActivity info = next(main, PersonInfoActivity.class);
		// The phone label fills only when the server's user reply arrives.
		waitFor("the profile", () -> text(info, R.id.tv_phone).length() > 0);
		return info;
	}

	private static void assertPersonTabShows(MainActivity main, String mobile) {
		click(main, R.id.index_item_rb_4);
		assertEquals(View.VISIBLE, main.findViewById(R.id.relayout_edit).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rl_not_login).getVisibility());
		assertEquals(mobile, text(main, R.id.tv_mobile));
	}

	/** The login screens leave 500 ms after their success toast. */
	private static Activity afterLoginDelay(Activity a) {
		// The main looper is advanced so the screen's delayed start of the next activity runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return a;
	}

	private static Intent nextStarted(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	/** Like next, once a server reply has made from start an activity. */
	private static <T extends Activity> T nextWhenStarted(Activity from, Class<T> cls) {
		// peekNextStartedActivity leaves the intent in place, so next can still take it.
		waitFor(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, cls);
	}

	/** Hands the result the callee set back to the caller that started it for a result. */
	private static void returnResult(Activity caller, Activity callee) {
		// The callee's starting intent identifies which request the result answers.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		// Runs whatever the caller posted while handling the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The verify code the server made for the mobile (it prints it on its console). */
	private static String codeFor(String mobile) {
		// The code appears in the server state only once the send-code request has been handled,
		// so it is awaited.
		waitFor("the verify code for " + mobile, () -> server.state.getJSONObject("verifyCodes").getString(mobile) != null);
		return server.state.getJSONObject("verifyCodes").getString(mobile);
	}

	/** Taps the position-th row of the bottom list dialog showing last. */
	private static void chooseItem(int position) {
		Dialog dialog = null;
		// The last BottomListDialog among the shown dialogs wins, which is the one opened most
		// recently.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof BottomListDialog) dialog = d;
		}
		RecyclerView list = dialog.findViewById(R.id.ll_items);
		// The list has never been laid out, so it is measured 1080 wide and up to 1920 tall;
		// without this no view holder would exist for the position.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 1080, list.getMeasuredHeight());
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Object get(java.lang.reflect.Field f, Object o) {
		try {
			return f.get(o);
		} catch (IllegalAccessException e) {
			// Turns the checked exception into a test failure so the call can sit inside a waitFor
			// lambda.
			throw new AssertionError(e);
		}
	}

	/** A noisy JPEG photo of the given size, as a camera would leave it. */
	private static File photo(File file, int w, int h) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Seeded from width and file name, so the same call always writes the same pixels.
		Random r = new Random(w * 31L + file.getName().hashCode());
		int[] row = new int[w];
		for (int y = 0; y < h; y++) {
			// Opaque random colours; noise keeps the JPEG large, so later compression shows in the
			// byte count.
			for (int x = 0; x < w; x++) row[x] = 0xFF000000 | r.nextInt(0xFFFFFF);
			b.setPixels(row, 0, w, 0, y, w, 1);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Written at quality 90, as a camera would.
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}
}
