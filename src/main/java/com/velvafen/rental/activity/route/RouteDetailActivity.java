/*
 * Shows the details of one route, passed in the Intent as a serializable "ROUTE" extra, and picks
 * the status text, fare text and visible panels from the "type" extra and the route's status. Each
 * network action (billing check, rating, cancel check, cancel) is one method used in two phases.
 * With isCallback false it sends a request through YDUtils with this activity as target and shows
 * the progress dialog. callback() later sends the reply, by response.usage, back to the same
 * method with isCallback true, which hides the dialog and parses the JSON. Dialogs report back
 * through the overridden delegate methods, and mSettedStarLevel links star taps, the rating
 * request and onResume.
 */
package com.velvafen.rental.activity.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.bean.RouteBean;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CustomToast;
import com.velvafen.rental.utils.ImageUtils;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.CallPhoneDialog;
import com.velvafen.rental.view.CancelHasFeeDialog;
import com.velvafen.rental.view.CancelSureDialog;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;

public class RouteDetailActivity extends BaseActivity{

	private ImageView ivBack;		//返回键
	private LinearLayout linearLayoutNoRoute;		//没有路线
	private LinearLayout llDriverInfo;                  //司机信息
	private LinearLayout llServiceDetail;		//服务评价 && 联系客人
	private ImageView imagePhone;                        //call司机
	private LinearLayout linearLayoutCall;          //联系客服
	private TextView tvCancelOrder;          //取消预约

	private ImageView ivDriverPhoto;            //司机头像
	private TextView tvDriverName;              //司机名字
	private TextView tvCarType;                 //车型
	private TextView tvCarLicence;              //车牌号
	private LinearLayout llDriverLevels;          //司机星级
	
	private TextView tvStatus;                  //路线状态
	private TextView tvOrderFare;               //路线价格
	private TextView tvYuan;                    //单位 元
	private RelativeLayout relFare;
	private TextView tvAutoKoufei;              //是否是自动扣费
	private TextView tvKoufeiStartFare;
	private LinearLayout llStars;                 //服务评价的星级
	RelativeLayout llEvaluateDriver;            //服务评价
	private LinearLayout llContactCustomer;       //联系客户
	
	private Context mContext;
	/**
	 * Compared against 1, 2 and 3 in doSetRouteInfo; it is -1 when the extra is absent, and then
	 * none of the type-specific branches run.
	 */
	private int type; // 类型1进行中2已完成3自动扣费
	private RouteBean mRoute;
	private CustomToast toast;
	/**
	 * Star count the passenger tapped, one-based (tapping child 0 gives 1); 0 means nothing is
	 * pending. It is kept so that onResume can repaint it and the rating request can send it.
	 */
	private int mSettedStarLevel;

	// 处理中圆圈
	private RequestProcessDialog mProcessDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_detail);
		//记录当前Activity
		YongdaApp.mapActivitys.put("RouteDetailActivity", this);
		// All views are looked up here, before onResume calls doSetRouteInfo, which writes into
		// them.
		initView();
	}

	private void initView() {
		this.mContext = this;
		this.toast = new CustomToast(this);
		
		// The intent must carry a ROUTE extra, because its status is read on the next line.
		this.mRoute = (RouteBean) getIntent().getSerializableExtra("ROUTE");
		// For status 6 a billing check is sent at once. Its reply comes back through callback into
		// doCheckBillingStatus(true, ...), which overwrites the fare text.
		if (mRoute.status == 6) {
			doCheckBillingStatus(false, "");
		}
		type = getIntent().getIntExtra("type", -1);
		
		ivBack = (ImageView) findViewById(R.id.imageView_back);
		ivBack.setOnClickListener(new ViewItemClick());
		
		linearLayoutNoRoute = (LinearLayout) findViewById(R.id.linearLayout_route);
		llDriverInfo = (LinearLayout) findViewById(R.id.linearLayout_driver);
		llServiceDetail = (LinearLayout) findViewById(R.id.linearLayout_ServiceDetail);
		imagePhone = (ImageView)findViewById(R.id.imageView_phone);
		imagePhone.setOnClickListener(new ViewItemClick());
		linearLayoutCall = (LinearLayout)findViewById(R.id.linearLayout_call);
		linearLayoutCall.setOnClickListener(new ViewItemClick());
		tvCancelOrder = (TextView) findViewById(R.id.tv_cancel_order);
		tvCancelOrder.setOnClickListener(new ViewItemClick());
		
		ivDriverPhoto = (ImageView)findViewById(R.id.iv_driver_photo);
		tvDriverName = (TextView)findViewById(R.id.tv_driver_name);
		tvCarType = (TextView)findViewById(R.id.tv_car_type);
		tvCarLicence = (TextView)findViewById(R.id.tv_licence);
		llDriverLevels = (LinearLayout)findViewById(R.id.ll_levels);

		tvStatus = (TextView)findViewById(R.id.tv_order_status);
		tvOrderFare = (TextView)findViewById(R.id.tv_order_fare);
		tvYuan = (TextView)findViewById(R.id.tv_yuan);
		relFare = (RelativeLayout) findViewById(R.id.rel_fare);
		tvAutoKoufei = (TextView)findViewById(R.id.tv_auto_koufei);
		tvKoufeiStartFare = (TextView)findViewById(R.id.tv_koufei_startFare);
		llStars = (LinearLayout)findViewById(R.id.ll_stars);
		llStars.setOnClickListener(new ViewItemClick());
		// Must follow the llStars lookup, since it walks that layout's children.
		initStartClick();
		llEvaluateDriver = (RelativeLayout)findViewById(R.id.rel_evaluate);
		llContactCustomer = (LinearLayout)findViewById(R.id.linearLayout_contact_customer);
	}
	
	/** 查询账单状态 */
	private void doCheckBillingStatus(boolean isCallback, String responseStr){
		// The reply's status is not used here. An empty msg shows the route fare with its unit,
		// and any message swaps the fare for the review text and hides the unit.
		if (isCallback) {
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					if(TextUtils.isEmpty(msg)){
						tvOrderFare.setText(mRoute.orderFare + "");
						tvYuan.setVisibility(View.VISIBLE);
					}else{
						tvOrderFare.setText("账单审核中…");
						tvYuan.setVisibility(View.GONE);
					}
				}
			});
		}else{
			// Parameters are the passenger id followed by the order number.
			String[] params = {LoginInfo.passengerID, mRoute.orderNumber};
			YDUtils.doBillingDetail(this, this, params);
			showProgressDialog();
		}
	}
	
	/** 初始化评价星级 */
	private void initStartClick(){
		// Each star child is tagged with its index so that the shared handler knows which one was
		// tapped.
		for (int idx = 0; idx < llStars.getChildCount(); idx++) {
			final View vStar = llStars.getChildAt(idx);
			vStar.setTag(idx);
			vStar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int clickedPos = -1;
					if (v.getTag() != null){
						clickedPos = (Integer) v.getTag();
					}
					// Tapping index 2 paints children 0 to 2 yellow and the rest black, and the
					// next line then sets mSettedStarLevel to 3.
					if (clickedPos >= 0) {
						for (int jdx = 0; jdx < llStars.getChildCount(); jdx++) {
							ImageView ivSelected = (ImageView) llStars.getChildAt(jdx);
							if(jdx <= clickedPos){
								ivSelected.setImageResource(R.drawable.yellow_start);
							} else {
								ivSelected.setImageResource(R.drawable.black_start);
							}
						}
					}
					// With no tag, clickedPos stays -1, so the level becomes 0 and no star is
					// repainted.
					mSettedStarLevel = clickedPos + 1;

					// Marked with setIsNeedCheck(true), which is what doSureCancel branches on to
					// send a rating instead of a cancel check.
					CancelSureDialog msd = new CancelSureDialog(mContext);
					msd.setCancelable(false);
					msd.setCanceledOnTouchOutside(false);
					msd.setDelegate(RouteDetailActivity.this);
					msd.setIsNeedCheck(true);
					msd.show();
				}
			});
		}
	}
	
	/**司机服务评价*/
	public void doEvaluteService(boolean isCallback, String responseStr, int starLevel){
		if (isCallback) {
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					// After a successful rating the star listeners are removed, so the same route
					// cannot be rated again from this screen; other statuses go to
					// toastMsgByStatus.
					if(status==0){
						toast.showToast(mContext.getResources().getString(R.string.evalute_successfully));
						for (int i = 0; i < llStars.getChildCount(); i++) {
							View vStar = llStars.getChildAt(i);
							vStar.setOnClickListener(null);
						}
					}else{
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		}else{
			// Parameter order is passenger id, route id, star level.
			String[] params = {LoginInfo.passengerID, String.valueOf(mRoute.routeId), String.valueOf(starLevel)};
			YDUtils.doEvaluateService(mContext, (BaseActivity)mContext, params);
			showProgressDialog();
		}
	}

	@Override
	protected void onResume() {
		// Order matters. doSetRouteInfo first paints the stars from mRoute.driverServiceLevel, and
		// then a tapped level that is still pending is painted over it, so it survives the
		// activity being paused and resumed.
		doSetRouteInfo();
		if (mSettedStarLevel > 0) {
			initServiceEvaluate(mSettedStarLevel);
		}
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

	/**
	 * Runs on every resume. Driver text is set only when name, vehicle type and licence are all
	 * non-empty. The photo is loaded through ImageUtils, then both star rows are painted, and the
	 * type/status branches below set the status, fare and panel visibility.
	 */
	private void doSetRouteInfo(){
		if (mRoute != null) {
			if (!TextUtils.isEmpty(mRoute.driverName)
					&& !TextUtils.isEmpty(mRoute.driverVehicleType)
					&& !TextUtils.isEmpty(mRoute.licenceNumber)) {
				tvDriverName.setText(mRoute.driverName);
				tvCarType.setText(mRoute.driverVehicleType);
				tvCarLicence.setText(mRoute.licenceNumber);
			}
			
			ImageUtils.getLocalImgPath(mRoute.driverPhoto, "DRIVER_PHOTO", new ImageUtils.SyncImgListener() {
				@Override
				public void syncFail() { }
				
				@Override
				public void afterSync(String localImgPath) {
					ivDriverPhoto.setImageURI(Uri.parse(localImgPath));
				}
			});
			
			// With driverLevel 3 and five children, children 0 to 2 are yellow and 3 to 4 gray.
			for (int idx = 0; idx < llDriverLevels.getChildCount(); idx++) {
				ImageView ivStar = (ImageView)llDriverLevels.getChildAt(idx);
				if (idx < mRoute.driverLevel) {
					ivStar.setImageResource(R.drawable.icon_star_yellow_1);
				} else {
					ivStar.setImageResource(R.drawable.icon_star_gray_1);
				}
			}
			
			initServiceEvaluate(mRoute.driverServiceLevel);
			// A route that already has a service rating gets its stars locked.
			if (mRoute.driverServiceLevel > 0) {
				for (int i = 0; i < llStars.getChildCount(); i++) {
					View vStar = llStars.getChildAt(i);
					vStar.setOnClickListener(null);
				}
			}

			if (type == 2) {
				if (mRoute.status == 1) {
					tvAutoKoufei.setVisibility(View.GONE);
					tvStatus.setText("支付完成");
					// The fare is written only when positive; otherwise the text from the layout
					// stays.
					if(mRoute.orderFare > 0){
						tvOrderFare.setText(mRoute.orderFare + "");
					}
				} else if (mRoute.status == 2) {
					tvStatus.setText("已取消");
					llEvaluateDriver.setVisibility(View.GONE);
					llContactCustomer.setVisibility(View.GONE);
					
					// Cancelled route: a fare of zero or more is shown with the start-fare note. A
					// negative fare either switches to the no-route panel when both driver name
					// and phone are empty, or shows the no-charge text, and in both cases hides
					// the unit.
					if(mRoute.orderFare >= 0){
						tvOrderFare.setText(mRoute.orderFare + "");
						tvKoufeiStartFare.setVisibility(View.VISIBLE);
					}else{
						if(TextUtils.isEmpty(mRoute.driverName) && TextUtils.isEmpty(mRoute.driverPhone)){
							llDriverInfo.setVisibility(View.GONE);
							llServiceDetail.setVisibility(View.GONE);
							linearLayoutNoRoute.setVisibility(View.VISIBLE);
						}else{
							tvStatus.setText("已取消");
							llEvaluateDriver.setVisibility(View.GONE);
							llContactCustomer.setVisibility(View.GONE);
							tvOrderFare.setText("无扣费");
						}
						tvYuan.setVisibility(View.GONE);
					}

				} else if (mRoute.status == 3) {
					llDriverInfo.setVisibility(View.GONE);
					llServiceDetail.setVisibility(View.GONE);
					linearLayoutNoRoute.setVisibility(View.VISIBLE);
				}
			}

			if (type == 1) {
				if (mRoute.status == 6) {
					tvStatus.setText("等待支付");
					tvAutoKoufei.setVisibility(View.VISIBLE);
				} else if (mRoute.status == 5) {
					tvStatus.setText("服务结束");
					// A fare of exactly 0 shows the processing text; the unit is hidden in every
					// status-5 case.
					if(mRoute.orderFare == 0){
						tvOrderFare.setText("订单处理中…");
					}
					tvYuan.setVisibility(View.GONE);
				}  else if (mRoute.status == 4) {
					tvStatus.setText("服务中");
					tvAutoKoufei.setVisibility(View.GONE);
					tvOrderFare.setText("服务中…");
					linearLayoutCall.setVisibility(View.GONE);
					tvYuan.setVisibility(View.GONE);
				} else if (mRoute.status == 7) {
					tvStatus.setText("支付完成");
					tvAutoKoufei.setVisibility(View.GONE);
					tvOrderFare.setText(mRoute.orderFare + "");
				} else if (mRoute.status == 9) {
					tvStatus.setText("已取消");
					llEvaluateDriver.setVisibility(View.GONE);
					llContactCustomer.setVisibility(View.GONE);
					
					if(mRoute.orderFare >= 0){
						tvOrderFare.setText(mRoute.orderFare + "");
						tvKoufeiStartFare.setVisibility(View.VISIBLE);
					}else{
						tvOrderFare.setText("无扣费");
						tvYuan.setVisibility(View.GONE);
					}
				} else if (mRoute.status == 2
						|| mRoute.status == 3) {
					tvStatus.setText("预估费用");
					tvAutoKoufei.setVisibility(View.GONE);
					tvCancelOrder.setVisibility(View.VISIBLE);
					llEvaluateDriver.setVisibility(View.GONE);
					llContactCustomer.setVisibility(View.GONE);
					// routePlanCost is compared with the literal text "null" before it is parsed
					// as a double. A negative cost leaves the fare text untouched, and the literal
					// hides the whole fare row.
					if(!mRoute.routePlanCost.equals("null")){
						if(Double.parseDouble(mRoute.routePlanCost) >= 0){
							tvOrderFare.setText(mRoute.routePlanCost + "");
						}
					}else{
						relFare.setVisibility(View.GONE);
					}
				}
			}

			if(type == 3){
				// For type 3 only statuses 6 and 7 change the view.
				if (6 == mRoute.status) {
					tvStatus.setText("等待支付");
					tvAutoKoufei.setVisibility(View.VISIBLE);
					if(mRoute.orderFare > 0){
						tvOrderFare.setText(mRoute.orderFare + "");
					}
				} else if (7 == mRoute.status) {
					tvAutoKoufei.setVisibility(View.GONE);
					tvStatus.setText("支付完成");
					if(mRoute.orderFare > 0){
						tvOrderFare.setText(mRoute.orderFare + "");
					}
				}
			}
		}
	}

	/**
	 * Paints the first number stars yellow and the rest black, so 0 gives all black and any value
	 * at or above the child count gives all yellow.
	 */
	private void initServiceEvaluate(int number) {
		for (int idx = 0; idx < llStars.getChildCount(); idx++) {
			ImageView ivStar = (ImageView)llStars.getChildAt(idx);
			if (idx < number) {
				ivStar.setImageResource(R.drawable.yellow_start);
			} else {
				ivStar.setImageResource(R.drawable.black_start);
			}
		}
	}
	
	/** call客服或司机*/
	public void PassagerCallPhone(String type){
		CallPhoneDialog phoneDialog = new CallPhoneDialog(mContext);
		phoneDialog.setCancelable(false);
		phoneDialog.setCanceledOnTouchOutside(true);
		phoneDialog.setDelegate(RouteDetailActivity.this);
		phoneDialog.setType(type);
		phoneDialog.show();
	}
	
	@Override
	public void doCallPhone(String type) {
		// The first element of the master data is dialled for "Customer"; "Driver" uses the
		// route's driverPhone.
		String[] masterData = PreferenceHelper.getMasterData(false, null);
		Intent intent = null;
		if (type.equals("Driver")) {
			intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+mRoute.driverPhone));
		}
		else if (type.equals("Customer")) {
			intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+masterData[0]));
		}
		// ACTION_CALL dials directly, which on Android needs the CALL_PHONE permission.
		startActivity(intent);
		super.doCallPhone(type);
	}
	
	/** 点击取消预约*/ 
	public void CancelOrder(){
		// With setIsNeedCheck(false), a confirmation leads doSureCancel to the cancel check rather
		// than the rating. Unlike the rating dialog, this one closes on an outside touch.
		CancelSureDialog msd = new CancelSureDialog(mContext);
		msd.setCancelable(false);
		msd.setCanceledOnTouchOutside(true);
		msd.setDelegate(RouteDetailActivity.this);
		msd.setIsNeedCheck(false);
		msd.show();
	}

	@Override
	public void doSureCancel(boolean isNeedCheck){  
		if(isNeedCheck){
			doEvaluteService(false, "", mSettedStarLevel);
		}else{
			doCheckBookingCancel(false,"");
		}
		super.doSureCancel(isNeedCheck);
	}
	

	@Override
	public void doCancelEvaluate() { 
		// Declining the rating clears every star and the tapped level, so onResume does not
		// relight them.
		mSettedStarLevel = 0;
		for (int idx = 0; idx < llStars.getChildCount(); idx++) {
			ImageView ivStar = (ImageView)llStars.getChildAt(idx);
			ivStar.setImageResource(R.drawable.black_start);
		}
		super.doCancelEvaluate();
	}
	
	/** 取消预约前检查是否可取消*/
	public void doCheckBookingCancel(boolean isCallback, String responseStr){
		if (isCallback) {
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					if (status == 0) { 	 // 可直接取消
						doCancelOrder(false, "");
					} else if (status == 2) {      // 取消需扣费，弹窗确认
						CancelHasFeeDialog cod = new CancelHasFeeDialog(mContext);
						cod.setCancelable(false);
						cod.setCanceledOnTouchOutside(false);
						cod.setDelegate(RouteDetailActivity.this);
						cod.setCheckResMessage(msg);
						cod.show();
					}else{
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		}else{
			// Nothing is sent, and no progress dialog shown, unless routeId is positive.
			if(mRoute.routeId > 0){
				String[] params = {LoginInfo.passengerID, String.valueOf(mRoute.routeId)};
				YDUtils.doCheckBookingCancel(mContext, this, params);
				showProgressDialog();
			}
		}
	}
	/**取消预约订单*/
	@Override
	public void doCancelOrder(boolean isCallback, String responseStr) {
		if (isCallback) {
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData) {
					// On success finish() runs, which through the override below returns the
					// refresh result to the caller.
					if (status == 0) {
						toast.showToast("取消预约成功");
						finish();
					} else if (status == 2) {
						toast.showToast(msg);
					} else {
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		}else{
			// Same routeId guard as the cancel check.
			if(mRoute.routeId > 0){
				String[] params = {LoginInfo.passengerID, String.valueOf(mRoute.routeId)};
				YDUtils.doCancelOrder(mContext, this, params);
				showProgressDialog();
			}
		}
	}
	

	@Override
	public void callback(Response response) {
		// Any non-OK HTTP code hides the dialog and shows the generic failure toast. For OK
		// replies, usage values other than 13, 10, 35 and 11 are not handled here.
		Logs.i("callback", "" + response.responseCode + "-----" + response.responseStr);
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			if(response.usage == 13){
				doCheckBookingCancel(true, response.responseStr);
			}else if(response.usage == 10){
				doCancelOrder(true, response.responseStr);
			}else if(response.usage == 35){
				doEvaluteService(true, response.responseStr, mSettedStarLevel);
			}else if(response.usage == 11){
				doCheckBillingStatus(true, response.responseStr);
			}
		} else {
			hideProgressDialog();
			toast.showToast(mContext.getResources().getString(R.string.request_failure));
		}
	}

	private void doBack() {
		finish();
		// The slide animation is set just after finish so that it applies to this close.
		overridePendingTransition(R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
	}

	@Override
	public void onBackPressed() {
		doBack();
	}
	
	@Override
	public void finish() {
		// Every close, including back, the back arrow and a successful cancel, returns RES_001
		// with RES_FLAG set to ROUTES_REFRESH.
		Intent data = new Intent();
		data.putExtra("RES_FLAG", "ROUTES_REFRESH");	
		setResult(RES_001, data);
		super.finish();
	}

	/**
	 * 显示圈圈
	 */
	private void showProgressDialog() {
		// Built once and reused, so repeated requests do not stack dialogs.
		if (mProcessDialog == null) {
			mProcessDialog = new RequestProcessDialog(mContext);
			mProcessDialog.setCancelable(false);
			mProcessDialog.setCanceledOnTouchOutside(false);
		}
		mProcessDialog.show();
	}
	
	/**
	 * 隐藏圈圈
	 */
	private void hideProgressDialog() {
		// Dismisses only while showing, so extra hide calls do nothing.
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.dismiss();
		}
	}

	private class ViewItemClick implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			// Dispatches by view id. llStars also uses this listener, but no branch matches its
			// id, so a tap on the layout itself does nothing.
			if(v.getId() == ivBack.getId()){
				doBack();
			}
			else if(v.getId()== imagePhone.getId()){
				PassagerCallPhone("Driver");
			}
			else if(v.getId()== linearLayoutCall.getId()){
				PassagerCallPhone("Customer");
			}else if(v.getId() == tvCancelOrder.getId()){
				CancelOrder();
			} 
		}
	}
}
