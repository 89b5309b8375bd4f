// Stand-in for the Weibo SDK's Status: a posted status as the service answers it.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Status {
	public String created_at;
	public String id;
	public String text;

	/** null when the answer is not a status. */
	public static Status parse(String json) {
		// Reads only created_at, id and text, unlike the SDK's Status, which fills many more
		// fields.
		try {
			JSONObject jo = new JSONObject(json);
			Status status = new Status();
			status.created_at = jo.optString("created_at");
			status.id = jo.optString("id");
			status.text = jo.optString("text");
			return status;
		} catch (JSONException e) {
			return null;
		}
	}
}
