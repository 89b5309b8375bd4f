/*
 * Shows one agreement, help or price page in a WebView, chosen by the "protocal" string extra.
 * initView maps that label to a URL and a matching title, then loads the URL. The URL is either an
 * entry of the cached master-data array or a fixed page. The page-load callbacks show and hide a
 * blocking progress dialog. The push and analytics hooks in onResume and onPause reuse the context
 * that initView stores, and both exit paths leave through doBack for the same slide-out animation.
 */
package com.velvafen.rental.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 协议页面
 */
public class AgreementActivity extends BaseActivity {

	ImageView ivBack;
	WebView wView;
	/**
	 * Set in initView during onCreate, so it is ready before onResume and onPause pass it to the
	 * push and analytics calls.
	 */
	Context mContext;
	TextView tvTitle;
	private RequestProcessDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		// Registers this page under its ActTag key in the app-wide activity map, so other code can
		// look it up by that key.
		YongdaApp.mapActivitys.put(ActTag.AGREEMENTS, this);
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// 统计
		JPushInterface.onResume(mContext);
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计
		JPushInterface.onPause(mContext);
		MobclickAgent.onPause(mContext);

	}

	private void initView() {
		mContext = this;
		ivBack = (ImageView) findViewById(R.id.iv_046_back);
		ivBack.setOnClickListener(new ViewItemClick());
		tvTitle = (TextView) findViewById(R.id.tv_title);
		wView = (WebView) findViewById(R.id.wv_046_agreement);
		// Each label below reads a fixed index of this array; for example, "使用帮助" uses index 1 and
		// "支付协议" uses index 4. A label that matches none of them leaves url empty and the title
		// unchanged.
		String[] mMasterData = PreferenceHelper.getMasterData(false, null);
		Intent intent = getIntent();
		String content = intent.getStringExtra("protocal");
		boolean baby_flag = intent.getBooleanExtra("baby", false);
		String url = "";
		if (content.equals("注册协议")) {
			url = mMasterData[2];
			tvTitle.setText(R.string.dada_zhecu_xieyi);
		} else if (content.equals("服务协议")) {
			url = mMasterData[3];
			tvTitle.setText(R.string.dada_service_protocal);
		} else if (content.equals("支付协议")) {
			url = mMasterData[4];
			tvTitle.setText(R.string.dada_pay_protocal);
		} else if (content.equals("使用帮助")) {
			url = mMasterData[1];
			tvTitle.setText(R.string.use_help);
		} else if (content.equals("价格说明")) {
			// The "baby" flag swaps the master-data price page for a fixed audit page with a
			// different title.
			if (baby_flag) {
				url = "http://h5.rental.example/h5/service/toDriverAuditPage?isapp=1";
				tvTitle.setText(R.string.check_standard);
			} else {
				url = mMasterData[9];
				tvTitle.setText(R.string.price_introduction);
			}
		} else if (content.equals("宝贝专车价格说明")) {
			url = "http://h5.rental.example/h5/service/toPriceDescPage?bookingType=5&isapp=1";
			tvTitle.setText(R.string.baby_price_introduction);
		}
		wView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				System.out.println("nishishuia");
				// Returns the default result, so the WebView itself follows links clicked inside
				// the page.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgressDialog();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideProgressDialog();
			}
		});
		wView.loadUrl(url);
	}

	/**
	 * Shows a non-cancellable dialog only on the first call, while the field is still null;
	 * hideProgressDialog dismisses the dialog but keeps the reference, so later calls leave it
	 * hidden.
	 */
	private void showProgressDialog() {
		if (dialog == null) {
			dialog = new RequestProcessDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	private void hideProgressDialog() {
		// The isShowing check turns repeated page-finish events into no-ops after the first
		// dismiss.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();

		}
	}

	private class ViewItemClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == ivBack.getId()) {
				doBack();
			}

		}
	}

	private class MyTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			String url = params[0];
			wView.loadUrl(url);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			hideProgressDialog();
			super.onPostExecute(result);
		}

	}

	public void doBack() {
		finish();
		overridePendingTransition(R.anim.trans_left_to_right_in,
				R.anim.trans_left_to_right_out);
	}

	/**
	 * Routes the system back key through doBack so it gets the same animation as the back icon.
	 */
	public void onBackPressed() {
		doBack();
	}
}
