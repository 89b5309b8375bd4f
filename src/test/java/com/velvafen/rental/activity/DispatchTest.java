/*
 * Drives a booking from the booking screen through dispatch against the in-process server. bookNow
 * creates the booking and dispatching builds the dispatch screen. BookingApi calls then move the
 * server's booking along as a driver would. Each test checks how the screen reacts, then reads the
 * booking and the passenger's balance back from the server, so the status and total_price
 * assertions show what the app sent and not only what it displayed. The countdown test changes the
 * stored master data before booking, so the changed value is already stored when the dispatch
 * screen runs.
 */
package com.velvafen.rental.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import com.velvafen.rental.R;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.stubserver.BookingApi;
import com.velvafen.rental.utils.PreferenceHelper;
import com.velvafen.rental.view.BalanceNotEnoughDialog;
import com.velvafen.rental.view.CancelHasFeeDialog;
import com.velvafen.rental.view.GpsOpenDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DispatchTest extends BookingTestBase {

	/** The dispatch screen that the booking screen opened, searching (not settled: it asks the server until a driver takes the booking). */
	private DistributeLeafletsActivity dispatching() {
		return Robolectric.buildActivity(DistributeLeafletsActivity.class).setup().get();
	}

	/** Books, lets the seed driver take it, and opens the screen of the taken booking. */
	private OrderSucessActivity taken(String id) throws Exception {
		DistributeLeafletsActivity d = dispatching();
		// The driver has to take the booking on the server before settling, so that the screen's
		// next request finds it taken and the screen finishes itself; isFinishing proves it left
		// the search.
		BookingApi.dispatch(server, id);
		settle();
		assertTrue(d.isFinishing());
		// The trip screen is opened with the intent the dispatch screen itself started, so it gets
		// the extras the app really passes.
		return open(OrderSucessActivity.class, started(d, OrderSucessActivity.class));
	}

	@Test
	public void aDriverTakesTheBookingThenCallAndCancelFree() throws Exception {
		String id = bookNow();
		OrderSucessActivity o = taken(id);
		assertEquals("王师傅", text(o, R.id.dada_driver_name_tv));
		assertEquals("沪A12345", text(o, R.id.dada_carNo_tv));
		assertEquals("别克GL8", text(o, R.id.dada_cartype_tv));
		click(o, R.id.dada_call_driver_img);
		// The call prompt has to be confirmed before the dial intent is started with the driver's
		// phone number from the server.
		sure(ShadowDialog.getLatestDialog());
		Intent call = shadowOf(o).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());

		// within the free minutes after the driver took it
		click(o, R.id.tv_right);
		// A free cancel leaves status 9, total_price at -1 and the balance at 200.0, so nothing is
		// charged.
		sure(ShadowDialog.getLatestDialog());
		assertEquals("取消预约成功", toast());
		assertTrue(o.isFinishing());
		assertEquals(9, booking(id).getInt("status"));
		assertEquals(-1, booking(id).getInt("total_price"));
		assertEquals(200.0, server.passenger(ID).getDouble("balance"), 0);
	}

	@Test
	public void cancellingOnceTheDriverHasArrivedCostsTheFee() throws Exception {
		String id = bookNow();
		OrderSucessActivity o = taken(id);
		// Moves the server's booking on to status 3, so the cancel no longer falls within the free
		// case.
		BookingApi.advance(server, id, 3);
		click(o, R.id.tv_right);
		// The first confirmation leads to a second dialog that states the fee, and the booking
		// stays at status 3 until that dialog is confirmed too.
		sure(ShadowDialog.getLatestDialog());
		Dialog fee = ShadowDialog.getLatestDialog();
		assertTrue(fee instanceof CancelHasFeeDialog);
		assertTrue(text(fee, R.id.tv_v55_msg_info).contains("20.0元"));
		assertEquals(3, booking(id).getInt("status"));
		// Confirming the fee makes the server set status 9 and charge 20.0 as total_price, which
		// it takes from the balance: 200.0 - 20.0 = 180.0.
		sure(fee);
		assertTrue(o.isFinishing());
		JSONObject b = booking(id);
		assertEquals(9, b.getInt("status"));
		assertEquals(20.0, b.getDouble("total_price"), 0);
		assertEquals(180.0, server.passenger(ID).getDouble("balance"), 0);
	}

	@Test
	public void cancelWhileSearching() throws Exception {
		// With GPS switched off, the dispatch screen raises a GpsOpenDialog, and the cancel must
		// still work while that dialog is there.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		String id = bookNow();
		DistributeLeafletsActivity d = dispatching();
		assertTrue(ShadowDialog.getLatestDialog() instanceof GpsOpenDialog);
		d.findViewById(R.id.tv_right).performClick(); // no settling while it searches: it asks again at once
		sure(ShadowDialog.getLatestDialog());
		assertEquals(str(R.string.cancel_booking_successfully), toast());
		assertTrue(d.isFinishing());
		assertEquals(9, booking(id).getInt("status"));
	}

	@Test
	public void whenTheCountdownRunsOutBookAgain() throws Exception {
		// Reads the stored master data, writes "1" into its entry at index 5 and stores the array
		// back, all before booking, so the dispatch screen started afterwards sees the changed
		// value.
		String[] oneSecond = PreferenceHelper.getMasterData(false, null);
		oneSecond[5] = "1";
		PreferenceHelper.getMasterData(true, oneSecond);
		String id = bookNow();
		DistributeLeafletsActivity d = dispatching();
		awaitFailed(d);
		assertEquals(View.VISIBLE, d.findViewById(R.id.lin_booking_failed).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.lin_dada_booking).getVisibility());
		assertEquals(8, booking(id).getInt("status")); // the server was told it timed out

		// Booking again creates a new server booking with status 1 and the first booking's
		// destination, and replaces the id held in YongdaApp.mBookBean.
		click(d, R.id.dada_booking_again_sure);
		String again = String.valueOf(YongdaApp.mBookBean.bookingID);
		assertNotEquals(id, again);
		assertEquals(1, booking(again).getInt("status"));
		assertEquals(booking(id).getString("to_address"), booking(again).getString("to_address"));

		awaitFailed(d);
		// With the balance at 0, the next retry raises a BalanceNotEnoughDialog.
		server.passenger(ID).put("balance", 0);
		click(d, R.id.dada_booking_again_sure);
		assertTrue(ShadowDialog.getLatestDialog() instanceof BalanceNotEnoughDialog);
	}

	/** Waits for the countdown, which ticks on its own Timer thread, to show the failure panel. */
	private void awaitFailed(DistributeLeafletsActivity d) {
		awaitUntil(() -> d.findViewById(R.id.lin_booking_failed).getVisibility() == View.VISIBLE);
	}
}
