/*
 * Lets a passenger pick one complaint reason about a route's driver and send it to the server.
 * init reads the route from the intent, then initComplainItems builds one checkable row per
 * complaint type from stored master data. Tapping the "other" row opens a dialog whose text comes
 * back through doSureComplainOther and replaces that item's content. The complain button sends the
 * request, and callback routes the reply back into doComplainDriver with isCallback true, where a
 * success finishes the activity with a result.
 */
package com.velvafen.rental.activity.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.ComplainBean;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.bean.RouteBean;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.ComplainOtherDialog;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.List;

public class ComplainDriverActivity extends BaseActivity {

	private Context mContext;
	private LayoutInflater mLayoutInflater;

	private ImageView ivBack;
	private LinearLayout llComplainItems;
	private List<ComplainBean> mListComplains;
	private RouteBean mRoute;

	/**
	 * Points at an element of mListComplains itself, so editing its content also changes that list
	 * entry; null means nothing is selected, which blocks sending.
	 */
	private ComplainBean mComplain; // 投诉内容-(在Item里选中的)
	private Button btnComplain;// 投诉按钮!

	private RequestProcessDialog mProcessDialog;

	private TextView custom_service;// 呼叫客服
	/**
	 * Stays -1 until a complaint whose content equals the "other" string is found while building
	 * the rows.
	 */
	private int mOtherType = -1;// “其他”选项的类型

	private String customer_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain_driver);
		YongdaApp.mapActivitys.put("RouteServicedActivity", this);
		init();

	}

	private void init() {
		this.mContext = this;
		this.mLayoutInflater = LayoutInflater.from(mContext);

		// 为知道代驾员是谁！
		mRoute = (RouteBean) getIntent().getSerializableExtra("ROUTE");

		this.ivBack = (ImageView) this.findViewById(R.id.iv_050_back);
		this.ivBack.setOnClickListener(new ViewOnClick());

		this.llComplainItems = (LinearLayout) this
				.findViewById(R.id.ll_050_complain_items);
		this.llComplainItems.removeAllViews();

		this.btnComplain = (Button) this.findViewById(R.id.btn_050_complain);
		this.btnComplain.setOnClickListener(new ViewOnClick());

		this.custom_service = (TextView) this
				.findViewById(R.id.tv_050_customer_service);
		this.custom_service.setOnClickListener(new ViewOnClick());

		initComplainItems();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);

		// JPush Analyse
		JPushInterface.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);

		// JPush Analyse
		JPushInterface.onPause(mContext);
	}

	/**
	 * Index 0 of the master data is used as the customer service number and index 7 as the
	 * complaint JSON. Each row's tag is its list index, and its check image is tagged with the
	 * type plus "_CHECK" so doSureComplainOther can find it.
	 */
	private void initComplainItems() {
		// 得到投诉信息
		String[] masterData = PreferenceHelper.getMasterData(false, null);
		customer_phone = masterData[0];
		mListComplains = JsonUtils.parseComplainJson(masterData[7]);

		this.llComplainItems.removeAllViews();
		for (int idx = 0; idx < mListComplains.size(); idx++) {
			final ComplainBean cb = mListComplains.get(idx);
			if (this.mContext.getString(R.string.other).equals(cb.content)) {
				mOtherType = cb.type;
			}
			View itemV = this.mLayoutInflater.inflate(
					R.layout.view_complain_driver_item, null);
			itemV.setTag(idx);

			TextView tvContent = (TextView) itemV
					.findViewById(R.id.iv_v35_content);
			tvContent.setText(cb.content);
			ImageView ivCheck = (ImageView) itemV
					.findViewById(R.id.iv_v35_check);
			ivCheck.setTag(cb.type + "_CHECK");
			ImageView ivSeperate = (ImageView) itemV
					.findViewById(R.id.iv_v35_seperate);
			// Only the last row hides its separator line.
			if (idx == mListComplains.size() - 1) {
				ivSeperate.setVisibility(View.GONE);
			}
			itemV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Single choice: every row is visited, the tapped one is checked and kept in
					// mComplain, and all others are unchecked, so tapping a second row replaces
					// the first.
					int selectedIdx = (Integer) v.getTag();
					for (int jdx = 0; jdx < llComplainItems.getChildCount(); jdx++) {
						View childV = llComplainItems.getChildAt(jdx);
						ImageView childIvCheck = (ImageView) childV
								.findViewById(R.id.iv_v35_check);
						int childIdx = (Integer) childV.getTag();
						if (childIdx == selectedIdx) {
							mComplain = mListComplains.get(childIdx);
							childIvCheck.setImageResource(R.drawable.checkbox_on);
							Logs.i("callback", mComplain.type + "--"
									+ mComplain.content);
							// The dialog cannot be dismissed by back or by touching outside, so
							// the flow always ends in the delegate callback.
							if (mComplain.type == mOtherType) {
								ComplainOtherDialog cod = new ComplainOtherDialog(
										mContext);
								cod.setCancelable(false);
								cod.setCanceledOnTouchOutside(false);
								cod.setDelegate(ComplainDriverActivity.this);
								cod.show();
								// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's window work
								// with the soft keyboard so text can be typed.
								cod.getWindow().clearFlags(
										WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
							}
						} else {
							childIvCheck
									.setImageResource(R.drawable.checkbox_off);
						}
					}
				}
			});
			llComplainItems.addView(itemV);
		}
	}

	@Override
	public void doSureComplainOther(String content) {
		this.closeKeyBoard();
		if (CommonUtils.isEmpty(content)) {
			mComplain = null;
			ImageView ivCheckOff = (ImageView) this.llComplainItems
					.findViewWithTag(mOtherType + "_CHECK");
			ivCheckOff.setImageResource(R.drawable.checkbox_off);
		} else {
			if (mComplain != null) {
				mComplain.content = content;
				Logs.i("callback", mComplain.type + "--" + mComplain.content);
			}
		}
	}

	private void doBack() {
		this.finish();
		this.overridePendingTransition(R.anim.trans_left_to_right_in,
				R.anim.trans_left_to_right_out);
	}

	// 呼叫客服
	public void callCustomService() {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ customer_phone));
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	private class ViewOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			closeKeyBoard();
			if (v.getId() == ivBack.getId()) {
				doBack();
			} else if (v.getId() == btnComplain.getId()) {
				doComplainDriver(false, "");
			} else if (v.getId() == custom_service.getId()) {
				callCustomService();
			}
		}
	}

	/**
	 * Runs in two phases. With isCallback false it checks the network and the selection, sends
	 * passengerID, driverId, routeId, type and content in that order, and shows the blocking
	 * dialog. With isCallback true it hides that dialog and parses the reply.
	 */
	private void doComplainDriver(boolean isCallback, String responseStr) {
		if (isCallback) {
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {

				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					// Status 0 returns RES_001 with RES_FLAG "COMPLAIN_SUCCESSFULLY" to the caller
					// before finishing; any other status shows a message chosen from status and
					// msg.
					if (status == 0) {
						// 投诉成功以后，把数据交给Routes并刷新状态！
						Toast.makeText(mContext, R.string.complain_successfully,
								Toast.LENGTH_SHORT).show();
						Intent data = new Intent();
						data.putExtra("RES_FLAG", "COMPLAIN_SUCCESSFULLY");
						setResult(RES_001, data);
						finish();
					} else {
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		} else {
			if (CommonUtils.isNetWorkActive(mContext, true)) {
				if (mComplain == null) {
					Toast.makeText(mContext, R.string.plea_select_complain_content,
							Toast.LENGTH_SHORT).show();
				} else {
					String[] params = new String[] {
							LoginInfo.passengerID,
							String.valueOf(mRoute.driverId),
							String.valueOf(mRoute.routeId),
							String.valueOf(mComplain.type),
							String.valueOf(mComplain.content), };
					YDUtils.doComplainDriver(mContext, this, params);
					showProgressDialog();
				}
			}
		}
	}

	@Override
	public void callback(Response response) {
		Logs.i("callback", "-----" + response.responseStr);
		// Only usage 44 is handled as this screen's reply. A failed response hides the progress
		// dialog whatever its usage, but the failure toast is shown only for usage 44.
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			if (response.usage == 44) {
				doComplainDriver(true, response.responseStr);
			}
		} else {
			// 断网、超时等请求失败
			hideProgressDialog();
			if (response.usage == 44) {
				Toast.makeText(mContext, R.string.request_failure,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The dialog is created once and reused. It cannot be cancelled, so it stays up until
	 * hideProgressDialog runs from callback.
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
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}
	}
}
