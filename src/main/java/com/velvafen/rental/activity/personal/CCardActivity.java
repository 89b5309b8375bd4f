/*
 * Shows the credit card bound to the logged-in user and lets the user unbind it. On create it
 * requests the binding using the phone number and passenger ID from LoginInfo; the reply fills the
 * static LoginInfo card fields and the two text views. Unbinding starts from RemoveCCBindDialog,
 * which holds this activity as its delegate, and the request sends LoginInfo.bindCCNo. A
 * successful unbind clears those LoginInfo fields and returns RES_001 with marker extras. Both
 * requests share one progress dialog and come back through callback, which routes them by usage.
 */
package com.velvafen.rental.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.RemoveCCBindDialog;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class CCardActivity extends BaseActivity {
	private Context mContext;
	private CustomToast toast;

	private ImageView ivBack;// 返回上一页
	private TextView tvTitle;

	private TextView tvBankName;
	private TextView tvBankNo;
	private Button btnRemoveBind;

	private String flag;

	private RequestProcessDialog mProcessDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_credit_sucess);
		YongdaApp.mapActivitys.put("CCardActivity", this);
		initView();
	}

	private void initView() {
		mContext = this;
		toast = new CustomToast(this);

		ivBack = (ImageView) findViewById(R.id.imageView_back);
		ivBack.setOnClickListener(new ViewItemClick());

		tvTitle = (TextView) findViewById(R.id.tv_title);

		// flag only chooses the title; any other value, or no extra at all, keeps the layout's
		// default title.
		flag = getIntent().getStringExtra("status");

		tvBankNo = (TextView) findViewById(R.id.tv_bank_card);
		tvBankName = (TextView) findViewById(R.id.tv_bank);

		btnRemoveBind = (Button) findViewById(R.id.btn_remove_bind);
		btnRemoveBind.setOnClickListener(new ViewItemClick());

		// ChoicePayMethodActivity starts this screen without the "status" extra.
		if ("您的信用卡".equals(flag)) {
			tvTitle.setText("您的信用卡");
		}

		// The bound card is fetched each time the screen is created; until the reply arrives the
		// card views show the layout's defaults.
		doGetBindedCCInfo(false, "");
	}

	/**
	 * Same two-mode pattern: false sends the unbind request and true parses its reply. It
	 * overrides a BaseActivity method, and RemoveCCBindDialog is given this activity as its
	 * delegate.
	 */
	@Override
	public void doRemoveBindCC(boolean isCallback, String responseStr) {
		if (isCallback) {
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					if (status == 0) {
						// Resets to bank flag -1, an empty card number and isBindCCard 0, which
						// fails the bound-card test in doGetBindedCCInfo.
						LoginInfo.bindBankFlag = -1;
						LoginInfo.bindCCNo = "";
						LoginInfo.isBindCCard = 0;

						toast.showToast("恭喜你解绑成功");
						Intent intent = new Intent();
						intent.putExtra("fromWhere", "from_success_credit_activity");
						intent.putExtra("RES_FLAG", "CCARD");
						// "fromWhere" (the wallet) and RES_FLAG (the payment-method screen) tell
						// the caller this result comes from an unbind.
						setResult(RES_001, intent);
						finish();

					} else if (status == 2) {
						// For status 2 the server's message is shown as it is, instead of the
						// status-based text.
						toast.showToast(msg);
					} else {
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else {
			// When isNetWorkActive returns false, no request is sent and no dialog is shown.
			if (CommonUtils.isNetWorkActive(mContext, true)) {
				String[] params = { LoginInfo.bindCCNo, LoginInfo.passengerID };
				YDUtils.doUnBindCC(mContext, this, params);
				showProgressDialog();
			}
		}
	}

	private void doGetBindedCCInfo(boolean isCallback, String responseStr) {
		if (isCallback) {
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					if (status == 0) {
						try {
							JSONObject joCCInfo = new JSONObject(strJsonData);
							// Missing fields fall back to "" and -1, which the check below treats
							// as no bound card.
							LoginInfo.bindCCNo = joCCInfo.optString("card_number", "");
							LoginInfo.bindBankFlag = joCCInfo.optInt("bank", -1);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Both a non-empty number and a bank flag above 0 are required; for
						// example, a card_number with bank 0 leaves isBindCCard and both views
						// unchanged.
						if (!CommonUtils.isEmpty(LoginInfo.bindCCNo) && LoginInfo.bindBankFlag > 0) {
							LoginInfo.isBindCCard = 1;
							tvBankName.setText(YDUtils.getBankNameByFlag(mContext, LoginInfo.bindBankFlag));
							tvBankNo.setText(CommonUtils.getFormatCCNo(LoginInfo.bindCCNo));
						}
					} else {
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else {
			if (CommonUtils.isNetWorkActive(mContext, true)) {
				String[] params = { LoginInfo.tel, LoginInfo.passengerID };
				YDUtils.doGetCCInfo(mContext, this, params);
				showProgressDialog();
			}
		}
	}

	@Override
	public void callback(Response response) {
		Logs.i("callback", "-----" + response.responseStr);
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			// Usage 26 goes to the unbind handler and 27 to the card-info handler; replies with
			// other usages are ignored.
			if (response.usage == 26) {
				doRemoveBindCC(true, response.responseStr);
			} else if (response.usage == 27) {
				doGetBindedCCInfo(true, response.responseStr);
			}
		} else {
			hideProgressDialog();
			// The dialog is hidden for every failed response, but the failure toast appears only
			// for these two usages.
			if (response.usage == 26 || response.usage == 27) {
				toast.showToast(mContext.getResources().getString(R.string.request_failure));
			}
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

	private void doBack() {
		finish();
		overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
	}

	@Override
	public void onBackPressed() {
		doBack();
		super.onBackPressed();
	}

	private class ViewItemClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == ivBack.getId()) {
				doBack();
			} else if (btnRemoveBind.getId() == v.getId()) {
				// A new dialog is built on each click, and it cannot be dismissed by back or an
				// outside touch, so the user has to use its own buttons.
				RemoveCCBindDialog rccbd = new RemoveCCBindDialog(mContext);
				rccbd.setCancelable(false);
				rccbd.setCanceledOnTouchOutside(false);
				rccbd.setDelegate(CCardActivity.this);
				rccbd.show();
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
