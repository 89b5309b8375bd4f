/*
 * Lets the user pick a payment method and hands the choice back to the calling screen as an
 * activity result. On creation it runs a chain of requests: balance, then profile, then the bound
 * card's bank if a card is bound, then the company account limit if a corporation is bound. Each
 * reply comes back through callback, which uses the usage code to pass it to the same do-method
 * with isCallback true. One progress dialog is shown for each request and is hidden only when the
 * chain ends or a step fails. The balance and card screens can be opened from here, and their
 * results refresh the matching row.
 */
package com.velvafen.rental.activity;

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
import com.velvafen.rental.activity.personal.BalanceActivity;
import com.velvafen.rental.activity.personal.CCardActivity;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.CompanyAccBean;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class ChoicePayMethodActivity extends BaseActivity {


	/**
	 * Set to this activity in init and used as the context for requests, dialogs, toasts and the
	 * push and analytics lifecycle calls.
	 */
	private Context mContext;
	/**
	 * Created lazily by showProgressDialog and reused for every request in the chain.
	 */
	private RequestProcessDialog mProcessDialog;
	
	// 控件部分
	private ImageView ivBack;
	private RelativeLayout rlSelectBalance;
	private TextView tvBalance;
	private ImageView ivGoBalance;
	private RelativeLayout rlSelectCC;
	private ImageView ivGoCCard;
	private TextView tvBankName;
	private RelativeLayout rlSelectCompanyAcc;
	private TextView tvCompanyAccLimit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_pay_method);
		
		// Registers this instance in the app-wide activity map, keyed by its class name.
		YongdaApp.mapActivitys.put("ChoicePayMethodActivity", this);
		
		init();
	}
	
	private void init() {
		
		mContext = this;
		
		ivBack = (ImageView) findViewById(R.id.iv_023_back);
		ivBack.setOnClickListener(new ViewOnClick());
		
		rlSelectBalance = (RelativeLayout) findViewById(R.id.rl_023_blance);
		rlSelectBalance.setOnClickListener(new ViewOnClick());
		tvBalance = (TextView) findViewById(R.id.tv_023_balance);
		ivGoBalance = (ImageView) findViewById(R.id.iv_023_balance_enter);
		ivGoBalance.setOnClickListener(new ViewOnClick());
		
		rlSelectCC = (RelativeLayout) findViewById(R.id.rl_023_ccard);
		rlSelectCC.setOnClickListener(new ViewOnClick());
		ivGoCCard = (ImageView) findViewById(R.id.iv_023_cc_enter);
		ivGoCCard.setOnClickListener(new ViewOnClick());
		tvBankName = (TextView) findViewById(R.id.tv_023_ccard);
		// The bank name starts blank and is filled in once the profile and card replies arrive.
		tvBankName.setText("");
		
		rlSelectCompanyAcc = (RelativeLayout) findViewById(R.id.rl_023_company_acc);
		// Stays hidden until the profile reply reports is_bind_corporation equal to 1.
		rlSelectCompanyAcc.setVisibility(View.GONE);
		rlSelectCompanyAcc.setOnClickListener(new ViewOnClick());
		tvCompanyAccLimit = (TextView) findViewById(R.id.tv_023_company_acc_limit);
		
		// Starts the request chain; everything after this continues from callback.
		doGetBalance(false, "");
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
	 * Finishes without setting a result, so the caller gets no payment type. The slide animation
	 * uses the same resources as the one used when opening the child screens.
	 */
	private void doBack() {
		
		finish();
		overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
	}
	
	@Override
	public void onBackPressed() {
		doBack();
	}
	
	/**
	 * Returns the choice with result code RES_001; payMethod uses the codes listed in the click
	 * handler.
	 */
	private void doChoicePayMethod(int payMethod) {
		
		Intent data = new Intent();
		data.putExtra("RES_FLAG", "CHOICE_PAYMENT_TYPE");
		data.putExtra("PAYMENT_TYPE", payMethod);
		setResult(RES_001, data);
		
		finish();
	}
	
	private void doGoBalance() {
		
		Intent balanceIntent = new Intent(mContext, BalanceActivity.class);
		// Opened for result so that a returned RES_FLAG of BLANCE can reload the balance.
		startActivityForResult(balanceIntent, REQ_001);
		overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
	}
	
	private void doGoCCard() {
		
		Intent ccIntent = new Intent(mContext, CCardActivity.class);
		startActivityForResult(ccIntent, REQ_001);
		overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A child that finishes without data leaves every row unchanged.
		if (data != null) {
			String resFLag = data.getStringExtra("RES_FLAG");
			if ("BLANCE".equals(resFLag)) {
				// Reloading the balance restarts the whole chain, so the profile, card and company
				// rows are refreshed as well.
				doGetBalance(false, "");
			} else if ("CCARD".equals(resFLag)) {
				// A bindBankFlag of -1 shows the unbound label; any other value is mapped to a
				// bank name.
				if (LoginInfo.bindBankFlag == -1) {
					tvBankName.setText(R.string.un_bind);
				} else {
					tvBankName.setText(YDUtils.getBankNameByFlag(mContext, LoginInfo.bindBankFlag));
				}
			}
		}
	}
	
	/**
	 * Each request method has two modes. With isCallback false it sends the request and shows the
	 * dialog; with isCallback true it parses the responseStr that callback passed in for the
	 * matching usage code.
	 */
	private void doGetBalance(boolean isCallback, String responseStr) {
		
		if (isCallback) {
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {

				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					
					if (status == 0) {
						try {
							JSONObject joData = new JSONObject(strJsonData);
							// If the balance field is missing, the label reads ￥0.
							String balance = joData.optString("balance", "0");
							tvBalance.setText("￥"+balance);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// The dialog stays up because the next request follows directly.
						doGetProfileData(false, "");
					} else {
						// A non-zero status ends the chain here, so the later rows keep their
						// previous text.
						hideProgressDialog();
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
				
			});
		} else {
			String[] params = new String[] {
					LoginInfo.tel,
					LoginInfo.passengerID,
			};
			YDUtils.doGetBalance(mContext, this, params);
			showProgressDialog();
		}
	}
	
	private void doGetProfileData(boolean isCallback, String responseStr) {
		
		if (isCallback) {
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {

				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					if (status == 0) {
						try {
							JSONObject joData = new JSONObject(strJsonData);
							// Both flags are stored in LoginInfo. The click handler reads
							// isBindCCard later to decide whether a tap on the card row selects
							// the card or opens the card screen.
							LoginInfo.isBindCCard = joData.optInt("is_bind_credit_card", 0);
							LoginInfo.isBindCorporation = joData.optInt("is_bind_corporation", 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// Example: with card 1 and corporation 1, the card info request runs and
						// then the company limit request. With card 0 and corporation 0, the row
						// shows the unbound label and the dialog closes.
						if (LoginInfo.isBindCCard == 1) {
							doGetBindedCCInfo(false, "");
						} else if (LoginInfo.isBindCCard == 0) {
							tvBankName.setText(R.string.un_bind);
							if (LoginInfo.isBindCorporation == 1) {
								rlSelectCompanyAcc.setVisibility(View.VISIBLE);
								doGetCompanyAccInfo(false, "");
							} else {
								hideProgressDialog();
							}
						}
					} else {
						hideProgressDialog();
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
				
			});
		} else {
			String[] params = new String[] {
					LoginInfo.passengerID,
			};
			YDUtils.doProfileData(mContext, this, params);
			showProgressDialog();
		}
	}
	
	private void doGetBindedCCInfo(boolean isCallback, String responseStr) {
		
		if (isCallback) {
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {

				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					
					if (status == 0) {
						try {
							JSONObject joData = new JSONObject(strJsonData);
							// When the bank field is absent, Integer.MIN_VALUE is passed to the
							// bank-name lookup.
							int bindBankFlag = joData.optInt("bank", Integer.MIN_VALUE);
							tvBankName.setText(YDUtils.getBankNameByFlag(mContext, bindBankFlag));
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// This branches the same way as the profile step does when no card is
						// bound: the company row appears only for a bound corporation.
						if (LoginInfo.isBindCorporation == 1) {
							rlSelectCompanyAcc.setVisibility(View.VISIBLE);
							doGetCompanyAccInfo(false, "");
						} else {
							hideProgressDialog();
						}
					} else {
						hideProgressDialog();
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
				
			});
		} else {
			String[] params = new String[] {
					LoginInfo.tel,
					LoginInfo.passengerID,
			};
			YDUtils.doGetCCInfo(mContext, this, params);
			showProgressDialog();
		}
	}
	
	private void doGetCompanyAccInfo(boolean isCallback, String responseStr) {
		
		if (isCallback) {
			// This is the last step of the chain, so the dialog is closed before parsing, whatever
			// the status.
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {

				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					
					if (status == 0) {
						CompanyAccBean companyAcc = JsonUtils.parseCompanyAccJson(strJsonData);
						// The label shows the account's remaining amount with a ￥ prefix.
						tvCompanyAccLimit.setText("￥" + companyAcc.leftAmount);
					} else {
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
				
			});
		} else {
			String[] params = new String[] {
					LoginInfo.passengerID
			};
			YDUtils.doGetCompanyAccInfo(mContext, this, params);
			showProgressDialog();
		}
	}
	
	@Override
	public void callback(Response response) {
		Logs.i("callback", "-----" + response.responseStr);

		// Any non-200 code stops the chain, hides the dialog and shows a generic failure toast,
		// whichever request it was.
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			// Each usage code maps to one request method above. A reply with any other usage is
			// ignored and leaves the dialog as it is.
			if (response.usage == 12) {
				doGetBalance(true, response.responseStr);
			} else if (response.usage == 47) {
				doGetProfileData(true, response.responseStr);
			} else if (response.usage == 27) {
				doGetBindedCCInfo(true, response.responseStr);
			} else if (response.usage == 48) {
				doGetCompanyAccInfo(true, response.responseStr);
			}

		} else {
			hideProgressDialog();
			Toast.makeText(mContext, R.string.request_failure, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * One listener class serves every clickable view. init makes a new instance for each view, and
	 * the tapped view is identified by comparing ids.
	 */
	private class ViewOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			closeKeyBoard();
			
			// 支付方式：1 余额，2 信用卡，3 企业账户
			if (v.getId() == ivBack.getId()) {
				doBack();
			} else if (v.getId() == ivGoBalance.getId()) {
				doGoBalance();
			} else if (v.getId() == rlSelectBalance.getId()) {
				doChoicePayMethod(1);
			} else if (v.getId() == rlSelectCC.getId()) {
				// A tap on the card row selects the card only when LoginInfo says one is bound;
				// otherwise the card screen opens.
				if (LoginInfo.isBindCCard == 1) {
					doChoicePayMethod(2);
				} else {
					doGoCCard();
				}
			} else if (v.getId() == rlSelectCompanyAcc.getId()) {
				doChoicePayMethod(3);
			} else if (v.getId() == ivGoCCard.getId()) {
				doGoCCard();
			}
		}
		
	}
	
	/**
	 * Back presses and outside touches do not dismiss the dialog; only hideProgressDialog does.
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
	 * Does nothing when no dialog exists yet or it is not showing.
	 */
	private void hideProgressDialog() {
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}
	}
}
