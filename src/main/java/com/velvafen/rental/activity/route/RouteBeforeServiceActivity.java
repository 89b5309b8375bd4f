/*
 * Shows a booked ride before service starts: the driver's name, car, plate, star rating and photo
 * from the RouteBean in the "ROUTE" extra, plus a Baidu map with the passenger's position and a
 * driver marker. Once the location client delivers its first fix, the map pans there, and the
 * driver's position is fetched at once and then every 15 seconds by a Timer whose ticks are posted
 * back to the main thread. Requests go out through YDUtils with this activity as receiver, and
 * callback routes each reply by its usage code back to the method that sent it, which then runs
 * with isCallback true. Cancelling takes two requests: a check, then the cancel itself, after
 * which the screen finishes.
 */
package com.velvafen.rental.activity.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.bean.RouteBean;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.ImageUtils;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.CancelHasFeeDialog;
import com.velvafen.rental.view.CancelSureDialog;
import com.velvafen.rental.view.RequestProcessDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

/**
 *- Module:RouteBeforeServiceActivity.java 
 *- Description: 服务单服务前
 *
 */

public class RouteBeforeServiceActivity extends BaseActivity
{
	private Context mContext;
	private MapView baiduMapView;					//百度地图
	private BaiduMap mBaiduMap;						//百度地图引擎
	private LocationClient mLocClient;				//地图定位
	
	private ImageView  ivBack;
	private ImageView  ivCloseDrvier;				//关闭司机信息
	private RelativeLayout rlCancelBooked;			//取消订单
	private RelativeLayout rlDriverPos;				//视野到司机
	private RelativeLayout rlDialDriver;
	
	private ImageView ivDriverPhoto;				//司机头像
	private TextView tvDriverName;					//司机姓名
	private TextView tvCarType;						//车型
	private TextView tvCarLicence;					//车牌
	private LinearLayout llDriverLevels;
	private TextView tvRouteDesc;					//	订单描述
	
	/**
	 * Stays null when the "ROUTE" extra is absent, in which case initData fills nothing; the
	 * request methods and the dial button read its driverId, routeId and driverPhone.
	 */
	private RouteBean mRoute;
	private RequestProcessDialog mProcessDialog;

	/**
	 * Created with the activity, so runnables posted to it run on the thread that builds the
	 * activity, where views and the map may be touched.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Non-null only while polling; doDrvierPosTimer treats null as "not running".
	 */
	private Timer mDriverPosTimer;
	private Marker mMarkCurrentDriver;				//地图上司机位置标记
	/**
	 * One-shot flag: set by a tap on the driver button, it makes the next successful position
	 * reply also pan the map.
	 */
	private boolean isMoveToDriverPos = false;		//移动到司机位置
	/**
	 * False while a driver-position request is pending; it keeps at most one such request in
	 * flight.
	 */
	private boolean isReqDriverPosEnd = true;		//请求司机位置是否结束
	/**
	 * 15000 ms, used as both the first delay and the period of the polling timer.
	 */
	private final int GET_POS_PERIOD = 15 * 1000;

	/**
	 * Lets onReceiveLocation act on the first fix only.
	 */
	private boolean isFirstLoc = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_before_service);
		YongdaApp.mapActivitys.put("RouteBeforeServiceActivity", this);
		// init looks up views from the layout, so it must follow setContentView.
		init();
	}


	@Override
	public void finish()
	{
		// setResult has to run before super.finish for the result to reach the caller, so every
		// exit through finish, including a successful cancel, carries RES_FLAG "ROUTES_REFRESH".
		Intent intent = new Intent();
		intent.putExtra("RES_FLAG", "ROUTES_REFRESH");
		setResult(RES_001, intent);
		
		super.finish();
		// Stops polling as soon as the screen is leaving, before onDestroy runs.
		doDrvierPosTimer(false);
	}
	
	@Override
	protected void onDestroy()
	{
		if (mLocClient != null)
		{
			// Ends the periodic location updates started in initBMap.
			mLocClient.stop();
		}
		// A screen destroyed without finish() (rotation, or the system reclaiming it) stops
		// polling here.
		doDrvierPosTimer(false);
		
		// MapView needs the activity's onDestroy forwarded to release the map.
		baiduMapView.onDestroy();
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// JPush and Umeng analytics expect these resume calls paired with the pause calls in
		// onPause.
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
	
	private void init()
	{
		mContext = this;
		Serializable serialObj = getIntent().getSerializableExtra("ROUTE");
		if (serialObj != null) {	
			mRoute = (RouteBean) serialObj;
		}

		ivBack = (ImageView)findViewById(R.id.iv_044_back);
		ivBack.setOnClickListener(new ViewOnClick());
		
		tvRouteDesc =(TextView)this.findViewById(R.id.tv_044_route_desc);
		// Hidden until initData finds a status with a matching text.
		tvRouteDesc.setText("");
		tvRouteDesc.setVisibility(View.GONE);
		
		ivDriverPhoto = (ImageView)findViewById(R.id.iv_v18_driver_photo);
		tvDriverName = (TextView)findViewById(R.id.tv_v18_driver_name);
		tvCarType = (TextView)findViewById(R.id.tv_v18_car_type);
		tvCarLicence = (TextView)findViewById(R.id.tv_v18_licence);
		llDriverLevels = (LinearLayout)findViewById(R.id.ll_v18_levels);
		
		ivCloseDrvier = (ImageView)findViewById(R.id.iv_v11_close_driver);
		// The close button is hidden and gets no listener on this screen.
		ivCloseDrvier.setVisibility(View.INVISIBLE);
		
		rlCancelBooked = (RelativeLayout)findViewById(R.id.rl_v11_cancel_booked);
		// Each clickable view gets its own ViewOnClick, and onClick tells them apart by view id.
		rlCancelBooked.setOnClickListener(new ViewOnClick());
		
		rlDriverPos = (RelativeLayout)findViewById(R.id.rl_v11_driver_pos);
		rlDriverPos.setOnClickListener(new ViewOnClick());
		
		rlDialDriver = (RelativeLayout)findViewById(R.id.rl_v11_dial_driver);
		rlDialDriver.setOnClickListener(new ViewOnClick());
		
		// initData only fills views, so it can run before the map exists; initBMap comes last
		// because the location client it starts leads to onReceiveLocation, which needs mBaiduMap.
		initData();
		initBMap();
	}
	
	private void initBMap()
	{
		//获取地图控件引用  
		baiduMapView = (MapView)findViewById(R.id.bmap_044_ah);  
		baiduMapView.showZoomControls(false);
		baiduMapView.showScaleControl(false);
		
		mBaiduMap = baiduMapView.getMap();						// 得到一个地图的引擎
		
		MapStatus mapStatus = new MapStatus.Builder().zoom(14).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
		mBaiduMap.setMyLocationEnabled(true);					// 地图定位到自己
		mBaiduMap.setOnMapStatusChangeListener(new BMapOnStatusChange());
		
		LocationClientOption option = new LocationClientOption();
		option.setPriority(1);
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Scan span in milliseconds asks for a fix about every 5 seconds, though BMapLocation acts
		// only on the first one.
		option.setScanSpan(5000);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BMapLocation());
		mLocClient.setLocOption(option);
		mLocClient.requestLocation();
		mLocClient.start();
	}
	
	private void initData()
	{
		if (mRoute != null)
		{
			// Status 2 and 3 pick the waiting or arrived text; any other status leaves the
			// description hidden.
			if (mRoute.status == 2) {
				tvRouteDesc.setText(R.string.wait_driver_arrive);
				tvRouteDesc.setVisibility(View.VISIBLE);
				
			}
			else if (mRoute.status == 3) {
				tvRouteDesc.setText(R.string.driver_arrived);
				tvRouteDesc.setVisibility(View.VISIBLE);
			}
			
			tvDriverName.setText(mRoute.driverName);
			tvCarType.setText(mRoute.driverVehicleType);
			tvCarLicence.setText(mRoute.licenceNumber);
			
			// Lights the first driverLevel stars: with five child views and driverLevel 3,
			// children 0 to 2 get the yellow icon and 3 to 4 the gray one; a level of 0 or below
			// leaves all of them gray.
			for (int idx = 0; idx < llDriverLevels.getChildCount(); idx++) 
			{
				ImageView ivStar = (ImageView)llDriverLevels.getChildAt(idx);
				if (idx < mRoute.driverLevel) {
					ivStar.setImageResource(R.drawable.icon_star_yellow_1);
				}
				else {
					ivStar.setImageResource(R.drawable.icon_star_gray_1);
				}
			}
			
			Logs.i("callback", mRoute.driverPhoto);
			// On failure syncFail does nothing, so the photo view keeps the image the layout gave
			// it.
			ImageUtils.getLocalImgPath(mRoute.driverPhoto, "DRIVER_PHOTO", new ImageUtils.SyncImgListener()
			{
				@Override
				public void syncFail()
				{
				}

				@Override
				public void afterSync(String localImgPath)
				{
					ivDriverPhoto.setImageURI(Uri.parse(localImgPath));
				}
			});
		}
	}
	
	private void doBack()
	{
		finish();
		// Called right after finish so the exit uses the left-to-right animation.
		overridePendingTransition(R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
	}
	
	@Override
	public void onBackPressed()
	{
		doBack();
	}
	
	private void doMoveToDriverPos()
	{
		// The pan itself happens in the reply branch of doGetCurrentDirverPos.
		isMoveToDriverPos = true;
		doGetCurrentDirverPos(false, "");
	}
	
	//启动或停止定时获取司机位置
	private void doDrvierPosTimer(boolean isStart)
	{
		if (isStart)
		{
			// The null check keeps a second start from scheduling a second timer.
			if (mDriverPosTimer == null)
			{
				mDriverPosTimer = new Timer();
				mDriverPosTimer.scheduleAtFixedRate(new TimerTask()
				{
					@Override
					public void run()
					{
						// TimerTask runs on the timer's own thread; posting through mHandler moves
						// the request onto the activity's thread.
						mHandler.post(new Runnable() {
							@Override
							public void run()
							{
								doGetCurrentDirverPos(false, "");
							}
						});
					}
					
				}, GET_POS_PERIOD, GET_POS_PERIOD);
			}
		}
		else {
			if (mDriverPosTimer != null) {
				// A cancelled Timer cannot be rescheduled, so the field is cleared and a later
				// start builds a new one.
				mDriverPosTimer.cancel();
				mDriverPosTimer = null;
			}
		}
	}
	
	private void doGetCurrentDirverPos(boolean isCallback, String responseStr)
	{
		if (isCallback) 
		{
			hideProgressDialog();
			// Clearing the busy flag before parsing lets the next tick send again even if the
			// reply is bad.
			isReqDriverPosEnd = true;
			
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData)
				{
					if (status == 0)
					{
						try
						{
							JSONObject joData = new JSONObject(strJsonData);
							// A missing coordinate defaults to -1 (the driver has no fix yet): the
							// marker and the map stay as they are.
							double latitude = joData.optDouble("gps_latitude", -1);
							double longitude = joData.optDouble("gps_longitude", -1);
							if (latitude == -1 || longitude == -1)
							{
								isMoveToDriverPos = false;
								return;
							}
							
							// 标记位置
							if (mMarkCurrentDriver != null)
							{
								// Removes the old marker and any open info window before the new
								// marker is drawn.
								mMarkCurrentDriver.remove();
								mMarkCurrentDriver = null;
								mBaiduMap.hideInfoWindow();
							}
							
							doAddDriverMarker(new LatLng(latitude, longitude));
							
							// 地图移动至司机位置
							if (isMoveToDriverPos)
							{
								// Clearing here keeps the pan one-shot: timer polls move the
								// marker but never the camera.
								isMoveToDriverPos = false;
								
								LatLng ll = new LatLng(latitude,longitude);
				                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				                mBaiduMap.animateMapStatus(u);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else {
						// On an error status the pending pan is dropped and the status message is
						// shown.
						isMoveToDriverPos = false;
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		}
		else {
			// While a request is pending a new call sends nothing, and a tap on the driver button
			// is dropped by clearing the pan flag rather than queued.
			if (isReqDriverPosEnd) 
			{
				isReqDriverPosEnd = false;
				
				// callback routes replies with usage 43 back into this method with isCallback
				// true.
				String[] params = {String.valueOf(mRoute.driverId)};
				YDUtils.doGetCurrentDriverPos(mContext, this, params);
				// Only a requested pan shows the blocking dialog; timer polls run silently.
				if (isMoveToDriverPos) {
					showProgressDialog();
				}
			}
			else {
				if (isMoveToDriverPos) {
					isMoveToDriverPos = false;
				}
			}
		}
	}
	
	@Override
	public void doSureCancel(boolean isNeedCheck)
	{
		// isNeedCheck is not consulted: confirming always starts with the cancel check request.
		doCheckBookingCancel(false, "");
	}
	
	//取消订单检查
	public void doCheckBookingCancel(boolean isCallback, String responseStr)
	{
		if (isCallback)
		{
			hideProgressDialog();
			
			//流程继续执行，真正取消在下个请求
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData)
				{
					// Both 0 and 2 may proceed; an empty msg cancels at once, while a message is
					// shown in CancelHasFeeDialog with this activity as delegate, and no cancel
					// request is sent from here.
					if (status == 0 || status == 2) //可直接取消，或需扣费(2，msg写明费用)
					{
						if (TextUtils.isEmpty(msg)) {
							doCancelOrder(false, "");
						}
						else 
						{
							CancelHasFeeDialog cod = new CancelHasFeeDialog(mContext);
							cod.setCancelable(false);
							cod.setCanceledOnTouchOutside(false);
							cod.setDelegate(RouteBeforeServiceActivity.this);
							cod.setCheckResMessage(msg);
							cod.show();
						}
					}
					else if (status != 2)
					{
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		}
		else 
		{
			// A routeId of zero or less sends nothing and shows no dialog; the reply returns
			// through callback under usage 13.
			if (mRoute.routeId > 0) {
				String[] params = {LoginInfo.passengerID, String.valueOf(mRoute.routeId)};
				YDUtils.doCheckBookingCancel(mContext, this, params);
				showProgressDialog();
			}
		}
	}
	
	//取消订单
	@Override
	public void doCancelOrder(boolean isCallback, String responseStr)
	{
		if (isCallback) 
		{
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int status, String msg, String strJsonData)
				{
					if (status == 0)
					{
						// finish also sets the refresh result for the calling screen.
						Toast.makeText(mContext, "取消预约成功", Toast.LENGTH_SHORT).show();
						finish();		//返回上个页面并刷新
					}
					else if (status == 2)
					{
						// Status 2 shows the server's msg as is and keeps the screen open.
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
					else {
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		}
		else 
		{
			// Same routeId guard as the check; the reply returns through callback under usage 10.
			if (mRoute.routeId > 0) {
				String[] params = {LoginInfo.passengerID, String.valueOf(mRoute.routeId)};
				YDUtils.doCancelOrder(mContext, this, params);
				showProgressDialog();
			}
		}
	}

	//标记司机当前位置
	private void doAddDriverMarker(LatLng llPos)
	{
		// Removing any earlier marker first keeps at most one driver marker on the map.
		if (mMarkCurrentDriver != null)
		{
			mMarkCurrentDriver.remove();
			mMarkCurrentDriver = null;
		}
		
		BitmapDescriptor iconCarPos = BitmapDescriptorFactory.fromResource(R.drawable.car_point);
		mMarkCurrentDriver = CommonUtils.doAddMarker(mBaiduMap, llPos, iconCarPos);
	}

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
			else if (v.getId() == rlCancelBooked.getId()) 
			{
				// Opens the confirm dialog with setIsNeedCheck(true) and this activity as
				// delegate; the doSureCancel override is where the cancel flow starts.
				CancelSureDialog msd = new CancelSureDialog(mContext);
				msd.setCancelable(false);
				msd.setCanceledOnTouchOutside(true);
				msd.setDelegate(RouteBeforeServiceActivity.this);
				msd.setIsNeedCheck(true);
				msd.show();
			}
			else if (v.getId() == rlDialDriver.getId()) 
			{
				// Uses driverPhone from mRoute.
				CommonUtils.dialPhone(mContext, mRoute.driverPhone);
			}
			else if (v.getId() == rlDriverPos.getId())
			{
				doMoveToDriverPos();
			}
		}
	}
	
	
	@Override
	public void callback(Response response)
	{
		Logs.i("callback", "-----" + response.responseStr);
		// Only HTTP 200 is parsed: usage 10, 43 and 13 go to doCancelOrder, doGetCurrentDirverPos
		// and doCheckBookingCancel, and any other usage is ignored.
		if (response.responseCode == HttpURLConnection.HTTP_OK) 
		{
			if (response.usage == 10) {
				doCancelOrder(true, response.responseStr);
			}
			else if (response.usage == 43) {
				doGetCurrentDirverPos(true, response.responseStr);
			}
			else if (response.usage == 13) {
				doCheckBookingCancel(true, response.responseStr);
			}
		}
		else 
		{
			// Any failed request resets both driver-position flags, not only a position request,
			// so the next timer tick can send again.
			isReqDriverPosEnd = true;
			isMoveToDriverPos = false;
			hideProgressDialog();
			Toast.makeText(mContext, R.string.request_failure, Toast.LENGTH_SHORT).show();
		}
	}

	private void showProgressDialog()
	{
		try
		{
			// Created once and reused; it cannot be cancelled by the user, so it stays up until
			// hideProgressDialog.
			if (mProcessDialog == null) {
				mProcessDialog = new RequestProcessDialog(mContext);
				mProcessDialog.setCancelable(false);
				mProcessDialog.setCanceledOnTouchOutside(false);
			}
			mProcessDialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void hideProgressDialog()
	{
		try
		{
			// Does nothing when no dialog has been shown yet or it is already hidden.
			if (mProcessDialog != null && mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Registered in initBMap; all three handlers are empty, so map gestures trigger nothing.
	 */
	private class BMapOnStatusChange implements BaiduMap.OnMapStatusChangeListener
	{

		@Override
		public void onMapStatusChange(MapStatus ms)
		{
			
		}

		@Override
		public void onMapStatusChangeFinish(MapStatus ms)
		{
			
		}

		@Override
		public void onMapStatusChangeStart(MapStatus ms)
		{
			
		}
	}
	
	private class BMapLocation implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) 
		{
			// Null fixes, or fixes arriving before the map view exists, are ignored.
			if (location == null || baiduMapView == null)
				return;
			
			// Acting on the first fix only makes the camera pan to the passenger once and starts
			// the timer once, despite the 5-second scan span.
			if (isFirstLoc) 
			{
				isFirstLoc = false;
				
				// 定位我的位置
				MyLocationData.Builder locBuilder = new MyLocationData.Builder();
				locBuilder.direction(100);
				locBuilder.latitude(location.getLatitude()).longitude(location.getLongitude());
				MyLocationData locData = locBuilder.build();
				mBaiduMap.setMyLocationData(locData);
				
				//移动至我的位置
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
                
                // Polls at once, since the timer's first tick waits a full 15 seconds.
                doGetCurrentDirverPos(false, "");
                doDrvierPosTimer(true);
			}
		}

		/**
		 * POI results are not used on this screen.
		 */
		@Override
		public void onReceivePoi(BDLocation poiLocation)
		{
			
		}
	}
}
