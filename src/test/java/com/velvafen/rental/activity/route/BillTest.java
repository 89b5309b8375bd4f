/*
 * Drives finished trip 5001 through its bill, a bill dispute and a driver complaint, then reads
 * the booking back to check what was recorded. Each flow opens the finished-trip screen from the
 * current-trips list and taps onward with the TripTest helpers. A reason row's position maps to
 * the stored code as row plus one: row 3 is stored as 4 and row 0 as 1. The dispute and complaint
 * screens both show four reason rows here, and both refuse to submit until a reason is chosen.
 */
package com.velvafen.rental.activity.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.HomeActivity;
import com.velvafen.rental.fragment.RouteFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The bill and its dispute, and the complaint; the reasons come with the master data that the home screen fetches. */
public class BillTest extends TripTest {

	/**
	 * HomeActivity is started before the list so that the reason lists exist when the dispute or
	 * complaint screen later builds its rows.
	 */
	private RouteServicedActivity finishedTrip() throws Exception {
		loggedInWithFix();
		start(HomeActivity.class, new Intent());
		CurrentRoutesActivity c = start(CurrentRoutesActivity.class, new Intent());
		return openRow(c, (ListView) c.findViewById(R.id.lv_036_routes), "5001");
	}

	/** Taps reason row (0-based); for "其他" types text into its dialog and confirms. */
	private void pick(LinearLayout reasons, int row, String other) {
		// A null other skips the dialog step entirely, which suits the plain reason rows that open
		// no dialog.
		reasons.getChildAt(row).performClick();
		if (other != null) {
			Dialog d = ShadowDialog.getLatestDialog();
			((EditText) d.findViewById(R.id.et_vw_content)).setText(other);
			d.findViewById(R.id.tv_sure).performClick();
		}
	}

	/**
	 * ImageView has no checked flag, so the state is read from the resource the drawable was
	 * created from; only checkbox_on counts as checked.
	 */
	private static boolean checked(View row, int checkId) {
		return shadowOf(((ImageView) row.findViewById(checkId)).getDrawable()).getCreatedFromResId() == R.drawable.checkbox_on;
	}

	@Test
	public void billShowsTheChargesAndADisputePutsItUnderReview() throws Exception {
		RouteServicedActivity trip = finishedTrip();
		// The cost row opens the bill, which shows the charges for 5001 and must keep the coupon
		// row hidden.
		trip.findViewById(R.id.ll_021_cost).performClick();
		BillDetailActivity bill = next(trip);
		assertEquals("人民广场", text(bill, R.id.tv_v42_from_addr));
		assertEquals("18.0公里", text(bill, R.id.tv_015_all_licheng));
		assertEquals("45.0元", text(bill, R.id.tv_015_distance_cost));
		assertEquals("0.5元/分钟x45分钟", text(bill, R.id.tv_015_time_cost_desc));
		assertEquals("79.5元", text(bill, R.id.tv_015_yingfu));
		assertEquals("0.0元", text(bill, R.id.tv_015_yifu));
		assertEquals(View.GONE, bill.findViewById(R.id.rl_015_youhuiquan).getVisibility());
		bill.findViewById(R.id.btn_015_bill_objection).performClick();
		BillDisputeActivity dispute = next(bill);
		LinearLayout reasons = (LinearLayout) dispute.findViewById(R.id.ll_016_objection_items);
		assertEquals(4, reasons.getChildCount());
		// Row 3 is 其他, so the typed text becomes the stored content and the code is 4, one more
		// than the row index.
		pick(reasons, 3, "多收了等候费");
		dispute.findViewById(R.id.btn_016_commit_objection).performClick();
		settle();
		// A successful submit both toasts and finishes the dispute screen.
		assertEquals(dispute.getString(R.string.dispute_commited), toast());
		assertTrue(dispute.isFinishing());
		assertEquals(4, booking("5001").getJSONObject("dispute").getInt("code"));
		assertEquals("多收了等候费", booking("5001").getJSONObject("dispute").getString("content"));
		// the trip's detail now shows the bill under review
		RouteActivity routes = start(RouteActivity.class, new Intent());
		RouteFragment current = (RouteFragment) routes.list.get(0);
		RouteDetailActivity detail = openRow(routes, ((PullToRefreshListView) current.getView().findViewById(R.id.fragment_listView)).getRefreshableView(), "5001");
		assertEquals("账单审核中…", text(detail, R.id.tv_order_fare));
	}

	@Test
	public void disputeNeedsAReasonAndTheOtherReasonsText() throws Exception {
		loggedIn();
		start(HomeActivity.class, new Intent());
		// Opened directly with the ROUTE_ID extra, not from a bill, so only the validation is
		// exercised.
		BillDisputeActivity dispute = start(BillDisputeActivity.class, new Intent().putExtra("ROUTE_ID", 5001));
		LinearLayout reasons = (LinearLayout) dispute.findViewById(R.id.ll_016_objection_items);
		// Submitting with nothing chosen only toasts; nothing is stored.
		dispute.findViewById(R.id.btn_016_commit_objection).performClick();
		assertEquals(dispute.getString(R.string.please_choice_reason), toast());
		pick(reasons, 3, "  "); // "其他" left empty: the choice is undone
		assertFalse(checked(reasons.getChildAt(3), R.id.iv_v37_check));
		dispute.findViewById(R.id.btn_016_commit_objection).performClick();
		settle();
		assertEquals(dispute.getString(R.string.please_choice_reason), toast());
		assertFalse(booking("5001").has("dispute"));
		// Row 0 is a plain reason: no dialog opens, and it is stored as code 1.
		pick(reasons, 0, null);
		dispute.findViewById(R.id.btn_016_commit_objection).performClick();
		settle();
		assertEquals(1, booking("5001").getJSONObject("dispute").getInt("code"));
		// A second screen for the same trip can pick and submit, but the server refuses a second
		// dispute; its message is toasted and the screen stays open.
		BillDisputeActivity again = start(BillDisputeActivity.class, new Intent().putExtra("ROUTE_ID", 5001));
		pick((LinearLayout) again.findViewById(R.id.ll_016_objection_items), 1, null);
		again.findViewById(R.id.btn_016_commit_objection).performClick();
		settle();
		assertEquals("已提交过账单异议", toast());
		assertFalse(again.isFinishing());
	}

	@Test
	public void complaintIsSentOnceAndTheTripKeepsItClosed() throws Exception {
		RouteServicedActivity trip = finishedTrip();
		trip.findViewById(R.id.rl_v47_journey_down).performClick();
		ComplainDriverActivity complain = next(trip);
		LinearLayout reasons = (LinearLayout) complain.findViewById(R.id.ll_050_complain_items);
		assertEquals(4, reasons.getChildCount());
		pick(reasons, 1, null);
		assertTrue(checked(reasons.getChildAt(1), R.id.iv_v35_check));
		complain.findViewById(R.id.btn_050_complain).performClick();
		settle();
		assertEquals(complain.getString(R.string.complain_successfully), toast());
		assertEquals(1, booking("5001").getInt("is_complained"));
		assertEquals("2", booking("5001").getJSONObject("complaint").getString("code"));
		assertEquals("服务态度差", booking("5001").getJSONObject("complaint").getString("content"));
		back(trip, complain);
		assertFalse(trip.findViewById(R.id.rl_v47_journey_down).hasOnClickListeners());
	}

	@Test
	public void complaintNeedsAReasonAndTheOtherReasonsText() throws Exception {
		RouteServicedActivity trip = finishedTrip();
		trip.findViewById(R.id.rl_v47_journey_down).performClick();
		ComplainDriverActivity complain = next(trip);
		LinearLayout reasons = (LinearLayout) complain.findViewById(R.id.ll_050_complain_items);
		// Empty text for 其他 leaves the row unchecked, so the submit is refused and no complaint is
		// stored. Typing text into the same row afterwards stores that text as the content.
		pick(reasons, 3, "");
		assertFalse(checked(reasons.getChildAt(3), R.id.iv_v35_check));
		complain.findViewById(R.id.btn_050_complain).performClick();
		settle();
		assertEquals(complain.getString(R.string.plea_select_complain_content), toast());
		assertFalse(booking("5001").has("complaint"));
		pick(reasons, 3, "绕路");
		complain.findViewById(R.id.btn_050_complain).performClick();
		settle();
		assertEquals("绕路", booking("5001").getJSONObject("complaint").getString("content"));
	}
}
