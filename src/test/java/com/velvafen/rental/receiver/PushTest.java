/*
 * Sends JPush intents as app broadcasts and checks what the push receiver does with each one.
 * Booking pushes update the ReceivedJPushInfo fields, and a device_id naming this device and
 * passenger brings up the logout notice. Opened notifications start the promotion or message
 * screen, while pushes without extras or for another device change nothing. Each push carries an
 * alert and, when given, a JSON extra, and the broadcast is settled before the checks run.
 */
package com.velvafen.rental.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.velvafen.rental.R;
import com.velvafen.rental.RentalTestBase;
import com.velvafen.rental.activity.AgreementActivity;
import com.velvafen.rental.activity.DistributeLeafletsActivity;
import com.velvafen.rental.activity.HomeActivity;
import com.velvafen.rental.activity.LoginActivity;
import com.velvafen.rental.activity.personal.ActiveInfoActivity;
import com.velvafen.rental.activity.personal.MessageActivity;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.bean.BookingBean;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.bean.ReceivedJPushInfo;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.view.MultiLogonDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Pushes arrive as the broadcasts the JPush stand-in names, delivered to MyPushReceiver from the manifest. */
public class PushTest extends RentalTestBase {

	/**
	 * A null extra leaves EXTRA_EXTRA out entirely, which is how the no-extras case is built.
	 */
	private void push(String action, String extra) {
		Intent intent = new Intent(action);
		intent.putExtra(JPushInterface.EXTRA_ALERT, "alert");
		if (extra != null) {
			intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		settle();
	}

	@Test
	public void bookingTakenReachesTheDispatchScreen() {
		loggedIn();
		// The dispatch screen is open for booking 5002, the booking that a matching push refers
		// to.
		YongdaApp.mBookBean = new BookingBean();
		YongdaApp.mBookBean.bookingID = 5002;
		Robolectric.buildActivity(DistributeLeafletsActivity.class).setup();
		// The id is reset to -1 so the two pushes can be told apart: 5009 does not match and its
		// id is kept, while 5002 matches the open booking and the id goes back to -1.
		ReceivedJPushInfo.pushBookingID = -1;
		// a booking of someone else: the flag is consumed, its id stays
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"booking_id\":\"5009\"}");
		assertFalse(ReceivedJPushInfo.isReceiveNewBooking);
		assertEquals(5009, ReceivedJPushInfo.pushBookingID);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"booking_id\":\"5002\"}");
		assertFalse(ReceivedJPushInfo.isReceiveNewBooking);
		assertEquals(-1, ReceivedJPushInfo.pushBookingID);
	}

	@Test
	public void loginElsewhereShowsTheNoticeOverHomeThenLogin() {
		loggedIn();
		// Credentials are stored so that their clearing after the logout can be checked.
		PreferenceHelper.getLoginInfo(true, TEL, "pwd");
		HomeActivity home = open(HomeActivity.class, new Intent());
		AgreementActivity agreement = open(AgreementActivity.class, new Intent().putExtra("protocal", "使用帮助"));
		// The device_id joins this device's id and the passenger id with an underscore, which the
		// receiver takes as this account signed in elsewhere.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"device_id\":\"" + YongdaApp.deviceID + "_" + ID + "\"}");
		// The screen on top finishes while home stays and shows the notice; confirming it logs
		// out, clears the stored phone and starts the login screen.
		assertTrue(agreement.isFinishing());
		assertFalse(home.isFinishing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MultiLogonDialog);
		dialog.findViewById(R.id.btn_v39_sure).performClick();
		assertFalse(LoginInfo.isLoginSuccess);
		assertEquals("", PreferenceHelper.getLoginInfo(false, "", "")[0]);
		started(home, LoginActivity.class);
	}

	@Test
	public void openedPromotionAndMessage() {
		loggedIn();
		Application app = RuntimeEnvironment.getApplication();
		// message_type 2 opens the promotion screen for message 4001, titled from that message;
		// type 1 opens the message screen instead.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"message_id\":\"4001\",\"message_type\":\"2\"}");
		ActiveInfoActivity active = open(ActiveInfoActivity.class, started(shadowOf(app).getNextStartedActivity(), ActiveInfoActivity.class));
		assertEquals("新用户专享", text(active, R.id.tv_040_title));
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"message_id\":\"3001\",\"message_type\":\"1\"}");
		started(shadowOf(app).getNextStartedActivity(), MessageActivity.class);
	}

	@Test
	public void pushWithoutExtrasOrForAnotherDeviceChangesNothing() {
		loggedIn();
		HomeActivity home = open(HomeActivity.class, new Intent());
		// The latest dialog before the pushes is kept to show that no new dialog appears.
		Dialog before = ShadowDialog.getLatestDialog();
		ReceivedJPushInfo.isReceiveNewBooking = false;
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null);
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
		// A device_id with a different prefix does not name this device, so no logout follows.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"device_id\":\"another_" + ID + "\"}");
		assertTrue(ShadowDialog.getLatestDialog() == before);
		assertFalse(ReceivedJPushInfo.isReceiveNewBooking);
		assertTrue(LoginInfo.isLoginSuccess);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(home.isFinishing());
	}
}
