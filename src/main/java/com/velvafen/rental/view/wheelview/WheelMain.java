/*
 * Drives a five-wheel date-and-time picker that offers ten-minute slots from about half an hour
 * from now until the same day of the month two months later. showDateTimePicker computes the
 * allowed ranges into the shared range arrays and fills the year, month, day, hour and minute
 * wheels from them. It then attaches listeners that rebuild the lower wheels whenever a higher one
 * moves, so only the earliest day and hour are cut short. It must run before any getter, because
 * it is where the wheels are looked up in the layout. The getters read the wheel labels back as
 * strings or as a Calendar, and getWeek supplies the weekday for the header text.
 */
package com.velvafen.rental.view.wheelview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 
 * @Description:自定义时间选择器
 */
public class WheelMain {
	/**
	 * Static, so every instance shares them, and the setters below change them for all pickers.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;

	private TextView tv_time;
	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	private PopupWindow popupWindow;

	/**
	 * Held as strings because getDayNumberForMonth matches String.valueOf(month) against them; any
	 * month in neither array is treated as February.
	 */
	private String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
	private String[] months_little = { "4", "6", "9", "11" };

	/**
	 * First and last month for each year-wheel index: row 0 is the current year, and row 1 is the
	 * next year, filled only when the window crosses December.
	 */
	private int[][] startEndMonthInYears = { { 0, 0 }, { 0, 0 } };
	/**
	 * First and last selectable day for each of the three window months: row 0 starts today, and
	 * row 2 ends at today's day of the month, capped to that month's length.
	 */
	private int[][] startEndDayInMonths = { { 0, 0 }, { 0, 0 }, { 0, 0 } };
	/**
	 * Only index 0 is ever rewritten, so every day after the first runs from hour 0 to 23.
	 */
	private int[] startEndHourInFirstDay = { 0, 23 };

	/**
	 * Minute marks still open in the first hour of the first day; the listeners read it, so they
	 * depend on showDateTimePicker having filled it first.
	 */
	private String[] strNow = null;
	private String[] strMinutes = { "00", "10", "20", "30", "40", "50" };
	/**
	 * Number of the three window months that fall in the current year (3, 2 or 1); the listeners
	 * add it to a second-year month index to find the matching row in startEndDayInMonths.
	 */
	private int firstYearMonthCount = 0;
	/**
	 * When all of these are zero, the hour and minute wheels start with the restricted first-day
	 * ranges.
	 */
	private int[] firstFoucsIndex = { 0, 0, 0, 0, 0 };//年月日时分
	private Context mContext = null;

	private boolean openFlag;//不设置防止布局自动弹出

	public WheelMain() {
	}

	/**
	 * view must contain the wheels and tv_time under the ids that showDateTimePicker looks up.
	 * This is the only place mContext is set, and showDateTimePicker reads it for the text size.
	 */
	public WheelMain(PopupWindow popupWinddow, View view, Context context,
			boolean openDialogFlag) {
		this.popupWindow = popupWinddow;
		this.view = view;
		mContext = context;
		openFlag = openDialogFlag;
	}

	public PopupWindow getPopupWinddow() {
		return popupWindow;
	}

	public void setPopupWinddow(PopupWindow popupWinddow) {
		this.popupWindow = popupWinddow;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public static int getSTART_YEAR() {
		return START_YEAR;
	}

	public static void setSTART_YEAR(int sTART_YEAR) {
		START_YEAR = sTART_YEAR;
	}

	public static int getEND_YEAR() {
		return END_YEAR;
	}

	public static void setEND_YEAR(int eND_YEAR) {
		END_YEAR = eND_YEAR;
	}

	public void showDateTimePicker(View v) {
		/**
		 * 初始化时间
		 */
		Calendar calendar = Calendar.getInstance();
		// Shifting by 1,800,000 ms (30 minutes) keeps the earliest slot at least half an hour
		// away.
		calendar.setTimeInMillis(System.currentTimeMillis() + 1800000);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		ArrayList<String> minuteNow = new ArrayList<String>();

		startEndHourInFirstDay[0] = hour;
		// If the shifted time is at :45 or later, the first offered hour is the next one (23 wraps
		// to 0). The date is then recomputed at +75 minutes (4500000 ms) so it follows that hour,
		// even across midnight, and all six ten-minute marks are offered.
		if (minute >= 45) {
			startEndHourInFirstDay[0] = (startEndHourInFirstDay[0] + 1) % 24;
			calendar.setTimeInMillis(System.currentTimeMillis() + 4500000);
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH) + 1;
			day = calendar.get(Calendar.DAY_OF_MONTH);
			hour = calendar.get(Calendar.HOUR_OF_DAY);
					
			// re initialize wv_mins
			minuteNow.add("00");
			minuteNow.add("10");
			minuteNow.add("20");
			minuteNow.add("30");
			minuteNow.add("40");
			minuteNow.add("50");
		}
		// Offers the marks after the shifted minute's ten-minute block: for example, minute 23
		// gives 30, 40 and 50, and minute 42 gives only 50.
		if (minute < 10) {
			minuteNow.add("10");
			minuteNow.add("20");
			minuteNow.add("30");
			minuteNow.add("40");
			minuteNow.add("50");
		} else if (minute < 20) {
			minuteNow.add("20");
			minuteNow.add("30");
			minuteNow.add("40");
			minuteNow.add("50");
		} else if (minute < 30) {
			minuteNow.add("30");
			minuteNow.add("40");
			minuteNow.add("50");
		} else if (minute < 40) {
			minuteNow.add("40");
			minuteNow.add("50");
		} else if (minute < 45) {
			minuteNow.add("50");
		}
		// Every branch above adds at least one mark, so strNow always becomes an array of exactly
		// the list's size before toArray fills it.
		if (minuteNow.size() > 0) {
			strNow = new String[minuteNow.size()];
		}
		minuteNow.toArray(strNow);

		// The window is this month plus the next two: month 11 gives 11–12 in row 0 and 1–1 in row
		// 1, and month 12 gives 12–12 and 1–2.
		if (month + 2 > 12) {
			startEndMonthInYears[0][0] = month;
			startEndMonthInYears[0][1] = 12;
			startEndMonthInYears[1][0] = 1;
			startEndMonthInYears[1][1] = (month + 2) % 12;
		} else {
			startEndMonthInYears[0][0] = month;
			startEndMonthInYears[0][1] = month + 2;
		}

		// The year carry uses integer division: for month 12, row 1 becomes January and row 2
		// February of the next year. Starting on the 31st then caps row 2 at February's 28 or 29.
		startEndDayInMonths[0][0] = day;
		startEndDayInMonths[0][1] = getDayNumberForMonth(year, month);
		startEndDayInMonths[1][0] = 1;
		startEndDayInMonths[1][1] = getDayNumberForMonth(
				year + (month / 12), month % 12 + 1);
		startEndDayInMonths[2][0] = 1;
		int twoMonthAfterdayCount = getDayNumberForMonth(
				year + ((month + 1) / 12), (month + 1) % 12 + 1);
		startEndDayInMonths[2][1] = Math.min(day, twoMonthAfterdayCount);

		// Matches the split above: when month is 10 or less, all three window months fall in this
		// year.
		if (month <= 10) {
			firstYearMonthCount = 3;
		} else if (month == 11) {
			firstYearMonthCount = 2;
		} else if (month == 12) {
			firstYearMonthCount = 1;
		}

		tv_time = (TextView) view.findViewById(R.id.tv_time);
		/********************** 设置年 ********************************/
		wv_year = (WheelView) view.findViewById(R.id.year);
		// Covers one year, or two when the window crosses into the next year.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
				year, month + 2 > 12 ? year + 1 : year);
		wv_year.setAdapter(numericWheelAdapter1);
		wv_year.setCyclic(false);// 是否可循环滑动
		wv_year.setLabel("年");// 添加文字
		wv_year.setCurrentItem(firstFoucsIndex[0]);// 初始化时显示的数据

		/********************** 设置月 ********************************/
		wv_month = (WheelView) view.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(
				startEndMonthInYears[0][0], startEndMonthInYears[0][1]);
		wv_month.setAdapter(numericWheelAdapter2);
		wv_month.setCyclic(false);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(firstFoucsIndex[1]);
		/********************** 设置日 ********************************/
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(false);

		NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(
				startEndDayInMonths[0][0], startEndDayInMonths[0][1]);
		wv_day.setAdapter(numericWheelAdapter3);

		wv_day.setLabel("日");
		wv_day.setCurrentItem(firstFoucsIndex[2]);
		/********************** 设置小时 ********************************/
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		// With every focus index at zero, hours start at the first allowed hour instead of 0.
		NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(
				firstFoucsIndex[0] == 0 && firstFoucsIndex[1] == 0
				&& firstFoucsIndex[2] == 0 ? startEndHourInFirstDay[0]
				: 0, startEndHourInFirstDay[1]);
		wv_hours.setAdapter(numericWheelAdapter4);
		wv_hours.setCyclic(false);
		wv_hours.setCurrentItem(firstFoucsIndex[3] == 0 ? 0 : 1);
		/********************** 设置分 ********************************/
		String[] strMinuteFirstNow = firstFoucsIndex[0] == 0
				&& firstFoucsIndex[1] == 0 && firstFoucsIndex[2] == 0
				&& firstFoucsIndex[3] == 0 ? strNow : strMinutes;
		wv_mins = (WheelView) view.findViewById(R.id.min);
		ArrayWheelAdapter<String> arrayWheelAdapter5 = new ArrayWheelAdapter<String>(
				strMinuteFirstNow, strMinuteFirstNow.length);
		wv_mins.setAdapter(arrayWheelAdapter5);
		wv_mins.setCyclic(false);
		wv_mins.setCurrentItem(0);

		// getCurrentCalendar reads back the wheels just set, so the header must be written after
		// them.
		tv_time.setText(CommonUtils.getFormatDate("yyyy-MM-dd",
				getCurrentCalendar().getTime()) + "  " + getWeek());

		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Resets the month, day, hour and minute wheels to their first item, so the
				// earliest slot of the chosen year is selected.
				if (newValue < startEndMonthInYears.length) {
					wv_month.setAdapter(new NumericWheelAdapter(
							startEndMonthInYears[newValue][0],
							startEndMonthInYears[newValue][1]));
					wv_month.setCurrentItem(0);

					// In the second year the month wheel starts at January, and its window row
					// equals firstYearMonthCount: starting in November, January is row 2.
					int monthIndex = 0;
					if (newValue == 1) {
						if (firstYearMonthCount == 1) {
							monthIndex = 1;
						} else if (firstYearMonthCount == 2) {
							monthIndex = 2;
						}
					}
					wv_day.setAdapter(new NumericWheelAdapter(
							startEndDayInMonths[monthIndex][0],
							startEndDayInMonths[monthIndex][1]));
					wv_day.setCurrentItem(0);

					// Only year 0 starts hours late, because its day index 0 is today.
					wv_hours.setAdapter(new NumericWheelAdapter(
							newValue == 0 ? startEndHourInFirstDay[0]
									: 0, startEndHourInFirstDay[1]));
					wv_hours.setCurrentItem(0);

					wv_mins.setAdapter(new ArrayWheelAdapter<String>(newValue == 0 ? strNow
							: strMinutes, newValue == 0 ? strNow.length
									: strMinutes.length));
					wv_mins.setCurrentItem(0);

					tv_time.setText(CommonUtils.getFormatDate("yyyy-MM-dd",
							getCurrentCalendar().getTime()) + "  " + getWeek());

				}
			}
		};

		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int yearIndex = wv_year.getCurrentItem();
				// Converts the wheel position to a window row: in the second year, the count of
				// first-year window months is added.
				int monthIndex = yearIndex == 0 ? newValue : newValue
						+ firstYearMonthCount;
				if (monthIndex < startEndDayInMonths.length) {
					wv_day.setAdapter(new NumericWheelAdapter(
							startEndDayInMonths[monthIndex][0],
							startEndDayInMonths[monthIndex][1]));
					wv_day.setCurrentItem(0);

					// Hours and minutes are cut short only for the first month of the first year,
					// because its day wheel has just been reset to today.
					wv_hours.setAdapter(new NumericWheelAdapter(
							yearIndex == 0 && newValue == 0 ? startEndHourInFirstDay[0]
									: 0, startEndHourInFirstDay[1]));
					wv_hours.setCurrentItem(0);

					wv_mins.setAdapter(new ArrayWheelAdapter<String>(
							yearIndex == 0 && newValue == 0 ? strNow
									: strMinutes, yearIndex == 0 && newValue == 0 ? strNow.length
											: strMinutes.length));
					wv_mins.setCurrentItem(0);

					tv_time.setText(CommonUtils.getFormatDate("yyyy-MM-dd",
							getCurrentCalendar().getTime()) + "  " + getWeek());

				}
			}
		};

		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int yearIndex = wv_year.getCurrentItem();
				int monthIndex = wv_month.getCurrentItem();
				
				int setHoursCount = 0, setMinutesCount = 0; 
				
				// Today is selected only when all three indices are 0. Its hour count is 23 −
				// start + 1, so a start of 14 gives 10 hours (14–23).
				if(yearIndex == 0 && monthIndex == 0 && newValue == 0){
					setHoursCount = 23 - startEndHourInFirstDay[0] +1;
					setMinutesCount = strNow.length;
				} else {
					setHoursCount = 24;
					setMinutesCount = strMinutes.length;
				}
				
				// Rebuilding only when the count changes keeps the chosen hour and minute when
				// moving between two full days.
				if(wv_hours.getItemCount() != setHoursCount){
					wv_hours.setAdapter(new NumericWheelAdapter(yearIndex == 0
							&& monthIndex == 0 && newValue == 0 ? startEndHourInFirstDay[0]
									: 0, startEndHourInFirstDay[1]));
					wv_hours.setCurrentItem(0);
				}
				
				if (setMinutesCount != wv_mins.getItemCount()) {
					wv_mins.setAdapter(new ArrayWheelAdapter<String>(yearIndex == 0 && monthIndex == 0
							&& newValue == 0 ? strNow : strMinutes,
							yearIndex == 0 && monthIndex == 0 && newValue == 0 ? strNow.length
									: strMinutes.length));
					wv_mins.setCurrentItem(0);
				}
				tv_time.setText(CommonUtils.getFormatDate("yyyy-MM-dd",
						getCurrentCalendar().getTime()) + "  " + getWeek());
			}
		};

		OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int yearIndex = wv_year.getCurrentItem();
				int monthIndex = wv_month.getCurrentItem();
				int dayIndex = wv_day.getCurrentItem();
				
				int setMinutesCount = 0;
				
				// Only the first hour of today uses the cut-down minute list; the wheel is rebuilt
				// only when the count differs.
				if(yearIndex == 0 && monthIndex == 0 && dayIndex == 0 && newValue == 0){
					setMinutesCount = strNow.length;
				} else {
					setMinutesCount = strMinutes.length;
				}
				
				if (setMinutesCount != wv_mins.getItemCount()) {
					wv_mins.setAdapter(new ArrayWheelAdapter<String>(yearIndex == 0 && monthIndex == 0
							&& dayIndex == 0 && newValue == 0 ? strNow : strMinutes,
							yearIndex == 0 && monthIndex == 0 && dayIndex == 0 && newValue == 0 ? strNow.length
									: strMinutes.length));
					wv_mins.setCurrentItem(0);
				}
			}
		};

		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
		wv_day.addChangingListener(wheelListener_day);
		wv_hours.addChangingListener(wheelListener_hour);

		// 根据屏幕密度来指定选择器字体的大小（不同屏幕可能不同）
		int textSize = mContext.getResources().getDimensionPixelSize(
				R.dimen.date_picker_text_size);
		wv_day.TEXT_SIZE = textSize;
		wv_hours.TEXT_SIZE = textSize;
		wv_mins.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;

		// The popup takes the view, gets focus and appears at the bottom of the window that holds
		// v.
		if (openFlag) {
			popupWindow.setContentView(view);
			popupWindow.setFocusable(true);// 取得焦点
			popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

		}
	}

	/**
	 * 获取月的天数
	 */
	private int getDayNumberForMonth(int year, int month) {

		// Callers pass months 1–12, as the window arithmetic above always yields.
		List<String> list_big = Arrays.asList(months_big);
		List<String> list_little = Arrays.asList(months_little);
		int dayNum = 30;
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month))) {
			dayNum = 31;
		} else if (list_little.contains(String.valueOf(month))) {
			dayNum = 30;
		} else {
			// 闰年
			if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0))
				dayNum = 29;
			else
				dayNum = 28;
		}
		return dayNum;
	}

	/**
	 * Both branches set the same one-label adapter, so the result depends only on the year, month
	 * and hour indices being 0; the day wheel is not checked.
	 */
	private void setNewParameterForTP() {

		// 选中首项时将分钟选择器设为"当前"
		if (wv_year.getCurrentItem() == 0 && wv_month.getCurrentItem() == 0
				&& wv_hours.getCurrentItem() == 0
				&& wv_mins.getCurrentItem() == 0) {
			String[] test = { "当前" };
			ArrayWheelAdapter<String> arrayWheelAdapter5 = new ArrayWheelAdapter<String>(
					test, 1);
			wv_mins.setAdapter(arrayWheelAdapter5);
			wv_mins.setCurrentItem(0);
		} else if (wv_year.getCurrentItem() == 0
				&& wv_month.getCurrentItem() == 0
				&& wv_hours.getCurrentItem() == 0) {
			String[] test = { "当前" };
			ArrayWheelAdapter<String> arrayWheelAdapter5 = new ArrayWheelAdapter<String>(
					test, 1);
			wv_mins.setAdapter(arrayWheelAdapter5);
			wv_mins.setCurrentItem(0);
		}

	}

	/**
	 * Builds the string from the labels the wheels show, as getCurrentCalendar does.
	 */
	public String getTime() {
		StringBuffer sb = new StringBuffer();
		sb.append(wv_year.getCurrentItemStr()).append("-")
		.append(wv_month.getCurrentItemStr()).append("-")
		.append(wv_day.getCurrentItemStr()).append("-")
		.append(wv_hours.getCurrentItemStr()).append(":")
		.append(wv_mins.getCurrentItemStr());
		return sb.toString();
	}

	public String getDate() {
		StringBuffer sb = new StringBuffer();
		// Labels are parsed only to decide padding: values 1–9 get a leading zero, so month 5, day
		// 7 gives 05月07日.
		int wv_m = Integer.parseInt(wv_month.getCurrentItemStr());
		int wv_d = Integer.parseInt(wv_day.getCurrentItemStr());
		if (wv_m <= 9) {
			sb.append("0"+wv_month.getCurrentItemStr()).append("月");
		} else {
			sb.append(wv_month.getCurrentItemStr()).append("月");
		}
		if (wv_d <= 9) {
			sb.append("0"+wv_day.getCurrentItemStr()).append("日");
		} else {
			sb.append(wv_day.getCurrentItemStr()).append("日");
		}
		return sb.toString();
	}

	public String getdayofweek() {
		StringBuffer sb = new StringBuffer();
		sb.append(getWeek());
		return sb.toString();
	}
	
	/**
	 * Joins the labels with a colon and adds no padding.
	 */
	public String getTimeOfDay() {
		StringBuffer sb = new StringBuffer();		
		sb.append(wv_hours.getCurrentItemStr())
		.append(":")
		.append(wv_mins.getCurrentItemStr());
		return sb.toString();
	}

	public Calendar getCurrentCalendar() {
		// Starts from the current instant and overwrites year, month, day, hour and minute, so
		// seconds and milliseconds keep the call-time values. Every label must be numeric, or
		// Integer.valueOf throws NumberFormatException.
		Calendar calendar = Calendar.getInstance();
		int month = Integer.valueOf(wv_month.getCurrentItemStr());
		calendar.set(Calendar.YEAR, Integer.valueOf(wv_year.getCurrentItemStr()));
		// Calendar months are 0-based, so the 1–12 label is lowered by one; a label of 0 or less
		// maps to January.
		calendar.set(Calendar.MONTH, month > 0 ? month - 1 : 0);
		calendar.set(Calendar.DAY_OF_MONTH,
				Integer.valueOf(wv_day.getCurrentItemStr()));
		calendar.set(Calendar.HOUR_OF_DAY,
				Integer.valueOf(wv_hours.getCurrentItemStr()));
		calendar.set(Calendar.MINUTE, Integer.valueOf(wv_mins.getCurrentItemStr()));

		return calendar;
	}

	/**
	 * 获取日期的星期数
	 */
	@SuppressLint("SimpleDateFormat") 
	private String getWeek() {
		// Formats the picked date and parses it back, giving a Calendar for that day. If parsing
		// fails, the trace is printed and c keeps the current date.
		String pTime = CommonUtils.getFormatDate("yyyy-MM-dd",
				getCurrentCalendar().getTime());
		String Week = "周";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// DAY_OF_WEEK holds a single value, so exactly one of these checks appends its character
		// to the prefix.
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
}
