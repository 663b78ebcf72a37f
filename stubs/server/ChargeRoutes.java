// Part of the operator server stand-in: the paths of one area of the app.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Random;

/**
 * The server stand-in's paths for charging (sites, equipment, orders, reservations, preferences).
 * Piles are state "equipments" (eqpStatus "1" free, "2" faulty, "3" charging, "4" reserved); a
 * charge is an order of type "1" whose energy follows the pile's power and the time since it
 * started, priced by the site's pcList (type "1" energy, "3" service).
 */
class ChargeRoutes {
	static final long MINUTE = 60_000L;
	/** Battery the charge fills, kWh, from a state of charge of 20%. */
	static final double BATTERY = 60;
	private static long serial;
	private static final Random random = new Random();

	static void register(OperatorServer s) {
		s.route("siteListByName", false, c -> sitesNamed(s, c.rest, null));
		s.route("SITE_BY_NAME", false, c -> sitesNamed(s, c.rest, null));
		// The app asks for "3" charging or "4" parking sites; the state keeps them as "1" and "2".
		s.route("siteListByNameV2", false, c -> sitesNamed(s, c.param("siteName"),
				"3".equals(c.param("siteType")) ? "1" : "4".equals(c.param("siteType")) ? "2" : null));
		s.route("siteInfoById", false, c -> {
			JSONObject site = s.find("sites", "siteId", c.rest);
			return site == null ? OperatorServer.fail("站点不存在") : withPiles(s, ParkRoutes.withSpaces(s, site));
		});
		s.route("siteDetailById", false, c -> siteDetail(s, c.rest));
		s.route("equipmentInfo", false, c -> equipment(s, c.rest));
		s.route("openLock", true, c -> {
			Object r = ParkRoutes.openLock(s, c);
			return r != null ? r : OperatorServer.fail("地锁不存在");
		});
		s.route("payForCharge", true, c -> pay(s, c));
		s.route("currentOrder", true, c -> {
			JSONObject order = ParkRoutes.order(s, c.user, c.rest);
			return order == null ? OperatorServer.fail("订单不存在") : progress(s, order);
		});
		s.route("stopOrder", true, c -> {
			JSONObject order = ParkRoutes.order(s, c.user, c.rest);
			if (order == null) return OperatorServer.fail("订单不存在");
			if (!"1".equals(progress(s, order).getString("orderStatus"))) return OperatorServer.fail("充电已结束");
			return OperatorServer.reply(1, "已停止充电", end(s, order, "2"));
		});
		// The pile stand-in has no keypad: the emergency code counts as entered once it is issued,
		// so the pile stops the charge as cut off (status 4).
		s.route("permitOrder", true, c -> {
			JSONObject order = ParkRoutes.order(s, c.user, c.rest);
			if (order == null) return OperatorServer.fail("订单不存在");
			if ("1".equals(progress(s, order).getString("orderStatus"))) end(s, order, "4");
			return OperatorServer.reply(1, "success", order.getString("permit"));
		});
		s.route("confirmOrder", true, c -> {
			JSONObject order = ParkRoutes.order(s, c.user, c.rest);
			if (order == null) return OperatorServer.fail("订单不存在");
			if ("1".equals(progress(s, order).getString("orderStatus"))) return OperatorServer.fail("充电尚未结束");
			order.put("finished", "1");
			return order;
		});
		s.route("addAssistCharge", true, c -> assist(s, c));
		s.route("queryReserveFeeRule", true, c -> reserveRules(s, c.rest));
		s.route("SITE_RESERVE_INFO", true, c -> reserveRules(s, c.rest));
		s.route("createReserve", true, c -> reserve(s, c));
		s.route("ADD_RESERVATION", true, c -> reserve(s, c));
		s.route("reserveDetail", true, c -> {
			JSONObject order = ParkRoutes.order(s, c.user, c.rest);
			return order == null || !"3".equals(order.getString("type")) ? OperatorServer.fail("预约不存在") : reserveDetail(s, order);
		});
		s.route("userPreference", true, c -> preference(c.user));
		s.route("USER_PREFERENCE", true, c -> preference(c.user));
		s.route("saveUserPreference", true, c -> {
			JSONObject preference = preference(c.user);
			// Only the fields sent change; the app sends "null" for a site it clears.
			for (String key : c.body.keySet()) {
				String value = c.body.getString(key);
				preference.put(key, value == null || "null".equals(value) ? "" : value);
			}
			return OperatorServer.reply(1, "保存成功", preference);
		});
		s.route("walletPrePaid", true, c -> "GET".equals(c.method) ? balance(c.user) : topUp(s, c));
	}

	/** Sites whose name holds the text (any case), of the given state type or all. */
	private static JSONArray sitesNamed(OperatorServer s, String name, String type) {
		String text = name == null ? "" : name.trim().toLowerCase();
		JSONArray out = new JSONArray();
		for (Object o : s.list("sites")) {
			JSONObject site = (JSONObject) o;
			if (type != null && !type.equals(site.getString("siteType"))) continue;
			if (site.getString("siteName").toLowerCase().contains(text)) out.add(withPiles(s, ParkRoutes.withSpaces(s, site)));
		}
		return out;
	}

	/** The site with its pile counts (all and free, fast and slow) taken from its equipment. */
	static JSONObject withPiles(OperatorServer s, JSONObject site) {
		int fast = 0, slow = 0, freeFast = 0, freeSlow = 0;
		for (Object o : s.list("equipments")) {
			JSONObject e = (JSONObject) o;
			if (!e.getString("siteId").equals(site.getString("siteId"))) continue;
			boolean free = "1".equals(e.getString("eqpStatus"));
			if ("1".equals(e.getString("eqpType"))) {
				fast++;
				if (free) freeFast++;
			} else {
				slow++;
				if (free) freeSlow++;
			}
		}
		if (fast + slow == 0) return site;
		site.put("fastPileNum", fast);
		site.put("slowPileNum", slow);
		site.put("freeFastPileNum", freeFast);
		site.put("freeSlowPileNum", freeSlow);
		site.put("sitePileNum", String.valueOf(fast + slow));
		return site;
	}

	/** The site, its free piles (each with the space in front of it) and, for parking, its spaces. */
	private static Object siteDetail(OperatorServer s, String siteId) {
		JSONObject site = s.find("sites", "siteId", siteId);
		if (site == null) return OperatorServer.fail("站点不存在");
		withPiles(s, ParkRoutes.withSpaces(s, site));
		JSONArray piles = new JSONArray();
		for (Object o : s.list("equipments")) {
			JSONObject e = (JSONObject) o;
			if (!e.getString("siteId").equals(siteId) || !"1".equals(e.getString("eqpStatus"))) continue;
			JSONObject pile = new JSONObject(true);
			pile.put("siteId", siteId);
			pile.put("siteName", site.getString("siteName"));
			pile.put("eqpPileCode", e.getString("eqpCode"));
			pile.put("eqpPileName", e.getString("eqpName"));
			pile.put("eqpPileType", e.getString("eqpType"));
			pile.put("eqpPileStatus", e.getIntValue("eqpStatus"));
			pile.put("parkCode", e.getString("eqpCode"));
			pile.put("privatePile", "N");
			pile.put("version", e.getIntValue("version"));
			piles.add(pile);
		}
		JSONObject charge = new JSONObject(true);
		charge.put("chargeDetailsList", piles);
		charge.put("fastPileNum", site.getIntValue("fastPileNum"));
		charge.put("slowPileNum", site.getIntValue("slowPileNum"));
		JSONObject data = new JSONObject(true);
		data.put("site", site);
		data.put("siteToChargeDetail", charge);
		data.put("siteToParkingDetail", ParkRoutes.parkingDetail(s, siteId));
		return data;
	}

	/** A pile, or the lock of a parking space (type "9", found by its space code). */
	private static Object equipment(OperatorServer s, String code) {
		JSONObject e = s.find("equipments", "eqpCode", code);
		if (e != null) return e;
		JSONObject park = s.find("parks", "parkCode", code);
		if (park == null) return OperatorServer.fail("设备不存在，请核对编号");
		JSONObject lock = new JSONObject(true);
		lock.put("eqpCode", code);
		lock.put("eqpName", park.getString("parkName"));
		lock.put("eqpType", "9");
		lock.put("eqpStatus", "1");
		lock.put("parkCode", code);
		return lock;
	}

	/**
	 * payForCharge: parking orders and monthly periods go to ParkRoutes; an "eqpCode" prepays
	 * "amount" and starts a charge on that pile, an "orderNo" pays a reservation's fee. The balance
	 * pays at once; WeChat and Alipay answer their pay parameters and nothing starts until they
	 * report back.
	 */
	private static Object pay(OperatorServer s, OperatorServer.Call c) {
		Object parking = ParkRoutes.pay(s, c);
		if (parking != null) return parking;
		JSONObject user = c.user;
		double amount = HomeRoutes.number(c.param("amount"), 0);
		String eqpCode = c.param("eqpCode"), channel = c.param("channelId");
		JSONObject pile = null, reservation = null;
		if (eqpCode != null) {
			pile = s.find("equipments", "eqpCode", eqpCode);
			if (pile == null) return OperatorServer.fail("设备不存在，请核对编号");
			if (amount <= 0) return OperatorServer.fail("请输入预付金额");
			for (Object o : HomeRoutes.openOrders(s, user, "orders")) {
				JSONObject order = (JSONObject) o;
				if ("1".equals(order.getString("type")) && "1".equals(progress(s, order).getString("orderStatus"))) return OperatorServer.fail("您有正在进行的充电");
				if ("3".equals(order.getString("type")) && eqpCode.equals(order.getString("eqpCode")) && !expired(order)) reservation = order;
			}
			String status = release(s, pile);
			if ("2".equals(status)) return OperatorServer.fail("此充电设备故障，请更换充电桩");
			if ("3".equals(status) || "4".equals(status) && reservation == null) return OperatorServer.fail("充电桩正在使用中");
		} else {
			reservation = ParkRoutes.order(s, user, c.param("orderNo"));
			if (reservation == null || !"3".equals(reservation.getString("type"))) return OperatorServer.fail("订单不存在");
			if (!"0".equals(reservation.getString("payStatus"))) return OperatorServer.fail("订单已支付");
			amount = reservation.getDoubleValue("orderAmount");
		}
		String no = eqpCode != null ? "CH" + System.currentTimeMillis() + (++serial) : reservation.getString("orderNo");
		if (channel != null) return ParkRoutes.payParams(channel, no, amount);
		double balance = user.getDoubleValue("balance");
		if (balance + 1e-9 < amount) return OperatorServer.fail("余额不足，请先充值");
		user.put("balance", round(balance - amount));
		if (eqpCode == null) {
			reservation.put("payStatus", "1");
			reservation.put("payMode", "0");
			reservation.put("paidAmount", amount);
			return OperatorServer.reply(1, "支付成功", null);
		}
		if (reservation != null) {
			reservation.put("status", "2");
			reservation.put("finished", "1");
		}
		JSONObject site = s.find("sites", "siteId", pile.getString("siteId"));
		JSONObject order = new JSONObject(true);
		order.put("orderNo", no);
		order.put("type", "1");
		order.put("mobile", user.getString("mobile"));
		order.put("orderStatus", "1");
		order.put("payStatus", "1");
		order.put("payMode", "0");
		order.put("eqpCode", eqpCode);
		order.put("siteId", site.getString("siteId"));
		order.put("siteName", site.getString("siteName"));
		order.put("siteLat", site.getString("siteLat"));
		order.put("siteLng", site.getString("siteLng"));
		order.put("plateNo", user.getString("plateNo"));
		order.put("orderTime", System.currentTimeMillis());
		order.put("orderAmount", amount);
		order.put("paidAmount", amount);
		order.put("permit", String.format("%04d", random.nextInt(10000)));
		s.list("orders").add(order);
		pile.put("eqpStatus", "3");
		pile.put("version", pile.getIntValue("version") + 1);
		return OperatorServer.reply(1, "开始充电", progress(s, order));
	}

	/**
	 * Brings a running charge up to now: energy at the pile's power, its fees at the site's prices,
	 * the state of charge; it ends by itself when the prepaid amount is used up (status 2) or the
	 * battery is full (status 3).
	 */
	static JSONObject progress(OperatorServer s, JSONObject order) {
		if (!"1".equals(order.getString("type")) || !"1".equals(order.getString("orderStatus"))) return order;
		long now = System.currentTimeMillis();
		JSONObject pile = s.find("equipments", "eqpCode", order.getString("eqpCode"));
		double price = price(s, order.getString("siteId"), "1"), service = price(s, order.getString("siteId"), "3");
		double hours = (now - order.getLongValue("orderTime")) / 3600_000.0;
		double energy = Math.min(HomeRoutes.number(pile.getString("power"), 7) * hours, BATTERY * 0.8);
		// What the prepaid amount buys caps the energy.
		energy = Math.min(energy, order.getDoubleValue("orderAmount") / (price + service));
		order.put("chargeTime", now - order.getLongValue("orderTime"));
		order.put("serviceTime", String.format(java.util.Locale.ROOT, "%.2f", energy));
		order.put("useFee", round(energy * price));
		order.put("serviceFee", round(energy * service));
		order.put("soc", String.valueOf(20 + (int) (energy / BATTERY * 100)));
		order.put("voltage", "1".equals(pile.getString("eqpType")) ? "380" : "220");
		order.put("current", String.valueOf(Math.round(HomeRoutes.number(pile.getString("power"), 7) * 1000
				/ order.getDoubleValue("voltage"))));
		if (energy >= BATTERY * 0.8) {
			close(s, order, "3");
		} else if (round(energy * (price + service)) >= order.getDoubleValue("orderAmount")) {
			close(s, order, "2");
		}
		return order;
	}

	/** Ends a charge with the given status, brought up to now first, unless it has ended already. */
	private static JSONObject end(OperatorServer s, JSONObject order, String status) {
		progress(s, order);
		if ("1".equals(order.getString("orderStatus"))) close(s, order, status);
		return order;
	}

	/** Closes a charge: frees its pile and returns what was not used to the balance. */
	private static void close(OperatorServer s, JSONObject order, String status) {
		order.put("orderStatus", status);
		order.put("endTime", System.currentTimeMillis());
		double used = round(order.getDoubleValue("useFee") + order.getDoubleValue("serviceFee"));
		double refund = round(order.getDoubleValue("orderAmount") - used);
		order.put("paidAmount", used);
		order.put("refundAmount", refund);
		JSONObject user = s.find("users", "mobile", order.getString("mobile"));
		user.put("balance", round(user.getDoubleValue("balance") + refund));
		JSONObject pile = s.find("equipments", "eqpCode", order.getString("eqpCode"));
		pile.put("eqpStatus", "1");
		pile.put("version", pile.getIntValue("version") + 1);
	}

	private static double price(OperatorServer s, String siteId, String type) {
		JSONObject site = s.find("sites", "siteId", siteId);
		JSONArray prices = site == null ? null : site.getJSONArray("pcList");
		if (prices != null) {
			for (Object o : prices) {
				if (type.equals(((JSONObject) o).getString("type"))) return ((JSONObject) o).getDoubleValue("unitPrice");
			}
		}
		return 0;
	}

	/** Help charge: a pile code for one of the user's rental orders earns a charging coupon, once per order. */
	private static Object assist(OperatorServer s, OperatorServer.Call c) {
		String orderNo = c.param("orderNo"), eqpCode = c.param("eqpCode");
		JSONObject rent = null;
		for (Object o : ParkRoutes.mine(s, c.user, "rentOrders", "mobile")) {
			if (((JSONObject) o).getString("orderNo").equals(orderNo)) rent = (JSONObject) o;
		}
		if (rent == null) return OperatorServer.fail("订单不存在");
		if (eqpCode == null || s.find("equipments", "eqpCode", eqpCode.trim()) == null) return OperatorServer.fail("充电桩编号不存在");
		if (s.find("assistCharges", "orderNo", orderNo) != null) return OperatorServer.fail("该订单已提交过帮助充电");
		JSONObject assist = new JSONObject(true);
		assist.put("orderNo", orderNo);
		assist.put("eqpCode", eqpCode.trim());
		assist.put("mobile", c.user.getString("mobile"));
		assist.put("createDate", System.currentTimeMillis());
		s.list("assistCharges").add(assist);
		JSONObject coupon = new JSONObject(true);
		coupon.put("userCouponId", "A" + System.currentTimeMillis() + (++serial));
		coupon.put("mobile", c.user.getString("mobile"));
		coupon.put("couponName", "Help charge reward");
		coupon.put("couponType", "1");
		coupon.put("couponAmount", 5);
		coupon.put("cutMinAmount", 0);
		coupon.put("isUsed", "0");
		coupon.put("expiryStart", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
		coupon.put("expiryEnd", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 30L * 24 * 60 * MINUTE)));
		s.list("coupons").add(coupon);
		return OperatorServer.reply(1, "提交成功", null);
	}

	/** The reservation lengths and their fees, for a site that takes reservations and has room. */
	private static Object reserveRules(OperatorServer s, String siteId) {
		JSONObject site = s.find("sites", "siteId", siteId);
		if (site == null) return OperatorServer.fail("站点不存在");
		if (!"1".equals(site.getString("reserve")) || free(s, site, null) == null) return OperatorServer.fail("该站点暂无可预约的车位");
		return s.list("reserveFeeRules");
	}

	/**
	 * createReserve / ADD_RESERVATION: holds a pile or parking space ("parkCode", else the first
	 * free one of the site "siteCode") for "reserveTime" minutes at the fee "feeRule". A fee is
	 * paid through payForCharge: the reply's data is then the order to pay, else "".
	 */
	private static Object reserve(OperatorServer s, OperatorServer.Call c) {
		JSONObject site = s.find("sites", "siteCode", c.param("siteCode"));
		if (site == null) return OperatorServer.fail("站点不存在");
		if (c.param("carNo") == null || c.param("carNo").isEmpty()) return OperatorServer.fail("请先绑定车辆");
		JSONObject rule = null;
		for (Object o : s.list("reserveFeeRules")) {
			if (((JSONObject) o).getString("reserveTime").equals(c.param("reserveTime"))) rule = (JSONObject) o;
		}
		if (rule == null || !"1".equals(site.getString("reserve"))) return OperatorServer.fail("预约时长不可用");
		for (Object o : HomeRoutes.openOrders(s, c.user, "orders")) {
			if ("3".equals(((JSONObject) o).getString("type")) && !expired((JSONObject) o)) return OperatorServer.fail("您已有进行中的预约");
		}
		JSONObject space = free(s, site, c.param("parkCode"));
		if (space == null) return OperatorServer.fail("车位已被占用，请选择其他车位");
		if (c.param("version") != null && space.getIntValue("version") != HomeRoutes.number(c.param("version"), -1)) {
			return OperatorServer.fail("车位状态已变化，请刷新后重试");
		}
		boolean pile = space.containsKey("eqpCode");
		long now = System.currentTimeMillis();
		double fee = rule.getDoubleValue("feeRule");
		JSONObject order = new JSONObject(true);
		order.put("orderNo", "RS" + now + (++serial));
		order.put("type", "3");
		order.put("mobile", c.user.getString("mobile"));
		order.put("orderStatus", "1");
		order.put("status", "1");
		order.put("payStatus", fee > 0 ? "0" : "1");
		order.put("siteId", site.getString("siteId"));
		order.put("siteName", site.getString("siteName"));
		order.put("siteLat", site.getString("siteLat"));
		order.put("siteLng", site.getString("siteLng"));
		order.put("parkType", pile ? "1" : "2");
		order.put("parkCode", pile ? space.getString("eqpCode") : space.getString("parkCode"));
		if (pile) order.put("eqpCode", space.getString("eqpCode"));
		order.put("plateNo", c.param("carNo"));
		order.put("reserveTime", rule.getString("reserveTime"));
		order.put("orderTime", now);
		order.put("endTime", now + rule.getLongValue("reserveTime") * MINUTE);
		order.put("orderAmount", fee);
		s.list("orders").add(order);
		space.put(pile ? "eqpStatus" : "parkStatus", pile ? "4" : "3");
		space.put("version", space.getIntValue("version") + 1);
		return OperatorServer.reply(1, "预约成功", fee > 0 ? order.getString("orderNo") : "");
	}

	/** The named pile or space of the site if it is free, else the site's first free one; null when none. */
	private static JSONObject free(OperatorServer s, JSONObject site, String code) {
		boolean parking = "2".equals(site.getString("siteType"));
		String list = parking ? "parks" : "equipments", key = parking ? "parkCode" : "eqpCode";
		for (Object o : s.list(list)) {
			JSONObject space = (JSONObject) o;
			if (!space.getString("siteId").equals(site.getString("siteId")) || code != null && !code.equals(space.getString(key))) continue;
			if ("1".equals(release(s, space))) return space;
		}
		return null;
	}

	private static boolean expired(JSONObject reservation) {
		return System.currentTimeMillis() > reservation.getLongValue("endTime");
	}

	/** Frees a pile or parking space whose reservation has run out; its status after that. */
	private static String release(OperatorServer s, JSONObject space) {
		boolean pile = space.containsKey("eqpCode");
		String key = pile ? "eqpStatus" : "parkStatus", code = space.getString(pile ? "eqpCode" : "parkCode");
		if ((pile ? "4" : "3").equals(space.getString(key))) {
			boolean held = false;
			for (Object o : s.list("orders")) {
				JSONObject order = (JSONObject) o;
				if (!"3".equals(order.getString("type")) || !code.equals(order.getString("parkCode")) || !HomeRoutes.isOpen(order)) continue;
				if (expired(order)) {
					order.put("status", "3");
					order.put("finished", "1");
				} else {
					held = true;
				}
			}
			if (!held) space.put(key, "1");
		}
		return space.getString(key);
	}

	private static JSONObject reserveDetail(OperatorServer s, JSONObject order) {
		JSONObject detail = new JSONObject(true);
		detail.put("createDate", String.valueOf(order.getLongValue("orderTime")));
		detail.put("expireDate", String.valueOf(order.getLongValue("endTime")));
		detail.put("eqpCode", order.getString("eqpCode"));
		detail.put("parkCode", order.getString("parkCode"));
		detail.put("parkType", order.getString("parkType"));
		detail.put("reserveTime", order.getString("reserveTime"));
		detail.put("siteName", order.getString("siteName"));
		detail.put("status", expired(order) && HomeRoutes.isOpen(order) ? "3" : order.getString("status"));
		detail.put("userId", order.getString("mobile"));
		return detail;
	}

	static JSONObject preference(JSONObject user) {
		JSONObject preference = user.getJSONObject("userPreference");
		if (preference == null) {
			preference = new JSONObject(true);
			user.put("userPreference", preference);
		}
		return preference;
	}

	private static JSONObject balance(JSONObject user) {
		JSONObject data = new JSONObject(true);
		data.put("amount", user.getDoubleValue("balance"));
		data.put("identityAuthenticateStatus", user.getString("identityAuthenticateStatus"));
		data.put("whetherDeposit", String.valueOf(user.getDoubleValue("depositAmount")));
		return data;
	}

	/** A top-up through WeChat or Alipay: its pay parameters; the balance moves once they report it paid. */
	private static Object topUp(OperatorServer s, OperatorServer.Call c) {
		double amount = HomeRoutes.number(c.param("amount"), 0);
		if (amount <= 0) return OperatorServer.fail("请输入充值金额");
		String channel = c.param("channelId");
		if (!"WX_APP".equals(channel) && !"ALIPAY_MOBILE".equals(channel)) return OperatorServer.fail("请选择支付方式");
		JSONObject recharge = new JSONObject(true);
		recharge.put("orderNo", "TU" + System.currentTimeMillis() + (++serial));
		recharge.put("mobile", c.user.getString("mobile"));
		recharge.put("amount", amount);
		recharge.put("channelId", channel);
		recharge.put("payStatus", "0");
		recharge.put("createDate", System.currentTimeMillis());
		s.list("recharges").add(recharge);
		return ParkRoutes.payParams(channel, recharge.getString("orderNo"), amount);
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}
}
