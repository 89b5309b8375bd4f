/*
 * A splash screen that decides where the app goes next. On creation it logs in with stored
 * credentials (unless this is the first launch) and asks the server for version information. Each
 * doX method has two phases: with isCallback false it sends its request, and with true it parses
 * the reply that callback routes back by usage code. The version reply either shows the update
 * dialog or calls initWelcomePage. From there a returning user reaches HomeActivity after one
 * second, and a first-time user sees a four-page guide with dot indicators. Login and profile
 * results are kept in LoginInfo's static fields.
 */
package com.velvafen.rental.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.adapter.YDPageAdapter;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.UpdateAppDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

	/**
	 * Carries the one-second delayed posts on the main thread; onDestroy clears everything queued
	 * on it.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Filled by the layout callback in initWelcomePage once the indicator bar has real widths.
	 */
	private int mOffset = 0;
	private int mBmpW;
	private int mCurrIndex = 0;
	
	private List<View> mListViews;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private RelativeLayout rlShapes;
	private LinearLayout rlShapeBg;
	private ImageView ivShape;
	private ViewPager vpWelcome;
	private ImageView imgFirst;
	private Button btnStart;
	/**
	 * Indicator dots, one per guide page, looked up through the parallel resIds array;
	 * onPageSelected indexes this array by page position, so both must stay at four entries.
	 */
	ImageView[] image = new ImageView[4];// 定义一个图片数组
	int[] resIds = { R.id.imageView1, R.id.imageView2, R.id.imageView3,R.id.imageView4 };
	
	/**
	 * Stored phone and password loaded by doLogin; if either stays empty, no login request is
	 * sent.
	 */
	private String mParamsTel = "";
	private String mParamsPwd = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(mContext);
		MobclickAgent.onResume(mContext);
	}
	
	/**
	 * Login is attempted only while a network connection is reported active.
	 */
	private void initLogin() {
		
		if (CommonUtils.isNetWorkActive(mContext, true)) {
			
			doLogin();
		}
	}
	
	/**
	 * Reads the saved credentials and stops before any request when either value is empty.
	 */
	private void doLogin() {
		
		String[] loginInfo = PreferenceHelper.getLoginInfo(false, "", "");
		if (loginInfo != null) {
			
			if (loginInfo.length > 0) {
				mParamsTel = loginInfo[0];
			}
			if (loginInfo.length > 0) {
				mParamsPwd = loginInfo[1];
			}
		}
		
		if (CommonUtils.isEmpty(mParamsTel)
				|| CommonUtils.isEmpty(mParamsPwd)) {
			return;
		}
		
		// Sends the login request; its reply comes back through callback with usage 1.
		doLogin(false, "");
	}
	
	/**
	 * On a status 0 reply it marks the user logged in, keeps the phone and the passenger ID,
	 * registers the push alias and tags, and only then requests the profile, which needs both
	 * values. Any other status clears LoginInfo and shows the server's message.
	 */
	private void doLogin(boolean isCallback, String responseStr) {
		if (isCallback) {
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
			
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					
					if (status == 0) {
						
						LoginInfo.isLoginSuccess = true;
						LoginInfo.tel = mParamsTel;
						
						try {
							JSONObject joData = new JSONObject(strJsonData);
							// A missing passenger_id gives an empty string, and the profile
							// request is then sent with it anyway.
							LoginInfo.passengerID = joData.optString("passenger_id", "");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						YDUtils.doSetJpushAliasAndTags(mContext);
						doGetProfile(false, "");
					} else {
						
						LoginInfo.reset(mContext);
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else {
			
			String[] params = { mParamsTel, mParamsPwd };
			YDUtils.doLogin(mContext, this, params);
		}
	}
	
	/**
	 * The profile reply fills LoginInfo. A missing gender becomes -1 and the other missing fields
	 * become empty strings. The phone from the server replaces the one saved at login.
	 */
	private void doGetProfile(boolean isCallback, String responseStr) {
		if (isCallback) {
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
			
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					
					if (status == 0) {
						
						try {
							JSONObject joData = new JSONObject(strJsonData);
							LoginInfo.sex = joData.optInt("gender", -1);
							LoginInfo.hobbies = joData.optString("hobbies", "");
							LoginInfo.nickName = joData.optString("nickname", "");
							LoginInfo.tel = joData.optString("phone", "");
							LoginInfo.picUrl = joData.optString("picture", "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else {
			
			String[] params = { LoginInfo.tel, LoginInfo.passengerID };
			YDUtils.doGetProfile(mContext, this, params);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(mContext);
    MobclickAgent.onPause(mContext);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash screen left within the one-second delay opens nothing.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * mContext is set first because initLogin and every request use it.
	 */
	private void init() {
		
		mContext = this;
		
		boolean isFirstLogin = PreferenceHelper.isFirstLogin(false);
		//如果是首次登陆则不用登陆
		if(!isFirstLogin){
			initLogin();
		}
		
		// Navigation waits on this update check: initWelcomePage runs only from its reply, a
		// declined update, or its failed response.
		doCheckUpdate(false, "");
		
		// Only the first dot starts enabled, matching page 0 of the guide.
		imgFirst = (ImageView) findViewById(R.id.img_first);
		// 将图片装入集合
		for (int i = 0; i < image.length; i++) {
			image[i] = (ImageView) findViewById(resIds[i]);
			image[i].setEnabled(false);
		}
		image[0].setEnabled(true);
	}
	
	/**
	 * Reached from four places: a matching version, a declined update, a non-zero version status,
	 * or a failed version request.
	 */
	private void initWelcomePage(){
		
		boolean isFirstLogin = PreferenceHelper.isFirstLogin(false);
		if(!isFirstLogin){
			
			// Returning user: opens HomeActivity after 1000 ms with IS_FIRST_LOGIN false.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					doStart(false);
				}
			}, 1 * 1000);
			
		}else{
			
			mLayoutInflater = LayoutInflater.from(mContext);
			rlShapes = (RelativeLayout) findViewById(R.id.rl_000_shapes);
			rlShapeBg = (LinearLayout) findViewById(R.id.rl_000_shape_bg);
			ivShape = (ImageView) findViewById(R.id.iv_000_shape);
			// Posted so the widths are read after layout, when they are no longer zero. For
			// example, a 200 px bar and a 20 px dot give an offset of (200 - 20) / 2 = 90.
			rlShapes.post(new Runnable() {
				
				@Override
				public void run() {
					int allW = rlShapeBg.getWidth();
					int dotW = ivShape.getWidth();
					mOffset = (allW - dotW) / 2;
					mBmpW = dotW;
					Logs.i("callback", allW + " " + dotW);
				}
			});
			
			View guidePage1 = mLayoutInflater.inflate(R.layout.activity_welcome_v1, null);
			View guidePage2 = mLayoutInflater.inflate(R.layout.activity_welcome_v2, null);
			View guidePage3 = mLayoutInflater.inflate(R.layout.activity_welcome_v3, null);
			View guidePage4 = mLayoutInflater.inflate(R.layout.activity_welcome_v4, null);
			// The start button exists only on the fourth page.
			btnStart = (Button) guidePage4.findViewById(R.id.btn_awv3_start);
			btnStart.setOnClickListener(new ViewOnClick());
			
			mListViews = new ArrayList<View>();
			mListViews.add(guidePage1);
			mListViews.add(guidePage2);
			mListViews.add(guidePage3);
			mListViews.add(guidePage4);

			vpWelcome = (ViewPager) findViewById(R.id.vp_aw);
			vpWelcome.setAdapter(new YDPageAdapter(mListViews));
			vpWelcome.setCurrentItem(0);
			vpWelcome.setOnPageChangeListener(new MyOnPageChangeListener());
			
			
			// The guide, the dots and the first image are revealed one second after the pager is
			// set up.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					imgFirst.setVisibility(View.VISIBLE);
					rlShapes.setVisibility(View.VISIBLE);
					vpWelcome.setVisibility(View.VISIBLE);
				}
			}, 1 * 1000);
			
		}
	}
	
	/**
	 * finish keeps the splash screen out of the back stack.
	 */
	private void doStart(boolean isFirstLogin){
		
		Intent homeIntent = new Intent(mContext, HomeActivity.class);
		homeIntent.putExtra("IS_FIRST_LOGIN", isFirstLogin);
		startActivity(homeIntent);
		finish();
	}
	
	/**
	 * 版本升级
	 */
	private void doCheckUpdate(boolean isCallback, String responseStr) {
		// A forced flag of 1 always shows the update dialog. Otherwise the previously saved code
		// is read before the new one is written. If the app's code or the saved code matches the
		// server's code, the flow continues. Example: app 5, saved 5, server 6 shows the dialog;
		// on the next launch the saved code is 6, so the optional prompt for version 6 is not
		// repeated.
		if (isCallback) {
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
			
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
				
					if (status == 0) {
						
						try {
							JSONObject joData = new JSONObject(strJsonData);
							String vUrl = joData.optString("downloading_url", "");
							// Defaults to the app's own code, so a reply without version_code
							// counts as up to date.
							int vCode = joData.optInt("version_code",
									YongdaApp.appVCode);
							int isForceUpdate = joData.optInt(
									"is_forced_installation", 0);
							//强制更新一定会下载
							if (isForceUpdate == 1) {
								doUpdateVersion(vUrl, isForceUpdate);
							} else {
								//取本地版本号
								int vSavedVCode = Integer.valueOf(PreferenceHelper
								        .getVersionInfo(false, null)[PreferenceHelper.VersionIdx.V_CODE]);
								//保存最新版本号
								String[] vInfo = { vUrl, String.valueOf(vCode) };
								PreferenceHelper.getVersionInfo(true, vInfo);
								
								if (YongdaApp.appVCode == vCode
										|| vSavedVCode == vCode) {
									initWelcomePage();
								} else {
									if (YongdaApp.appVCode < vCode) {
										doUpdateVersion(vUrl, isForceUpdate);
										
									} else if (YongdaApp.appVCode >= vCode) {
										initWelcomePage();
									}
								}
							}
							
						} catch (JSONException e) {
							
							e.printStackTrace();
						}
					} else {
						
						YDUtils.toastMsgByStatus(mContext, status, msg);
						initWelcomePage();
					}
				}
			});
		} else {
		
			// Sends the app's version code; the reply returns with usage 38.
			String[] params = { "1", String.valueOf(YongdaApp.appVCode) };
			YDUtils.doGetVersionInfo(mContext, this, params);
		}
	}
	
	/**
	 * The dialog cannot be cancelled or dismissed by touching outside it, so the user must choose.
	 * The choice arrives in doWelVersionUpdate.
	 */
	public void doUpdateVersion(String downloadUrl, int isForceUpdate) {
		//发现有新版本
		UpdateAppDialog upd = new UpdateAppDialog(mContext);
		upd.setDelegate(this);
		upd.setVersionUrl(downloadUrl);
		upd.setForceUpdateFlag(isForceUpdate);
		upd.setCancelable(false);
		upd.setCanceledOnTouchOutside(false);
		upd.show();
	}
	
	/**
	 * Updating now closes the splash screen; declining continues to the welcome flow.
	 */
	@Override
	public void doWelVersionUpdate(boolean isUpdateNow) {

		if (isUpdateNow) {
			finish();
		} else {
			initWelcomePage();
		}
	}

	/**
	 * Routes successful replies by usage: 38 to the version check, 1 to login, 3 to the profile.
	 */
	@Override
	public void callback(Response response) {
		Logs.i("callback", "-----" + response.responseStr);
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			if (response.usage == 38) {
				doCheckUpdate(true, response.responseStr);
			} else if (response.usage == 1) {
				doLogin(true, response.responseStr);
			} else if (response.usage == 3) {
				doGetProfile(true, response.responseStr);
			}
		} else if (response.usage == 38) {
			 // Only a failed version check opens the welcome flow; a failed login or profile request
			 // leaves it to the version check, so the flow is entered once.
			 initWelcomePage();
		}
	}
	
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageSelected(int pos) {
			// Disables every dot, then enables the selected one; pos runs 0 to 3, matching the
			// four pages.
			for (ImageView imageView : image) {
				imageView.setEnabled(false);
			}
			image[pos].setEnabled(true);
		}
	}
	
	private class ViewOnClick implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {

			// Records that the guide has been seen, then opens HomeActivity with IS_FIRST_LOGIN
			// true.
			if (v.getId() == btnStart.getId()) {
				PreferenceHelper.isFirstLogin(true);
				doStart(true);
			}
		}
	}
}
