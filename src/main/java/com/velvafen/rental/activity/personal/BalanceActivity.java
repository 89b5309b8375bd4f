/*
 * Shows the logged-in user's account balance and leads to two recharge screens. On creation the
 * screen wires its click listeners and requests the balance through YDUtils, showing a blocking
 * progress dialog. The network layer answers through callback, which sends a successful balance
 * response back into doGetBalance(true, ...) to parse and display it. When a recharge screen
 * returns a RECHARGE_SUCESS flag, the balance is requested again. Leaving by the back arrow or the
 * system back key always sets a result with a RES_FLAG extra before finishing.
 */
package com.velvafen.rental.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class BalanceActivity extends BaseActivity{
	private Context mContext;
	private RequestProcessDialog mProcessDialog;

	private ImageView ivBack;
	private TextView tvBalance;
	private RelativeLayout rlAlipayRecharge;
	private RelativeLayout rlYongdaCardRecharge;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);
		YongdaApp.mapActivitys.put("BalanceActivity", this);
		init();
	}
	private void init(){
		mContext = this;
		ivBack = (ImageView) findViewById(R.id.iv_035_back);
		ivBack.setOnClickListener(new ViewOnClick());
		tvBalance = (TextView) findViewById(R.id.tv_035_balance_amount);
		// The amount stays blank until the first successful response, so a failed request leaves
		// the field empty rather than showing an old amount.
		tvBalance.setText("");
		rlAlipayRecharge = (RelativeLayout) findViewById(R.id.rl_035_alipay_recharge);
		rlAlipayRecharge.setOnClickListener(new ViewOnClick());
		rlYongdaCardRecharge = (RelativeLayout) findViewById(R.id.rl_035_yongda_card_recharge);
		rlYongdaCardRecharge.setOnClickListener(new ViewOnClick());
		doGetBalance(false,"");
	}
	
	@Override
	public void onBackPressed() {
		doBack();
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
	 * Two-phase method: with isCallback false it sends the request and ignores responseStr; with
	 * true it parses responseStr from callback. On status 0, data {"balance":"12.50"} shows
	 * "￥12.50", and data with no balance key shows "￥0". Any other status goes to the status
	 * toast.
	 */
	private void doGetBalance(boolean isCallback,String responseStr){
		if(isCallback){
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					if(status == 0){
						JSONObject obj;
						try {
							obj = new JSONObject(strJsonData);
							String balance = obj.optString("balance", "0");
							tvBalance.setText("￥" + balance);
						} catch (Exception e) {
							// Malformed data is only logged, and the balance text keeps its
							// previous value.
							e.printStackTrace();
						}
					}else{
						YDUtils.toastMsgByStatus(mContext, status, msg);	
					}
				}
			});
		}else{
			// YDUtils.doGetBalance receives these by position: phone number first, then passenger
			// ID.
			String [] params = {LoginInfo.tel,LoginInfo.passengerID};
			YDUtils.doGetBalance(mContext, this, params);
			// The dialog cannot be cancelled, so it stays up until callback hides it.
			showProgressDialog();
		}
	}
	
	/**
	 * Dispatches by view id; a click on any view that is not one of the three does nothing.
	 */
	private class ViewOnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			closeKeyBoard();
			if(v.getId() == ivBack.getId()){
				doBack();
			}else if(v.getId() == rlAlipayRecharge.getId()){
				doRecharge("ALIPAY");
			}else if(v.getId() == rlYongdaCardRecharge.getId()){
				doRecharge("YD_CARD");
			}
		}
	}
	/**
	 * Both the back arrow and the system back key end here, so the caller always gets RES_001 with
	 * RES_FLAG set.
	 */
	private void doBack() {
		Intent data = new Intent();
		data.putExtra("RES_FLAG", "BLANCE");
		setResult(RES_001,data);
		finish();
		overridePendingTransition(R.anim.trans_left_to_right_in,
				R.anim.trans_left_to_right_out);		
	}
	/**
	 * "ALIPAY" opens RechargeActivity and passes the type as an extra. Any other value, including
	 * "YD_CARD", opens RechagePrefActivity with no extra. Both use REQ_001, so onActivityResult
	 * handles them in one place.
	 */
	private void doRecharge(String rechargeType){
		Intent rechargeIntent;
		if("ALIPAY".equals(rechargeType)){
			rechargeIntent = new Intent(mContext,RechargeActivity.class);
			rechargeIntent.putExtra("RECHARGE_TYPE", rechargeType);
			startActivityForResult(rechargeIntent,REQ_001);
			overridePendingTransition(R.anim.trans_right_to_left_in,
					R.anim.trans_right_to_left_out);
		}else{
			rechargeIntent = new Intent(mContext,RechagePrefActivity.class);
			startActivityForResult(rechargeIntent,REQ_001);
			overridePendingTransition(R.anim.trans_right_to_left_in,
					R.anim.trans_right_to_left_out);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode and resultCode are not checked; only the RES_FLAG extra decides whether the
		// balance is refreshed.
		if(data != null){
			String resFlag = data.getStringExtra("RES_FLAG");
			if("RECHARGE_SUCESS".equals(resFlag)){
				doGetBalance(false,"");
			}
		}
	}
	
	@Override
	public void callback(Response response) {
		Logs.i("callback", "-----" + response.responseStr);
		// On HTTP 200, responses with any other usage value are ignored here.
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			// 12: get balance request
			if (response.usage == 12) {
				doGetBalance(true,response.responseStr);
			} 
		}else{
			hideProgressDialog();
			Toast.makeText(mContext, R.string.request_failure, Toast.LENGTH_SHORT).show();
		}
	}
	
    
    /**
     * The dialog is built once and reused, so repeated refreshes share one instance.
     */
    private void showProgressDialog() {
        if (mProcessDialog == null) {
            mProcessDialog = new RequestProcessDialog(mContext);
            mProcessDialog.setCancelable(false);
            mProcessDialog.setCanceledOnTouchOutside(false);
        }
        mProcessDialog.show();
    }
    
    private void hideProgressDialog() {
        // The isShowing check lets every response path call this even when no dialog is up.
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
        	mProcessDialog.dismiss();
        }
    }

}
