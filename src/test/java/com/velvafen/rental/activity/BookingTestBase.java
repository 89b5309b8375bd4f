package com.velvafen.rental.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;
import android.widget.Toast;

import com.velvafen.rental.R;
import com.velvafen.rental.RentalTestBase;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.stubserver.StubServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The booking screen as the home screen opens it, with a location fix at 人民广场, and what the booking tests read. */
abstract class BookingTestBase extends RentalTestBase {

	protected TheCarImmediatelyActivity bookingScreen(int type, int itemType) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		return open(TheCarImmediatelyActivity.class, new Intent().putExtra("type", type).putExtra("item_type", itemType));
	}

	protected static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Books a car now from the fix to the second history address (浦东国际机场1号航站楼); returns the booking's id. */
	protected String bookNow() {
		loggedIn();
		TheCarImmediatelyActivity a = bookingScreen(5, 0);
		pickHistory(a, R.id.tv_to, 1);
		click(a, R.id.btn_booking);
		started(a, DistributeLeafletsActivity.class);
		return String.valueOf(YongdaApp.mBookBean.bookingID);
	}

	protected void pickHistory(Activity a, int id, int row) {
		click(a, id);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		settle();
	}

	protected void click(Activity a, int id) {
		// as on a phone, the activity's focus is its window's (Robolectric keeps its own, null)
		shadowOf(a).setCurrentFocus(a.getWindow().getCurrentFocus());
		a.findViewById(id).performClick();
		settle();
	}

	/** Presses the dialog's positive button, which a user can only do when it shows. */
	protected void press(android.app.AlertDialog d) {
		android.view.View b = d.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
		assertEquals(android.view.View.VISIBLE, b.getVisibility());
		b.performClick();
		settle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The latest toast's text, also of a CustomToast (its own view). */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		TextView tv = t == null || t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.tv_toast);
		return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	protected static Intent started(Activity a, Class<?> screen) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen == null ? null : screen.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
		return next;
	}

	protected JSONObject booking(String id) {
		return StubServer.find(server.db.optJSONArray("bookings"), "booking_id", id);
	}
}
