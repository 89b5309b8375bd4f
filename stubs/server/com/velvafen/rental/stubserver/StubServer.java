// Part of the stand-in for the app's service, which can't be had here: an in-memory server
// answering POST <base_uri>/service/passenger/<call> with the JSON the app reads.
package com.velvafen.rental.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is in db, loaded by reset() from stubs/server/seed.json (relative to the working
 * directory; else the file named by the system property stub.seed).
 * <ul>
 * <li>db.passengers: passenger records. Keys: id (numeric string), phone, password (as the app
 * sends it: lowercase hex MD5 of the typed text), nickname, gender (int, 0 male 1 female),
 * hobbies ("1,0,0,0,0,0": PersonalInfoActivity's six on/off flags), picture (a name in
 * db.pictures, or a full URL), balance (number), device_id, invite_code, invited_by (passenger
 * id), invite_rewarded (bool), favor_drivers (list of driver ids). Other groups add their own
 * keys to the record.</li>
 * <li>db.drivers (shared by all groups): id (int), name, phone, picture, licence_number,
 * vehicle_model, vehicle_color, vehicle_type (1..3), level (rating 1..5), lat, lng.</li>
 * <li>db.messages (passenger_id "" = to everyone), db.activities, db.home_ads, db.version,
 * db.invite, db.master_data, db.pictures (name -> base64 bytes, served by showPicture).</li>
 * <li>db.sms: "phone/type" -> {code, time (ms), validated}; db.sms_last: phone -> last code.</li>
 * </ul>
 * Answers: {"status":0,"msg":"","DATA":...} on success (every callback of the app tests
 * status == 0); failures use status 1 with a msg, which the app shows as a toast
 * (YDUtils.toastMsgByStatus). An unknown call is answered with HTTP 404.
 */
public class StubServer {
	public static final int PORT = 18080;
	/** An SMS code is good for this long. */
	public static final long SMS_TTL = 10 * 60 * 1000L;
	private static StubServer running;
	private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis() % 100000 * 10);
	private static final SecureRandom random = new SecureRandom();

	public JSONObject db;
	/** While set (a test's own call), every call is answered with HTTP 503, as a server that is down. */
	public volatile boolean down;
	private final List<Api> apis = new ArrayList<Api>();
	/** http://host/.../service/passenger of the request being answered, for picture URLs. */
	private String base = "";
	private HttpServer http;

	public static synchronized StubServer start(int port) {
		if (running == null) {
			try {
				StubServer s = new StubServer();
				s.apis.add(new AccountApi());
				s.apis.add(new BookingApi());
				s.apis.add(new WalletApi());
				s.reset();
				s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				s.http.createContext("/", s.handler());
				s.http.start();
				s.log("listening on http://127.0.0.1:" + port);
				running = s;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return running;
	}

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
	}

	public synchronized void reset() {
		try {
			File f = new File("stubs/server/seed.json");
			if (!f.exists() && System.getProperty("stub.seed") != null) {
				f = new File(System.getProperty("stub.seed"));
			}
			db = read(f);
			down = false;
			db.put("sms", new JSONObject()).put("sms_last", new JSONObject());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static JSONObject read(File f) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
	}

	public void log(String line) {
		System.out.println("[stub-server] " + line);
	}

	/** Success: status 0, as every callback of the app tests (status == 0); data goes in DATA. */
	public static JSONObject ok(Object data) {
		try {
			return new JSONObject().put("status", 0).put("msg", "").putOpt("DATA", data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static JSONObject fail(int status, String msg) {
		try {
			return new JSONObject().put("status", status).put("msg", msg);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public JSONObject passenger(String passengerId) {
		return find(db.optJSONArray("passengers"), "id", passengerId);
	}

	/** The item of list whose key, as text, equals value (null if none). */
	public static JSONObject find(JSONArray list, String key, Object value) {
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			if (o != null && o.optString(key).equals(String.valueOf(value))) {
				return o;
			}
		}
		return null;
	}

	public static String nextId(String kind) {
		return String.valueOf(ids.incrementAndGet());
	}

	/** Makes a new code for phone and SMS type, "sends" it (to the log) and returns it. */
	public synchronized String sendSms(String phone, String type) throws Exception {
		String code = String.format("%06d", random.nextInt(1000000));
		db.getJSONObject("sms").put(phone + "/" + type,
				new JSONObject().put("code", code).put("time", System.currentTimeMillis()).put("validated", false));
		db.getJSONObject("sms_last").put(phone, code);
		log("SMS to " + phone + " (type " + type + "): " + code);
		return code;
	}

	/** null when code is the live code sent to phone for type, else the reason it is refused. */
	public synchronized String checkSms(String phone, String type, String code) {
		JSONObject sms = db.optJSONObject("sms").optJSONObject(phone + "/" + type);
		if (sms == null || !sms.optString("code").equals(code)) {
			return "验证码错误";
		}
		if (System.currentTimeMillis() - sms.optLong("time") > SMS_TTL) {
			return "验证码已过期";
		}
		return null;
	}

	/** The last code (or password) the server texted to phone, or null. */
	public synchronized String lastSms(String phone) {
		return db.optJSONObject("sms_last").optString(phone, null);
	}

	/** The URL showPicture serves a picture of db.pictures under (a full URL is kept as it is). */
	public String pictureUrl(String name) throws Exception {
		if (name == null || name.isEmpty() || name.startsWith("http")) {
			return name == null ? "" : name;
		}
		return base + "/showPicture?picture_name=" + URLEncoder.encode(name, "UTF-8");
	}

	private HttpHandler handler() {
		return new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					byte[] in = readAll(ex.getRequestBody());
					byte[] out = null;
					int code = 200;
					String type = "application/json; charset=UTF-8";
					synchronized (StubServer.this) {
						String path = ex.getRequestURI().getPath();
						String call = path.substring(path.lastIndexOf('/') + 1);
						base = "http://" + ex.getRequestHeaders().getFirst("Host") + path.substring(0, path.lastIndexOf('/'));
						String ct = ex.getRequestHeaders().getFirst("Content-Type");
						JSONObject body;
						if (ct != null && ct.startsWith("multipart/")) {
							// the "json" part is the body; file parts go in it as base64 under their names
							Map<String, byte[]> parts = Multipart.parse(in, ct);
							body = new JSONObject(parts.containsKey("json") ? new String(parts.remove("json"), "UTF-8") : "{}");
							for (Map.Entry<String, byte[]> p : parts.entrySet()) {
								body.put(p.getKey(), Base64.getEncoder().encodeToString(p.getValue()));
							}
						} else {
							String text = new String(in, "UTF-8").trim();
							body = new JSONObject(text.startsWith("{") ? text : "{}");
						}
						String q = ex.getRequestURI().getRawQuery();
						for (String kv : q == null ? new String[0] : q.split("&")) {
							String[] p = kv.split("=", 2);
							body.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
						}
						String logBody = body.toString();
						log(call + " " + (logBody.length() > 300 ? logBody.substring(0, 300) + "..." : logBody));
						if (down) {
							code = 503;
							type = "text/plain";
							out = "down".getBytes("UTF-8");
							log("  -> 503");
						} else if (call.equals("showPicture")) {
							String pic = db.getJSONObject("pictures").optString(body.optString("picture_name"), null);
							if (pic != null) {
								out = Base64.getDecoder().decode(pic);
								type = out.length > 0 && out[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
							}
						} else {
							for (Api api : apis) {
								JSONObject answer = api.answer(call, body, StubServer.this);
								if (answer != null) {
									out = answer.toString().getBytes("UTF-8");
									log("  -> " + answer);
									break;
								}
							}
						}
						if (out == null) {
							code = 404;
							type = "text/plain";
							out = "not found".getBytes("UTF-8");
							log("  -> 404");
						}
					}
					ex.getResponseHeaders().set("Content-Type", type);
					ex.sendResponseHeaders(code, out.length);
					OutputStream os = ex.getResponseBody();
					os.write(out);
					os.close();
				} catch (Exception e) {
					log("error " + e);
					e.printStackTrace();
					try {
						ex.sendResponseHeaders(500, -1);
					} catch (Exception ignored) {
					}
					ex.close();
				}
			}
		};
	}

	private static byte[] readAll(InputStream is) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = is.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
