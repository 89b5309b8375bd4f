/*
 * Shows a fare estimate that the caller passes in as a serialized list of FareBudgetBean. initview
 * binds the views, reads the list from a bundle extra, and writes the total and its parts from the
 * entry whose vehicleType is 1. The header's right text opens AgreementActivity on the baby-car
 * price page. The left icon and the back key close the screen with a slide-out animation.
 */
package com.velvafen.rental.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.bean.FareBudgetBean;

import java.io.Serializable;
import java.util.List;

/**
 * 车费预估
 * 
 */
public class BabyFareBudgetActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView txt_money;
	private SparseArray<FareBudgetBean> mSaBudgets;
	private List<FareBudgetBean> mListFareBudgets;
	private TextView distance_money_txt;
	private TextView tv_center;
	private ImageView img_left;
	private TextView tv_right;
	private TextView distance_money;
	private TextView startmoney_txt;
	private TextView usetimemoney_txt;
	private TextView time_money_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.babyfarebudget_layout);
		initview();
	}

	private void initview() {
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("价格说明");
		tv_right.setTextColor(getResources().getColor(R.color.right_tv_sure));
		tv_center = (TextView) findViewById(R.id.tv_center);
		tv_center.setText("车费估价");
		img_left = (ImageView) findViewById(R.id.img_left);
		txt_money = (TextView) findViewById(R.id.txt_money);
		startmoney_txt = (TextView) findViewById(R.id.startmoney_txt);
		time_money_txt = (TextView) findViewById(R.id.time_money_txt);
		distance_money = (TextView) findViewById(R.id.distance_money);
		distance_money_txt = (TextView) findViewById(R.id.distance_money_txt);
		usetimemoney_txt = (TextView) findViewById(R.id.usetimemoney_txt);
		tv_right.setOnClickListener(this);
		img_left.setOnClickListener(this);
		// Both the bundle and the list inside it use the key "BUDGET_INFOS"; when either is
		// missing, the data step is skipped and the views keep their layout text.
		Bundle bundle = getIntent().getBundleExtra("BUDGET_INFOS");
		if (null != bundle) {
			Serializable serialObj = bundle
					.getSerializable("BUDGET_INFOS");
			if (null != serialObj) {
				// The cast is unchecked, so a list holding other element types fails only when
				// initdata reads an element.
				mListFareBudgets = (List<FareBudgetBean>) serialObj;
				initdata();
			}
		}
	}

	/**
	 * 加载数据
	 */
	private void initdata() {
		// Every entry is scanned, but only those with vehicleType 1 are shown. With two such
		// entries, the last one's figures stay on screen; with none, the views keep their
		// defaults.
		for (int i = 0; i < mListFareBudgets.size(); i++) {
			FareBudgetBean mfb = mListFareBudgets.get(i);
			if (mfb.vehicleType == 1) {
				// Costs are shown in whatever form String.valueOf gives for the field, with no
				// currency sign or rounding added here.
				txt_money.setText(String.valueOf(mfb.estTotalCost));
				startmoney_txt.setText(String.valueOf(mfb.estStartupCost));// 起步价
				time_money_txt.setText(String.valueOf(mfb.estTimeCost));// 时长费
				distance_money.setText(String.valueOf(mfb.estDistanceCost));// 里程费
				distance_money_txt.setText(mfb.estDistanceCostDesc); // 行驶距离
				usetimemoney_txt.setText(mfb.estTimeCostDesc);// 预估时间
			}
		}
	}

	private void doback() {
		finish();
		overridePendingTransition(R.anim.trans_left_to_right_in,
				R.anim.trans_left_to_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doback();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_left:
			doback();
			break;
		case R.id.tv_right:
			// 价格说明
			Intent intent = new Intent(BabyFareBudgetActivity.this,
					AgreementActivity.class);
			// AgreementActivity maps this label to the fixed baby-car price page rather than to a
			// master-data entry.
			intent.putExtra("protocal", "宝贝专车价格说明");
			startActivity(intent);
			overridePendingTransition(R.anim.trans_right_to_left_in,
					R.anim.trans_right_to_left_out);
			break;
		}
	}
}
