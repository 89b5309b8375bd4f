/*
 * Shows a tappable list of banks read from cached master data and starts card binding for the
 * chosen one. onCreate registers the screen in YongdaApp.mapActivitys and builds the rows through
 * init and initBanks. A tapped row opens CCardInfoActivity for a result, passing that row's
 * BankBean. When the child reports a successful bind, this screen hands the same result Intent
 * back to its caller and closes; any other outcome leaves the list on screen.
 */
package com.velvafen.rental.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.BankBean;
import com.velvafen.rental.utils.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentBindActivity extends BaseActivity {

	private Context mContext;
	private LayoutInflater mLayoutInflater;

	private ImageView ivBack;
	private LinearLayout llBanks;
	private int mBankFlag = Integer.MIN_VALUE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_bind);
		YongdaApp.mapActivitys.put("PaymentBindActivity", this);
		init();
	}

	private void init() {
		mContext = this;
		mLayoutInflater = LayoutInflater.from(mContext);
		ivBack = (ImageView) findViewById(R.id.iv_011_back);
		ivBack.setOnClickListener(new ViewOnClick());

		llBanks = (LinearLayout) findViewById(R.id.ll_011_banks);

		initBanks();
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

	private void initBanks() {

		// Clearing first means that calling this again rebuilds the rows rather than appending
		// duplicates.
		llBanks.removeAllViews();

		List<BankBean> listBanks = new ArrayList<BankBean>();

		try {
			String[] masterData = PreferenceHelper.getMasterData(false, null);
			// Entry 8 of the master data is parsed as a JSON array of bank objects. A missing
			// "code" or "sorting" becomes -1 and a missing "content" becomes "". A parse error
			// stops the loop, but banks added before the error are still shown. An empty array
			// shows no rows.
			JSONArray jaBanks = new JSONArray(masterData[8]);

			for (int idx = 0; idx < jaBanks.length(); idx++) {
				JSONObject joBank = jaBanks.getJSONObject(idx);

				BankBean bank = new BankBean();

				bank.type = joBank.optInt("code", -1);
				bank.content = joBank.optString("content", "");
				bank.sortID = joBank.optInt("sorting", -1);

				listBanks.add(bank);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int idx = 0; idx < listBanks.size(); idx++) {
			BankBean bank = listBanks.get(idx);
			View vBank = mLayoutInflater.inflate(R.layout.view_bank_item, null);
			// The bean rides on the view's tag, so the click listener reads the bank from the
			// tapped view.
			vBank.setTag(bank);
			TextView tvBankName = (TextView) vBank
					.findViewById(R.id.tv_v41_bank_name);
			tvBankName.setText(bank.content);

			ImageView vSeperate = (ImageView) vBank
					.findViewById(R.id.iv_v41_seperate);

			// Only the last row hides its separator. With 3 banks, the row at idx 2 has none.
			if (idx == listBanks.size() - 1)
				vSeperate.setVisibility(View.GONE);

			llBanks.addView(vBank);

			vBank.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doBindCC((BankBean) v.getTag());
				}
			});

		}
	}

	private void doBack() {
		finish();
		overridePendingTransition(R.anim.trans_left_to_right_in,
				R.anim.trans_left_to_right_out);
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	private void doBindCC(BankBean bank) {
		Intent ccardInfo2Intent = new Intent(mContext, CCardInfoActivity.class);
		ccardInfo2Intent.putExtra("TO_BIND_BANK", bank);
		startActivityForResult(ccardInfo2Intent, REQ_001);
		overridePendingTransition(R.anim.trans_right_to_left_in,
				R.anim.trans_right_to_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// data can be null, for example when the child finishes without setting a result, so it is
		// checked before reading the flag.
		if (data != null) {

			String resFlag = data.getStringExtra("RES_FLAG");

			if ("BIND_SUCESS".equals(resFlag)) {
				setResult(RES_001, data);
				finish();
			}
		}
	}

	private class ViewOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The keyboard is closed before any click is handled.
			closeKeyBoard();
			if (v.getId() == ivBack.getId()) {
				doBack();
			}
		}
	}
}
