/*
 * syncContext loads or creates the identifier and caches it in a static field, and getOpenUDID
 * returns that cache. getOpenUDID is null until syncContext has run once in the process.
 */
package com.velvafen.rental.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备唯一标识：首次由 ANDROID_ID（取不到时用随机 UUID）生成，保存在 SharedPreferences 中，
 * 以后每次启动都读出同一个值。
 */
public class OpenUDID {

	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";
	private static String sOpenUDID;

	public static void syncContext(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		sOpenUDID = prefs.getString(PREF_KEY, null);
		if (sOpenUDID == null) {
			sOpenUDID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (sOpenUDID == null || sOpenUDID.length() == 0) {
				sOpenUDID = UUID.randomUUID().toString();
			}
			// commit writes synchronously, so the identifier is on disk before syncContext
			// returns.
			prefs.edit().putString(PREF_KEY, sOpenUDID).commit();
		}
	}

	public static String getOpenUDID() {
		return sOpenUDID;
	}
}
