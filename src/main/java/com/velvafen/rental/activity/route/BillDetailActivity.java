/*
 * Shows the fare breakdown of one trip and lets the passenger go on to dispute it. The route
 * arrives as the "ROUTE" intent extra. init binds the views, fills them with zero placeholders,
 * sends the detail request and shows a blocking progress dialog. The network layer answers through
 * callback(), which passes an HTTP 200 body tagged usage 11 back into doGetBillDetail with
 * isCallback true. That branch parses the body into mBillDetail and refills the views from it.
 */
package com.velvafen.rental.activity.route;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.BillDetailBean;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.bean.RouteBean;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.Date;

import org.json.JSONObject;

/**
 * 账单详情界面
 */
public class BillDetailActivity extends BaseActivity
{
	/**
	 * Assigned in init, which runs inside onCreate, so it is already set when onResume hands it to
	 * the push and analytics SDKs.
	 */
	private Context			mContext;
	/**
	 * Provides routeId both for the detail request and for the extra passed to the dispute screen.
	 */
	private RouteBean		mRoute;
	/**
	 * Stays null until a response parses successfully; doSetBillDetail(false) dereferences it, so
	 * it is only called after this is set.
	 */
	private BillDetailBean	mBillDetail;

	/**等待进度框*/
	private RequestProcessDialog mProcessDialog;

	private TextView		tvFromAddr, tvGetonTime, tvToAddr;
	private TextView		tvToatalDistance, tvTotalTime, tvStartCost, tvTimeCost, tvTimeCostDesc; 
	private TextView		tvDistanceCost, tvDistanceCostDesc, tvLongEmptyCost, tvServiceFee, tvTollsCost, tvParkingCost;
	private TextView		tvCoupon, tvYuanjia, tvYingfu, tvYifu;
	private RelativeLayout rlLongEmptyCost,nightServiceFee,rlTollsCost,rlParkingCost,rlCoupon;
	private ImageView		ivBack;
	private Button			btnBillObject;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_detail);
		// Registers this instance in the app-wide activity map under a fixed key.
		YongdaApp.mapActivitys.put("BillDetailActivity", this);

		init();
	}

	private void init()
	{
		mContext = this;

		mRoute = (RouteBean) getIntent().getSerializableExtra("ROUTE");

		ivBack = (ImageView) findViewById(R.id.iv_015_back);
		ivBack.setOnClickListener(new ViewOnClick());
		
		btnBillObject = (Button) findViewById(R.id.btn_015_bill_objection);
		btnBillObject.setOnClickListener(new ViewOnClick());
		
		tvFromAddr = (TextView) findViewById(R.id.tv_v42_from_addr);
		tvToAddr = (TextView) findViewById(R.id.tv_v42_to_addr);
		tvGetonTime = (TextView) findViewById(R.id.tv_v42_geton_time);
		tvToatalDistance = (TextView) findViewById(R.id.tv_015_all_licheng);
		tvTotalTime = (TextView) findViewById(R.id.tv_015_all_time);
		tvStartCost = (TextView) findViewById(R.id.tv_015_start_cost);
		tvTimeCost = (TextView) findViewById(R.id.tv_015_time_cost);
		tvTimeCostDesc = (TextView) findViewById(R.id.tv_015_time_cost_desc);
		tvDistanceCost = (TextView) findViewById(R.id.tv_015_distance_cost);
		tvDistanceCostDesc = (TextView) findViewById(R.id.tv_015_distance_cost_desc);
		rlLongEmptyCost = (RelativeLayout) findViewById(R.id.rl_015_long_empty_cost);
		tvLongEmptyCost = (TextView) findViewById(R.id.tv_015_long_empty_cost);
		nightServiceFee = (RelativeLayout) findViewById(R.id.rl_015_night_serviceFee);
		tvServiceFee=(TextView) findViewById(R.id.tv_015_night_serviceFee);
		tvTollsCost=(TextView) findViewById(R.id.tv_015_tolls_cost);
		rlTollsCost = (RelativeLayout) findViewById(R.id.rl_015_tolls_cost);
		tvParkingCost=(TextView) findViewById(R.id.tv_015_park_cost);
		rlParkingCost = (RelativeLayout) findViewById(R.id.rl_015_parking_cost);
		tvCoupon = (TextView) findViewById(R.id.tv_015_youhuiquan);
		rlCoupon = (RelativeLayout) findViewById(R.id.rl_015_youhuiquan);
		tvYuanjia = (TextView) findViewById(R.id.tv_015_yuanjia);
		tvYingfu = (TextView) findViewById(R.id.tv_015_yingfu);
		tvYifu = (TextView) findViewById(R.id.tv_015_yifu);

		// Placeholders go in first so the screen reads as zeros while the request is in flight;
		// the request itself is sent on the next line.
		doSetBillDetail(true);
		doGetBillDetail(false, "");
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
	 * 点击返回键返回应用处理
	 */
	private void doBack()
	{
		finish();
		overridePendingTransition(R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
	}

	@Override
	public void onBackPressed()
	{
		doBack();
	}

	/**
	 * 获取账单详情
	 */
	private void doGetBillDetail(boolean isCallback, String responseStr)
	{
		// Two-phase method: false sends the request, and true handles the raw response that
		// callback() passes back.
		if (isCallback)
		{
			// The dialog is dismissed before parsing so that it closes for every status, success
			// or error.
			hideProgressDialog();

			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener()
			{
				@Override
				public void afterParse(int status, String msg, String strJsonData)
				{
					// Status 0 means success; any other status is turned into a message by
					// YDUtils.toastMsgByStatus.
					if (status == 0)
					{
						try
						{
							JSONObject joData = new JSONObject(strJsonData);
							mBillDetail = JsonUtils.parseBillDetailJson(joData);

							// A null parse result leaves the placeholders from init on screen.
							if (mBillDetail != null)
							{
								doSetBillDetail(false);
							}
						}
						catch (Exception e)
						{
							// A JSON error is only printed, so the screen keeps showing the
							// placeholders.
							e.printStackTrace();
						}
					}
					else
					{
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		}
		else
		{
			// Request parameters, in order: passenger id, then route id as a string.
			String[] params = { LoginInfo.passengerID, String.valueOf(mRoute.routeId) };
			YDUtils.doBillingDetail(mContext, this, params);

			// The dialog cannot be cancelled, so the user waits until callback() or the parse
			// branch hides it.
			showProgressDialog();
		}
	}

	/**
	 * 显示账单详情
	 */
	private void doSetBillDetail(boolean isInit)
	{
		// true resets every field to an empty or zero text; false copies the values from
		// mBillDetail.
		if (isInit)
		{
			tvFromAddr.setText("");
			tvGetonTime.setText("");
			tvToAddr.setText("");
			tvToatalDistance.setText("0.0公里");
			tvTotalTime.setText("0.0分钟");
			tvStartCost.setText("0.0元");
			tvTimeCost.setText("0.0元");
			tvTimeCostDesc.setText("");
			tvDistanceCost.setText("0.0元");
			tvDistanceCostDesc.setText("");
			tvLongEmptyCost.setText("0.0元");
			tvServiceFee.setText("0.0元");
			tvTollsCost.setText("0.0元");
			tvParkingCost.setText("0.0元");
			tvYuanjia.setText("0.0元");
			tvYingfu.setText("0.0元");
			tvYifu.setText("0.0元");
			tvCoupon.setText("0.0元");
		}
		else
		{
			tvFromAddr.setText(mBillDetail.fromAddr);
			Date date = new Date();
			// getonTime is used as milliseconds since the epoch, as Date.setTime expects.
			date.setTime(mBillDetail.getonTime);
			// In this pattern M is unpadded while dd, HH and mm are zero-padded, so a single-digit
			// month shows as one digit but a single-digit day shows as two.
			tvGetonTime.setText(CommonUtils.getFormatDate("yyyy年M月dd日 HH:mm", date));
			tvToAddr.setText(mBillDetail.toAddr);
			// Each amount is shown by string concatenation with its unit suffix, so it appears
			// exactly as the bean field prints.
			tvToatalDistance.setText(mBillDetail.totalDistance + "公里");
			tvTotalTime.setText(mBillDetail.totalTime + "分钟");
			tvStartCost.setText(mBillDetail.startingFee + "元");
			tvTimeCost.setText(mBillDetail.totalTimeCost + "元");
			tvTimeCostDesc.setText(mBillDetail.totalTimeCostDesc);
			tvDistanceCost.setText(mBillDetail.totalDistanceCost + "元");
			tvDistanceCostDesc.setText(mBillDetail.totalDistanceCostDesc);

			tvLongEmptyCost.setText(mBillDetail.longEmptyCost + "元");
			tvServiceFee.setText(mBillDetail.nightServiceFee + "元");
			//路桥费
			tvTollsCost.setText(mBillDetail.tollsCost +"元");
			//停车费
			tvParkingCost.setText(mBillDetail.parkingCost + "元");
			tvYuanjia.setText(mBillDetail.totalPrice + "元");
			tvYingfu.setText(mBillDetail.payable + "元");
			tvYifu.setText(mBillDetail.havePaid + "元");

			// A coupon of zero or less hides the whole coupon row; nothing in this class makes the
			// row visible again.
			if (mBillDetail.coupon > 0)
			{
				tvCoupon.setText(mBillDetail.coupon + "元");
			}
			else
			{
				rlCoupon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 编辑账单异议
	 */
	private void doBillObjection()
	{
		Intent billObjectionIntent = new Intent(mContext, BillDisputeActivity.class);
		billObjectionIntent.putExtra("ROUTE_ID", mRoute.routeId);
		startActivity(billObjectionIntent);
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
			
			// Only ivBack and btnBillObject are given this listener, so the two id checks cover
			// every click it receives.
			if (v.getId() == ivBack.getId())
			{
				doBack();
			}
			else if (v.getId() == btnBillObject.getId())
			{
				doBillObjection();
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

		// Only HTTP 200 reaches the parser; any other code hides the dialog, and a toast is shown
		// only when usage is 11.
		if (response.responseCode == HttpURLConnection.HTTP_OK)
		{
			if (response.usage == 11)
			{
				doGetBillDetail(true, response.responseStr);
			}
		}
		else
		{
			hideProgressDialog();

			if (response.usage == 11)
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
		// Built once and reused; because it cannot be cancelled, the back key does not close it
		// while a request runs.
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
		// Does nothing when the dialog was never created or is already hidden, so it can be called
		// on every response path.
		if (mProcessDialog != null && mProcessDialog.isShowing())
		{
			mProcessDialog.dismiss();
		}
	}
}
