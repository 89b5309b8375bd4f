/*
 * Static helpers used across pages: network, GPS and storage checks, phone number and password
 * checks, date and duration formatting, forgiving number parsing, contact lookup, map markers and
 * keyboard focus control. The helpers keep no state, and those taking a Context use it to reach
 * system services.
 */
package com.velvafen.rental.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.velvafen.rental.R;
import com.velvafen.rental.bean.PeoplePhone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 常用工具方法
 */
public class CommonUtils {

	/** 网络是否可用 */
	public static boolean isNetWorkActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, both count as unavailable.
		return info != null && info.isConnected();
	}

	/** 网络是否可用，isToast 为 true 时网络不可用则提示 */
	public static boolean isNetWorkActive(Context context, boolean isToast) {
		boolean isActive = isNetWorkActive(context);
		if (!isActive && isToast) {
			Toast.makeText(context, R.string.net_fail_err, Toast.LENGTH_SHORT).show();
		}
		return isActive;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 手机号码：11位，以1开头 */
	public static boolean isTelActive(String tel) {
		// The whole string must be 1 followed by ten digits, so a 12-digit string or one with
		// spaces fails, and null gives false.
		return tel != null && tel.matches("1\\d{10}");
	}

	/** 密码：6-16位字母或数字 */
	public static boolean isPwdActive(String pwd) {
		// A symbol or space anywhere fails, and so does a length of 5 or 17.
		return pwd != null && pwd.matches("[A-Za-z0-9]{6,16}");
	}

	/** GPS 是否打开 */
	public static boolean isGPSActvie(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** SD卡是否挂载 */
	public static boolean isSDCardActive(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getFormatDate(String pattern, Date date) {
		// A new formatter for each call means no SimpleDateFormat, which is not thread-safe, is
		// shared between threads; it uses the default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 毫秒 -> yyyy-MM-dd HH:mm */
	public static String getDateToString(long time) {
		return getFormatDate("yyyy-MM-dd HH:mm", new Date(time));
	}

	/** 毫秒 -> yyyy-MM-dd */
	public static String getDateToStringNoHour(long time) {
		return getFormatDate("yyyy-MM-dd", new Date(time));
	}

	/** 当前时间的毫秒数 */
	public static String getNowTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	/** 时长(毫秒) -> HH:mm:ss */
	public static String getMSToDateString(long ms) {
		// e.g. 3725000 ms is 3725 s, giving 01:02:05; hours don't wrap at 24, so 90000000 ms gives
		// 25:00:00.
		long sec = ms / 1000;
		return String.format("%02d:%02d:%02d", sec / 3600, sec % 3600 / 60, sec % 60);
	}

	/** 服务用时(毫秒) -> HH:mm:ss */
	public static String getFormatTimeLen(long ms) {
		return getMSToDateString(ms);
	}

	/** 信用卡号只显示后四位 */
	public static String getFormatCCNo(String ccNo) {
		// Four characters or fewer are returned whole; otherwise a 16-digit number ending 5678
		// shows as "**** **** **** 5678".
		if (ccNo.length() <= 4) {
			return ccNo;
		}
		return "**** **** **** " + ccNo.substring(ccNo.length() - 4);
	}

	/** 用分隔符连接数组 */
	public static String getStrFromArray(String[] arr, String separator) {
		StringBuilder sb = new StringBuilder();
		// The separator goes only between items: {"a","b","c"} with "," gives "a,b,c".
		for (int i = 0; i < arr.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(arr[i]);
		}
		return sb.toString();
	}

	/** 字符串转整数，失败时返回 defValue */
	public static int IntegerValueOf(String str, int defValue) {
		try {
			// Surrounding spaces are allowed; null, non-numeric or out-of-range text returns
			// defValue, e.g. " 42 " gives 42 and "4.2" gives defValue.
			return Integer.valueOf(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	/** 字符串转长整数，失败时返回 defValue */
	public static long LongValueOf(String str, long defValue) {
		try {
			return Long.valueOf(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	/** 拨打电话 */
	public static void dialPhone(Context context, String phone) {
		// ACTION_CALL dials at once, without a confirmation screen, and needs the CALL_PHONE
		// permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}

	/** 在地图上添加标记 */
	public static Marker doAddMarker(BaiduMap baiduMap, LatLng pos, BitmapDescriptor icon) {
		MarkerOptions options = new MarkerOptions().position(pos).icon(icon);
		// addOverlay returns the overlay it created, and MarkerOptions makes a Marker, so the cast
		// holds.
		return (Marker) baiduMap.addOverlay(options);
	}

	/** 读取通讯录中选中联系人的姓名和所有号码 */
	public static PeoplePhone getphone(Context context, Uri contactUri) {
		Cursor cursor = context.getContentResolver().query(contactUri, null, null, null, null);
		if (cursor == null) {
			return null;
		}
		PeoplePhone person = null;
		// A contact URI with no rows gives null, the same as a failed query.
		if (cursor.moveToFirst()) {
			person = new PeoplePhone();
			person.personName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			person.phones = new ArrayList<String>();
			// Numbers are stored apart from the contact row, so they are looked up by the
			// contact's _ID; a contact with no numbers gets an empty list.
			Cursor phones = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					new String[] { contactId }, null);
			if (phones != null) {
				while (phones.moveToNext()) {
					person.phones.add(phones.getString(
							phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
				}
				phones.close();
			}
		}
		cursor.close();
		return person;
	}

	/** 使输入框可编辑并获得焦点，弹出键盘 */
	public static void setFocus(Context context, EditText et) {
		// The field is made focusable before requestFocus, which has no effect on a view that
		// can't take focus; setFocusUnEnable undoes these steps.
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
	}

	/** 使输入框失去焦点，收起键盘 */
	public static void setFocusUnEnable(EditText et) {
		InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden through the field's window token before the field loses focus and
		// is made unfocusable.
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		et.clearFocus();
		et.setFocusable(false);
		et.setFocusableInTouchMode(false);
	}

	public static void setViewEnable(View view, boolean enable) {
		view.setEnabled(enable);
	}
}
