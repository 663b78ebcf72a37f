// Part of the operator server stand-in: the paths of one area of the app.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The server stand-in's paths for parking (parking sites, locks, parking orders, monthly parking, user spaces and piles, income). */
class ParkRoutes {
	static final long HOUR = 3600_000L;
	static final long MONTH = 30L * 24 * HOUR;
	private static long serial;

	static void register(OperatorServer s) {
		s.route("siteListByKil", false, c -> sitesNear(s, c));
		s.route("queryWaitPayOrderByOrderNo", true, c -> {
			JSONObject rent = RentRoutes.waitPayOrder(s, c.user, c.rest);
			if (rent != null) return rent;
			JSONObject order = order(s, c.user, c.rest);
			if (order == null) return OperatorServer.fail("订单不存在");
			return "0".equals(order.getString("payStatus")) ? order : OperatorServer.fail("订单已支付");
		});
		s.route("addOrderGrade", true, c -> {
			JSONObject order = order(s, c.user, c.param("orderNo"));
			if (order == null || "0".equals(order.getString("payStatus"))) return OperatorServer.fail("订单未支付，不能评价");
			if (order.containsKey("feeScore")) return OperatorServer.fail("订单已评价");
			order.put("feeScore", c.body.getDoubleValue("feeScore"));
			order.put("serviceScore", c.body.getDoubleValue("serviceScore"));
			return OperatorServer.reply(1, "评价成功", null);
		});

		s.route("siteBagPeriodRuleList", true, c -> {
			JSONObject rule = s.find("bagPeriodRules", "siteId", c.rest);
			if (rule == null) return OperatorServer.fail("该小区暂未开通包月停车");
			JSONObject data = new JSONObject(true);
			data.put("areaMap", rule.getJSONObject("areaMap"));
			data.put("typeMap", rule.getJSONObject("typeMap"));
			return data;
		});
		s.route("siteBagPeriodList", true, c -> {
			JSONArray out = new JSONArray();
			for (Object o : mine(s, c.user, "bagPeriods", "userAccount")) {
				if (c.rest.equals(((JSONObject) o).getString("siteId"))) out.add(o);
			}
			return out;
		});
		s.route("createSiteBagPeriodApply", true, c -> applyBagPeriod(s, c));
		s.route("siteBagPeriodByOrderNo", true, c -> {
			for (Object o : mine(s, c.user, "bagPeriods", "userAccount")) {
				if (c.rest.equals(((JSONObject) o).getString("orderNo"))) return o;
			}
			return OperatorServer.fail("订单不存在");
		});

		s.route("userAssetsToPark", true, c -> mine(s, c.user, "userParks", "mobile"));
		s.route("userAssetsToPile", true, c -> mine(s, c.user, "userPiles", "mobile"));
		s.route("openUserPark", true, c -> {
			JSONObject space = owned(s, c.user, "userParks", c.param("parkCode"));
			String ruleKey = "userParkFeeRule";
			if (space == null) {
				space = owned(s, c.user, "userPiles", c.param("parkCode"));
				ruleKey = "userPileFeeRule";
			}
			if (space == null) return OperatorServer.fail("车位不存在");
			String openType = c.param("openType");
			if (!"0".equals(openType) && !"1".equals(openType)) return OperatorServer.fail("参数错误");
			JSONObject rule = c.body.getJSONObject(ruleKey);
			if (rule != null) space.put(ruleKey, rule);
			if ("1".equals(openType) && space.getJSONObject(ruleKey) == null) return OperatorServer.fail("请先设置收费规则");
			space.put("openType", openType);
			space.put("openDate", "1".equals(openType) ? String.valueOf(System.currentTimeMillis()) : "");
			return OperatorServer.reply(1, "设置成功", space);
		});
		s.route("saveUserParkApply", true, c -> apply(s, c, "parkApplies", true));
		s.route("saveUserPileApply", true, c -> apply(s, c, "pileApplies", false));

		s.route("walletIncome", true, c -> {
			JSONObject data = new JSONObject(true);
			data.put("income", money(c.user.getDoubleValue("withdrawable")));
			data.put("totalIncome", money(c.user.getDoubleValue("totalIncome")));
			return data;
		});
		s.route("walletIncomeDetail", true, c -> mine(s, c.user, "incomeRecords", "mobile"));
		s.route("walletTransfer", true, c -> {
			double amount = c.body.getDoubleValue("money");
			double withdrawable = c.user.getDoubleValue("withdrawable");
			if (amount <= 0) return OperatorServer.fail("提现金额必须大于0");
			if (amount > withdrawable + 1e-9) return OperatorServer.fail("提现金额超过可提现收益");
			c.user.put("withdrawable", Math.round((withdrawable - amount) * 100) / 100.0);
			JSONObject transfer = new JSONObject(true);
			transfer.put("mobile", c.user.getString("mobile"));
			transfer.put("money", amount);
			transfer.put("escrowAccount", c.param("escrowAccount"));
			transfer.put("escrowType", c.param("escrowType"));
			transfer.put("createDate", System.currentTimeMillis());
			s.list("transfers").add(transfer);
			return OperatorServer.reply(1, "提现申请已提交", null);
		});
	}

	/** Sites within "kil" km of lat/lng, nearest first, of the kinds the flags ask for; size 0 is all of them. */
	private static JSONArray sitesNear(OperatorServer s, OperatorServer.Call c) {
		double lat = HomeRoutes.number(c.param("lat"), 30.2741), lng = HomeRoutes.number(c.param("lng"), 120.1551);
		double kil = HomeRoutes.number(c.param("kil"), 25);
		boolean charging = "1".equals(c.param("charging")), parking = "1".equals(c.param("parking"));
		List<JSONObject> found = new ArrayList<>();
		for (Object o : s.list("sites")) {
			// Counts from the piles' and spaces' state, as siteDetailById's.
			JSONObject site = ChargeRoutes.withPiles(s, withSpaces(s, (JSONObject) o));
			String type = site.getString("siteType");
			if ((charging || parking) && !(charging && "1".equals(type) || parking && "2".equals(type))) continue;
			// A fast or slow charge filter keeps the sites with such piles (either one: both).
			boolean fast = "1".equals(c.param("fastCharge")), slow = "1".equals(c.param("slowCharge"));
			if ((fast || slow) && !(fast && site.getIntValue("fastPileNum") > 0 || slow && site.getIntValue("slowPileNum") > 0)) continue;
			if (km(lat, lng, site) > kil) continue;
			found.add(site);
		}
		found.sort((a, b) -> Double.compare(km(lat, lng, a), km(lat, lng, b)));
		int size = (int) HomeRoutes.number(c.param("size"), 0), page = Math.max(1, (int) HomeRoutes.number(c.param("page"), 1));
		JSONArray out = new JSONArray();
		for (int i = size > 0 ? (page - 1) * size : 0; i < found.size() && (size <= 0 || i < page * size); i++) out.add(found.get(i));
		return out;
	}

	static double km(double lat, double lng, JSONObject site) {
		double dLat = Math.toRadians(HomeRoutes.number(site.getString("siteLat"), 0) - lat);
		double dLng = Math.toRadians(HomeRoutes.number(site.getString("siteLng"), 0) - lng) * Math.cos(Math.toRadians(lat));
		return 6371 * Math.hypot(dLat, dLng);
	}

	/** The site with its free and reservable space counts taken from its parking spaces, where it has any. */
	static JSONObject withSpaces(OperatorServer s, JSONObject site) {
		List<JSONObject> parks = parksOf(s, site.getString("siteId"));
		if (!parks.isEmpty()) {
			int free = 0;
			for (JSONObject p : parks) if ("1".equals(p.getString("parkStatus"))) free++;
			site.put("siteParkNum", String.valueOf(parks.size()));
			site.put("freeParkNum", free);
			site.put("canReserveNum", "1".equals(site.getString("reserve")) ? free : 0);
		}
		return site;
	}

	static List<JSONObject> parksOf(OperatorServer s, String siteId) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : s.list("parks")) {
			if (((JSONObject) o).getString("siteId").equals(siteId)) out.add((JSONObject) o);
		}
		return out;
	}

	/** siteDetailById's part for a parking site: its spaces (each with a lock) and their counts. */
	static JSONObject parkingDetail(OperatorServer s, String siteId) {
		JSONArray spaces = new JSONArray();
		int free = 0;
		for (JSONObject p : parksOf(s, siteId)) {
			JSONObject space = new JSONObject(true);
			space.put("siteId", siteId);
			space.put("siteName", p.getString("siteName"));
			space.put("parkCode", p.getString("parkCode"));
			space.put("eqpLockCode", p.getString("parkCode"));
			space.put("eqpLockName", p.getString("parkName"));
			space.put("eqpLockStatus", p.getString("parkStatus"));
			space.put("parkStatus", p.getString("parkStatus"));
			space.put("deviceType", "1");
			space.put("privatePile", "N");
			space.put("version", p.getIntValue("version"));
			spaces.add(space);
			if ("1".equals(p.getString("parkStatus"))) free++;
		}
		JSONObject detail = new JSONObject(true);
		detail.put("parkingDetailsList", spaces);
		detail.put("siteParkNum", spaces.size());
		detail.put("freeParkNum", free);
		detail.put("siteLockParkNum", spaces.size());
		detail.put("freeLockParkNum", free);
		return detail;
	}

	/**
	 * openLock for a parking space, or null when the code names none. The lock of a free space (or
	 * one the user reserved) opens and a parking order starts; opening the lock of the space the
	 * user is parked on lets the car out, which ends the order with its fee to pay.
	 */
	static Object openLock(OperatorServer s, OperatorServer.Call c) {
		String code = c.rest;
		JSONObject own = s.find("userParks", "parkCode", code);
		if (own != null && c.user.getString("mobile").equals(own.getString("mobile"))) return OperatorServer.reply(1, "地锁已打开", null);
		JSONObject park = s.find("parks", "parkCode", code);
		if (park == null) return null;
		for (Object o : s.list("orders")) {
			JSONObject order = (JSONObject) o;
			if ("2".equals(order.getString("type")) && "6".equals(order.getString("orderStatus")) && code.equals(order.getString("parkCode"))
					&& c.user.getString("mobile").equals(order.getString("mobile"))) {
				long end = System.currentTimeMillis();
				double fee = parkingFee(s, park.getString("siteId"), order.getLongValue("orderTime"), end);
				order.put("endTime", end);
				order.put("orderStatus", "2");
				order.put("orderAmount", fee);
				order.put("shouldPayAmount", fee);
				park.put("parkStatus", "1");
				return OperatorServer.reply(1, "地锁已打开，停车结束，请支付停车费" + money(fee) + "元", order);
			}
		}
		JSONObject reserve = null;
		for (Object o : s.list("orders")) {
			JSONObject order = (JSONObject) o;
			if ("3".equals(order.getString("type")) && code.equals(order.getString("parkCode")) && HomeRoutes.isOpen(order)
					&& c.user.getString("mobile").equals(order.getString("mobile"))) reserve = order;
		}
		if (!"1".equals(park.getString("parkStatus")) && reserve == null) return OperatorServer.fail("车位已被占用");
		if (reserve != null) {
			reserve.put("status", "2");
			reserve.put("finished", "1");
		}
		JSONObject site = s.find("sites", "siteId", park.getString("siteId"));
		JSONObject order = new JSONObject(true);
		order.put("orderNo", "PK" + System.currentTimeMillis() + (++serial));
		order.put("type", "2");
		order.put("mobile", c.user.getString("mobile"));
		order.put("orderStatus", "6");
		order.put("payStatus", "0");
		order.put("siteId", park.getString("siteId"));
		order.put("siteName", site == null ? park.getString("siteName") : site.getString("siteName"));
		order.put("siteLat", site == null ? null : site.getString("siteLat"));
		order.put("siteLng", site == null ? null : site.getString("siteLng"));
		order.put("parkCode", code);
		order.put("plateNo", c.user.getString("plateNo"));
		order.put("orderTime", System.currentTimeMillis());
		order.put("orderAmount", 0);
		order.put("shouldPayAmount", 0);
		s.list("orders").add(order);
		park.put("parkStatus", "2");
		park.put("version", park.getIntValue("version") + 1);
		return OperatorServer.reply(1, "地锁已打开，停车开始计费", order);
	}

	/** Each started hour at the site's parking price, within its minimum and 24-hour maximum. */
	static double parkingFee(OperatorServer s, String siteId, long start, long end) {
		JSONObject site = s.find("sites", "siteId", siteId);
		double price = 0, min = 0, max = Double.MAX_VALUE;
		if (site != null && site.getJSONArray("pcList") != null) {
			for (Object o : site.getJSONArray("pcList")) {
				if ("2".equals(((JSONObject) o).getString("type"))) price = ((JSONObject) o).getDoubleValue("unitPrice");
			}
		}
		if (site != null && site.getJSONObject("feeRuleLimitTwo") != null) {
			min = site.getJSONObject("feeRuleLimitTwo").getDoubleValue("minimumFee");
			max = site.getJSONObject("feeRuleLimitTwo").getDoubleValue("maximumFee");
		}
		long hours = Math.max(1, (end - start + HOUR - 1) / HOUR);
		long days = hours / 24;
		double fee = days * max + Math.min(max, (hours % 24) * price);
		return Math.max(min, fee);
	}

	/**
	 * payForCharge for a parking order (orderNo of a type "2" order) or a monthly period (siteId and
	 * plateNo); null when the request is neither. The balance pays at once; WeChat and Alipay get
	 * their pay parameters and the order stays unpaid until they report back.
	 */
	static Object pay(OperatorServer s, OperatorServer.Call c) {
		JSONObject order = null, period = null;
		double amount;
		if (c.param("orderNo") != null) {
			order = order(s, c.user, c.param("orderNo"));
			if (order == null || !"2".equals(order.getString("type"))) return null;
			if (!"0".equals(order.getString("payStatus"))) return OperatorServer.fail("订单已支付");
			if ("6".equals(order.getString("orderStatus"))) return OperatorServer.fail("停车尚未结束");
			amount = order.getDoubleValue("shouldPayAmount");
		} else if (c.param("eqpCode") == null && c.param("plateNo") != null) {
			for (Object o : mine(s, c.user, "bagPeriods", "userAccount")) {
				JSONObject p = (JSONObject) o;
				if (p.getString("siteId").equals(c.param("siteId")) && p.getString("plateNo").equals(c.param("plateNo"))
						&& "2".equals(p.getString("applyStatus")) && "0".equals(p.getString("payStatus"))) period = p;
			}
			if (period == null) return OperatorServer.fail("没有待缴费的包月申请");
			amount = period.getDoubleValue("money");
		} else {
			return null;
		}
		String no = order != null ? order.getString("orderNo") : period.getString("orderNo");
		String channel = c.param("channelId");
		if (channel != null) return payParams(channel, no, amount);
		double balance = c.user.getDoubleValue("balance");
		if (balance + 1e-9 < amount) return OperatorServer.fail("余额不足，请先充值");
		c.user.put("balance", Math.round((balance - amount) * 100) / 100.0);
		long now = System.currentTimeMillis();
		if (order != null) {
			// Parking orders count as paid with status "2" (the order list opens their detail then).
			order.put("payStatus", "2");
			order.put("payMode", "0");
			order.put("paidAmount", amount);
			order.put("shouldPayAmount", 0);
			order.put("orderStatus", "3");
			order.put("finished", "1");
			return OperatorServer.reply(1, "支付成功", order);
		}
		period.put("payStatus", "1");
		period.put("applyStatus", "5");
		period.put("examineDate", now);
		period.put("expireDate", now + period.getIntValue("time") * MONTH);
		// The paid period is also an order of type "4" in the user's order list.
		JSONObject paid = new JSONObject(true);
		paid.put("orderNo", period.getString("orderNo"));
		paid.put("type", "4");
		paid.put("mobile", c.user.getString("mobile"));
		paid.put("siteId", period.getString("siteId"));
		paid.put("siteName", period.getString("siteName"));
		paid.put("plateNo", period.getString("plateNo"));
		paid.put("orderStatus", "3");
		paid.put("payStatus", "2");
		paid.put("payMode", "0");
		paid.put("orderTime", now);
		paid.put("orderAmount", amount);
		paid.put("paidAmount", amount);
		paid.put("finished", "1");
		s.list("orders").add(paid);
		return OperatorServer.reply(1, "支付成功", period);
	}

	static JSONObject payParams(String channel, String orderNo, double amount) {
		JSONObject data = new JSONObject(true);
		if ("WX_APP".equals(channel)) {
			JSONObject wx = new JSONObject(true);
			// In this stub the app id and merchant id are fixed, the prepay id is just the order
			// number with a prefix, and the sign is the hex Java hash of the order number and
			// amount. In WeChat Pay, the prepay id comes from WeChat's own order call and the sign
			// is computed with the merchant's key.
			wx.put("appid", "wx0000000000000000");
			wx.put("partnerid", "1900000000");
			wx.put("prepayid", "wx" + orderNo);
			wx.put("noncestr", Long.toHexString(System.nanoTime()));
			wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			wx.put("sign", Integer.toHexString((orderNo + amount).hashCode()));
			data.put("payParams", wx);
		} else {
			// The Alipay order string in this stub holds only the trade number, amount and
			// subject, with no app id, method or sign. The Alipay app needs a signed order string
			// to start a payment.
			data.put("payParams", "out_trade_no=" + orderNo + "&total_amount=" + money(amount) + "&subject=parking");
		}
		return data;
	}

	private static Object applyBagPeriod(OperatorServer s, OperatorServer.Call c) {
		JSONObject rule = s.find("bagPeriodRules", "siteId", c.param("siteId"));
		if (rule == null) return OperatorServer.fail("该小区暂未开通包月停车");
		String plateNo = c.param("plateNo"), time = c.param("time"), area = c.param("area");
		if (plateNo == null || plateNo.isEmpty()) return OperatorServer.fail("请选择车辆");
		boolean mineCar = false;
		for (Object o : mine(s, c.user, "userCars", "mobile")) mineCar |= plateNo.equals(((JSONObject) o).getString("carNum"));
		if (!mineCar) return OperatorServer.fail("请选择您名下的车辆");
		if (time == null || !rule.getJSONObject("typeMap").containsKey(time)) return OperatorServer.fail("请选择包月时长");
		if (area == null || !rule.getJSONObject("areaMap").containsKey(area)) return OperatorServer.fail("请选择停车区域");
		for (Object o : mine(s, c.user, "bagPeriods", "userAccount")) {
			JSONObject p = (JSONObject) o;
			if (plateNo.equals(p.getString("plateNo")) && p.getString("siteId").equals(c.param("siteId"))
					&& ("0".equals(p.getString("payStatus")) || p.getLongValue("expireDate") > System.currentTimeMillis())) {
				return OperatorServer.fail("该车辆已有包月申请");
			}
		}
		JSONObject period = new JSONObject(true);
		period.put("orderNo", "BP" + System.currentTimeMillis() + (++serial));
		period.put("userAccount", c.user.getString("mobile"));
		period.put("siteId", c.param("siteId"));
		period.put("siteName", c.param("siteName"));
		period.put("plateNo", plateNo);
		period.put("name", c.param("name"));
		period.put("mobile", c.param("mobile"));
		period.put("house", c.param("house"));
		period.put("time", time);
		period.put("timeRemark", rule.getJSONObject("typeMap").getString(time));
		period.put("area", area);
		period.put("areaRemark", rule.getJSONObject("areaMap").getString(area));
		period.put("fixedPark", c.param("fixedPark"));
		period.put("requirement", c.param("requirement"));
		period.put("money", rule.getJSONObject("monthPrice").getDoubleValue(area) * Integer.parseInt(time));
		period.put("createDate", System.currentTimeMillis());
		// The stand-in's operator approves at once: the period waits for payment.
		period.put("applyStatus", "2");
		period.put("payStatus", "0");
		s.list("bagPeriods").add(period);
		return OperatorServer.reply(1, "申请已通过，请缴费", null);
	}

	private static Object apply(OperatorServer s, OperatorServer.Call c, String list, boolean needsAddress) {
		String contacts = c.param("contacts"), mobile = c.param("mobile"), address = c.param("address");
		if (contacts == null || contacts.isEmpty()) return OperatorServer.fail("请输入联系人");
		if (mobile == null || !mobile.matches("1\\d{10}")) return OperatorServer.fail("手机号格式不正确");
		if (needsAddress && (address == null || address.isEmpty())) return OperatorServer.fail("请输入地址");
		JSONObject apply = new JSONObject(true);
		apply.put("userAccount", c.user.getString("mobile"));
		apply.put("contacts", contacts);
		apply.put("mobile", mobile);
		apply.put("address", address);
		apply.put("createDate", System.currentTimeMillis());
		s.list(list).add(apply);
		return OperatorServer.reply(1, "申请已提交", null);
	}

	/** The user's records in a state list, by the field naming their owner. */
	static JSONArray mine(OperatorServer s, JSONObject user, String list, String field) {
		JSONArray out = new JSONArray();
		for (Object o : s.list(list)) {
			if (user.getString("mobile").equals(((JSONObject) o).getString(field))) out.add(o);
		}
		return out;
	}

	static JSONObject owned(OperatorServer s, JSONObject user, String list, String parkCode) {
		for (Object o : mine(s, user, list, "mobile")) {
			if (((JSONObject) o).getString("parkCode").equals(parkCode)) return (JSONObject) o;
		}
		return null;
	}

	static JSONObject order(OperatorServer s, JSONObject user, String orderNo) {
		for (Object o : mine(s, user, "orders", "mobile")) {
			if (((JSONObject) o).getString("orderNo").equals(orderNo)) return (JSONObject) o;
		}
		return null;
	}

	static String money(double v) {
		return String.format(java.util.Locale.ROOT, "%.2f", v);
	}
}
