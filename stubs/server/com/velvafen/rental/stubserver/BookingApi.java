// Part of the stand-in for the app's service, which can't be had here: bookings and their states,
// a plain dispatcher (a seed driver takes a booking when asked; a real server commands the
// drivers' phones), routes, bills, cancel fees, estimates, car series, drivers' positions,
// flights and trains, history addresses and passengers.
package com.velvafen.rental.stubserver;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * db.bookings: one record a booking, under the keys the app sends (addBooking) and reads
 * (routeList, parseRouteJson): booking_id (int), passenger_id, from/to_address(_latitude/
 * _longitude), estimate_geton_time, vehicle_type, payment_type, coupon, status (the state, as
 * YDUtils.CurrentRouteStatus), booking_time, driver_id, taken_time, service_start/end_time,
 * total_price (-1: cancelled without charge), estimate_cost, service_level, is_complained, bill,
 * dispute, complaint. db.fare: pricing and cancel rules; db.car_series; db.stations (flights and
 * trains); db.history_passengers. estimate_distance / estimate_time: km / minutes, as the
 * booking screen sends them.
 * Statuses: 0 done; 1 refused (msg shown as a toast); 2 and 3 as each call says.
 */
public class BookingApi implements Api {
	static final int PURPOSE = 1, WAIT_SERVICE = 2, DRIVER_ARRIVED = 3, IN_SERVICE = 4, SEVICED = 5,
			WAIT_PAYMENT = 6, PAID = 7, BOOK_FAILED = 8, CANCELED = 9;
	private static final List<String> BOOKING_CALLS = Arrays.asList("cancelOrder", "checkBookingCancel",
			"timeoutBooking", "checkBookingStatus", "billingDetail", "dispute", "evaluateService", "complainDriver", "getRoutePic",
			"viewDriveRouteByBookingId");

	public JSONObject answer(String call, JSONObject body, StubServer s) throws Exception {
		String pid = body.optString("passenger_id");
		if (BOOKING_CALLS.contains(call)) {
			JSONObject b = StubServer.find(s.db.getJSONArray("bookings"), "booking_id", body.optString("booking_id"));
			boolean mine = b != null && (call.startsWith("view") ? b.optString("driver_id").equals(body.optString("driver_id"))
					: b.optString("passenger_id").equals(pid));
			return mine ? onBooking(call, b, body, s) : StubServer.fail(1, "订单不存在");
		}
		switch (call) {
		case "addBooking":
			return addBooking(body, s);
		case "routeList":
		case "getCorporationPaidOrders":
			return StubServer.ok(routes(s, pid, call.equals("routeList") ? body.optInt("type") : 3, body.optInt("page_index", -1)));
		case "getEstimates":
			JSONArray est = new JSONArray();
			for (JSONObject series : list(s.db.getJSONArray("car_series"))) {
				JSONObject f = fare(s, series, body.optDouble("estimate_distance", 0), body.optDouble("estimate_time", 0));
				est.put(new JSONObject().put("vehicle_type", f.getInt("vehicle_type")).put("est_total_cost", f.getDouble("total_price"))
						.put("est_startup_cost", f.getDouble("startup_cost")).put("est_time_cost", f.getDouble("time_cost"))
						.put("est_time_cost_desc", f.getString("time_cost_desc")).put("est_distance_cost", f.getDouble("distance_cost"))
						.put("est_distance_cost_desc", f.getString("distance_cost_desc")).put("long_empty_cost", f.getDouble("long_empty_cost")));
			}
			return StubServer.ok(est);
		case "getCarSeries":
			JSONArray all = new JSONArray();
			for (JSONObject series : list(s.db.getJSONArray("car_series"))) {
				int free = 0;
				for (JSONObject d : list(s.db.getJSONArray("drivers"))) {
					free += !busy(s, d) && d.optInt("vehicle_type") == series.optInt("vehicle_type") ? 1 : 0;
				}
				JSONObject props = new JSONObject(series.getJSONObject("properties").toString()).put("number_available", free);
				all.put(new JSONObject(series.toString()).put("vehicle_properties", props.toString()));
			}
			return StubServer.ok(all);
		case "getDriverCurrentGPS":
			JSONObject d = StubServer.find(s.db.getJSONArray("drivers"), "id", body.optString("driver_id"));
			return d == null ? StubServer.fail(1, "司机不存在")
					: StubServer.ok(new JSONObject().put("gps_latitude", d.optDouble("lat")).put("gps_longitude", d.optDouble("lng")));
		case "getHistroyAddress":
			JSONArray addrs = new JSONArray();
			Set<String> seen = new HashSet<String>();
			for (JSONObject b : bookings(s, pid)) {
				for (String end : new String[] { "from", "to" }) {
					String a = b.optString(end + "_address");
					if (!a.isEmpty() && seen.add(a)) {
						addrs.put(new JSONObject().put("address", a).put("city", b.optString("city"))
								.put("latitude", b.optDouble(end + "_address_latitude")).put("longitude", b.optDouble(end + "_address_longitude")));
					}
				}
			}
			return StubServer.ok(addrs);
		case "getHistoryPassenger":
			JSONArray ps = new JSONArray();
			for (JSONObject p : list(s.db.getJSONArray("history_passengers"))) {
				if (p.optString("passenger_id").equals(pid)) {
					ps.put(new JSONObject().put("name", p.optString("name")).put("phone", p.optString("phone")));
				}
			}
			return StubServer.ok(ps);
		case "getFlightOrTrainInfo":
			JSONObject t = station(s, body.optString("flight_or_train_number"), body.optString("flight_or_train_kind"));
			if (t == null) {
				return StubServer.fail(1, "查询不到该班次");
			}
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			df.setLenient(false);
			long arrival = df.parse(body.optString("flight_or_train_date") + " " + t.optString("arrival")).getTime();
			return StubServer.ok(new JSONObject().put("station_name", t.optString("station_name"))
					.put("arrival_terminal", t.optString("arrival_terminal")).put("station_latitude", t.optDouble("station_latitude"))
					.put("station_longitude", t.optDouble("station_longitude")).put("city", t.optString("city"))
					.put("arrival_time", String.valueOf(arrival)));
		default:
			return null;
		}
	}

	private static JSONObject addBooking(JSONObject body, StubServer s) throws Exception {
		String pid = body.optString("passenger_id");
		JSONObject p = s.passenger(pid);
		JSONObject series = StubServer.find(s.db.getJSONArray("car_series"), "vehicle_type", body.optInt("vehicle_type", 1));
		if (p == null || series == null) {
			return StubServer.fail(1, p == null ? "用户不存在" : "车型不存在");
		}
		JSONObject b = new JSONObject(body.toString());
		long now = System.currentTimeMillis();
		double km = body.optDouble("estimate_distance", 0);
		if (b.optLong("estimate_geton_time", 0) <= 0) {
			b.put("estimate_geton_time", now);
		}
		double cost = fare(s, series, km > 0 ? km : roadKm(s, b), body.optDouble("estimate_time", 0)).getDouble("total_price");
		JSONObject coupon = null;
		if (!body.optString("coupon").isEmpty() && (coupon = WalletApi.usableCoupon(s, pid, body.optString("coupon"))) == null) {
			return StubServer.fail(1, "优惠券不可用");
		}
		double need = cost - (coupon == null ? 0 : coupon.optDouble("price"));
		int pay = body.optInt("payment_type", 1);
		JSONObject corp = WalletApi.corporation(s, pid);
		if (pay == 1 && p.optDouble("balance") < need) {
			return StubServer.fail(2, "余额不足，请先充值");
		} else if (pay == 2 && WalletApi.card(s, pid) == null) {
			return StubServer.fail(1, "请先绑定信用卡");
		} else if (pay == 3 && (corp == null || corp.optDouble("left_amount") < need)) {
			return StubServer.fail(1, corp == null ? "未绑定企业账户" : "企业账户额度不足");
		}
		int id = Integer.parseInt(StubServer.nextId("booking"));
		b.put("booking_id", id).put("status", PURPOSE).put("booking_time", now).put("total_price", 0)
				.put("estimate_cost", String.valueOf(cost)).put("payment_type", pay).put("vehicle_type", series.optString("vehicle_type"));
		s.db.getJSONArray("bookings").put(b);
		// the riders come as the text of a JSON array of {name, phone}
		JSONArray riders = body.optString("passengers").startsWith("[") ? new JSONArray(body.optString("passengers")) : null;
		for (int i = 0; riders != null && i < riders.length(); i++) {
			if (riders.optJSONObject(i) != null && !riders.getJSONObject(i).optString("phone").isEmpty()) {
				addHistoryPassenger(s, pid, riders.getJSONObject(i));
			}
		}
		return StubServer.ok(new JSONObject().put("booking_id", id));
	}

	private static JSONObject onBooking(String call, JSONObject b, JSONObject body, StubServer s) throws Exception {
		int st = b.getInt("status");
		long now = System.currentTimeMillis();
		JSONObject bill = b.optJSONObject("bill");
		switch (call) {
		case "checkBookingStatus":
			// 3: still searching; 0: a driver took it (DATA: the booking); 2: failed or cancelled
			if (st == PURPOSE && (Boolean.getBoolean("stub.autoDispatch") || s.db.optBoolean("autoDispatch"))) {
				dispatch(s, b.optString("booking_id"));
				st = b.getInt("status");
			}
			return st == PURPOSE ? StubServer.fail(3, "正在派单") : st >= BOOK_FAILED ? StubServer.fail(2, "派单失败")
					: StubServer.ok(route(s, b, 1));
		case "timeoutBooking":
			// the search ran out while the booking was still searching; 2: a driver has taken it
			if (st != PURPOSE) {
				return StubServer.fail(2, "司机已接单");
			}
			b.put("status", BOOK_FAILED).put("total_price", -1);
			return StubServer.ok(null);
		case "checkBookingCancel":
		case "cancelOrder":
			// 0: free (checkBookingCancel) or cancelled; 2: a fee applies (checkBookingCancel, msg
			// names it) or it can't be paid (cancelOrder); 1: too late to cancel
			JSONObject rule = s.db.getJSONObject("fare");
			double fee = st == PURPOSE || st == WAIT_SERVICE && now - b.optLong("taken_time") <= rule.optLong("cancel_free_minutes") * 60000 ? 0
					: st <= DRIVER_ARRIVED ? rule.optDouble("cancel_fee") : -1;
			if (fee < 0) {
				return StubServer.fail(1, st >= PAID ? "订单已结束" : "行程已开始，无法取消");
			}
			if (call.equals("checkBookingCancel")) {
				return fee == 0 ? StubServer.ok(null)
						: StubServer.fail(2, (st == DRIVER_ARRIVED ? "司机已到达" : "司机接单已超过" + rule.optLong("cancel_free_minutes") + "分钟")
								+ "，取消将扣除" + fee + "元");
			}
			if (fee > 0 && !pay(s, b, fee)) {
				return StubServer.fail(2, "余额不足，无法支付取消费用");
			}
			b.put("status", CANCELED).put("total_price", fee > 0 ? fee : -1);
			if (fee > 0) {
				b.put("bill", new JSONObject().put("from_address", b.optString("from_address")).put("to_address", b.optString("to_address"))
						.put("geton_time", b.optLong("estimate_geton_time")).put("startup_cost", fee).put("total_price", fee)
						.put("payable", fee).put("paid", fee));
			}
			return StubServer.ok(null);
		case "billingDetail":
			// 0 with the bill (msg set while a dispute is being reviewed); 2: billing still running
			if (bill == null) {
				return st >= WAIT_SERVICE && st <= SEVICED ? StubServer.fail(2, "正在计费") : StubServer.fail(1, "暂无账单");
			}
			return StubServer.ok(bill).put("msg", b.has("dispute") ? "账单审核中" : "");
		case "dispute":
			if (bill == null || b.has("dispute")) {
				return StubServer.fail(1, bill == null ? "暂无账单" : "已提交过账单异议");
			}
			b.put("dispute", new JSONObject().put("code", body.optInt("dispute_code")).put("content", body.optString("dispute_content"))
					.put("time", now));
			return StubServer.ok(null);
		case "evaluateService":
			int level = body.optInt("evaluation_level");
			if (!b.has("driver_id") || b.optInt("service_level") > 0 || level < 1 || level > 5) {
				return StubServer.fail(1, !b.has("driver_id") ? "订单尚未派单" : b.optInt("service_level") > 0 ? "已评价过" : "请选择评价星级");
			}
			b.put("service_level", level);
			return StubServer.ok(null);
		case "complainDriver":
			if (!b.optString("driver_id", "-").equals(body.optString("driver_id")) || b.optInt("is_complained") == 1) {
				return StubServer.fail(1, b.optInt("is_complained") == 1 ? "已投诉过" : "司机不符");
			}
			b.put("is_complained", 1).put("complaint", new JSONObject().put("code", body.optString("complain_code"))
					.put("content", body.optString("complain_content")).put("time", now));
			return StubServer.ok(null);
		default: // getRoutePic, viewDriveRouteByBookingId: a page with the trip, once it has ended
			String url = "";
			if (b.optLong("service_end_time") > 0) {
				SimpleDateFormat tf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String html = "<html><body><h3>行驶轨迹</h3><p>起点：" + b.optString("from_address") + " "
						+ tf.format(b.optLong("service_start_time")) + "</p><p>终点：" + b.optString("to_address") + " "
						+ tf.format(b.optLong("service_end_time")) + "</p><p>里程：" + (bill == null ? "" : bill.optDouble("total_distance") + "公里")
						+ "</p></body></html>";
				url = "data:text/html;charset=utf-8," + URLEncoder.encode(html, "UTF-8").replace("+", "%20");
			}
			return StubServer.ok(new JSONObject().put("route_url", url));
		}
	}

	/** The dispatcher: the nearest free seed driver (of the booking's car type if one is free) takes the searching booking; with none free it fails. */
	public static void dispatch(StubServer s, String bookingId) throws Exception {
		synchronized (s) {
			JSONObject b = StubServer.find(s.db.getJSONArray("bookings"), "booking_id", bookingId);
			if (b == null || b.getInt("status") != PURPOSE) {
				throw new IllegalStateException("booking " + bookingId + " is not searching for a driver");
			}
			JSONObject best = null;
			double bestKm = Double.MAX_VALUE;
			for (JSONObject d : list(s.db.getJSONArray("drivers"))) {
				double km = km(d.optDouble("lat"), d.optDouble("lng"), b.optDouble("from_address_latitude", 0), b.optDouble("from_address_longitude", 0))
						+ (d.optString("vehicle_type").equals(b.optString("vehicle_type")) ? 0 : 100000);
				if (!busy(s, d) && km < bestKm) {
					best = d;
					bestKm = km;
				}
			}
			if (best == null) {
				b.put("status", BOOK_FAILED).put("total_price", -1);
				s.log("no free driver for booking " + bookingId);
				return;
			}
			b.put("driver_id", best.getInt("id")).put("status", WAIT_SERVICE).put("taken_time", System.currentTimeMillis());
			s.log("driver " + best.optString("name") + " took booking " + bookingId);
		}
	}

	/**
	 * Moves a taken booking on, through every state in between, to state (DRIVER_ARRIVED 3 ..
	 * PAID 7): the driver is at the start on arrival, the service times are stamped, the bill
	 * is made from the distance and the time of the trip when it ends (SEVICED), and PAID pays
	 * it the booking's way (balance, card, company). A payment that can't be made leaves the
	 * booking WAIT_PAYMENT.
	 */
	public static void advance(StubServer s, String bookingId, int state) throws Exception {
		synchronized (s) {
			JSONObject b = StubServer.find(s.db.getJSONArray("bookings"), "booking_id", bookingId);
			if (b == null || b.getInt("status") < WAIT_SERVICE || b.getInt("status") >= state || state > PAID) {
				throw new IllegalStateException("booking " + bookingId + " can't go to state " + state);
			}
			JSONObject d = StubServer.find(s.db.getJSONArray("drivers"), "id", b.optString("driver_id"));
			long now = System.currentTimeMillis();
			for (int st = b.getInt("status") + 1; st <= state; st++) {
				if (st == DRIVER_ARRIVED || st == IN_SERVICE) {
					d.put("lat", b.optDouble("from_address_latitude", 0)).put("lng", b.optDouble("from_address_longitude", 0));
				}
				if (st == IN_SERVICE) {
					b.put("service_start_time", now);
				} else if (st == SEVICED) {
					d.put("lat", b.optDouble("to_address_latitude", 0)).put("lng", b.optDouble("to_address_longitude", 0));
					b.put("service_end_time", now);
					JSONObject series = StubServer.find(s.db.getJSONArray("car_series"), "vehicle_type", b.optString("vehicle_type"));
					JSONObject bill = fare(s, series, roadKm(s, b), (now - b.getLong("service_start_time")) / 60000.0);
					JSONObject coupon = WalletApi.usableCoupon(s, b.optString("passenger_id"), b.optString("coupon"));
					double off = coupon == null ? 0 : Math.min(coupon.optDouble("price"), bill.getDouble("total_price"));
					bill.put("from_address", b.optString("from_address")).put("to_address", b.optString("to_address"))
							.put("geton_time", b.getLong("service_start_time")).put("tolls_cost", 0).put("parking_cost", 0)
							.put("coupon", off).put("payable", round(bill.getDouble("total_price") - off)).put("paid", 0);
					b.put("bill", bill).put("total_price", bill.getDouble("total_price"));
				} else if (st == PAID) {
					JSONObject bill = b.getJSONObject("bill");
					if (!pay(s, b, bill.getDouble("payable"))) {
						s.log("booking " + bookingId + " can't be paid, left waiting for payment");
						return;
					}
					bill.put("paid", bill.getDouble("payable"));
					JSONObject coupon = WalletApi.usableCoupon(s, b.optString("passenger_id"), b.optString("coupon"));
					if (coupon != null && bill.optDouble("coupon") > 0) {
						coupon.put("status", "1");
					}
				}
				b.put("status", st);
			}
		}
	}

	/** Pays amount for the booking its way: 1 balance, 2 credit card, 3 company account. */
	private static boolean pay(StubServer s, JSONObject b, double amount) throws Exception {
		String pid = b.optString("passenger_id");
		JSONObject from = b.optInt("payment_type", 1) == 3 ? WalletApi.corporation(s, pid) : s.passenger(pid);
		String key = b.optInt("payment_type", 1) == 3 ? "left_amount" : "balance";
		if (b.optInt("payment_type", 1) == 2) {
			return WalletApi.card(s, pid) != null;
		}
		if (from == null || from.optDouble(key) < amount) {
			return false;
		}
		from.put(key, round(from.optDouble(key) - amount));
		return true;
	}

	/** The fare of a trip: start-up fee, per km, per minute, and half the per-km rate beyond long_empty_km for the way back. */
	static JSONObject fare(StubServer s, JSONObject series, double km, double min) throws Exception {
		JSONObject rule = s.db.getJSONObject("fare");
		km = Math.round(km * 10) / 10.0;
		min = Math.ceil(min);
		double perKm = series.optDouble("cost_per_km"), perMin = series.optDouble("cost_per_min");
		double longEmpty = km > rule.optDouble("long_empty_km") ? round((km - rule.optDouble("long_empty_km")) * perKm * 0.5) : 0;
		double total = round(series.optDouble("startup_cost") + round(km * perKm) + round(min * perMin) + longEmpty);
		return new JSONObject().put("vehicle_type", series.optInt("vehicle_type")).put("startup_cost", series.optDouble("startup_cost"))
				.put("total_distance", km).put("distance_cost", round(km * perKm)).put("distance_cost_desc", perKm + "元/公里x" + km + "公里")
				.put("total_time", (int) min).put("time_cost", round(min * perMin)).put("time_cost_desc", perMin + "元/分钟x" + (int) min + "分钟")
				.put("long_empty_cost", longEmpty).put("night_service_cost", 0).put("total_price", total);
	}

	/** A booking as the app reads it (parseRouteJson / parseBookingInfoJson); type 2 (history) numbers the states as YDUtils.HistoryRouteStatus. */
	private static JSONObject route(StubServer s, JSONObject b, int type) throws Exception {
		JSONObject r = new JSONObject(b.toString());
		r.remove("bill");
		int st = b.getInt("status");
		if (type == 2) {
			r.put("status", st == PAID ? 1 : st == CANCELED ? 2 : 3);
		}
		JSONObject d = StubServer.find(s.db.getJSONArray("drivers"), "id", b.optString("driver_id", "-"));
		if (d != null) {
			r.put("driver_name", d.optString("name")).put("driver_phone", d.optString("phone"))
					.put("driver_picture", s.pictureUrl(d.optString("picture"))).put("driver_level", d.optInt("level"))
					.put("driver_vehicle_type", d.optString("vehicle_model")).put("licence_number", d.optString("licence_number"))
					.put("driver_address_latitude", d.optDouble("lat")).put("driver_address_longitude", d.optDouble("lng"));
			JSONArray fav = s.passenger(b.optString("passenger_id")).optJSONArray("favor_drivers");
			r.put("is_favorite", 0);
			for (int i = 0; fav != null && i < fav.length(); i++) {
				r.put("is_favorite", fav.optInt(i) == d.getInt("id") ? 1 : r.getInt("is_favorite"));
			}
		}
		return r;
	}

	/** type 1: not yet over (states 1-6); 2: over (paid, failed, cancelled); 3: paid or to pay by the company account. page_index -1: all. */
	private static JSONArray routes(StubServer s, String pid, int type, int page) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject b : bookings(s, pid)) {
			int st = b.getInt("status");
			if (type == 1 ? st <= WAIT_PAYMENT : type == 2 ? st >= PAID
					: b.optInt("payment_type") == 3 && (st == WAIT_PAYMENT || st == PAID)) {
				l.add(b);
			}
		}
		int size = s.db.getJSONObject("fare").optInt("page_size");
		if (page >= 0) {
			l = l.subList(Math.min(page * size, l.size()), Math.min(page * size + size, l.size()));
		}
		JSONArray out = new JSONArray();
		for (JSONObject b : l) {
			out.put(route(s, b, type));
		}
		return out;
	}

	/** The passenger's bookings, newest first. */
	private static List<JSONObject> bookings(StubServer s, String pid) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject b : list(s.db.optJSONArray("bookings"))) {
			if (b.optString("passenger_id").equals(pid)) {
				l.add(b);
			}
		}
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("booking_time"), a.optLong("booking_time"));
			}
		});
		return l;
	}

	/** A driver is busy from taking a booking until its service ends. */
	private static boolean busy(StubServer s, JSONObject d) {
		for (JSONObject b : list(s.db.optJSONArray("bookings"))) {
			int st = b.optInt("status");
			if (b.optString("driver_id").equals(d.optString("id")) && st >= WAIT_SERVICE && st <= IN_SERVICE) {
				return true;
			}
		}
		return false;
	}

	private static void addHistoryPassenger(StubServer s, String pid, JSONObject rider) throws Exception {
		for (JSONObject h : list(s.db.getJSONArray("history_passengers"))) {
			if (h.optString("passenger_id").equals(pid) && h.optString("phone").equals(rider.optString("phone"))) {
				h.put("name", rider.optString("name"));
				return;
			}
		}
		s.db.getJSONArray("history_passengers").put(new JSONObject().put("passenger_id", pid)
				.put("name", rider.optString("name")).put("phone", rider.optString("phone")));
	}

	private static JSONObject station(StubServer s, String number, String kind) throws Exception {
		for (JSONObject t : list(s.db.getJSONArray("stations"))) {
			if (t.optString("number").equalsIgnoreCase(number.trim()) && t.optString("kind").equals(kind)) {
				return t;
			}
		}
		return null;
	}

	/** Road distance of the booking: the straight line between its ends times the seed's road factor. */
	private static double roadKm(StubServer s, JSONObject b) throws Exception {
		return km(b.optDouble("from_address_latitude", 0), b.optDouble("from_address_longitude", 0), b.optDouble("to_address_latitude", 0),
				b.optDouble("to_address_longitude", 0)) * s.db.getJSONObject("fare").optDouble("road_factor");
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.optJSONObject(i));
		}
		return l;
	}
}
