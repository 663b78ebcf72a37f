// Part of the operator server stand-in: the paths of one area of the app.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * The server stand-in's paths for account (register, login, password, phone, profile, identity
 * authentication, version). Passwords arrive as the app's MD5 hex; seeded users keep a plain
 * "password" until it is changed, then a "passwordMd5". Verify codes are made per mobile, kept in
 * state "verifyCodes" and printed on the console; a code is used up by the request it admits.
 */
class AccountRoutes {
	private static final SecureRandom random = new SecureRandom();
	/** The address the app reaches this server at, for the object-store links it is given. */
	private static final String BASE = System.getProperty("ebochong.server", "http://localhost:8686");

	static void register(OperatorServer s) {
		s.route("sendVerifyCode", false, c -> sendVerifyCode(s, c));
		s.route("register", false, c -> {
			String mobile = c.param("mobile");
			if (!useCode(s, mobile, c.param("verifyCode"))) return OperatorServer.fail("验证码错误");
			if (s.find("users", "mobile", mobile) != null) return OperatorServer.fail("该手机号已注册");
			JSONObject user = newUser(s, mobile);
			user.put("passwordMd5", c.param("password"));
			JSONObject data = new JSONObject(true);
			data.put("account", user.getString("userAccount"));
			data.put("mobile", mobile);
			return OperatorServer.reply(1, s.newSession(mobile), data);
		});
		s.route("login", false, c -> {
			JSONObject user = s.find("users", "mobile", c.param("mobile"));
			if (user == null) return OperatorServer.fail("该手机号未注册");
			String hash = passwordHash(user);
			if (hash == null || !hash.equalsIgnoreCase(String.valueOf(c.param("password")))) return OperatorServer.fail("密码错误");
			return login(s, user, c);
		});
		// An unregistered mobile is registered by its first SMS login, as the login screen says.
		s.route("smsLogin", false, c -> {
			String mobile = c.param("mobile");
			if (!useCode(s, mobile, c.param("code"))) return OperatorServer.fail("验证码错误");
			JSONObject user = s.find("users", "mobile", mobile);
			return login(s, user != null ? user : newUser(s, mobile), c);
		});
		s.route("aliPayInfoStr", false, c -> OperatorServer.ok("apiname=com.alipay.account.auth&app_id=2021000000000000"
				+ "&biz_type=openservice&product_id=APP_FAST_LOGIN&scope=kuaijie&auth_type=AUTHACCOUNT&target_id="
				+ UUID.randomUUID().toString().replace("-", "")));
		// An authorised third-party identity logs in its user, or answers -1205 with the identifier
		// to bind a mobile to.
		s.route("thirdLogin", false, c -> {
			String type = c.param("identityType");
			String identifier = s.state.getJSONObject("alipayAuthCodes").getString(String.valueOf(c.param("authCode")));
			if (!"alipay".equals(type) || identifier == null) return OperatorServer.fail("授权失败，请重试");
			JSONObject user = s.find("users", type + "Id", identifier);
			return user == null ? OperatorServer.reply(-1205, identifier, null) : login(s, user, c);
		});
		// A new mobile becomes an account bound to the identity; a registered one is held for the
		// confirmation (-1208) that "binding" completes.
		s.route("bindMobile", false, c -> {
			String mobile = c.param("mobile");
			String type = c.param("identityType");
			if (!useCode(s, mobile, c.param("verifyCode"))) return OperatorServer.fail("验证码错误");
			JSONObject user = s.find("users", "mobile", mobile);
			if (user == null) {
				user = newUser(s, mobile);
				user.put(type + "Id", c.param("identifier"));
				return login(s, user, c);
			}
			if (user.getString(type + "Id") != null) return OperatorServer.fail("该手机号已绑定其他账号");
			JSONObject pending = new JSONObject(true);
			pending.put("identifier", c.param("identifier"));
			pending.put("identityType", type);
			pendingBindings(s).put(mobile, pending);
			return OperatorServer.reply(-1208, "该手机号已注册", null);
		});
		s.route("binding", false, c -> {
			String mobile = c.param("mobile");
			JSONObject pending = (JSONObject) pendingBindings(s).remove(mobile);
			JSONObject user = s.find("users", "mobile", mobile);
			if (pending == null || user == null) return OperatorServer.fail("请先验证手机号");
			user.put(pending.getString("identityType") + "Id", pending.getString("identifier"));
			return login(s, user, c);
		});
		s.route("forgotPassword", false, c -> {
			String mobile = c.param("mobile");
			JSONObject user = s.find("users", "mobile", mobile);
			if (user == null) return OperatorServer.fail("该手机号未注册");
			if (!useCode(s, mobile, c.param("code"))) return OperatorServer.fail("验证码错误");
			if (!String.valueOf(c.param("newPassword")).equals(c.param("retypePassword"))) return OperatorServer.fail("两次输入的密码不一致");
			setPassword(user, c.param("newPassword"));
			return OperatorServer.reply(1, "密码重置成功", null);
		});
		s.route("modifyPassword", true, c -> {
			String old = passwordHash(c.user);
			if (old != null && !old.equalsIgnoreCase(String.valueOf(c.param("oldPassword")))) return OperatorServer.fail("原密码错误");
			if (!String.valueOf(c.param("newPassword")).equals(c.param("retypePassword"))) return OperatorServer.fail("两次输入的密码不一致");
			setPassword(c.user, c.param("newPassword"));
			return OperatorServer.reply(1, old == null ? "密码设置成功" : "密码修改成功", null);
		});
		s.route("resetMobile", true, c -> resetMobile(s, c));
		s.route("userInfo", true, c -> {
			if ("PUT".equals(c.method)) {
				if (c.param("realName") != null) c.user.put("realName", c.param("realName"));
				if (c.param("gender") != null) c.user.put("gender", c.param("gender"));
				return OperatorServer.reply(1, "保存成功", null);
			}
			return publicUser(c.user);
		});
		s.route("logout", false, c -> {
			if (c.user != null) s.sessions.values().removeIf(c.user.getString("mobile")::equals);
			return OperatorServer.reply(1, "已退出登录", null);
		});
		s.route("authenticationInfo", true, c -> {
			JSONObject data = new JSONObject(true);
			JSONObject pics = c.user.getJSONObject("identityImages");
			if (pics != null) {
				for (String slot : new String[]{"idCardFront", "idFace", "driveLicense"}) {
					String name = pics.getString(slot + "Url");
					data.put(slot + "Url", name);
					data.put(slot + "Pic", name == null ? null : BASE + "/oss/identity_authentication/" + name);
				}
				data.put("refusedReason", c.user.getString("refusedReason"));
			}
			return data;
		});
		// The three pictures must be in the object store; the submission puts the user under review.
		s.route("identityAuthentication", true, c -> {
			JSONObject pics = new JSONObject(true);
			for (String slot : new String[]{"idCardFrontUrl", "idFaceUrl", "driveLicenseUrl"}) {
				String name = c.param(slot);
				if (name == null || !s.objects.containsKey("identity_authentication/" + name)) return OperatorServer.fail("照片未上传，请重新提交");
				pics.put(slot, name);
			}
			c.user.put("identityImages", pics);
			c.user.put("identityAuthenticateStatus", "0");
			return OperatorServer.reply(1, "提交成功", null);
		});
		// The client sends its version code; a lower one than the newest build gets the update, forced
		// when the newest build's flagType is "0".
		s.route("loginVersion", false, c -> {
			JSONObject newest = s.state.getJSONObject("appVersion");
			JSONObject data = (JSONObject) newest.clone();
			boolean older = HomeRoutes.number(c.param("appVersion"), 0) < HomeRoutes.number(newest.getString("appVersion"), 0);
			data.put("flagType", !older ? "2" : "0".equals(newest.getString("flagType")) ? "0" : "1");
			return data;
		});
	}

	private static Object sendVerifyCode(OperatorServer s, OperatorServer.Call c) {
		String mobile = c.param("mobile");
		String type = c.param("type");
		if (mobile == null || !mobile.matches("1\\d{10}")) return OperatorServer.fail("请输入正确的手机号！");
		boolean registered = s.find("users", "mobile", mobile) != null;
		if ("44".equals(type) && !registered) return OperatorServer.fail("该手机号未注册");
		if ("45".equals(type) && registered) return OperatorServer.fail("该手机号已被使用");
		String code = String.format("%06d", random.nextInt(1000000));
		s.state.getJSONObject("verifyCodes").put(mobile, code);
		System.out.println("[server] verify code for " + mobile + " (type " + type + "): " + code);
		return OperatorServer.reply(1, "验证码已发送", null);
	}

	/** True when code is the one last sent to mobile; that code is then used up. */
	private static boolean useCode(OperatorServer s, String mobile, String code) {
		JSONObject codes = s.state.getJSONObject("verifyCodes");
		if (mobile == null || code == null || !code.equals(codes.getString(mobile))) return false;
		codes.remove(mobile);
		return true;
	}

	private static Object resetMobile(OperatorServer s, OperatorServer.Call c) {
		String oldMobile = c.user.getString("mobile");
		String newMobile = c.param("newMobile");
		if (!oldMobile.equals(c.param("oldMobile"))) return OperatorServer.fail("原手机号不正确");
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		if (month.equals(c.user.getString("mobileChangedMonth"))) return OperatorServer.reply(-1315, "每个自然月只可修改一次手机号码", null);
		if (s.find("users", "mobile", newMobile) != null) return OperatorServer.fail("该手机号已被使用");
		if (!useCode(s, newMobile, c.param("verifyCode"))) return OperatorServer.fail("验证码错误");
		// The user's records and sessions follow the number.
		for (Object list : s.state.values()) {
			if (!(list instanceof JSONArray)) continue;
			for (Object o : (JSONArray) list) {
				if (o instanceof JSONObject && oldMobile.equals(((JSONObject) o).getString("mobile"))) ((JSONObject) o).put("mobile", newMobile);
			}
		}
		for (Map.Entry<String, String> e : s.sessions.entrySet()) {
			if (e.getValue().equals(oldMobile)) e.setValue(newMobile);
		}
		c.user.put("mobileChangedMonth", month);
		return OperatorServer.reply(1, "手机号修改成功", null);
	}

	/** The login reply: the user as LoginBean, with the new session id as msg. */
	private static Object login(OperatorServer s, JSONObject user, OperatorServer.Call c) {
		if (c.param("equipment") != null) user.put("equipment", c.param("equipment"));
		return OperatorServer.reply(1, s.newSession(user.getString("mobile")), publicUser(user));
	}

	private static JSONObject publicUser(JSONObject user) {
		JSONObject u = (JSONObject) user.clone();
		u.put("hasPassword", passwordHash(user) != null);
		u.remove("password");
		u.remove("passwordMd5");
		u.remove("identityImages");
		return u;
	}

	private static JSONObject newUser(OperatorServer s, String mobile) {
		JSONObject user = JSON.parseObject("{\"realName\":\"\",\"gender\":\"0\",\"identity\":\"\",\"identityCard\":\"\","
				+ "\"identityAuthenticateStatus\":\"-1\",\"alipay\":\"\",\"plateNo\":\"\",\"balance\":0.0,\"withdrawable\":0.0,"
				+ "\"totalIncome\":0.0,\"depositAmount\":0,\"depositPayStatus\":\"\","
				+ "\"userGrade\":{\"id\":\"1\",\"level\":\"1\",\"name\":\"Bronze\",\"creditScore\":\"100\",\"discount\":\"1\",\"levelDescription\":\"New member\"},"
				+ "\"userPreference\":{\"communityId\":\"\",\"communityName\":\"\",\"homeSiteId\":\"\",\"homeSiteName\":\"\","
				+ "\"companySiteId\":\"\",\"companySiteName\":\"\",\"navigation\":\"0\"}}");
		JSONObject u = new JSONObject(true);
		u.put("userAccount", mobile);
		u.put("mobile", mobile);
		u.putAll(user);
		s.list("users").add(u);
		return u;
	}

	private static JSONObject pendingBindings(OperatorServer s) {
		JSONObject p = s.state.getJSONObject("pendingBindings");
		if (p == null) {
			p = new JSONObject();
			s.state.put("pendingBindings", p);
		}
		return p;
	}

	/** The MD5 hex the app sends for this user's password, or null when none is set. */
	static String passwordHash(JSONObject user) {
		if (user.getString("passwordMd5") != null) return user.getString("passwordMd5");
		return user.getString("password") == null ? null : md5(user.getString("password"));
	}

	private static void setPassword(JSONObject user, String md5) {
		user.remove("password");
		user.put("passwordMd5", md5);
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
