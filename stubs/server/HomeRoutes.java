// Part of the operator server stand-in: the paths of one area of the app.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** The server stand-in's paths for the start path (splash ad, popup push, home list, head orders). */
class HomeRoutes {
	static void register(OperatorServer s) {
		s.route("homepageAds", false, c -> s.state.getJSONObject("splashAd"));
		s.route("popupPush", false, c -> s.state.getJSONObject("popupPush"));
		s.route("homeListV3", false, c -> homeList(s, c));
		s.route("headOrders", true, c -> {
			JSONArray open = openOrders(s, c.user, "orders");
			return open.isEmpty() ? OperatorServer.fail("no current order") : open.get(open.size() - 1);
		});
	}

	/** An order is the user's current one until it is finished (and, where payable, paid). */
	static boolean isOpen(JSONObject o) {
		return !"1".equals(o.getString("finished"));
	}

	static JSONArray openOrders(OperatorServer s, JSONObject user, String list) {
		JSONArray out = new JSONArray();
		if (user == null) return out;
		for (Object o : s.list(list)) {
			JSONObject j = (JSONObject) o;
			if (user.getString("mobile").equals(j.getString("mobile")) && isOpen(j)) out.add(j);
		}
		return out;
	}

	private static JSONObject homeList(OperatorServer s, OperatorServer.Call c) {
		double lat = number(c.param("lat"), 30.2741), lng = number(c.param("lng"), 120.1551);
		JSONObject data = new JSONObject(true);
		data.put("isOrderShareGiveCoupon", s.state.getJSONObject("rentShare").getString("giveCoupon"));
		JSONObject user = c.user;
		if (user != null) {
			JSONObject status = new JSONObject(true);
			status.put("userAuthStatus", user.getString("identityAuthenticateStatus"));
			status.put("refusedReason", "");
			status.put("refusedReasonDesc", "");
			status.put("depositPayStatus", user.getString("depositPayStatus"));
			status.put("depositAmount", user.getDoubleValue("depositAmount"));
			data.put("userStatus", status.toJSONString());
		} else {
			data.put("userStatus", "");
		}
		data.put("userParkList", mine(s, user, "userParks"));
		data.put("userPileList", mine(s, user, "userPiles"));
		JSONArray ads = new JSONArray();
		for (Object o : s.list("ads")) {
			if ("banner".equals(((JSONObject) o).getString("position"))) ads.add(o);
		}
		data.put("adsList", ads);
		JSONObject nearest = new JSONObject(true);
		JSONObject chargeSite = nearestSite(s.list("sites"), "siteType", "1", "siteLat", "siteLng", lat, lng);
		nearest.put("chargeSite", chargeSite == null ? null : ChargeRoutes.withPiles(s, ParkRoutes.withSpaces(s, chargeSite)));
		nearest.put("rentSite", nearestSite(s.list("rentSites"), null, null, "latitude", "longitude", lat, lng));
		data.put("nearestSite", nearest);
		// The order rows read the car's plate, charge and range: the orders go out with their car's fields.
		JSONArray rentOrders = new JSONArray();
		for (Object o : openOrders(s, user, "rentOrders")) rentOrders.add(RentRoutes.orderView(s, user, (JSONObject) o, System.currentTimeMillis()));
		data.put("rentOrdersList", rentOrders);
		data.put("ordersList", openOrders(s, user, "orders"));
		for (Object o : openOrders(s, user, "longRentOrders")) {
			// Only a long-rent car in use (status 3) shows on the home tab.
			if ("3".equals(((JSONObject) o).getString("status"))) data.put("longRentUsingOrder", LongRentRoutes.withCar(s, (JSONObject) o));
		}
		return OperatorServer.ok(data);
	}

	private static JSONArray mine(OperatorServer s, JSONObject user, String list) {
		JSONArray out = new JSONArray();
		if (user == null) return out;
		for (Object o : s.list(list)) {
			if (user.getString("mobile").equals(((JSONObject) o).getString("mobile"))) out.add(o);
		}
		return out;
	}

	private static JSONObject nearestSite(JSONArray sites, String typeKey, String type, String latKey, String lngKey, double lat, double lng) {
		JSONObject best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Object o : sites) {
			JSONObject site = (JSONObject) o;
			if (typeKey != null && !type.equals(site.getString(typeKey))) continue;
			double d = Math.hypot(number(site.getString(latKey), 0) - lat, number(site.getString(lngKey), 0) - lng);
			if (d < bestDistance) {
				bestDistance = d;
				best = site;
			}
		}
		return best;
	}

	static double number(String text, double fallback) {
		try {
			return Double.parseDouble(text);
		} catch (RuntimeException e) {
			return fallback;
		}
	}
}
