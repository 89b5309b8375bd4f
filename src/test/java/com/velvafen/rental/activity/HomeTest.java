/*
 * Exercises the home screen against the in-process server: what it shows a logged-in user, the
 * master data it stores, and where each menu entry leads. ENTRIES lists the entries, and both
 * navigation tests walk the same list. One test checks the screen each entry starts when logged
 * in; the other checks that the login screen starts instead, carrying the entry's name and booking
 * extras. The tests set login state through loggedIn, the LoginInfo statics and PreferenceHelper
 * before opening the screen.
 */
package com.velvafen.rental.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velvafen.rental.R;
import com.velvafen.rental.RentalTestBase;
import com.velvafen.rental.activity.personal.ActiveActivity;
import com.velvafen.rental.activity.personal.MessageActivity;
import com.velvafen.rental.activity.personal.MoreActivity;
import com.velvafen.rental.activity.personal.PersonalInfoActivity;
import com.velvafen.rental.activity.route.RouteActivity;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.utils.JsonUtils;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.utils.YDUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends RentalTestBase {

	/**
	 * Each row holds the view to click, the screen it starts when logged in, and the activity_Type
	 * string the login screen gets otherwise. The four booking rows add type and item_type extras:
	 * immediate booking sends 5 and 0, and the two transfer rows send 3 with 3 or 4.
	 */
	private static final Object[][] ENTRIES = {
			{ R.id.ll_left_menu_person, PersonalInfoActivity.class, "Personal" },
			{ R.id.ll_route, RouteActivity.class, "Route" },
			{ R.id.ll_money_page, WalletActivity.class, "Wallet" },
			{ R.id.ll_exercise, ActiveActivity.class, "Active" },
			{ R.id.ll_message, MessageActivity.class, "Message" },
			{ R.id.ll_more, MoreActivity.class, "More" },
			{ R.id.img_main_share, DadaShareActivity.class, "Share" },
			{ R.id.dada_ll_mashang, TheCarImmediatelyActivity.class, "CarImmediately", 5, 0 },
			{ R.id.dada_ll_yuyue, TheCarImmediatelyActivity.class, "CarImmediately", 2, 0 },
			{ R.id.dada_ll_jiesongji, TheCarImmediatelyActivity.class, "CarImmediately", 3, 3 },
			{ R.id.dada_ll_jiesongzhan, TheCarImmediatelyActivity.class, "CarImmediately", 3, 4 } };

	@Test
	public void homeShowsTheNameTheAdsAndTheNewDots() {
		loggedIn();
		// Set after loggedIn and before the screen opens, and the menu header then shows this
		// name.
		LoginInfo.nickName = "张三";
		HomeActivity home = open(HomeActivity.class, new Intent());
		assertEquals("张三", text(home, R.id.left_menu_person_name_txt));
		// the seed's two ads: the indicator shows only for more than one picture
		assertEquals(View.VISIBLE, home.findViewById(R.id.viewflowindic).getVisibility());
		// never visited: the seed's promotions and messages are new
		assertEquals(View.VISIBLE, home.findViewById(R.id.img_dada_exercise_dot).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.img_dada_message_dot).getVisibility());
		// No dialog should be showing after a normal start.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// seen them all (as the message and promotion screens record), back from the messages
		PreferenceHelper.getActivityRefreshTime(true, System.currentTimeMillis());
		PreferenceHelper.getMsgRefreshTime(true, System.currentTimeMillis());
		home.findViewById(R.id.ll_message).performClick();
		// The result is delivered by hand, with fromWhere naming the messages screen. The home
		// screen then hides both dots, because the refresh times stored just before are the
		// current time.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("fromWhere", "from_message_activity"));
		settle();
		assertEquals(View.INVISIBLE, home.findViewById(R.id.img_dada_exercise_dot).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.img_dada_message_dot).getVisibility());
		// logged off in "more": the name goes
		home.findViewById(R.id.ll_more).performClick();
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("fromWhere", "from_more_activity"));
		// A from_more_activity result leaves the header name empty.
		assertEquals("", text(home, R.id.left_menu_person_name_txt));
	}

	@Test
	public void masterDataLandsWhole() {
		open(HomeActivity.class, new Intent());
		// getMasterData(false, null) reads the stored array, and the loop checks that the fetch
		// made on opening home left no entry empty.
		String[] master = PreferenceHelper.getMasterData(false, null);
		for (int i = 0; i < master.length; i++) {
			assertFalse("master data " + i, master[i].isEmpty());
		}
		assertEquals("4000000000", master[PreferenceHelper.MasterDataIdx.PHONE]);
		assertEquals("90", master[PreferenceHelper.MasterDataIdx.WAIT_TIME]);
		// The dispute and complain entries hold JSON lists, and each parses here to 4 items.
		assertEquals(4, JsonUtils.parseDisputeJson(master[PreferenceHelper.MasterDataIdx.DISPUTE_ITEMS]).size());
		assertEquals(4, JsonUtils.parseComplainJson(master[PreferenceHelper.MasterDataIdx.COMPLAIN_ITEMS]).size());
		assertEquals("招商银行", YDUtils.getBankNameByFlag(null, 1));
		assertEquals("15", master[PreferenceHelper.MasterDataIdx.LOOP_TIME]);
		assertEquals("上海市", master[PreferenceHelper.MasterDataIdx.DADA_SUPPORT_CITY]);
	}

	@Test
	public void entriesOpenTheirScreensWhenLoggedIn() {
		loggedIn();
		HomeActivity home = open(HomeActivity.class, new Intent());
		focus(home);
		for (Object[] e : ENTRIES) {
			home.findViewById((Integer) e[0]).performClick();
			Intent next = started(home, (Class<?>) e[1]);
			if (e.length > 3) {
				// For booking rows the extras reach the booking screen as listed, with item_type
				// read using a default of 0 in this test.
				assertEquals(e[3], next.getIntExtra("type", -1));
				assertEquals(e[4], next.getIntExtra("item_type", 0));
			}
			// Each target is also built from the intent it received, so a screen that cannot start
			// from these extras fails the test.
			Robolectric.buildActivity(((Class<?>) e[1]).asSubclass(Activity.class), next).setup();
			settle();
		}
		// "use car" only closes the menu
		home.findViewById(R.id.ll_usecar).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void entriesOpenTheLoginScreenWhenLoggedOut() {
		HomeActivity home = open(HomeActivity.class, new Intent());
		// When logged out the header name is empty, and every entry starts the login screen
		// instead of its own.
		assertEquals("", text(home, R.id.left_menu_person_name_txt));
		focus(home);
		for (Object[] e : ENTRIES) {
			home.findViewById((Integer) e[0]).performClick();
			Intent next = started(home, LoginActivity.class);
			// activity_Type carries the row's third field, the entry's name.
			assertEquals(e[2], next.getStringExtra("activity_Type"));
			if (e.length > 3) {
				assertEquals(e[3], next.getIntExtra("type", -1));
				assertEquals(e[4], next.getIntExtra("item_type", -1));
			}
		}
	}
}
