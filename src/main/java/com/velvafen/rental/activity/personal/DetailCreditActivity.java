/*
 * Collects the holder details for a credit card picked on an earlier screen and sends a bind
 * request for it. The card number, bank name and bank code arrive as intent extras and are only
 * displayed. Each of the five inputs (name, ID, expiry, CVN2, reserved phone) has the same
 * watcher, and that watcher enables the bind button only when all five have text. Pressing the
 * button calls doBindCC(false, ...) to send the request and show a modal progress dialog. The
 * network reply comes back through callback, which calls doBindCC(true, ...) to parse it, set a
 * result and close. The agreement sentence is rebuilt so that its two links open an agreement
 * screen instead of a URL.
 */
package com.velvafen.rental.activity.personal;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import com.velvafen.rental.R;
import com.velvafen.rental.activity.AgreementActivity;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.CustomToast;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.CVN2ProblemDialog;
import com.velvafen.rental.view.RequestProcessDialog;
import com.velvafen.rental.view.ValidDateProblemDialog;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 绑信用卡2
 */
public class DetailCreditActivity extends BaseActivity {

	private Context mContext;

	private ImageView ivBack;

	private TextView tvCreditCard;
	private TextView tvNeeding4;
	private TextView tvBankName;

	private Button btnBindCC;

	private EditText etCCUserName;
	private EditText etCCUserID;
	private ImageView ivValidDateProblem;
	private EditText etValideDate;
	private ImageView ivCVN2Problem;
	private EditText etCNV2;
	private EditText etYuLiuTel;
	private String cardNumber;
	private String bankName;
	private int bankCode;

	private CustomToast toast;
	private RequestProcessDialog mProcessDialog;
	/**
	 * Expiry chosen in the date picker; it stays null until a date is picked. The bind button
	 * needs the expiry field to have text, and the picker is what writes that field before
	 * doBindCC formats this value.
	 */
	private Calendar mValidCCTime;
	private ImageView ivBank;

	/**
	 * One drawable per bank, indexed by bankCode - 1: code 1 selects bank1 and code 15 selects the
	 * last entry, so callers must pass a code from 1 to 15.
	 */
	int image[] = { R.drawable.bank1, R.drawable.bank2, R.drawable.bank3,
			R.drawable.bank4, R.drawable.bank5, R.drawable.bank6,
			R.drawable.bank7, R.drawable.bank8, R.drawable.bank9,
			R.drawable.bank10, R.drawable.bank11, R.drawable.bank12,
			R.drawable.bank13, R.drawable.bank12, R.drawable.bank13 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_credit_card2);
		// Registers this instance in the app-wide activity map under a fixed key, replacing any
		// earlier entry with that key.
		YongdaApp.mapActivitys.put("DetailCreditActivity", this);

		initView();
	}

	/******************************** 初始化界面对象 *****************************************/
	private void initView() {
		mContext = this;
		toast = new CustomToast(this);
		ivBack = (ImageView) findViewById(R.id.imageView_back);
		ivBack.setOnClickListener(new ViewiItemClick());
		ivBank = (ImageView) findViewById(R.id.img_bank);
		Intent intent = getIntent();
		bankName = intent.getStringExtra("name");
		cardNumber = intent.getStringExtra("number");
		// -1 is only the default for a missing extra; the next line needs a real code of 1 or more
		// to pick a valid array slot.
		bankCode = intent.getIntExtra("code", -1);
		ivBank.setImageResource(image[bankCode - 1]);
		tvCreditCard = (TextView) findViewById(R.id.tv_credit_number);
		tvBankName = (TextView) findViewById(R.id.tv_bank_name);
		tvCreditCard.setText(cardNumber);
		tvBankName.setText(bankName);
		etCCUserName = (EditText) findViewById(R.id.et_003_cc_user_name);
		etCCUserName.addTextChangedListener(new EtTextWatcher());

		etCCUserID = (EditText) findViewById(R.id.et_003_cc_user_id);
		etCCUserID.addTextChangedListener(new EtTextWatcher());
		// 问号
		ivValidDateProblem = (ImageView) findViewById(R.id.iv_003_valie_problem);
		ivValidDateProblem.setOnClickListener(new ViewiItemClick());

		etCNV2 = (EditText) findViewById(R.id.et_003_cvn2_no);
		etCNV2.addTextChangedListener(new EtTextWatcher());

		etValideDate = (EditText) findViewById(R.id.et_003_valid_date);
		etValideDate.setOnClickListener(new ViewiItemClick());
		etValideDate.addTextChangedListener(new EtTextWatcher());

		ivCVN2Problem = (ImageView) findViewById(R.id.iv_003_valie_problem1);
		ivCVN2Problem.setOnClickListener(new ViewiItemClick());

		etYuLiuTel = (EditText) findViewById(R.id.et_003_yuliu_tel);
		etYuLiuTel.addTextChangedListener(new EtTextWatcher());

		btnBindCC = (Button) findViewById(R.id.bind_credit_card);
		btnBindCC.setOnClickListener(new ViewiItemClick());
		// Starts disabled; EtTextWatcher turns it on once every watched field has non-blank text.
		CommonUtils.setViewEnable(btnBindCC, false);
		tvNeeding4 = (TextView) findViewById(R.id.tv_needing_4);

		doSetAgreements();

	}

	/**
	 * 设置服务协议和支付协议的链接
	 */
	private void doSetAgreements() {
		String htmlNeedingAgreements = mContext
				.getString(R.string.ccard_needing_4);
		String serviceAgreement = mContext
				.getString(R.string.yd_car_rental_service_agreement);
		// The href is the bare token "service", not a URL, and MyURLSpan later matches on that
		// token; &lt;&lt; and &gt;&gt; render as literal << and >> around the title.
		String serviceHtmlLink = "<a href=\"service\" style=\"text-decoration:none\">&lt;&lt;" + serviceAgreement + "&gt;&gt;</a>";
		String regAgreement = mContext
				.getString(R.string.yd_car_rental_payment_agreement);
		String regHtmlLink = "<a href=\"register\" style=\"text-decoration:none\">&lt;&lt;" + regAgreement + "&gt;&gt;</a>";
		// replace swaps every occurrence of the plain title in the resource sentence; if the title
		// is not in the sentence, that agreement gets no link.
		htmlNeedingAgreements = htmlNeedingAgreements.replace(
				serviceAgreement, serviceHtmlLink);
		htmlNeedingAgreements = htmlNeedingAgreements.replace(regAgreement,
				regHtmlLink);
		// 设置协议文字
		tvNeeding4.setText(Html.fromHtml(htmlNeedingAgreements));
		// 设置其为可点击
		tvNeeding4.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tvNeeding4.getText();
		// Html.fromHtml leaves URLSpans, which would try to open their href as a URL on tap. Each
		// one is replaced by a MyURLSpan over the same character range, keeping the token, so the
		// tap goes to doOpenAgreement instead.
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) text;
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// Clears every span copied from the original text, so only the new clickable spans
			// remain on the builder.
			style.clearSpans();
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tvNeeding4.setText(style);
		}
	}

	/**
	 * Draws link text in a fixed colour with no underline and maps the href token to an agreement
	 * name; any token other than "service" or "register" makes the tap do nothing.
	 */
	private class MyURLSpan extends ClickableSpan {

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
			if ("service".equals(mUrl)) {
				doOpenAgreement("服务协议");
			} else if ("register".equals(mUrl)) {
				doOpenAgreement("支付协议");
			}
		}
	}

	private void doOpenAgreement(String reqFlag) {
		Intent agreementIntent = new Intent(mContext, AgreementActivity.class);
		// The agreement name from MyURLSpan travels under the key "protocal".
		agreementIntent.putExtra("protocal", reqFlag);
		startActivity(agreementIntent);
	}

	/**
	 * 绑定信用卡
	 */
	@SuppressLint("SimpleDateFormat")
	public void doBindCC(boolean isCallback, String responseStr) {
		// Runs in two phases. With isCallback false (from the button) it sends the request. With
		// true (from callback after an HTTP 200 reply) it hides the dialog and parses the reply.
		// Status 0 sets RES_001 with a fromWhere extra and finishes; any other status is shown
		// through YDUtils.toastMsgByStatus.
		if (isCallback) {
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {

				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					if (status == 0) {
						toast.showToast("恭喜你，绑定成功");
						Intent intent = new Intent();
						intent.putExtra("fromWhere", "from_detail_credit_activity");
						setResult(RES_001, intent);
						finish();
					} else {
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else if (CommonUtils.isNetWorkActive(mContext, true)) {
			// Parameter order is positional: passenger ID, card number, bank code, expiry as month
			// and four-digit year (the field itself shows a two-digit year), trimmed CVN2, then
			// phone, ID and name without trimming.
			String[] params = { LoginInfo.passengerID, cardNumber,
					String.valueOf(bankCode),
					new SimpleDateFormat("MM/yyyy").format(mValidCCTime
							.getTime()), etCNV2.getText().toString().trim(),
					etYuLiuTel.getText().toString(),
					etCCUserID.getText().toString(),
					etCCUserName.getText().toString() };

			YDUtils.doBindCC(mContext, this, params);

			// The dialog cannot be cancelled, so it stays up until callback hides it on a reply or
			// a failure.
			showProgressDialog();
		}

	}

	@Override
	public void callback(Response response) {
		Logs.i("callback", "-----" + response.responseStr);
		// On HTTP 200 only usage 25 is routed to doBindCC. On any other response code the dialog
		// is hidden whatever the usage, but the failure toast appears only for usage 25.
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			if (response.usage == 25) {
				doBindCC(true, response.responseStr);
			}
		} else {
			hideProgressDialog();
			if (response.usage == 25) {
				toast.showToast(mContext.getResources().getString(
						R.string.request_failure));
			}
		}
	}

	private void showProgressDialog() {
		// Built once, then reused for later requests.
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

	private class ViewiItemClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Closes the keyboard for every tap this listener gets, before it dispatches on the
			// view id.
			closeKeyBoard();
			if (v.getId() == ivBack.getId()) {
				doBack();
			} else if (ivValidDateProblem.getId() == v.getId()) {
				doToastValidDate();
			} else if (v.getId() == etValideDate.getId()) {
				doSetValidDate();
			} else if (v.getId() == ivCVN2Problem.getId()) {
				doToastCNV2();
			} else if (v.getId() == btnBindCC.getId()) {
				doBindCC(false, "");
			}
		}

	}

	private void doToastCNV2() {
		CVN2ProblemDialog cpd = new CVN2ProblemDialog(mContext);
		cpd.setCancelable(true);
		cpd.setCanceledOnTouchOutside(true);
		cpd.show();
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	private void doSetValidDate() {
		// The picker opens on today's year, month and day.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int nowYear = calendar.get(Calendar.YEAR);
		int nowMonthOfYear = calendar.get(Calendar.MONTH);
		int nowDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dpd = new DatePickerDialog(mContext,
				DatePickerDialog.THEME_HOLO_LIGHT,
				new DatePickerDialog.OnDateSetListener() {
					@SuppressLint("SimpleDateFormat")
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// A fresh Calendar keeps the current time of day; only the year, month and
						// day are replaced. The day comes from the picker even though its column
						// is hidden below.
						mValidCCTime = Calendar.getInstance();
						mValidCCTime.set(Calendar.YEAR, year);
						mValidCCTime.set(Calendar.MONTH, monthOfYear);
						mValidCCTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						// monthOfYear is 0-based, so a pick of 2 is formatted as 03 with a
						// two-digit year after the slash.
						SimpleDateFormat sdf = new SimpleDateFormat("MM/yy");
						String strValideDate = sdf.format(mValidCCTime
								.getTime());
						etValideDate.setText(strValideDate);
					}

				}, nowYear, nowMonthOfYear, nowDayOfMonth);
		// 隐藏日期选择器中的“日”一栏
		try {
			// Goes two levels into the picker's view tree and hides the third child. That tree is
			// internal to the platform, so a bad cast or a null child is caught, and then the
			// picker shows all its columns.
			DatePicker dp = dpd.getDatePicker();
			if (dp != null) {
				((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
						.getChildAt(2).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		dpd.show();
	}

	private void doToastValidDate() {
		ValidDateProblemDialog vdpd = new ValidDateProblemDialog(mContext);
		vdpd.setCancelable(true);
		vdpd.setCanceledOnTouchOutside(true);
		vdpd.show();
	}

	private void doBack() {
		finish();
		overridePendingTransition(R.anim.trans_right_to_left_in,
				R.anim.trans_right_to_left_out);
	}

	@Override
	public void onBackPressed() {
		doBack();
		super.onBackPressed();
	}

	/**
	 * EditText监听器
	 */
	private class EtTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// One watcher class is attached to each field, so every change re-checks all five;
			// text that is only whitespace counts as empty.
			if (!CommonUtils.isEmpty(etCCUserName.getText().toString().trim())
					&& !CommonUtils.isEmpty(etCCUserID.getText().toString()
							.trim())
					&& !CommonUtils.isEmpty(etCNV2.getText().toString().trim())
					&& !CommonUtils.isEmpty(etValideDate.getText().toString()
							.trim())
					&& !CommonUtils.isEmpty(etYuLiuTel.getText().toString()
							.trim())) {
				CommonUtils.setViewEnable(btnBindCC, true);
			} else {
				CommonUtils.setViewEnable(btnBindCC, false);
			}
		}
	}

}
