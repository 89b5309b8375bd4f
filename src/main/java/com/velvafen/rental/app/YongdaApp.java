/*
 * Runs once when the process starts and sets up crash handling, device id, preferences, screen
 * metrics, version info, the server base URI, file paths, push, the map SDK and WeChat
 * registration. The results go into public static fields that other code reads. Order matters
 * inside init: initAppInfo sets appName before initJPush reads it to choose debug mode.
 * sendCloseApplicationBroadcast shows a toast, then kills its own process after a one-second delay
 * on a background thread.
 */
package com.velvafen.rental.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.bean.BookingBean;
import com.velvafen.rental.utils.FileUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.OpenUDID;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.wxapi.WXUtils;

import java.util.HashMap;
import java.util.Map;

public class YongdaApp extends Application{

	public static String appName = "";
	public static String appVName = "";
	public static int appVCode = 0;
	public static String deviceID;
	/**
	 * Position of the highlighted row that StationsAdapter compares in getView; 0 highlights the
	 * first row.
	 */
	public static int d_select_id=0;

	/* for screen size */
	public static float screenDensity = Float.MIN_VALUE;
	/**
	 * Integer.MIN_VALUE stays in the width and height until initScreenSize has run.
	 */
	public static int screenW = Integer.MIN_VALUE;
	public static int screenH = Integer.MIN_VALUE;

	public static BookingBean mBookBean;

	/**
	 * Created fresh in init, so it is null before onCreate.
	 */
	public static Map<String,BaseActivity> mapActivitys;
	public static DisplayMetrics displayMetrics;
	private Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	private void init() {
		mContext = this.getApplicationContext();

		/* 初始化 CrashHandler */
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(mContext);

		mapActivitys = new HashMap<String, BaseActivity>();

		// Must run before initJPush, because initJPush checks appName, which is set here.
		initAppInfo();
		initJPush();
		SDKInitializer.initialize(mContext);
		WXUtils.regToWx(mContext);
	}

	private void initAppInfo() {
		initScreenSize();

		OpenUDID.syncContext(mContext);
		deviceID = OpenUDID.getOpenUDID();
		// Colons become underscores, e.g. "a:b:c" becomes "a_b_c".
		deviceID = deviceID.replaceAll(":", "_");

		PreferenceHelper.initPreference(mContext);

		/* get package info */
		PackageManager pm = this.getPackageManager();
		PackageInfo pInfo;
		// If the lookup throws, the stack trace is printed, appVName stays "" and appVCode stays
		// 0.
		try {
			pInfo = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			appVName = pInfo.versionName;
			appVCode = pInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		/* app name + server uri */
		appName = mContext.getResources().getString(R.string.app_name);
		String uri = mContext.getResources().getString(R.string.base_uri);
		Logs.i("init", "app name: " + appName + ", uri: " + uri);
		YDUtils.initBaseURI(uri);
		FileUtils.initPath(mContext);
	}

	private void initScreenSize() {
		/* screen size */
		displayMetrics = mContext.getResources().getDisplayMetrics();

		screenDensity = displayMetrics.density;
		screenW = displayMetrics.widthPixels;
		screenH = displayMetrics.heightPixels;

		Logs.i("callback", "Resolutions ---->" + screenW + "x" + screenH);
		Logs.i("callback", "Density:" + displayMetrics.density + "  ;  DensityDpi:" + displayMetrics.densityDpi + "\n\n");
	}

	public void initJPush() {
		try{
			// The check is case-sensitive: an app name containing "Dev" or "DEV" turns debug mode
			// on, one containing only "dev" does not.
			if (appName.contains("Dev") || appName.contains("DEV")) {
				JPushInterface.setDebugMode(true);
			}else{
				JPushInterface.setDebugMode(false);
			}
			JPushInterface.init(mContext);      // 初始化 JPush
		}catch(Exception e){
			e.printStackTrace();;
		}
	}

	/**
	 * No broadcast is sent; the toast must be created on a thread with a Looper, and the process
	 * is killed directly afterwards.
	 */
	public void sendCloseApplicationBroadcast() {
		Toast toast = Toast.makeText(this, "哒哒累了，休息下，么么哒...", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		new Thread(){
			public void run() {
				try {

					// The one-second sleep gives the toast time to appear before killProcess ends
					// the process.
					Thread.sleep(1000l);
					Log.d("aaa","application"+android.os.Process.myPid() );
					android.os.Process.killProcess(android.os.Process.myPid());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
