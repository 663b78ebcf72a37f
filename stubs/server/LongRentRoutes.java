// Part of the operator server stand-in: the paths of one area of the app.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;

/**
 * The server stand-in's paths for long-term rental (packages, lease, pay, car use, long-rent orders).
 * Long-rent orders live in state "longRentOrders" with a "status": 0 unpaid, 1 and 2 waiting for
 * pick-up, 3 in use, 4 returned, 5 cancelled. A package of "longRentPackages" lasts months × 30 days
 * at months × monthPrice, plus the car and violation deposits.
 */
class LongRentRoutes {
	private static final long DAY = 24 * 60 * 60 * 1000L;

	static void register(OperatorServer s) {
		s.route("longRentCarTypeList", false, c -> {
			JSONArray out = new JSONArray();
			for (Object o : s.list("carTypes")) {
				JSONObject type = (JSONObject) ((JSONObject) o).clone();
				Integer min = null;
				for (Object p : packages(s, type.getString("carTypeId"))) {
					int price = ((JSONObject) p).getIntValue("monthPrice");
					if (min == null || price < min) min = price;
				}
				if (min == null) continue;
				type.put("minPrice", min);
				out.add(type);
			}
			return out;
		});
		s.route("longRentChargeListUrl", false, c -> {
			if (s.find("carTypes", "carTypeId", c.rest) == null) return OperatorServer.fail("车型不存在");
			JSONArray out = new JSONArray();
			for (Object p : packages(s, c.rest)) out.add(charge((JSONObject) p));
			return out;
		});
		s.route("longRentOrderUrl", true, c -> createOrder(s, c));
		s.route("payLongRentOrder", true, c -> {
			JSONObject order = mine(s, c, c.rest);
			if (order == null || !"0".equals(order.getString("status"))) return OperatorServer.fail("订单不存在或已支付");
			String channel = c.param("channelId");
			String paymentNo = "P" + order.getString("orderNo") + "-" + (order.getIntValue("payAttempts") + 1);
			JSONObject data = new JSONObject(true);
			if ("WX_APP".equals(channel)) {
				JSONObject wx = new JSONObject(true);
				wx.put("appid", "wx-stand-in");
				wx.put("partnerid", "1900000001");
				wx.put("prepayid", "wx" + paymentNo);
				wx.put("noncestr", Long.toHexString(System.nanoTime()));
				wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
				wx.put("sign", Integer.toHexString(paymentNo.hashCode()));
				wx.put("paymentNo", paymentNo);
				data.put("payParams", wx);
			} else if ("ALIPAY_MOBILE".equals(channel)) {
				data.put("payParams", "out_trade_no=" + paymentNo + "&total_amount=" + order.getIntValue("feeTotal"));
			} else {
				return OperatorServer.fail("不支持的支付方式");
			}
			// The payment stays pending: the billing stand-ins never report it paid.
			order.put("payAttempts", order.getIntValue("payAttempts") + 1);
			order.put("paymentNo", paymentNo);
			return data;
		});
		s.route("longRentOrderPage", true, c -> {
			int pageNum = Math.max(1, number(c.param("pageNum"), 1)), pageSize = Math.max(1, number(c.param("pageSize"), 10));
			JSONArray all = new JSONArray();
			for (Object o : s.list("longRentOrders")) {
				if (c.user.getString("mobile").equals(((JSONObject) o).getString("mobile"))) all.add(o);
			}
			all.sort(Comparator.comparingLong(o -> -((JSONObject) o).getLongValue("createDate")));
			JSONArray page = new JSONArray();
			for (int i = (pageNum - 1) * pageSize; i < Math.min(all.size(), pageNum * pageSize); i++) page.add(all.get(i));
			return page;
		});
		s.route("longRentOrderDetail", true, c -> {
			JSONObject order = mine(s, c, c.rest);
			return order == null ? OperatorServer.fail("订单不存在") : order;
		});
		s.route("queryUsingLongRentCar", true, c -> {
			for (Object o : s.list("longRentOrders")) {
				JSONObject order = (JSONObject) o;
				if (c.user.getString("mobile").equals(order.getString("mobile")) && "3".equals(order.getString("status"))) {
					return withCar(s, order);
				}
			}
			return OperatorServer.fail("没有用车中的长租订单");
		});
		s.route("longRentCarUnlock", true, c -> command(s, c, "doorStatus", "open", "开门指令已下发"));
		s.route("longRentCarLock", true, c -> command(s, c, "doorStatus", "locked", "锁门指令已下发"));
		s.route("longRentCarFind", true, c -> command(s, c, "findCount", null, "寻车指令已下发"));
	}

	private static JSONArray packages(OperatorServer s, String carTypeId) {
		JSONArray out = new JSONArray();
		for (Object o : s.list("longRentPackages")) {
			if (((JSONObject) o).getString("carTypeId").equals(carTypeId)) out.add(o);
		}
		return out;
	}

	/** A package as the lease screen reads it (LongRentChargeEntity). */
	private static JSONObject charge(JSONObject p) {
		JSONObject c = new JSONObject(true);
		c.put("strategyId", p.getString("chargeId"));
		c.put("rentTerm", p.getIntValue("months") * 30);
		c.put("rentPrice", p.getIntValue("months") * p.getIntValue("monthPrice"));
		c.put("carDeposit", p.getIntValue("carDeposit"));
		c.put("violationDeposit", p.getIntValue("violationDeposit"));
		return c;
	}

	private static JSONObject createOrder(OperatorServer s, OperatorServer.Call c) {
		JSONObject user = c.user;
		String auth = user.getString("identityAuthenticateStatus");
		if ("0".equals(auth)) return OperatorServer.reply(-2011, "身份信息审核中", null);
		if ("2".equals(auth)) return OperatorServer.reply(-2012, "身份认证未通过，请重新认证", null);
		if ("3".equals(auth)) return OperatorServer.reply(-2015, "驾驶证已过期，请重新认证", null);
		if (!"1".equals(auth)) return OperatorServer.reply(-2010, "请先完成身份认证", null);
		JSONObject p = s.find("longRentPackages", "chargeId", c.param("strategyId"));
		if (p == null) return OperatorServer.fail("请选择租期套餐");
		String parentId = c.param("parentId");
		JSONObject parent = parentId == null ? null : mine(s, c, parentId);
		if (parentId != null && (parent == null || !"3".equals(parent.getString("status")))) {
			return OperatorServer.fail("续租的订单不在用车中");
		}
		if (parent == null) {
			for (Object o : s.list("longRentOrders")) {
				JSONObject j = (JSONObject) o;
				if (user.getString("mobile").equals(j.getString("mobile")) && java.util.Arrays.asList("1", "2", "3").contains(j.getString("status"))) {
					return OperatorServer.reply(-2014, "有待取车或用车中的长租订单", null);
				}
			}
		}
		long begin = parent != null ? parent.getLongValue("applyUseEndDate") : number(c.param("applyUseBeginDate"), 0L);
		if (begin < System.currentTimeMillis() - 15 * 60 * 1000L) return OperatorServer.fail("取车时间已过，请重新选择");
		JSONObject type = s.find("carTypes", "carTypeId", p.getString("carTypeId"));
		JSONObject order = charge(p);
		if (parent != null) {
			// A renewal keeps the deposits already held for the parent order.
			order.put("carDeposit", 0);
			order.put("violationDeposit", 0);
			order.put("parentId", parentId);
		}
		order.put("orderNo", "LR" + (System.currentTimeMillis() % 100000000) + s.list("longRentOrders").size());
		order.put("mobile", user.getString("mobile"));
		order.put("userAccount", user.getString("userAccount"));
		order.put("status", "0");
		order.put("carTypeId", type.getString("carTypeId"));
		order.put("carBrandName", type.getString("carBrandName"));
		order.put("carTypeName", type.getString("carTypeName"));
		order.put("carImages", type.getString("carImages"));
		order.put("feeTotal", order.getIntValue("rentPrice") + order.getIntValue("carDeposit") + order.getIntValue("violationDeposit"));
		order.put("applyUseBeginDate", begin);
		order.put("applyUseEndDate", begin + order.getIntValue("rentTerm") * DAY);
		order.put("createDate", System.currentTimeMillis());
		order.put("alreadyPayAmount", 0);
		s.list("longRentOrders").add(order);
		return OperatorServer.ok(order);
	}

	/** The in-use order with its car and car type, as the car screen reads it (Order). */
	static JSONObject withCar(OperatorServer s, JSONObject order) {
		JSONObject view = (JSONObject) order.clone();
		JSONObject car = s.find("cars", "carId", order.getString("carId"));
		JSONObject type = s.find("carTypes", "carTypeId", order.getString("carTypeId"));
		if (car != null) {
			view.put("carNum", car.getString("plateNo"));
			view.put("plateNo", car.getString("plateNo"));
			view.put("surplusElectricity", car.getString("surplusElectricity"));
			view.put("surplusMileage", car.getString("surplusMileage"));
			for (String k : new String[]{"terminalEqpNo", "bluetooth", "bluetoothAddr", "bluetoothPwd"}) view.put(k, car.getString(k));
			view.put("serviceUuid", "2af0");
			view.put("carSecretKeyGen", Integer.toHexString((order.getString("orderNo") + car.getString("carId")).hashCode()));
			JSONObject site = s.find("rentSites", "siteId", car.getString("siteId"));
			if (site != null) {
				view.put("carLatitude", site.getString("latitude"));
				view.put("carLongitude", site.getString("longitude"));
			}
		}
		if (type != null) {
			for (String k : new String[]{"carLoad", "ratedTotalMileage", "supportQuickCharge", "supportSlowCharge"}) {
				view.put(k, type.get(k));
			}
		}
		view.put("useEndDate", order.getLongValue("applyUseEndDate"));
		return view;
	}

	/** Sends a door or find command to the car of the user's in-use order. */
	private static JSONObject command(OperatorServer s, OperatorServer.Call c, String field, String value, String msg) {
		JSONObject order = mine(s, c, c.rest);
		if (order == null || !"3".equals(order.getString("status"))) return OperatorServer.fail("订单不在用车中");
		order.put(field, value != null ? value : order.getIntValue(field) + 1);
		return OperatorServer.reply(1, msg, null);
	}

	private static JSONObject mine(OperatorServer s, OperatorServer.Call c, String orderNo) {
		JSONObject order = s.find("longRentOrders", "orderNo", orderNo);
		return order != null && c.user.getString("mobile").equals(order.getString("mobile")) ? order : null;
	}

	private static int number(String text, int fallback) {
		try {
			return Integer.parseInt(text);
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	private static long number(String text, long fallback) {
		try {
			return Long.parseLong(text);
		} catch (RuntimeException e) {
			return fallback;
		}
	}
}
