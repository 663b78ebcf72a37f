// Part of the operator server stand-in: the paths of one area of the app.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The server stand-in's paths for short-term rental (rental sites, cars, rental orders, photos, return, settlement, violations).
 * Rental orders live in state "rentOrders" in the shape the app reads as CarInfoRent, with the renter's "mobile" and
 * "finished" ("1" once paid) beside it. Order status: "6" in use, "8" returned and waiting for payment, "10" paid.
 * Fees follow the car type's "rentPrice": nothing within the first 2 minutes, then the minute price from the start
 * (at least the start price, at most the day price per day) plus the km price and the insurance the renter chose.
 */
class RentRoutes {
	static final List<String> PHOTO_PARTS = Arrays.asList("leftRearview", "leftFrontSide", "leftFrontWheel", "leftCarDoor",
			"leftBackWheel", "leftBackSide", "frontBumper", "bonnet", "inside", "truckLid", "backBumper", "rightRearview",
			"rightFrontSide", "rightFrontWheel", "rightCarDoor", "rightBackWheel", "rightBackSide");

	static void register(OperatorServer s) {
		s.route("rentSiteList", false, c -> sitePage(s, c));
		s.route("rentSiteListByName", false, c -> {
			String key = c.rest.toLowerCase();
			JSONArray out = new JSONArray();
			for (Object o : s.list("rentSites")) {
				JSONObject site = (JSONObject) o;
				if (!key.isEmpty() && (site.getString("name").toLowerCase().contains(key) || site.getString("address").toLowerCase().contains(key))) {
					out.add(siteView(s, site, null));
				}
			}
			return out;
		});
		s.route("rentSiteInfoById", false, c -> {
			JSONObject site = s.find("rentSites", "siteId", c.rest);
			if (site == null) return OperatorServer.fail("站点不存在");
			List<String> types = types(c.query.get("carTypeList"));
			JSONObject view = siteView(s, site, types);
			JSONArray cars = new JSONArray();
			for (Object o : s.list("cars")) {
				JSONObject car = (JSONObject) o;
				if (site.getString("siteId").equals(car.getString("siteId")) && "1".equals(car.getString("status"))
						&& (types == null || types.contains(car.getString("carTypeId")))) cars.add(carView(s, car));
			}
			view.put("siteCarList", cars);
			return view;
		});
		s.route("findOperationCarType", false, c -> {
			JSONArray out = new JSONArray();
			for (Object o : s.list("carTypes")) {
				JSONObject type = (JSONObject) o;
				JSONObject view = new JSONObject(true);
				view.put("id", type.getString("carTypeId"));
				view.put("carTypeName", type.getString("carTypeName"));
				view.put("carImages", type.getString("carImages"));
				JSONObject brand = new JSONObject(true);
				brand.put("carBrandName", type.getString("carBrandName"));
				view.put("carBrand", brand);
				out.add(view);
			}
			return out;
		});
		s.route("canRentCar", true, c -> {
			JSONObject refused = refusal(s, c.user, c.param("carId"));
			return refused != null ? refused : OperatorServer.ok(null);
		});
		s.route("getNotification", true, c -> {
			for (Object o : s.list("rentNotices")) {
				JSONObject note = (JSONObject) o;
				if (note.getString("noteType").equals(c.param("noteType")) && !acknowledged(s, c.user, note.getString("noteId"))) return note;
			}
			return OperatorServer.fail("没有新的公告");
		});
		s.route("addUserNotification", true, c -> {
			String noteId = c.param("noteId");
			if (s.find("rentNotices", "noteId", noteId) == null) return OperatorServer.fail("公告不存在");
			if (!acknowledged(s, c.user, noteId)) {
				JSONObject ack = new JSONObject(true);
				ack.put("mobile", c.user.getString("mobile"));
				ack.put("noteId", noteId);
				s.list("userNotifications").add(ack);
			}
			return OperatorServer.ok(null);
		});
		s.route("confirmUseCar", true, c -> {
			JSONObject refused = refusal(s, c.user, c.param("carId"));
			if (refused != null) return refused;
			return startOrder(s, c.user, s.find("cars", "carId", c.param("carId")), c.body.getBooleanValue("checkInsurance"), c.param("rentPhotoUrl"));
		});
		s.route("rentingCarInfo", true, c -> {
			JSONObject order = current(s, c.user, "6");
			if (order == null) return OperatorServer.fail("您当前没有正在使用的车辆");
			JSONObject view = orderView(s, c.user, order, System.currentTimeMillis());
			return order.getDoubleValue("forcePayFee") > 0 ? OperatorServer.reply(2001, "订单已被强制结算", view) : view;
		});
		s.route("rentCarUnlock", true, c -> carCommand(s, c, "open", "开门指令已下发，车门已打开"));
		s.route("rentCarLock", true, c -> carCommand(s, c, "locked", "锁门指令已下发，车门已锁好"));
		s.route("rentCarFind", true, c -> carCommand(s, c, null, "寻车指令已下发，请留意车辆鸣笛闪灯"));
		s.route("checkMileageAndFindRentingPhotos", true, c -> {
			JSONObject order = current(s, c.user, "6");
			if (order == null) return OperatorServer.fail("您当前没有正在使用的车辆");
			if (order.getDoubleValue("mileage") > 0) return OperatorServer.reply(-4000, "车辆开动后无法再上报用车前的车况", null);
			JSONObject photos = order.getJSONObject("rentingPhotos");
			return photos == null ? new JSONObject() : photos;
		});
		s.route("saveRentingPhotos", true, c -> {
			JSONObject order = current(s, c.user, "6");
			if (order == null) return OperatorServer.fail("您当前没有正在使用的车辆");
			if (c.body.isEmpty()) return OperatorServer.fail("请先拍摄照片");
			for (String part : c.body.keySet()) {
				if (!PHOTO_PARTS.contains(part)) return OperatorServer.fail("未知的拍摄部位：" + part);
			}
			JSONObject photos = order.getJSONObject("rentingPhotos");
			if (photos == null) order.put("rentingPhotos", photos = new JSONObject(true));
			photos.putAll(c.body);
			return photos;
		});
		s.route("saveReturnPhoto", true, c -> {
			JSONObject order = mine(s, c.user, c.param("orderId"));
			if (order == null) return OperatorServer.fail("订单不存在");
			String urls = c.param("returnPhotoUrl");
			if (urls == null || urls.isEmpty()) return OperatorServer.fail("请先拍摄还车照片");
			JSONArray photos = order.getJSONArray("returnPhotos");
			if (photos == null) order.put("returnPhotos", photos = new JSONArray());
			for (String url : urls.split("\\|")) {
				if (!photos.contains(url)) photos.add(url);
			}
			return OperatorServer.ok(null);
		});
		s.route("returnCar", true, c -> returnCar(s, c));
		s.route("payRentOrder", true, c -> pay(s, c));
		s.route("endFreePayment", true, c -> {
			JSONObject order = null;
			for (Object o : s.list("rentOrders")) {
				JSONObject j = (JSONObject) o;
				if (c.rest.equals(j.getString("paymentNo")) && c.user.getString("mobile").equals(j.getString("mobile"))) order = j;
			}
			if (order == null) return OperatorServer.fail("支付单不存在");
			if (!"8".equals(order.getString("orderStatus"))) return OperatorServer.fail("订单已结算");
			double refund = -order.getDoubleValue("shouldPayAmount");
			if (refund < 0) return OperatorServer.fail("订单需要支付，不能退款");
			c.user.put("balance", money(c.user.getDoubleValue("balance") + refund));
			settle(order, "1", "余额", 0);
			JSONObject data = new JSONObject(true);
			data.put("amount", c.user.getDoubleValue("balance"));
			data.put("refundAmount", refund);
			return data;
		});
		s.route("addOrderJudge", true, c -> {
			JSONObject order = mine(s, c.user, c.param("orderNo"));
			if (order == null) return OperatorServer.fail("订单不存在");
			if (!"10".equals(order.getString("orderStatus"))) return OperatorServer.fail("订单未完成，不能评价");
			if (order.containsKey("judge")) return OperatorServer.fail("该订单已评价");
			int level = c.body.getIntValue("judgeLevel");
			String content = c.param("judgeContent") == null ? "" : c.param("judgeContent");
			if (level < 1 || level > 5) return OperatorServer.fail("请选择评价星级");
			if (content.length() > 200) return OperatorServer.fail("评价内容不能超过200字");
			JSONArray tags = c.param("orderJudgeTag") == null ? new JSONArray() : JSON.parseArray(c.param("orderJudgeTag"));
			for (Object tag : tags) {
				JSONObject known = s.find("judgeTags", "tagId", tag);
				if (known == null || (level >= 4) != (known.getIntValue("judgeLevel") >= 4)) return OperatorServer.fail("评价标签不正确");
			}
			JSONObject judge = new JSONObject(true);
			judge.put("judgeLevel", level);
			judge.put("judgeContent", content);
			judge.put("tags", tags);
			order.put("judge", judge);
			return OperatorServer.ok(null);
		});
		s.route("orderJudgeTag", false, c -> s.list("judgeTags"));
		s.route("orderShareConfig", true, c -> {
			JSONObject order = mine(s, c.user, c.rest);
			if (order == null || !"10".equals(order.getString("orderStatus"))) return OperatorServer.fail("订单未完成，暂不能分享");
			JSONObject share = s.state.getJSONObject("rentShare");
			JSONObject data = new JSONObject(true);
			data.put("title", share.getString("title"));
			data.put("comment", share.getString("comment"));
			data.put("url", share.getString("url") + "?orderNo=" + order.getString("orderNo"));
			return data;
		});
		s.route("addSharePromCoupon", true, c -> {
			JSONObject order = mine(s, c.user, c.rest);
			if (order == null || !"10".equals(order.getString("orderStatus"))) return OperatorServer.fail("订单未完成，暂不能领券");
			if (order.getString("shareCouponId") != null) return OperatorServer.fail("该订单已领取过优惠券");
			JSONObject template = s.state.getJSONObject("rentShare").getJSONObject("coupon");
			JSONObject coupon = new JSONObject(true);
			coupon.put("userCouponId", "U" + (s.list("coupons").size() + 100));
			coupon.put("mobile", c.user.getString("mobile"));
			coupon.put("couponName", template.getString("couponName"));
			coupon.put("couponType", template.getString("couponType"));
			coupon.put("couponAmount", template.getDoubleValue("couponAmount"));
			coupon.put("cutMinAmount", template.getDoubleValue("cutMinAmount"));
			coupon.put("isUsed", "0");
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			long now = System.currentTimeMillis();
			coupon.put("expiryStart", day.format(new Date(now)));
			coupon.put("expiryEnd", day.format(new Date(now + template.getLongValue("days") * 86400000L)));
			s.list("coupons").add(coupon);
			order.put("shareCouponId", coupon.getString("userCouponId"));
			return coupon;
		});
		s.route("rentOrderDetail", true, c -> {
			JSONObject order = mine(s, c.user, c.param("orderNo"));
			return order == null ? OperatorServer.fail("订单不存在") : orderView(s, c.user, order, System.currentTimeMillis());
		});
		s.route("rentOrderPage", true, c -> {
			List<JSONObject> rows = new ArrayList<>();
			for (Object o : s.list("rentOrders")) {
				JSONObject order = (JSONObject) o;
				if (!c.user.getString("mobile").equals(order.getString("mobile"))) continue;
				JSONObject row = new JSONObject(true);
				for (String key : new String[]{"orderNo", "orderStatus", "carTypeName", "plateNo", "takeSiteId", "takeSiteName",
						"returnSiteId", "returnSiteName", "orderAmount", "shouldPayAmount", "alreadyPaidAmount"}) {
					row.put(key, order.get(key));
				}
				row.put("orderTime", order.getLongValue("useStartTime"));
				// The list shows a row's "alreadyPaidAmount" as all that was paid, the balance at settlement included.
				row.put("alreadyPaidAmount", money(order.getDoubleValue("alreadyPaidAmount") + order.getDoubleValue("cashAmount")));
				rows.add(0, row);
			}
			return page(rows, c);
		});
		s.route("trafficViolationPage", true, c -> {
			List<JSONObject> rows = new ArrayList<>();
			for (Object o : s.list("violations")) {
				JSONObject v = (JSONObject) o;
				if (c.user.getString("mobile").equals(v.getString("mobile"))) rows.add(v);
			}
			rows.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
			return page(rows, c);
		});
		s.route("carReservePay", true, c -> {
			double amount = c.body.getDoubleValue("amount");
			if (amount <= 0) return OperatorServer.fail("支付金额不正确");
			String paymentNo = "CR" + (s.list("carReservePayments").size() + 1001);
			JSONObject payment = new JSONObject(true);
			payment.put("paymentNo", paymentNo);
			payment.put("mobile", c.user.getString("mobile"));
			payment.put("amount", amount);
			payment.put("channelId", c.param("channelId"));
			payment.put("paid", false);
			s.list("carReservePayments").add(payment);
			JSONObject data = new JSONObject(true);
			data.put("paymentNo", paymentNo);
			data.put("payParams", payParams(c.param("channelId"), paymentNo, amount));
			return data;
		});
		s.route("poiSearch", false, c -> {
			String key = c.param("keywords") == null ? "" : c.param("keywords").toLowerCase();
			JSONArray out = new JSONArray();
			if (key.isEmpty()) return out;
			for (Object o : s.list("places")) {
				JSONObject p = (JSONObject) o;
				if (p.getString("name").toLowerCase().contains(key) || p.getString("address").toLowerCase().contains(key)) out.add(p);
			}
			for (Object o : s.list("sites")) {
				JSONObject site = (JSONObject) o;
				if (site.getString("siteName").toLowerCase().contains(key)) {
					out.add(place(site.getString("siteId"), site.getString("siteName"), site.getString("siteAddress"),
							site.getString("siteCity"), site.getString("siteLat"), site.getString("siteLng")));
				}
			}
			return out;
		});
	}

	// ---- sites and cars ----

	private static Object sitePage(OperatorServer s, OperatorServer.Call c) {
		double lat = num(c.param("lat"), Double.NaN), lng = num(c.param("lng"), Double.NaN);
		if (Double.isNaN(lat) || Double.isNaN(lng)) return OperatorServer.fail("请先定位");
		double km = num(c.param("kil"), 10);
		List<String> types = null;
		JSONArray typeList = c.body.getJSONArray("carTypeList");
		if (typeList != null) types = typeList.toJavaList(String.class);
		List<JSONObject> rows = new ArrayList<>();
		for (Object o : s.list("rentSites")) {
			JSONObject site = (JSONObject) o;
			double d = distance(lat, lng, site.getDoubleValue("latitude"), site.getDoubleValue("longitude"));
			if (d > km * 1000) continue;
			JSONObject view = siteView(s, site, types);
			view.put("distance", Math.round(d));
			rows.add(view);
		}
		rows.sort((a, b) -> Long.compare(a.getLongValue("distance"), b.getLongValue("distance")));
		int pageNo = Math.max(1, c.body.getIntValue("pageNo")), pageSize = c.body.getIntValue("pageSize");
		if (pageSize <= 0) return rows;
		return new JSONArray(new ArrayList<>(rows.subList(Math.min(rows.size(), (pageNo - 1) * pageSize), Math.min(rows.size(), pageNo * pageSize))));
	}

	/** A site with its car counts computed from the cars there (only the given types, when there are any). */
	private static JSONObject siteView(OperatorServer s, JSONObject site, List<String> types) {
		JSONObject view = new JSONObject(true);
		view.putAll(site);
		int all = 0, usable = 0;
		for (Object o : s.list("cars")) {
			JSONObject car = (JSONObject) o;
			if (!site.getString("siteId").equals(car.getString("siteId")) || "2".equals(car.getString("status"))) continue;
			all++;
			if ("1".equals(car.getString("status")) && (types == null || types.isEmpty() || types.contains(car.getString("carTypeId")))) usable++;
		}
		view.put("carAmount", all);
		view.put("usableCarAmount", usable);
		return view;
	}

	private static List<String> types(String csv) {
		return csv == null || csv.isEmpty() ? null : Arrays.asList(csv.split(","));
	}

	/** A car as the site detail and the confirm screen read it (Car), with its type's price rules. */
	private static JSONObject carView(OperatorServer s, JSONObject car) {
		JSONObject type = s.find("carTypes", "carTypeId", car.getString("carTypeId"));
		JSONObject price = type.getJSONObject("rentPrice");
		JSONObject view = new JSONObject(true);
		view.put("carId", car.getString("carId"));
		view.put("carNum", car.getString("plateNo"));
		view.put("carBrandName", type.getString("carBrandName"));
		view.put("carTypeName", type.getString("carTypeName"));
		view.put("carTypeRemarks", type.getString("carTypeRemarks"));
		view.put("carImages", type.getString("carImages"));
		view.put("carLoad", type.getString("carLoad"));
		view.put("surplusElectricity", car.getString("surplusElectricity"));
		view.put("surplusMileage", car.getString("surplusMileage"));
		view.put("needPicture", car.getString("needPicture"));
		view.put("totalBonus", car.getDoubleValue("totalBonus"));
		view.put("insurance", type.getDoubleValue("insurance"));
		view.put("checkInsurance", 0);
		view.put("crossRegionDesc", "异地还车需另付调度费");
		JSONArray rules = new JSONArray();
		rules.add(rule("4", 1, price.getString("startPrice"), "30分钟"));
		rules.add(rule("1", 1, price.getString("minutePrice"), null));
		rules.add(rule("1", 60, price.getString("hourPrice"), null));
		rules.add(rule("2", 1, price.getString("dayPrice"), null));
		rules.add(rule("3", 1, price.getString("nightPrice"), "22:00-06:00"));
		rules.add(rule("6", 1, price.getString("weekendPrice"), "周六、周日"));
		rules.add(rule("7", 1, String.format("%.2f", price.getDoubleValue("crossRegionFee")), null));
		view.put("chargeRulesDescList", rules);
		return view;
	}

	private static JSONObject rule(String type, int num, String amount, String period) {
		JSONObject r = new JSONObject(true);
		r.put("strategyTypeId", type);
		r.put("num", num);
		r.put("amountDesc", amount);
		if (period != null) r.put("timePeriod", period);
		return r;
	}

	private static JSONObject place(String id, String name, String address, String city, String lat, String lng) {
		JSONObject p = new JSONObject(true);
		p.put("poiId", id);
		p.put("name", name);
		p.put("address", address);
		p.put("city", city);
		p.put("lat", lat);
		p.put("lng", lng);
		return p;
	}

	// ---- renting ----

	/** Why the user cannot rent this car now, in the app's codes, or null when nothing stands in the way. */
	private static JSONObject refusal(OperatorServer s, JSONObject user, String carId) {
		JSONObject car = s.find("cars", "carId", carId);
		if (car == null) return OperatorServer.fail("车辆不存在");
		if ("2".equals(car.getString("status"))) return OperatorServer.reply(-2021, "此车辆已被其他人租用", null);
		if (!"1".equals(car.getString("status"))) return OperatorServer.reply(-2022, "此车辆暂时无法租用", null);
		if (current(s, user, "6") != null) return OperatorServer.reply(-2004, "您有正在使用的车辆", null);
		JSONObject unpaid = current(s, user, "8");
		if (unpaid != null) {
			JSONObject data = new JSONObject(true);
			JSONArray list = new JSONArray();
			list.add(unpaid);
			data.put("rentOrdersList", list);
			return OperatorServer.reply(-2006, "您有未结算的租车订单", data);
		}
		String auth = user.getString("identityAuthenticateStatus");
		if ("0".equals(auth)) return OperatorServer.reply(-2011, "您的实名认证正在审核中", null);
		if ("2".equals(auth)) return OperatorServer.reply(-2012, "您的实名认证未通过，请重新提交", null);
		if ("3".equals(auth)) return OperatorServer.reply(-2015, "您的驾驶证已过期", null);
		if (!"1".equals(auth)) return OperatorServer.reply(-2010, "请先完成实名认证", null);
		double deposit = s.find("carTypes", "carTypeId", car.getString("carTypeId")).getDoubleValue("carDeposit");
		double held = user.getDoubleValue("depositAmount");
		if (held < deposit) {
			JSONObject data = new JSONObject(true);
			data.put("carDeposit", deposit);
			data.put("diff", money(deposit - held));
			return OperatorServer.reply(-2003, "押金不足，请先充值", data);
		}
		return null;
	}

	private static JSONObject startOrder(OperatorServer s, JSONObject user, JSONObject car, boolean insured, String rentPhotoUrl) {
		JSONObject type = s.find("carTypes", "carTypeId", car.getString("carTypeId"));
		JSONObject site = s.find("rentSites", "siteId", car.getString("siteId"));
		JSONObject order = new JSONObject(true);
		order.put("orderNo", "RO" + (s.list("rentOrders").size() + 10001));
		order.put("mobile", user.getString("mobile"));
		order.put("orderStatus", "6");
		order.put("finished", "0");
		order.put("carId", car.getString("carId"));
		order.put("carTypeId", car.getString("carTypeId"));
		order.put("plateNo", car.getString("plateNo"));
		order.put("carTypeName", type.getString("carTypeName"));
		order.put("carBrandName", type.getString("carBrandName"));
		order.put("carImages", type.getString("carImages"));
		order.put("carLoad", type.getString("carLoad"));
		order.put("takeSiteId", site.getString("siteId"));
		order.put("takeSiteName", site.getString("name"));
		order.put("useStartTime", String.valueOf(System.currentTimeMillis()));
		order.put("mileage", "0");
		order.put("insurance", insured ? type.getDoubleValue("insurance") : 0.0);
		if (car.getDoubleValue("totalBonus") > 0) order.put("totalBonus", car.getDoubleValue("totalBonus"));
		order.put("alreadyPaidAmount", 0.0);
		if (rentPhotoUrl != null) order.put("rentPhotoUrl", rentPhotoUrl);
		s.list("rentOrders").add(order);
		car.put("status", "2");
		return orderView(s, user, order, System.currentTimeMillis());
	}

	private static Object carCommand(OperatorServer s, OperatorServer.Call c, String door, String msg) {
		JSONObject order = mine(s, c.user, c.rest);
		if (order == null || !"6".equals(order.getString("orderStatus"))) return OperatorServer.fail("订单不在用车中，无法操作车辆");
		JSONObject car = s.find("cars", "carId", order.getString("carId"));
		if (door != null) car.put("door", door);
		else car.put("findCount", car.getIntValue("findCount") + 1);
		return OperatorServer.reply(1, msg, null);
	}

	private static Object returnCar(OperatorServer s, OperatorServer.Call c) {
		JSONObject order = mine(s, c.user, c.param("orderNo"));
		if (order == null || !"6".equals(order.getString("orderStatus"))) return OperatorServer.fail("订单不在用车中，无法还车");
		JSONArray photos = order.getJSONArray("returnPhotos");
		if (c.body.getBooleanValue("isJudgePhoto") && (photos == null || photos.isEmpty())) {
			return OperatorServer.reply(-5001, "请先拍摄还车照片", null);
		}
		if (c.body.getBooleanValue("isJudgeMileage") && order.getDoubleValue("totalBonus") > 0 && order.getDoubleValue("mileage") < 3) {
			return OperatorServer.reply(-4001, "实际行驶里程未达到3公里，将无法获得奖励金", null);
		}
		JSONObject car = s.find("cars", "carId", order.getString("carId"));
		JSONObject site = nearestSite(s, car);
		long end = System.currentTimeMillis();
		order.put("useEndTime", String.valueOf(end));
		order.put("returnSiteId", site.getString("siteId"));
		order.put("returnSiteName", site.getString("name"));
		order.put("paymentNo", "P" + order.getString("orderNo"));
		if (order.getDoubleValue("mileage") < 3) order.remove("totalBonus");
		// A reward kept (3 km or more) goes into the renter's balance.
		else if (order.getDoubleValue("totalBonus") > 0) c.user.put("balance", money(c.user.getDoubleValue("balance") + order.getDoubleValue("totalBonus")));
		fees(s, order, end);
		car.put("siteId", site.getString("siteId"));
		car.put("status", "1");
		car.put("door", "locked");
		if (end - order.getLongValue("useStartTime") < 2 * 60000L) {
			settle(order, "1", "免费", 0);
		} else {
			order.put("orderStatus", "8");
		}
		return orderView(s, c.user, order, end);
	}

	// ---- paying ----

	private static Object pay(OperatorServer s, OperatorServer.Call c) {
		JSONObject order = mine(s, c.user, c.rest);
		if (order == null) return OperatorServer.fail("订单不存在");
		// An order settled free (returned within 2 minutes) has nothing left to pay.
		if ("10".equals(order.getString("orderStatus")) && order.getDoubleValue("shouldPayAmount") == 0) {
			return orderView(s, c.user, order, order.getLongValue("useEndTime"));
		}
		if (!"8".equals(order.getString("orderStatus"))) return OperatorServer.fail("订单无需支付");
		String channel = c.param("channelId") == null ? "" : c.param("channelId");
		boolean useCash = Boolean.parseBoolean(c.param("useCashAmount"));
		double due = order.getDoubleValue("shouldPayAmount");
		double balance = c.user.getDoubleValue("balance");
		if (due <= 0) {
			c.user.put("balance", money(balance - due));
			settle(order, "1", "余额", 0);
			return orderView(s, c.user, order, order.getLongValue("useEndTime"));
		}
		if (channel.isEmpty()) {
			if (!useCash || balance < due) return OperatorServer.fail("余额不足，请选择其他支付方式");
			c.user.put("balance", money(balance - due));
			settle(order, "1", "余额", due);
			return orderView(s, c.user, order, order.getLongValue("useEndTime"));
		}
		if ("SDWX_ACCOUNT".equals(channel)) {
			double company = c.user.getDoubleValue("enterpriseBalance");
			if (company < due) return OperatorServer.fail("企业余额不足");
			c.user.put("enterpriseBalance", money(company - due));
			settle(order, "4", "企业余额", 0);
			return orderView(s, c.user, order, order.getLongValue("useEndTime"));
		}
		if (!"WX_APP".equals(channel) && !"ALIPAY_MOBILE".equals(channel)) return OperatorServer.fail("不支持的支付方式");
		// The order stays unpaid until the payment service reports the payment.
		double rest = useCash ? money(due - Math.min(balance, due)) : due;
		order.put("pendingPayment", channel);
		JSONObject data = new JSONObject(true);
		data.put("paymentNo", order.getString("paymentNo"));
		data.put("payAmount", rest);
		data.put("payParams", payParams(channel, order.getString("paymentNo"), rest));
		return data;
	}

	private static Object payParams(String channel, String paymentNo, double amount) {
		if ("WX_APP".equals(channel)) {
			JSONObject p = new JSONObject(true);
			p.put("appid", "wx0000000000000000");
			// As in ParkRoutes, this stub uses fixed app and merchant ids and a prefixed payment
			// number as the prepay id. The nonce and sign are Java hashes rather than values from
			// WeChat's order call and the merchant key.
			p.put("partnerid", "1900000109");
			p.put("prepayid", "wx" + paymentNo);
			p.put("noncestr", Integer.toHexString(paymentNo.hashCode()));
			p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			p.put("sign", Integer.toHexString((paymentNo + amount).hashCode()).toUpperCase());
			p.put("paymentNo", paymentNo);
			return p;
		}
		// This Alipay request string has an app id and method but no sign or sign type. Alipay
		// does not accept an unsigned app pay request.
		return "app_id=2021000000000000&biz_content={\"out_trade_no\":\"" + paymentNo + "\",\"total_amount\":\""
				+ String.format("%.2f", amount) + "\"}&method=alipay.trade.app.pay";
	}

	/**
	 * Marks the order paid: cash is what the balance paid at settlement ("cashAmount"); "alreadyPaidAmount" stays
	 * what was paid before it (the order detail shows their sum as the total paid).
	 */
	private static void settle(JSONObject order, String payType, String payTypeDesc, double cash) {
		order.put("orderStatus", "10");
		order.put("finished", "1");
		order.put("payType", payType);
		order.put("payTypeDesc", payTypeDesc);
		order.put("cashAmount", money(cash));
		order.put("shouldPayAmount", 0.0);
		order.remove("pendingPayment");
	}

	// ---- orders ----

	/**
	 * queryWaitPayOrderByOrderNo for a rental order: ParkRoutes' route answers parking orders and hands the numbers
	 * of rental orders here. Null when orderNo is no rental order of the user.
	 */
	static JSONObject waitPayOrder(OperatorServer s, JSONObject user, String orderNo) {
		JSONObject order = mine(s, user, orderNo);
		return order == null ? null : orderView(s, user, order, System.currentTimeMillis());
	}

	/** The user's rental order in the given status, or null. */
	static JSONObject current(OperatorServer s, JSONObject user, String status) {
		for (Object o : s.list("rentOrders")) {
			JSONObject j = (JSONObject) o;
			if (user.getString("mobile").equals(j.getString("mobile")) && status.equals(j.getString("orderStatus"))) return j;
		}
		return null;
	}

	static JSONObject mine(OperatorServer s, JSONObject user, String orderNo) {
		JSONObject order = s.find("rentOrders", "orderNo", orderNo);
		return order != null && user.getString("mobile").equals(order.getString("mobile")) ? order : null;
	}

	/**
	 * The order as the rental screens read it (CarInfoRent, CarRentOrder): while it is in use the fee runs up to now;
	 * "prePaid" is the renter's balance and "effectiveCouponNum" the rental coupons they could use.
	 */
	static JSONObject orderView(OperatorServer s, JSONObject user, JSONObject order, long now) {
		if ("6".equals(order.getString("orderStatus"))) fees(s, order, now);
		JSONObject view = new JSONObject(true);
		view.putAll(order);
		view.remove("mobile");
		JSONObject car = s.find("cars", "carId", order.getString("carId"));
		JSONObject site = nearestSite(s, car);
		view.put("surplusElectricity", car.getString("surplusElectricity"));
		view.put("surplusMileage", car.getString("surplusMileage"));
		view.put("carLatitude", site.getString("latitude"));
		view.put("carLongitude", site.getString("longitude"));
		view.put("terminalEqpNo", car.getString("terminalEqpNo"));
		view.put("bluetooth", car.getString("bluetooth"));
		view.put("bluetoothAddr", car.getString("bluetoothAddr"));
		view.put("bluetoothPwd", car.getString("bluetoothPwd"));
		view.put("serviceUuid", "2af0");
		view.put("carSecretKeyGen", Integer.toHexString((order.getString("orderNo") + car.getString("carId")).hashCode()));
		view.put("prePaid", user.getDoubleValue("balance"));
		if (user.containsKey("enterpriseBalance")) view.put("enterpriseBalance", user.getDoubleValue("enterpriseBalance"));
		int coupons = 0;
		for (Object o : s.list("coupons")) {
			JSONObject coupon = (JSONObject) o;
			if (user.getString("mobile").equals(coupon.getString("mobile")) && "3".equals(coupon.getString("couponType"))
					&& "0".equals(coupon.getString("isUsed"))) coupons++;
		}
		view.put("effectiveCouponNum", coupons);
		return view;
	}

	/** Works out the time, mileage and total fees of the order up to end. */
	private static void fees(OperatorServer s, JSONObject order, long end) {
		JSONObject price = s.find("carTypes", "carTypeId", order.getString("carTypeId")).getJSONObject("rentPrice");
		long used = Math.max(0, end - order.getLongValue("useStartTime"));
		long minutes = used / 60000;
		double time = 0;
		if (minutes >= 2) {
			double day = price.getDoubleValue("dayPrice");
			time = (minutes / 1440) * day + Math.min(day, (minutes % 1440) * price.getDoubleValue("minutePrice"));
			time = Math.max(time, price.getDoubleValue("startPrice"));
		}
		double km = order.getDoubleValue("mileage");
		double mileage = minutes >= 2 ? km * price.getDoubleValue("kmPrice") : 0;
		double insurance = minutes >= 2 ? order.getDoubleValue("insurance") : 0;
		double total = money(time + mileage + insurance);
		order.put("serviceTime", String.valueOf(used));
		order.put("timeLong", String.valueOf(minutes));
		order.put("timeAmount", String.format("%.2f", time));
		order.put("mileageAmount", String.format("%.2f", mileage));
		order.put("totalAmount", total);
		order.put("orderAmount", total);
		order.put("reduceAmount", 0.0);
		order.put("discountAmount", 0.0);
		order.put("shouldPayAmount", money(total - order.getDoubleValue("alreadyPaidAmount")));
	}

	private static JSONObject nearestSite(OperatorServer s, JSONObject car) {
		JSONObject at = s.find("rentSites", "siteId", car.getString("siteId"));
		JSONObject best = at;
		double bestDistance = Double.MAX_VALUE;
		for (Object o : s.list("rentSites")) {
			JSONObject site = (JSONObject) o;
			double d = distance(at.getDoubleValue("latitude"), at.getDoubleValue("longitude"), site.getDoubleValue("latitude"), site.getDoubleValue("longitude"));
			if (d < bestDistance) {
				bestDistance = d;
				best = site;
			}
		}
		return best;
	}

	private static boolean acknowledged(OperatorServer s, JSONObject user, String noteId) {
		for (Object o : s.list("userNotifications")) {
			JSONObject j = (JSONObject) o;
			if (user.getString("mobile").equals(j.getString("mobile")) && noteId.equals(j.getString("noteId"))) return true;
		}
		return false;
	}

	private static JSONArray page(List<JSONObject> rows, OperatorServer.Call c) {
		int pageNum = Math.max(1, (int) num(c.param("pageNum"), 1));
		int pageSize = Math.max(1, (int) num(c.param("pageSize"), 10));
		int from = Math.min(rows.size(), (pageNum - 1) * pageSize);
		return new JSONArray(new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + pageSize))));
	}

	/** Metres between two points. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}

	private static double num(String text, double fallback) {
		try {
			return Double.parseDouble(text);
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	static double money(double v) {
		return Math.round(v * 100) / 100.0;
	}
}
