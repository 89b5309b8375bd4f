/*
 * Signs a passenger in with a phone number and password, then loads their profile and opens the
 * screen the caller asked for. Clicks and text changes lead into doLogin, which checks the input
 * and sends the request. Server replies come back through callback, which routes them by usage
 * code into doLogin or doGetProfile with isCallback set to true. A successful login stores the
 * user in static LoginInfo fields and then requests the profile using those same fields. The
 * activity_Type extra picks the destination, reached either right after login or only once the
 * profile arrives.
 */
package com.velvafen.rental.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.personal.ActiveActivity;
import com.velvafen.rental.activity.personal.MessageActivity;
import com.velvafen.rental.activity.personal.MoreActivity;
import com.velvafen.rental.activity.personal.PersonalInfoActivity;
import com.velvafen.rental.activity.route.RouteActivity;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.CustomToast;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.MD5;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * 登录
 * 
 */
public class LoginActivity extends BaseActivity {
	/** 返回按钮 */
	private ImageView ivBack;
	/** 忘记密码 */
	private TextView tvForgetPwd;
	/** 立即注册 */
	private TextView tvRegNow;
	/** 电话 */
	private EditText etTel;
	/** 密码 */
	private EditText etPwd;
	/** 登录按钮 */
	private Button btnLogin;
	/** 上下文对象 */
	private Context mContext;
	/** 电话号码 */
	private String mTelNo;
	/** 密码 */
	private String mPwd;
	/** 请求加载进度对话框 */
	private RequestProcessDialog mProcessDialog;
	private CustomToast toast;
	/**
	 * Read from the activity_Type extra and compared by value in doLogin, doGetProfile and
	 * goToRelevantActivity to choose where to go after sign-in.
	 */
	private String activityType;// 从哪个页面点击的
	/**
	 * This and itemType default to -1 when the extra is absent; they are forwarded as extras only
	 * when the destination is TheCarImmediatelyActivity.
	 */
	private int type;
	private int itemType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Registers this instance in the application's shared activity map under the fixed key
		// LoginActivity.
		YongdaApp.mapActivitys.put("LoginActivity", this);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		mContext = this;
		toast = new CustomToast(this);
		activityType = getIntent().getStringExtra("activity_Type");
		type = getIntent().getIntExtra("type", -1);
		itemType = getIntent().getIntExtra("item_type", -1);
		ivBack = (ImageView) findViewById(R.id.imageView_back);
		ivBack.setOnClickListener(new ViewOnClick());

		etTel = (EditText) findViewById(R.id.et_phone);
		etTel.addTextChangedListener(new EtTextWatcher());
		etPwd = (EditText) findViewById(R.id.et_password);
		etPwd.addTextChangedListener(new EtTextWatcher());

		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(new ViewOnClick());
		// Starts disabled because both fields start empty; EtTextWatcher enables it once each
		// field holds text.
		CommonUtils.setViewEnable(btnLogin, false);

		tvRegNow = (TextView) findViewById(R.id.tv_rigster_new);
		tvRegNow.setOnClickListener(new ViewOnClick());
		tvForgetPwd = (TextView) findViewById(R.id.forget_password);
		tvForgetPwd.setOnClickListener(new ViewOnClick());
		// Only warns here; the screen stays usable, and the network is checked again when login is
		// pressed.
		if (!CommonUtils.isNetWorkActive(mContext)) {
			toast.showToast(getResources().getString(R.string.net_fail_err));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 激活极光推送，统计Activity的activeNbr
		JPushInterface.onResume(mContext);
		// 友盟统计
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 注销极光推送，统计Activity的activeNbr
		JPushInterface.onPause(mContext);
		// 友盟统计
		MobclickAgent.onPause(mContext);
	}

	/**
	 * One watcher class serves both fields: after any edit it rechecks both texts, so the button
	 * stays enabled only while phone and password are both non-empty, e.g. clearing either field
	 * disables it again.
	 */
	private class EtTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!CommonUtils.isEmpty(etTel.getText().toString())
					&& !CommonUtils.isEmpty(etPwd.getText().toString())) {
				CommonUtils.setViewEnable(btnLogin, true);
			} else {
				CommonUtils.setViewEnable(btnLogin, false);
			}
		}
	}

	/**
	 * 包含所有点击事件
	 */
	private class ViewOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			closeKeyBoard();
			// Views are matched by id against the stored fields, so any instance of this listener
			// can handle all four views.
			if (v.getId() == ivBack.getId()) {
				doBack();
			} else if (v.getId() == btnLogin.getId()) {
				doLogin(false, "");
			} else if (v.getId() == tvRegNow.getId()) {
				doRegister();
			} else if (v.getId() == tvForgetPwd.getId()) {
				doForgetPwd();
			}
		}
	}

	/**
	 * 注册
	 */
	private void doRegister() {
		Intent regIntent = new Intent(mContext, RegisterActivity.class);
		// REQ_FLAG selects the RegisterActivity mode; doForgetPwd opens the same activity with
		// forgetPassword instead.
		regIntent.putExtra("REQ_FLAG", "registerUser");
		startActivity(regIntent);
		overridePendingTransition(R.anim.trans_left_to_right_in,
				R.anim.trans_left_to_right_out);
	}

	/**
	 * 忘记密码
	 */
	public void doForgetPwd() {
		Intent regIntent = new Intent(mContext, RegisterActivity.class);
		regIntent.putExtra("REQ_FLAG", "forgetPassword");
		startActivity(regIntent);
		overridePendingTransition(R.anim.trans_left_to_right_in,
				R.anim.trans_left_to_right_out);
	}

	/**
	 * 登陆
	 * 
	 * @param isCallback
	 *            : 是否是回调函数，true：回调，false：请求
	 * @param responseStr
	 *            : 服务器返回的json串
	 */
	private void doLogin(boolean isCallback, final String responseStr) {
		// The request branch runs on a button click; the callback branch runs from callback when a
		// usage-1 reply returns with HTTP 200.
		if (isCallback) {
			// Dismissed before the reply is parsed, whatever status it carries.
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					if (status == 0) {
						// Status 0 means success; login state is kept in static LoginInfo fields
						// rather than on this instance.
						LoginInfo.isLoginSuccess = true;
						LoginInfo.tel = mTelNo;
						try {
							// passengerID has to be set before the profile request below, which
							// sends LoginInfo.tel and LoginInfo.passengerID; a parse error is only
							// printed and the profile request still goes out.
							LoginInfo.passengerID = new JSONObject(strJsonData)
									.optString("passenger_id", "");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 设置Jpush的alias和tags
						YDUtils.doSetJpushAliasAndTags(mContext);
						// 设置自动登录
						PreferenceHelper.getLoginInfo(true, mTelNo, mPwd);
						// 获取个人信息
						doGetProfile(false, "");
						// For Personal and CarImmediately, the activity stays open and navigation
						// waits for the profile reply; every other type navigates now without
						// waiting for the profile.
						if (activityType.equals("Personal")
								|| activityType.equals("CarImmediately")) {

						} else {
							// 跳转到相应页面
							goToRelevantActivity(type, itemType);
						}
					} else {
						// The user stays on this screen with the message chosen by
						// YDUtils.toastMsgByStatus.
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else {
			mTelNo = etTel.getText().toString().trim();
			// Only the MD5 hash of the trimmed password is kept and sent, and the same hash is
			// handed to PreferenceHelper after success.
			mPwd = MD5.encryptMD5(etPwd.getText().toString().trim());
			// 判断是否有网
			if (!CommonUtils.isNetWorkActive(mContext)) {
				toast.showToast(getResources().getString(R.string.net_fail_err));
			} else {
				// 判断手机号码格式是否有误
				if (!CommonUtils.isTelActive(mTelNo)) {
					// Format is checked only after the network check, so an offline user sees the
					// network error first.
					toast.showToast(getResources().getString(
							R.string.tel_format_err));
				} else {
					String[] params = new String[] { mTelNo, mPwd };
					// Passes this activity as the reply target, so the reply arrives in callback
					// with usage 1; the progress dialog is shown only after the request is handed
					// off.
					YDUtils.doLogin(mContext, this, params);
					showProgressDialog();
				}
			}
		}
	}

	/**
	 * 跳转到相应的界面
	 * 
	 * @param type
	 * @param itemType
	 */
	protected void goToRelevantActivity(int type, int itemType) {
		// finish runs before startActivity, so this screen leaves the back stack and the
		// destination takes its place.
		finish();
		Intent intent = null;
		if (activityType.equals("Home")) {
			intent = new Intent(mContext, HomeActivity.class);
		} else if (activityType.equals("Route")) {
			intent = new Intent(mContext, RouteActivity.class);
		} else if (activityType.equals("Wallet")) {
			intent = new Intent(mContext, WalletActivity.class);
		} else if (activityType.equals("Active")) {
			intent = new Intent(mContext, ActiveActivity.class);
		} else if (activityType.equals("Message")) {
			intent = new Intent(mContext, MessageActivity.class);
		} else if (activityType.equals("More")) {
			intent = new Intent(mContext, MoreActivity.class);
		} else if (activityType.equals("Share")) {
			intent = new Intent(mContext, DadaShareActivity.class);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.trans_right_to_left_in,
				R.anim.trans_right_to_left_out);
	}

	/**
	 * 获取个人信息
	 * 
	 * @param isCallback
	 *            : 是否是回调函数，true：回调，false：请求
	 * @param responseStr
	 *            : 服务器返回的json串
	 */
	private void doGetProfile(boolean isCallback, final String responseStr) {
		if (isCallback) {
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					if (status == 0) {
						try {
							JSONObject joData = new JSONObject(strJsonData);
							// Missing keys fall back to defaults, gender -1 and empty strings;
							// phone overwrites the tel stored at login.
							LoginInfo.sex = joData.optInt("gender", -1);
							LoginInfo.hobbies = joData.optString("hobbies", "");
							LoginInfo.nickName = joData.optString("nickname",
									"");
							LoginInfo.tel = joData.optString("phone", "");
							LoginInfo.picUrl = joData.optString("picture", "");
							// Only these two types navigate here, since the other types already
							// navigated in doLogin.
							if (activityType.equals("Personal")
									|| activityType.equals("CarImmediately")) {
								goToActivity(activityType);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Only the failure branch hides the dialog here; on success it was already
						// dismissed in doLogin.
						hideProgressDialog();
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else {
			// Sends whatever LoginInfo currently holds, which doLogin sets just before calling
			// this; this request shows no progress dialog.
			String[] params = new String[] { LoginInfo.tel,
					LoginInfo.passengerID };
			YDUtils.doGetProfile(mContext, this, params);
		}

	}

	/**
	 * Called from the profile reply; only the car screen receives type and item_type, e.g. -1 for
	 * each when the starter gave none.
	 */
	protected void goToActivity(String activityType) {
		finish();
		Intent intent = null;
		if (activityType.equals("Personal")) {
			intent = new Intent(mContext, PersonalInfoActivity.class);
		} else if (activityType.equals("CarImmediately")) {
			intent = new Intent(mContext, TheCarImmediatelyActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("item_type", itemType);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.trans_right_to_left_in,
				R.anim.trans_right_to_left_out);

	}

	/**
	 * 执行跳转方法
	 * 
	 * @param flag
	 *            标识
	 */
	protected void doGoHome(String flag) {
		Intent data = new Intent();
		data.putExtra("RES_FLAG", flag);
		// Hands RES_FLAG back to the activity that started this one for a result, using REQ_001 as
		// the result code.
		setResult(REQ_001, data);
		finish();
	}

	@Override
	public void callback(Response response) {
		Logs.i("callback", response.responseCode + "-----"
				+ response.responseStr);
		// Usage 1 goes to the login handler and usage 3 to the profile handler; replies with other
		// codes are ignored.
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			if (response.usage == 1) {
				doLogin(true, response.responseStr);
			} else if (response.usage == 3) {
				doGetProfile(true, response.responseStr);
			}
		} else {
			// Any non-200 reply dismisses the dialog, but only a failed login request (usage 1)
			// shows the request-failure toast.
			hideProgressDialog();
			if (response.usage == 1) {
				toast.showToast(getResources().getString(
						R.string.request_failure));
			}
		}
	}

	/**
	 * 执行返回
	 */
	private void doBack() {
		// onBackPressed goes through this method too, so the back key leaves with the same
		// left-to-right animation.
		finish();
		overridePendingTransition(R.anim.trans_left_to_right_in,
				R.anim.trans_left_to_right_out);
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	/**
	 * 显示请求加载进度对话框
	 */
	private void showProgressDialog() {
		// Created once and reused; neither the back key nor an outside touch can cancel it, so it
		// stays until hideProgressDialog runs.
		if (mProcessDialog == null) {
			mProcessDialog = new RequestProcessDialog(mContext);
			mProcessDialog.setCancelable(false);
			mProcessDialog.setCanceledOnTouchOutside(false);
		}
		mProcessDialog.show();
	}

	/**
	 * 取消请求加载进度对话框
	 */
	private void hideProgressDialog() {
		// Does nothing when no dialog was ever created or it is already hidden.
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}
	}
}
