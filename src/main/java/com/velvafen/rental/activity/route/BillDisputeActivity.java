/*
 * Lets the passenger pick one reason for disputing a trip's bill and submit it. The reasons come
 * from cached master data, and each becomes a tappable row with a check icon. Tapping a row stores
 * its bean in mDispute. When that bean is the "other" item, a BillDisputeOtherDialog opens and
 * returns its text through doSureDisputeOther. Submitting checks the choice, sends the request,
 * and on a status-0 response sets LoginInfo.isCommit and closes the screen.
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
import com.velvafen.rental.bean.DisputeBean;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.BillDisputeOtherDialog;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * 账单异议编辑
 */
public class BillDisputeActivity extends BaseActivity
{
	private Context					mContext;
	private LayoutInflater			mLayoutInflater;

	/**
	 * Set to 0 when the "ROUTE_ID" extra is missing.
	 */
	private int						mRouteId;
	/**
	 * The chosen reason, which is the same object held in mListDisputes. It stays null until a row
	 * is tapped, and it is reset to null when the "other" text comes back empty.
	 */
	private DisputeBean				mDispute;
	private List<DisputeBean>		mListDisputes;

	/**
	 * Stays -1 unless an item's content equals the localized "other" string.
	 */
	private int						mOtherType	= -1;

	/**等待进度框*/
	private RequestProcessDialog	mProcessDialog;
	/**客服电话*/
	private String				    mServicePhone;

	private ImageView				ivBack;
	private TextView				tvCustom;
	private LinearLayout			llDisputeItems;
	private Button					btnDispute;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_dispute);
        String[] masterData = PreferenceHelper.getMasterData(false, null);
        // Entry 0 of the master data is used as the customer-service phone number.
        mServicePhone = masterData[0];

		YongdaApp.mapActivitys.put("BillDisputeActivity", this);

		init();
	}

	private void init()
	{
		mContext = this;
		mLayoutInflater = LayoutInflater.from(mContext);
		mRouteId = getIntent().getIntExtra("ROUTE_ID", 0);

		ivBack = (ImageView) findViewById(R.id.iv_016_back);
		ivBack.setOnClickListener(new ViewOnClick());
        tvCustom = (TextView)this.findViewById(R.id.tv_016_kefu);
        tvCustom.setOnClickListener(new ViewOnClick());
		llDisputeItems = (LinearLayout) findViewById(R.id.ll_016_objection_items);
		llDisputeItems.removeAllViews();
		btnDispute = (Button) findViewById(R.id.btn_016_commit_objection);
		btnDispute.setOnClickListener(new ViewOnClick());

		initDisputeItems();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		JPushInterface.onResume(mContext);
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		JPushInterface.onPause(mContext);
		MobclickAgent.onPause(mContext);
	}

	/**
	 * 获取账单异议项并显示
	 */
	private void initDisputeItems()
	{
		// The reasons are parsed from the DISPUTE_ITEMS entry of the master data each time this
		// method runs.
		mListDisputes = JsonUtils.parseDisputeJson(PreferenceHelper.getMasterData(false, null)[PreferenceHelper.MasterDataIdx.DISPUTE_ITEMS]);
		llDisputeItems.removeAllViews();

		for (int idx = 0; idx < mListDisputes.size(); idx++)
		{
			DisputeBean db = mListDisputes.get(idx);

			// Matching is on the displayed text; if several items match, the last one wins.
			if (mContext.getString(R.string.other).equals(db.content))
			{
				mOtherType = db.type;
			}

			View itemV = mLayoutInflater.inflate(R.layout.view_bill_dispute_item, null);
			// The row's tag is its list index, which the click handler turns back into a list
			// element.
			itemV.setTag(Integer.valueOf(idx));
			TextView tvContent = (TextView) itemV.findViewById(R.id.iv_v37_content);
			tvContent.setText(db.content);
			ImageView ivCheck = (ImageView) itemV.findViewById(R.id.iv_v37_check);
			// The check icon is tagged "<type>_CHECK" (type 3 gives "3_CHECK") so
			// doSureDisputeOther can find the "other" row with findViewWithTag.
			ivCheck.setTag(db.type + "_CHECK");
			ImageView ivSeperate = (ImageView) itemV.findViewById(R.id.iv_v37_seperate);

			// The last row gets no separator line.
			if (idx == mListDisputes.size() - 1)
			{
				ivSeperate.setVisibility(View.GONE);
			}

			itemV.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int selectedIdx = (Integer) v.getTag();

					// All rows are walked on every tap: the tapped one is switched on and every
					// other one off, so at most one stays checked.
					for (int jdx = 0; jdx < llDisputeItems.getChildCount(); jdx++)
					{
						View childV = llDisputeItems.getChildAt(jdx);
						ImageView ivCheck = (ImageView) childV.findViewById(R.id.iv_v37_check);
						int childIdx = (Integer) childV.getTag();

						if (childIdx == selectedIdx)
						{
							mDispute = mListDisputes.get(childIdx);
							ivCheck.setImageResource(R.drawable.checkbox_on);
							Logs.i("callback", mDispute.type + "--" + mDispute.content);

							if (mDispute.type == mOtherType)
							{
								// 如果选择其它，则弹出输入框
								BillDisputeOtherDialog bdod = new BillDisputeOtherDialog(mContext);
								bdod.setCancelable(false);
								bdod.setCanceledOnTouchOutside(false);
								// The dialog reports its text back through doSureDisputeOther on
								// this activity.
								bdod.setDelegate(BillDisputeActivity.this);
								bdod.show();
								// Clearing FLAG_ALT_FOCUSABLE_IM after show() lets the dialog's
								// input field raise the soft keyboard.
								bdod.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
							}
						}
						else
						{
							ivCheck.setImageResource(R.drawable.checkbox_off);
						}
					}
				}
			});

			llDisputeItems.addView(itemV);
		}
	}

	/**
	 * 弹出框－编辑账单异议
	 * 
	 * @param otherContent
	 */
	@Override
	public void doSureDisputeOther(String otherContent)
	{
		// Empty text cancels the "other" choice: the selection is cleared and that row's check
		// icon is switched off.
		if (CommonUtils.isEmpty(otherContent))
		{
			mDispute = null;
			ImageView ivCheckOther = (ImageView) llDisputeItems.findViewWithTag(mOtherType + "_CHECK");
			ivCheckOther.setImageResource(R.drawable.checkbox_off);
		}
		else
		{
			if (mDispute != null)
			{
				// Because mDispute points into mListDisputes, the list entry's content is
				// overwritten with the user's text.
				mDispute.content = otherContent;
				Logs.i("callback", mDispute.type + "--" + mDispute.content);
			}
		}
	}

	/**
	 * 点击返回键返回应用处理
	 */
	private void doBack()
	{
		finish();
		overridePendingTransition(R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
	}

    /**
     * 联系客服
     */
    private void doContactPhone() {
        // ACTION_CALL dials at once rather than opening the dialer, which on Android needs the
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                + mServicePhone));
        startActivity(intent);
    }

	@Override
	public void onBackPressed()
	{
		doBack();
	}

	/**
	 * 账单异议编辑提交
	 */
	private void doCommitDispute(boolean isCallback, String responseStr)
	{
		// Two-phase like the detail screen: false validates and sends, true handles the response
		// body.
		if (isCallback)
		{
			hideProgressDialog();

			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener()
			{
				@Override
				public void afterParse(int status, String msg, String strJsonData)
				{
					if (status == 0)
					{
						Toast.makeText(mContext, R.string.dispute_commited, Toast.LENGTH_SHORT).show();
						// A static flag is raised before the screen closes so that other screens
						// can see a dispute was sent.
						LoginInfo.isCommit = true;
						finish();
					}
					else
					{
				Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		}
		else
		{
			// Nothing is validated or sent while the network is inactive.
			if (CommonUtils.isNetWorkActive(mContext, true))
			{
				if (mDispute == null)
				{
					Toast.makeText(mContext, R.string.please_choice_reason, Toast.LENGTH_SHORT).show();
				}
				else if (mDispute.content.length() > 254)
				{
					Toast.makeText(mContext, R.string.reason_too_long, Toast.LENGTH_SHORT).show();
				}
				else
				{
					String[] params = new String[5];
					// Request parameters, in order: passenger id, route id, reason type, reason
					// text.
					params[0] = LoginInfo.passengerID;
					params[1] = String.valueOf(mRouteId);
					params[2] = String.valueOf(mDispute.type);
					params[3] = mDispute.content;

					YDUtils.doDispute(mContext, this, params);
					// The dialog opens after dispatch and closes only through callback() or the
					// parse branch.
					showProgressDialog();
				}
			}
		}
	}

	/**
	 * 点击事件处理
	 */
	private class ViewOnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			closeKeyBoard();
			
			if (v.getId() == ivBack.getId())
			{
				doBack();
			}
			else if (v.getId() == btnDispute.getId())
			{
				doCommitDispute(false, "");
			}
            else if (v.getId() == tvCustom.getId())
            {
                doContactPhone();
            }
		}
	}

	/**
	 * 接口调用的返回信息
	 * 
	 * @param response
	 */
	@Override
	public void callback(Response response)
	{
		Logs.i("callback", "-----" + response.responseStr);

		// Only HTTP 200 with usage 34 reaches the parser; any non-200 code hides the dialog, and
		// only usage 34 also shows the failure toast.
		if (response.responseCode == HttpURLConnection.HTTP_OK)
		{
			if (response.usage == 34)
			{
				doCommitDispute(true, response.responseStr);
			}
		}
		else
		{
			hideProgressDialog();

			if (response.usage == 34)
			{
				Toast.makeText(mContext, R.string.request_failure, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 显示等待进度框
	 */
	private void showProgressDialog()
	{
		// Built once and reused; it cannot be cancelled by the back key or by an outside touch.
		if (mProcessDialog == null)
		{
			mProcessDialog = new RequestProcessDialog(mContext);
			mProcessDialog.setCancelable(false);
			mProcessDialog.setCanceledOnTouchOutside(false);
		}
		mProcessDialog.show();
	}

	/**
	 * 隐藏等待进度框
	 */
	private void hideProgressDialog()
	{
		// Does nothing when the dialog was never built or is already hidden.
		if (mProcessDialog != null && mProcessDialog.isShowing())
		{
			mProcessDialog.dismiss();
		}
	}
}
