/*
 * Follows the welcome screen on start. A first start shows the four-page guide, later starts log
 * in with the saved details, and the version check can hold the user on an update dialog. Each
 * test stores the first-login flag and the saved login through PreferenceHelper before opening the
 * screen, and calls pass to reach the one-second hand-off to home. After the hand-off, home must
 * be the next started activity; where getNextStartedActivity is then null, nothing else was
 * started.
 */
package com.velvafen.rental.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velvafen.rental.R;
import com.velvafen.rental.RentalTestBase;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.utils.MD5;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.view.UpdateAppDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends RentalTestBase {

	@Test
	public void firstStartReachesHomeThroughTheGuide() {
		WelcomeActivity welcome = open(WelcomeActivity.class, new Intent());
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.vp_aw);
		// The guide stays hidden until the second has passed, then shows four pages.
		assertEquals(View.INVISIBLE, pager.getVisibility());
		pass(1000);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(4, pager.getAdapter().getCount());
		// the start button is on the fourth guide page, and its dot lights up
		pager.setCurrentItem(3);
		settle();
		assertFalse(welcome.findViewById(R.id.imageView1).isEnabled());
		assertTrue(welcome.findViewById(R.id.imageView4).isEnabled());
		welcome.findViewById(R.id.btn_awv3_start).performClick();
		Intent next = started(welcome, HomeActivity.class);
		// Home gets IS_FIRST_LOGIN as true, and the stored first-login flag reads false
		// afterwards.
		assertTrue(next.getBooleanExtra("IS_FIRST_LOGIN", false));
		assertTrue(welcome.isFinishing());
		assertFalse(PreferenceHelper.isFirstLogin(false));
	}

	@Test
	public void returningUserIsLoggedInAndReachesHomeAfterASecond() {
		// These two calls leave the preferences as a returning user would: the first start is
		// done, and the phone and the MD5 of the password are saved.
		PreferenceHelper.isFirstLogin(true);
		PreferenceHelper.getLoginInfo(true, TEL, MD5.encryptMD5(PWD));
		WelcomeActivity welcome = open(WelcomeActivity.class, new Intent());
		assertTrue(LoginInfo.isLoginSuccess);
		assertEquals(ID, LoginInfo.passengerID);
		assertEquals("张三", LoginInfo.getName());
		// Login finishes while the screen opens, but home only starts once the second has passed.
		assertNull(shadowOf(welcome).getNextStartedActivity());
		pass(1000);
		started(welcome, HomeActivity.class);
		assertEquals(View.INVISIBLE, welcome.findViewById(R.id.vp_aw).getVisibility());
	}

	@Test
	public void wrongSavedPasswordLeavesTheUserLoggedOut() {
		PreferenceHelper.isFirstLogin(true);
		// The saved hash is of a different password, so login fails with the wrong-password toast,
		// and home still opens after the second.
		PreferenceHelper.getLoginInfo(true, TEL, MD5.encryptMD5("nope12"));
		WelcomeActivity welcome = open(WelcomeActivity.class, new Intent());
		assertFalse(LoginInfo.isLoginSuccess);
		assertEquals("密码错误", toast());
		pass(1000);
		started(welcome, HomeActivity.class);
	}

	@Test
	public void aServiceThatIsDownStillOpensHomeOnce() {
		PreferenceHelper.isFirstLogin(true);
		PreferenceHelper.getLoginInfo(true, TEL, MD5.encryptMD5(PWD));
		// With the server down, login fails, yet home is started exactly once after the second.
		server.down = true;
		WelcomeActivity welcome = open(WelcomeActivity.class, new Intent());
		pass(1000);
		started(welcome, HomeActivity.class);
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void newerForcedVersionShowsTheUpdateDialog() throws Exception {
		// A higher version_code with is_forced_installation set to 1 gives a dialog without a
		// cancel button, and home is not started even after a second.
		server.db.getJSONObject("version").put("version_code", 2).put("is_forced_installation", 1);
		WelcomeActivity welcome = open(WelcomeActivity.class, new Intent());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof UpdateAppDialog);
		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel_version).getVisibility());
		pass(1000);
		assertNull(shadowOf(welcome).getNextStartedActivity());
		// Update now opens the apk link with ACTION_VIEW and closes the welcome screen.
		dialog.findViewById(R.id.btn_update_now).performClick();
		Intent view = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.rideshare.example/app.apk", view.getDataString());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void aDeclinedOptionalVersionIsOfferedOnce() throws Exception {
		server.db.getJSONObject("version").put("version_code", 2);
		WelcomeActivity welcome = open(WelcomeActivity.class, new Intent());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Cancelling an optional update lets the start go on, and the guide shows after the
		// second.
		dialog.findViewById(R.id.btn_cancel_version).performClick();
		pass(1000);
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.vp_aw).getVisibility());
		// the next start remembers it
		ShadowDialog.reset();
		open(WelcomeActivity.class, new Intent());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
