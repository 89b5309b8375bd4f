/*
 * Shows a ride that has ended, awaits payment, is paid, failed dispatch or was cancelled, on a
 * Baidu map with its driver, fare and distance. It also lets the passenger favourite the driver,
 * rate the service, complain, or open the bill and the route track. The ride arrives as a
 * RouteBean extra. The first location fix from the location client starts loading: a status-5 ride
 * only gets start and end markers, other statuses request the bill detail, and every status
 * requests the driver's current position. Each server request goes through YDUtils with this
 * activity as receiver, and callback sends each reply by its usage code back into the matching do*
 * method with isCallback true. A successful bill reply starts a driving search whose result draws
 * the route, and replies write their changes into mRoute so initData, run on each onResume,
 * redraws the same icon states.
 */
package com.velvafen.rental.activity.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.velvafen.rental.R;
import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.BillDetailBean;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.bean.RouteBean;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.FileUtils;
import com.velvafen.rental.utils.ImageUtils;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.MyDrivingRouteOverlay;
import com.velvafen.rental.view.RequestProcessDialog;
import com.velvafen.rental.view.ServiceEvaluationDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements ServiceEvaluationDialog.EvaluteService so the rating dialog opened from the star
 * button can use doEvaluteService; network replies reach the overridden callback further down.
 */
public class RouteServicedActivity extends BaseActivity implements ServiceEvaluationDialog.EvaluteService
{
	private Context mContext;
	private MapView baiduMapView;
	private RoutePlanSearch mRoutePlanSearch;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	
	/**
	 * Ride read from the ROUTE extra; replies update its isFav, isComplained and
	 * driverServiceLevel in place, and it is passed on as-is to the bill and complaint screens.
	 */
	private RouteBean mRoute;
	/**
	 * Null until a bill reply with status 0 parses into a bean; its totalPrice and totalDistance
	 * then fill the cost and distance fields.
	 */
	private BillDetailBean mBillDetail;

	private ImageView ivBack;
	private TextView tvRouteStatus, tvTimeUsed;
	private LinearLayout llRouteInfo;
	private LinearLayout llTotalCost, llToatalDistance, llDriverLevels;
	private TextView tvCost, tvDistance;
	private RequestProcessDialog mProcessDialog;

	/**
	 * Status of the last bill reply, -1 before any reply; the distance row checks it for 1 or 2 to
	 * toast mBillToast instead of requesting the route track.
	 */
	private int mBillStatus = -1;
	private String mBillToast = "";

	private ImageView ivDriverPhoto, ivFavDriver, ivComplain, ivEvalute;
	private TextView tvDriverName, tvCarType, tvCarLicence;
	/**
	 * Kept so each new position reply can remove the previous car marker before placing the next
	 * one.
	 */
	private Marker mMarkCurrentDriver;//司机当前位置
	private TextView tvServiceLevel;
	private RelativeLayout rlFavDriver, rlComplain, rlEvalute;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_serviced);
		YongdaApp.mapActivitys.put("RouteServicedActivity", this);
		init();
	}

	// 初始化界面控件
	private void init()
	{
		mContext = this;
		// init reads mRoute.status straight away, so the activity expects a ROUTE extra to be
		// present.
		mRoute = (RouteBean) getIntent().getSerializableExtra("ROUTE");

		ivBack = (ImageView) findViewById(R.id.iv_021_back);
		ivBack.setOnClickListener(new ViewOnClick());
		
		tvRouteStatus = (TextView) findViewById(R.id.tv_021_route_desc);
		// Status codes 5 to 9 map to service ended, awaiting payment, paid, dispatch failed and
		// cancelled; any other status leaves the label's layout text.
		if(mRoute.status == 5)
		{
			tvRouteStatus.setText("服务结束");
		}else if(mRoute.status == 6)
		{
			tvRouteStatus.setText("等待支付");
		}else if(mRoute.status == 7)
		{
			tvRouteStatus.setText("支付完成");
		}else if(mRoute.status == 8)
		{
			tvRouteStatus.setText("派单失败");
		}else if(mRoute.status == 9)
		{
			tvRouteStatus.setText("已取消");
		}
		tvTimeUsed = (TextView) findViewById(R.id.tv_v25_time_used);
		llRouteInfo = (LinearLayout) findViewById(R.id.ll_021_info);
		// The cost and distance block stays hidden until a bill reply parses into a non-null
		// BillDetailBean.
		llRouteInfo.setVisibility(View.GONE);
		llTotalCost = (LinearLayout) findViewById(R.id.ll_021_cost);
		tvCost = (TextView) findViewById(R.id.tv_021_cost);
		tvDistance = (TextView) findViewById(R.id.tv_021_distance);
		llToatalDistance = (LinearLayout) findViewById(R.id.ll_021_distance);
		// The distance row is clickable from the start, while the cost row gets its listener only
		// once bill detail exists.
		llToatalDistance.setOnClickListener(new ViewOnClick());
		//司机信息
		ivDriverPhoto = (ImageView) findViewById(R.id.iv_v18_driver_photo);
		tvDriverName = (TextView) findViewById(R.id.tv_v18_driver_name);
		tvCarType = (TextView) findViewById(R.id.tv_v18_car_type);
		tvCarLicence = (TextView) findViewById(R.id.tv_v18_licence);
		llDriverLevels = (LinearLayout) findViewById(R.id.ll_v18_levels);
		//五角星
		tvServiceLevel = (TextView) findViewById(R.id.iv_v47_service_level);
		ivEvalute = (ImageView) findViewById(R.id.iv_v47_evalute);
		rlEvalute = (RelativeLayout) findViewById(R.id.rl_v47_evalute_service);
		ivFavDriver = (ImageView) findViewById(R.id.iv_v47_fav_driver);
		rlFavDriver = (RelativeLayout) findViewById(R.id.rl_v47_fav_driver);
		rlFavDriver.setOnClickListener(new ViewOnClick());
		ivComplain = (ImageView) findViewById(R.id.iv_v47_journey_down);
		rlComplain = (RelativeLayout) findViewById(R.id.rl_v47_journey_down);

		// initBMap runs last because it starts the location client, whose first fix writes into
		// the views bound above.
		initBMap();
	}
	
	//初始化百度地图API
	private void initBMap()
	{
		baiduMapView = (MapView) findViewById(R.id.bmap_021_ah);
		baiduMapView.showZoomControls(false);
		baiduMapView.showScaleControl(false);
		mBaiduMap = baiduMapView.getMap();
		//地图初始化
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16.0F).build()));
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		//设置地图状态变化监听
		mBaiduMap.setOnMapStatusChangeListener(new BMapOnStatusChange());
		
		// GPS on, bd09ll coordinates and a 5000 ms scan span, so fixes keep arriving every five
		// seconds, although BMapLocation acts only on the first one.
		LocationClientOption option = new LocationClientOption();
		option.setPriority(1);
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		//初始化定位对象
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BMapLocation());
		mLocClient.setLocOption(option);
		mLocClient.requestLocation();
		mLocClient.start();
		
		//初始化百度路径规划对象
		mRoutePlanSearch = RoutePlanSearch.newInstance();
		// Driving search results come back to BMapRoutePlanSearch, which passes them to
		// doRoutePlan with isAfterPlanned true.
		mRoutePlanSearch.setOnGetRoutePlanResultListener(new BMapRoutePlanSearch());
	}

	// 初始化界面数据
	private void initData()
	{
		// Runs on every onResume, so the icons follow mRoute as changed by earlier replies or by
		// the complaint screen's result. A positive driverServiceLevel means the ride is already
		// rated: the number is shown and the tap disabled. Zero or less shows a black star and
		// opens the rating dialog on tap.
		if(mRoute != null)
		{
			if(mRoute.driverServiceLevel > 0)
			{
				tvServiceLevel.setText("(" + mRoute.driverServiceLevel + ")");
				tvServiceLevel.setVisibility(View.VISIBLE);
				ivEvalute.setImageResource(R.drawable.icon_star_blue);
				rlEvalute.setOnClickListener(null);
			}else
			{
				tvServiceLevel.setText("");
				tvServiceLevel.setVisibility(View.INVISIBLE);
				ivEvalute.setImageResource(R.drawable.icon_star_black);
				rlEvalute.setOnClickListener(new ViewOnClick());
			}
			
			if(mRoute.isFav==1)
			{
				ivFavDriver.setImageResource(R.drawable.icon_heart_blue);
			}else
			{
				ivFavDriver.setImageResource(R.drawable.icon_heart_black);
			}
			
			// A complained ride shows the blue icon with no tap action; otherwise tapping opens
			// the complaint screen.
			if(mRoute.isComplained == 1)
			{
				ivComplain.setImageResource(R.drawable.icon_complain_blue);
				rlComplain.setOnClickListener(null);
			}else
			{
				ivComplain.setImageResource(R.drawable.icon_complain_black);
				rlComplain.setOnClickListener(new ViewOnClick());
			}
			// The photo is fetched through ImageUtils under the DRIVER_PHOTO key and set from the
			// local path it reports; a failed sync leaves the image view unchanged.
			Logs.i("callback", mRoute.driverPhoto);
			//获取司机头像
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
     * 释放地图控件资源，在onDestroy方法中调用
     */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(mLocClient != null)
		{
			mLocClient.stop();
		}
		baiduMapView.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// initData relies on views bound in init, which onCreate runs before the first onResume.
		initData();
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
	
	//设置路单信息
	private void doSetRouteInfo(boolean isCallBack)
	{
		// With isCallBack true it fills cost and distance from mBillDetail and lets the cost row
		// open the bill screen. With false it is the first-fix entry point that starts loading
		// everything else.
		if(isCallBack)
		{
			if(mBillDetail == null)
			{
				tvCost.setText("0.0");
				tvDistance.setText("0.0");
				llTotalCost.setOnClickListener(null);
			}else
			{
				tvCost.setText(String.valueOf(mBillDetail.totalPrice));
				llTotalCost.setOnClickListener(new ViewOnClick());
				tvDistance.setText(String.valueOf(mBillDetail.totalDistance));
			}
		}else
		{
			// A status-5 ride only gets start and end markers; every other status requests the
			// bill detail, whose reply later triggers route planning.
			if(this.mRoute.status == 5)
			{
				doAddStartEndPosMarker(mRoute);
			}else
			{
				doGetBillDetail(false, "");
			}
			tvTimeUsed.setText(CommonUtils.getFormatTimeLen(this.mRoute.serviceEndTime-this.mRoute.serviceStartTime));
			// doSetDriverInfo also sends the driver position request, so the car marker appears
			// once that reply arrives.
			doSetDriverInfo();
		}
	}
	//设置司机信息
	private void doSetDriverInfo()
	{
		if(this.mRoute != null)
		{
			tvDriverName.setText(this.mRoute.driverName);
			tvCarType.setText(this.mRoute.driverVehicleType);
			tvCarLicence.setText(this.mRoute.licenceNumber);
			// Lights the first driverLevel stars: with five child views and driverLevel 3,
			// children 0 to 2 turn yellow and 3 to 4 gray, and a level above the child count
			// lights them all. Every child of this layout must be an ImageView because of the
			// cast.
			for(int idx=0;idx<llDriverLevels.getChildCount();idx++)
			{
				ImageView ivStar = (ImageView) llDriverLevels.getChildAt(idx);
				if(idx<this.mRoute.driverLevel)
				{
					ivStar.setImageResource(R.drawable.icon_star_yellow_1);
				}else
				{
					ivStar.setImageResource(R.drawable.icon_star_gray_1);
				}
			}
			//获取司机当前位置
			doGetCurrentDirverPos(false,"");
		}
    }

	//返回当前窗口
	private void doBack()
	{
		// finish is overridden to set the refresh result, so both the back arrow and the system
		// back key report it before the slide-out animation is applied.
		this.finish();
		boolean isNet=CommonUtils.isNetWorkActive(mContext);
		FileUtils.LogData("网络连接"+isNet+"  "+CommonUtils.getDateToString(System.currentTimeMillis())+"电话："+LoginInfo.tel+"乘客的ID："+LoginInfo.passengerID+"行数:590 方法名:finish()",true);
		this.overridePendingTransition(R.anim.trans_left_to_right_in,
				R.anim.trans_left_to_right_out);
	}

	// 实现系统默认返回按钮的点击事件
	@Override
	public void onBackPressed()
	{
    	doBack();
    }

	@Override
	public void finish()
	{
		// Every close hands RES_001 with RES_FLAG set to ROUTES_REFRESH to the calling activity.
		Intent data = new Intent();
		data.putExtra("RES_FLAG", "ROUTES_REFRESH");
		this.setResult(RES_001, data);
		super.finish();
	}
	
	private void doShowBillDetail()
	{
		// The bill screen receives the same RouteBean that this activity was opened with.
		Intent billDetailIntent = new Intent(mContext, BillDetailActivity.class);
		billDetailIntent.putExtra("ROUTE", this.mRoute);
		startActivity(billDetailIntent);
	}
	
	//获取当前司机位置
	private void doGetCurrentDirverPos(boolean isCallback, String responseStr)
	{
		// Request and reply share this method: false sends the driver id through YDUtils, and true
		// parses the reply that callback delivers for usage 43.
		if(isCallback)
		{
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener()
			{
				@Override
				public void afterParse(int status, String msg, String strJsonData)
				{
					if(status == 0)
					{
						try
						{
							JSONObject joData = new JSONObject(strJsonData);
							// Missing coordinates default to -1 (the driver has no fix yet): the
							// marker stays as it is.
							double latitude = joData.optDouble("gps_latitude", -1);
							double longitude = joData.optDouble("gps_longitude", -1);
							if(latitude == -1 || longitude == -1)
							{
								return;
							}
							// The old car marker is removed and any open info window hidden before
							// the new marker is added, so at most one car marker from these
							// replies is on the map.
							if(mMarkCurrentDriver != null)
							{
								mMarkCurrentDriver.remove();
								mMarkCurrentDriver = null;
								mBaiduMap.hideInfoWindow();
							}
							doAddDriverMarker(new LatLng(latitude, longitude));
						}catch (Exception e)
						{
							e.printStackTrace();
						}
					}else
					{
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		}else
		{
			String[] params = {String.valueOf(this.mRoute.driverId)};
			YDUtils.doGetCurrentDriverPos(mContext, this, params);
		}
	}
	
	//添加当前司机位置标记
	private void doAddDriverMarker(LatLng llPos)
	{
		BitmapDescriptor iconCarPos = BitmapDescriptorFactory.fromResource(R.drawable.car_point);
		// The marker returned by CommonUtils is stored so the next position reply can remove it.
		mMarkCurrentDriver = CommonUtils.doAddMarker(mBaiduMap, llPos, iconCarPos);
	}
	//添加起点、终点标记
	private void doAddStartEndPosMarker(RouteBean route)
	{
		// Start and end markers are not stored, so they stay on the map for the life of the
		// activity.
		BitmapDescriptor iconStartPos = BitmapDescriptorFactory.fromResource(R.drawable.icon_start_pos);
		LatLng llStartPos = new LatLng(route.fromLatitude, route.fromLongitude);
		CommonUtils.doAddMarker(mBaiduMap, llStartPos, iconStartPos);

		BitmapDescriptor iconEndPos = BitmapDescriptorFactory.fromResource(R.drawable.icon_finish_pos);
		LatLng llEndPos = new LatLng(route.toLatitude, route.toLongitude);
		CommonUtils.doAddMarker(mBaiduMap, llEndPos, iconEndPos);
	}

	// 获取计费详情
	private void doGetBillDetail(boolean isCallback, String responseStr)
	{
		if(isCallback)
		{
			// The dialog is hidden before parsing, so it closes whatever status the reply carries.
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener()
			{
				@Override
				public void afterParse(int status, String msg, String strJsonData)
				{
					// Status and message are saved before branching so a later tap on the distance
					// row can report a bill still running (status 1 or 2).
					mBillStatus = status;
					mBillToast = msg;
					if(status == 0)
					{
						try
						{
							JSONObject joData = new JSONObject(strJsonData);
							mBillDetail = JsonUtils.parseBillDetailJson(joData);
							if(mBillDetail != null)
							{
								doSetRouteInfo(true);
								llRouteInfo.setVisibility(View.VISIBLE);
							}
							// Route planning starts whenever the status is 0 and parsing does not
							// throw, even when parseBillDetailJson returns null.
							doRoutePlan(false, null);
						}catch (Exception e)
						{
							e.printStackTrace();
						}
					}else if(status == 2)
					{
						// Status 2 replaces the ride status label with the server's message
						// instead of showing a toast.
						tvRouteStatus.setText(msg);
					}else
					{
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		}else
		{
			// Sends passenger id and route id; the progress dialog stays up until the reply or a
			// failed request hides it.
			String[] params = {LoginInfo.passengerID, String.valueOf(this.mRoute.routeId)};
			YDUtils.doBillingDetail(mContext, this, params);
			showProgressDialog();
		}
	}
	//收藏司机
	private void doFavorDriver(boolean isCallback, String responseStr)
	{
		// The reply path (usage 30) sets mRoute.isFav to 1 so initData keeps the blue heart on
		// later resumes; a failed reply is toasted and logged together with the network state.
		if(isCallback)
		{
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener()
			{
				@Override
				public void afterParse(int status, String msg, String strJsonData)
				{
					if(status == 0)
					{
						Toast.makeText(mContext, R.string.fav_successfully, Toast.LENGTH_SHORT).show();
						mRoute.isFav = 1;
						ivFavDriver.setImageResource(R.drawable.icon_heart_blue);
					}else
					{
						YDUtils.toastMsgByStatus(mContext, status, msg);
						boolean isNet=CommonUtils.isNetWorkActive(mContext);
						FileUtils.LogData("网络连接"+isNet+"  "+CommonUtils.getDateToString(System.currentTimeMillis())+"电话："+LoginInfo.tel+"乘客的ID："+LoginInfo.passengerID+" 乘客的ID："+mRoute.driverId+"行数:775 方法名:doFavorDriver",true);
					}
				}
			});
		}else
		{
			// With true passed, isNetWorkActive gates the request: when it returns false nothing
			// is sent and no dialog is shown.
			if(CommonUtils.isNetWorkActive(mContext, true))
			{
				String[] params = {LoginInfo.tel, String.valueOf(this.mRoute.driverId),LoginInfo.passengerID};
				FileUtils.LogData(CommonUtils.getDateToString(System.currentTimeMillis())+"电话："+LoginInfo.tel+"乘客的ID："+LoginInfo.passengerID+" 司机的ID："+this.mRoute.driverId+"行数:788 方法名:doFavorDriver",true);
				YDUtils.doAddFavor(mContext, this, params);
				showProgressDialog();
			}
		}
	}

	//取消收藏司机
	
		private void doRemoveFavDriver(boolean isCallback, String responseStr)
		{
			// Mirror of doFavorDriver for usage 29: success sets isFav to 0 and turns the heart
			// black.
			if(isCallback)
			{
				hideProgressDialog();
				JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener()
				{
					@Override
					public void afterParse(int status, String msg, String strJsonData)
					{
						if(status == 0)
						{
							Toast.makeText(mContext, R.string.remove_fav_successfully, Toast.LENGTH_SHORT).show();
							mRoute.isFav = 0;
							ivFavDriver.setImageResource(R.drawable.icon_heart_black);
						}else
						{
							YDUtils.toastMsgByStatus(mContext, status, msg);
							boolean isNet=CommonUtils.isNetWorkActive(mContext);
							FileUtils.LogData("网络连接:"+isNet+"  "+CommonUtils.getDateToString(System.currentTimeMillis())+"电话："+LoginInfo.tel+"乘客的ID："+LoginInfo.passengerID+" 乘客的ID："+mRoute.driverId+"行数:826 方法名:doRemoveFavDriver",true);
						}
					}
				});
			}else
			{
				if(CommonUtils.isNetWorkActive(mContext, true))
				{
					String[] params = {LoginInfo.tel, String.valueOf(this.mRoute.driverId),LoginInfo.passengerID};
					CommonUtils.isNetWorkActive(mContext);
					FileUtils.LogData(CommonUtils.getDateToString(System.currentTimeMillis())+"电话："+LoginInfo.tel+"乘客的ID："+LoginInfo.passengerID+" 司机的ID："+this.mRoute.driverId+" 行数:839 方法名:doRemoveFavDriver",true);
					YDUtils.doRemoveFavorDriver(mContext, this, params); 
					showProgressDialog();
				}
			}
		}

	@Override
	public void doEvaluteService(boolean isCallback, String responseStr, int starLevel)
	{
		// The reply path, reached from callback with usage 35, gets starLevel -1 and reads the
		// chosen level back from the tag set by the request path, so a reply must follow a request
		// made by this instance.
		if(isCallback)
		{
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener()
			{
				@Override
				public void afterParse(int status, String msg, String strJsonData)
				{
					if(status == 0)
					{
						Toast.makeText(mContext, R.string.evalute_successfully, Toast.LENGTH_SHORT).show();
						rlEvalute.setOnClickListener(null);//服务评分完成后，取消服务评价按钮的单击事件
						ivEvalute.setImageResource(R.drawable.icon_star_blue);
						// The tag holds the Integer stored when the request was sent; for a rating
						// of 4 the label reads "(4)".
						tvServiceLevel.setText("(" + tvServiceLevel.getTag().toString() + ")");
						mRoute.driverServiceLevel = (Integer) tvServiceLevel.getTag(); // initData (onResume) reads it
						tvServiceLevel.setVisibility(View.VISIBLE);
					}else
					{
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
			});
		}else
		{
			// The level is kept in the view's tag because the reply arrives without it.
			tvServiceLevel.setTag(starLevel);
			String[] params = {LoginInfo.passengerID, String.valueOf(this.mRoute.routeId), String.valueOf(starLevel)};
			// mContext is this activity, so the reply comes back through this activity's callback.
			YDUtils.doEvaluateService(mContext, (BaseActivity) mContext, params);
			showProgressDialog();
		}
	}
	
	private void doComplainDriver()
	{
		Intent complainIntent = new Intent(mContext, ComplainDriverActivity.class);
		complainIntent.putExtra("ROUTE", this.mRoute);
		// Started with REQ_001; onActivityResult looks for COMPLAIN_SUCCESSFULLY in RES_FLAG when
		// the complaint screen returns.
		this.startActivityForResult(complainIntent, REQ_001);
		this.overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
	}
	
	private void doGetRouteTrack(boolean isCallback, String responseStr)
	{
		// The reply (usage 50) opens RouteTrackActivity with route_url; an empty or missing URL
		// shows a toast instead.
		if(isCallback)
		{
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener()
			{
				@Override
				public void afterParse(int status, String msg, String strJsonData)
				{
					if(status == 0)
					{
						try
						{
							String routeTrackUrl = new JSONObject(strJsonData).optString("route_url", "");
							if(!CommonUtils.isEmpty(routeTrackUrl))
							{
								Intent routTrackIntent = new Intent(mContext, RouteTrackActivity.class);
								routTrackIntent.putExtra("ROUTE_TRACK_URL", routeTrackUrl);
								startActivity(routTrackIntent);
							}else
							{
								Toast.makeText(mContext, R.string.no_route_track_found, Toast.LENGTH_SHORT).show();
							}
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}else
					{
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
				}
				
			});
		}else
		{
			if(CommonUtils.isNetWorkActive(mContext, true))
			{
				String[] params = {LoginInfo.passengerID, String.valueOf(this.mRoute.routeId)};
				YDUtils.doGetRoutePic(mContext, this, params);
				showProgressDialog();
			}
		}
	}
	
	/**
	 * With isAfterPlanned false it builds a driving search from the ride's from and to
	 * coordinates. With true it draws only the first returned route line and zooms the map to fit
	 * it.
	 */
	private void doRoutePlan(boolean isAfterPlanned, DrivingRouteResult drivingResult)
	{
		if(isAfterPlanned)
		{
			if(drivingResult!=null && drivingResult.error == SearchResult.ERRORNO.NO_ERROR)
			{
				List<DrivingRouteLine> listRouteLines = drivingResult.getRouteLines();
				if(listRouteLines!=null && listRouteLines.size()!=0 && mBaiduMap!=null)
				{
					DrivingRouteLine drivingRouteLine = listRouteLines.get(0);
					//标记路线
					if (drivingResult.error == SearchResult.ERRORNO.NO_ERROR)
					{
						try
						{
							//创建驾车路线覆盖物
							DrivingRouteOverlay drivingRouteOverLay = new MyDrivingRouteOverlay(mBaiduMap, false);
							drivingRouteOverLay.setData(drivingRouteLine);// 设置一条驾车路线方案
							drivingRouteOverLay.addToMap();// 添加驾车路线的Overlay到地图
							drivingRouteOverLay.zoomToSpan();// 放大驾车路线到全图视野
						}catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}else
		{
			if(this.mRoute!=null)
			{
				LatLng llFrom = new LatLng(this.mRoute.fromLatitude, this.mRoute.fromLongitude);
				LatLng llTo = new LatLng(this.mRoute.toLatitude, this.mRoute.toLongitude);
				// Both plan nodes must be non-null for a search to be sent, otherwise no route is
				// drawn; the driving policy comes from YDUtils based on bookingType.
				PlanNode[] planNodes = YDUtils.getPlanNodes(llFrom, llTo);

				if(planNodes[0] != null && planNodes[1] != null)
				{
					DrivingRoutePlanOption drpo = new DrivingRoutePlanOption();
					drpo.from(planNodes[0]);
					drpo.to(planNodes[1]);
					drpo.policy(YDUtils.getDrivingPolicy(this.mRoute.bookingType));
					mRoutePlanSearch.drivingSearch(drpo);
				}
			}
		}
	}

	@Override
	public void callback(Response response)
	{
		Logs.i("callback", "-----" + response.responseStr);
		// On HTTP 200 the usage code picks the handler: 30 favour, 35 rating, 50 route track, 11
		// bill detail, 43 driver position, 29 remove favour. Any non-200 reply hides the dialog
		// and shows one generic failure toast, whatever request it answered.
		if(response.responseCode == HttpURLConnection.HTTP_OK)
		{
			if(response.usage == 30)
			{
				doFavorDriver(true, response.responseStr);
			}else if(response.usage == 35)
			{
				doEvaluteService(true, response.responseStr, -1);
			}else if(response.usage == 50)
			{
				doGetRouteTrack(true, response.responseStr);
			}else if(response.usage == 11)// 计费详情
			{
				doGetBillDetail(true, response.responseStr);
			}else if(response.usage == 43)//获取当前司机位置
			{
				doGetCurrentDirverPos(true, response.responseStr);
			}else if(response.usage == 29)//取消收藏司机
			{
				doRemoveFavDriver(true, response.responseStr);
			}
		}else
		{
			hideProgressDialog();
			Toast.makeText(mContext, R.string.request_failure, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request and result codes are not checked; only a COMPLAIN_SUCCESSFULLY flag changes
		// state, marking the ride complained and disabling the complaint tap.
		if(data != null)
		{
			String resFlag = data.getStringExtra("RES_FLAG");
			if("COMPLAIN_SUCCESSFULLY".equals(resFlag))
			{
				mRoute.isComplained = 1; // initData (onResume) reads it
				this.ivComplain.setImageResource(R.drawable.icon_complain_blue);
				this.rlComplain.setOnClickListener(null);
			}
		}

	}
	private void showProgressDialog()
	{
		// Created on first use and reused afterwards; back presses and outside touches cannot
		// dismiss it, so only a reply or failure closes it.
		if(mProcessDialog == null)
		{
			mProcessDialog = new RequestProcessDialog(mContext);
			mProcessDialog.setCancelable(false);
			mProcessDialog.setCanceledOnTouchOutside(false);
		}
		mProcessDialog.show();
	}

	private void hideProgressDialog()
	{
		// Can be called when no dialog exists or is showing.
		if(mProcessDialog != null && mProcessDialog.isShowing())
		{
			mProcessDialog.dismiss();
		}
	}
	
	private class ViewOnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			closeKeyBoard();
			// Views are matched by id against the bound fields; one listener class serves the back
			// arrow, cost, favourite, rating, complaint and distance taps.
			if(v.getId() == ivBack.getId())
			{
				doBack();
			}else if(v.getId() == llTotalCost.getId())
			{
				doShowBillDetail();
			}else if(v.getId()== rlFavDriver.getId())
			{
				System.out.println("收藏司机===================");
				// isFav values other than 0 and 1 make the tap do nothing.
				if(mRoute.isFav == 1)
				{
					doRemoveFavDriver(false, "");
				}else if(mRoute.isFav == 0)
				{
					doFavorDriver(false, "");
				}
			}else if(v.getId() == rlEvalute.getId())
			{
				ServiceEvaluationDialog sed = new ServiceEvaluationDialog(mContext);
				// This activity becomes the dialog's delegate through the EvaluteService interface
				// it implements.
				sed.setDelegate(RouteServicedActivity.this);
				sed.setCancelable(true);
				sed.setCanceledOnTouchOutside(true);
				sed.show();
			}else if(v.getId() == rlComplain.getId())
			{
				doComplainDriver();
			}else if(v.getId() == llToatalDistance.getId())
			{
				// mBillStatus starts at -1, so before any bill reply this tap requests the route
				// track.
				if(mBillStatus==1 || mBillStatus==2)//开始计费、正在计费
				{
					Toast.makeText(mContext, mBillToast, Toast.LENGTH_SHORT).show();
				}else
				{
					doGetRouteTrack(false, "");
				}
			}
		}
	}
	
	/**
	 * All three handlers are empty; the listener is registered in initBMap but reacts to no map
	 * movement.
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
	
	/**
	 * Only driving results are used; the transit and walking callbacks do nothing.
	 */
	private class BMapRoutePlanSearch implements OnGetRoutePlanResultListener
	{

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult drivingResult)
		{
			doRoutePlan(true, drivingResult);
		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult transitResult)
		{
		}

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult walkingResult)
		{
		}
		
	}

	/**
     * 定位SDK监听函数
     */
	//实现BDLocationListener接口, BDLocationListener为结果监听接口，异步获取定位结果
	private boolean isFirstLoc = true;;
	/**
	 * Acts only on the first non-null fix: isFirstLoc turns false, the location dot is set with a
	 * fixed direction of 100, the map pans there, and doSetRouteInfo(false) starts data loading.
	 * Later fixes from the scan return at once.
	 */
	private class BMapLocation implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// map view 销毁后不在处理新接收的位置
			if(location == null || baiduMapView == null || !isFirstLoc)
			{
				return;
			}
			isFirstLoc = false;
			MyLocationData.Builder locBuilder = new MyLocationData.Builder();
			//设置定位数据的方向信息。direction 方向信息，范围：0~360
			locBuilder.direction(100);
			//设置定位数据纬度信息
			locBuilder.latitude(location.getLatitude()).longitude(location.getLongitude());
			
			MyLocationData locData = locBuilder.build();
			//设置定位数据
			mBaiduMap.setMyLocationData(locData);
			
			// The same coordinates that feed the location dot are used to centre the map.
			LatLng ll= new LatLng(location.getLatitude(), location.getLongitude());  
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
			
			//获取初始化数据
			doSetRouteInfo(false);
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation)
		{
		}
	}
}
