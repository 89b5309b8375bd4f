/*
 * Checks the SMS verification code sent to a phone number, then moves on to password reset or to
 * registration, chosen by the REQ_FLAG extra. A Timer counts down 60 seconds before the code can
 * be resent and posts each label update through a Handler to the main thread; endResentTimer stops
 * it and re-enables the resend button. Network replies come back through callback, which uses the
 * usage code to pass them to doNextStep or doResentVCode with isCallback true. When the reset or
 * register screen reports success, its result is passed straight up to this screen's caller and
 * this screen finishes.
 */
package com.velvafen.rental.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class FillVerificationCodeActivity extends BaseActivity {

	/**
	 * Created along with the activity on the main thread, so Runnables posted from the timer
	 * thread run where views may be touched.
	 */
	private Handler mHandler = new Handler();
	private RequestProcessDialog mProcessDialog;
	private Context mContext;
	
	/**
	 * Both fields are replaced in init by the TELEPHONE and REQ_FLAG extras, which are null if the
	 * caller left them out. Flag checks use constant.equals, which returns false for null.
	 */
	private String mTel = "";
	private String mReqFlag = "";
	// 重新发送验证码的倒计时秒数
	private int mResentperiod = 60;
	/**
	 * Format string for the countdown label; the remaining seconds fill its placeholder.
	 */
	private String mStrResentAfter = "";
	/**
	 * Non-null while a countdown runs; doResentVCode checks this to ignore resend taps.
	 */
	private Timer mTimer;
	
	// 控件部分
	private ImageView ivBack;
	private TextView tvNextStep;
	private EditText etVerificationCode;
	private TextView tvVCodeHasSent;
	private Button btnResentVCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fill_verification_code);
		
		YongdaApp.mapActivitys.put("FillVerificationCodeActivity", this);
		
		init();
	}

	private void init() {
		
		mContext = this;
		
		mTel = getIntent().getStringExtra("TELEPHONE");
		mReqFlag = getIntent().getStringExtra("REQ_FLAG");
		mStrResentAfter = mContext.getString(R.string.resent_verification_code_after);
		
		ivBack = (ImageView) findViewById(R.id.iv_027_back);
		ivBack.setOnClickListener(new ViewOnClick());
		tvNextStep = (TextView) findViewById(R.id.tv_027_next_step);
		tvNextStep.setOnClickListener(new ViewOnClick());
		etVerificationCode = (EditText) findViewById(R.id.et_027_verification_code);
		String strVCodeHasSent = mContext.getString(R.string.verification_code_has_sent);
		tvVCodeHasSent = (TextView) findViewById(R.id.tv_027_verification_code_has_sent);
		// The phone number is inserted into the sent-code message.
		tvVCodeHasSent.setText(String.format(strVCodeHasSent, mTel));
		btnResentVCode = (Button) findViewById(R.id.btn_027_resent_code);
		// Gray from the start because the countdown begins at once below.
		btnResentVCode.setBackgroundResource(R.drawable.btn_gray);
		btnResentVCode.setOnClickListener(new ViewOnClick());
		
		startResentTimer();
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
		super.onDestroy();
		// Cancels the timer so that no further ticks post label updates after the screen is gone.
		endResentTimer();
	}
	
	/**
	 * Does nothing if no timer is running. Otherwise it cancels the timer, clears the field and
	 * turns the button back into the blue resend button.
	 */
	private void endResentTimer() {
		
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			btnResentVCode.setText(R.string.resent_verification_code);
			btnResentVCode.setBackgroundResource(R.drawable.btn_blue);
		}
	}
	
	private void startResentTimer() {
		
		// The null check stops a second countdown from starting while one runs; the count is reset
		// to 60 each time.
		if (mTimer == null) {
			mResentperiod = 60;
			btnResentVCode.setBackgroundResource(R.drawable.btn_gray);
			mTimer = new Timer();
			// Fixed rate with no initial delay: the first tick fires at once and shows 60, and
			// later ticks follow every 1000 ms.
			mTimer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					final int resentperiod = mResentperiod;
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							btnResentVCode.setText(String.format(mStrResentAfter, resentperiod));
						}
						
					});
					// The counter is decremented off the main thread after the text update was
					// posted; the update shows the value taken before the post.
					mResentperiod--;
					// Example: the tick that shows 1 brings the count to 0, so endResentTimer is
					// posted and the label returns to the plain resend text, 60 ticks after the
					// start.
					if (mResentperiod <= 0) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								endResentTimer();
							}
						});
					}
				}
			}, 0, 1000);
		}
	}
	
	private void doBack() {

		finish();
		overridePendingTransition(R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
	}
	
	@Override
	public void onBackPressed() {
		doBack();
	}

	/**
	 * Works in two modes like doResentVCode. With isCallback false it checks the network and the
	 * input, then sends the validation request; with isCallback true it parses the usage 5 reply
	 * that callback passed in.
	 */
	private void doNextStep(boolean isCallback, String responseStr) {
		
		if (isCallback) {
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {

				@Override
				public void afterParse(int status, String msg,
						String strJsonData) {
					if (status == 0) {
						doGoRegOrReset();
					} else {
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
				
			});
		} else {
			
			if (!CommonUtils.isNetWorkActive(mContext)) {
				Toast.makeText(mContext, R.string.net_fail_err, Toast.LENGTH_SHORT).show();
				return;
			}
			
			String vCode = etVerificationCode.getText().toString();
			// An empty code only shows a toast; no request or dialog follows.
			if (CommonUtils.isEmpty(vCode)) {
				Toast.makeText(mContext, R.string.plea_input_verification_code, Toast.LENGTH_SHORT).show();
			} else {
				// Parameters go in a fixed order: phone, SMS type, code, device ID, passenger ID.
				// The type is 4 for FORGET_PWD and 1 for either registration flag.
				String[] params = new String[5];
				params[0] = mTel;
				if ("FORGET_PWD".equals(mReqFlag)) {
					params[1] = String.valueOf(4);
				} else if ("REG_NEW_FROM_LOGIN".equals(mReqFlag) ||
						"REG_NEW_FROM_HOME".equals(mReqFlag)) {
					params[1] = String.valueOf(1);
				}
				params[2] = vCode;
				params[3] = YongdaApp.deviceID;
				params[4] = LoginInfo.passengerID;
				YDUtils.doValidateSMSByType(mContext, this, params);
				showProgressDialog();
			}
		}
	}
	
	/**
	 * Stops the countdown first, which also restores the resend button, then opens the next screen
	 * for result with the same phone and flag.
	 */
	private void doGoRegOrReset() {
		
		endResentTimer();
		
		if ("FORGET_PWD".equals(mReqFlag)) {
			Intent resetPwdIntent = new Intent(mContext, ResetPwdActivity.class);
			resetPwdIntent.putExtra("TELEPHONE", mTel);
			resetPwdIntent.putExtra("REQ_FLAG", mReqFlag);
			startActivityForResult(resetPwdIntent, REQ_001);
		} else if ("REG_NEW_FROM_LOGIN".equals(mReqFlag) || 
				"REG_NEW_FROM_HOME".equals(mReqFlag)) {
			Intent regIntent = new Intent(mContext, RegisterActivity.class);
			regIntent.putExtra("TELEPHONE", mTel);
			regIntent.putExtra("REQ_FLAG", mReqFlag);
			startActivityForResult(regIntent, REQ_001);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the two success flags close this screen; any other result leaves it open.
		if (data != null) {
			String resFlag = data.getStringExtra("RES_FLAG");
			if ("PWD_RESETED".equals(resFlag) || 
					"REGED".equals(resFlag)) {
				// The child's result code and data are forwarded unchanged, so the caller sees the
				// same RES_FLAG.
				setResult(resultCode, data);
				finish();
			}
		}
	}
	
	private void doResentVCode(boolean isCallback, String responseStr) {
		
		if (isCallback) {
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {

				@Override
				public void afterParse(int status, String msg,
						String strJsonData) {
					if (status == 0) {
						// A successful resend restarts the 60-second countdown.
						startResentTimer();
					} else {
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
				
			});
		} else {
			
			// The gray button still receives taps while the countdown runs, so those taps are
			// dropped here.
			if (mTimer != null) {
				return;
			}
			
			// For FORGET_PWD the code is resent through the forgot-password request; both
			// registration flags request a new SMS of the REG type.
			if ("FORGET_PWD".equals(mReqFlag)) {
				String[] params = new String[] {
						mTel,
						YongdaApp.deviceID,
				};
				YDUtils.doForgotPwd(mContext, this, params);
			} else if ("REG_NEW_FROM_LOGIN".equals(mReqFlag) ||
					"REG_NEW_FROM_HOME".equals(mReqFlag)) {
				String[] params = new String[] {
						mTel,
						String.valueOf(YDUtils.SMSType.REG),
						YongdaApp.deviceID,
						"",
				};
				YDUtils.doGetSMSByType(mContext, this, params);
			}
			showProgressDialog();
		}
	}
	
	@Override
	public void callback(Response response) {
		Logs.i("callback", "-----" + response.responseStr);

		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			if (response.usage == 5) {
				doNextStep(true, response.responseStr);
			} else if (response.usage == 6 || response.usage == 22) {
				doResentVCode(true, response.responseStr);
			}
		} else {
			// The dialog is hidden for any failed reply, but the failure toast appears only for
			// this screen's three usages.
			hideProgressDialog();
			if (response.usage == 5 || 
					response.usage == 6 || 
					response.usage == 22) {
				Toast.makeText(mContext, R.string.request_failure, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private class ViewOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			closeKeyBoard();
			
			if (v.getId() == ivBack.getId()) {
				doBack();
			} else if (v.getId() == tvNextStep.getId()) {
				doNextStep(false, "");
			} else if (v.getId() == btnResentVCode.getId()) {
				doResentVCode(false, "");
			}
		}
	}

	private void showProgressDialog() {
		if (mProcessDialog == null) {
			mProcessDialog = new RequestProcessDialog(mContext);
			mProcessDialog.setCancelable(false);
			mProcessDialog.setCanceledOnTouchOutside(false);
		}
		mProcessDialog.show();
	}

	private void hideProgressDialog() {
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}
	}
}
