/*
 * Shows a ride under way over a Baidu map: pickup time, a running elapsed-time clock, driver
 * details and rating stars, and buttons to rate the service, favourite the driver or complain. The
 * route comes in as the "ROUTE" extra, and onResume redraws from it through initData; successful
 * actions write back into it so later redraws match. Requests go out through YDUtils and return to
 * callback, which picks a handler by usage code, so each do* handler runs once to send and once to
 * parse. The first location fix centres the map, adds the start marker and starts driver-position
 * polling; finish and onDestroy stop both timers.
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
import com.velvafen.rental.view.RequestProcessDialog;
import com.velvafen.rental.view.ServiceEvaluationDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 020 行程服务中页面
 */
public class RouteInServiceActivity extends BaseActivity implements ServiceEvaluationDialog.EvaluteService{
	
	/**
	 * Set to this activity in init and used as the context for toasts, dialogs and requests.
	 */
	private Context mContext;
	
	private ImageView ivBack;
	// 显示上车时间
	private TextView tvArrivedAfter;
	// 显示服务时长
	private TextView tvTimeUsed;
	
	private ImageView ivDriverPhoto;
	private TextView tvDriverName;
	private TextView tvCarType;
	private TextView tvCarLicence;
	private LinearLayout llDriverLevels;
	
	// 显示司机的服务评分
	private TextView tvServiceLevel;
	private ImageView ivEvalute;
	private RelativeLayout rlEvalute;
	private ImageView ivFavDriver;
	private RelativeLayout rlFavDriver;
	private ImageView ivComplain;
	private RelativeLayout rlComplain;
	
	// 百度地图相关
	private MapView baiduMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	
	/**
	 * Read by the clock, the poll, the click handlers and the reply handlers; its isFav,
	 * isComplained and driverServiceLevel fields are updated after a successful action.
	 */
	private RouteBean mRoute;
	/**
	 * Null means the clock is not running; doDrivingTimer creates one only while this is null, so
	 * repeated starts from onResume reuse the same timer.
	 */
	private Timer mDrivingTimer;
	private Timer mDriverPosTimer;
	/**
	 * Written on the timer's background thread and read in the Runnable posted to mHandler.
	 */
	private String mStrTimePeriod;
	/**
	 * Built during construction on the main thread, so posted Runnables run there and may touch
	 * views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Milliseconds between driver-position polls, 15 seconds.
	 */
	private final int GET_POS_PERIOD = 15000;
	/**
	 * False while a position request is outstanding; the poll skips sending until a reply or any
	 * non-200 response sets it back to true, so requests never overlap.
	 */
	private boolean isReqDriverPosEnd = true;
	/**
	 * The single car marker, replaced on each new driver position.
	 */
	private Marker mMarkCurrentDriver;
	
	private RequestProcessDialog mProcessDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_route_in_service);
		// Registers this screen in the app-wide map under the key "RouteInServiceActivity".
		YongdaApp.mapActivitys.put("RouteInServiceActivity", this);
		
		init();
		
	}
	
	private void init() {
		
		mContext = this;
		mStrTimePeriod = "";
		
		// May be null; initData and doSetRouteInfo then draw nothing from it.
		mRoute = (RouteBean) getIntent().getSerializableExtra("ROUTE");
		
		ivBack = (ImageView) findViewById(R.id.iv_020_back);
		ivBack.setOnClickListener(new ViewOnClick());
		
		tvArrivedAfter = (TextView) findViewById(R.id.tv_020_route_desc);
		tvArrivedAfter.setText("");
		
		tvTimeUsed = (TextView) findViewById(R.id.tv_v25_time_used);
		tvTimeUsed.setText("00:00:00");
		
		ivDriverPhoto = (ImageView) findViewById(R.id.iv_v18_driver_photo);
		tvDriverName = (TextView) findViewById(R.id.tv_v18_driver_name);
		tvCarType = (TextView) findViewById(R.id.tv_v18_car_type);
		tvCarLicence = (TextView) findViewById(R.id.tv_v18_licence);
		llDriverLevels = (LinearLayout) findViewById(R.id.ll_v18_levels);
		
		tvServiceLevel = (TextView) findViewById(R.id.iv_v47_service_level);
		ivEvalute = (ImageView) findViewById(R.id.iv_v47_evalute);
		rlEvalute = (RelativeLayout) findViewById(R.id.rl_v47_evalute_service);
		
		ivFavDriver = (ImageView) findViewById(R.id.iv_v47_fav_driver);
		rlFavDriver = (RelativeLayout) findViewById(R.id.rl_v47_fav_driver);
		rlFavDriver.setOnClickListener(new ViewOnClick());
		
		ivComplain = (ImageView) findViewById(R.id.iv_v47_journey_down);
		rlComplain = (RelativeLayout) findViewById(R.id.rl_v47_journey_down);
		
		// Location starts here; the first fix, not init, adds the start marker and starts position
		// polling.
		initBMap();
		
	}
	
	/**
	 * Runs on every onResume, so it must be repeatable: it re-applies icons and click listeners
	 * from mRoute, and the clock start it triggers is a no-op when already running.
	 */
	private void initData() {
		
		if (mRoute != null) {
			
			doSetRouteInfo();
			
			// A rating above zero means the ride is already rated: for example 4 shows "(4)" with
			// a blue star, and removing the listener stops a second rating.
			if (mRoute.driverServiceLevel > 0) {
				
				tvServiceLevel.setText("("+ mRoute.driverServiceLevel +")");
				tvServiceLevel.setVisibility(View.VISIBLE);
				ivEvalute.setImageResource(R.drawable.icon_star_blue);
				rlEvalute.setOnClickListener(null);
				
			} else {
				
				tvServiceLevel.setText("");
				tvServiceLevel.setVisibility(View.INVISIBLE);
				ivEvalute.setImageResource(R.drawable.icon_star_black);
				rlEvalute.setOnClickListener(new ViewOnClick());
				
			}
			
			// Only 1 shows the blue heart; any other value shows black, although the click handler
			// acts only on 1 or 0.
			if (mRoute.isFav == 1) {
				
				ivFavDriver.setImageResource(R.drawable.icon_heart_blue);
				
			} else {
				
				ivFavDriver.setImageResource(R.drawable.icon_heart_black);
				
			}
			
			// After a complaint the listener is removed, so the complaint screen cannot be opened
			// again for this ride.
			if (mRoute.isComplained == 1) {
				
				ivComplain.setImageResource(R.drawable.icon_complain_blue);
				rlComplain.setOnClickListener(null);
				
			} else {
				
				ivComplain.setImageResource(R.drawable.icon_complain_black);
				rlComplain.setOnClickListener(new ViewOnClick());
				
			}
			
			Logs.i("callback", mRoute.driverPhoto);
			// The photo is fetched into a local file asynchronously; on failure the image view
			// keeps what it had.
			ImageUtils.getLocalImgPath(mRoute.driverPhoto, "DRIVER_PHOTO", new ImageUtils.SyncImgListener() {
				
				@Override
				public void syncFail() {

				}
				
				@Override
				public void afterSync(String localImgPath) {
					ivDriverPhoto.setImageURI(Uri.parse(localImgPath));
				}
			});
			
		}
		
	}
	
	/**
	 * Sets up the map at zoom 14 without zoom or scale controls, then starts a location client
	 * that reports every 5000 ms in bd09ll coordinates; only the first report is used.
	 */
	private void initBMap() {
		
		baiduMapView = (MapView) findViewById(R.id.bmap_020_ah);
		baiduMapView.showZoomControls(false);
		baiduMapView.showScaleControl(false);
		
		// 获取地图控制器
		mBaiduMap = baiduMapView.getMap();
		// 设置地图级别
		mBaiduMap.setMapStatus(MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().zoom(14).build()));
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 添加百度地图事件
		mBaiduMap.setOnMapStatusChangeListener(new BMapOnStatusChange());
		
		// 初始化定位参数
		LocationClientOption option = new LocationClientOption();
		// 设置定位模式
		option.setPriority(1);
		// 打开GPS
		option.setOpenGps(true);
		// 设置坐标系类型
		option.setCoorType("bd09ll");

		// 设置发起定位请求的间隔时间为5000ms
		option.setScanSpan(5000);

		// 初始化LocationClient类
		mLocClient = new LocationClient(this);

		// 定位监听
		mLocClient.registerLocationListener(new BMapLocation());
		// 设置定位参数
		mLocClient.setLocOption(option);

		// 进行定位
		mLocClient.requestLocation();
		// 开始定位
		mLocClient.start();
		
	}
	
	/**
	 * Stops the location client before the map view is destroyed so no fix arrives for a destroyed
	 * map.
	 */
	@Override
	protected void onDestroy() {

		if (mLocClient != null) {
			mLocClient.stop();
		}
		// A screen destroyed without finish() (rotation, or the system reclaiming it) stops its
		// timers here.
		doDrivingTimer(false);
		doDrvierPosTimer(false);

		baiduMapView.onDestroy();
		super.onDestroy();

	}
	
	/**
	 * The result carries RES_FLAG "ROUTES_REFRESH" with code RES_001 and is set before
	 * super.finish so the caller receives it.
	 */
	@Override
	public void finish() {
		
		Intent data = new Intent();
		data.putExtra("RES_FLAG", "ROUTES_REFRESH");
		setResult(RES_001, data);

		super.finish();
		
		doDrivingTimer(false);
		doDrvierPosTimer(false);
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		initData();
		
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
	 * Formats serviceStartTime, a millisecond timestamp, as "yyyy-MM-dd HH:mm" and starts the
	 * clock.
	 */
	private void doSetRouteInfo() {
		
		if (mRoute != null) {
			
			String strServiceStartTime = "上车时间: ";
			strServiceStartTime += CommonUtils.getFormatDate(
					"yyyy-MM-dd HH:mm", 
					new Date(mRoute.serviceStartTime));
			tvArrivedAfter.setText(strServiceStartTime);
			doDrivingTimer(true);
			
			tvDriverName.setText(mRoute.driverName);
			tvCarType.setText(mRoute.driverVehicleType);
			tvCarLicence.setText(mRoute.licenceNumber);
			
			// The loop is bounded by the star views in the layout, not by driverLevel: with 5
			// children and driverLevel 3, stars 0 to 2 turn yellow and 3 to 4 gray. Every child
			// must be an ImageView or the cast fails.
			for (int idx=0; idx<llDriverLevels.getChildCount(); idx++) {
				
				ImageView ivStar = (ImageView) llDriverLevels.getChildAt(idx);
				
				if (idx < mRoute.driverLevel) {
					
					ivStar.setImageResource(R.drawable.icon_star_yellow_1);
					
				} else {
					
					ivStar.setImageResource(R.drawable.icon_star_gray_1);
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * 订单开始计时
	 * @param isStart
	 */
	private void doDrivingTimer(boolean isStart) {
		
		// Ticks at once and then every 1000 ms at a fixed rate, showing time elapsed since
		// serviceStartTime; a start time now or in the future shows "00:00:00".
		if (isStart) {
			
			if (mDrivingTimer == null) {
				
				mDrivingTimer = new Timer();
				mDrivingTimer.scheduleAtFixedRate(new TimerTask() {
					
					@Override
					public void run() {
						
						long nowTime = new Date().getTime();
						
						if ((nowTime - mRoute.serviceStartTime) <= 0) {
							
							mStrTimePeriod = "00:00:00";
							
						} else {

							long period = nowTime - mRoute.serviceStartTime;
							// The elapsed milliseconds, e.g. 3725000 for a ride started that long
							// ago, are turned into the display string by CommonUtils.
							mStrTimePeriod = CommonUtils.getMSToDateString(period);
							
						}
						
						// TimerTask runs off the main thread, so the text update is posted through
						// mHandler.
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
							
								tvTimeUsed.setText(mStrTimePeriod);
								
							}
						});
						
					}
				}, 0, 1000);
				
			}
			
		} else {
			
			// A cancelled java.util.Timer cannot be rescheduled, so the field is cleared and the
			// next start builds a new one.
			if (mDrivingTimer != null) {
				
				mDrivingTimer.cancel();
				mDrivingTimer = null;
				
			}
			
		}
		
	}
	
	/**
	 * The exit animation is set right after finish so the screen slides out left to right.
	 */
	private void doBack() {
		
		finish();
		RouteInServiceActivity.this.overridePendingTransition(
				R.anim.trans_left_to_right_in, 
				R.anim.trans_left_to_right_out);
		
	}
	
	@Override
	public void onBackPressed() {
		
		doBack();
		
	}
	
	/**
	 * One listener class serves every clickable view and dispatches on the clicked view's id.
	 */
	private class ViewOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			closeKeyBoard();
			
			if (v.getId() == ivBack.getId()) {
				
				doBack();
				
			} else if (v.getId() == rlFavDriver.getId()) {
				
				// Favourite toggles: 1 sends a remove request, 0 sends an add request, and any
				// other value does nothing.
				if (mRoute.isFav == 1) {
					
					doRemoveFavDriver(false, "");
					
				} else if (mRoute.isFav == 0) {
					
					doFavorDriver(false, "");
					
				}
				
			} else if (v.getId() == rlEvalute.getId()) {
				
				// The dialog reports back through doEvaluteService, which this class implements
				// for its EvaluteService interface.
				ServiceEvaluationDialog sed = new ServiceEvaluationDialog(mContext);
				sed.setDelegate(RouteInServiceActivity.this);
				sed.setCancelable(true);
				sed.setCanceledOnTouchOutside(true);
				sed.show();
				
			} else if (v.getId() == rlComplain.getId()) {
				
				doComplainDriver();
				
			}
			
		}
		
	}
	
	/**
	 * 调用投诉司机页面
	 */
	private void doComplainDriver() {
		
		// Opened for result with REQ_001; onActivityResult reacts only to the
		// "COMPLAIN_SUCCESSFULLY" flag.
		Intent complainIntent = new Intent(mContext, ComplainDriverActivity.class);
		complainIntent.putExtra("ROUTE", mRoute);
		startActivityForResult(complainIntent, REQ_001);
		overridePendingTransition(
				R.anim.trans_right_to_left_in, 
				R.anim.trans_right_to_left_out);
		
	}
	
	/**
	 * Sends a position request when isCallback is false and one is not already pending; with
	 * isCallback true it parses the reply from callback and moves the car marker.
	 */
	private void doGetCurrentDirverPos(boolean isCallback, String responseStr) {
		
		if (isCallback) {
			
			isReqDriverPosEnd = true;
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				
				@Override
				public void afterParse(int status, String msg,
						String strJsonData) {
					
					if (status == 0) {
						
						try {
							
							JSONObject joData = new JSONObject(strJsonData);
							
							// A missing field falls back to -1 (the driver has no fix yet): the
							// marker stays as it is.
							double latitude = joData.optDouble("gps_latitude", -1);
							double longitude = joData.optDouble("gps_longitude", -1);
							if (latitude == -1 || longitude == -1) {
								return;
							}
							
							// The old marker and any info window are cleared before the new
							// position is drawn.
							if (mMarkCurrentDriver != null) {
								
								mMarkCurrentDriver.remove();
								mMarkCurrentDriver = null;
								// 去掉info window
								mBaiduMap.hideInfoWindow();
								
							}
							
							doAddDriverMarker(new LatLng(latitude, longitude));
							
						} catch (Exception e) {
							
							e.printStackTrace();
							
						}
						
					} else {
						
						YDUtils.toastMsgByStatus(mContext, status, msg);
						
					}
					
				}
			});
			
		} else {
			
			if (isReqDriverPosEnd) {
				
				isReqDriverPosEnd = false;
				// The request carries only the driver id.
				String[] params = {String.valueOf(mRoute.driverId),};
				YDUtils.doGetCurrentDriverPos(mContext, this, params);
				
			}
			
		}
		
	}
	
	/**
	 * Removes any previous car marker first, so at most one car marker is on the map.
	 */
	private void doAddDriverMarker(LatLng llPos) {
		
		if (mMarkCurrentDriver != null) {
			mMarkCurrentDriver.remove();
			mMarkCurrentDriver = null;
		}
		
		BitmapDescriptor iconCarPos = BitmapDescriptorFactory.fromResource(R.drawable.car_point);
		mMarkCurrentDriver = CommonUtils.doAddMarker(mBaiduMap, llPos, iconCarPos);
		
	}
	
	/**
	 * The start marker is not kept in a field; it is added once, from the first location fix.
	 */
	private void doAddStartPosMarker(RouteBean route){
		
		BitmapDescriptor iconStartPos = BitmapDescriptorFactory.fromResource(R.drawable.icon_start_pos);
		LatLng llPos = new LatLng(route.fromLatitude, route.fromLongitude);
		CommonUtils.doAddMarker(mBaiduMap, llPos, iconStartPos);
		
	}
	
	/**
	 * Same start and stop scheme as the clock, but each tick posts to the main thread, so the
	 * request and isReqDriverPosEnd are always handled there; the first poll runs at once.
	 */
	private void doDrvierPosTimer(boolean isStart) {
		
		if (isStart) {
			
			if (mDriverPosTimer == null) {
				
				mDriverPosTimer = new Timer();
				mDriverPosTimer.scheduleAtFixedRate(new TimerTask() {
					
					@Override
					public void run() {
						
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								
								doGetCurrentDirverPos(false, "");
								
							}
						});
						
					}
				}, 0, GET_POS_PERIOD);
				
			}
			
		} else {
			
			if (mDriverPosTimer != null) {
				
				mDriverPosTimer.cancel();
				mDriverPosTimer = null;
				
			}
			
		}
		
	}
	
	private class BMapOnStatusChange implements BaiduMap.OnMapStatusChangeListener {
		
		@Override
		public void onMapStatusChangeStart(MapStatus ms) {
			
		}
		
		@Override
		public void onMapStatusChangeFinish(MapStatus ms) {
			
		}
		
		@Override
		public void onMapStatusChange(MapStatus ms) {
			
		}
		
	}
	
	/**
	 * Cleared by the first usable fix, so later reports every 5000 ms are ignored.
	 */
	private boolean isFirstLoc = true;
	private class BMapLocation implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			
			if (location == null || baiduMapView == null) {
				return;
			}
			
			if ( ! isFirstLoc) {
				return;
			}
			isFirstLoc = false;
			
			MyLocationData.Builder locBuilder = new MyLocationData.Builder();
			// A fixed heading of 100 is used; the fix supplies only latitude and longitude.
			locBuilder.direction(100);
			locBuilder.latitude(location.getLatitude()).longitude(location.getLongitude());
			MyLocationData locData = locBuilder.build();
			mBaiduMap.setMyLocationData(locData);
			
			LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
			
			// Polling starts only here, so no car marker appears until the device gets a first
			// fix.
			doAddStartPosMarker(mRoute);
			doDrvierPosTimer(true);
			
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			
		}
		
	}
	
	/**
	 * Two-phase like the other handlers: the send phase posts tel, driver id and passenger id and
	 * shows the blocking progress dialog; the reply phase hides it and, on status 0, marks the
	 * driver favoured.
	 */
	private void doFavorDriver(boolean isCallback, String responseStr) {
		
		if (isCallback) {
			
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				
				@Override
				public void afterParse(int status, String msg,
						String strJsonData) {
					
					if (status == 0) {
						
						Toast.makeText(mContext, R.string.fav_successfully, Toast.LENGTH_SHORT).show();
						mRoute.isFav = 1;
						ivFavDriver.setImageResource(R.drawable.icon_heart_blue);
						
					} else {
						
						YDUtils.toastMsgByStatus(mContext, status, msg);
						
					}
					
				}
			});
			
		} else {
			
        	if (CommonUtils.isNetWorkActive(mContext, true)) {
				
				String[] params = {
						LoginInfo.tel,
						String.valueOf(mRoute.driverId),
						LoginInfo.passengerID,
				};
				
				YDUtils.doAddFavor(mContext, this, params);
				
				showProgressDialog();
				
			}
			
		}
		
	}
	
	/**
	 * Mirror of doFavorDriver: same parameters, but success sets isFav to 0 and shows the black
	 * heart.
	 */
	private void doRemoveFavDriver(boolean isCallback, String responseStr) {
		
		if (isCallback) {
			
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				
				@Override
				public void afterParse(int status, String msg,
						String strJsonData) {
					
					if (status == 0) {
						
						Toast.makeText(mContext, R.string.remove_fav_successfully, Toast.LENGTH_SHORT).show();
						mRoute.isFav = 0;
						ivFavDriver.setImageResource(R.drawable.icon_heart_black);
						
					} else {
						
						YDUtils.toastMsgByStatus(mContext, status, msg);
						
					}
					
				}
			});
			
		} else {
			
        	if (CommonUtils.isNetWorkActive(mContext, true)) {

        		String[] params = {
        				LoginInfo.tel,
        				String.valueOf(mRoute.driverId),
        				LoginInfo.passengerID,
        		};
        		YDUtils.doRemoveFavorDriver(mContext, this, params);
        		showProgressDialog();
        		
        	}
			
		}
		
	}
	
	/**
	 * The send phase stores starLevel in tvServiceLevel's tag because the reply comes back from
	 * callback with -1 as the level; on status 0 the tag becomes the shown rating and the stored
	 * driverServiceLevel.
	 */
	@Override
	public void doEvaluteService(boolean isCallback, String responseStr, int starLevel) {
		
		if (isCallback) {
			
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				
				@Override
				public void afterParse(int status, String msg,
						String strJsonData) {
					
					if (status == 0) {
						
						Toast.makeText(mContext, R.string.evalute_successfully, Toast.LENGTH_SHORT).show();
						rlEvalute.setOnClickListener(null);
				    	ivEvalute.setImageResource(R.drawable.icon_star_blue);
				    	// The tag holds the boxed int starLevel, which is why it can be cast to
				    	// Integer.
				    	tvServiceLevel.setText("("+ tvServiceLevel.getTag().toString() +")");
				    	mRoute.driverServiceLevel = (Integer) tvServiceLevel.getTag(); // initData (onResume) reads it
				    	tvServiceLevel.setVisibility(View.VISIBLE);
						
					} else {
						
						YDUtils.toastMsgByStatus(mContext, status, msg);
						
					}
					
				}
			});
			
		} else {
			
	    	tvServiceLevel.setTag(starLevel);
			String[] evaluteParam = {
					LoginInfo.passengerID,
					String.valueOf(mRoute.routeId),
					String.valueOf(starLevel),
			};
			// mContext is this activity, so this cast passes the activity itself as the reply
			// receiver.
			YDUtils.doEvaluateService(mContext, (BaseActivity) mContext, evaluteParam);
			
			showProgressDialog();
			
		}
		
	}
	
	/**
	 * Usage codes route replies: 30 add favourite, 29 remove favourite, 35 rating, 43 driver
	 * position; any other code with HTTP 200 is ignored.
	 */
	@Override
	public void callback(Response response) {

		Logs.i("callback","-----"+ response.responseStr);
		
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			
			if (response.usage == 30) {
				
				doFavorDriver(true, response.responseStr);
				
			} else if (response.usage == 29) {
				
				doRemoveFavDriver(true, response.responseStr);
				
			} else if (response.usage == 35) {
				
				doEvaluteService(true, response.responseStr, -1);
				
			} else if (response.usage == 43) {
				
				doGetCurrentDirverPos(true, response.responseStr);
				
			}
			
		} else {
			
			// A failed response of any kind re-enables position polling and hides the progress
			// dialog, whichever request it belonged to.
			isReqDriverPosEnd = true;
			hideProgressDialog();
			Toast.makeText(mContext, R.string.request_failure, Toast.LENGTH_SHORT).show();
			
		}
		
	}
	
	/**
	 * Any request code is accepted; only a result whose RES_FLAG is "COMPLAIN_SUCCESSFULLY"
	 * changes the screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		if (data != null) {
			
			String resFlag = data.getStringExtra("RES_FLAG");
			if ("COMPLAIN_SUCCESSFULLY".equals(resFlag)) {
				mRoute.isComplained = 1; // initData (onResume) reads it
				
				ivComplain.setImageResource(R.drawable.icon_complain_blue);
				rlComplain.setOnClickListener(null);
				
			}
			
		}
		
	}
	
	/**
	 * The dialog is made once and reused; it cannot be cancelled, so the user waits until the
	 * reply handler hides it.
	 */
	private void showProgressDialog() {
		
		if (mProcessDialog == null) {
			
			mProcessDialog = new RequestProcessDialog(mContext);
			mProcessDialog.setCancelable(false);
			mProcessDialog.setCanceledOnTouchOutside(false);
			
		}
		
		mProcessDialog.show();
		
	}
	
	/**
	 * Dismisses only when showing, so a reply handler may call this even if no dialog was ever
	 * shown.
	 */
	private void hideProgressDialog() {
		
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			
			mProcessDialog.dismiss();
			
		}
		
	}
	
}
