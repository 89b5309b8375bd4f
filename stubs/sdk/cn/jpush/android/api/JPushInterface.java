// Stand-in for the JPush client SDK's JPushInterface. There is no push service here: init and the
// statistics calls reach nothing, setAlias/setTags only keep what was set (getAlias/getTags let a
// test read it), and a push arrives as a broadcast with the ACTION_* action and EXTRA_* extras below
// (the values are this stand-in's own), sent by a test as the push service would.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	private static final String PREFIX = "cn.jpush.android.api.JPushInterface.";

	public static final String ACTION_REGISTRATION_ID = PREFIX + "ACTION_REGISTRATION_ID";
	public static final String ACTION_MESSAGE_RECEIVED = PREFIX + "ACTION_MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = PREFIX + "ACTION_NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = PREFIX + "ACTION_NOTIFICATION_OPENED";

	public static final String EXTRA_REGISTRATION_ID = PREFIX + "EXTRA_REGISTRATION_ID";
	public static final String EXTRA_TITLE = PREFIX + "EXTRA_TITLE";
	public static final String EXTRA_MESSAGE = PREFIX + "EXTRA_MESSAGE";
	public static final String EXTRA_EXTRA = PREFIX + "EXTRA_EXTRA";
	public static final String EXTRA_CONTENT_TYPE = PREFIX + "EXTRA_CONTENT_TYPE";
	public static final String EXTRA_MSG_ID = PREFIX + "EXTRA_MSG_ID";
	public static final String EXTRA_NOTIFICATION_ID = PREFIX + "EXTRA_NOTIFICATION_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = PREFIX + "EXTRA_NOTIFICATION_TITLE";
	public static final String EXTRA_ALERT = PREFIX + "EXTRA_ALERT";
	public static final String EXTRA_RICHPUSH_FILE_PATH = PREFIX + "EXTRA_RICHPUSH_FILE_PATH";
	public static final String EXTRA_RICHPUSH_HTML_PATH = PREFIX + "EXTRA_RICHPUSH_HTML_PATH";
	public static final String EXTRA_RICHPUSH_HTML_RES = PREFIX + "EXTRA_RICHPUSH_HTML_RES";

	private static boolean sDebugMode;
	private static String sAlias;
	private static Set<String> sTags;

	public static void setDebugMode(boolean debug) {
		sDebugMode = debug;
	}

	/** No push service to connect to. */
	public static void init(Context context) {
	}

	/** Usage statistics go to the push service, which isn't here. */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** callback: the app passes none. */
	public static void setAlias(Context context, String alias, Object callback) {
		sAlias = alias;
	}

	/**
	 * This only keeps the set, whereas the real SDK sends it to the push service and reports the
	 * outcome to the callback.
	 */
	public static void setTags(Context context, Set<String> tags, Object callback) {
		sTags = tags;
	}

	public static String getAlias() {
		return sAlias;
	}

	public static Set<String> getTags() {
		return sTags;
	}
}
