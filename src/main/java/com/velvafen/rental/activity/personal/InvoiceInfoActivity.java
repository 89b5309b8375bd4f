/*
 * Collects the details of an invoice request, checks them in a fixed order and submits them,
 * returning a result to the caller on success. The caller passes the maximum amount as the
 * RECEIPT_AMOUNT double extra, which is displayed and also caps the entered amount. Tapping submit
 * runs doSubmitReceipt with isCallback false. It stops at the first failing field with a toast;
 * once every field passes, it sends a seven-element parameter array and shows a blocking dialog.
 * callback() feeds an HTTP 200 reply with usage 32 back into the same method, whose success branch
 * sets result RES_001 with RES_FLAG MAKE_INVOICE and finishes.
 */
package com.velvafen.rental.activity.personal;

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
import com.velvafen.rental.activity.BaseActivity;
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

public class InvoiceInfoActivity extends BaseActivity{
	
	private Context mContext;
	
	private ImageView ivBack;
	
	private TextView tvSubmit;
	
	private TextView tvReceiptAmount;
	
	private EditText etAmount;
	
	private EditText etContent;
	
	private EditText etTitle;
	
	private EditText etReceiver;
	
	private EditText etTel;
	
	private EditText etAddr;
	
	
	private RequestProcessDialog mProcessDialog;
	
	/**
	 * Upper bound for the requested amount. It stays 0 when the extra is missing, and then every
	 * amount fails the cap check.
	 */
	private double mReceiptAmount=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice_info);
		YongdaApp.mapActivitys.put("InvoiceInfoActivity", this);
		init();
	}
	
    private void init(){
    	mContext=this;
    	mReceiptAmount=getIntent().getDoubleExtra("RECEIPT_AMOUNT", 0);
    	
    	ivBack=(ImageView) findViewById(R.id.iv_008_back);
    	ivBack.setOnClickListener(new ViewOnClick());
    	
    	tvSubmit=(TextView) findViewById(R.id.tv_008_submit);
    	tvSubmit.setOnClickListener(new ViewOnClick());
    	
    	tvReceiptAmount=(TextView) findViewById(R.id.tv_008_receipt_amount);
    	// The double is concatenated as text, so for example 500 is shown as "￥500.0".
    	tvReceiptAmount.setText("￥"+mReceiptAmount);
    	
    	etAmount=(EditText) findViewById(R.id.et_008_amount);
    	etContent=(EditText) findViewById(R.id.et_008_content);
    	etTitle=(EditText) findViewById(R.id.et_008_title);
    	etReceiver=(EditText) findViewById(R.id.et_008_receiver);
    	etTel=(EditText) findViewById(R.id.et_008_tel);
    	etAddr=(EditText) findViewById(R.id.et_008_addr);
    	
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

	private void doBack(){
		finish();
		overridePendingTransition(R.anim.trans_left_to_right_in,
				R.anim.trans_left_to_right_out);
	}
	
	@Override
	public void onBackPressed() {
		doBack();
	}
    
	/** 开票申请 **/
	private void doSubmitReceipt(boolean isCallback,String responseStr){
		if(isCallback){
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					if(status==0){
						Toast.makeText(mContext, R.string.submit_successfully, Toast.LENGTH_SHORT).show();
						Intent data=new Intent();
						data.putExtra("RES_FLAG", "MAKE_INVOICE");
						// The RES_FLAG extra lets the caller tell this result apart. The activity
						// finishes without the slide animation that doBack uses.
						setResult(RES_001, data);
						finish();
					}else{
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});

		}else{
			if(!CommonUtils.isNetWorkActive(mContext, true)){
				return;
			}


			// Slots are filled in order: 0 passenger id, 1 amount, 2 content, 3 title, 4 receiver,
			// 5 phone, 6 address. Content is the only field that is not checked for emptiness.
			String[] params=new String[7];
			params[0]=LoginInfo.passengerID;

			String strAmount=etAmount.getText().toString().trim();
			if(CommonUtils.isEmpty(strAmount)){
				Toast.makeText(mContext, R.string.plea_input_amount, Toast.LENGTH_SHORT).show();
				return;
			}

			// The floor of 300 is tested with CommonUtils.IntegerValueOf using default 0, before
			// the double parse below.
			if (CommonUtils.IntegerValueOf(strAmount, 0) < 300) {
				Toast.makeText(mContext, R.string.amount_must_more_to_300, Toast.LENGTH_SHORT).show();
				return;
			}

			// If the double parse throws, amount stays 0 and the <=0 test rejects it. For example,
			// entering 400 against a receipt amount of 350 passes the floor but fails the cap,
			// showing over_receipt_amount.
			double amount=0;
			try {
				 amount=Double.valueOf(strAmount);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if(amount>mReceiptAmount||amount<=0){
				Toast.makeText(mContext, R.string.over_receipt_amount, Toast.LENGTH_SHORT).show();
				return;
			}
			// The trimmed text is sent, not the parsed double.
			params[1]=strAmount;

			params[2]=etContent.getText().toString().trim();

			String title=etTitle.getText().toString().trim();
			if(CommonUtils.isEmpty(title)){
				Toast.makeText(mContext, R.string.plea_input_title, Toast.LENGTH_SHORT).show();
				return;
			}
			params[3]=title;

			String receiver=etReceiver.getText().toString().trim();
			if(CommonUtils.isEmpty(receiver)){
				Toast.makeText(mContext, R.string.plea_input_receiver, Toast.LENGTH_SHORT).show();
				return;
			}
			params[4]=receiver;

			String strTel=etTel.getText().toString().trim();
			if(CommonUtils.isEmpty(strTel)){
				Toast.makeText(mContext, R.string.plea_input_tel_2, Toast.LENGTH_SHORT).show();
				return;
			}
			else if(strTel.length()<11){
				Toast.makeText(mContext, R.string.plea_tel_too_short, Toast.LENGTH_SHORT).show();
				return;
			}
			else if(!CommonUtils.isTelActive(strTel)){
				Toast.makeText(mContext, R.string.tel_format_err, Toast.LENGTH_SHORT).show();
				return;
			}
			params[5]=strTel;

			String addr=etAddr.getText().toString().trim();
			if(CommonUtils.isEmpty(addr)){
				Toast.makeText(mContext, R.string.plea_input_email_addr, Toast.LENGTH_SHORT).show();
				return;
			}
			params[6]=addr;

			YDUtils.doSubmitReceipt(mContext, this, params);
			// The dialog cannot be cancelled, so submit cannot be tapped again until callback()
			// hides it.
			showProgressDialog();	
		}
	}
	
	@Override
	public void callback(Response response) {
		Logs.i("callback", "-----"+response.responseStr);
		// Only usage 32 is parsed. A non-200 reply just closes the dialog with no message and
		// leaves the form filled, ready to resubmit.
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			if (response.usage == 32) {
				doSubmitReceipt(true,response.responseStr);
			}
		} else {
			hideProgressDialog();
		}
	}
    
	/**************************** 自定义组件 ********************************/

	private class ViewOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			closeKeyBoard();
			if (v.getId() == ivBack.getId()) {
				doBack();
			}
			else if(v.getId()==tvSubmit.getId()){
				doSubmitReceipt(false,"");
			}
		}
	}
	
    /** 显示进度Dialog **/
	private void showProgressDialog() {
		if (mProcessDialog == null) {
			mProcessDialog = new RequestProcessDialog(mContext);
			mProcessDialog.setCancelable(false);
			mProcessDialog.setCanceledOnTouchOutside(false);
		}
		mProcessDialog.show();
	}

	/** 隐藏进度Dialog **/
	private void hideProgressDialog() {
		if (mProcessDialog != null && mProcessDialog.isShowing())
			mProcessDialog.dismiss();
	}

}
