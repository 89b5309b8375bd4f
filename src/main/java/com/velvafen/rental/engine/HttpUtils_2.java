/*
 * Runs the requests that Request objects describe. doRequest starts a new thread for each request.
 * send makes a blocking GET or POST with HttpURLConnection and reads the whole body. The Response
 * is then posted to the main thread for the request's delegate. Failures never reach the caller as
 * exceptions; they arrive as a Response with an empty body.
 */
package com.velvafen.rental.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velvafen.rental.utils.Logs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends each request off the main thread and hands its Response to the request's delegate on
 * the main thread.
 */
public class HttpUtils_2 {
	/**
	 * Milliseconds, used for both the connect and the read timeout, so each may take up to 15 s.
	 */
	private static final int TIMEOUT = 15000;
	private static HttpUtils_2 instance;
	/**
	 * Bound to the main looper, so delegate callbacks may touch views.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized HttpUtils_2 getInstance() {
		if (instance == null) {
			instance = new HttpUtils_2();
		}
		return instance;
	}

	/**
	 * Returns at once. The delegate is called later on the main thread, even when the request
	 * failed.
	 */
	public void doRequest(Context context, final Request req) {
		new Thread("http") {
			public void run() {
				final Response res = send(req);
				handler.post(new Runnable() {
					public void run() {
						// A request with no delegate is still sent, and its response is dropped.
						if (req.delegate != null) {
							req.delegate.callback(res);
						}
					}
				});
			}
		}.start();
	}

	private Response send(Request req) {
		Response res = new Response();
		res.usage = req.usage;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(req.uri).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// mode 1 is GET; every other value is sent as POST.
			if (req.mode == 1) {
				conn.setRequestMethod("GET");
			} else {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream os;
				// A multipart entity wins over strJsonData, and a null strJsonData sends an empty
				// JSON body.
				if (req.httpEntity != null) {
					conn.setRequestProperty("Content-Type", req.httpEntity.getContentType().getValue());
					os = conn.getOutputStream();
					req.httpEntity.writeTo(os);
				} else {
					conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
					os = conn.getOutputStream();
					os.write((req.strJsonData == null ? "" : req.strJsonData).getBytes("UTF-8"));
				}
				os.close();
			}
			res.responseCode = conn.getResponseCode();
			// For status 400 and above the body is read from the error stream, so the server's
			// error text still reaches the delegate.
			InputStream is = res.responseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			if (is != null) {
				byte[] buf = new byte[4096];
				for (int n; (n = is.read(buf)) > 0;) {
					bos.write(buf, 0, n);
				}
				is.close();
			}
			res.responseStr = bos.toString("UTF-8");
		} catch (Exception e) {
			Logs.e("http", req.uri + " " + e);
			res.responseStr = "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		Logs.i("http", req.uri + " " + res.responseCode + " " + res.responseStr);
		return res;
	}
}
