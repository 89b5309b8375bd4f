/*
 * Shows a company account's name, the vehicle classes it may book and its remaining amount,
 * fetched once when the screen is created. init wires the back button and the paid-orders row,
 * then calls doGetCompanyAccInfo with isCallback false, which sends the request with the logged-in
 * passenger ID and shows a non-cancelable progress dialog. Results come back through callback: for
 * usage 48 with HTTP 200 the same method runs again with isCallback true to parse the response and
 * fill the views; otherwise the dialog is hidden and a failure toast shown. The logo is fetched to
 * a local file and set only when that sync completes.
 */
package com.velvafen.rental.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.CompanyAccBean;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.CustomToast;
import com.velvafen.rental.utils.ImageUtils;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;

public class CompanyAccActivity extends BaseActivity{
	private Context mContext;
	private CustomToast toast;
	private RequestProcessDialog mProcessDialog;
	private ImageView ivBack;
	private ImageView ivCompanyLogo;
	private TextView tvName;
	private TextView tvBookingPower;
	private TextView tvLimitAmount;
	private RelativeLayout rlPaidOrders;
	private CompanyAccBean mCompanyAcc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_acc);
		YongdaApp.mapActivitys.put("CompanyAccActivity", this);
		init();
	}
	
	private void init(){
		mContext = this;
		toast = new CustomToast(this);
		
		ivBack = (ImageView)findViewById(R.id.iv_048_back);
		ivBack.setOnClickListener(new ViewOnClick());
		
		ivCompanyLogo = (ImageView)findViewById(R.id.iv_048_company_logo);
		tvName = (TextView)findViewById(R.id.tv_048_company_name);
		// Name and booking power start blank and are only filled when a successful response
		// arrives.
		tvName.setText("");
		tvBookingPower = (TextView)findViewById(R.id.tv_048_booking_power);
		tvBookingPower.setText("");
		tvLimitAmount = (TextView)findViewById(R.id.tv_048_rest_limit_amount);
		
		rlPaidOrders = (RelativeLayout)findViewById(R.id.rl_048_paid_orders);
		rlPaidOrders.setOnClickListener(new ViewOnClick());
		
		// The request is sent at once from init; the views stay blank until callback delivers the
		// usage 48 response.
		doGetCompanyAccInfo(false, "");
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
		overridePendingTransition(R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
	}
	
	@Override
	public void onBackPressed() {
		doBack();
	}
	
	public void doGoHistoryBills(){
		Intent paidOrdersIntent = new Intent(mContext, CompanyAccPaidOrdersActivity.class);
		startActivity(paidOrdersIntent);
		overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
	}
	
	/**
	 * 获取企业账户基本信息
	 * @param isCallback
	 * @param responseStr
	 */
	private void doGetCompanyAccInfo(boolean isCallback, String responseStr){
		// With isCallback true the method only handles responseStr; with false it only sends the
		// request and ignores responseStr.
		if(isCallback){
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener(){
				@Override
				public void afterParse(int status, String msg,
						String strJsonData) {
					// Status 0 is success; any other status is passed with the server message to
					// YDUtils.toastMsgByStatus and the views keep their current text.
					if(status == 0){
						mCompanyAcc = JsonUtils.parseCompanyAccJson(strJsonData);
						tvName.setText(mCompanyAcc.companyName);
						tvBookingPower.setText(doGetBookingPower(mCompanyAcc.bookingVehicleType));
						// The amount is shown as String.valueOf of leftAmount after a ￥ sign, with
						// no rounding or formatting applied here.
						tvLimitAmount.setText("￥"+String.valueOf(mCompanyAcc.leftAmount));
						
						// afterSync sets the logo from the returned local path; syncFail does
						// nothing, so the logo keeps whatever the layout shows.
						ImageUtils.getLocalImgPath(mCompanyAcc.companyLogoUrl, "COMPANY_ACC", new ImageUtils.SyncImgListener(){

							@Override
							public void afterSync(String localImgPath) {
								ivCompanyLogo.setImageURI(Uri.parse(localImgPath));
							}
							
							@Override
							public void syncFail() {
							}
						});
					}else{
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		}else{
			// When the network check fails, no request is made and no dialog is shown.
			if(CommonUtils.isNetWorkActive(mContext, true)){
				String[] params = new String[]{LoginInfo.passengerID};
				YDUtils.doGetCompanyAccInfo(mContext, this, params);
				// The dialog is hidden again on both outcomes: in the isCallback branch above and
				// in callback's failure branch.
				showProgressDialog();
			}
		}
	}

	/**
	 * 网络请求结果监听
	 */
	@Override
	public void callback(Response response) {
		Logs.i("callback", response.responseCode+"-----"+response.responseStr);
		// Only HTTP 200 responses are parsed; a successful response with any usage other than 48
		// is ignored.
		if(response.responseCode == HttpURLConnection.HTTP_OK){//success
			switch(response.usage){
				case 48://获取企业账户基本信息
					doGetCompanyAccInfo(true, response.responseStr);
					break;
			}
		}else{
			// The dialog is hidden for every failed response, but the failure toast is shown only
			// for usage 48.
			hideProgressDialog();
			if(response.usage == 48){
				toast.showToast(mContext.getResources().getString(R.string.request_failure));
			}
		}
	}
	
	/**
	 * Tests whether strFlags contains the digits 1, 2 and 3 anywhere and joins the matching labels
	 * in that fixed order; e.g. "31" gives comfortable then luxury, "10" gives only comfortable. A
	 * null strFlags throws inside the try and yields "".
	 */
	private String doGetBookingPower(String strFlags){
		String bookingPower = "";
		try {
			if(strFlags.contains(String.valueOf(1))){
				bookingPower += mContext.getString(R.string.comfortable)+",";
			}if(strFlags.contains(String.valueOf(2))){
				bookingPower += mContext.getString(R.string.business_affairs)+",";
			}if(strFlags.contains(String.valueOf(3))){
				bookingPower += mContext.getString(R.string.luxury)+",";
			}
			// Drops the trailing comma left by the last match; with no match the result stays "".
			if(bookingPower.endsWith(",")){
				bookingPower = bookingPower.substring(0, bookingPower.length()-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			bookingPower = "";
		}
		return bookingPower;
	}

	/**
	 * The dialog is created once on first use and reused; it cannot be dismissed by back or
	 * outside touch, so it stays until hideProgressDialog runs.
	 */
	private void showProgressDialog(){
		if(mProcessDialog == null){
			mProcessDialog = new RequestProcessDialog(mContext);
			mProcessDialog.setCancelable(false);
			mProcessDialog.setCanceledOnTouchOutside(false);
		}
		mProcessDialog.show();
	}
	private void hideProgressDialog(){
		if(mProcessDialog != null && mProcessDialog.isShowing()){
			mProcessDialog.dismiss();
		}
	}
	
	/**
	 * One listener class serves both clickable views, dispatching on the clicked view's id.
	 */
	private class ViewOnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(v.getId() == ivBack.getId()){
				doBack();
			}else if(v.getId() == rlPaidOrders.getId()){
				doGoHistoryBills();
			}
		}
	}
}
