/*
 * Takes a credit card number, sends it to the server for a check, and on success opens
 * DetailCreditActivity with the bank name, card number and bank code. doCheckCreditCard runs in
 * two modes: the Next button calls it with false to read the field and send the request, and
 * callback calls it with true to parse the reply. cardNumber carries the entered number from the
 * first call to the second, so a reply can only be handled correctly after a send. When the detail
 * screen returns data, this screen passes it to its own caller with RES_001 and closes.
 */
package com.velvafen.rental.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.CustomToast;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

// 绑定信用卡第一步
public class BindCreditActivity extends BaseActivity {
	private Context mContext;
	private CustomToast toast;

	private ImageView ivBack;// 返回上一页
	private EditText etCardNumber;
	private ImageView imgDelete;
	private Button btnNext;
	private RequestProcessDialog mProcessDialog;
	
	/**
	 * Set when the request is sent and read again when the reply arrives, because the reply
	 * carries only the bank name and code.
	 */
	private String cardNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_credit_card);
		initView();
	}

	private void initView() {
		mContext = this;
		toast = new CustomToast(this);

		ivBack = (ImageView) findViewById(R.id.imageView_back);
		ivBack.setOnClickListener(new ViewItemClick());

		etCardNumber = (EditText) findViewById(R.id.et_card_number);
		etCardNumber.addTextChangedListener(new EtTextWatcher());

		imgDelete = (ImageView) findViewById(R.id.imageView_delete);
		imgDelete.setOnClickListener(new ViewItemClick());

		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new ViewItemClick());

		// Next starts disabled, and EtTextWatcher enables it only once the field holds non-blank
		// text.
		CommonUtils.setViewEnable(btnNext, false);
	}

	/**
	 * With isCallback false, responseStr is ignored and the field is validated and sent; with
	 * true, responseStr is the server reply, and the progress dialog shown on send is dismissed
	 * first.
	 */
	public void doCheckCreditCard(boolean isCallback, String responseStr) {
		if (isCallback) {
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					// Status 0 is success; any other status goes to YDUtils.toastMsgByStatus
					// together with the server message.
					if (status == 0) {
						try {
							JSONObject object = new JSONObject(strJsonData);
							String bankName = object.optString("bankName");
							// optString gives an empty string and optInt gives 0 when a key is
							// missing, so the detail screen still opens with those values.
							int bankCode = object.optInt("bankCode");
							
							goToDetailCreditCard(bankName,cardNumber,bankCode);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}

				}
			});
		} else {
			cardNumber = etCardNumber.getText().toString();

			// The untrimmed text is sent; whitespace-only input does not reach this point from the
			// button, because the watcher keeps Next disabled for it.
			if (TextUtils.isEmpty(cardNumber)) {
				toast.showToast("你输入的信用卡号不能为空");
			} else {
				String[] params = { cardNumber };
				YDUtils.doCheckCreditCard(mContext, this, params);
				// The dialog cannot be cancelled, so it stays up until callback hides it on a
				// non-OK response or when the usage 102 reply is parsed.
				showProgressDialog();
			}
		}
	}

	protected void goToDetailCreditCard(String bankName, String cardNumber, int bankCode) {
		Intent intent = new Intent(mContext, DetailCreditActivity.class);
		intent.putExtra("name", bankName);
		intent.putExtra("number", cardNumber);
		intent.putExtra("code", bankCode);
		// Started for a result so that onActivityResult can forward what the detail screen
		// returns.
		startActivityForResult(intent, RES_001);
		overridePendingTransition(R.anim.trans_right_to_left_in,R.anim.trans_right_to_left_out); 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any returned intent is forwarded to this screen's caller under RES_001, whatever the
		// result code, and this screen closes; a result without data keeps the user here to enter
		// another number.
		if(intent != null){
			setResult(RES_001, intent);
			finish();
		}
	}

	@Override
	public void callback(Response response) {
		// Only HTTP 200 replies with usage 102 are parsed; any other HTTP status hides the dialog
		// and shows the generic failure message.
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			if (response.usage == 102) {
				doCheckCreditCard(true, response.responseStr);
			}
		} else {
			hideProgressDialog();
			Toast.makeText(mContext, R.string.request_failure, Toast.LENGTH_SHORT).show();
		}
		super.callback(response);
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
		overridePendingTransition(R.anim.trans_right_to_left_in,R.anim.trans_right_to_left_out); 
	}
	
	@Override
	public void onBackPressed() {
		doBack();
		super.onBackPressed();
	}

	private class ViewItemClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The keyboard is closed on every click, before the branch on the view id.
			closeKeyBoard();
			
			if(v.getId() == ivBack.getId()){
				doBack();
			}else if (btnNext.getId() == v.getId()) {
				doCheckCreditCard(false,"");
			} else if (imgDelete.getId() == v.getId()) {
				etCardNumber.setText("");
			}
		}
	}

	private class EtTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the field instead of s; here both hold the same text. Trimming means a field
			// of spaces only keeps Next disabled.
			if (CommonUtils.isEmpty(etCardNumber.getText().toString().trim())) {
				CommonUtils.setViewEnable(btnNext, false);
			} else {
				CommonUtils.setViewEnable(btnNext, true);
			}
		}
	}
}
