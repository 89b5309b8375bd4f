/*
 * Lets the user request an invoice against an available amount passed in as the "Invoice_Money"
 * extra. The submit button runs doSubmitReceipt(false, ...), which checks the fields in a fixed
 * order and stops at the first failure with a toast. If every check passes, it sends seven
 * positional parameters and shows a modal progress dialog. The reply arrives through callback,
 * which for usage 32 calls doSubmitReceipt(true, ...) to parse it and, on status 0, return a
 * result and close. Receiver name and phone are prefilled from the logged-in user, and the push
 * and analytics sessions pause and resume with the screen.
 */
package com.velvafen.rental.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;

/**
 * 开发票
 */
public class InvoiceActivity extends BaseActivity {

	private Context mContext;
	private ImageView ivBack;
	private TextView tvInvoiceRecord, tvInvoiceMoney;
	private EditText etAmount;
	private EditText etContent;
	private EditText etTitle;
	private EditText etReceiver;
	private EditText etTel;
	private EditText etAddr;
	private Button btnInvoice;
	/**
	 * Upper limit for the requested amount. It is 0 when the extra is missing, and then every
	 * positive request fails the limit check.
	 */
	private double mReceiptAmount;
	private RequestProcessDialog mProcessDialog;
	private CustomToast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoices_tools);
		YongdaApp.mapActivitys.put("InvoiceActivity", this);
		initView();
	}
 
	private void initView() {
		mContext = this;
		toast = new CustomToast(this);
		ivBack = (ImageView) findViewById(R.id.img_cancel);
        //点击事件
		ivBack.setOnClickListener(new ViewItemClick());
		mReceiptAmount = getIntent().getDoubleExtra("Invoice_Money", 0);
		tvInvoiceRecord = (TextView) findViewById(R.id.tv_invoice_record);
		tvInvoiceRecord.setOnClickListener(new ViewItemClick());

		tvInvoiceMoney = (TextView) findViewById(R.id.tv_invoice_money);
		// Concatenating a double shows a decimal, so an amount of 500 displays as 500.0元.
		tvInvoiceMoney.setText(mReceiptAmount + "元");

		btnInvoice = (Button) findViewById(R.id.btn_invoice);
		btnInvoice.setOnClickListener(new ViewItemClick());

		etAmount = (EditText) findViewById(R.id.et_invoice_money1);

		etContent = (EditText) findViewById(R.id.et_invoice_content);

		etTitle = (EditText) findViewById(R.id.et_customer_title);

		etReceiver = (EditText) findViewById(R.id.et_mail_people);

		etTel = (EditText) findViewById(R.id.et_phoneNumber);

		etAddr = (EditText) findViewById(R.id.et_address);
		// Prefilled from the static login data; the user can still edit both fields before
		// submitting.
		etReceiver.setText(LoginInfo.nickName);
		etTel.setText(LoginInfo.tel);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The push and analytics libraries are told about resume and pause so their sessions
		// follow this screen.
		JPushInterface.onResume(mContext);
		MobclickAgent.onResume(mContext);

	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(mContext);
		MobclickAgent.onPause(mContext);
	}


	private class ViewItemClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			closeKeyBoard();
			if (v.getId() == ivBack.getId()) {
				doBack();
			} else if (v.getId() == tvInvoiceRecord.getId()) {
				// 跳转到发票记录
				doShowInvoiceRecord();
			} else if (v.getId() == btnInvoice.getId()) {
				doSubmitReceipt(false, "");
			}
		}
	}

	private void doBack() {
		finish();
		overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
	}

    /**
     * 提交发票申请
     * @param isCallback
     * @param responseStr
     */
	private void doSubmitReceipt(boolean isCallback, final String responseStr) {
		String strReceip, strAddress, strTitle, strReceiver, strTel, strContent;
		double receipt;
		// Reply phase: the dialog is hidden first, then status 0 returns REQ_001 with a fromWhere
		// extra and finishes; any other status is shown through YDUtils.toastMsgByStatus.
		if (isCallback) {

			hideProgressDialog();

			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {

				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					if (status == 0) {
						toast.showToast(mContext.getResources().getString(R.string.submit_successfully));
						Intent data = new Intent();
						data.putExtra("fromWhere", "invoice_activity");
						setResult(REQ_001, data);
						finish();
					} else {
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else if (CommonUtils.isNetWorkActive(mContext, true)) {

			// 乘客ID0
			String[] params = new String[7];

			params[0] = LoginInfo.passengerID;
			// 申请开具发票金额1
			strReceip = etAmount.getText().toString().trim();
			if (CommonUtils.isEmpty(strReceip)) {
				// 请输入开具发票金额
				toast.showToast(mContext.getResources().getString(R.string.plea_input_amount));
				return;
			} else if (CommonUtils.IntegerValueOf(strReceip, 0) < 300) {
				toast.showToast(mContext.getResources().getString(R.string.amount_must_more_to_300));
				return;
			} else {

				try {
					// A parse failure sets receipt to 0, which the range check below then rejects.
					receipt = Double.valueOf(strReceip);
				} catch (Exception e) {
					receipt = 0;
					e.printStackTrace();
				}

				// The amount must lie in (0, mReceiptAmount]: with 500 available, 300 passes and
				// 600 is rejected.
				if (receipt > mReceiptAmount || receipt <= 0) {
					// 不能超过可开金额
					toast.showToast(mContext.getResources().getString(R.string.over_receipt_amount));
					return;
				}
			}
			// The trimmed text is sent, not the parsed double.
			params[1] = strReceip;

			// 发票内容2
			strContent = etContent.getText().toString().trim();
			// The invoice content is the only field sent without any check, so it may be empty.
			params[2] = strContent;

			// 发票抬头3
			strTitle = etTitle.getText().toString().trim();
			if (CommonUtils.isEmpty(strTitle)) {
				// 请输入发票抬头
				toast.showToast(mContext.getResources().getString(R.string.plea_input_title));
				return;
			}
			params[3] = strTitle;

			// 发票接收人4
			strReceiver = etReceiver.getText().toString().trim();
			if (CommonUtils.isEmpty(strReceiver)) {
				// 请输入发票接收人
				toast.showToast(mContext.getResources().getString(R.string.plea_input_receiver));
				return;
			}
			params[4] = strReceiver;

			// 手机号码5
			strTel = etTel.getText().toString().trim();
			if (CommonUtils.isEmpty(strTel)) {
				// 请输入手机号码
				toast.showToast(mContext.getResources().getString(R.string.plea_input_tel_2));
				return;
			} else if (strTel.length() < 11) {
				// 请输入完整的手机号
				toast.showToast(mContext.getResources().getString(R.string.plea_tel_too_short));
				return;
			} else if (!CommonUtils.isTelActive(strTel)) {
				// 手机号码格式错误
				toast.showToast(mContext.getResources().getString(R.string.tel_format_err));
				return;
			}
			params[5] = strTel;
			// 邮寄地址6
			strAddress = etAddr.getText().toString().trim();
			if (CommonUtils.isEmpty(strAddress)) {
				// 请输入邮寄地址
				toast.showToast(mContext.getResources().getString(R.string.plea_input_email_addr));
				return;
			}
			params[6] = strAddress;

			// The slots are filled in the order passenger ID, amount, content, title, receiver,
			// phone, address, and the request relies on that order.
			YDUtils.doSubmitReceipt(mContext, this, params);

			showProgressDialog();
		}

	}

	@Override
	public void callback(Response response) {
		Logs.i("callback", "-----" + response.responseStr);
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			// Only usage 32 is handled on HTTP 200. On any other response code the dialog is
			// hidden and the failure toast is shown, whatever the usage.
			if (response.usage == 32) {
				doSubmitReceipt(true, response.responseStr);
			}

		} else {
			hideProgressDialog();
			toast.showToast(mContext.getResources().getString(R.string.request_failure));
		}

	}

	private void doShowInvoiceRecord() {
		// Opens the invoice history screen without finishing this one, so going back returns here.
		Intent invoiceRecordIntent = new Intent(mContext, InvoiceRecordActivity.class);
		startActivity(invoiceRecordIntent);
		overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
	}

	@Override
	public void onBackPressed() {
		doBack();
		super.onBackPressed();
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
