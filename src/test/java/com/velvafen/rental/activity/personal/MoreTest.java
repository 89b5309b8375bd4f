/*
 * Tests the More screen: its help, price and agreement pages, logging out, and the offline-map
 * download list. A page link is checked by opening the AgreementActivity intent its click started,
 * then reading the page title and the last URL its WebView loaded. Those addresses come from
 * master data that HomeActivity fetches, so home is opened first. The offline-map tests drive
 * OfflineMapActivity through a Robolectric controller, so they can pause, destroy and rebuild it,
 * and they read each row's four text fields through city.
 */
package com.velvafen.rental.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.velvafen.rental.R;
import com.velvafen.rental.RentalTestBase;
import com.velvafen.rental.activity.AgreementActivity;
import com.velvafen.rental.activity.HomeActivity;
import com.velvafen.rental.activity.OfflineMapActivity;
import com.velvafen.rental.activity.WelcomeActivity;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.view.ExitDialog;
import com.velvafen.rental.view.ProtocalDialog;

import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MoreTest extends RentalTestBase {

	/** Opens the page the click started and returns "title url". */
	private String agreement(MoreActivity more) {
		// started takes the intent that the latest click on more started, so each call must follow
		// exactly one link click.
		AgreementActivity page = open(AgreementActivity.class, started(more, AgreementActivity.class));
		return text(page, R.id.tv_title) + " "
				+ shadowOf((WebView) page.findViewById(R.id.wv_046_agreement)).getLastLoadedUrl();
	}

	@Test
	public void helpAgreementsAndPricesShowTheMasterDataPages() {
		loggedIn();
		// home fetches the master data the pages' addresses come from
		HomeActivity home = open(HomeActivity.class, new Intent());
		// Going through home, rather than opening More directly, makes sure the master data is
		// loaded before the links are used.
		home.findViewById(R.id.ll_more).performClick();
		MoreActivity more = open(MoreActivity.class, started(home, MoreActivity.class));

		more.findViewById(R.id.imageView_use_help).performClick();
		assertEquals("使用帮助 http://www.rideshare.example/faq", agreement(more));
		more.findViewById(R.id.imageView_price_introduction).performClick();
		assertEquals("价格说明 http://www.rideshare.example/price", agreement(more));

		more.findViewById(R.id.imageView_use_protocal).performClick();
		// The agreement entry does not open a page directly. It shows a ProtocalDialog that offers
		// the service and registration agreements.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProtocalDialog);
		dialog.findViewById(R.id.tv_service_protocal).performClick();
		// Choosing an entry dismisses the dialog before the page opens.
		assertFalse(dialog.isShowing());
		assertEquals("服务协议 http://www.rideshare.example/service", agreement(more));
		more.findViewById(R.id.imageView_use_protocal).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_register_protocal).performClick();
		assertEquals("注册协议 http://www.rideshare.example/register", agreement(more));
	}

	@Test
	public void logOutClearsTheSavedLoginSoTheNextStartStaysOut() {
		// a user who has been through the guide and logged in: the next start logs in on its own
		PreferenceHelper.isFirstLogin(true);
		loggedIn();
		// With true, the helper saves the phone and hash as the remembered login. With false, as
		// used below, it reads them back, and element 1 is the saved hash.
		PreferenceHelper.getLoginInfo(true, TEL, "e10adc3949ba59abbe56e057f20f883e");
		MoreActivity more = open(MoreActivity.class, new Intent());
		more.findViewById(R.id.btn_exit_login).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ExitDialog);
		// Cancelling the exit dialog keeps both the login and the screen.
		dialog.findViewById(R.id.btn_v28_cancel).performClick();
		assertTrue(LoginInfo.isLoginSuccess);
		assertFalse(more.isFinishing());

		more.findViewById(R.id.btn_exit_login).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_v28_logoff).performClick();
		assertFalse(LoginInfo.isLoginSuccess);
		assertTrue(more.isFinishing());
		// Logging off finishes More with REQ_001 as its result code and a fromWhere extra in the
		// result intent.
		assertEquals(more.REQ_001, shadowOf(more).getResultCode());
		assertEquals("from_more_activity", shadowOf(more).getResultIntent().getStringExtra("fromWhere"));
		// The saved hash is cleared to an empty string, which is what stops the next start from
		// logging in.
		assertEquals("", PreferenceHelper.getLoginInfo(false, "", "")[1]);

		open(WelcomeActivity.class, new Intent());
		// pass(1000) moves the clock one second so the welcome screen's timed work runs before the
		// login state is checked.
		pass(1000);
		assertFalse(LoginInfo.isLoginSuccess);
		assertEquals("", LoginInfo.passengerID);
	}

	private static String city(OfflineMapActivity screen, int list, int i) {
		ListView lv = (ListView) screen.findViewById(list);
		// Calling getView with no recycled view builds a fresh row straight from the adapter, so
		// the list does not need to be laid out.
		View row = lv.getAdapter().getView(i, null, lv);
		String text = "";
		// Name, size, status and rate are joined with spaces, and trim drops the leading one,
		// giving for example "拉萨市 800K 未下载 0%".
		for (int id : new int[] { R.id.tv_offline_city_name, R.id.tv_offline_size, R.id.tv_offline_status, R.id.tv_offline_rate }) {
			text += " " + text(row, id);
		}
		return text.trim();
	}

	@Test
	public void offlineMapsDownloadPauseAndKeepTheirProgress() {
		ActivityController<OfflineMapActivity> c = Robolectric.buildActivity(OfflineMapActivity.class).setup();
		OfflineMapActivity screen = c.get();
		ListView hot = (ListView) screen.findViewById(R.id.lv_042_hot_city);
		// The hot list has 4 cities, the full list has 10, and the last full-list row has not been
		// downloaded.
		assertEquals(4, hot.getAdapter().getCount());
		assertEquals(10, ((ListView) screen.findViewById(R.id.lv_042_all_city)).getAdapter().getCount());
		assertEquals("拉萨市 800K 未下载 0%", city(screen, R.id.lv_042_all_city, 9));

		// a tap starts a city, the next tap pauses it
		hot.performItemClick(null, 0, 0);
		// Each pass advances three seconds of download time.
		pass(3000);
		hot.performItemClick(null, 0, 0);
		pass(3000);
		// leaving the screen pauses what is still downloading
		hot.performItemClick(null, 1, 1);
		// The second hot city downloads for two seconds, and then the controller pauses the
		// screen.
		pass(2000);
		c.pause();
		pass(3000);
		screen.onBackPressed();

		OfflineMapActivity again = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
		// Beijing shows 30% after its 3 s and the full list's second row 20% after 2 s. So neither
		// the 3 s after the tap that paused it nor the 3 s after c.pause() added any progress.
		assertEquals("北京市 52.0M 下载中 30%", city(again, R.id.lv_042_hot_city, 0));
		assertEquals("上海市 47.0M 下载中 20%", city(again, R.id.lv_042_all_city, 1));
		again.onBackPressed();
	}

	@Test
	public void offlineMapsStopRefreshingWhenDestroyedOtherThanByBack() throws Exception {
		// A snapshot of the live threads taken beforehand picks out the thread this screen starts.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<OfflineMapActivity> c = Robolectric.buildActivity(OfflineMapActivity.class).setup();
		// java.util.Timer names its threads "Timer-" plus a number, so the first new thread with
		// that prefix is the screen's refresh timer.
		Thread refresh = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).findFirst().get();
		// The screen is destroyed through its lifecycle with no back press, and the timer thread
		// must end within two seconds of that.
		c.pause().stop().destroy();
		refresh.join(2000);
		assertFalse(refresh.isAlive());
	}
}
