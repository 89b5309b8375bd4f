/*
 * Handles JPush broadcasts in two independent passes over the same extras JSON. For a received
 * notification it checks whether device_id names this device and passenger; if so it closes every
 * registered activity except HomeActivity and shows a non-cancellable MultiLogonDialog there,
 * otherwise it stores a booking_id in ReceivedJPushInfo static fields and rebroadcasts it. Then,
 * for any action, it reads message_id and message_type, and an opened notification launches a
 * screen chosen by that type.
 */
package com.velvafen.rental.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.activity.BaseActivity;
import com.velvafen.rental.activity.personal.ActiveInfoActivity;
import com.velvafen.rental.activity.personal.MessageActivity;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.bean.ReceivedJPushInfo;
import com.velvafen.rental.view.MultiLogonDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Set;

public class MyPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			// 设备号与当前登录一致时，表示账号在其他设备登录
			String pushContent = bundle.getString(JPushInterface.EXTRA_EXTRA);

			try {
				JSONObject joContent = new JSONObject(pushContent);
				// The local key always contains "_", so a missing device_id (defaulted to "")
				// never matches; e.g. device "abc" with passenger 42 matches only "abc_42".
				String deviceID = joContent.optString("device_id", "");
				if ((YongdaApp.deviceID + "_" + LoginInfo.passengerID)
						.equals(deviceID)) {
					// close all activity except home
					Set<String> activityNames = YongdaApp.mapActivitys.keySet();
					Iterator<String> it = activityNames.iterator();
					while (it.hasNext()) {
						String name = it.next();
						// HomeActivity is kept open because the dialog below is attached to it.
						if (!"HomeActivity".equals(name)) {
							YongdaApp.mapActivitys.get(name).finish();
						}
					}

					// have a new dialog
					BaseActivity homeAct = YongdaApp.mapActivitys
							.get("HomeActivity");
					MultiLogonDialog mld = new MultiLogonDialog(homeAct);
					mld.setDelegate(homeAct);
					mld.setCancelable(false);
					mld.setCanceledOnTouchOutside(false);
					mld.show();
				} else {
					// A missing or non-numeric booking_id makes Integer.valueOf throw before the
					// assignment, so pushBookingID keeps its old value and nothing is broadcast.
					ReceivedJPushInfo.pushBookingID = Integer
							.valueOf(joContent.optString("booking_id", ""));

					// send a broadcast
					if (ReceivedJPushInfo.pushBookingID > 0) {
						ReceivedJPushInfo.isReceiveNewBooking = true;

						// Receivers registered for this action get the booking ID under the
						// "booking_id" extra.
						Intent bcIntent = new Intent("com.yongda.notice.booked");
						bcIntent.putExtra("booking_id", ReceivedJPushInfo.pushBookingID);
						context.sendBroadcast(bcIntent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// This pass runs for every action, not only notifications, and parses the extras again
		// independently of the block above.
		String jsonExtras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		String message_id = null;
		String message_type = null;
		try {
			if (!TextUtils.isEmpty(jsonExtras)) {
				JSONObject jsonObject = new JSONObject(jsonExtras);
				// getString throws when a key is absent; message_id is read first, so extras with
				// message_id but no message_type leave message_type null and no screen opens.
				message_id = jsonObject.getString("message_id");
				message_type = jsonObject.getString("message_type");

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		if ("booked".equals(message))

		{
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();

		}

		// Only the notification-opened branch acts here.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			if ("2".equals(message_type)) {
				Intent intent1 = new Intent(context, ActiveInfoActivity.class);
				intent1.putExtra("message_id", message_id);
				// A receiver's context is not an activity, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent1);
			}
			if ("1".equals(message_type)) {
				Intent intent1 = new Intent(context, MessageActivity.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent1);

			}
		}
	}

}
