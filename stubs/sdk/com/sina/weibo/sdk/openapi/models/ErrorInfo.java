// Stand-in for the Weibo SDK's ErrorInfo: an error answer ({"error", "error_code", "request"}); text
// that is not such JSON is kept as the error itself.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {
	public String error;
	public String error_code;
	public String request;

	public static ErrorInfo parse(String text) {
		ErrorInfo info = new ErrorInfo();
		try {
			JSONObject jo = new JSONObject(text);
			info.error = jo.optString("error");
			info.error_code = jo.optString("error_code");
			info.request = jo.optString("request");
		} catch (JSONException e) {
			info.error = text;
		}
		return info;
	}

	@Override
	public String toString() {
		return error_code == null ? error : "error_code: " + error_code + ", error: " + error + ", request: " + request;
	}
}
