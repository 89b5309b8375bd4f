/*
 * Checks the trip lists: the tabbed route screen with its current and history fragments, plus the
 * separate current-trips and history screens. It covers their paging, empty and failing loads, and
 * which screen each row opens for each booking state. Rows are read back as booking ids by walking
 * the list's items and keeping only RouteBean entries. The stub server's page size and down flag
 * are set before a load to steer what each request returns.
 */
package com.velvafen.rental.activity.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.bean.LoginInfo;
import com.velvafen.rental.bean.RouteBean;
import com.velvafen.rental.fragment.RouteFragment;
import com.velvafen.rental.stubserver.BookingApi;
import com.velvafen.rental.view.MyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RouteListTest extends TripTest {

	/**
	 * Each fragment wraps a PullToRefreshListView, and the rows live in its inner refreshable
	 * ListView.
	 */
	private static ListView list(RouteFragment f) {
		return ((PullToRefreshListView) f.getView().findViewById(R.id.fragment_listView)).getRefreshableView();
	}

	/** The booking ids of the rows shown. */
	private static List<String> rows(ListView lv) {
		// Items that are not bookings are dropped, so an index into the result is not a list
		// position.
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) {
			if (lv.getItemAtPosition(i) instanceof RouteBean) {
				ids.add(((RouteBean) lv.getItemAtPosition(i)).orderNumber);
			}
		}
		return ids;
	}

	@Test
	public void tabsLoadPageByPageAndRowsOpenTheirTrip() throws Exception {
		loggedInWithFix();
		// With pages of 4, history holds six bookings: the first load shows 4, the first pull up
		// adds the last 2, and a second pull up finds none and toasts instead.
		server.db.getJSONObject("fare").put("page_size", 4);
		RouteActivity a = start(RouteActivity.class, new Intent());
		RouteFragment current = (RouteFragment) a.list.get(0), history = (RouteFragment) a.list.get(1);
		// Both tabs list the newest booking first.
		assertEquals("[5002, 5001]", rows(list(current)).toString());
		assertEquals("[5006, 5005, 5004, 5003]", rows(list(history)).toString());
		history.onPullUpToRefresh(null);
		settle();
		assertEquals("[5006, 5005, 5004, 5003, 5008, 5007]", rows(list(history)).toString());
		history.onPullUpToRefresh(null);
		settle();
		assertEquals("没有更多信息", toast());
		assertEquals(6, rows(list(history)).size());
		// Pulling down reloads from the first page, which brings the list back to 4 rows.
		history.onPullDownToRefresh(null);
		settle();
		assertEquals(4, rows(list(history)).size());

		// The detail screen's status and fare lines follow the booking's state. A waiting trip
		// shows an estimate and a cancel button, an unpaid one shows its bill, and cancelled 5004
		// shows 20.0.
		RouteDetailActivity waiting = openRow(a, list(current), "5002");
		assertEquals("预估费用", text(waiting, R.id.tv_order_status));
		assertEquals("234.15", text(waiting, R.id.tv_order_fare));
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.tv_cancel_order).getVisibility());
		RouteDetailActivity toPay = openRow(a, list(current), "5001");
		assertEquals("等待支付", text(toPay, R.id.tv_order_status));
		assertEquals("79.5", text(toPay, R.id.tv_order_fare));
		RouteDetailActivity cancelled = openRow(a, list(history), "5004");
		assertEquals("已取消", text(cancelled, R.id.tv_order_status));
		assertEquals("20.0", text(cancelled, R.id.tv_order_fare));
		// Booking 5006 shows the route part but hides the driver part.
		RouteDetailActivity failed = openRow(a, list(history), "5006");
		assertEquals(View.VISIBLE, failed.findViewById(R.id.linearLayout_route).getVisibility());
		assertEquals(View.GONE, failed.findViewById(R.id.linearLayout_driver).getVisibility());
	}

	@Test
	public void theOtherVersionsListsOpenTheScreenOfEachState() throws Exception {
		loggedInWithFix();
		CurrentRoutesActivity c = start(CurrentRoutesActivity.class, new Intent());
		ListView lv = (ListView) c.findViewById(R.id.lv_036_routes);
		RouteBeforeServiceActivity waiting = openRow(c, lv, "5002");
		assertEquals(c.getString(R.string.wait_driver_arrive), text(waiting, R.id.tv_044_route_desc));
		// Each advance changes 5002's status on the server, and back() resumes the list so the
		// same row opens the screen for the new state. Status 3 keeps the before-service screen
		// with the arrived text, 4 opens in-service, 6 opens finished, and 7 drops 5002 from the
		// current list.
		BookingApi.advance(server, "5002", 3);
		back(c, waiting);
		RouteBeforeServiceActivity arrived = openRow(c, lv, "5002");
		assertEquals(c.getString(R.string.driver_arrived), text(arrived, R.id.tv_044_route_desc));
		BookingApi.advance(server, "5002", 4);
		back(c, arrived);
		RouteInServiceActivity inService = openRow(c, lv, "5002");
		BookingApi.advance(server, "5002", 6);
		back(c, inService);
		RouteServicedActivity finished = openRow(c, lv, "5002");
		assertEquals("等待支付", text(finished, R.id.tv_021_route_desc));
		BookingApi.advance(server, "5002", 7);
		back(c, finished);
		assertEquals("[5001]", rows(lv).toString());

		// Paid 5002 now heads the history list, and its detail shows the stored total_price as its
		// fare.
		c.findViewById(R.id.tv_036_histroy).performClick();
		HistoryRoutesActivity h = next(c);
		ListView hv = ((PullToRefreshListView) h.findViewById(R.id.fragment_listView)).getRefreshableView();
		assertEquals("5002", rows(hv).get(0));
		RouteDetailActivity paid = openRow(h, hv, "5002");
		assertEquals("支付完成", text(paid, R.id.tv_order_status));
		assertEquals(String.valueOf(booking("5002").getDouble("total_price")), text(paid, R.id.tv_order_fare));
		// The +1 steps past the single item ahead of the bookings, because rows() counts bookings
		// only; tapping cancelled 5004 here toasts that it has no bill.
		hv.performItemClick(null, rows(hv).indexOf("5004") + 1, 0);
		assertEquals(h.getString(R.string.route_no_bill), toast());
	}

	@Test
	public void emptyListsShowTheStartButtonAndNoToast() throws Exception {
		loggedIn();
		LoginInfo.passengerID = "1002"; // all of 1002's trips are over
		RouteActivity a = start(RouteActivity.class, new Intent());
		RouteFragment current = (RouteFragment) a.list.get(0);
		assertTrue(rows(list(current)).isEmpty());
		// An empty current list shows the start-a-trip layout instead of a toast, both in the tab
		// and in the standalone screen.
		assertEquals(View.VISIBLE, current.getView().findViewById(R.id.linearLayout_route).getVisibility());
		assertNull(toast());
		CurrentRoutesActivity c = start(CurrentRoutesActivity.class, new Intent());
		assertEquals(View.VISIBLE, c.findViewById(R.id.btn_036_start_route).getVisibility());
		assertEquals(View.VISIBLE, c.findViewById(R.id.iv_036_no_route_bg).getVisibility());
		// it can still be pulled down; with no network the pull ends at once
		PullToRefreshListView pull = (PullToRefreshListView) current.getView().findViewById(R.id.fragment_listView);
		// The list stays in pull-from-start mode, and with no active network the pull-down handler
		// clears the refreshing state without loading.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
		org.robolectric.Shadows.shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pull.setRefreshing(false);
		current.onPullDownToRefresh(pull);
		settle();
		assertTrue(!pull.isRefreshing());
	}

	@Test
	public void failedLoadsEndTheRefreshAndArePulledAgain() throws Exception {
		loggedInWithFix();
		server.db.getJSONObject("fare").put("page_size", 4);
		// The first refresh fails with the server down and must still end the refreshing state.
		// The two refreshes after it, with the server back, load the first page and then the rest,
		// ending at six rows.
		server.down = true;
		HistoryRoutesActivity h = start(HistoryRoutesActivity.class, new Intent());
		PullToRefreshListView pull = (PullToRefreshListView) h.findViewById(R.id.fragment_listView);
		pull.setRefreshing(false); // pulled up, as the list calls onRefresh
		h.onRefresh(pull);
		settle();
		assertFalse(pull.isRefreshing());
		server.down = false;
		h.onRefresh(pull);
		settle();
		h.onRefresh(pull);
		settle();
		assertEquals("[5006, 5005, 5004, 5003, 5008, 5007]", rows(pull.getRefreshableView()).toString());
		// the current trips pulled down while the server is down
		MyListView lv = (MyListView) start(CurrentRoutesActivity.class, new Intent()).findViewById(R.id.lv_036_routes);
		// The tip text is the first child of the adapter's first view.
		TextView tips = (TextView) ((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(0);
		server.down = true;
		// A down at y 0 followed by a move and an up at y 1000 is a long downward drag that starts
		// a refresh. The tip reads refreshing until the failing load settles, then returns to the
		// pull prompt.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			lv.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : 1000, 0));
		}
		assertEquals(str(R.string.vw_refreshing), tips.getText().toString());
		settle();
		assertEquals(str(R.string.vw_pull_to_refresh), tips.getText().toString());
	}
}
