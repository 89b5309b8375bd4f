/*
 * Dialog for entering a flight or train number, an airport or station, and an arrival time for a
 * booking. The constructor's flag, "AIRPORT" or "TRAIN", selects the prompt and hint strings in
 * init. Tapping the time label opens a date picker and then a time picker. The chosen time is
 * checked against a window from one hour to 60 days ahead, then shown and stored. Picking the
 * station and confirming are left to the caller through AirportOrTrainListener and SureListener;
 * the caller then reads etNum, tvAirport and getArriveTime.
 */
package com.velvafen.rental.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velvafen.rental.R;
import com.velvafen.rental.utils.CommonUtils;
import com.velvafen.rental.utils.WidgetUtils;

import java.util.Calendar;
import java.util.Date;

public class InputInfoDialog extends BaseDialog implements android.view.View.OnClickListener {

    /**
     * Static because they are passed to the superclass constructor call, which cannot read
     * instance fields.
     */
    private static int default_width = ViewGroup.LayoutParams.MATCH_PARENT; //默认宽度
    private static int default_height = ViewGroup.LayoutParams.WRAP_CONTENT;//默认高度

    private TextView tvInputNum;
    public EditText etNum;

    public TextView tvArriveTime;

    private RelativeLayout rlSelectAirport;

    public TextView tvAirport;

    private Button btnSure;
    private Button btnCancel;// 取消

    /**
     * Compared with "AIRPORT" and "TRAIN" in init. Any other value leaves the four text fields
     * below null, so the prompt and hints are set to null.
     */
    private String mSelectFlag;// 机场或火车的标志
    private String mInputFlight;//输入航班或车次的提示文本

    private String mFlightOrTrainNum;//航班号或者车次

    private String mFlightOrTrainTime;//对应的时间提示文本

    private String mChangeAirportOrStation;//机场or车站


    /**
     * Created anew on each tap of the time label. The date callback fills year, month and day, and
     * the time callback fills hour and minute. Seconds and milliseconds keep their values from the
     * moment the calendar was created.
     */
    private Calendar mCalendarArrive;
    private Context mContext;
    public int REQ_001 = 10001;//请求码
    public int RES_001 = 10002;//请求码


    private MyDatePicker dpd;


    public InputInfoDialog(Context context, String selectFlag) {

        // The width fills the parent, the height wraps the content, and the dialog is centred.
        super(context, default_width, default_height, R.layout.view_dialog_input_num, R.style.DialogTheme, Gravity.CENTER);
        mContext = context;
        mSelectFlag = selectFlag;
        // A back press or an outside tap cannot close the dialog; only the cancel button or the
        // caller can.
        this.setCancelable(false);

        // Runs inside the constructor, so the layout's views must be reachable through
        // findViewById as soon as the superclass constructor returns.
        init();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }


    private void init() {
        tvInputNum = (TextView) this.findViewById(R.id.tv_input_num);
        etNum = (EditText) this.findViewById(R.id.et_num);
        tvArriveTime = (TextView) this.findViewById(R.id.tv_arrive_time);
        rlSelectAirport = (RelativeLayout) this.findViewById(R.id.rl_select_airport);
        tvAirport = (TextView) this.findViewById(R.id.tv_airport);
        btnSure = (Button) this.findViewById(R.id.btn_sure);
        btnCancel = (Button) this.findViewById(R.id.btn_cancel);

        // The label shows the current time. mArriveTime holds a separate string produced by
        // CommonUtils until a valid time is picked.
        tvArriveTime.setText(CommonUtils.getFormatDate("yyyy-MM-dd HH:mm", new Date()));
        mArriveTime = CommonUtils.getDateToStringNoHour(new Date().getTime());

        //根据标志设置机场或火车对应的文本
        if ("AIRPORT".equals(mSelectFlag)) {

            mInputFlight = mContext.getString(R.string.input_flight);
            mFlightOrTrainNum = mContext.getString(R.string.flight_num);
            mFlightOrTrainTime = mContext.getString(R.string.plea_change_time);
            mChangeAirportOrStation = mContext.getString(R.string.change_airport);

        } else if ("TRAIN".equals(mSelectFlag)) {

            mInputFlight = mContext.getString(R.string.input_train);
            mFlightOrTrainNum = mContext.getString(R.string.train_num);
            mFlightOrTrainTime = mContext.getString(R.string.plea_input_train_time);
            mChangeAirportOrStation = mContext.getString(R.string.change_station);

        }

        tvInputNum.setText(mInputFlight);
        etNum.setHint(mFlightOrTrainNum);
        tvAirport.setHint(mChangeAirportOrStation);

        tvArriveTime.setOnClickListener(this);
        rlSelectAirport.setOnClickListener(this);

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog stays open after confirm; closing it is up to the listener.
                if (sureListener != null)
                    sureListener.onSure();

            }

        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputInfoDialog.this.dismiss();
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_arrive_time:

                //控制大量点击
                handler1.sendEmptyMessage(1);
                // handler1 disables the label for 1.5 seconds, so repeated taps during that time
                // do not open more pickers.
                showDateTimePicker();

                break;
            case R.id.rl_select_airport:

                // Without a listener, the tap does nothing.
                if (airportOrTrainListener != null)
                    airportOrTrainListener.onAirportOrTrain();

                break;
            default:
                break;
        }

    }




    //机场或者火车的接口回调
    private AirportOrTrainListener airportOrTrainListener;

    public interface AirportOrTrainListener {
        public void onAirportOrTrain();
    }

    public void setAirportOrTrainListener(AirportOrTrainListener itairportOrTrainListener) {
        this.airportOrTrainListener = itairportOrTrainListener;
    }


    //确认按钮接口回调
    private SureListener sureListener;

    public interface SureListener {
        void onSure();
    }

    public void setSureListener(SureListener surelistener) {
        this.sureListener = surelistener;
    }


    /**
     * Starts as the CommonUtils string set in init. After a valid pick it holds the chosen time as
     * epoch milliseconds in decimal text, so callers get one of two formats.
     */
    String mArriveTime = "";


    /**
     * The time is picked in two steps. The date picker opens preset to today, and its callback
     * opens a time picker preset to the current hour and minute in 24-hour mode.
     */
    private void showDateTimePicker() {
        // 日期选择器
        mCalendarArrive = Calendar.getInstance();
        //目前的时间
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(System.currentTimeMillis());
        int nowYear = nowCalendar.get(Calendar.YEAR);
        int nowMonthOfYear = nowCalendar.get(Calendar.MONTH);
        int nowDayOfMonth = nowCalendar.get(Calendar.DAY_OF_MONTH);
        int nowHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
        int nowMinute = nowCalendar.get(Calendar.MINUTE);


        dpd = new MyDatePicker(mContext, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // The time picker is shown before the date fields below are copied into
                        // the calendar. This order works because onTimeSet runs only later, when
                        // the user confirms a time on the UI thread.
                        MyTimePicker tp = new MyTimePicker(mContext, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                            // acceptTimeSet alternates. After a valid time is stored it becomes
                            // false, so the next onTimeSet call is ignored and only sets it back
                            // to true. A rejected time leaves it true.
                            @Override
                            public void onTimeSet(TimePicker timePicker, int HourOfDay, int MinOfHour) {
                                //控制多次dialog弹出
                                if (acceptTimeSet) {
                                    //设置预定时间
                                    mCalendarArrive.set(Calendar.HOUR_OF_DAY, HourOfDay);
                                    mCalendarArrive.set(Calendar.MINUTE, MinOfHour);
                                    // The lower bound is now plus 3,600,000 ms (one hour) and is
                                    // inclusive: at 10:00, picking 10:30 or exactly 11:00 is
                                    // refused. The upper bound, 60 days, is 5,184,000,000 ms,
                                    // which is beyond int range, hence the long literal 1000L.
                                    if (mCalendarArrive.getTime().getTime() <= System.currentTimeMillis() + 1000 * 60 * 60) {
                                        WidgetUtils.showAlertDialog(mContext, "预约时间不可早于系统可预约的最小时间");
                                    } else if (mCalendarArrive.getTime().getTime() > System.currentTimeMillis() + 1000L * 60 * 60 * 24 * 60) {
                                        WidgetUtils.showAlertDialog(mContext, "预约时间不可超过当前时间60天");
                                    } else {
                                        //到达时间
                                        tvArriveTime.setText(CommonUtils.getDateToString(mCalendarArrive.getTime().getTime()));
                                        // Stored as epoch milliseconds, while the label shows the
                                        // formatted value.
                                        mArriveTime = String.valueOf(mCalendarArrive.getTime().getTime());
                                        //控制多次dialog弹出
                                        acceptTimeSet = false;
                                    }
                                } else {
                                    //控制多次dialog弹出
                                    acceptTimeSet = true;
                                }

                            }
                        }, nowHour, nowMinute, true);
                        if (!tp.isShowing()) {
                            tp.show();
                        }

                        //设置预定时间
                        mCalendarArrive.set(Calendar.YEAR, year);
                        mCalendarArrive.set(Calendar.MONTH, monthOfYear);
                        mCalendarArrive.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    }
                }, nowYear, nowMonthOfYear, nowDayOfMonth);

        if (!dpd.isShowing()) {
            dpd.show();
        }
    }

    /**
     * Sets the caller's chosen airport or station as the text, which replaces the hint.
     */
    public void setAirportText(String airport) {
        tvAirport.setText(airport);
    }


    //实现时间选择的功能
    private Boolean acceptTimeSet = true;
    /**
     * The thread sleeps, then has the UI thread make the label clickable again.
     */
    private Handler handler1 = new Handler() {
        // Disables the time label at once. A background thread then sleeps 1.5 seconds and posts
        // the re-enable back through this handler, so the view is touched only on the handler's
        // thread. The no-argument Handler is bound to the looper of the thread that constructs the
        // dialog.
        @Override
        public void handleMessage(Message msg) {
            tvArriveTime.setClickable(false);
            new Thread() {
                public void run() {
                    try {
                        sleep(1500);// sleep 1.5秒
                        handler1.post(new Runnable() {
                            public void run() {
                                tvArriveTime.setClickable(true);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    };


    /**
     * The result depends on whether a valid time was picked; see mArriveTime.
     */
    public String getArriveTime() {
        return mArriveTime;
    }

}
