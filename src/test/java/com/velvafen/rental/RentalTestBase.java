package com.velvafen.rental;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.stubserver.StubServer;
import com.velvafen.rental.utils.YDUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The stand-in server, reset to its seed before each test, and the waits for the app's requests.
 * -Dstub.port=N runs the server on another port (the app is pointed at it), for parallel runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RentalTestBase {
	/** The seed's first passenger. */
	protected static final String ID = "1001", TEL = "13800000001", PWD = "123456";

	protected StubServer server;

	@Before
	public void startServer() {
		int port = Integer.getInteger("stub.port", StubServer.PORT);
		server = StubServer.start(port);
		server.reset();
		if (port != StubServer.PORT) {
			YDUtils.initBaseURI("http://127.0.0.1:" + port + "/yongda");
		}
		LoginInfo.reset(null);
	}

	/** Logged in as the seed's first passenger, as LoginActivity leaves it. */
	protected void loggedIn() {
		LoginInfo.isLoginSuccess = true;
		LoginInfo.passengerID = ID;
		LoginInfo.tel = TEL;
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/** Waits until no request is in flight and the main thread has run what they handed it. */
	protected void settle() {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!httpBusy()) {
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

	/** Lets the app's clock run on by ms, then settles. */
	protected void pass(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	private static boolean httpBusy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("http".equals(t.getName()) && t.isAlive()) {
				return true;
			}
		}
		return false;
	}
}
