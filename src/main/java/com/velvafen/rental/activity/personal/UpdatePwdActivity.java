/*
 * Changes the login password. doConfirm first checks the three fields on the device, hashes the
 * old and new passwords with MD5 and sends the reset request. callback feeds the response back
 * into doConfirm, which on status 0 saves the phone number and new hash and closes with RES_001.
 * mPwd carries the new hash from the request step to the response step, and the screen stays open
 * on any failure.
 */
package com.velvafen.rental.activity.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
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

/**
 * 修改密码：旧密码由服务器核对（resetPassword2 带 old_password），成功后保存新的登录信息并返回 RES_001。
 */
public class UpdatePwdActivity extends BaseActivity {
	private ImageView ivBack;
	private TextView tvConfirm;
	private EditText etOldPwd;
	private EditText etNewPwd;
	private EditText etNewPwdAgain;

	private Context mContext;
	private RequestProcessDialog mProcessDialog;
	/**
	 * From the "phone" extra; it is sent with the request and saved with the new password.
	 */
	private String mTelephone;
	/**
	 * Holds the MD5 hash of the new password, not the typed text; it is set just before the
	 * request is sent.
	 */
	private String mPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
		YongdaApp.mapActivitys.put(ActTag.UPDATE_PWD, this);

		mContext = this;
		mTelephone = getIntent().getStringExtra("phone");
		ivBack = (ImageView) findViewById(R.id.iv_update_pwd_back);
		ivBack.setOnClickListener(new ViewOnClick());
		tvConfirm = (TextView) findViewById(R.id.tv_update_pwd_confirm);
		tvConfirm.setOnClickListener(new ViewOnClick());
		etOldPwd = (EditText) findViewById(R.id.et_old_pwd);
		etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
		etNewPwdAgain = (EditText) findViewById(R.id.et_new_pwd_again);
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
		YongdaApp.mapActivitys.remove(ActTag.UPDATE_PWD);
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
			// The dialog is hidden before parsing, whatever status the server returns.
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					if (status == 0) {
						// 自动登录使用新密码
						PreferenceHelper.getLoginInfo(true, mTelephone, mPwd);
						Toast.makeText(mContext, R.string.pwd_update_success, Toast.LENGTH_SHORT).show();
						setResult(RES_001);
						finish();
					} else {
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else {
			String strOldPwd = etOldPwd.getText().toString().trim();
			String strNewPwd = etNewPwd.getText().toString().trim();
			String strNewPwdAgain = etNewPwdAgain.getText().toString().trim();

			// The checks run in order and only the first failing one shows its message.
			if (!CommonUtils.isNetWorkActive(mContext)) {
				Toast.makeText(mContext, R.string.net_fail_err, Toast.LENGTH_SHORT).show();
			} else if (CommonUtils.isEmpty(strOldPwd)) {
				Toast.makeText(mContext, R.string.plea_input_old_pwd, Toast.LENGTH_SHORT).show();
			} else if (CommonUtils.isEmpty(strNewPwd)) {
				Toast.makeText(mContext, R.string.plea_input_new_pwd, Toast.LENGTH_SHORT).show();
			} else if (CommonUtils.isEmpty(strNewPwdAgain)) {
				Toast.makeText(mContext, R.string.plea_input_new_pwd_again, Toast.LENGTH_SHORT).show();
			} else if (!CommonUtils.isPwdActive(strNewPwd) || !CommonUtils.isPwdActive(strNewPwdAgain)) {
				Toast.makeText(mContext, R.string.pwd_require, Toast.LENGTH_SHORT).show();
			} else if (!strNewPwd.equals(strNewPwdAgain)) {
				Toast.makeText(mContext, R.string.pwd_compare_err, Toast.LENGTH_SHORT).show();
			} else {
				mPwd = MD5.encryptMD5(strNewPwd);
				// 顺序：手机号、新密码、旧密码
				String[] params = { mTelephone, mPwd, MD5.encryptMD5(strOldPwd) };
				// The response comes back through callback with usage 23.
				YDUtils.doResetPwd(mContext, this, params);
				showProgressDialog();
			}
		}
	}

	@Override
	public void callback(Response response) {
		Logs.i("callback", "-----" + response.responseStr);
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			// Only usage 23 is handled; a non-200 response hides the dialog and shows a failure
			// toast.
			if (response.usage == 23) {
				doConfirm(true, response.responseStr);
			}
		} else {
			hideProgressDialog();
			Toast.makeText(mContext, R.string.request_failure, Toast.LENGTH_SHORT).show();
		}
	}

	private void showProgressDialog() {
		// Created once and reused; it cannot be cancelled, so it stays until the response arrives.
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

	private class ViewOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			closeKeyBoard();
			if (v.getId() == ivBack.getId()) {
				doBack();
			} else if (v.getId() == tvConfirm.getId()) {
				doConfirm(false, "");
			}
		}
	}
}
