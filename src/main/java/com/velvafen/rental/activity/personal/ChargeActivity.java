/*
 * Shows the wallet balance and opens one of two recharge screens. The balance is first taken from
 * the "balance" intent extra and then from a balance request, which onResume sends on every resume
 * and onCreate also sends when the "type" extra is "1". Replies come back through callback, and
 * those with usage 12 are parsed by doGetBalance into tvBalance. Leaving the screen returns
 * REQ_001 with a "fromWhere" marker, so the caller can tell that this screen closed.
 */
package com.velvafen.rental.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CustomToast;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.net.HttpURLConnection;

// 充值
public class ChargeActivity extends BaseActivity {
	private Context mContext;
	private CustomToast toast;

	private ImageView ivBack;// 返回上一页
	private RelativeLayout relYucradCharge;// 预卡充值
	private RelativeLayout relAlipayCharge;// 支付宝充值

	private TextView tvBalance;

	private RequestProcessDialog mProcessDialog;
	
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge);
		initView();
	}

	private void initView() {
		mContext = this;
		toast = new CustomToast(this);

		ivBack = (ImageView) findViewById(R.id.imageView_back);
		ivBack.setOnClickListener(new ViewItemClick());

		tvBalance = (TextView) findViewById(R.id.tv_balance);

		relYucradCharge = (RelativeLayout) findViewById(R.id.rel_yucca);
		relAlipayCharge = (RelativeLayout) findViewById(R.id.rel_alipay_charge);

		relYucradCharge.setOnClickListener(new ViewItemClick());
		relAlipayCharge.setOnClickListener(new ViewItemClick());

		String balance = getIntent().getStringExtra("balance");
		type = getIntent().getStringExtra("type");
		
		// With type "1" a request is also sent here, ahead of the one onResume sends.
		if("1".equals(type)){
			doGetBalance(false,"");
		}
		
		// The extra is shown at once, and a later balance reply overwrites it.
		if(!TextUtils.isEmpty(balance)){
			tvBalance.setText(balance);
		}
	}

	// 获取余额
	private void doGetBalance(boolean isCallback, String responseStr) {
		if (isCallback) {
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					if (status == 0) {
						try {
							JSONObject joBalance = new JSONObject(strJsonData);
							// A reply with no balance field shows "0".
							String balance = joBalance.optString("balance", "0");
							tvBalance.setText(balance);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						hideProgressDialog();
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else {
			// No network check comes before this request; the phone number and passenger ID are
			// read from LoginInfo.
			String[] params = { LoginInfo.tel, LoginInfo.passengerID };
			YDUtils.doGetBalance(mContext, this, params);
			showProgressDialog();
		}
	}

	/**
	 * Only "ALIPAY" and "YD_CARD" open a screen, and any other value does nothing. The Alipay path
	 * passes the type on as RECHARGE_TYPE, the card path adds no extra, and both use REQ_001 as
	 * the request code.
	 */
	private void doRecharge(String rechargeType) {
		if ("ALIPAY".equals(rechargeType)) {
			Intent rechargeIntent = new Intent(mContext, RechargeActivity.class);
			rechargeIntent.putExtra("RECHARGE_TYPE", rechargeType);
			startActivityForResult(rechargeIntent,REQ_001);
			overridePendingTransition(R.anim.trans_right_to_left_in,R.anim.trans_right_to_left_out); 
		} else if ("YD_CARD".equals(rechargeType)) {
			Intent rechargeIntent = new Intent(mContext, RechagePrefActivity.class);
			startActivityForResult(rechargeIntent,REQ_001);
			overridePendingTransition(R.anim.trans_right_to_left_in,R.anim.trans_right_to_left_out); 
		}
	}

	private class ViewItemClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(v.getId() == ivBack.getId()){
				doBack();
			}else if (relYucradCharge.getId() == v.getId()) {
				doRecharge("YD_CARD");
			} else if (relAlipayCharge.getId() == v.getId()) {
				doRecharge("ALIPAY");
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

	@Override
	public void callback(Response response) {
		// Only usage 12 is handled on success; every non-OK response hides the dialog and shows
		// the failure text.
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			if (response.usage == 12) {
				doGetBalance(true, response.responseStr);
			}
		} else {
			hideProgressDialog();
			toast.showToast(mContext.getResources().getString(R.string.request_failure));
		}
		super.callback(response);
	}

	@Override
	protected void onResume() {
		// Refreshes the balance each time the screen comes back to the front, including after
		// returning from a recharge screen.
		doGetBalance(false,"");
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	private void doBack(){
		// The result is set before finish, so the caller receives REQ_001 with "fromWhere" set to
		// "charge_activity".
		Intent intent = new Intent();
		intent.putExtra("fromWhere", "charge_activity");
		setResult(REQ_001, intent);
		finish();
		overridePendingTransition(R.anim.trans_right_to_left_in,R.anim.trans_right_to_left_out); 
	}
	
	@Override
	public void onBackPressed() {
		doBack();
		super.onBackPressed();
	}
}
