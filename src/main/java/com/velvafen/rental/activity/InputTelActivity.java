/*
 * Collects and checks a phone number, then asks the server either for a password reset or for a
 * registration SMS code, depending on the REQ_FLAG extra. The Next button calls doNextStep(false),
 * which validates the input, sends the request with this activity as the listener and shows a
 * progress dialog. The reply arrives in callback(), which feeds doNextStep(true). On success that
 * opens FillVerificationCodeActivity for a result. When the code screen reports a reset or a
 * completed registration, this screen passes that result back and closes.
 */
package com.velvafen.rental.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;

/**
 * @Title: InputTelActivity.java
 * @Description: 输入手机号码
 */
public class InputTelActivity extends BaseActivity {

	private ImageView ivBack;
	private TextView tvActTitle;
	private TextView tvNextStep;
	private EditText etTel;

	/**
	 * Flow selector from the caller. FORGET_PWD means password reset, and REG_NEW_FROM_HOME or
	 * REG_NEW_FROM_LOGIN mean registration. Any other value, including null, leaves the layout's
	 * title and the default transitions.
	 */
	private String mReqFlag = "";
	private String mTel = "";

	private RequestProcessDialog mProcessDialog;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_tel);

		// Registers this instance in the app-wide map under a fixed key, so a newer instance
		// replaces an older entry.
		YongdaApp.mapActivitys.put("InputTelActivity", this);
		init();
	}

	private void init() {
		mContext = this;
		mReqFlag = getIntent().getStringExtra("REQ_FLAG");
		mTel = getIntent().getStringExtra("TELEPHONE");
		// A missing extra would otherwise put null into the EditText; the empty string starts the
		// field blank.
		if (mTel == null) {
			mTel = "";
		}

		ivBack = (ImageView) findViewById(R.id.iv_031_back);
		ivBack.setOnClickListener(new ViewOnClick());

		tvActTitle = (TextView) findViewById(R.id.tv_031_act_title);
		// Comparing from the constant side means a null mReqFlag simply matches nothing instead of
		// throwing.
		if ("FORGET_PWD".equals(mReqFlag)) {
			tvActTitle.setText(R.string.forget_pwd);
		} else if ("REG_NEW_FROM_HOME".equals(mReqFlag)
				|| "REG_NEW_FROM_LOGIN".equals(mReqFlag)) {
			tvActTitle.setText(R.string.register_member);
		}

		tvNextStep = (TextView) findViewById(R.id.tv_031_next_step);
		tvNextStep.setOnClickListener(new ViewOnClick());

		etTel = (EditText) findViewById(R.id.et_031_tel);
		etTel.setText(mTel);

		// Only a warning: the screen still opens, and the same check runs again when Next is
		// tapped.
		if (!CommonUtils.isNetWorkActive(mContext)) {
			Toast.makeText(mContext, R.string.net_fail_err, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onResume()

	{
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
	 * finish() is called first so that overridePendingTransition applies to this closing activity.
	 * Reset slides left-to-right, registration right-to-left, and other flags keep the default
	 * animation.
	 */
	private void doBack() {
		finish();
		if ("FORGET_PWD".equals(mReqFlag)) {
			overridePendingTransition(R.anim.trans_left_to_right_in,
					R.anim.trans_left_to_right_out);
		} else if ("REG_NEW_FROM_LOGIN".equals(mReqFlag)
				|| "REG_NEW_FROM_HOME".equals(mReqFlag)) {
			overridePendingTransition(R.anim.trans_right_to_left_in,
					R.anim.trans_right_to_left_out);
		}
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	/**
	 * Runs in two phases. The button passes isCallback=false to validate and send. callback()
	 * passes true with the server body to handle the reply.
	 */
	private void doNextStep(boolean isCallback, String responseStr) {
		if (isCallback) {// 获取验证码
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg,
						String strJsonData) {
					// Status 0 means the request was accepted. Any other status becomes a toast
					// chosen by YDUtils.toastMsgByStatus.
					if (status == 0) {
						doFillSMS();
					} else {
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else {
			// Trimmed, so stray spaces neither fail the format check nor reach the server.
			mTel = etTel.getText().toString().trim();
			if (!CommonUtils.isNetWorkActive(mContext)) {
				Toast.makeText(mContext, R.string.net_fail_err,
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (CommonUtils.isEmpty(mTel)) {
				Toast.makeText(mContext, R.string.plea_input_regged_tel,
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (!CommonUtils.isTelActive(mTel)) {
				Toast.makeText(mContext, R.string.tel_format_err,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Reset sends [phone, deviceID]. Registration sends [phone, SMS type REG, deviceID,
			// empty string], in that fixed positional order.
			if ("FORGET_PWD".equals(mReqFlag)) {
				String[] params = new String[2];
				params[0] = mTel;
				params[1] = YongdaApp.deviceID;
				YDUtils.doForgotPwd(mContext, this, params);
			} else if ("REG_NEW_FROM_LOGIN".equals(mReqFlag)
					|| "REG_NEW_FROM_HOME".equals(mReqFlag)) {
				String[] params = new String[4];
				params[0] = mTel;
				params[1] = String.valueOf(YDUtils.SMSType.REG);
				params[2] = YongdaApp.deviceID;
				params[3] = "";
				YDUtils.doGetSMSByType(mContext, this, params);
			}

			showProgressDialog();
		}

	}

	private void doFillSMS() {
		Intent fillCodeIntent = new Intent(mContext,
				FillVerificationCodeActivity.class);
		fillCodeIntent.putExtra("REQ_FLAG", mReqFlag);
		fillCodeIntent.putExtra("TELEPHONE", mTel);
		// Started for a result so the code screen's outcome returns to onActivityResult.
		startActivityForResult(fillCodeIntent, REQ_001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// requestCode is not checked. Any returned Intent whose RES_FLAG is PWD_RESETED or REGED
		// closes this screen, handing the same resultCode and data to its own caller, so success
		// unwinds through both screens.
		if (data != null) {
			String resFlag = data.getStringExtra("RES_FLAG");
			if ("PWD_RESETED".equals(resFlag) || "REGED".equals(resFlag)) // 重设了密码
																			// 或者
																			// 注册成功
			{
				setResult(resultCode, data);
				finish();
			}
		}
	}

	@Override
	public void callback(Response response) {
		Logs.i("callback", "-----" + response.responseStr);
		// Only usages 22 and 6 are acted on. On HTTP 200 the dialog is hidden inside doNextStep.
		// On any other code it is hidden here, and a failure toast is shown.
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			switch (response.usage) {
			case 22:
			case 6:
				doNextStep(true, response.responseStr);
				break;
			}
		} else {
			hideProgressDialog();
			switch (response.usage) {
			case 22:
			case 6:
				Toast.makeText(mContext, R.string.request_failure,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	private class ViewOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The soft keyboard is hidden before any click is handled.
			closeKeyBoard();
			if (v.getId() == ivBack.getId()) {
				doBack();
			} else if (v.getId() == tvNextStep.getId()) {
				doNextStep(false, "");
			}
		}

	}

	/**
	 * 显示等待提示框
	 */
	private void showProgressDialog() {
		// Created once and then reused. It is non-cancelable, so the user cannot dismiss it while
		// a request is pending.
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
