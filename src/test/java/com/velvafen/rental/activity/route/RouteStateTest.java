/*
 * Walks a booking through the screen opened for each state (before service, in service, finished),
 * plus the detail screen's cancel. It checks maps, driver calls, cancellation fees, favourites,
 * ratings and the complaint entry. Bookings are moved along with BookingApi.advance before the
 * screen opens, and the stub server's bookings, drivers and passenger are changed or read to set
 * up and check each step. Screens that poll run timers on their own threads, so one test waits on
 * the map and another checks that the timers end when a screen is destroyed.
 */
package com.velvafen.rental.activity.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.webkit.WebView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.velvafen.rental.R;
import com.velvafen.rental.activity.HomeActivity;
import com.velvafen.rental.bean.RouteBean;
import com.velvafen.rental.fragment.RouteFragment;
import com.velvafen.rental.stubserver.BookingApi;
import com.velvafen.rental.stubserver.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class RouteStateTest extends TripTest {

	/**
	 * The screen type depends on the booking's current state, so callers choose T to match it.
	 */
	private <T extends Activity> T fromCurrentList(String id) throws Exception {
		loggedInWithFix();
		CurrentRoutesActivity c = start(CurrentRoutesActivity.class, new Intent());
		return openRow(c, (ListView) c.findViewById(R.id.lv_036_routes), id);
	}

	private static BaiduMap map(Activity a, int id) {
		return ((MapView) a.findViewById(id)).getMap();
	}

	/** Taps the star (1..5) in the rating dialog and gives the rating. */
	private void rate(int stars) {
		// The star layout is 0-based, so rate(4) taps child 3; the give button then submits and
		// the call settles.
		Dialog d = ShadowDialog.getLatestDialog();
		((LinearLayout) d.findViewById(R.id.ll_v24_stars)).getChildAt(stars - 1).performClick();
		d.findViewById(R.id.btn_v24_give_evaluation).performClick();
		settle();
	}

	private boolean isFavourite(int driver) throws Exception {
		// Word boundaries around the id keep 2002 from matching inside a longer number such as
		// 12002.
		return server.passenger(ID).getJSONArray("favor_drivers").toString().matches(".*\\b" + driver + "\\b.*");
	}

	@Test
	public void beforeServiceShowsTheDriverAndCancelsWithTheFee() throws Exception {
		RouteBeforeServiceActivity a = fromCurrentList("5002");
		BaiduMap map = map(a, R.id.bmap_044_ah);
		assertEquals("赵师傅", text(a, R.id.tv_v18_driver_name));
		assertEquals("沪B67890", text(a, R.id.tv_v18_licence));
		// The first overlay is the driver's marker at the driver's stored position.
		assertEquals(31.2243, ((Marker) map.getOverlays().get(0)).getPosition().latitude, 1e-9);
		// the driver moves; the position button fetches it and takes the map there
		StubServer.find(server.db.getJSONArray("drivers"), "id", 2002).put("lat", 31.21).put("lng", 121.45);
		a.findViewById(R.id.rl_v11_driver_pos).performClick();
		settle();
		// The refresh replaces the marker rather than adding one, so a single overlay remains, and
		// both it and the map centre move to the new coordinates.
		assertEquals(1, map.getOverlays().size());
		assertEquals(31.21, ((Marker) map.getOverlays().get(0)).getPosition().latitude, 1e-9);
		assertEquals(121.45, map.getMapStatus().target.longitude, 1e-9);
		// Dialing starts an activity whose data is the driver's tel: URI.
		a.findViewById(R.id.rl_v11_dial_driver).performClick();
		assertEquals("tel:13900000002", shadowOf(a).getNextStartedActivity().getDataString());
		// taken long ago: cancelling costs the fee, which the fee dialog names
		a.findViewById(R.id.rl_v11_cancel_booked).performClick();
		// Cancelling takes two confirmations: the first dialog asks, and the second states the
		// fee.
		sure(ShadowDialog.getLatestDialog());
		assertEquals("司机接单已超过3分钟，取消将扣除20.0元" + a.getString(R.string.introduction20), text(ShadowDialog.getLatestDialog(), R.id.tv_v55_msg_info));
		sure(ShadowDialog.getLatestDialog());
		assertEquals("取消预约成功", toast());
		assertTrue(a.isFinishing());
		// Status 9 is stored and the fee is charged: a balance of 200.0 less 20.0 leaves 180.0.
		assertEquals(9, booking("5002").getInt("status"));
		assertEquals(180.0, server.passenger(ID).getDouble("balance"), 1e-9);
	}

	@Test
	public void detailCallsTheDriverAndCancelsFreeSoonAfterTheTaking() throws Exception {
		loggedInWithFix();
		// A taken_time of now puts the cancel inside the free window, so the balance stays at
		// 200.0.
		booking("5002").put("taken_time", System.currentTimeMillis());
		RouteActivity a = start(RouteActivity.class, new Intent());
		ListView current = ((PullToRefreshListView) ((RouteFragment) a.list.get(0)).getView().findViewById(R.id.fragment_listView)).getRefreshableView();
		RouteDetailActivity d = openRow(a, current, "5002");
		// The phone icon asks for confirmation before dialing.
		d.findViewById(R.id.imageView_phone).performClick();
		assertEquals(d.getString(R.string.sure_call_driver), text(ShadowDialog.getLatestDialog(), R.id.tv_msg_info));
		sure(ShadowDialog.getLatestDialog());
		assertEquals("tel:13900000002", shadowOf(d).getNextStartedActivity().getDataString());
		d.findViewById(R.id.tv_cancel_order).performClick();
		sure(ShadowDialog.getLatestDialog());
		assertEquals("取消预约成功", toast());
		assertEquals(9, booking("5002").getInt("status"));
		assertEquals(200.0, server.passenger(ID).getDouble("balance"), 1e-9);
		back(a, d); // the list reloads without it
		// Subtracting 2 leaves only the rows between the list's header and footer: one row, 5001,
		// at position 1 right after the header.
		assertEquals(1, current.getAdapter().getCount() - 2);
		assertEquals("5001", ((RouteBean) current.getItemAtPosition(1)).orderNumber);
	}

	@Test
	public void inServiceFollowsTheDriverAndTakesFavouriteRatingAndComplaint() throws Exception {
		// Moving to status 4 before the list loads makes the row open the in-service screen.
		BookingApi.advance(server, "5002", 4);
		loggedInWithFix();
		start(HomeActivity.class, new Intent()); // the master data: the complaint reasons
		RouteInServiceActivity a = fromCurrentList("5002");
		BaiduMap map = map(a, R.id.bmap_020_ah);
		awaitUntil(() -> map.getOverlays().size() >= 2); // the position timer's first tick runs on its own thread
		assertEquals(31.1955, ((Marker) map.getOverlays().get(1)).getPosition().latitude, 1e-9); // at the start
		// The same entry toggles: the first tap adds 2002 to favor_drivers, and the second removes
		// it, each with its own toast.
		a.findViewById(R.id.rl_v47_fav_driver).performClick();
		settle();
		assertEquals(a.getString(R.string.fav_successfully), toast());
		assertTrue(isFavourite(2002));
		a.findViewById(R.id.rl_v47_fav_driver).performClick();
		settle();
		assertEquals(a.getString(R.string.remove_fav_successfully), toast());
		assertFalse(isFavourite(2002));
		a.findViewById(R.id.rl_v47_evalute_service).performClick();
		// A 4-star rating shows (4) on the label and stores service_level 4.
		rate(4);
		assertEquals(a.getString(R.string.evalute_successfully), toast());
		assertEquals("(4)", text(a, R.id.iv_v47_service_level));
		assertEquals(4, booking("5002").getInt("service_level"));
		a.findViewById(R.id.rl_v47_journey_down).performClick();
		ComplainDriverActivity c = next(a);
		// The complaint screen receives the whole RouteBean, including the driver id.
		assertEquals(2002, ((RouteBean) c.getIntent().getSerializableExtra("ROUTE")).driverId);
		back(a, c); // left without complaining: rating stays given, complaint open
		assertEquals("(4)", text(a, R.id.iv_v47_service_level));
		// Once rated, the rating entry has no listener left to tap again.
		assertFalse(a.findViewById(R.id.rl_v47_evalute_service).hasOnClickListeners());
		assertTrue(a.findViewById(R.id.rl_v47_journey_down).hasOnClickListeners());
		a.findViewById(R.id.rl_v47_journey_down).performClick();
		c = next(a);
		((LinearLayout) c.findViewById(R.id.ll_050_complain_items)).getChildAt(1).performClick();
		c.findViewById(R.id.btn_050_complain).performClick();
		settle();
		back(a, c); // complained: it stays closed after resuming
		assertFalse(a.findViewById(R.id.rl_v47_journey_down).hasOnClickListeners());
		a.finish();
	}

	@Test
	public void finishedShowsThePlannedRouteTrackBillFavouriteAndRating() throws Exception {
		// The finished screen for 5001 shows the bill total and distance, and its map carries a
		// polyline of the planned route.
		RouteServicedActivity a = fromCurrentList("5001");
		assertEquals("等待支付", text(a, R.id.tv_021_route_desc));
		assertEquals("79.5", text(a, R.id.tv_021_cost));
		assertEquals("18.0", text(a, R.id.tv_021_distance));
		Polyline line = null;
		// The loop keeps the last Polyline among the overlays and skips every other kind of
		// overlay.
		for (Overlay o : map(a, R.id.bmap_021_ah).getOverlays()) {
			line = o instanceof Polyline ? (Polyline) o : line;
		}
		assertEquals(31.2304, line.getPoints().get(0).latitude, 1e-9);
		assertEquals(121.332383, line.getPoints().get(1).longitude, 1e-9);
		// The distance row opens the track screen, whose WebView loads an inline data: page. The
		// screen's client shows a dialog when the page starts and hides it when the page finishes.
		a.findViewById(R.id.ll_021_distance).performClick();
		settle();
		RouteTrackActivity track = next(a);
		WebView wv = (WebView) track.findViewById(R.id.wv_053_track);
		assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("data:text/html"));
		shadowOf(wv).getWebViewClient().onPageStarted(wv, "data:", null); // the page loads in the screen's client
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(wv).getWebViewClient().onPageFinished(wv, "data:");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The cost row starts the bill screen.
		a.findViewById(R.id.ll_021_cost).performClick();
		started(a, BillDetailActivity.class);
		a.findViewById(R.id.rl_v47_fav_driver).performClick(); // 2001 is a favourite of the seed
		settle();
		// Tapping favourite for a driver who is already a favourite removes 2001.
		assertFalse(isFavourite(2001));
		a.findViewById(R.id.rl_v47_evalute_service).performClick();
		rate(5);
		assertEquals(5, booking("5001").getInt("service_level"));
		// Returning from the track screen refreshes the rating label and leaves the rating entry
		// without a listener.
		back(a, track);
		assertEquals("(5)", text(a, R.id.iv_v47_service_level));
		assertFalse(a.findViewById(R.id.rl_v47_evalute_service).hasOnClickListeners());
	}

	/**
	 * java.util.Timer runs its tasks on a thread of class java.util.TimerThread, so matching that
	 * class name finds every live timer thread in the JVM.
	 */
	private static Set<Thread> timerThreads() {
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getClass().getName().equals("java.util.TimerThread")) {
				timers.add(t);
			}
		}
		return timers;
	}

	/** A screen like the given one, destroyed without finish() (as on a rotation), leaves no timer running. */
	private void destroyedStopsItsTimers(Activity like) {
		// Timers already running from earlier screens are recorded first, so only the ones this
		// new screen starts are checked.
		Set<Thread> before = timerThreads();
		// A second instance is built from the same class and intent, so the screen under test
		// starts fresh.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(like.getClass(), like.getIntent()).setup();
		settle();
		Set<Thread> started = timerThreads();
		started.removeAll(before);
		// At least one new timer must exist; otherwise the check after destroy would pass without
		// proving anything.
		assertFalse(started.isEmpty());
		// The screen is destroyed without finish(), as on a rotation, so it must cancel its timers
		// on that path.
		c.pause().stop().destroy();
		// Timer threads end asynchronously after they are cancelled, so the test waits before the
		// final check.
		awaitUntil(() -> timerThreads().stream().noneMatch(started::contains));
		assertTrue(timerThreads().stream().noneMatch(started::contains));
	}

	@Test
	public void screensDestroyedWithoutFinishingStopTheirTimers() throws Exception {
		destroyedStopsItsTimers(fromCurrentList("5002")); // before service: the position polling
		BookingApi.advance(server, "5002", 4);
		destroyedStopsItsTimers(fromCurrentList("5002")); // in service: the clock and the polling
	}
}
