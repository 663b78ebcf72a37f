// Part of the operator server stand-in: the paths of one area of the app.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** The server stand-in's paths for wallet, orders, coupons, invoices, grade and sharing. */
class WalletRoutes {
	/** The deposit a rental needs; the deposit screen offers a top-up while the user holds less. */
	static final double RENT_DEPOSIT = 599;
	/** A deposit payment can be refunded this many days after it was paid. */
	static final int REFUND_AFTER_DAYS = 15;
	static final long DAY = 24L * 3600 * 1000;

	static void register(OperatorServer s) {
		// Wallet: the deposit, the balance's transactions and payments that go through the billing service.
		s.route("walletAsset", true, c -> asset(s, c.user));
		s.route("walletDealDetail", true, c -> page(sorted(mine(s, c.user, "walletRecords"), "createDate"),
				intParam(c, "page", 1), intParam(c, "size", 20)));
		s.route("depositRecharge", true, c -> {
			double amount = doubleParam(c, "rechargeAmount");
			double hold = c.user.getDoubleValue("depositAmount");
			if (amount <= 0) return OperatorServer.fail("充值金额有误");
			if (hold + amount > RENT_DEPOSIT + 0.001) return OperatorServer.fail("押金已足额，无需充值");
			return OperatorServer.ok(payment(s, c.user, "deposit", amount, c.param("channelId")));
		});
		s.route("energyEasyPay", true, c -> {
			double amount = doubleParam(c, "amount");
			if (amount <= 0) return OperatorServer.fail("支付金额有误");
			return OperatorServer.ok(payment(s, c.user, "energy", amount, c.param("channelId")));
		});
		s.route("canRefundRecharge", true, c -> refundable(s, c.user));
		s.route("refundDeposit", true, c -> refund(s, c));
		// Coupons.
		s.route("listAllUserCoupon", true, c -> coupons(s, c));
		s.route("redeemUserCoupon", true, c -> redeem(s, c));
		s.route("selectCoupon", true, c -> selectCoupon(s, c));
		// Orders of charging, parking, reservation and monthly parking.
		s.route("orderLists", true, c -> {
			String type = c.param("orderType"), site = c.param("siteName");
			JSONArray out = new JSONArray();
			for (Object o : sorted(mine(s, c.user, "orders"), "orderTime")) {
				JSONObject j = (JSONObject) o;
				if (type != null && !type.isEmpty() && !type.equals(j.getString("type"))) continue;
				if (site != null && !site.isEmpty() && !String.valueOf(j.getString("siteName")).contains(site)) continue;
				out.add(j);
			}
			return page(out, intParam(c, "page", 1), intParam(c, "size", 10));
		});
		// Invoices.
		s.route("queryCanInvoiceAmount", true, c -> {
			JSONObject data = new JSONObject(true);
			data.put("invoiceAmount", invoiceable(s, c.user));
			JSONArray mine = sorted(mine(s, c.user, "invoices"), "applyTime");
			if (!mine.isEmpty()) data.put("lastInvoiceInfo", mine.get(0));
			return OperatorServer.ok(data);
		});
		s.route("addInvoiceRecord", true, c -> addInvoice(s, c));
		s.route("invoicePage", true, c -> page(sorted(mine(s, c.user, "invoices"), "applyTime"),
				intParam(c, "pageNum", 1), intParam(c, "pageSize", 10)));
		// Grade and credit.
		s.route("myGrade", true, c -> grade(s, c.user));
		s.route("creditScorePage", true, c -> page(sorted(mine(s, c.user, "creditRecords"), "createDate"),
				intParam(c, "pageNum", 1), intParam(c, "pageSize", 20)));
		// Invitations.
		s.route("invitationSituation", true, c -> {
			String mobile = c.user.getString("mobile");
			int invited = 0, coupons = 0;
			for (Object o : s.list("users")) {
				if (mobile.equals(((JSONObject) o).getString("inviterMobile"))) invited++;
			}
			for (Object o : mine(s, c.user, "coupons")) {
				if ("invite".equals(((JSONObject) o).getString("source"))) coupons++;
			}
			JSONObject data = new JSONObject(true);
			data.put("invitationNumber", invited);
			data.put("couponNumber", coupons);
			data.put("invitationUrl", "/page/invite.html?code=" + invitationCode(mobile));
			return OperatorServer.ok(data);
		});
	}

	// ---- wallet ----

	private static JSONObject asset(OperatorServer s, JSONObject user) {
		double hold = user.getDoubleValue("depositAmount");
		JSONObject data = new JSONObject(true);
		data.put("holdAmount", hold);
		data.put("holdAccount", round(Math.max(0, RENT_DEPOSIT - hold)));
		data.put("preAmount", user.getDoubleValue("balance"));
		data.put("mobile", user.getString("mobile"));
		data.put("name", user.getString("realName"));
		data.put("paymentList", sorted(mine(s, user, "depositRecords"), "createTime"));
		return OperatorServer.ok(data);
	}

	/**
	 * A payment that goes through the billing service: it is recorded as pending, and the app
	 * hands its parameters to the channel's SDK; nothing changes until the channel reports it paid.
	 */
	static JSONObject payment(OperatorServer s, JSONObject user, String purpose, double amount, String channelId) {
		String no = "PAY" + System.currentTimeMillis() + s.list("pendingPayments").size();
		JSONObject p = new JSONObject(true);
		p.put("paymentNo", no);
		p.put("mobile", user.getString("mobile"));
		p.put("purpose", purpose);
		p.put("amount", round(amount));
		p.put("channelId", channelId);
		p.put("payStatus", "0");
		p.put("createTime", System.currentTimeMillis());
		s.list("pendingPayments").add(p);
		JSONObject data = new JSONObject(true);
		data.put("paymentNo", no);
		if ("WX_APP".equals(channelId)) {
			JSONObject wx = new JSONObject(true);
			wx.put("appid", "wx-stand-in");
			wx.put("partnerid", "1900000000");
			wx.put("prepayid", "wx" + no);
			wx.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
			wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			// The sign is a Java string hash of the payment number and amount, not a WeChat Pay
			// signature made with the merchant key over these fields, so WeChat's SDK would not
			// accept these parameters as a real pay request.
			wx.put("sign", Integer.toHexString((no + amount).hashCode()));
			data.put("payParams", wx);
		} else {
			data.put("payParams", "out_trade_no=\"" + no + "\"&total_fee=\"" + round(amount) + "\"&subject=\"" + purpose + "\"");
		}
		return data;
	}

	/**
	 * The user's deposit payments with money left on them; 15 days after payment they can be
	 * refunded. The deposit stays while a rental is unpaid (-2006, with the order to pay), a car is
	 * in use (-2031) or a long rent is running (-2032).
	 */
	private static JSONObject refundable(OperatorServer s, JSONObject user) {
		for (Object o : mine(s, user, "rentOrders")) {
			JSONObject r = (JSONObject) o;
			if ("8".equals(r.getString("orderStatus"))) return OperatorServer.reply(-2006, "您有未支付的租车订单，请先支付", r.clone());
			if ("6".equals(r.getString("orderStatus"))) return OperatorServer.reply(-2031, "您有正在进行中的租车订单，还车后才能退押金", null);
		}
		for (Object o : mine(s, user, "longRentOrders")) {
			if (Arrays.asList("0", "1", "2", "3").contains(((JSONObject) o).getString("status"))) {
				return OperatorServer.reply(-2032, "您有进行中的长租订单，订单结束后才能退押金", null);
			}
		}
		JSONArray list = new JSONArray();
		boolean any = false;
		for (Object o : mine(s, user, "depositRecords")) {
			JSONObject r = (JSONObject) o;
			if (!"4".equals(r.getString("paymentType")) || r.getDoubleValue("remainAmount") <= 0) continue;
			boolean ok = System.currentTimeMillis() - r.getLongValue("createTime") >= REFUND_AFTER_DAYS * DAY;
			any |= ok;
			JSONObject e = new JSONObject(true);
			e.put("paymentNo", r.getString("paymentNo"));
			e.put("remainAmount", r.getDoubleValue("remainAmount"));
			e.put("refundable", ok);
			e.put("refundInstructions", ok ? "押金缴纳于" + r.getString("createDate") + "，可退款"
					: "押金缴纳满" + REFUND_AFTER_DAYS + "天后可退款");
			list.add(e);
		}
		if (list.isEmpty()) return OperatorServer.fail("您当前没有可退的押金");
		return any ? OperatorServer.ok(list) : OperatorServer.reply(-2007, "押金缴纳满" + REFUND_AFTER_DAYS + "天后可退款", list);
	}

	private static JSONObject refund(OperatorServer s, OperatorServer.Call c) {
		JSONArray nos = c.body.getJSONArray("paymentNoList");
		if (nos == null || nos.isEmpty()) return OperatorServer.fail("请选择要退款的押金");
		List<JSONObject> picked = new ArrayList<>();
		double total = 0;
		for (Object no : nos) {
			JSONObject r = null;
			for (Object o : mine(s, c.user, "depositRecords")) {
				if (String.valueOf(no).equals(((JSONObject) o).getString("paymentNo"))) r = (JSONObject) o;
			}
			if (r == null || r.getDoubleValue("remainAmount") <= 0) return OperatorServer.fail("押金记录不存在或已退款");
			if (System.currentTimeMillis() - r.getLongValue("createTime") < REFUND_AFTER_DAYS * DAY) {
				return OperatorServer.fail("押金缴纳满" + REFUND_AFTER_DAYS + "天后可退款");
			}
			picked.add(r);
			total += r.getDoubleValue("remainAmount");
		}
		for (JSONObject r : picked) {
			JSONObject back = depositRecord(c.user, "5", r.getDoubleValue("remainAmount"), r.getString("payType"), "3", "押金退款");
			back.put("refundOf", r.getString("paymentNo"));
			s.list("depositRecords").add(back);
			r.put("remainAmount", 0);
		}
		c.user.put("depositAmount", round(Math.max(0, c.user.getDoubleValue("depositAmount") - total)));
		JSONObject data = new JSONObject(true);
		data.put("refundAmount", round(total));
		return OperatorServer.ok(data);
	}

	/** A line of the deposit's flow: paymentType 4 a payment, 5 a refund; payStatus 2 paid, 3 refunding. */
	static JSONObject depositRecord(JSONObject user, String paymentType, double amount, String payType, String payStatus, String explains) {
		long now = System.currentTimeMillis();
		JSONObject r = new JSONObject(true);
		r.put("paymentNo", "DP" + now + Math.abs(UUID.randomUUID().hashCode() % 1000));
		r.put("mobile", user.getString("mobile"));
		r.put("paymentType", paymentType);
		r.put("orderAmount", round(amount));
		r.put("remainAmount", "4".equals(paymentType) ? round(amount) : 0);
		r.put("payType", payType);
		r.put("payStatus", payStatus);
		r.put("explains", explains);
		r.put("createTime", now);
		r.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(now)));
		return r;
	}

	// ---- coupons ----

	/**
	 * The user's coupons; with an order number (choosing a coupon for an order) each carries
	 * effect 1 when it can be used on that order: the order's kind, unused, not expired and the
	 * order reaching the coupon's minimum amount.
	 */
	private static JSONObject coupons(OperatorServer s, OperatorServer.Call c) {
		String type = c.param("couponType"), orderNo = c.param("orderNo");
		double amount = orderAmount(order(s, c.user, orderNo));
		JSONArray out = new JSONArray();
		for (Object o : mine(s, c.user, "coupons")) {
			JSONObject v = couponView((JSONObject) o);
			boolean usable = v.getIntValue("isUsed") == 0 && v.getLongValue("expiryEnd") + DAY > System.currentTimeMillis();
			if (type != null) {
				usable &= type.equals(v.getString("couponType")) && amount >= v.getDoubleValue("cutMinAmount");
			} else if (!usable) {
				continue;
			}
			v.put("effect", usable ? 1 : 0);
			out.add(v);
		}
		return OperatorServer.ok(out);
	}

	private static JSONObject redeem(OperatorServer s, OperatorServer.Call c) {
		String code = c.param("redeemCode");
		JSONObject batch = code == null ? null : s.find("couponCodes", "redeemCode", code.trim().toUpperCase());
		if (batch == null) return OperatorServer.fail("兑换码不存在");
		JSONArray used = batch.getJSONArray("redeemedBy");
		if (used == null) batch.put("redeemedBy", used = new JSONArray());
		String mobile = c.user.getString("mobile");
		if (used.contains(mobile)) return OperatorServer.fail("您已兑换过该兑换码");
		if (batch.containsKey("quantity") && used.size() >= batch.getIntValue("quantity")) return OperatorServer.fail("兑换码已被领完");
		used.add(mobile);
		JSONObject coupon = new JSONObject(true);
		coupon.put("userCouponId", "U" + System.currentTimeMillis() + used.size());
		coupon.put("mobile", mobile);
		for (String k : new String[]{"couponName", "couponType", "couponUseType", "couponAmount", "discount", "cutMinAmount"}) {
			if (batch.containsKey(k)) coupon.put(k, batch.get(k));
		}
		coupon.put("isUsed", "0");
		long now = System.currentTimeMillis();
		coupon.put("expiryStart", now);
		coupon.put("expiryEnd", now + batch.getIntValue("validDays") * DAY);
		coupon.put("source", "redeem");
		s.list("coupons").add(coupon);
		return OperatorServer.reply(1, "兑换成功", coupon);
	}

	/** Applies the chosen coupon (or none, for an empty couponNo) to the order and answers the order recomputed. */
	private static JSONObject selectCoupon(OperatorServer s, OperatorServer.Call c) {
		JSONObject order = order(s, c.user, c.param("orderNo"));
		if (order == null) return OperatorServer.fail("订单不存在");
		String no = c.param("couponNo");
		JSONArray refs = new JSONArray();
		double discount = 0, amount = orderAmount(order);
		if (no != null && !no.isEmpty()) {
			JSONObject coupon = null;
			for (Object o : mine(s, c.user, "coupons")) {
				if (no.equals(((JSONObject) o).getString("userCouponId"))) coupon = couponView((JSONObject) o);
			}
			if (coupon == null || coupon.getIntValue("isUsed") != 0) return OperatorServer.fail("优惠券不可用");
			if (amount < coupon.getDoubleValue("cutMinAmount")) return OperatorServer.fail("订单金额未满" + coupon.getDoubleValue("cutMinAmount") + "元");
			discount = coupon.getIntValue("couponUseType") == 2 ? amount * (1 - coupon.getDoubleValue("discount")) : coupon.getDoubleValue("couponAmount");
			discount = round(Math.min(discount, amount));
			refs.add(coupon);
		}
		double before = order.containsKey("discountAmount") ? order.getDoubleValue("discountAmount") : 0;
		order.put("orderCouponRefs", refs);
		order.put("discountAmount", discount);
		order.put("couponNo", no == null ? "" : no);
		if (order.containsKey("shouldPayAmount")) order.put("shouldPayAmount", round(order.getDoubleValue("shouldPayAmount") + before - discount));
		// A rental order goes back as the settlement screen reads it.
		JSONObject view = RentRoutes.waitPayOrder(s, c.user, order.getString("orderNo"));
		return OperatorServer.ok(view != null ? view : order);
	}

	/** A coupon as the app reads it: dates in milliseconds, the kind of value and its rule text. */
	static JSONObject couponView(JSONObject c) {
		JSONObject v = (JSONObject) c.clone();
		for (String k : new String[]{"expiryStart", "expiryEnd"}) v.put(k, millis(c.get(k)));
		if (!v.containsKey("couponUseType")) v.put("couponUseType", 1);
		if (!v.containsKey("couponCommon")) {
			double min = v.getDoubleValue("cutMinAmount");
			v.put("couponCommon", min > 0 ? "满" + num(min) + "元可用" : "无门槛");
		}
		return v;
	}

	/** The user's order with this number: rental, long-rent, or charging/parking. */
	static JSONObject order(OperatorServer s, JSONObject user, String orderNo) {
		if (orderNo == null) return null;
		for (String list : new String[]{"rentOrders", "longRentOrders", "orders"}) {
			for (Object o : mine(s, user, list)) {
				if (orderNo.equals(((JSONObject) o).getString("orderNo"))) return (JSONObject) o;
			}
		}
		return null;
	}

	private static double orderAmount(JSONObject order) {
		if (order == null) return 0;
		for (String k : new String[]{"totalAmount", "orderAmount", "shouldPayAmount"}) {
			if (order.containsKey(k)) return number(order.get(k));
		}
		return 0;
	}

	// ---- invoices ----

	/** What the user paid on orders, less what was already invoiced. */
	static double invoiceable(OperatorServer s, JSONObject user) {
		double paid = 0;
		for (String list : new String[]{"orders", "rentOrders", "longRentOrders"}) {
			for (Object o : mine(s, user, list)) {
				JSONObject j = (JSONObject) o;
				paid += number(j.containsKey("paidAmount") ? j.get("paidAmount") : j.get("alreadyPaidAmount")) + number(j.get("cashAmount"));
			}
		}
		for (Object o : mine(s, user, "invoices")) paid -= ((JSONObject) o).getDoubleValue("invoiceAmount");
		return round(Math.max(0, paid));
	}

	private static JSONObject addInvoice(OperatorServer s, OperatorServer.Call c) {
		JSONObject b = c.body;
		double amount = b.getDoubleValue("invoiceAmount");
		if (amount <= 0) return OperatorServer.fail("发票金额不能为0");
		if (amount > invoiceable(s, c.user) + 0.001) return OperatorServer.fail("可开发票额度不足");
		if (isBlank(b.getString("titleName")) || isBlank(b.getString("receiver")) || isBlank(b.getString("receiverPhoneNum"))) {
			return OperatorServer.fail("发票信息不完整");
		}
		String tax = b.getString("taxpayerIdentNo");
		if ("2".equals(b.getString("titleType")) && (tax == null || !tax.matches("[0-9A-Z]{15}|[0-9A-Z]{18}|[0-9A-Z]{20}"))) {
			return OperatorServer.fail("纳税人识别号需为15位、18位、20位数字或大写字母");
		}
		JSONObject inv = (JSONObject) b.clone();
		inv.put("id", "INV" + System.currentTimeMillis());
		inv.put("mobile", c.user.getString("mobile"));
		inv.put("invoiceAmount", round(amount));
		inv.put("invoiceStatus", "0");
		inv.put("applyTime", System.currentTimeMillis());
		s.list("invoices").add(inv);
		return OperatorServer.ok(inv);
	}

	// ---- grade ----

	/**
	 * The user's grade from the credit score: the highest level whose score it reaches, the next
	 * level and how far along the way there it is, with what the user spent and rented.
	 */
	private static JSONObject grade(OperatorServer s, JSONObject user) {
		int score = user.getJSONObject("userGrade").getIntValue("creditScore");
		JSONArray levels = sorted(s.list("gradeLevels"), "creditScore");
		JSONObject cur = null, next = null;
		for (int i = 0; i < levels.size(); i++) {
			JSONObject l = levels.getJSONObject(i);
			if (l.getIntValue("creditScore") <= score) {
				cur = l;
				next = i > 0 ? levels.getJSONObject(i - 1) : null;
				break;
			}
		}
		if (cur == null) return OperatorServer.fail("等级信息不存在");
		JSONObject data = new JSONObject(true);
		data.put("creditScore", score);
		// Copies: the same object twice would leave the reply with a reference the app cannot read.
		data.put("userGrade", cur.clone());
		data.put("previousGrade", cur.clone());
		data.put("nextGrade", (next == null ? cur : next).clone());
		data.put("highestGrade", next == null);
		int from = cur.getIntValue("creditScore"), to = next == null ? from : next.getIntValue("creditScore");
		data.put("percent", next == null ? 1.0 : round((score - from) / (double) (to - from)));
		double paid = 0, mileage = 0;
		long minutes = 0;
		int rents = 0;
		for (Object o : mine(s, user, "orders")) paid += number(((JSONObject) o).get("paidAmount"));
		for (String list : new String[]{"rentOrders", "longRentOrders"}) {
			for (Object o : mine(s, user, list)) {
				JSONObject r = (JSONObject) o;
				rents++;
				paid += number(r.get("alreadyPaidAmount")) + number(r.get("cashAmount"));
				mileage += number(r.get("mileage"));
				minutes += (long) number(r.get("serviceMinutes"));
			}
		}
		data.put("paidAmount", round(paid));
		data.put("mileage", mileage);
		data.put("rentNum", rents);
		data.put("serviceTime", minutes);
		data.put("serviceTimeStr", minutes / 60 + "小时" + minutes % 60 + "分钟");
		return OperatorServer.ok(data);
	}

	static String invitationCode(String mobile) {
		return Long.toString(Long.parseLong(mobile) * 7 + 13, 36).toUpperCase();
	}

	// ---- helpers ----

	static JSONArray mine(OperatorServer s, JSONObject user, String list) {
		JSONArray out = new JSONArray();
		for (Object o : s.list(list)) {
			if (user.getString("mobile").equals(((JSONObject) o).getString("mobile"))) out.add(o);
		}
		return out;
	}

	/** Newest first by a time field (milliseconds, or a number in a string). */
	static JSONArray sorted(JSONArray a, String field) {
		JSONArray out = new JSONArray(new ArrayList<>(a));
		out.sort(Comparator.comparingLong((Object o) -> millis(((JSONObject) o).get(field))).reversed());
		return out;
	}

	/** One page (numbered from 1) of a list. */
	static JSONObject page(JSONArray all, int page, int size) {
		JSONArray out = new JSONArray();
		for (int i = (Math.max(page, 1) - 1) * size; i < all.size() && out.size() < size; i++) out.add(all.get(i));
		return OperatorServer.ok(out);
	}

	static long millis(Object v) {
		if (v == null) return 0;
		if (v instanceof Number) return ((Number) v).longValue();
		String t = v.toString().trim();
		if (t.matches("-?\\d+(\\.\\d+)?")) return (long) Double.parseDouble(t);
		try {
			return new SimpleDateFormat(t.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.CHINA).parse(t).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	static int intParam(OperatorServer.Call c, String key, int def) {
		String v = c.param(key);
		try {
			return v == null ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static double doubleParam(OperatorServer.Call c, String key) {
		try {
			return Double.parseDouble(c.param(key));
		} catch (Exception e) {
			return 0;
		}
	}

	/** A number, or the number a text starts with ("12.5km" gives 12.5), else 0. */
	static double number(Object v) {
		if (v instanceof Number) return ((Number) v).doubleValue();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("^-?\\d+(\\.\\d+)?").matcher(v == null ? "" : v.toString().trim());
		return m.find() ? Double.parseDouble(m.group()) : 0;
	}

	static double round(double v) {
		return new BigDecimal(v).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	private static String num(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	private static boolean isBlank(String v) {
		return v == null || v.trim().isEmpty();
	}
}
