/*
 * Tops up the passenger's balance through Alipay in two network steps. Tapping pay checks the
 * amount and asks the app server for a notify URL, and callback passes that response back into
 * doRecharge. doRecharge then builds an order string and hands it to Alipay's PayTask on a worker
 * thread. The payment result is posted back through mHandler to the main thread, where its status
 * is read. mAmount links the check step and the order string, so it must be set before the URL
 * request goes out.
 */
package com.velvafen.rental.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alipay.sdk.app.PayTask;
import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.AlipayRechargeBean;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;

/**
 * 支付宝充值：读取回调地址（getTradeCallbackUrl），再调起支付宝支付。支付宝通过回调地址通知服务器入账，
 * 本页只在支付结果为 9000 时返回 RES_FLAG "RECHARGE_SUCESS"，由调用方重新读取余额。
 */
public class RechargeActivity extends BaseActivity {
	private Context mContext;
	/**
	 * Created on the main thread when the activity is built, so the runnables the payment thread
	 * posts to it run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private RequestProcessDialog mProcessDialog;

	private ImageView ivBack;
	private EditText etAmount;
	private Button btnPay;

	/**
	 * Read from the "RECHARGE_TYPE" extra; every value except "ALIPAY" makes the pay button do
	 * nothing.
	 */
	private String mRechargeType;
	private String mAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		YongdaApp.mapActivitys.put(ActTag.RECHARGE, this);

		mContext = this;
		mRechargeType = getIntent().getStringExtra("RECHARGE_TYPE");
		ivBack = (ImageView) findViewById(R.id.iv_recharge_back);
		ivBack.setOnClickListener(new ViewOnClick());
		etAmount = (EditText) findViewById(R.id.et_recharge_amount);
		btnPay = (Button) findViewById(R.id.btn_recharge_pay);
		btnPay.setOnClickListener(new ViewOnClick());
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
		YongdaApp.mapActivitys.remove(ActTag.RECHARGE);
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
	 * isCallback false: 检查金额并读取回调地址；true: 解析回调地址并调起支付宝。
	 */
	private void doRecharge(boolean isCallback, String responseStr) {
		if (isCallback) {
			// The dialog is hidden before parsing, whatever status the server returns.
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					if (status == 0) {
						doAlipay(strJsonData);
					} else {
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else {
			// 只有支付宝充值
			if (!"ALIPAY".equals(mRechargeType)) {
				return;
			}
			// The trimmed text, not the parsed number, is what later goes into total_fee, so an
			// input of "10.50" is sent exactly as typed.
			mAmount = etAmount.getText().toString().trim();
			double amount = 0;
			try {
				// Text that does not parse leaves the amount at 0, which falls into the amount
				// check below and shows the input prompt.
				amount = Double.parseDouble(mAmount);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!CommonUtils.isNetWorkActive(mContext)) {
				Toast.makeText(mContext, R.string.net_fail_err, Toast.LENGTH_SHORT).show();
			} else if (amount <= 0) {
				Toast.makeText(mContext, R.string.plea_input_recharge_amount, Toast.LENGTH_SHORT).show();
			} else {
				String[] params = { LoginInfo.passengerID };
				// The response comes back through callback with usage 42.
				YDUtils.doGetTradeCallBackUrl(mContext, this, params);
				showProgressDialog();
			}
		}
	}

	/**
	 * 支付宝要求在子线程中调用 pay，结果回到主线程处理。
	 */
	private void doAlipay(String notifyUrl) {
		AlipayRechargeBean recharge = new AlipayRechargeBean();
		recharge.subject = getString(R.string.recharge_subject);
		recharge.boday = getString(R.string.recharge_body);
		// The trade number is the passenger ID, an underscore and the current milliseconds, so
		// each attempt gets a new number; every value is quoted and the pairs are joined with &.
		final String orderInfo = "out_trade_no=\"" + LoginInfo.passengerID + "_" + System.currentTimeMillis()
				+ "\"&subject=\"" + recharge.subject + "\"&body=\"" + recharge.boday
				+ "\"&total_fee=\"" + mAmount + "\"&notify_url=\"" + notifyUrl + "\"";
		new Thread() {
			public void run() {
				final String result = new PayTask(RechargeActivity.this).pay(orderInfo, true);
				mHandler.post(new Runnable() {
					public void run() {
						doAfterPay(result);
					}
				});
			}
		}.start();
	}

	/**
	 * 结果形如 resultStatus={9000};memo={...};result={...}，只有 9000 表示支付成功。
	 */
	private void doAfterPay(String result) {
		Logs.i("callback", "alipay: " + result);
		String resultStatus = "";
		// For "resultStatus={9000};memo={};result={}" the start index moves past the prefix and
		// the substring runs to the next brace, giving "9000"; a null result leaves the status
		// empty and shows the unpaid message.
		int start = result == null ? -1 : result.indexOf("resultStatus={");
		if (start >= 0) {
			start += "resultStatus={".length();
			resultStatus = result.substring(start, result.indexOf("}", start));
		}
		if ("9000".equals(resultStatus)) {
			Toast.makeText(mContext, R.string.recharge_success, Toast.LENGTH_SHORT).show();
			Intent data = new Intent();
			data.putExtra("RES_FLAG", "RECHARGE_SUCESS");
			// The caller gets RES_001 with the flag; any other status leaves this screen open so
			// the user can try again.
			setResult(RES_001, data);
			finish();
		} else {
			Toast.makeText(mContext, R.string.recharge_unpaid, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void callback(Response response) {
		Logs.i("callback", "-----" + response.responseStr);
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			// Only the notify URL request (usage 42) is handled; a non-200 response hides the
			// dialog and shows a failure toast.
			if (response.usage == 42) {
				doRecharge(true, response.responseStr);
			}
		} else {
			hideProgressDialog();
			Toast.makeText(mContext, R.string.request_failure, Toast.LENGTH_SHORT).show();
		}
	}

	private void showProgressDialog() {
		// Created once and reused; it cannot be cancelled, so it stays until callback or
		// doRecharge hides it.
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
			} else if (v.getId() == btnPay.getId()) {
				doRecharge(false, "");
			}
		}
	}
}
