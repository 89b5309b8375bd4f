/*
 * Static wrapper around the default SharedPreferences. initPreference must run before any other
 * call, because every save and get dereferences the cached static fields directly. Each save
 * commits synchronously through one shared Editor. The getX(isSet, ...) methods first write the
 * given values when isSet is true, then always read the group back from storage, so one call both
 * stores and loads; absent keys return the supplied defaults. HeightIdx, VersionIdx and
 * MasterDataIdx fix the array positions these methods use.
 */
package com.velvafen.rental.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class PreferenceHelper {
	/**
	 * Created once and reused by every save; it holds no pending edits between calls because each
	 * save commits immediately.
	 */
	private static SharedPreferences.Editor editor = null;
	private static SharedPreferences preferences = null;

	private PreferenceHelper() {
	};

	public static void initPreference(Context context) {
		// Fills both caches; without it every save or get throws NullPointerException on a null
		// field.
		getSharedPreferences(context);
		getEditor(context);
	}

	private static SharedPreferences.Editor getEditor(Context context) {
		if (editor == null) {
			// Repeated calls return the same Editor; a different Context passed later does not
			// replace it.
			editor = PreferenceManager.getDefaultSharedPreferences(context)
					.edit();
		}
		return editor;
	}

	private static SharedPreferences getSharedPreferences(Context context) {
		if (preferences == null) {
			preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
		}
		return preferences;
	}

	public static void saveString(String key, String value) {
		// commit writes before returning and reports success as a boolean, which is ignored here.
		editor.putString(key, value).commit();
	}

	/**
	 * Suppresses lint's API-level check, since putStringSet and getStringSet arrived in API level
	 * 11.
	 */
	@SuppressLint("NewApi")
	public static void saveStringSet(String key, Set<String> value) {
		editor.putStringSet(key, value).commit();
	}

	public static void saveInt(String key, Integer value) {
		// Boxed arguments are unboxed, so a null value throws NullPointerException.
		editor.putInt(key, value).commit();
	}

	public static void saveLong(String key, Long value) {
		editor.putLong(key, value).commit();
	}

	public static void saveFloat(String key, Float value) {
		editor.putFloat(key, value).commit();
	}

	public static void saveBoolean(String key, Boolean value) {
		editor.putBoolean(key, value).commit();
	}

	public static String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	@SuppressLint("NewApi")
	public static Set<String> getStringSet(String key,
			Set<String> defaultValue) {
		return preferences.getStringSet(key, defaultValue);
	}

	public static Integer getInt(String key, Integer defaultValue) {
		// defaultValue is unboxed the same way and must not be null.
		return preferences.getInt(key, defaultValue);
	}

	public static Long getLong(String key, Long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	public static Float getFloat(String key, Float defaultValue) {
		return preferences.getFloat(key, defaultValue);
	}

	public static Boolean getBoolean(String key, Boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public static void delete(String currentKey) {
		editor.remove(currentKey).commit();
	}

	/**
	 * Read-then-clear flag: the first call with isSet true returns true and stores false, so later
	 * calls return false; calls with isSet false leave the flag as it is.
	 */
	public static boolean isFirstLogin(boolean isSet) {
		boolean isFirstLogin = getBoolean("IS_FIRST_LOGIN", true);
		if (isFirstLogin && isSet) {
			saveBoolean("IS_FIRST_LOGIN", false);
		}
		return isFirstLogin;
	}

	/**
	 * When isSet is true the value just written is read back; otherwise the stored time, or 0 if
	 * never saved.
	 */
	public static Long getActivityRefreshTime(boolean isSet, long activityTime) {
		if (isSet) {
			saveLong("ACTIVITY_TIME", activityTime);
		}

		return getLong("ACTIVITY_TIME", 0l);
	}

	public static Long getMsgRefreshTime(boolean isSet, long messageTime) {
		if (isSet) {
			saveLong("MESSAGE_TIME", messageTime);
		}

		return getLong("MESSAGE_TIME", 0l);
	}

	/**
	 * LOGIN_INFO_TEL: 手机号
	 * LOGIN_INFO_PWD: 密码
	 * */
	public static String[] getLoginInfo(boolean isSet, String phone,
			String passWord) {
		// Both fields are saved as given and returned as [phone, password], each "" when unset.
		if (isSet) {
			saveString("LOGIN_INFO_TEL", phone);
			saveString("LOGIN_INFO_PWD", passWord);
		}

		String[] strLoginInfo = new String[2];
		strLoginInfo[0] = getString("LOGIN_INFO_TEL", "");
		strLoginInfo[1] = getString("LOGIN_INFO_PWD", "");
		return strLoginInfo;
	}
	
	public static String[] getPassagerInFo(Boolean isSet, String nickName, String passWord,
			String telphone, String photoUrl) {
		if (isSet) {
			saveString("LOGIN_INFO_NN", nickName);
			saveString("LOGIN_INFO_PD", passWord);
			// Shares the LOGIN_INFO_TEL key with getLoginInfo, so a phone saved by either method
			// is returned by both.
			saveString("LOGIN_INFO_TEL", telphone);
			saveString("LOGIN_INFO_URL", photoUrl);
		}

		// Order is [nickname, password, phone, photo URL], matching the save order.
		String[] strLoginInfo = new String[4];
		strLoginInfo[0] = getString("LOGIN_INFO_NN", "");
	    strLoginInfo[1] = getString("LOGIN_INFO_PD", "");
		strLoginInfo[2] = getString("LOGIN_INFO_TEL", "");
		strLoginInfo[3] = getString("LOGIN_INFO_URL", "");

		return strLoginInfo;
	}

	/**
	 * 0:语音客服电话 1:FAQ 2:R注册/s登入 3:服务模式 4:充值 5:自动扫描等待企业卡时间 6:账单异议 7:客诉项 8:充值银行
	 * 9:价格描述 10:预充值卡充值 11:app分享链接地址 12:轮询时长 13:支持城市 14:是否允许即时订单
	 */
	public static String[] getMasterData(boolean isSet, String[] masterData) {
		// When isSet, masterData must hold at least 15 entries (highest index 14); several storage
		// keys differ from their index names, so each key must stay identical in the write and
		// read halves.
		if (isSet) {
			saveString("CUSTOMER_PHONE", masterData[MasterDataIdx.PHONE]);
			saveString("FAQ_URL", masterData[MasterDataIdx.FAQ_URL]);
			saveString("REG_URL", masterData[MasterDataIdx.REG_URL]);
			saveString("SERVICE_URL", masterData[MasterDataIdx.SERVICE_URL]);
			saveString("PAYMENT_URL", masterData[MasterDataIdx.PAYMENT_URL]);
			saveString("SCAN_WAIT_TIME", masterData[MasterDataIdx.WAIT_TIME]);
			saveString("BILL_DISPUTE_ITEMS", masterData[MasterDataIdx.DISPUTE_ITEMS]);
			saveString("COMPLAIN_ITEMS", masterData[MasterDataIdx.COMPLAIN_ITEMS]);
			saveString("BANK_ITEMS", masterData[MasterDataIdx.BANK_ITEMS]);
			saveString("PRICE_DESC", masterData[MasterDataIdx.PRICE_DESC_URL]);
			saveString("PREPAID_CARD_RECHARGE_URL", masterData[MasterDataIdx.PREPAID_CARD_RECHARGE_URL]);
			saveString("DADA_COMPANY_WEB_URL", masterData[MasterDataIdx.APP_SHARE_LINK]);
			saveString("LOOP_TIME_LEN", masterData[MasterDataIdx.LOOP_TIME]);
			saveString("DADA_SUPPORT_CITY", masterData[MasterDataIdx.DADA_SUPPORT_CITY]);
			saveString("enable_immediate_order", masterData[MasterDataIdx.enable_immediate_order]);
		}

		// Entries never saved come back as "".
		String[] str = new String[MasterDataIdx.LEN];
		str[MasterDataIdx.PHONE] = getString("CUSTOMER_PHONE", "");
		str[MasterDataIdx.FAQ_URL] = getString("FAQ_URL", "");
		str[MasterDataIdx.REG_URL] = getString("REG_URL", "");
		str[MasterDataIdx.SERVICE_URL] = getString("SERVICE_URL", "");
		str[MasterDataIdx.PAYMENT_URL] = getString("PAYMENT_URL", "");
		str[MasterDataIdx.WAIT_TIME] = getString("SCAN_WAIT_TIME", "");
		str[MasterDataIdx.DISPUTE_ITEMS] = getString("BILL_DISPUTE_ITEMS", "");
		str[MasterDataIdx.COMPLAIN_ITEMS] = getString("COMPLAIN_ITEMS", "");
		str[MasterDataIdx.BANK_ITEMS] = getString("BANK_ITEMS", "");
		str[MasterDataIdx.PRICE_DESC_URL] = getString("PRICE_DESC", "");
		str[MasterDataIdx.PREPAID_CARD_RECHARGE_URL] = getString("PREPAID_CARD_RECHARGE_URL", "");
		str[MasterDataIdx.APP_SHARE_LINK] = getString("DADA_COMPANY_WEB_URL", "");
		str[MasterDataIdx.LOOP_TIME] = getString("LOOP_TIME_LEN", "");
		str[MasterDataIdx.DADA_SUPPORT_CITY] = getString("DADA_SUPPORT_CITY", "");
		str[MasterDataIdx.enable_immediate_order] = getString("enable_immediate_order", "");
		return str;
	}

	/**
	 * 首页各区域高度，下标见 HeightIdx
	 * */
	public static int[] getHomeHeightInfo(boolean isSet, int[] heights) {
		// heights must hold at least 7 entries when isSet.
		if (isSet) {
			saveInt("HOME_BASE_H", heights[HeightIdx.BASE_H]);
			saveInt("HOME_TOP_MAIN_H", heights[HeightIdx.TOP_MAIN_H]);
			saveInt("HOME_TOP_BUDGET_H", heights[HeightIdx.TOP_BUDGET_H]);
			saveInt("HOME_TOP_PLANE_H", heights[HeightIdx.TOP_PLANE_H]);
			saveInt("HOME_BOTTOM_MAIN_H", heights[HeightIdx.BOTTOM_MAIN_H]);
			saveInt("HOME_BOTTOM_BUDGET_H", heights[HeightIdx.BOTTOM_BUDGET_H]);
			saveInt("HOME_BOTTOM_DRIVER_H", heights[HeightIdx.BOTTOM_DRIVER_H]);
		}

		// Seven slots, one per HeightIdx constant; -1 marks a height that was never saved.
		int[] thusHeightInfo = new int[7];
		thusHeightInfo[HeightIdx.BASE_H] = getInt("HOME_BASE_H", -1);
		thusHeightInfo[HeightIdx.TOP_MAIN_H] = getInt("HOME_TOP_MAIN_H", -1);
		thusHeightInfo[HeightIdx.TOP_BUDGET_H] = getInt("HOME_TOP_BUDGET_H", -1);
		thusHeightInfo[HeightIdx.TOP_PLANE_H] = getInt("HOME_TOP_PLANE_H", -1);
		thusHeightInfo[HeightIdx.BOTTOM_MAIN_H] = getInt("HOME_BOTTOM_MAIN_H", -1); 
		thusHeightInfo[HeightIdx.BOTTOM_BUDGET_H] = getInt("HOME_BOTTOM_BUDGET_H", -1); 
		thusHeightInfo[HeightIdx.BOTTOM_DRIVER_H] = getInt("HOME_BOTTOM_DRIVER_H", -1); 
		return thusHeightInfo;
	}

	/**
	 * CURRENT_ROUTES_LAST_UPDATE_TIME
	 * */
	public static long getCurrentRoutesLastUpdateTime(boolean isSet,
			long thisUpdateTime) {
		if (isSet) {
			saveLong("CURRENT_ROUTES_LAST_UPDATE_TIME", thisUpdateTime);
		}

		// Returns 0 until a time has been saved.
		return getLong("CURRENT_ROUTES_LAST_UPDATE_TIME", 0l);
	}

	/**
	 * app version: APP_DOWNLOAD_URL, APP_V_CODE
	 * */
	public static String[] getVersionInfo(boolean isSet, String[] info) {
		if (isSet) {
			saveString("APP_DOWNLOAD_URL", info[VersionIdx.DOWNLOAD_URL]);
			saveString("APP_V_CODE", info[VersionIdx.V_CODE]);
		}

		String[] vInfo = new String[VersionIdx.SIZE];
		vInfo[VersionIdx.DOWNLOAD_URL] = getString("APP_DOWNLOAD_URL", "");
		// The version code defaults to "0", unlike the URL's "".
		vInfo[VersionIdx.V_CODE] = (getString("APP_V_CODE", "0"));

		return vInfo;
	}

	/**
	 * Positions in the int[] used by getHomeHeightInfo.
	 */
	public interface HeightIdx {
		int BASE_H = 0;
		int TOP_MAIN_H = 1;
		int TOP_BUDGET_H = 2;
		int TOP_PLANE_H = 3;
		int BOTTOM_MAIN_H = 4;
		int BOTTOM_BUDGET_H = 5;
		int BOTTOM_DRIVER_H = 6;
	}

	/* app version idx */
	public interface VersionIdx {
		int DOWNLOAD_URL = 0;
		int V_CODE = 1;
		/**
		 * SIZE is the array length, one past the last index.
		 */
		int SIZE = 2;
	}

	/**
	 * 0:语音客服电话 1:FAQ 2:R注册/s登入 3:服务模式 4:充值 5:自动扫描等待企业卡时间 6:账单异议 7:客诉项 8:充值银行
	 * 9:价格描述 10:预充值卡充值 11app分享链接地址
	 */
	public interface MasterDataIdx {
		int PHONE = 0;
		int FAQ_URL = 1;
		int REG_URL = 2;
		int SERVICE_URL = 3;
		int PAYMENT_URL = 4;
		int WAIT_TIME = 5;
		int DISPUTE_ITEMS = 6;
		int COMPLAIN_ITEMS = 7;
		int BANK_ITEMS = 8;
		int PRICE_DESC_URL = 9;
		int PREPAID_CARD_RECHARGE_URL = 10;
		int APP_SHARE_LINK = 11;
		int LOOP_TIME = 12;
		int DADA_SUPPORT_CITY = 13;
		int enable_immediate_order = 14;
		/**
		 * LEN is the array length, one past enable_immediate_order at 14.
		 */
		int LEN = 15;
	}
}
