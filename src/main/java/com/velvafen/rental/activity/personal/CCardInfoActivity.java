/*
 * Collects credit card details to bind a card of the bank passed in the "TO_BIND_BANK" intent
 * extra. The bind button is enabled only while the required card fields are non-empty. Steps run
 * in order: the user requests an SMS code, which starts a 60-second resend countdown; pressing
 * bind first validates the code; only a successful validation sends the bind request; and a
 * successful bind sets RES_001 with a BIND_SUCESS flag and finishes. A shared blocking progress
 * dialog covers the validation and bind requests. The terms notice is turned into clickable links
 * that open AgreementActivity.
 */
package com.velvafen.rental.activity.personal;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.AgreementActivity;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.BankBean;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.CVN2ProblemDialog;
import com.velvafen.rental.view.RequestProcessDialog;
import com.velvafen.rental.view.ValidDateProblemDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class CCardInfoActivity extends BaseActivity{

	/**
	 * Read from the intent in init; its content is shown as the bank name, and its type is sent
	 * with the bind request.
	 */
	private BankBean mBank;
	private Context mContext;
	private RequestProcessDialog mProcessDialog;
	/**
	 * Created on the main thread, so runnables posted to it from the timer thread update the
	 * button on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Non-null only while a countdown runs; doGetValidCode treats null as permission to request a
	 * new code.
	 */
	private Timer mTimer;
	private int mResentperiod = 60;  //重发时间控制;
	/**
	 * Set by the date picker. The field shows it as MM/yy, but the bind request sends it as
	 * MM/yyyy.
	 */
	private Calendar mValidCCTime; //有效期
	
	//控件
	private ImageView ivBack;
	private TextView tvBankName;
	private EditText etCCNo;
	private EditText etCCUserName;
	private EditText etCCUserID;
	private ImageView ivValidDateProblem;
	private EditText etCNV2;
	private EditText etValideDate;
	private ImageView ivCVN2Problem;
	private EditText etYuLiuTel;
	private EditText etVCode;
	private Button btnGetValidCode;
	private TextView tvNeeding4;
	private Button btnBindCC;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ccard_info);
		YongdaApp.mapActivitys.put("CCardInfo2Activity", this);
		init();
	}
	private void init() {
		mContext = this;
		
		mBank = (BankBean) getIntent().getSerializableExtra("TO_BIND_BANK");

		ivBack = (ImageView) findViewById(R.id.iv_003_back);
		ivBack.setOnClickListener(new ViewOnClick());
		etCCNo = (EditText) findViewById(R.id.et_003_cc_no);
		tvBankName = (TextView) findViewById(R.id.tv_003_bank_name);
		tvBankName.setText(mBank.content);
		etCCUserName = (EditText) findViewById(R.id.et_003_cc_user_name);
		etCCUserName.addTextChangedListener(new EtTextWatcher());
		etCCUserID = (EditText) findViewById(R.id.et_003_cc_user_id);
		etCCUserID.addTextChangedListener(new EtTextWatcher());
		ivValidDateProblem = (ImageView) findViewById(R.id.iv_003_valie_problem);
		ivValidDateProblem.setOnClickListener(new ViewOnClick());
		etCNV2 = (EditText) findViewById(R.id.et_003_cvn2_no);
		etCNV2.addTextChangedListener(new EtTextWatcher());
		etValideDate = (EditText) findViewById(R.id.et_003_valid_date);
		// The expiry field opens a picker when tapped and also carries the watcher, so picking a
		// date can enable the bind button.
		etValideDate.setOnClickListener(new ViewOnClick());
		etValideDate.addTextChangedListener(new EtTextWatcher());
		ivCVN2Problem = (ImageView) findViewById(R.id.iv_003_cvn2_problem);
		ivCVN2Problem.setOnClickListener(new ViewOnClick());
		etVCode = (EditText) findViewById(R.id.et_003_valid_code);
		etYuLiuTel = (EditText) findViewById(R.id.et_003_yuliu_tel);
		etYuLiuTel.addTextChangedListener(new EtTextWatcher());
		btnGetValidCode = (Button) findViewById(R.id.btn_003_get_valid_code);
		btnGetValidCode.setOnClickListener(new ViewOnClick());
		btnBindCC = (Button) findViewById(R.id.btn_003_bind_ccard);
		btnBindCC.setOnClickListener(new ViewOnClick());
		// Starts disabled; EtTextWatcher enables it once the required fields are filled.
		CommonUtils.setViewEnable(btnBindCC, false);
		tvNeeding4 = (TextView) findViewById(R.id.tv_003_needing_4);
		doSetAgreements();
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
		// A countdown still running stops with the screen.
		Timer timer = mTimer;
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	private void doBack() {
		// No result is set on this path, so the caller sees no BIND_SUCESS flag.
		finish();
		overridePendingTransition(R.anim.trans_left_to_right_in,
				R.anim.trans_left_to_right_out);		
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	private void doToastValidDate() {
		ValidDateProblemDialog vdpd = new ValidDateProblemDialog(mContext);
		vdpd.setCancelable(true);
		vdpd.setCanceledOnTouchOutside(true);
		vdpd.show();
	}
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void doSetValidDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int nowYear = calendar.get(Calendar.YEAR);
		int nowMonthOfYear = calendar.get(Calendar.MONTH);
		int nowDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dpd = new DatePickerDialog(mContext,
				DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// getInstance starts from the current time; only the year, month and day
						// are replaced, and the time of day stays.
						mValidCCTime = Calendar.getInstance();
						mValidCCTime.set(Calendar.YEAR, year);
						mValidCCTime.set(Calendar.MONTH, monthOfYear);
						mValidCCTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						SimpleDateFormat sdf = new SimpleDateFormat("MM/yy");
						String strValideDate = sdf.format(mValidCCTime.getTime());
						etValideDate.setText(strValideDate);
					}
				}, nowYear, nowMonthOfYear, nowDayOfMonth);
		try {
			// hide the day column, only month and year are needed
			DatePicker dp = dpd.getDatePicker();
			// The nested getChildAt path depends on the picker's internal layout; if that path
			// does not match, the exception is caught and the day column stays visible.
			if (dp != null) {
				((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
				.getChildAt(2).setVisibility(View.GONE);
			}
		} catch (Exception e) {
				e.printStackTrace();
		}
		dpd.show();
	}
	
	private class ViewOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			closeKeyBoard();
			if (v.getId() == ivBack.getId()) {
				doBack();
			} else if (v.getId() == ivValidDateProblem.getId()) {
				doToastValidDate();
			} else if (v.getId() == etValideDate.getId()) {
				doSetValidDate();
			} else if (v.getId() == ivCVN2Problem.getId()) {
				doToastCNV2();
			} else if (v.getId() == btnBindCC.getId()) {
				// 先验证短信验证码，通过后再绑定
				String[] params = { LoginInfo.tel, String.valueOf(YDUtils.SMSType.BIND_CC),
						etVCode.getText().toString().trim(), YongdaApp.deviceID, LoginInfo.passengerID };
				// The code check's callback sends the bind request only on status 0.
				YDUtils.doValidateSMSByType(mContext, CCardInfoActivity.this, params);
				// This dialog is hidden when the code-check response arrives and shown again if
				// the bind request goes out.
				showProgressDialog();
			}else if(v.getId() == btnGetValidCode.getId()){
				doGetValidCode();
			}
		}
	}
	private void doGetValidCode(){
		closeKeyBoard();
		// While a countdown runs, taps are ignored, so at most one code request is sent per
		// 60-second period.
		if(mTimer == null){
			// The countdown starts before the request is sent, so it runs even if the SMS request
			// fails.
			setResentTimer();
			String[] params = { LoginInfo.tel, String.valueOf(YDUtils.SMSType.BIND_CC),YongdaApp.deviceID,LoginInfo.passengerID};
			YDUtils.doGetSMSByType(mContext, this, params);
		}
	}
	/**
	 * Same two-phase shape as the other request methods: false sends the bind request, true parses
	 * its response from callback.
	 */
	private void doBindCC(boolean isCallback,String responseStr) {
		if(isCallback){
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					if(status == 0){
						Intent data = new Intent();
						data.putExtra("RES_FLAG", "BIND_SUCESS");
						setResult(RES_001,data);
						finish();
					}else{
						YDUtils.toastMsgByStatus(mContext, status, msg);	
					}
				}
			});
		}else{
			// When the network check fails, nothing is sent and no dialog is shown.
			if(CommonUtils.isNetWorkActive(mContext,true)){
				// Sent by position: passenger ID, card number, bank type, expiry as two-digit
				// month then four-digit year, CVN2, reserved phone, holder ID and holder name. The
				// last three are sent untrimmed.
				String[] params = { 
						LoginInfo.passengerID,
						etCCNo.getText().toString().trim(), 
						String.valueOf(mBank.type), 
						new SimpleDateFormat("MM/yyyy").format(mValidCCTime.getTime()), 
						etCNV2.getText().toString().trim(),
						etYuLiuTel.getText().toString(),
						etCCUserID.getText().toString(), 
						etCCUserName.getText().toString()
						};
				YDUtils.doBindCC(mContext,this,params);
				showProgressDialog();
			}
		}
	}

	private void doToastCNV2() {
		CVN2ProblemDialog cpd = new CVN2ProblemDialog(mContext);
		cpd.setCancelable(true);
		cpd.setCanceledOnTouchOutside(true);
		cpd.show();
	}

	@Override
	public void callback(Response response) {
		Logs.i("callback", "-----" + response.responseStr);
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			// 5: SMS code check, 6: SMS verification code request, 25: bind credit card request
			if (response.usage == 5) {
				// The dialog is hidden before parsing so that a success can show it again through
				// doBindCC.
				hideProgressDialog();
				JsonUtils.parseResJson(response.responseStr, new JsonUtils.ParseListener() {
					@Override
					public void afterParse(int status, String msg, String strJsonData) {
						if (status == 0) {
							doBindCC(false, "");
						} else {
							YDUtils.toastMsgByStatus(mContext, status, msg);
						}
					}
				});
			} else if (response.usage == 6) {
				// A successful code request is silent; only a nonzero status is reported to the
				// user.
				JsonUtils.parseResJson(response.responseStr, new JsonUtils.ParseListener() {
					@Override
					public void afterParse(int status, String msg, String strJsonData) {
						if(status != 0 ){
							YDUtils.toastMsgByStatus(mContext, status, msg);	
						}
					}
				});
			} else if (response.usage == 25) {
				doBindCC(true,response.responseStr);
			}
		}else{
			// Any non-200 response hides the dialog; the failure toast is shown only for the code
			// check and the bind request.
			hideProgressDialog();
			if (response.usage == 5 || response.usage == 25) {
				Toast.makeText(mContext, R.string.request_failure, Toast.LENGTH_SHORT).show();
			}
		}

	}
 
 	/**
 	 * Grays the button and runs a task every 1000 ms, starting at once. Trace: the first tick
 	 * shows 60 and drops the count to 59. The tick that shows 1 drops it to 0, which posts the
 	 * resend text and blue background, then cancels the timer and clears mTimer. Calling this
 	 * while a countdown runs does nothing.
 	 */
 	public void setResentTimer() {
		if (mTimer == null) {
			mResentperiod = 60;
			btnGetValidCode.setBackgroundResource(R.drawable.btn_gray);
			mTimer = new Timer();
			mTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					final String strResentCode = mContext.getString(R.string.resent_verification_code_after);
					// The count is taken before posting, as the posted runnable runs after the
					// decrement below.
					final int resentperiod = mResentperiod;
					mHandler.post(new Runnable() {
						public void run() {
							btnGetValidCode.setText(String.format(strResentCode, resentperiod));
						}
					});
					// The count is changed only on the timer thread; the UI thread sees only the
					// copies captured for each posted runnable.
					mResentperiod--;
					if (mResentperiod <= 0) {
						mHandler.post(new Runnable() {
							public void run() {
								btnGetValidCode.setText(R.string.resent_verification_code);
								btnGetValidCode.setBackgroundResource(R.drawable.btn_blue);
							}
						});
						// Cancelling from inside the task stops later runs, and clearing mTimer
						// lets doGetValidCode send a new request.
						mTimer.cancel();
						mTimer = null;
					}
				}
			}, 0, 1000);
		}
	}
	
	/**
	 * Attached to five fields. The card number is part of the check but carries no watcher, so the
	 * button state is re-evaluated only when one of the five watched fields changes.
	 */
	private class EtTextWatcher implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// The SMS code field has no watcher, so the bind button does not wait for it; the code
			// is checked when the button is pressed.
			if(CommonUtils.isEmpty(etCCUserName.getText().toString().trim()) ||
					CommonUtils.isEmpty(etCCUserID.getText().toString().trim()) ||
					CommonUtils.isEmpty(etCNV2.getText().toString().trim()) ||
					CommonUtils.isEmpty(etValideDate.getText().toString().trim()) ||
					CommonUtils.isEmpty(etYuLiuTel.getText().toString().trim()) ||
					CommonUtils.isEmpty(etCCNo.getText().toString().trim())){
				CommonUtils.setViewEnable(btnBindCC,false);
			}else{
				CommonUtils.setViewEnable(btnBindCC, true);
			}
		}
	}
	
	 /**
	  * Replaces each agreement title inside the notice with an anchor wrapped in << >>, with href
	  * "service" or "register". The replacement matches the exact title text, so a title missing
	  * from the notice stays plain. Each resulting URLSpan is then swapped for a MyURLSpan over
	  * the same range, so a tap is handled in the app instead of being opened as a URL.
	  */
	 private void doSetAgreements(){
		 String htmlNeedingAgreements = mContext.getString(R.string.ccard_needing_4);
		 String serviceAgreement = mContext.getString(R.string.yd_car_rental_service_agreement);
		 String serviceHtmlLink = "<a href=\"service\" style=\"text-decoration:none\">&lt;&lt;"+ serviceAgreement +"&gt;&gt;</a>";
		 String regAgreement = mContext.getString(R.string.yd_car_rental_payment_agreement);
		 String regHtmlLink = "<a href=\"register\" style=\"text-decoration:none\">&lt;&lt;"+ regAgreement +"&gt;&gt;</a>";
		 htmlNeedingAgreements = htmlNeedingAgreements.replace(serviceAgreement, serviceHtmlLink)
		      .replace(regAgreement, regHtmlLink);
		 tvNeeding4.setText(Html.fromHtml(htmlNeedingAgreements));
		 tvNeeding4.setMovementMethod(LinkMovementMethod.getInstance());
		 CharSequence text = tvNeeding4.getText();
		 if(text instanceof Spannable){
				int end = text.length();
				Spannable sp = (Spannable)text;
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();//should clear old spans
				for(URLSpan url : urls){
				   MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				   style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				tvNeeding4.setText(style);
			}
 	}
	 
	/**
	 * Draws the link in dodgerblue with no underline and maps its href to the agreement flag
	 * passed to AgreementActivity.
	 */
	private class MyURLSpan extends ClickableSpan{

		private String mUrl;
	    MyURLSpan(String url) {
	        mUrl = url;
	    }
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(mContext.getResources().getColor(R.color.dodgerblue));
			ds.setUnderlineText(false);
		}
		@Override
		public void onClick(View widget) {
			 // Any href other than "service" or "register" does nothing.
			 if("service".equals(mUrl)){
				doOpenAgreement("服务协议");
			}else if ("register".equals(mUrl)){
				doOpenAgreement("支付协议");
			}
		}
	}
	private void doOpenAgreement(String reqFlag){
		Intent agreementIntent = new Intent(mContext,AgreementActivity.class);
		// The flag travels under the "protocal" key, so AgreementActivity must read that exact
		// spelling.
		agreementIntent.putExtra("protocal", reqFlag);
		startActivity(agreementIntent);
	}
	/**
	 * Built once and reused; the user cannot dismiss it, so it stays up until a response path
	 * hides it.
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
		// The isShowing check lets error responses call this even when no dialog was shown, such
		// as after a failed code request.
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}
	}	
}
