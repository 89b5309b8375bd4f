/*
 * Shows the fee description page in a WebView. On creation the activity registers itself in
 * YongdaApp.mapActivitys and loads the URL at index 9 of the array from
 * PreferenceHelper.getMasterData. The back icon and the back key both go through doBack, which
 * finishes with a left-to-right slide.
 */
package com.velvafen.rental.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.utils.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 功 能 ： 资费说明
 */
public class PriceDescActivity extends BaseActivity {
	private WebView wvDesc;
	private Context mContext;
	private ImageView ivBack;

	/*************** Life Cycle Start *********************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_desc);

		YongdaApp.mapActivitys.put("PriceDescActivity", this);
		init();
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

	private void init() {
		mContext = this;
		ivBack = (ImageView) findViewById(R.id.iv_052_back);
		ivBack.setOnClickListener(new ViewOnClick());
		wvDesc = (WebView) findViewById(R.id.wv_052_price_desc);

		String[] masterData = PreferenceHelper.getMasterData(false, null);
		// The returned array must have at least ten elements, otherwise this indexing throws
		// ArrayIndexOutOfBoundsException.
		wvDesc.loadUrl(masterData[9]);
	}

	private void doBack() {
		finish();
		// The transition is set right after finish so it applies to this activity's exit.
		overridePendingTransition(R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	private class ViewOnClick implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == ivBack.getId()) {
				doBack();
			}
		}
	}
}
