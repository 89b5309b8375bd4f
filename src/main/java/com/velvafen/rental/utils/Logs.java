/*
 * Thin wrappers over android.util.Log for info and error messages.
 */
package com.velvafen.rental.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class Logs {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
