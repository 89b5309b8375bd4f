/*
 * Lets a signed-in user change the account's phone number in two round trips: ask for an SMS
 * verification code for the new number, then submit the number with that code. The text watchers
 * keep mNewTel and mVCode in step with the inputs and enable the buttons; a click calls
 * doSentValidCode or doSureUpdate with isCallback false to validate and send, and callback feeds
 * each HTTP 200 response back into the same method with isCallback true. A code sent successfully
 * starts a 60-second countdown on a Timer, which blocks new code requests until it ends. A
 * successful change updates the stored login data and finishes with a result.
 */
package com.velvafen.rental.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.LoginInfo;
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

/**
 * 037-修改手机号码
 */
public class UpdateTelActivity extends BaseActivity {
	private Context mContext;
	/**
	 * Created during field initialisation on the main thread, so runnables posted from the Timer
	 * thread run on the UI thread and may touch the buttons.
	 */
	private Handler mHandler = new Handler();
	private ImageView ivBack;
	private Button btnResent; // 重新获取验证码按钮
	private Button btnSure; // 确定按钮
	private EditText etTel; // 新手机号码
	private EditText etValidCode; // 验证码
	private RequestProcessDialog mProcessDialog;
	private CustomToast toast;
	/**
	 * Trimmed copy of the number field, refreshed by EtTextWatcher on every edit and read by both
	 * request methods.
	 */
	private String mNewTel = ""; // 新手机号
	private String mVCode = ""; // 验证码
	/**
	 * Non-null only while a countdown runs; doSentValidCode uses this to refuse new code requests.
	 */
	private Timer mTimer;
	private final int RESENT_PERIOD = 60; // 再次获取验证码的时间间隔，单位：秒
	/**
	 * Seconds left in the countdown, lowered by one on the Timer thread each tick.
	 */
	private int mTimerCal = RESENT_PERIOD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_tel);
		YongdaApp.mapActivitys.put("UpdateTelActivity", UpdateTelActivity.this);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		mContext = this;
		toast = new CustomToast(this);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new ViewOnClick());
		etTel = (EditText) findViewById(R.id.et_037_input_tel);
		etTel.addTextChangedListener(new EtTextWatcher());
		etValidCode = (EditText) findViewById(R.id.et_input_valid_coded);
		etValidCode.addTextChangedListener(new EtTextWatcher());
		btnResent = (Button) findViewById(R.id.btn_037_resent_valid_code);
		btnResent.setOnClickListener(new ViewOnClick());
		// Both buttons start disabled and are enabled only by EtTextWatcher once the needed fields
		// hold text.
		btnResent.setEnabled(false);
		btnSure = (Button) findViewById(R.id.btn_037_sure);
		btnSure.setOnClickListener(new ViewOnClick());
		btnSure.setEnabled(false);
		etTel.setInputType(InputType.TYPE_CLASS_PHONE);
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

	@Override
	protected void onDestroy() {
		// 页面销毁时停止验证码倒计时
		doStartResentTimer(false);
		super.onDestroy();
	}

	private void doBack() {
		UpdateTelActivity.this.finish();
		UpdateTelActivity.this.overridePendingTransition(
				R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	private class ViewOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			closeKeyBoard();
			// One listener class serves three views, so the view is told apart by id.
			if (v.getId() == ivBack.getId()) {
				doBack();
			} else if (v.getId() == btnResent.getId()) {
				doSentValidCode(false, "");
			} else if (v.getId() == btnSure.getId()) {
				doSureUpdate(false, "");
			}
		}
	}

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
			// The same watcher class is on both fields, so an edit in either one refreshes both
			// cached values.
			mNewTel = etTel.getText().toString().trim();
			mVCode = etValidCode.getText().toString().trim();
			if (CommonUtils.isEmpty(mNewTel)) {
				btnResent.setEnabled(false);
			} else {
				btnResent.setEnabled(true);
			}

			// Confirm needs both a number and a code; clearing either disables it again.
			if (CommonUtils.isEmpty(mNewTel) || CommonUtils.isEmpty(mVCode)) {
				btnSure.setEnabled(false);
			} else {
				btnSure.setEnabled(true);
			}
		}
	}

	/**
	 * 确定修改
	 * 
	 * @param isCallback
	 *            是否为回调方法,true:回调方法；false:本地方法
	 * @param responseStr
	 *            网络回调获取到的字符串
	 */
	private void doSureUpdate(boolean isCallback, String responseStr) {
		if (isCallback) {
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {

				@Override
				public void afterParse(int status, String msg,
						String strJsonData) {
					if (status == 0) {
						toast.showToast("恭喜你，手机号码修改成功");
						// Reads the stored pair and keeps its second element as the password,
						// which is passed back with the new number on the next call.
						String[] telPwd = PreferenceHelper.getLoginInfo(false,
								"", "");
						String pwd = telPwd[1];
						PreferenceHelper.getLoginInfo(true, mNewTel, pwd);
						LoginInfo.tel = mNewTel;
						// Runs after LoginInfo.tel is set, so it sees the new number.
						YDUtils.doSetJpushAliasAndTags(mContext);
						Intent intent = new Intent();
						// RES_001 with an empty intent tells the calling screen the number
						// changed.
						UpdateTelActivity.this.setResult(RES_001, intent);
						UpdateTelActivity.this.finish();
					} else {
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else {
			// Checks run in order network, empty number, number format, empty code; the first
			// failure shows its toast and no request is sent.
			if (!CommonUtils.isNetWorkActive(mContext)) {
				toast.showToast(mContext.getResources().getString(
						R.string.net_fail_err));
				return;
			}
			if (CommonUtils.isEmpty(mNewTel)) {
				toast.showToast(mContext.getResources().getString(
						R.string.plea_input_new_tel));
				return;
			}
			if (!CommonUtils.isTelActive(mNewTel)) {
				toast.showToast(mContext.getResources().getString(
						R.string.tel_format_err));
				return;
			}
			if (CommonUtils.isEmpty(mVCode)) {
				toast.showToast(mContext.getResources().getString(
						R.string.plea_input_valid_code));
				return;
			}
			String[] params = new String[] { mNewTel, mVCode,
					LoginInfo.passengerID, YongdaApp.deviceID };
			// The request goes out before the dialog is shown; its reply comes back through
			// callback with usage 24.
			YDUtils.doChangePhone(mContext, UpdateTelActivity.this, params);
			showProgressDialog();

		}
	}

	/**
	 * 发送验证码
	 * 
	 * @param isCallback
	 *            是否回调方法,true:回调方法；false:本地方法
	 * @param responseStr
	 *            网络回调获取到的字符串
	 */
	private void doSentValidCode(boolean isCallback, String responseStr) {
		if (isCallback) {
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {

				@Override
				public void afterParse(int status, String msg,
						String strJsonData) {
					if (status == 0) {
						toast.showToast("验证码发送成功");
						doStartResentTimer(true);
					} else {
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else {
			// Taps during a running countdown are ignored even though the button stays enabled.
			if (mTimer != null) {
				return;
			}
			if (!CommonUtils.isNetWorkActive(mContext)) {
				toast.showToast(mContext.getResources().getString(
						R.string.net_fail_err));
				return;
			}
			if (CommonUtils.isEmpty(mNewTel)) {
				toast.showToast(mContext.getResources().getString(
						R.string.plea_input_new_tel));
				return;
			}
			if (!CommonUtils.isTelActive(mNewTel)) {
				toast.showToast(mContext.getResources().getString(
						R.string.tel_format_err));
				return;
			}
			// Parameter order differs from the change request: number, SMS type, device id, then
			// passenger id.
			String[] params = new String[] {
					mNewTel,
					String.valueOf(YDUtils.SMSType.UPDTE_TEL),
					YongdaApp.deviceID, LoginInfo.passengerID };
			YDUtils.doGetSMSByType(mContext, UpdateTelActivity.this, params);
			showProgressDialog();
		}
	}

	@Override
	public void callback(Response response) {
		Logs.i("callback", "-----" + response.responseStr);
		// A non-200 reply only closes the dialog, with no toast, leaving the user on the form.
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			// Usage 6 goes to the code request and 24 to the number change; other usages are not
			// handled here.
			if (response.usage == 6) {
				doSentValidCode(true, response.responseStr);
			} else if (response.usage == 24) {
				doSureUpdate(true, response.responseStr);
			}
		} else {
			hideProgressDialog();
		}
	}

	/**
	 * 启动验证码倒计时
	 * 
	 * @param isStart
	 *            是否启动重发计时器,true:启动；false：取消
	 */
	public void doStartResentTimer(boolean isStart) {
		// Cancelling restores the button text and background only if a countdown was running;
		// otherwise nothing changes.
		if (!isStart) {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
				btnResent.setText(R.string.resent_verification_code);
				btnResent.setBackgroundResource(R.drawable.btn_press_bg);
			}
			return;
		}
		// Starting again while a countdown runs does nothing, so two timers never run at once.
		if (mTimer == null) {
			mTimerCal = RESENT_PERIOD;
			btnResent.setBackgroundResource(R.drawable.btn_gray);
			mTimer = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					final String strResentCode = UpdateTelActivity.this
							.getString(R.string.resent_verification_code_after);
					// 先取下本次的秒数，post 的任务在下面减一之后才执行
					final int timerCal = mTimerCal;
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							btnResent.setText(String.format(strResentCode,
									timerCal));
						}
					});
					// Trace: the first tick shows 60 and leaves 59; the sixtieth tick shows 1 and
					// leaves 0, so the reset is posted right after, and the handler's queue order
					// makes the reset text win.
					mTimerCal = mTimerCal - 1;
					if (mTimerCal <= 0) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								btnResent.setText(R.string.resent_verification_code);
								btnResent
										.setBackgroundResource(R.drawable.btn_press_bg);
							}
						});
						// Cancelling from inside the task stops further runs; clearing mTimer lets
						// the next successful request start a new countdown.
						mTimer.cancel();
						mTimer = null;
					}
				}
			};
			// Zero delay shows the full 60 at once, then one tick every 1000 ms at a fixed rate.
			mTimer.scheduleAtFixedRate(task, 0, 1000);
		}
	}

	private void showProgressDialog() {
		// Built once and reused; it cannot be cancelled by back or outside touch, so it stays
		// until hideProgressDialog runs from a callback.
		if (mProcessDialog == null) {
			mProcessDialog = new RequestProcessDialog(mContext);
			mProcessDialog.setCancelable(false);
			mProcessDialog.setCanceledOnTouchOutside(false);
		}
		mProcessDialog.show();
	}

	private void hideProgressDialog() {
		if (mProcessDialog != null) {
			if (mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
			}
		}
	}
}
