// Part of the stand-in for the app's service, which can't be had here: accounts and passwords,
// SMS codes, profile and picture, messages, promotions and home ads, favourite drivers,
// invitations, version and master data.
package com.velvafen.rental.stubserver;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountApi implements Api {
	private static final int PAGE_SIZE = 10;

	public JSONObject answer(String call, JSONObject body, StubServer server) throws Exception {
		JSONObject db = server.db;
		String phone = body.optString("phone");
		JSONObject byPhone = StubServer.find(db.getJSONArray("passengers"), "phone", phone);
		JSONObject p = server.passenger(body.optString("passenger_id"));
		JSONObject sms = db.getJSONObject("sms");
		String err;
		switch (call) {
		case "login":
			if (byPhone == null) {
				return StubServer.fail(1, "该手机号未注册");
			}
			if (!byPhone.optString("password").equals(body.optString("password"))) {
				return StubServer.fail(1, "密码错误");
			}
			byPhone.put("device_id", body.optString("device_id"));
			return StubServer.ok(new JSONObject().put("passenger_id", byPhone.getString("id")));
		case "getSMSByType":
			String type = body.optString("type");
			if (phone.isEmpty()) {
				return StubServer.fail(1, "请输入手机号");
			}
			if (byPhone != null && ("1".equals(type) || "2".equals(type))) {
				return StubServer.fail(1, "该手机号已注册");
			}
			if (byPhone == null && ("3".equals(type) || "4".equals(type))) {
				return StubServer.fail(1, "该手机号未注册");
			}
			server.sendSms(phone, type);
			return StubServer.ok(null);
		case "forgotPassword":
			if (byPhone == null) {
				return StubServer.fail(1, "该手机号未注册");
			}
			server.sendSms(phone, "4");
			return StubServer.ok(null);
		case "validateSMSByType":
			if ((err = server.checkSms(phone, body.optString("type"), body.optString("validate_code"))) != null) {
				return StubServer.fail(1, err);
			}
			sms.getJSONObject(phone + "/" + body.optString("type")).put("validated", true);
			return StubServer.ok(null);
		case "sendUserCodeToAppResetPWd":
			// registers the phone, or gives it a new password, and texts the password
			type = body.optString("type").isEmpty() ? (byPhone == null ? "1" : "4") : body.optString("type");
			if ((err = server.checkSms(phone, type, body.optString("validate_code"))) != null) {
				return StubServer.fail(1, err);
			}
			sms.remove(phone + "/" + type);
			String password = server.sendSms(phone, "password");
			if (byPhone == null) {
				newPassenger(db, phone, md5(password));
			} else {
				byPhone.put("password", md5(password));
			}
			return StubServer.ok(null);
		case "resetPassword2":
			if (byPhone == null) {
				return StubServer.fail(1, "该手机号未注册");
			}
			String old = body.optString("old_password");
			if (!old.isEmpty() && !old.equals(byPhone.optString("password"))) {
				return StubServer.fail(1, "原密码错误");
			}
			if (old.isEmpty() && !validated(server, phone, "4")) {
				return StubServer.fail(1, "请先验证手机号");
			}
			sms.remove(phone + "/4");
			byPhone.put("password", body.optString("password"));
			return StubServer.ok(null);
		case "changePhone":
			if (p == null) {
				return StubServer.fail(1, "用户不存在");
			}
			if (byPhone != null) {
				return StubServer.fail(1, "该手机号已注册");
			}
			if ((err = server.checkSms(phone, "2", body.optString("validate_code"))) != null) {
				return StubServer.fail(1, err);
			}
			sms.remove(phone + "/2");
			p.put("phone", phone);
			return StubServer.ok(null);
		case "getProfile":
			if (p == null) {
				return StubServer.fail(1, "用户不存在");
			}
			return StubServer.ok(new JSONObject().put("passenger_id", p.getString("id")).put("phone", p.optString("phone"))
					.put("nickname", p.optString("nickname")).put("gender", p.optInt("gender"))
					.put("hobbies", p.optString("hobbies")).put("picture", server.pictureUrl(p.optString("picture"))));
		case "updateProfile":
			if (p == null) {
				return StubServer.fail(1, "用户不存在");
			}
			p.put("nickname", body.optString("nickname")).put("gender", body.optInt("gender"))
					.put("hobbies", body.optString("hobbies"));
			return StubServer.ok(null);
		case "uploadPicture":
			if (p == null) {
				return StubServer.fail(1, "用户不存在");
			}
			if (body.optString("picture").isEmpty()) {
				return StubServer.fail(1, "没有收到图片");
			}
			String name = "passenger_" + p.getString("id") + "_" + StubServer.nextId("picture") + ".jpg";
			db.getJSONObject("pictures").put(name, body.getString("picture"));
			p.put("picture", name);
			return StubServer.ok(new JSONObject().put("picture", server.pictureUrl(name)));
		case "getVersionInfo":
			JSONObject v = db.getJSONObject("version");
			boolean newer = v.optInt("version_code") > body.optInt("current_version_code");
			return StubServer.ok(new JSONObject().put("version_code", v.optInt("version_code"))
					.put("downloading_url", v.optString("downloading_url"))
					.put("is_forced_installation", newer && v.optInt("is_forced_installation") == 1 ? 1 : 0));
		case "getMasterData":
			return StubServer.ok(db.getJSONObject("master_data"));
		case "getHomepageAds":
			long now = body.optLong("start_time", System.currentTimeMillis());
			JSONArray ads = new JSONArray();
			for (JSONObject ad : list(db.getJSONArray("home_ads"))) {
				if (ad.optLong("start_time") <= now && (ad.optLong("end_time") == 0 || now <= ad.optLong("end_time"))) {
					ads.put(new JSONObject().put("img_url", server.pictureUrl(ad.optString("picture"))));
				}
			}
			return StubServer.ok(ads);
		case "getActivities":
			JSONArray acts = new JSONArray();
			for (JSONObject a : sorted(list(db.getJSONArray("activities")))) {
				if (a.optLong("sent_time") > body.optLong("sent_time")) {
					acts.put(activity(a, server));
				}
			}
			return StubServer.ok(acts);
		case "checkNewMessage":
			int newActivity = 0;
			for (JSONObject a : list(db.getJSONArray("activities"))) {
				newActivity |= a.optLong("sent_time") > body.optLong("activity_sent_time") ? 1 : 0;
			}
			int newMessage = 0;
			for (JSONObject m : messages(db, body.optString("passenger_id"))) {
				newMessage |= m.optLong("sent_time") > body.optLong("message_sent_time") ? 1 : 0;
			}
			return StubServer.ok(new JSONObject().put("has_new_activity", newActivity).put("has_new_message", newMessage));
		case "messageList":
			// msg_type 1: order messages (kind 0); 2: the others; 0 or none: all
			List<JSONObject> ms = new ArrayList<JSONObject>();
			for (JSONObject m : sorted(messages(db, body.optString("passenger_id")))) {
				int msgType = body.optInt("msg_type", 0);
				if (msgType == 0 || (msgType == 1) == (m.optInt("kind") == 0)) {
					ms.add(m);
				}
			}
			int from = body.optInt("page_index", 0) * PAGE_SIZE;
			return StubServer.ok(new JSONArray(ms.subList(Math.min(from, ms.size()), Math.min(from + PAGE_SIZE, ms.size()))));
		case "getMessage":
			// a pushed promotion (message_type 2) or a message
			JSONObject a = StubServer.find(db.getJSONArray("activities"), "activity_id", body.optString("message_id"));
			if (a != null) {
				return StubServer.ok(activity(a, server));
			}
			JSONObject m = StubServer.find(db.getJSONArray("messages"), "message_id", body.optString("message_id"));
			if (m == null) {
				return StubServer.fail(1, "消息不存在");
			}
			return StubServer.ok(new JSONObject(m.toString()).put("picture", ""));
		case "getFavorDrivers":
			if (p == null) {
				return StubServer.fail(1, "用户不存在");
			}
			JSONArray favs = new JSONArray();
			JSONArray ids = p.optJSONArray("favor_drivers");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONObject d = StubServer.find(db.getJSONArray("drivers"), "id", ids.get(i));
				if (d != null) {
					favs.put(new JSONObject().put("driver_id", d.getInt("id")).put("photo", server.pictureUrl(d.optString("picture")))
							.put("type", d.optInt("vehicle_type")).put("username", d.optString("name"))
							.put("vehicle_model", d.optString("vehicle_model")));
				}
			}
			return StubServer.ok(favs);
		case "addFavor":
		case "removeFavorDriver":
			JSONObject d = StubServer.find(db.getJSONArray("drivers"), "id", body.optString("driver_id"));
			if (p == null || d == null) {
				return StubServer.fail(1, p == null ? "用户不存在" : "司机不存在");
			}
			if (!p.has("favor_drivers")) {
				p.put("favor_drivers", new JSONArray());
			}
			JSONArray fav = p.getJSONArray("favor_drivers");
			for (int i = fav.length() - 1; i >= 0; i--) {
				if (fav.optInt(i) == d.getInt("id")) {
					fav.remove(i);
				}
			}
			if (call.equals("addFavor")) {
				fav.put(d.getInt("id"));
			}
			return StubServer.ok(null);
		case "getMemberInviteData":
			// read by the app as a whole (parseResObjectJson): the fields are at the top level
			JSONObject member = server.passenger(body.optString("memberId"));
			if (member == null) {
				return StubServer.fail(1, "用户不存在");
			}
			JSONObject invite = db.getJSONObject("invite");
			JSONArray details = new JSONArray();
			double total = 0;
			for (JSONObject q : list(db.getJSONArray("passengers"))) {
				if (q.optString("invited_by").equals(member.getString("id"))) {
					boolean sent = q.optBoolean("invite_rewarded");
					total += sent ? invite.optDouble("coupon_amount") : 0;
					String who = q.optString("nickname").isEmpty() ? q.optString("phone").replaceAll("(\\d{3})\\d{4}(\\d*)", "$1****$2") : q.optString("nickname");
					details.put(new JSONObject().put("inviteId", q.getInt("id")).put("inviteeName", who).put("isSent", sent)
							.put("couponDesc", invite.optInt("coupon_amount") + "元抵用券")
							.put("imgUrl", server.pictureUrl(q.optString("picture"))));
				}
			}
			return StubServer.ok(null).put("memberId", member.getInt("id")).put("totalCouponAmount", total)
					.put("shareUrl", invite.optString("share_url") + "?invite_code=" + member.optString("invite_code"))
					.put("inviteCode", member.optString("invite_code")).put("details", details);
		default:
			return null;
		}
	}

	private static boolean validated(StubServer server, String phone, String type) {
		JSONObject sms = server.db.optJSONObject("sms").optJSONObject(phone + "/" + type);
		return sms != null && sms.optBoolean("validated") && server.checkSms(phone, type, sms.optString("code")) == null;
	}

	private static JSONObject newPassenger(JSONObject db, String phone, String password) throws Exception {
		String id = StubServer.nextId("passenger");
		JSONObject p = new JSONObject().put("id", id).put("phone", phone).put("password", password).put("nickname", "")
				.put("gender", 0).put("hobbies", "").put("picture", "").put("balance", 0.0).put("invite_code", "P" + id)
				.put("invited_by", "").put("invite_rewarded", false).put("favor_drivers", new JSONArray());
		db.getJSONArray("passengers").put(p);
		return p;
	}

	private static JSONObject activity(JSONObject a, StubServer server) throws Exception {
		return new JSONObject(a.toString()).put("picture", server.pictureUrl(a.optString("picture")));
	}

	/** The passenger's own messages and those to everyone. */
	private static List<JSONObject> messages(JSONObject db, String passengerId) throws Exception {
		List<JSONObject> ms = new ArrayList<JSONObject>();
		for (JSONObject m : list(db.getJSONArray("messages"))) {
			if (m.optString("passenger_id").isEmpty() || m.optString("passenger_id").equals(passengerId)) {
				ms.add(m);
			}
		}
		return ms;
	}

	private static List<JSONObject> list(JSONArray ja) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < ja.length(); i++) {
			l.add(ja.getJSONObject(i));
		}
		return l;
	}

	/** Newest first. */
	private static List<JSONObject> sorted(List<JSONObject> l) {
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("sent_time"), a.optLong("sent_time"));
			}
		});
		return l;
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
