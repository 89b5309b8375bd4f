// Part of the stand-in for the app's service, which can't be had here: balance, coupons and
// coupon codes, the credit card, the company account, invoices and the Alipay recharge order
// (billing: the server never completes a recharge on its own).
package com.velvafen.rental.stubserver;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * db.coupons (passenger_id, serial_number, title, price, type, valid_start_date, valid_end_date,
 * status "0" unused / "1" used), db.coupon_codes (code, title, price, type, valid_days, used_by),
 * db.credit_cards (the bindCreditCard body), db.card_bins (card number prefix -> bank code of
 * master_data.banks), db.corporations (corporation_id, corporation_name, corporation_logo,
 * booking_vehicle_type, left_amount, passenger_ids), db.recharges (trade_no, passenger_id,
 * amount, status "paid", time: what can be invoiced), db.invoices (the submitReceipt body, date, status as
 * InvoiceBean). Statuses: 0 done; 1 refused (msg shown as a toast); 2 as each call says.
 */
public class WalletApi implements Api {

	public JSONObject answer(String call, JSONObject body, StubServer s) throws Exception {
		String pid = body.optString("passenger_id");
		JSONObject p = s.passenger(pid);
		JSONObject card = card(s, pid);
		long now = System.currentTimeMillis();
		switch (call) {
		case "getBalance":
			return p == null ? StubServer.fail(1, "用户不存在") : StubServer.ok(new JSONObject().put("balance", p.optDouble("balance")));
		case "getProfileData":
			return p == null ? StubServer.fail(1, "用户不存在") : StubServer.ok(new JSONObject()
					.put("is_bind_credit_card", card == null ? 0 : 1).put("is_bind_corporation", corporation(s, pid) == null ? 0 : 1));
		case "couponList":
		case "defaultCoupon":
			// couponList: send_type "0" all the passenger's coupons, else the usable ones;
			// defaultCoupon: the usable coupon worth most (2: none)
			JSONArray out = new JSONArray();
			JSONObject best = null;
			for (JSONObject c : BookingApi.list(s.db.getJSONArray("coupons"))) {
				boolean usable = usableCoupon(s, pid, c.optString("serial_number")) != null;
				if (c.optString("passenger_id").equals(pid) && (usable || "0".equals(body.optString("send_type")))) {
					out.put(coupon(c));
					best = usable && (best == null || c.optDouble("price") > best.optDouble("price")) ? c : best;
				}
			}
			return call.equals("couponList") ? StubServer.ok(out) : best == null ? StubServer.fail(2, "暂无可用的优惠券") : StubServer.ok(coupon(best));
		case "addCoupon":
			JSONObject code = null;
			for (JSONObject c : BookingApi.list(s.db.getJSONArray("coupon_codes"))) {
				code = c.optString("code").equalsIgnoreCase(body.optString("captcha").trim()) ? c : code;
			}
			if (p == null || code == null || !code.optString("used_by").isEmpty()) {
				return StubServer.fail(1, p == null ? "用户不存在" : code == null ? "优惠码无效" : "优惠码已被使用");
			}
			code.put("used_by", pid);
			JSONObject c = new JSONObject().put("passenger_id", pid).put("serial_number", StubServer.nextId("coupon"))
					.put("title", code.optString("title")).put("price", code.optDouble("price")).put("type", code.optInt("type"))
					.put("valid_start_date", now).put("valid_end_date", now + code.optLong("valid_days") * 86400000L).put("status", "0");
			s.db.getJSONArray("coupons").put(c);
			return StubServer.ok(coupon(c));
		case "judgeBankCardFromApp":
			int bank = bank(s, body.optString("cardNumber"));
			JSONObject named = StubServer.find(s.db.getJSONObject("master_data").getJSONArray("banks"), "code", bank);
			return named == null ? StubServer.fail(1, "无法识别该银行卡号，请核对")
					: StubServer.ok(new JSONObject().put("bankName", named.optString("content")).put("bankCode", bank));
		case "getCreditCard":
			return card == null ? StubServer.fail(1, "未绑定信用卡")
					: StubServer.ok(new JSONObject().put("card_number", card.optString("card_number")).put("bank", card.optInt("bank")));
		case "bindCreditCard":
			SimpleDateFormat mf = new SimpleDateFormat("MM/yyyy");
			mf.setLenient(false);
			Calendar end = Calendar.getInstance();
			end.setTimeInMillis(0);
			try {
				end.setTime(mf.parse(body.optString("expired_date")));
				end.add(Calendar.MONTH, 1);
			} catch (java.text.ParseException e) {
				// no valid date: taken as expired
			}
			if (p == null || bank(s, body.optString("card_number")) != body.optInt("bank") || end.getTimeInMillis() <= now) {
				return StubServer.fail(1, p == null ? "用户不存在" : end.getTimeInMillis() <= now ? "信用卡有效期无效或已过期" : "卡号与所选银行不符");
			}
			remove(s.db.getJSONArray("credit_cards"), card);
			s.db.getJSONArray("credit_cards").put(new JSONObject(body.toString()).put("bank", body.optInt("bank")));
			return StubServer.ok(null);
		case "unbindCreditCard":
			// 2: trips still to be paid by the card
			if (card == null || !card.optString("card_number").equals(body.optString("card_number"))) {
				return StubServer.fail(1, "未绑定该信用卡");
			}
			for (JSONObject b : BookingApi.list(s.db.getJSONArray("bookings"))) {
				if (b.optString("passenger_id").equals(pid) && b.optInt("payment_type") == 2 && b.optInt("status") <= BookingApi.WAIT_PAYMENT) {
					return StubServer.fail(2, "您有尚未完成的信用卡支付行程，暂不能解绑");
				}
			}
			remove(s.db.getJSONArray("credit_cards"), card);
			return StubServer.ok(null);
		case "getCorporationInfo":
			JSONObject corp = corporation(s, pid);
			if (corp == null) {
				return StubServer.fail(1, "未绑定企业账户");
			}
			JSONObject info = new JSONObject(corp.toString());
			info.remove("passenger_ids");
			return StubServer.ok(info.put("corporation_logo", s.pictureUrl(corp.optString("corporation_logo"))));
		case "receiptAmount":
			return StubServer.ok(new JSONObject().put("amount", receiptLeft(s, pid)));
		case "submitReceipt":
			double amount;
			try {
				amount = Double.parseDouble(body.optString("amount"));
			} catch (NumberFormatException e) {
				amount = 0;
			}
			if (p == null || amount <= 0 || amount > receiptLeft(s, pid)) {
				return StubServer.fail(1, p == null ? "用户不存在" : amount <= 0 ? "请输入开票金额" : "开票金额超出可开票金额");
			}
			s.db.getJSONArray("invoices").put(new JSONObject(body.toString()).put("amount", amount).put("date", now).put("status", 0));
			return StubServer.ok(null);
		case "receiptRecords":
			JSONArray records = new JSONArray();
			for (JSONObject i : BookingApi.list(s.db.getJSONArray("invoices"))) {
				if (i.optString("passenger_id").equals(pid)) {
					records.put(new JSONObject().put("amount", i.optDouble("amount")).put("date", i.optLong("date"))
							.put("status", i.optInt("status")).put("title", i.optString("title")));
				}
			}
			JSONArray newestFirst = new JSONArray();
			for (int i = records.length() - 1; i >= 0; i--) {
				newestFirst.put(records.get(i));
			}
			return StubServer.ok(newestFirst);
		case "getTradeCallbackUrl":
			// DATA: the notify_url the app hands Alipay with its own trade number; only Alipay's
			// notice there would credit a recharge, so the balance stays as it is
			if (p == null) {
				return StubServer.fail(1, "用户不存在");
			}
			String pic = s.pictureUrl("-");
			return StubServer.ok(pic.substring(0, pic.indexOf("/showPicture")) + "/alipayNotify?passenger_id=" + pid);
		default:
			return null;
		}
	}

	/** The coupon as the app reads it: is_expired "0" once past its end date, else "1". */
	private static JSONObject coupon(JSONObject c) throws Exception {
		JSONObject out = new JSONObject(c.toString());
		out.remove("passenger_id");
		return out.put("is_expired", c.optLong("valid_end_date") < System.currentTimeMillis() ? "0" : "1");
	}

	/** The passenger's coupon of that serial number if it is unused and in its dates, else null. */
	static JSONObject usableCoupon(StubServer s, String pid, String serial) throws Exception {
		long now = System.currentTimeMillis();
		for (JSONObject c : BookingApi.list(s.db.getJSONArray("coupons"))) {
			if (c.optString("passenger_id").equals(pid) && c.optString("serial_number").equals(serial) && "0".equals(c.optString("status"))
					&& c.optLong("valid_start_date") <= now && now <= c.optLong("valid_end_date")) {
				return c;
			}
		}
		return null;
	}

	static JSONObject card(StubServer s, String pid) throws Exception {
		return StubServer.find(s.db.getJSONArray("credit_cards"), "passenger_id", pid);
	}

	static JSONObject corporation(StubServer s, String pid) throws Exception {
		for (JSONObject c : BookingApi.list(s.db.getJSONArray("corporations"))) {
			if (c.getJSONArray("passenger_ids").toString().contains("\"" + pid + "\"")) {
				return c;
			}
		}
		return null;
	}

	/** The bank code of a card number whose check digit is right and whose prefix is known, else -1. */
	private static int bank(StubServer s, String number) throws Exception {
		number = number.replace(" ", "");
		if (!number.matches("\\d{13,19}")) {
			return -1;
		}
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		JSONObject bins = s.db.getJSONObject("card_bins");
		for (int len = 8; sum % 10 == 0 && len >= 4; len--) {
			if (bins.has(number.substring(0, len))) {
				return bins.optInt(number.substring(0, len));
			}
		}
		return -1;
	}

	/** Paid recharges less the invoices asked for (all but cancelled ones). */
	private static double receiptLeft(StubServer s, String pid) throws Exception {
		double left = 0;
		for (JSONObject r : BookingApi.list(s.db.getJSONArray("recharges"))) {
			left += r.optString("passenger_id").equals(pid) && "paid".equals(r.optString("status")) ? r.optDouble("amount") : 0;
		}
		for (JSONObject i : BookingApi.list(s.db.getJSONArray("invoices"))) {
			left -= i.optString("passenger_id").equals(pid) && i.optInt("status") != 3 ? i.optDouble("amount") : 0;
		}
		return BookingApi.round(left);
	}

	private static void remove(JSONArray a, JSONObject o) {
		for (int i = a.length() - 1; i >= 0; i--) {
			if (a.opt(i) == o) {
				a.remove(i);
			}
		}
	}
}
