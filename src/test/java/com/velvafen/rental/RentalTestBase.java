package com.velvafen.rental;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvafen.rental.activity.HomeActivity;
import com.velvafen.rental.activity.LoginActivity;
import com.velvafen.rental.activity.WalletActivity;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.stubserver.StubServer;
import com.velvafen.rental.utils.ImageUtils;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.utils.YDUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The stand-in server, reset to its seed before each test, fresh preferences, the waits for the
 * app's requests and the steps and readings the tests share.
 * -Dstub.port=N runs the server on another port (the app is pointed at it), for parallel runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RentalTestBase {
	/** The seed's first passenger. */
	protected static final String ID = "1001", TEL = "13800000001", PWD = "123456";

	protected StubServer server;

	@Before
	public void freshStart() throws Exception {
		// Without -Dstub.port the server runs on StubServer.PORT and the app's base URI is left as
		// it is.
		int port = Integer.getInteger("stub.port", StubServer.PORT);
		server = StubServer.start(port);
		// Each test starts from the seed, whatever earlier tests changed.
		server.reset();
		if (port != StubServer.PORT) {
			YDUtils.initBaseURI("http://127.0.0.1:" + port + "/yongda");
		}
		// LoginInfo is static, so a login from an earlier test would otherwise carry over.
		LoginInfo.reset(null);
		freshPreferences();
	}

	/** PreferenceHelper keeps the first test's preferences in static fields: each test starts afresh. */
	private static void freshPreferences() throws Exception {
		// These names must match PreferenceHelper's private fields, or getDeclaredField throws
		// NoSuchFieldException.
		for (String name : new String[] { "editor", "preferences" }) {
			Field f = PreferenceHelper.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		PreferenceHelper.initPreference(RuntimeEnvironment.getApplication());
	}

	/** Logged in as the seed's first passenger, as LoginActivity leaves it. */
	protected void loggedIn() {
		LoginInfo.isLoginSuccess = true;
		LoginInfo.passengerID = ID;
		LoginInfo.tel = TEL;
	}

	/** A location fix at 人民广场 (the booking and route screens' maps need one). */
	protected static void locationFix() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	protected static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup runs the activity through create, start and resume, and settle then waits for the
		// requests those started.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/**
	 * Waits until no request or picture download is in flight and the main thread has run what
	 * they handed it.
	 */
	protected void settle() {
		// Up to 1000 rounds of 10 ms, about 10 s, before giving up.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!httpBusy()) {
				// A callback run by the first idle may start another request, so idle and check
				// once more before returning.
				shadowOf(Looper.getMainLooper()).idle();
				if (!httpBusy()) {
					return;
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("requests still running");
	}

	/**
	 * Settles until done holds, for work that runs on the app's own timers or threads (at most 10 s),
	 * and once more after: done may already hold with a request it started still in flight.
	 */
	protected void awaitUntil(BooleanSupplier done) {
		// done is checked before each wait, so when it already holds, only the final settle runs.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			settle();
		}
		settle();
	}

	/** Lets the app's clock run on by ms, then settles. */
	protected void pass(long ms) {
		// Runs the main-thread messages due within ms, such as delayed posts and countdowns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	/** As on a phone (touch mode), the activity's focus is its window's (Robolectric keeps its own, null). */
	protected static void focus(Activity a) {
		shadowOf(a).setCurrentFocus(a.getWindow().getCurrentFocus());
	}

	protected void click(Activity a, int id) {
		// Focus is set before the click, as the screens may read the activity's current focus.
		focus(a);
		a.findViewById(id).performClick();
		settle();
	}

	/** Presses the dialog's sure button. */
	protected void sure(Dialog d) {
		d.findViewById(R.id.tv_sure).performClick();
		settle();
	}

	protected static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Types the phone and password and logs in; the toast shown, if any. */
	protected String login(LoginActivity login, String tel, String pwd) {
		type(login, R.id.et_phone, tel);
		type(login, R.id.et_password, pwd);
		click(login, R.id.btn_login);
		return toast();
	}

	/** The wallet as the home screen opens it (the home screen also loads the master data). */
	protected WalletActivity wallet() {
		loggedIn();
		HomeActivity home = open(HomeActivity.class, new Intent());
		return open(WalletActivity.class, next(home, R.id.ll_money_page, WalletActivity.class));
	}

	/** Clicks id on screen; what it started for a result. */
	protected ShadowActivity.IntentForResult nextForResult(Activity screen, int id) {
		click(screen, id);
		return shadowOf(screen).getNextStartedActivityForResult();
	}

	/** Clicks id on screen; the intent it started for a result, which must be for expected. */
	protected Intent next(Activity screen, int id, Class<?> expected) {
		return started(nextForResult(screen, id).intent, expected);
	}

	/** The activity that a started last, which must be screen (null: an intent without a component). */
	protected static Intent started(Activity a, Class<?> screen) {
		return started(shadowOf(a).getNextStartedActivity(), screen);
	}

	protected static Intent started(Intent next, Class<?> screen) {
		// A null screen expects an intent with no component. A null next, with nothing started,
		// throws NullPointerException here.
		assertEquals(screen == null ? null : screen.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
		return next;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(Dialog d, int id) {
		return text(d.getWindow().getDecorView(), id);
	}

	protected static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The latest toast's text, also of a CustomToast (its own view); null when none showed. */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// A CustomToast shows its text in its own view's tv_toast, and a plain toast falls back to
		// the shadow's text.
		TextView tv = t == null || t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.tv_toast);
		return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** A code that is not the texted one. */
	protected static String wrong(String code) {
		// The result never equals code: "000000" gives "111111" and anything else gives "000000".
		return code.equals("000000") ? "111111" : "000000";
	}

	protected JSONObject booking(String id) {
		return StubServer.find(server.db.optJSONArray("bookings"), "booking_id", id);
	}

	/** A request (the engine's "http" threads) or a picture download (ImageUtils' own threads) is running. */
	private static boolean httpBusy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Threads are recognised only by the name "http" or by a class name beginning with
			// ImageUtils' own name, as nested classes do. Renaming either lets settle return while
			// work is still running.
			if (t.isAlive() && ("http".equals(t.getName()) || t.getClass().getName().startsWith(ImageUtils.class.getName()))) {
				return true;
			}
		}
		return false;
	}
}
