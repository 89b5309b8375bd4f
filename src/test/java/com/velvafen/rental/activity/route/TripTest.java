package com.velvafen.rental.activity.route;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.velvafen.rental.RentalTestBase;
import com.velvafen.rental.bean.RouteBean;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the trip tests: logged in as the seed's first passenger with a location fix (the route screens' maps need one). */
public abstract class TripTest extends RentalTestBase {
	/**
	 * Keeps each screen's controller so back() can drive the parent's lifecycle later.
	 */
	private final Map<Activity, ActivityController<?>> screens = new HashMap<Activity, ActivityController<?>>();

	protected void loggedInWithFix() {
		loggedIn();
		locationFix();
	}

	/** Starts a screen and waits for its requests. */
	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		screens.put(c.get(), c);
		focus(c.get());
		settle();
		return c.get();
	}

	/** Starts the activity that from started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		// The started intent is taken from the queue, so a second next() on the same screen needs
		// a new start. Without a started activity, i is null.
		return (T) start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
	}

	/** The child closes and the user is back on parent: it restarts, gets the child's result and resumes. */
	protected void back(Activity parent, Activity child) {
		// The order follows the system: the child finishes, then the parent restarts, gets the
		// result before onResume, and resumes.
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
				// The position doubles as the id. Position i includes any header rows, since i
				// walks the whole list.
				lv.performItemClick(null, i, i);
				return next(list);
			}
		}
		// Fails loudly when the booking is not listed, rather than tapping a wrong row.
		throw new AssertionError("no row for booking " + id);
	}
}
