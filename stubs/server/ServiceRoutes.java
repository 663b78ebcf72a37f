// Part of the operator server stand-in: the paths of one area of the app.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/** The server stand-in's paths for service and community (community, property posts, repair, feedback, push messages, ads, user cars). */
class ServiceRoutes {
	/** A bulletin page holds this many posts. */
	static final int PAGE_SIZE = 10;
	/** Business ads further than this from the asked position are left out. */
	static final double NEAR_KM = 5;
	/** A plate: province abbreviation, a letter, then five or six letters/digits. */
	static final Pattern PLATE = Pattern.compile("^[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{4,5}[A-Z0-9\\u4e00-\\u9fa5]$");

	static void register(OperatorServer s) {
		s.route("communityListByName", false, c -> {
			String name = c.param("communityName") == null ? "" : c.param("communityName").trim().toLowerCase();
			JSONArray out = new JSONArray();
			for (Object o : s.list("communities")) {
				if (((JSONObject) o).getString("communityName").toLowerCase().contains(name)) out.add(o);
			}
			return out;
		});
		s.route("communityById", true, c -> {
			JSONObject community = s.find("communities", "communityId", c.rest);
			return community == null ? OperatorServer.fail("小区不存在") : community;
		});
		s.route("communityBulletin", true, c -> {
			int page = Math.max(1, (int) number(c.param("page"), 1));
			JSONArray posts = new JSONArray();
			for (Object o : s.list("posts")) {
				JSONObject p = (JSONObject) o;
				if (p.getString("communityId").equals(c.param("communityId")) && "1".equals(p.getString("bulltinStatus"))) posts.add(p);
			}
			posts.sort((a, b) -> ((JSONObject) b).getString("createDate").compareTo(((JSONObject) a).getString("createDate")));
			JSONArray out = new JSONArray();
			for (int i = (page - 1) * PAGE_SIZE; i < Math.min(posts.size(), page * PAGE_SIZE); i++) out.add(posts.get(i));
			return out;
		});
		s.route("updateUserPreferenceByCommunity", true, c -> {
			JSONObject community = s.find("communities", "communityId", c.param("communityId"));
			if (community == null) return OperatorServer.fail("小区不存在");
			JSONObject preference = c.user.getJSONObject("userPreference");
			preference.put("communityId", community.getString("communityId"));
			preference.put("communityName", community.getString("communityName"));
			return OperatorServer.reply(1, "小区设置成功", community);
		});
		s.route("saveRepair", true, c -> {
			if (s.find("communities", "communityId", c.param("communityId")) == null) return OperatorServer.fail("请先选择小区");
			if (empty(c.param("roomNumber")) || empty(c.param("remarks"))) return OperatorServer.fail("请填写房号和报修内容");
			JSONObject repair = new JSONObject(true);
			repair.put("repairId", "RP" + (s.list("repairs").size() + 1));
			repair.put("mobile", c.user.getString("mobile"));
			repair.put("communityId", c.param("communityId"));
			repair.put("communityName", c.param("communityName"));
			repair.put("roomNumber", c.param("roomNumber"));
			repair.put("remarks", c.param("remarks"));
			repair.put("status", "0");
			s.list("repairs").add(repair);
			return OperatorServer.reply(1, "报修已提交，物业会尽快处理", null);
		});
		s.route("addMessage", false, c -> {
			if (empty(c.param("msgBody"))) return OperatorServer.fail("请填写反馈内容");
			JSONObject feedback = new JSONObject(true);
			feedback.put("mobile", c.user == null ? "" : c.user.getString("mobile"));
			feedback.put("msgBody", c.param("msgBody"));
			feedback.put("createDate", System.currentTimeMillis());
			s.list("feedbacks").add(feedback);
			return OperatorServer.reply(1, "感谢您的反馈", null);
		});
		s.route("messagePushList", true, c -> {
			JSONArray out = new JSONArray();
			for (Object o : s.list("messages")) {
				JSONObject m = (JSONObject) o;
				if ("all".equals(m.getString("platform")) || m.getString("platform").equalsIgnoreCase(c.rest)) out.add(m);
			}
			out.sort((a, b) -> ((JSONObject) b).getString("createDate").compareTo(((JSONObject) a).getString("createDate")));
			return out;
		});
		s.route("adsList", false, c -> {
			JSONArray out = new JSONArray();
			String lat = c.param("lat"), lng = c.param("lng");
			if (empty(lat) || empty(lng)) return out;
			for (Object o : s.list("ads")) {
				JSONObject ad = (JSONObject) o;
				if (!"business".equals(ad.getString("position"))) continue;
				if (km(number(lat, 0), number(lng, 0), ad.getDoubleValue("lat"), ad.getDoubleValue("lng")) > NEAR_KM) continue;
				JSONObject item = (JSONObject) ad.clone();
				item.put("createDate", String.valueOf(millis(ad.getString("createDate"))));
				out.add(item);
			}
			return out;
		});
		s.route("userCarList", true, c -> cars(s, c.user));
		s.route("addUserCar", true, c -> {
			String carNum = c.param("carNum");
			if (carNum == null || !PLATE.matcher(carNum).matches()) return OperatorServer.fail("车牌号格式不正确");
			if (carOf(s, c.user, "carNum", carNum) != null) return OperatorServer.fail("该车辆已添加");
			boolean first = cars(s, c.user).isEmpty();
			JSONObject car = new JSONObject(true);
			car.put("carId", "UC" + System.nanoTime());
			car.put("mobile", c.user.getString("mobile"));
			car.put("carNum", carNum);
			car.put("carType", c.param("carType"));
			car.put("default", false);
			s.list("userCars").add(car);
			if (first || "1".equals(c.param("isDefault"))) makeDefault(s, c.user, car);
			return OperatorServer.reply(1, "添加成功", car);
		});
		s.route("updateUserCarFlag", true, c -> {
			JSONObject car = carOf(s, c.user, "carId", c.param("carId"));
			if (car == null) return OperatorServer.fail("车辆不存在");
			makeDefault(s, c.user, car);
			return OperatorServer.reply(1, "已设为默认车辆", car);
		});
		s.route("updateUserCar", true, c -> {
			JSONObject car = carOf(s, c.user, "carId", c.param("carId"));
			if (car == null) return OperatorServer.fail("车辆不存在");
			String carNum = c.param("carNum");
			if (carNum == null || !PLATE.matcher(carNum).matches()) return OperatorServer.fail("车牌号格式不正确");
			JSONObject same = carOf(s, c.user, "carNum", carNum);
			if (same != null && same != car) return OperatorServer.fail("该车辆已添加");
			car.put("carNum", carNum);
			car.put("carType", c.param("carType"));
			if (car.getBooleanValue("default")) c.user.put("plateNo", carNum);
			return OperatorServer.reply(1, "修改成功", car);
		});
		s.route("deleteUserCar", true, c -> {
			JSONObject car = carOf(s, c.user, "carId", c.rest);
			if (car == null) return OperatorServer.fail("车辆不存在");
			s.list("userCars").remove(car);
			if (!car.getBooleanValue("default")) return OperatorServer.reply(1, "删除成功", null);
			c.user.put("plateNo", "");
			return OperatorServer.reply(1, "默认车辆已删除，请重新设置默认车辆", null);
		});
	}

	private static double number(String text, double fallback) {
		try {
			return Double.parseDouble(text);
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	private static boolean empty(String text) {
		return text == null || text.trim().isEmpty();
	}

	private static JSONArray cars(OperatorServer s, JSONObject user) {
		JSONArray out = new JSONArray();
		for (Object o : s.list("userCars")) {
			if (user.getString("mobile").equals(((JSONObject) o).getString("mobile"))) out.add(o);
		}
		return out;
	}

	private static JSONObject carOf(OperatorServer s, JSONObject user, String field, String value) {
		for (Object o : cars(s, user)) {
			if (((JSONObject) o).getString(field).equals(value)) return (JSONObject) o;
		}
		return null;
	}

	/** One default car per user; its plate is the user's plate. */
	private static void makeDefault(OperatorServer s, JSONObject user, JSONObject car) {
		for (Object o : cars(s, user)) ((JSONObject) o).put("default", o == car);
		user.put("plateNo", car.getString("carNum"));
	}

	private static long millis(String date) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
	}

	/** Great-circle distance in kilometres. */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}
}
