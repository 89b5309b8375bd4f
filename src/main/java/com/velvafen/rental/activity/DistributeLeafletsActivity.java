/*
 * Shows a map centred on the user's first location fix while a booking is being dispatched, with a
 * radar-style scan view and a per-second countdown. A Timer runs MyTimerTask, which hands each
 * tick to the handler. The handler drives the countdown, the booking-status polling and the
 * outcome screens. Server answers arrive in callback, keyed by response usage, and become handler
 * messages or direct UI changes. The fields isScan, isCancle and time are shared by the handler,
 * the click handlers and onDestroy; a push broadcast for this booking triggers an extra status
 * check, and an accepted booking moves on to OrderSucessActivity.
 */
package com.velvafen.rental.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.velvafen.rental.R;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.AddressInfoBean;
import com.velvafen.rental.bean.BookingBean;
import com.velvafen.rental.bean.BookingInfoBean;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.bean.ReceivedJPushInfo;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.radarview.SearchDevicesView;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.CustomToast;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.utils.WidgetUtils;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.BalanceNotEnoughDialog;
import com.velvafen.rental.view.GpsOpenDialog;
import com.velvafen.rental.view.RequestProcessDialog;
import com.velvafen.rental.view.SureCancleOrderDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DistributeLeafletsActivity extends BaseActivity implements
		View.OnClickListener {

	private LocationClient mLocClient;
	/**
	 * Cleared by the first location fix, which is the only one that moves the map.
	 */
	boolean isFirstLoc = true;
	private BaiduMap mBaiduMap;
	private MapView mapview;
	private BDLocation mCurrentLocation;
	private AddressInfoBean mCurrentAddressInfo;
	private RequestProcessDialog mProcessDialog;

	private CustomToast toast;
	private BookingInfoBean mBookingInfo;
	private MyTimerTask task;
	private Timer timer;
	private TextView dada_booking_again_sure, tv_paidan_time, tv_center,
			tv_right;
	private LinearLayout lin_booking_failed, lin_dada_booking;

	/**
	 * Seconds left in the scan; decremented on the timer thread by MyTimerTask and read by the
	 * handler and in callback.
	 */
	private int time;
	/**
	 * Replaced in initview by the app-wide booking; its bookingID goes into every status, timeout
	 * and cancel request, and its bookingParams are resent when the user books again.
	 */
	private BookingBean mbooking = new BookingBean();

	private ImageView img_left;

	private SearchDevicesView dada_scan_view;
	/**
	 * True while the countdown runs; back and the left title button are ignored until it turns
	 * false.
	 */
	private boolean isScan = true;
	/**
	 * Set as soon as the user confirms cancelling, so failure or acceptance answers that arrive
	 * before the cancel reply neither show the failure panel nor open the order screen.
	 */
	private boolean isCancle = false;
	private SureCancleOrderDialog dialog;
	private TextView tv_sure, tv_cancle;

	/**
	 * Created on the thread that builds the activity, so ticks and parse results posted here do
	 * their UI work there rather than on the Timer thread. Codes: 1 tick, 2 booking failed, 3 poll
	 * again, 4 accepted with the booking JSON in obj.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// Tick from MyTimerTask: once the countdown reaches zero the scan ends, the server is told
			// the booking timed out and the failure panel replaces the countdown; otherwise the
			// remaining seconds are shown.
			case 1:
				if (time < 1) {
					isScan = false;
					task.cancel();
					dada_scan_view.setVisibility(View.GONE);
					YDUtils.doTimeOutBooking(DistributeLeafletsActivity.this, DistributeLeafletsActivity.this,
							new String[] { LoginInfo.passengerID, String.valueOf(mbooking.bookingID) });
					showFailed();
				} else {
					tv_paidan_time.setText(time + "秒");
				}
				break;
			case 2:
				task.cancel();
				isScan = false;
				dada_scan_view.setSearching(false);
				dada_scan_view.setVisibility(View.GONE);
				if (!isCancle) {
					showFailed();
				}
				break;
			// Status still pending: the next check is sent at once, so polling runs back to back
			// while answers stay pending and time is not zero.
			case 3:
				doLoopCheckWhenScan();
				break;
			// Booking accepted: same teardown as case 2, then the JSON carried in obj goes to
			// doAfterGotBookingInfo.
			case 4:
				task.cancel();
				isScan = false;
				dada_scan_view.setSearching(false);
				dada_scan_view.setVisibility(View.GONE);
				if (!isCancle) {
				doAfterGotBookingInfo(msg.obj.toString());

				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dada_distributeleaflets_layout);

		YongdaApp.mapActivitys.put("DistributeLeafletsActivity", this);
		registerReceiver(mBookingReceiver, new IntentFilter(YDUtils.MyAction.YD_NOTICE_BOOKED));
		// initview must run first, because it creates the timer and finds the views that
		// initScanTime uses; a status check is then sent at once instead of waiting for a push.
		initview();
		initScanTime();

		doLoopCheckWhenScan();
		initdialog();
	}

	/**
	 * Builds the cancel-confirmation dialog once; its two buttons are routed to onClick, where
	 * tv_sure starts the cancel and tv_cancel only closes the dialog.
	 */
	private void initdialog() {
		dialog = new SureCancleOrderDialog(this){

			@Override
			public void initSetting(Window dialogWindow) {
				tv_sure = (TextView) dialogWindow.findViewById(R.id.tv_sure);
				tv_cancle = (TextView) dialogWindow.findViewById(R.id.tv_cancel);

				tv_sure.setOnClickListener(DistributeLeafletsActivity.this);
				tv_cancle.setOnClickListener(DistributeLeafletsActivity.this);
			}};
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBookingReceiver);
		// After a cancel, an acceptance or the end of the scan nothing is counted down any more;
		// a scan still running keeps its countdown, which times the booking out.
		if (!isScan || isCancle) {
			timer.cancel();
		}
		mLocClient.stop();
	}

	/**
	 * Starts or restarts the scan with the wait time from master data, or 90 seconds when that is
	 * empty; a non-numeric value makes Integer.parseInt throw. Ticks come every second with no
	 * initial delay. Example: with 90 the first tick runs at once and shows 89秒; the 90th tick
	 * brings time to 0 and times the booking out.
	 */
	private void initScanTime() {
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("取消派单");
		// A fresh task is needed on every restart, because a TimerTask that was already scheduled
		// or cancelled cannot be scheduled again; the single timer from initview is reused.
		task = new MyTimerTask();
		String scanTime = PreferenceHelper.getMasterData(false, null)[PreferenceHelper.MasterDataIdx.WAIT_TIME];
		if (TextUtils.isEmpty(scanTime)) {
			scanTime = "90";
		}
		time = Integer.parseInt(scanTime);
		isScan = true;
		dada_scan_view.setVisibility(View.VISIBLE);
		dada_scan_view.setWillNotDraw(false);
		dada_scan_view.setSearching(true);
		timer.schedule(task, 0L, 1000L);
		lin_dada_booking.setVisibility(View.VISIBLE);

	}

	private void initview() {
		toast = new CustomToast(this);
		timer = new Timer();
		mbooking = YongdaApp.mBookBean;
		mapview = (MapView) findViewById(R.id.dada_mapview);

		dada_booking_again_sure = (TextView) findViewById(R.id.dada_booking_again_sure);
		tv_paidan_time = (TextView) findViewById(R.id.tv_paidan_time);
		lin_booking_failed = (LinearLayout) findViewById(R.id.lin_booking_failed);
		lin_dada_booking = (LinearLayout) findViewById(R.id.lin_dada_booking);
		img_left = (ImageView) findViewById(R.id.img_left);
		tv_center = (TextView) findViewById(R.id.tv_center);
		tv_right = (TextView) findViewById(R.id.tv_right);

		tv_center.setText("预约派单");
		dada_booking_again_sure.setOnClickListener(this);
		img_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		dada_scan_view = (SearchDevicesView) findViewById(R.id.dada_scan_view);
		initmap();

	}

	/**
	 * Swaps the countdown panel for the failure panel and hides the cancel-dispatch button, as
	 * there is no pending booking left to cancel.
	 */
	private void showFailed() {
		tv_right.setVisibility(View.GONE);
		lin_dada_booking.setVisibility(View.GONE);
		lin_booking_failed.setVisibility(View.VISIBLE);
	}

	/**
	 * Asks the server for the status of the current booking by passenger and booking ID, with this
	 * activity receiving the answer.
	 */
	private void doLoopCheckWhenScan() {
		String[] params = { LoginInfo.passengerID,
				String.valueOf(mbooking.bookingID) };
		YDUtils.doCheckBookingStatus(this, this, params);
	}

	@Override
	public void onBackPressed() {
		// While scanning, back does nothing, not even closing the screen.
		if (!isScan) {
			finish();
		}
	}

	/**
	 * Consumes the static push flag on every booked broadcast. Only when the pushed booking ID
	 * matches this booking is the ID reset to -1 and a status check sent. Example: push ID 1234
	 * with bookingID 1234 triggers a check; push ID 99 just clears the flag.
	 */
	private void doAfterDriverGotBooking() {
		if (ReceivedJPushInfo.isReceiveNewBooking) {
			ReceivedJPushInfo.isReceiveNewBooking = false;
			if (ReceivedJPushInfo.pushBookingID == mbooking.bookingID) {
				ReceivedJPushInfo.pushBookingID = -1;
				doLoopCheckWhenScan();
			}
		}
	}

	@Override
	public void callback(Response response) {
		super.callback(response);
		// Every server answer closes the progress dialog first. A non-200 answer with usage 54
		// repeats the status check, so a failed request does not end polling.
		hideProgressDialog();
		if (response.responseCode == HttpURLConnection.HTTP_OK) {

			if (response.usage == 54) {

				JsonUtils.parseResJson(response.responseStr,
						new JsonUtils.ParseListener() {

							@Override
							public void afterParse(int status, String msg,
									String strJsonData) {

								// Results are posted to the handler instead of being handled here.
								// Status 3 polls again only while time is not zero, 0 carries the
								// booking JSON to case 4 and 2 goes to case 2. Any other status,
								// or 3 at zero, sends nothing, so polling stops and the countdown
								// tick times the booking out.
								Message message = new Message();

								if (status == 3 && time != 0) {
									message.what = 3;
									handler.sendMessage(message);

								} else if (status == 0) {
									message.what = 4;
									message.obj = strJsonData;
									handler.sendMessage(message);
								} else if (status == 2) {
									message.what = 2;
									handler.sendMessage(message);
								}
							}
						});

			} else if (response.usage == 9) {
				JsonUtils.parseResJson(response.responseStr,
						new JsonUtils.ParseListener() {

							@Override
							public void afterParse(int status, String msg,
									String strJsonData) {
								// The new booking succeeded: its booking_id (Integer.MIN_VALUE if
								// absent) replaces the old ID before polling restarts; a JSON
								// error is swallowed and then no poll is sent.
								if (status == 0) {
									try {
										JSONObject joData = new JSONObject(
												strJsonData);
										mbooking.bookingID = joData.optInt(
												"booking_id", Integer.MIN_VALUE);
										doLoopCheckWhenScan();
									} catch (Exception e) {

									}

								} else  if (status == 2) {
									// Stops the scan started by the book-again click and shows the
									// balance dialog instead of the failure panel.
									task.cancel();
									isScan = false;
									dada_scan_view.setSearching(false);
									dada_scan_view.setVisibility(View.GONE);
									BalanceNotEnoughDialog bned = new BalanceNotEnoughDialog(
											DistributeLeafletsActivity.this);
									bned.setmDelegate(DistributeLeafletsActivity.this);
									bned.setCanceledOnTouchOutside(false);
									bned.show();
									
								} else {
									// Any other status stops the scan, toasts the server message
									// for that status and shows the failure panel again so the
									// user can retry.
									hideProgressDialog();
					                task.cancel();
									isScan = false;
									dada_scan_view.setSearching(false);
									dada_scan_view.setVisibility(View.GONE);
					                YDUtils.toastMsgByStatus(DistributeLeafletsActivity.this, status, msg);
									showFailed();
								}
							}
						});
			} else if (response.usage == 10) {
				JsonUtils.parseResJson(response.responseStr,
						new JsonUtils.ParseListener() {

							@Override
							public void afterParse(int status, String msg,
									String strJsonData) {
								// Cancel succeeded; with isCancle set, onDestroy will also cancel
								// the timer.
								if (status == 0) {
									toast.showToast(getResources().getString(
											R.string.cancel_booking_successfully));
									finish();
									overridePendingTransition(R.anim.trans_right_to_left_in,
											R.anim.trans_right_to_left_out);
								} else {
									// The order was not cancelled, so later status answers are
									// shown again.
									isCancle = false;
									if (LoginInfo.isLoginSuccess) {
										WidgetUtils.showAlertDialog(
												DistributeLeafletsActivity.this,
												msg);
									}
								}
							}
						});
			}
		} else if (response.usage == 54) {
			doLoopCheckWhenScan();
		}
	}

	/**
	 * Packs the parsed booking as a Serializable extra named info inside a bundle named d_bundle
	 * for OrderSucessActivity, then closes this screen so back does not return to the scan.
	 */
	protected void doAfterGotBookingInfo(String strJsonData) {
		JSONObject joData = null;
		try {
			joData = new JSONObject(strJsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mBookingInfo = JsonUtils.parseBookingInfoJson(joData);

		Intent intent = new Intent(this, OrderSucessActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", mBookingInfo);
		intent.putExtra("d_bundle", bundle);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.trans_right_to_left_in,
				R.anim.trans_right_to_left_out);
	}

	/**
	 * Sets up a map at zoom 16 with rotation, tilt and compass off and a custom location icon. It
	 * then starts Baidu location updates in bd09ll coordinates every 5000 ms. The GPS prompt
	 * appears only when GPS is off and cannot be dismissed by back or an outside touch.
	 */
	private void initmap() {

		mapview.showZoomControls(false);
		mapview.showScaleControl(false);
		mBaiduMap = mapview.getMap();
		mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
		mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
		mBaiduMap.getUiSettings().setCompassEnabled(false);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().zoom(16).build()));
		// 图标
		Bitmap lay = BitmapFactory.decodeResource(getResources(),
				R.drawable.dingwei_img);
		mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true,
				BitmapDescriptorFactory.fromBitmap(lay)));
		mBaiduMap.setOnMapClickListener(new BMapOnClick());
		mBaiduMap.setOnMapStatusChangeListener(new BMapOnStatusChange());

		LocationClientOption option = new LocationClientOption();
		option.setPriority(1);
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BMapLocation());
		mLocClient.setLocOption(option);
		mLocClient.requestLocation();
		mLocClient.start();

		// if gps is active
		if (!CommonUtils.isGPSActvie(this)) {
			// prompt user to open gps
			GpsOpenDialog god = new GpsOpenDialog(this);
			god.setCancelable(false);
			god.setCanceledOnTouchOutside(false);
			god.show();
		}
	}

	private class BMapOnClick implements BaiduMap.OnMapClickListener {
		@Override
		public void onMapClick(LatLng latLng) {

		}

		@Override
		public boolean onMapPoiClick(MapPoi mapPoi) {
			return false;
		}
	}

	private class BMapOnStatusChange implements BaiduMap.OnMapStatusChangeListener {

		@Override
		public void onMapStatusChange(MapStatus mapStatus) {

		}

		@Override
		public void onMapStatusChangeFinish(MapStatus mapStatus) {

		}

		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus) {

		}

	}

	private class BMapLocation implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix, or one that arrives with no map view, is dropped.
			if (location != null && mapview != null) {
				mCurrentLocation = location;

				doCurrentGeoCoder();

				if (isFirstLoc) {
					isFirstLoc = false;
					MyLocationData.Builder locBuilder = new MyLocationData.Builder();
					// The heading is fixed at 100 rather than taken from the fix.
					locBuilder.direction(100);
					locBuilder.latitude(location.getLatitude()).longitude(
							location.getLongitude());
					MyLocationData locData = locBuilder.build();
					mBaiduMap.setMyLocationData(locData);
					LatLng ll = new LatLng(location.getLatitude(), location
							.getLongitude());
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
					// Stopping after the first fix means the map is centred once and later
					// movement is not tracked.
					mLocClient.stop();
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private void doCurrentGeoCoder() {
		LatLng ll = new LatLng(mCurrentLocation.getLatitude(),
				mCurrentLocation.getLongitude());
	}

	/**
	 * Runs on the Timer's thread: it decrements time there and posts tick message 1 so the handler
	 * updates the countdown.
	 */
	class MyTimerTask extends TimerTask {
		public void run() {

			time--;
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}

	/**
	 * Resends the stored booking parameters as a new booking and shows the blocking progress
	 * dialog until callback hides it; without a login only a toast is shown.
	 */
	public void doAgainBooking() {
		if (!LoginInfo.isLoginSuccess) {
			toast.showToast(getResources().getString(
					R.string.plea_login_first));
		} else {
			YDUtils.doAddBooking(this, this, mbooking.bookingParams);
			showProgressDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
		    dialog.dismiss();
			break;
		case R.id.tv_sure:
			// Set before the request goes out, so status answers that arrive in the meantime are
			// not acted on; a failed cancel resets it in callback.
			isCancle = true;
			doCancleOrder();
			dialog.dismiss();
			break;
		// The countdown is restarted before the new booking request is sent, so scanning is
		// visible while the request is pending; without a login only the login prompt shows.
		case R.id.dada_booking_again_sure:
			if (LoginInfo.isLoginSuccess) {
				lin_booking_failed.setVisibility(View.GONE);
				initScanTime();
			}
			doAgainBooking();
			break;
		case R.id.img_left:
			// The left title button acts like back: it does nothing while scanning.
			if (!isScan) {
				finish();
				overridePendingTransition(R.anim.trans_left_to_right_in,
						R.anim.trans_left_to_right_out);
			}
			break;
		case R.id.tv_right:
			dialog.show();
			break;
		}

	}

	/**
	 * Builds the dialog lazily and reuses it; the user cannot cancel it, so only
	 * hideProgressDialog closes it.
	 */
	private void showProgressDialog() {
		if (mProcessDialog == null) {
			mProcessDialog = new RequestProcessDialog(this);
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

	/**
	 * Cancels the current booking by passenger and booking ID; the reply is handled under usage 10
	 * in callback.
	 */
	private void doCancleOrder(){
		String[] params = { LoginInfo.passengerID,
				String.valueOf(mbooking.bookingID) };
		YDUtils.doCancelOrder(this, this, params);
		showProgressDialog();

	}
	
	private void doback(){
		finish();
		overridePendingTransition(R.anim.trans_left_to_right_in,
				R.anim.trans_left_to_right_out);

	}
	
	/**
	 * Registered in onCreate for the booked-notice action and unregistered in onDestroy;
	 * exceptions from the check are printed instead of escaping onReceive.
	 */
	private BroadcastReceiver mBookingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			if ("com.yongda.notice.booked".equals(intent.getAction())) {
				try {
					doAfterDriverGotBooking();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

}
