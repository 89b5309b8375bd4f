/*
 * Runs a phone-and-SMS-code screen that serves two flows, chosen by the "REQ_FLAG" intent extra:
 * registering a user or recovering a password. Typing in the two fields enables the buttons. The
 * code button sends either an SMS request or a forgot-password request through YDUtils, passing
 * this activity so that replies reach callback. callback routes each HTTP 200 reply by its usage
 * code back into getValidateCode or doCommitRegister with isCallback true, so each method holds
 * both the request half and the response half. A successful code request starts a sixty-second
 * countdown that blocks resends, and a successful commit closes the screen and opens the login
 * activity.
 */
package com.velvafen.rental.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.CustomToast;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity {
	private Button btnGetCode, btnCommitRegister;
	private EditText etPhone, etValidCode;
	private ImageView ivBack;
	private TextView tvRegisterIntroduction,tvGetPasswordIntroducetion,tvTitle;
	private RequestProcessDialog mProcessDialog;
	/**
	 * Refreshed from the fields on every edit by EtTextWatcher; the commit step sends these cached
	 * values rather than reading the fields again.
	 */
	private String mPhone, mVCode;
	private Context mContext;
	private CustomToast toast;
	// 定时器计时时间--重发验证码
	private final int RESENT_PERIOD = 60;
	/**
	 * Seconds left in the current countdown; it is reset to RESENT_PERIOD each time a countdown
	 * starts.
	 */
	private int mTimerCal = RESENT_PERIOD;
	/**
	 * Non-null while a countdown runs, until the main thread clears it after the last tick;
	 * getValidateCode uses this to ignore resend clicks.
	 */
	private Timer mTimer;
	/**
	 * Created with the activity on the main thread, so runnables posted from the timer thread run
	 * where views may be touched.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Either "registerUser" or "forgetPassword"; it picks the title, the introduction text, the
	 * success toast and which request the code button sends.
	 */
	private String flag="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	private void initView() {
		mContext = this;
		toast = new CustomToast(this);
		ivBack = (ImageView) findViewById(R.id.imageView_back);
		ivBack.setOnClickListener(new ViewItemClick());
		btnGetCode = (Button) findViewById(R.id.btn_send_code);
		btnGetCode.setOnClickListener(new ViewItemClick());
		// Both buttons start disabled, and EtTextWatcher enables them once the fields hold text.
		btnGetCode.setEnabled(false);
		btnCommitRegister = (Button) findViewById(R.id.btn_commit);
		btnCommitRegister.setOnClickListener(new ViewItemClick());
		btnCommitRegister.setEnabled(false);
		etPhone = (EditText) findViewById(R.id.et_phoneNumber);
		etPhone.addTextChangedListener(new EtTextWatcher());
		etValidCode = (EditText) findViewById(R.id.et_validate_code);
		etValidCode.addTextChangedListener(new EtTextWatcher());
		etPhone.setInputType(EditorInfo.TYPE_CLASS_PHONE);
		etValidCode.setInputType(EditorInfo.TYPE_CLASS_PHONE);
		tvRegisterIntroduction = (TextView)findViewById(R.id.tv_register_introduction);
		tvGetPasswordIntroducetion = (TextView)findViewById(R.id.tv_getPassword_introduction);
		tvTitle=(TextView)findViewById(R.id.tv_register);
		//是注册还是找回密码
		 flag=getIntent().getStringExtra("REQ_FLAG");
		 // A flag that matches neither value changes neither introduction nor the title.
		 if(flag.equals("registerUser")){
			 tvRegisterIntroduction.setVisibility(View.VISIBLE);
			 tvTitle.setText(R.string.register);
		 }
		 if(flag.equals("forgetPassword")){
			 tvGetPasswordIntroducetion.setVisibility(View.VISIBLE);
			 tvTitle.setText(R.string.get_password);
		 }
		// This check only warns; the screen stays open, and each request checks the network again
		// before sending.
		if (!CommonUtils.isNetWorkActive(mContext)) {
			toast.showToast(
					getResources().getString(R.string.net_fail_err));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(mContext);
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(mContext);
		MobclickAgent.onPause(mContext);
	}

	/**
	 * With isCallback false, validates in this order (network, empty phone, phone format, empty
	 * code), stops with a toast at the first failure, and only then sends. With isCallback true,
	 * it handles the usage 101 reply. Both flows commit through the same request.
	 */
	public void doCommitRegister(boolean isCallback, String responseStr) {
		if (isCallback) {
			// 返回结果
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {

				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					// Status 0 is success; every other status is turned into a message by
					// YDUtils.toastMsgByStatus.
					if (status == 0) {
						// 存储登录状态
						PreferenceHelper.getLoginInfo(false, "", "");
						//注册成功更新别名
						YDUtils.doSetJpushAliasAndTags(mContext);
						if(flag.equals("registerUser")){
							toast.showToast(getResources().getString(R.string.register_message_toast));
						}
						if(flag.equals("forgetPassword")){
							toast.showToast(getResources().getString(R.string.get_message_toast));
						}
						finish();
						RegisterActivity.this.goToLoginActivity();
					} else {
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else {
			// 检查网络
			if (!CommonUtils.isNetWorkActive(mContext)) {
				toast.showToast(
						getResources().getString(R.string.net_fail_err));
				return;
			}
			// 检查电话
			if (CommonUtils.isEmpty(mPhone)) {
				toast.showToast(
						getResources().getString(R.string.plea_input_new_tel));
				return;
			}
			// 检查电话格式
			if (!CommonUtils.isTelActive(mPhone)) {
				toast.showToast(getResources()
						.getString(R.string.tel_format_err));
				return;
			}
			// 检查验证码
			if (CommonUtils.isEmpty(mVCode)) {
				toast.showToast(getResources().getString(
						R.string.plea_input_valid_code));
				return;
			}
			// The phone sits in slot 1 and the code in slot 3; the other slots hold empty strings
			// or the device id in the positions doGetRandomPassword reads.
			String[] params = { "", mPhone, "", mVCode, YongdaApp.deviceID };
			YDUtils.doGetRandomPassword(mContext,this, params);
			// The dialog is shown after the request call returns, and the usage 101 reply hides
			// it.
			showProgressDialog();
		}
	}

	protected void goToLoginActivity() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.putExtra("activity_Type", "Home");
		startActivity(intent);
		overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);

	}

	/**
	 * Follows the same request/response split as doCommitRegister, but for the code request (usage
	 * 6 or 22).
	 */
	public void getValidateCode(boolean isCallback, String responseStr) {
		if (isCallback) {
			// 返回结果
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {

				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					if (status == 0) {
						toast.showToast(
								"验证码发送成功");
						// The countdown starts only after the server confirms the code was sent,
						// not when the button is pressed.
						doStartResentTimer(true);
					} else {
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else {
			// While a countdown runs, a click does nothing, not even a toast.
			if (mTimer != null) {
				return;
			}
			// Reads the phone field directly here instead of relying on the value cached by the
			// watcher.
			mPhone = etPhone.getText().toString().trim();
			// 检查网络
			if (!CommonUtils.isNetWorkActive(mContext)) {
				toast.showToast(
						getResources().getString(R.string.net_fail_err));
				return;
			}
			// 检查电话
			if (CommonUtils.isEmpty(mPhone)) {
				toast.showToast(
						getResources().getString(R.string.plea_input_regged_tel));
				return;
			}
			// 检查电话格式
			if (!CommonUtils.isTelActive(mPhone)) {
				toast.showToast(getResources().getString(
						R.string.tel_format_err1));
				return;
			}
			String[] params;
			// Registration sends phone, SMS type REG, device id and an empty string; password
			// recovery sends only the phone and device id.
			if (flag.equals("registerUser")) {
				params = new String[] { mPhone, String.valueOf(YDUtils.SMSType.REG),YongdaApp.deviceID,""};
				YDUtils.doGetSMSByType(mContext,this, params);
			}
			if (flag.equals("forgetPassword")) {
				params = new String[] { mPhone,YongdaApp.deviceID};
				YDUtils.doForgotPwd(mContext,this, params);
			}
			showProgressDialog();

		}

	}

	/**
	 * With true, starts a countdown only if none is running. With false, cancels a running one,
	 * clears mTimer and restores the resend label, and does nothing if no timer exists.
	 */
	protected void doStartResentTimer(boolean isStart) {
		if (!isStart) {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
				btnGetCode.setText(R.string.resent_verification_code);
				btnGetCode.setBackgroundResource(R.drawable.btn_press_bg);
			}
		} else if (mTimer == null) {
			mTimerCal = RESENT_PERIOD;
			btnGetCode.setBackgroundResource(R.drawable.btn_gray);
			mTimer = new Timer();
			// The task runs on the Timer's background thread, so every view change is posted to
			// mHandler (the main looper); once the timer starts, mTimerCal is only read and
			// written on that thread, and mTimer only on the main thread.
			mTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					final String strResentCode = mContext
							.getString(R.string.resent_verification_code_after);
					final int timerCal = mTimerCal;
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							btnGetCode.setText(String.format(strResentCode,
									timerCal));
							btnGetCode
									.setBackgroundResource(R.drawable.btn_gray_corner);

						}
					});
					// The first tick fires at once with mTimerCal equal to RESENT_PERIOD, so the
					// button shows 60, 59, ... 1 over sixty seconds; the value is taken before the
					// post, so the decrement below does not change the label.
					mTimerCal--;
					// When the count reaches zero the task cancels itself, and the main thread
					// stops the timer and clears mTimer, which lets a later
					// doStartResentTimer(true) start a fresh countdown.
					if (mTimerCal <= 0) {
						// The main-thread runnable below first calls doStartResentTimer(false),
						// which stops the Timer, nulls mTimer and sets btn_press_bg. The next
						// lines then replace that background with btn_blue_corner.
						cancel();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								doStartResentTimer(false);
								btnGetCode.setText(R.string.resent_verification_code);
								btnGetCode
										.setBackgroundResource(R.drawable.btn_blue_corner);
							}
						});
					}
				}
			}, 0, 1000);
		}
	}

	/**
	 * One listener class serves all three views and dispatches by view id, closing the keyboard
	 * before any action.
	 */
	private class ViewItemClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			closeKeyBoard();
			if (v.getId() == ivBack.getId()) {
				doBack();
			} else if (v.getId() == btnGetCode.getId()) {
				getValidateCode(false, "");
			} else if (v.getId() == btnCommitRegister.getId()) {
				doCommitRegister(false, "");
			}
		}
	}

	private void doBack() {
		finish();
		overridePendingTransition(R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so the timer thread stops posting to views of a destroyed activity;
		// the next line drops label updates already queued.
		doStartResentTimer(false);
		mHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onBackPressed() {
		doBack();
	}

	/**
	 * The same watcher is attached to both fields, so an edit in either one re-reads both.
	 */
	private class EtTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			mPhone = etPhone.getText().toString().trim();
			mVCode = etValidCode.getText().toString().trim();

			// The code button needs only a phone number, while commit needs both. For example,
			// with a phone typed and the code empty, the code button is enabled and commit stays
			// disabled.
			if (CommonUtils.isEmpty(mPhone)) {
				btnGetCode.setEnabled(false);
			} else {
				btnGetCode.setEnabled(true);
			}

			if (CommonUtils.isEmpty(mPhone) || CommonUtils.isEmpty(mVCode)) {
				btnCommitRegister.setEnabled(false);
			} else {
				btnCommitRegister.setEnabled(true);
			}

		}

	}

	@Override
	public void callback(Response response) {
		Logs.i("callback", "-----" + response.responseStr);
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			// 6 和 22 为发送验证码的请求，101 为提交请求
			if (response.usage == 6
					|| response.usage == 22) {
				getValidateCode(true, response.responseStr);
			} else if (response.usage == 101) {
				doCommitRegister(true, response.responseStr);
			}
		} else {
			// The dialog is hidden for every failed response, and a failed code request or
			// commit (usage 101) shows the failure toast.
			hideProgressDialog();
			// Replies with other usage values get no toast, but the dialog is still hidden.
			if (response.usage == 22
					|| response.usage == 6 || response.usage == 101) {
				toast.showToast(
						getResources().getString(R.string.request_failure));
			}
		}
	}

	/**
	 * Created on first use and reused afterwards; it cannot be cancelled by back or an outside
	 * touch, so it stays up until a reply hides it.
	 */
	private void showProgressDialog() {
		if (mProcessDialog == null) {
			mProcessDialog = new RequestProcessDialog(mContext);
			mProcessDialog.setCancelable(false);
			mProcessDialog.setCanceledOnTouchOutside(false);
		}
		mProcessDialog.show();
	}

	/**
	 * Does nothing when the dialog was never created or is already hidden.
	 */
	private void hideProgressDialog() {
		if (mProcessDialog != null) {
			if (mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
			}
		}
	}
}
