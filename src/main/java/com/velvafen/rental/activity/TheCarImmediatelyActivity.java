/*
 * Builds a ride order on one screen: each choice (addresses, time, vehicle, passenger, coupon,
 * payment) is written into the shared booking bean and shown in its text view. Any change to
 * either address or to the time starts a driving-route search. The route's distance and duration
 * feed a fare-estimate request, and the returned budgets are matched against the chosen vehicle
 * type. One callback method routes every server response by its usage code, and a separate
 * listener supplies the user's position once. Submitting checks the bean, packs its fields into a
 * positional parameter array and, when the server accepts, moves on to the dispatch screen.
 */
package com.velvafen.rental.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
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
import com.velvafen.rental.activity.personal.CouponActivity;
import com.velvafen.rental.adapter.HistoryAddrAdapter;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.AddressInfoBean;
import com.velvafen.rental.bean.BookingBean;
import com.velvafen.rental.bean.CouponBean;
import com.velvafen.rental.bean.FareBudgetBean;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.bean.PassengerBean;
import com.velvafen.rental.bean.VehicleSeriesBean;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.CustomToast;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.BalanceNotEnoughDialog;
import com.velvafen.rental.view.RequestProcessDialog;
import com.velvafen.rental.view.wheelview.WheelMain;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用车下单："type" 5 马上用车，2 预约用车，3 接送（"item_type" 3 机场，4 车站）。
 * 所选内容写入 YongdaApp.mBookBean，bookingParams 按 JsonUtils.getAddBookingJson 读取的顺序排列；
 * 下单成功后带着 bookingID 打开派单页。
 */
public class TheCarImmediatelyActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private CustomToast toast;
	private RequestProcessDialog mProcessDialog;

	private TextView tvPick, tvSend, tvFrom, tvTo, tvTime, tvCarType, tvPassenger, tvCoupon, tvPayType, tvEstimate;

	/**
	 * Order kind from the "type" extra, 5 when the extra is absent; it picks the title, which rows
	 * are hidden and whether doAddBooking demands a time.
	 */
	private int mType;
	/**
	 * Only compared with 3: when type is 3, the value 3 selects the airport variant and any other
	 * value, including the default 0, selects the station variant.
	 */
	private int mItemType;
	private boolean mIsPickUp = true; // 接机/接站，否则送机/送站
	/**
	 * The same object as YongdaApp.mBookBean, so screens opened from here and the dispatch screen
	 * read the choices made on this screen.
	 */
	private BookingBean mBook;

	private LocationClient mLocClient;
	/**
	 * Stays null until the first location fix and is never replaced afterwards; the location
	 * listener relies on this to ignore later fixes.
	 */
	private AddressInfoBean mMyPos; // 定位得到的当前位置
	private RoutePlanSearch mRoutePlanSearch;

	private List<AddressInfoBean> mListHistoryAddrs = new ArrayList<AddressInfoBean>();
	private List<VehicleSeriesBean> mListSeries = new ArrayList<VehicleSeriesBean>();
	/**
	 * Null until the first estimate response is parsed; taps on the estimate row do nothing while
	 * it is null.
	 */
	private ArrayList<FareBudgetBean> mListBudgets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_immediately);
		// Registered under its tag so other code can find this screen; onDestroy removes the same
		// key.
		YongdaApp.mapActivitys.put(ActTag.TheCarImmediatelyAction, this);
		init();
	}

	private void init() {
		mContext = this;
		toast = new CustomToast(this);
		mType = getIntent().getIntExtra("type", 5);
		mItemType = getIntent().getIntExtra("item_type", 0);

		mBook = new BookingBean();
		// Replaces any earlier booking bean for the whole application, so each visit starts a
		// fresh order.
		YongdaApp.mBookBean = mBook;
		mBook.passengerID = LoginInfo.passengerID;
		// Default city from master data; doSetAddr overwrites it with an address's city when that
		// city is not empty.
		mBook.city = PreferenceHelper.getMasterData(false, null)[PreferenceHelper.MasterDataIdx.DADA_SUPPORT_CITY];
		// 默认本人乘车
		PassengerBean self = new PassengerBean();
		self.name = LoginInfo.getName();
		self.tel = LoginInfo.tel;
		mBook.listPassengers = new ArrayList<PassengerBean>();
		mBook.listPassengers.add(self);

		findViewById(R.id.img_left).setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tv_center);
		tvPick = (TextView) findViewById(R.id.tv_pick);
		tvSend = (TextView) findViewById(R.id.tv_send);
		tvFrom = (TextView) findViewById(R.id.tv_from);
		tvTo = (TextView) findViewById(R.id.tv_to);
		tvTime = (TextView) findViewById(R.id.tv_use_time);
		tvCarType = (TextView) findViewById(R.id.tv_car_type);
		tvPassenger = (TextView) findViewById(R.id.tv_passenger);
		tvCoupon = (TextView) findViewById(R.id.tv_coupon);
		tvPayType = (TextView) findViewById(R.id.tv_pay_type);
		tvEstimate = (TextView) findViewById(R.id.tv_estimate);
		// All ten rows share this activity's onClick, which tells them apart by view id.
		TextView[] clickables = { tvPick, tvSend, tvFrom, tvTo, tvTime, tvCarType, tvPassenger, tvCoupon, tvPayType, tvEstimate };
		for (TextView tv : clickables) {
			tv.setOnClickListener(this);
		}
		findViewById(R.id.btn_booking).setOnClickListener(this);

		if (mType == 3) {
			boolean isAirport = mItemType == 3;
			mBook.bookingType = isAirport ? YDUtils.BookingType.FLIGHT : YDUtils.BookingType.TRAIN;
			tvTitle.setText(isAirport ? R.string.booking_title_airport : R.string.booking_title_station);
			tvPick.setText(isAirport ? R.string.pick_up_airport : R.string.pick_up_station);
			tvSend.setText(isAirport ? R.string.send_to_airport : R.string.send_to_station);
		} else {
			findViewById(R.id.ll_pick_send).setVisibility(View.GONE);
			// Type 2 is a scheduled booking; any other non-3 value, including the default 5, is
			// booked as instant.
			mBook.bookingType = mType == 2 ? YDUtils.BookingType.BOOKING : YDUtils.BookingType.INSTANT;
			tvTitle.setText(mType == 2 ? R.string.booking_title_later : R.string.booking_title_now);
			if (mType != 2) {
				findViewById(R.id.ll_time).setVisibility(View.GONE);
			}
		}
		tvPassenger.setText(self.name);
		doSetPayType(mBook.paymentType);

		// The route listener must be attached before doSetPickUp below, because that call ends in
		// doRoutePlan.
		mRoutePlanSearch = RoutePlanSearch.newInstance();
		mRoutePlanSearch.setOnGetRoutePlanResultListener(new BMapRoutePlanSearch());
		if (mType == 3) {
			// No location has arrived yet at this point, so both addresses start empty even for
			// drop-off.
			doSetPickUp(true);
		}

		// GPS on, bd09ll coordinates, a fix every 5000 ms; the listener stops the client after the
		// first usable fix.
		LocationClientOption option = new LocationClientOption();
		option.setPriority(1);
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BMapLocation());
		mLocClient.setLocOption(option);
		mLocClient.start();
		mLocClient.requestLocation();

		// Vehicles, address history and coupon are only loaded for a logged-in user; the responses
		// come back through callback and are routed by usage code to the matching parser.
		if (LoginInfo.isLoginSuccess) {
			YDUtils.doGetCarSeries(mContext, this);
			YDUtils.doGetHistroyAddress(mContext, this, new String[] { LoginInfo.passengerID });
			YDUtils.getCoupon(mContext, this, new String[] { LoginInfo.tel, LoginInfo.passengerID });
		}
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

	@Override
	protected void onDestroy() {
		// Stops location updates before the screen goes away, since the listener writes into this
		// activity's fields.
		mLocClient.stop();
		YongdaApp.mapActivitys.remove(ActTag.TheCarImmediatelyAction);
		super.onDestroy();
	}

	private void doBack() {
		finish();
		overridePendingTransition(R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	/**
	 * 接送时切换接/送，地址和时间重新选择；送机/送站从当前位置出发。
	 */
	private void doSetPickUp(boolean isPickUp) {
		// Each of doSetTime and doSetAddr below calls doRoutePlan again, so switching direction
		// re-plans after every step.
		mIsPickUp = isPickUp;
		if (mItemType == 3) {
			mBook.pickupType = isPickUp ? YDUtils.PickSendType.PICK_UP_AIRPORT : YDUtils.PickSendType.SEND_TO_AIRPORT;
		} else {
			mBook.pickupType = isPickUp ? YDUtils.PickSendType.PICK_UP_TRAIN : YDUtils.PickSendType.SEND_TO_TRAIN;
		}
		tvPick.setTextColor(getResources().getColor(isPickUp ? R.color.main_tone : R.color.text_content));
		tvSend.setTextColor(getResources().getColor(isPickUp ? R.color.text_content : R.color.main_tone));
		// The flight or train number belonged to the previous direction, so it is cleared along
		// with the time and both addresses.
		mBook.transportNo = "";
		doSetTime(null);
		doSetAddr("FROM", isPickUp ? null : mMyPos);
		doSetAddr("TO", null);
	}

	/**
	 * addrFlag "FROM" 上车地点，"TO" 下车地点；addr 为 null 时清空。
	 */
	private void doSetAddr(String addrFlag, AddressInfoBean addr) {
		// A null address stores an empty string and -1 for both coordinates; doAddBooking detects
		// this cleared state through the empty address text.
		String address = addr == null ? "" : addr.address;
		double latitude = addr == null ? -1 : addr.latitude;
		double longitude = addr == null ? -1 : addr.longitude;
		if ("FROM".equals(addrFlag)) {
			mBook.fromAddr = address;
			mBook.fromAddrLatitude = latitude;
			mBook.fromAddrLongitude = longitude;
			tvFrom.setText(address);
		} else {
			mBook.toAddr = address;
			mBook.toAddrLatitude = latitude;
			mBook.toAddrLongitude = longitude;
			tvTo.setText(address);
		}
		// A chosen address only changes the order city when it carries one, so addresses without a
		// city keep the earlier city.
		if (addr != null && !CommonUtils.isEmpty(addr.city)) {
			mBook.city = addr.city;
		}
		// Every address change, including clearing one, asks for a new route and therefore a new
		// estimate.
		doRoutePlan();
	}

	private void doSetTime(Calendar calendar) {
		mBook.calendar = calendar;
		// Null clears the text; the time also feeds getGetOnTime, so doRoutePlan runs again to
		// refresh the estimate.
		tvTime.setText(calendar == null ? "" : CommonUtils.getFormatDate("yyyy-MM-dd HH:mm", calendar.getTime()));
		doRoutePlan();
	}

	private void doSetPayType(int paymentType) {
		mBook.paymentType = paymentType;
		// Any payment type other than credit or company account is shown with the balance label.
		if (paymentType == YDUtils.PaymentType.CRIDET) {
			tvPayType.setText(R.string.pay_credit);
		} else if (paymentType == YDUtils.PaymentType.COMPANY_ACC) {
			tvPayType.setText(R.string.pay_company);
		} else {
			tvPayType.setText(R.string.pay_balance);
		}
	}

	private void doSetCoupon(CouponBean coupon) {
		mBook.coupon = coupon;
		tvCoupon.setText(coupon == null ? "" : coupon.title);
	}

	/**
	 * Orders without a calendar, such as instant ones, use the current time; the same value goes
	 * to the estimate request and into the booking parameters.
	 */
	private long getGetOnTime() {
		return mBook.calendar == null ? System.currentTimeMillis() : mBook.calendar.getTimeInMillis();
	}

	/**
	 * 上下车地点都有经纬度时规划路线，得到距离和时长后请求车费预估。
	 */
	private void doRoutePlan() {
		PlanNode[] planNodes = YDUtils.getPlanNodes(new LatLng(mBook.fromAddrLatitude, mBook.fromAddrLongitude),
				new LatLng(mBook.toAddrLatitude, mBook.toAddrLongitude));
		// The search runs only when both plan nodes exist; otherwise the previous estimate data
		// stays in the bean.
		if (planNodes[0] != null && planNodes[1] != null) {
			DrivingRoutePlanOption drpo = new DrivingRoutePlanOption();
			drpo.from(planNodes[0]);
			drpo.to(planNodes[1]);
			// The driving policy depends on the booking type set in init.
			drpo.policy(YDUtils.getDrivingPolicy(mBook.bookingType));
			mRoutePlanSearch.drivingSearch(drpo);
		}
	}

	private void doShowEstimate() {
		// Clearing first means a vehicle with no matching budget shows no estimate instead of a
		// stale one; when several budgets match, the last one wins.
		tvEstimate.setText("");
		if (mListBudgets != null) {
			for (FareBudgetBean budget : mListBudgets) {
				if (String.valueOf(budget.vehicleType).equals(mBook.vehicleType)) {
					tvEstimate.setText(getString(R.string.estimate_total, String.valueOf(budget.estTotalCost)));
				}
			}
		}
	}

	private void doShowHistoryAddrs(final String addrFlag) {
		final List<AddressInfoBean> addrs = new ArrayList<AddressInfoBean>();
		// The current position is offered only for the pick-up address, and it is listed first;
		// names are built in the same order as addrs, so the dialog index "which" points at the
		// right entry.
		if ("FROM".equals(addrFlag) && mMyPos != null) {
			addrs.add(mMyPos);
		}
		addrs.addAll(mListHistoryAddrs);
		List<String> names = new ArrayList<String>();
		for (AddressInfoBean addr : addrs) {
			names.add(addr.address);
		}
		HistoryAddrAdapter adapter = new HistoryAddrAdapter(mContext, R.layout.view_history_addr_item);
		adapter.setListAddrs(names);
		new AlertDialog.Builder(mContext).setTitle(R.string.history_addr)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doSetAddr(addrFlag, addrs.get(which));
					}
				}).show();
	}

	private void doShowCarSeries() {
		// Titles are taken when the dialog opens; with an empty vehicle list the dialog has no
		// items.
		final String[] titles = new String[mListSeries.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = mListSeries.get(i).vehicleTitle;
		}
		new AlertDialog.Builder(mContext).setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The vehicle type is stored as the string form of the int; doShowEstimate and
				// doParseCarSeries compare it the same way.
				mBook.vehicleType = String.valueOf(mListSeries.get(which).vehicleType);
				tvCarType.setText(titles[which]);
				doShowEstimate();
			}
		}).show();
	}

	/**
	 * 预约时间选择器（WheelMain），确定后写入 mBookBean.calendar。
	 */
	private void doShowTimePicker(View anchor) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_booking_time_picker, null);
		// Full-width popup filled by WheelMain; the confirm button dismisses it and then stores
		// the chosen calendar.
		final PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		final WheelMain wheelMain = new WheelMain(popupWindow, view, mContext, true);
		wheelMain.showDateTimePicker(anchor);
		view.findViewById(R.id.btn_time_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				doSetTime(wheelMain.getCurrentCalendar());
			}
		});
	}

	/**
	 * 接机/接站选航班(车次)信息，送机/送站选机场(车站)，结果由 onActivityResult 的 SELECT_ADDR 处理。
	 */
	private void doSelectAirport(Class<?> cls, String addrFlag) {
		Intent intent = new Intent(mContext, cls);
		intent.putExtra("SET_FLAG", addrFlag);
		// Tells the picking screen whether to offer airports or train stations.
		intent.putExtra("SELECT_TYPE", mItemType == 3 ? "AIRPORT" : "TRAIN");
		// All sub-screens share REQ_001, so onActivityResult tells results apart by result code
		// and RES_FLAG, not by request code.
		startActivityForResult(intent, REQ_001);
		overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
	}

	private void doStartForResult(Intent intent) {
		startActivityForResult(intent, REQ_001);
		overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
	}

	@Override
	public void onClick(View v) {
		closeKeyBoard();
		Intent intent;
		switch (v.getId()) {
		case R.id.img_left:
			doBack();
			break;
		case R.id.tv_pick:
			doSetPickUp(true);
			break;
		case R.id.tv_send:
			doSetPickUp(false);
			break;
		case R.id.tv_from:
			// For pick-up, the start point comes from flight or train data; for drop-off, the
			// destination is an airport or station chosen from a list.
			if (mType == 3 && mIsPickUp) {
				doSelectAirport(SelectAirOrTrainInfoActivity.class, "FROM");
			} else {
				doShowHistoryAddrs("FROM");
			}
			break;
		case R.id.tv_to:
			if (mType == 3 && !mIsPickUp) {
				doSelectAirport(SelectAirportActivity.class, "TO");
			} else {
				doShowHistoryAddrs("TO");
			}
			break;
		case R.id.tv_use_time:
			// 接机/接站的时间是航班(车次)的到达时间
			if (mType == 3 && mIsPickUp) {
				doSelectAirport(SelectAirOrTrainInfoActivity.class, "FROM");
			} else {
				doShowTimePicker(v);
			}
			break;
		case R.id.tv_car_type:
			doShowCarSeries();
			break;
		case R.id.tv_passenger:
			intent = new Intent(mContext, PassengerActivity.class);
			intent.putExtra("type", mType);
			// The list always holds at least one passenger, because init adds the user and
			// onActivityResult replaces the list with exactly one entry.
			intent.putExtra("per_name", mBook.listPassengers.get(0).name);
			intent.putExtra("per_phone", mBook.listPassengers.get(0).tel);
			doStartForResult(intent);
			break;
		case R.id.tv_coupon:
			intent = new Intent(mContext, CouponActivity.class);
			intent.putExtra("REQ_FLAG", "HOME_BOOKING");
			intent.putExtra("SELETED_COUPON", mBook.coupon);
			doStartForResult(intent);
			break;
		case R.id.tv_pay_type:
			doStartForResult(new Intent(mContext, ChoicePayMethodActivity.class));
			break;
		case R.id.tv_estimate:
			if (mListBudgets != null) {
				Bundle budgetInfo = new Bundle();
				budgetInfo.putSerializable("BUDGET_INFOS", mListBudgets);
				// The estimate screen gets every budget plus the chosen vehicle type as an int,
				// with 1 passed as the default argument.
				budgetInfo.putInt("SELECTED_VEHICLES", CommonUtils.IntegerValueOf(mBook.vehicleType, 1));
				intent = new Intent(mContext, FareBudgetActivity.class);
				intent.putExtra("BUDGET_INFOS", budgetInfo);
				startActivity(intent);
				overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
			}
			break;
		case R.id.btn_booking:
			doAddBooking(false, "");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Screens that return without an Intent change nothing here.
		if (data == null) {
			return;
		}
		// 乘车人页面以 RESULT_OK 返回 "name"、"phone"
		if (resultCode == RESULT_OK) {
			// Any RESULT_OK result is treated as a passenger, so other screens that reach the
			// RES_FLAG branches below must return a different code.
			PassengerBean passenger = new PassengerBean();
			passenger.name = data.getStringExtra("name");
			passenger.tel = data.getStringExtra("phone");
			mBook.listPassengers.clear();
			mBook.listPassengers.add(passenger);
			tvPassenger.setText(passenger.name);
			return;
		}
		String resFlag = data.getStringExtra("RES_FLAG");
		if ("SELECT_ADDR".equals(resFlag)) {
			String addrFlag = data.getStringExtra("ADDR_FLAG");
			AddressInfoBean addr = (AddressInfoBean) data.getSerializableExtra("SETTED_ADDR");
			if (addr == null) {
				return;
			}
			if ("FROM".equals(addrFlag)) {
				// 接机/接站：航班号(车次)和到达时间
				mBook.transportNo = addr.flightOrTrainNum;
				// The arrival time is read as milliseconds; a value that is not above zero leaves
				// the calendar null, which clears the time.
				long arriveTime = CommonUtils.LongValueOf(addr.arriveTime, 0);
				Calendar calendar = null;
				if (arriveTime > 0) {
					calendar = Calendar.getInstance();
					calendar.setTimeInMillis(arriveTime);
				}
				// The time is set before the address, so the route search that doSetAddr starts
				// already uses the arrival time for the estimate.
				doSetTime(calendar);
			}
			doSetAddr(addrFlag, addr);
		} else if ("CHOICE_PAYMENT_TYPE".equals(resFlag)) {
			// A missing PAYMENT_TYPE extra falls back to balance payment.
			doSetPayType(data.getIntExtra("PAYMENT_TYPE", YDUtils.PaymentType.BALANCE));
		} else if ("SELECT_COUPON".equals(resFlag)) {
			// A missing coupon extra gives null, which clears the coupon.
			doSetCoupon((CouponBean) data.getSerializableExtra("SELECTED_COUPON"));
		}
	}

	/**
	 * 下单：未登录转登录页；缺上车地点、下车地点或(预约/接送)缺时间时提示。成功后打开派单页。
	 */
	private void doAddBooking(boolean isCallback, String strJsonData) {
		if (isCallback) {
			try {
				// A missing booking_id stores Integer.MIN_VALUE; a parse failure keeps the old ID,
				// and the dispatch screen opens in either case.
				mBook.bookingID = new JSONObject(strJsonData).optInt("booking_id", Integer.MIN_VALUE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			startActivity(new Intent(mContext, DistributeLeafletsActivity.class));
			overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
			finish();
		} else if (!LoginInfo.isLoginSuccess) {
			Intent loginIntent = new Intent(mContext, LoginActivity.class);
			// The order type and item type go with the login request; this screen finishes, so the
			// order built so far is not kept here.
			loginIntent.putExtra("activity_Type", "CarImmediately");
			loginIntent.putExtra("type", mType);
			loginIntent.putExtra("item_type", mItemType);
			startActivity(loginIntent);
			overridePendingTransition(R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out);
			finish();
		} else if (CommonUtils.isEmpty(mBook.fromAddr)) {
			toast.showToast(getString(R.string.plea_select_from));
		} else if (CommonUtils.isEmpty(mBook.toAddr)) {
			toast.showToast(getString(R.string.plea_select_destination));
		} else if (mType != 5 && mBook.calendar == null) {
			toast.showToast(getString(R.string.plea_select_time));
		} else {
			// Passengers are sent as a JSON array of objects with "name" and "phone" keys.
			JSONArray jaPassengers = new JSONArray();
			for (PassengerBean passenger : mBook.listPassengers) {
				Map<String, String> mapPassenger = new HashMap<String, String>();
				mapPassenger.put("name", passenger.name);
				mapPassenger.put("phone", passenger.tel);
				jaPassengers.put(new JSONObject(mapPassenger));
			}
			mBook.passengerID = LoginInfo.passengerID;
			// 18 positional entries; the longitude comes before the latitude for both addresses,
			// and the coupon slot holds the serial number only when the coupon is marked for use,
			// otherwise null.
			mBook.bookingParams = new Object[] { mBook.passengerID,
					mBook.fromAddr, mBook.fromAddrLongitude, mBook.fromAddrLatitude,
					mBook.toAddr, mBook.toAddrLongitude, mBook.toAddrLatitude,
					getGetOnTime(), mBook.vehicleType, jaPassengers.toString(),
					mBook.coupon != null && mBook.coupon.isPlanToUse ? mBook.coupon.serialNumber : null,
					mBook.bookingType, mBook.pickupType, mBook.transportNo, mBook.paymentType,
					mBook.estimateDistance, mBook.estimateTime, mBook.city };
			YDUtils.doAddBooking(mContext, this, mBook.bookingParams);
			// The dialog cannot be cancelled, so it stays until callback hides it for the booking
			// response.
			showProgressDialog();
		}
	}

	@Override
	public void callback(final Response response) {
		Logs.i("callback", "-----" + response.responseStr);
		// On a non-200 response the dialog is hidden for any request, but only a failed booking
		// shows a toast.
		if (response.responseCode != HttpURLConnection.HTTP_OK) {
			hideProgressDialog();
			if (response.usage == 9) {
				toast.showToast(getString(R.string.request_failure));
			}
			return;
		}
		// Only the booking request shows the dialog, so only its successful response hides it
		// here.
		if (response.usage == 9) {
			hideProgressDialog();
		}
		JsonUtils.parseResJson(response.responseStr, new JsonUtils.ParseListener() {
			@Override
			public void afterParse(int status, String msg, String strJsonData) {
				if (status != 0) {
					// Status 2 on a booking opens the balance dialog with this activity as its
					// delegate; other booking failures show a message by status; failures of the
					// other requests are silent.
					if (response.usage == 9 && status == 2) {
						// 余额不足，与派单页再次下单时相同
						BalanceNotEnoughDialog bned = new BalanceNotEnoughDialog(mContext);
						bned.setmDelegate(TheCarImmediatelyActivity.this);
						bned.setCanceledOnTouchOutside(false);
						bned.show();
					} else if (response.usage == 9) {
						YDUtils.toastMsgByStatus(mContext, status, msg);
					}
					return;
				}
				try {
					// A parse error is only printed; because the parsers clear or replace their
					// lists first, an error midway leaves only the entries parsed before it.
					if (response.usage == 9) {
						doAddBooking(true, strJsonData);
					} else if (response.usage == 21) {
						doParseHistoryAddrs(new JSONArray(strJsonData));
					} else if (response.usage == 39) {
						doParseEstimates(new JSONArray(strJsonData));
					} else if (response.usage == 40) {
						doParseCarSeries(new JSONArray(strJsonData));
					} else if (response.usage == 100) {
						doParseCoupon(new JSONObject(strJsonData));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void doParseHistoryAddrs(JSONArray jaData) throws Exception {
		// History is replaced as a whole; entries without coordinates get -1, and no city is set.
		mListHistoryAddrs.clear();
		for (int i = 0; i < jaData.length(); i++) {
			JSONObject joAddr = jaData.getJSONObject(i);
			AddressInfoBean addr = new AddressInfoBean();
			addr.address = joAddr.optString("address", "");
			addr.longitude = joAddr.optDouble("longitude", -1);
			addr.latitude = joAddr.optDouble("latitude", -1);
			mListHistoryAddrs.add(addr);
		}
	}

	private void doParseCarSeries(JSONArray jaData) throws Exception {
		mListSeries.clear();
		for (int i = 0; i < jaData.length(); i++) {
			JSONObject joSeries = jaData.getJSONObject(i);
			VehicleSeriesBean series = new VehicleSeriesBean();
			series.vehicleType = joSeries.optInt("vehicle_type", 0);
			series.vehicleTitle = joSeries.optString("vehicle_title", "");
			mListSeries.add(series);
			// Shows the title again when the vehicle already chosen appears in the fresh list.
			if (String.valueOf(series.vehicleType).equals(mBook.vehicleType)) {
				tvCarType.setText(series.vehicleTitle);
			}
		}
	}

	private void doParseEstimates(JSONArray jaData) throws Exception {
		// A new list replaces the old one, so the estimate screen always receives the budgets from
		// the latest route.
		mListBudgets = new ArrayList<FareBudgetBean>();
		for (int i = 0; i < jaData.length(); i++) {
			JSONObject joBudget = jaData.getJSONObject(i);
			FareBudgetBean budget = new FareBudgetBean();
			budget.vehicleType = joBudget.optInt("vehicle_type", 0);
			budget.estTotalCost = joBudget.optDouble("est_total_cost", 0);
			budget.estStartupCost = joBudget.optDouble("est_startup_cost", 0);
			budget.estTimeCost = joBudget.optDouble("est_time_cost", 0);
			budget.estTimeCostDesc = joBudget.optString("est_time_cost_desc", "");
			budget.estDistanceCost = joBudget.optDouble("est_distance_cost", 0);
			budget.estDistanceCostDesc = joBudget.optString("est_distance_cost_desc", "");
			budget.longEmptyCost = joBudget.optDouble("long_empty_cost", 0);
			mListBudgets.add(budget);
		}
		// Refreshes the shown estimate for the vehicle already chosen.
		doShowEstimate();
	}

	private void doParseCoupon(JSONObject joCoupon) {
		String serialNumber = joCoupon.optString("serial_number", "");
		// An empty serial number leaves the current coupon as it is.
		if (!CommonUtils.isEmpty(serialNumber)) {
			CouponBean coupon = new CouponBean();
			coupon.serialNumber = serialNumber;
			coupon.title = joCoupon.optString("title", "");
			coupon.price = joCoupon.optDouble("price", 0.0);
			// Marked for use, so doAddBooking puts its serial number into the booking parameters.
			coupon.isPlanToUse = true;
			doSetCoupon(coupon);
		}
	}

	private void showProgressDialog() {
		// Created once and reused; it cannot be cancelled by back or by touching outside it, so it
		// stays until a response hides it.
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

	/**
	 * 第一次定位后停止定位；未选上车地点时以当前位置为上车地点（接机/接站除外）。
	 */
	private class BMapLocation implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location returns without stopping the client, so the next scan can still
			// supply a position; checking mMyPos means only the first usable fix is stored.
			if (location == null || mMyPos != null) {
				return;
			}
			mLocClient.stop();
			mMyPos = new AddressInfoBean();
			mMyPos.address = getString(R.string.my_position);
			mMyPos.latitude = location.getLatitude();
			mMyPos.longitude = location.getLongitude();
			// An address the user has already chosen is never overwritten by the located position.
			if (CommonUtils.isEmpty(mBook.fromAddr) && !(mType == 3 && mIsPickUp)) {
				doSetAddr("FROM", mMyPos);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 路线规划结果：距离(公里)、时长(分钟)写入 mBookBean，再请求车费预估。
	 */
	private class BMapRoutePlanSearch implements OnGetRoutePlanResultListener {
		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult drivingResult) {
			// Only the first route line is used; a failed or empty search leaves the earlier
			// distance, time and estimate as they were.
			if (drivingResult != null && drivingResult.error == SearchResult.ERRORNO.NO_ERROR
					&& drivingResult.getRouteLines() != null && !drivingResult.getRouteLines().isEmpty()) {
				DrivingRouteLine routeLine = drivingResult.getRouteLines().get(0);
				// Metres to kilometres, and seconds to whole minutes by integer division: 12500 m
				// and 1530 s give 12.5 and 25.
				mBook.estimateDistance = routeLine.getDistance() / 1000.0;
				mBook.estimateTime = routeLine.getDuration() / 60;
				String[] params = { String.valueOf(mBook.estimateDistance), String.valueOf(mBook.estimateTime),
						String.valueOf(getGetOnTime()) };
				// The estimate response comes back through callback and is parsed by
				// doParseEstimates.
				YDUtils.doGetEstimates(mContext, TheCarImmediatelyActivity.this, params);
			}
		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult transitResult) {
		}

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult walkingResult) {
		}
	}
}
