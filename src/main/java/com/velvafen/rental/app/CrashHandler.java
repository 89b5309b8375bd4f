/*
 * Records uncaught exceptions for the whole process once init installs it as the default handler.
 * Each crash's stack trace goes to logcat and to the log file, and then the previously installed
 * handler runs.
 */
package com.velvafen.rental.app;

import android.content.Context;

import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.FileUtils;
import com.velvafen.rental.utils.Logs;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：记录崩溃信息（日志和 FileUtils 的日志文件），再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * An eager singleton, created when the class loads.
	 */
	private static CrashHandler sInstance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		// The current default handler is saved before it is replaced, so crashes can still be
		// passed on to it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		Logs.e("crash", sw.toString());
		FileUtils.LogData(CommonUtils.getDateToString(System.currentTimeMillis()) + " crash: " + sw, true);
		// With no saved handler, the crash is only recorded here.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
