package com.velvafen.rental.activity.route;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvafen.rental.R;
import com.velvafen.rental.RentalTestBase;
import com.velvafen.rental.bean.RouteBean;
import com.velvafen.rental.stubserver.StubServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the trip tests: logged in as the seed's first passenger with a location fix (the route screens' maps need one). */
public abstract class TripTest extends RentalTestBase {
	private final Map<Activity, ActivityController<?>> screens = new HashMap<Activity, ActivityController<?>>();

	protected void loggedInWithFix() {
		loggedIn();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Starts a screen and waits for its requests. */
	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		screens.put(c.get(), c);
		shadowOf(c.get()).setCurrentFocus(c.get().getWindow().getCurrentFocus());
		settle();
		return c.get();
	}

	/** Starts the activity that from started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		return (T) start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
	}

	/** The child closes and the user is back on parent: it restarts, gets the child's result and resumes. */
	protected void back(Activity parent, Activity child) {
		child.finish();
		ActivityController<?> c = screens.get(parent);
		c.pause().stop().restart();
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		c.resume();
		settle();
	}

	/** Taps the row of booking id in a trip list and starts the screen it opens. */
	protected <T extends Activity> T openRow(Activity list, ListView lv, String id) throws Exception {
		for (int i = 0; i < lv.getCount(); i++) {
			Object r = lv.getItemAtPosition(i);
			if (r instanceof RouteBean && ((RouteBean) r).orderNumber.equals(id)) {
				lv.performItemClick(null, i, i);
				return next(list);
			}
		}
		throw new AssertionError("no row for booking " + id);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The latest toast's text, also of a CustomToast (its own view). */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		TextView tv = t == null || t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.tv_toast);
		return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	protected JSONObject booking(String id) throws Exception {
		return StubServer.find(server.db.getJSONArray("bookings"), "booking_id", id);
	}
}
