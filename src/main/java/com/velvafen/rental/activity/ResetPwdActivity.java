/*
 * Lets the user set a new password for the phone number passed in the TELEPHONE extra. doConfirm
 * runs in two phases. A tap on confirm calls it with false to validate both fields, hash the
 * password and send the reset request behind a blocking progress dialog. callback calls it with
 * true to parse the server reply. On success, login info is passed to PreferenceHelper according
 * to the REQ_FLAG extra, and the activity returns RES_001 with RES_FLAG set to PWD_RESETED before
 * finishing.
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
import com.velvafen.rental.utils.MD5;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;

public class ResetPwdActivity extends BaseActivity {
	private ImageView ivBack;
	private TextView tvConfirm;
	private EditText etNewPwd;
	private EditText etNewPwdAgain;

	private Context mContext;
	private RequestProcessDialog mProcessDialog;
	/**
	 * MD5 of the new password, kept from the request phase so the success branch can pass it on.
	 */
	private String mPwd;
	private String mTelephone;
	/**
	 * Replaced in init by the REQ_FLAG extra, which may be null; the constant-first equals checks
	 * in doConfirm treat null like any unknown flag and skip both login branches.
	 */
	private String mReqFlag = "";

	/*************** Life Cycle Start *******************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);

		YongdaApp.mapActivitys.put("ResetPwdActivity", this);
		init();
	}

	private void init() {
		mContext = this;
		mTelephone = getIntent().getStringExtra("TELEPHONE");
		mReqFlag = getIntent().getStringExtra("REQ_FLAG");

		ivBack = (ImageView) findViewById(R.id.iv_028_back);
		ivBack.setOnClickListener(new ViewOnClick());
		tvConfirm = (TextView) findViewById(R.id.tv_028_confirmation);
		tvConfirm.setOnClickListener(new ViewOnClick());

		etNewPwd = (EditText) findViewById(R.id.et_028_new_pwd);
		etNewPwdAgain = (EditText) findViewById(R.id.et_028_new_pwd_again);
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

	private void doBack() {
		finish();
		overridePendingTransition(R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	private void doConfirm(boolean isCallback, String responseStr) {
		if (isCallback) {
			// The dialog is dismissed before parsing, so it closes whatever status comes back.
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					// Any status other than 0 is shown through toastMsgByStatus and the screen
					// stays open for another try.
					if (status == 0) {
						// 密码重置成功
						if ("JUST_RESET".equals(mReqFlag)) {
							// JUST_RESET passes the phone and new hash, FORGET_PWD passes empty
							// strings, and any other flag skips the call.
							PreferenceHelper.getLoginInfo(true, mTelephone, mPwd);
						} else if ("FORGET_PWD".equals(mReqFlag)) {
							PreferenceHelper.getLoginInfo(true, "", "");
						}

						Toast.makeText(mContext, R.string.pwd_update_success, Toast.LENGTH_SHORT).show();
						Intent data = new Intent();
						data.putExtra("RES_FLAG", "PWD_RESETED");
						setResult(RES_001, data);
						finish();
					} else {
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else {
			String strNewPwd = etNewPwd.getText().toString().trim();
			String strNewPwdAgain = etNewPwdAgain.getText().toString().trim();

			// Checks stop at the first failure, so only one toast shows: network, empty first
			// field, empty second field, both fields against isPwdActive, then equality.
			if (!CommonUtils.isNetWorkActive(mContext)) {
				Toast.makeText(mContext, R.string.net_fail_err, Toast.LENGTH_SHORT).show();
			} else if (CommonUtils.isEmpty(strNewPwd)) {
				Toast.makeText(mContext, R.string.plea_input_new_pwd, Toast.LENGTH_SHORT).show();
			} else if (CommonUtils.isEmpty(strNewPwdAgain)) {
				Toast.makeText(mContext, R.string.plea_input_new_pwd_again, Toast.LENGTH_SHORT).show();
			} else if (!CommonUtils.isPwdActive(strNewPwd) || !CommonUtils.isPwdActive(strNewPwdAgain)) {
				Toast.makeText(mContext, R.string.pwd_require, Toast.LENGTH_SHORT).show();
			} else {
				if (!strNewPwd.equals(strNewPwdAgain)) {
					Toast.makeText(mContext, R.string.pwd_compare_err, Toast.LENGTH_SHORT).show();
				} else {
					// Only the hash is sent and kept; the request params are phone, hash and an
					// empty third value.
					mPwd = MD5.encryptMD5(strNewPwd);
					String[] params = { mTelephone, mPwd, "" };
					YDUtils.doResetPwd(mContext, this, params);
					// The dialog cannot be cancelled by the user, so it stays until callback hides
					// it.
					showProgressDialog();
				}
			}
		}
	}

	@Override
	public void callback(Response response) {
		Logs.i("callback", "-----" + response.responseStr);
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			// Only responses with usage 23 reach doConfirm.
			if (response.usage == 23) {
				doConfirm(true, response.responseStr);
			}
		} else {
			// Any non-200 reply hides the dialog, but the failure toast shows only for usage 23.
			hideProgressDialog();
			if (response.usage == 23) {
				Toast.makeText(mContext, R.string.request_failure, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 正在提交Dialog
	 */
	private void showProgressDialog() {
		// The dialog is built once and reused on later submits.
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

	private class ViewOnClick implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// closeKeyBoard runs before either action is handled.
			closeKeyBoard();
			if (v.getId() == ivBack.getId()) {
				doBack();
			} else if (v.getId() == tvConfirm.getId()) {
				doConfirm(false, "");
			}
		}
	}
}
