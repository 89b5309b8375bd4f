/*
 * Lets the user look up a flight or train by number and date, confirm the arrival station the
 * server returns, and hand that address back to the calling screen as an activity result. initData
 * reads SELECT_TYPE to pick airport or train wording and the order type, and initView wires the
 * click targets. The confirm button sends a lookup through YDUtils, whose reply comes back through
 * callback into doGetFlightOrTrainInfo. If the lookup fails, the user can enter details in
 * InputInfoDialog and pick a station in SelectAirportActivity, which returns through
 * onActivityResult. doSetAddr packs the address, date and weekday into the result and finishes;
 * mCalendarStart is the date shared by the picker, the request and getWeek.
 */
package com.velvafen.rental.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.bean.AddressInfoBean;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.engine.Response;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.CustomToast;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.Logs;
import com.velvafen.rental.utils.WidgetUtils;
import com.velvafen.rental.utils.YDUtils;
import com.velvafen.rental.view.InputInfoDialog;
import com.velvafen.rental.view.RequestProcessDialog;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SelectAirOrTrainInfoActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout dada_lin_plane,dada_lin_planeNum;
	private EditText etPlaneOrTrainNum;
	/**
	 * mCalendarStart is created in initData at the current time and changed only by the date
	 * picker; the request date and the returned weekday are both derived from it.
	 */
	private Calendar mCalendar,mCalendarStart;
	/**
	 * These hold prompt texts shown as toasts when input is missing, not the values the user
	 * typed.
	 */
	private String mFlightOrTrainNum,mFlightOrTrainTime;
	/**
	 * A date string without hours, sent as the request's date parameter and returned as
	 * ARRIVE_TIME; the manual path overwrites it with the dialog's arrival time.
	 */
	String mArriveTime = "";
	private Context mContext;
	private RequestProcessDialog mProcessDialog;
	/**
	 * Mode-specific texts for the failure dialog and the station prompt, filled by initData.
	 */
	private String mFlightOrTrainNoSearch,mFlightOrTrainNoSearchInfo,mChangeAirportOrStation;
	private CustomToast toast;
	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tv_right,tvChangeTime;
	private AddressInfoBean infoBean ;
	private InputInfoDialog dialog;
	/**
	 * mSelectFlag is "AIRPORT" or "TRAIN" and OrderType is "1" or "2" to match; for any other
	 * SELECT_TYPE both stay null and the mode-specific texts stay unset.
	 */
	private String mSelectFlag,OrderType;
	/**
	 * Filled only when a station comes back from SelectAirportActivity; the manual confirm reads
	 * it after checking that the dialog's station text is filled.
	 */
	private AddressInfoBean mAddressInfo;
	private String FlightOrTrainNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉Activity标题栏
		setContentView(R.layout.activity_select_airport_or_train);
		// initView must run first, because initData sets text and hints on the views it finds.
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// mContext is assigned in initData during onCreate, so it is set before onResume runs.
		JPushInterface.onResume(mContext);
		MobclickAgent.onResume(mContext);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(mContext);
		MobclickAgent.onPause(mContext);
	}
	private String mAddrFlag;
	private void initData() {
		mContext = this;
		// SET_FLAG is not interpreted here; it is passed back unchanged as ADDR_FLAG and forwarded
		// to SelectAirportActivity.
		mAddrFlag = getIntent().getStringExtra("SET_FLAG");
		mSelectFlag = getIntent().getStringExtra("SELECT_TYPE");
		if("AIRPORT".equals(mSelectFlag)){
			OrderType = "1";
			tvTitle.setText(R.string.find_plane_info);
			etPlaneOrTrainNum.setHint(R.string.plea_input_flight_no);
			mFlightOrTrainNum = getString(R.string.plea_input_flight_no);
			mFlightOrTrainTime = getString(R.string.plea_change_time);
			tvChangeTime.setHint(R.string.plea_change_time);
			mFlightOrTrainNoSearch = getString(R.string.flight_no_search);
			mFlightOrTrainNoSearchInfo = getString(R.string.flight_no_search_info);
			mChangeAirportOrStation = mContext.getString(R.string.change_airport);
		}else if("TRAIN".equals(mSelectFlag)){
			OrderType = "2";
			tvTitle.setText(R.string.find_train_info);
			etPlaneOrTrainNum.setHint(R.string.plea_input_train_no);
			mFlightOrTrainNum = getString(R.string.plea_input_train_no);
			tvChangeTime.setHint(R.string.plea_input_train_time);
			mFlightOrTrainTime = getString(R.string.plea_input_train_time);
			mFlightOrTrainNoSearch = getString(R.string.train_no_search);
			mFlightOrTrainNoSearchInfo = getString(R.string.train_no_search_info);
			mChangeAirportOrStation = mContext.getString(R.string.change_station);
		}
		// The screen starts on today's date, so a lookup can be sent without opening the picker.
		tvChangeTime.setText(CommonUtils.getFormatDate("yyyy-MM-dd", new Date()));
		mArriveTime = CommonUtils.getDateToStringNoHour(new Date().getTime());
		// Starts at the current moment; the picker changes only year, month and day, so the time
		// of day stays as it was when the screen opened.
		mCalendarStart = Calendar.getInstance();
	}
	private void initView() {
		toast = new CustomToast(this);
		tvTitle = (TextView) findViewById(R.id.tv_center);
		// Placeholder title; initData replaces it for either mode.
		tvTitle.setText("航班信息");
		ivBack = (ImageView) findViewById(R.id.img_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText(getResources().getString(R.string.sure));
		dada_lin_plane = (LinearLayout) findViewById(R.id.dada_lin_plane);
		dada_lin_planeNum = (LinearLayout) findViewById(R.id.dada_lin_planeNum);
		etPlaneOrTrainNum = (EditText) findViewById(R.id.dada_edt_planeNum);
		tvChangeTime = (TextView) findViewById(R.id.dada_tv_plane_time);
		ivBack.setOnClickListener(this);
		dada_lin_plane.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		
	}
	
	 /**
	  * 回调事件侦听
	  */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_left:
			doBack();
			break;
		case R.id.tv_right:
			closeKeyBoard();
			// false means validate the input and send the request rather than parse a reply.
			doGetFlightOrTrainInfo(false, "");
			break;
		case R.id.dada_lin_plane:	
			closeKeyBoard();
			showDateTimePicker();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Handles both halves of the lookup: with isCallback false it checks input and sends the
	 * request, and with isCallback true it parses responseStr and shows a confirm, a rejection or
	 * the manual-entry offer.
	 */
	private void doGetFlightOrTrainInfo(boolean isCallback, String responseStr) {
		if (isCallback) {
			hideProgressDialog();
			JsonUtils.parseResJson(responseStr, new JsonUtils.ParseListener() {
				@Override
				public void afterParse(int respCode, String errMsg, String strJsonData) {
					// respCode 0 is success; missing JSON fields fall back to empty strings or 0.
					if (respCode == 0) {
						try {
	
							JSONObject joData = new JSONObject(strJsonData);
							infoBean = new AddressInfoBean();
							infoBean.address = joData.optString("station_name", "");
							infoBean.addressDetail= joData.optString("arrival_terminal", "");
							infoBean.longitude= joData.optDouble("station_longitude",0);
							infoBean.latitude= joData.optDouble("station_latitude",0);
							infoBean.arriveTime= joData.optString("arrival_time", "");
							// The number is read from the input box when the reply arrives, so an
							// edit made while waiting would be stored.
							infoBean.flightOrTrainNum = etPlaneOrTrainNum.getText().toString().trim();
							infoBean.city = joData.optString("city", "");
							
							// arrival_time is read as a long timestamp; a value that is not
							// numeric becomes 0.
							String mArriveTimes = CommonUtils.getDateToString(CommonUtils.LongValueOf(
									infoBean.arriveTime, 0));
							if("AIRPORT".equals(mSelectFlag)){
								// The arrival must be more than 3600000 after the current time,
								// one hour if both are epoch milliseconds: now 10:00 with arrival
								// 10:30 is rejected, while 11:30 is accepted. An arrival that
								// parsed to 0 is always rejected.
								if((CommonUtils.LongValueOf(CommonUtils.getNowTime(), 0)+3600000L)<CommonUtils.LongValueOf(
										infoBean.arriveTime, 0)){
										String OrderAddInfo = "   请确认机场：" +
												infoBean.address+"\n"+
												"   航站楼：" +
												infoBean.addressDetail+"\n"+
												"   到达时间：" +
												mArriveTimes;
										// Confirming returns the address through doSetAddr; the
										// null cancel listener leaves the screen open.
										WidgetUtils.alertDialogWithTwoBtns(mContext, "提示", "确定", "取消", 
												OrderAddInfo,
												new WidgetUtils.EventListenner() {
											@Override
											public void doAction() {
												doSetAddr(infoBean);												
											}
										}, null);
								
								}else{
									WidgetUtils.showAlertDialog(mContext, "很抱歉，您的航班到达时间早于系统可预约的最小时间，无法预约。");
								}
							}else if("TRAIN".equals(mSelectFlag)){
								// Same one-hour rule as the airport branch, but the confirm text
								// shows only the station, with no terminal.
								if((CommonUtils.LongValueOf(CommonUtils.getNowTime(), 0)+3600000L)<CommonUtils.LongValueOf(
										infoBean.arriveTime, 0)){
									String OrderAddInfo = "   请确认车站：" +
											infoBean.address+"\n"+
											"   到达时间：" +
											mArriveTimes;
									WidgetUtils.alertDialogWithTwoBtns(mContext, "提示", "确定", "取消", 
											OrderAddInfo,
											new WidgetUtils.EventListenner() {
										@Override
										public void doAction() {
											doSetAddr(infoBean);
										}
									}, null);

								}else{
									WidgetUtils.showAlertDialog(mContext, "很抱歉，您的火车到达时间早于系统可预约的最小时间，无法预约。");
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						// Any nonzero code offers to fill in the trip by hand ("直接填写") or to
						// dismiss ("知道了").
						WidgetUtils.alertDialogWithTwoBtns(mContext, mFlightOrTrainNoSearch, "直接填写", "知道了", 
								mFlightOrTrainNoSearchInfo + "或可直接填写用车时间！",
								new WidgetUtils.EventListenner() {
							
							@Override
							public void doAction() {
								
								// 查询失败时手动输入班次信息
								dialog = new InputInfoDialog(mContext,mSelectFlag);
								dialog.setAirportOrTrainListener(new InputInfoDialog.AirportOrTrainListener() {
									@Override
									public void onAirportOrTrain() {
										if("AIRPORT".equals(mSelectFlag)){
											// SELECT_TYPE tells the picker which mode to list; its
											// reply under REQ_001 is handled in onActivityResult.
											Intent selectSendAirportIntent = new Intent(mContext,
													SelectAirportActivity.class);
											selectSendAirportIntent.putExtra("SET_FLAG", mAddrFlag);
											selectSendAirportIntent.putExtra("SELECT_TYPE", mSelectFlag);
											startActivityForResult(selectSendAirportIntent, REQ_001);
											overridePendingTransition(R.anim.trans_right_to_left_in,
													R.anim.trans_right_to_left_out);
										}else{
											Intent selectSendAirportIntent = new Intent(mContext,
													SelectAirportActivity.class);
											selectSendAirportIntent.putExtra("SET_FLAG", mAddrFlag);
											selectSendAirportIntent.putExtra("SELECT_TYPE", mSelectFlag);
											startActivityForResult(selectSendAirportIntent, REQ_001);
											overridePendingTransition(R.anim.trans_right_to_left_in,
													R.anim.trans_right_to_left_out);
										}
									}
								});
								dialog.setSureListener(new InputInfoDialog.SureListener() {
									@Override
									public void onSure() {
										// Checks number, arrival time and station in that order
										// and toasts on the first empty one.
										if (CommonUtils.isEmpty(dialog.etNum.getText()
												.toString())) {
											toast.showToast(mFlightOrTrainNum);
										}else if (CommonUtils.isEmpty(dialog.tvArriveTime.getText()
												.toString())) {
											toast.showToast("请选择抵达时间");
										} else if (CommonUtils.isEmpty(dialog.tvAirport
												.getText().toString())) {
											toast.showToast("请" + mChangeAirportOrStation);
										} else {
											// Copies the typed number and the dialog's arrival
											// time into the station returned by the picker before
											// returning it.
											FlightOrTrainNum = dialog.etNum.getText().toString();
											mAddressInfo.flightOrTrainNum = FlightOrTrainNum;
											mAddressInfo.arriveTime = dialog.getArriveTime();
											doSetAddr(mAddressInfo);
											dialog.dismiss();
											finish();
										}
									}
								});
								dialog.show();	
							}}, new WidgetUtils.EventListenner() {
								
								@Override
								public void doAction() {
								}
							});
					}
				}
			});

		} else {
			// Request branch: needs a number, a date and a logged-in passenger before anything is
			// sent.
			String flightOrTrainNum = etPlaneOrTrainNum.getText().toString().trim();
			if(StringUtils.isEmpty(flightOrTrainNum)){
				toast.showToast(mFlightOrTrainNum);
				return ;
			}else if(mCalendarStart!=null){
				mArriveTime = CommonUtils.getDateToStringNoHour(mCalendarStart.getTime().getTime());
			}
			if (StringUtils.isEmpty(mArriveTime)){
				toast.showToast(mFlightOrTrainTime);
			} else if(CommonUtils.isEmpty(LoginInfo.passengerID)){
				toast.showToast(getResources().getString(R.string.plea_login));
			}else{
				// Parameter order is passenger id, number, order type, date.
				String[] params = new String[]{LoginInfo.passengerID,flightOrTrainNum,
						OrderType,mArriveTime};
				
				// This activity is the callback target; the reply arrives in callback with usage
				// 46.
				YDUtils.doGetFlightOrTrainInfo(mContext, this, params);
				showProgressDialog();			
			}
		}
	}

	/**
	 * 网络请求回调
	 */
	@Override
	public void callback(Response response) {
		// Usage 46 marks this lookup; a successful reply for any other usage is ignored.
		Logs.i("callback","-----" + response.responseStr);
		if (response.responseCode == HttpURLConnection.HTTP_OK) {
			if (response.usage == 46) {
				doGetFlightOrTrainInfo(true, response.responseStr);
			}
		} else {
			// On a non-200 reply the progress dialog is hidden whatever the usage, and only the
			// lookup shows a failure toast.
			hideProgressDialog();
			if (response.usage == 46) {
				toast.showToast(getResources().getString(R.string.request_failure));
			}
		}
	}
	private void showDateTimePicker() {
		// The picker always opens on today, not on the date chosen before.
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTimeInMillis(System.currentTimeMillis());
		int nowYear = nowCalendar.get(Calendar.YEAR);
		int nowMonthOfYear = nowCalendar.get(Calendar.MONTH);
		int nowDayOfMonth = nowCalendar.get(Calendar.DAY_OF_MONTH);
		
		DatePickerDialog dpd = new DatePickerDialog(mContext,
				DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						
						// Only the date fields change, so the request date follows the user's
						// pick.
						mCalendarStart.set(Calendar.YEAR, year);
						mCalendarStart.set(Calendar.MONTH, monthOfYear);
						mCalendarStart.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						tvChangeTime.setText(CommonUtils.getDateToStringNoHour(mCalendarStart
								.getTime().getTime()));
						
					}
				}, nowYear, nowMonthOfYear, nowDayOfMonth);
		dpd.show();
	}	
	
	
	/**
	 * Built once and reused; it cannot be cancelled, so it stays up until hideProgressDialog runs.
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
	
	/**
	 * The caller receives RES_001 with the address, the flag it passed in, mArriveTime and a
	 * weekday label, and this screen then closes.
	 */
	private void doSetAddr(AddressInfoBean addressInfo) {
		Intent data = new Intent();
		data.putExtra("RES_FLAG", "SELECT_ADDR");
		data.putExtra("ADDR_FLAG", mAddrFlag);
		data.putExtra("SETTED_ADDR", addressInfo);
		data.putExtra("ARRIVE_TIME", mArriveTime);
		// The weekday comes from mCalendarStart, not from mArriveTime, so on the manual path it
		// reflects the picker date.
		data.putExtra("dayOfweek", getWeek());
		
		setResult(RES_001, data);
		finish();
	}
	
	/**
	 * Whole-string match: up to two letters or digits, then one to four digits; "CA1234" matches,
	 * while "CA12345" and "ABC12" do not.
	 */
	public boolean isFlightNo(String Num) {
		Pattern p = Pattern.compile("[A-Za-z0-9]{0,2}[0-9]{1,4}");
		Matcher m = p.matcher(Num);
		return m.matches();
	}

	/**
	 * Hides the keyboard before closing and plays the slide-out animation.
	 */
	private void doBack() {
		closeKeyBoard();
		finish();
		overridePendingTransition(R.anim.trans_left_to_right_in,
				R.anim.trans_left_to_right_out);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the opened screen closes without a result.
		if (data != null) {
			String resFlag = data.getStringExtra("RES_FLAG");
			if ("SELECT_ADDR".equals(resFlag)) {
				doSetRoadAfterSelected(data);
			}
		}
	}
	/**
	 * Reached only from the manual path, so dialog has already been created; the arrival time is
	 * taken from the dialog, not the picker.
	 */
	private void doSetRoadAfterSelected(Intent data) {
		String addrFlag = data.getStringExtra("ADDR_FLAG");
		Serializable serialObj = data.getSerializableExtra("SETTED_ADDR");
		if (!CommonUtils.isEmpty(addrFlag) && serialObj != null) {
			AddressInfoBean addressInfoBean = (AddressInfoBean) serialObj;
				dialog.setAirportText(addressInfoBean.address);
				mArriveTime = dialog.getArriveTime();
	
				mAddressInfo = addressInfoBean;
			    mAddressInfo.arriveTime = mArriveTime;	
			    mAddressInfo.flightOrTrainNum = FlightOrTrainNum;
		}
		
	}
	private String getWeek() {
		// Formatting to yyyy-MM-dd and parsing back gives the chosen date at midnight; if parsing
		// fails, c keeps the current time and the label shows today's weekday.
		String pTime = CommonUtils.getFormatDate("yyyy-MM-dd", mCalendarStart.getTime());
		String Week = "周";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Exactly one check matches; for example Calendar.MONDAY gives "周一".
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			Week += "日";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
			Week += "一";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
			Week += "二";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
			Week += "三";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
			Week += "四";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
			Week += "五";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			Week += "六";
		}
		return Week;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// doBack already finishes the screen, and the key event is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBack();
		}
		return super.onKeyDown(keyCode, event);
	}

}
