/*
 * Books rides through the booking screen against the test server, one test per way of booking.
 * These ways are booking now, booking for later, airport or station pick-ups, other passengers,
 * payment choices, a low balance and a logged-out user. Each test fills the form through the
 * pick-up, destination, time, passenger and payment sub-screens. It hands their results back with
 * receiveResult and presses the booking button. It then reads the new booking from the server by
 * the id left in YongdaApp.mBookBean, to check what was actually sent. bookingScreen, pickHistory
 * and press come from BookingTestBase.
 */
package com.velvafen.rental.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvafen.rental.R;
import com.velvafen.rental.activity.personal.BalanceActivity;
import com.velvafen.rental.app.YongdaApp;
import com.velvafen.rental.view.BalanceNotEnoughDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

public class BookingTest extends BookingTestBase {

	@Test
	public void bookNowFromWhereIAmToAHistoryAddress() throws Exception {
		loggedIn();
		// no location fix: no pick-up
		TheCarImmediatelyActivity noFix = open(TheCarImmediatelyActivity.class, new Intent().putExtra("type", 5));
		// Even with a destination picked, a missing pick-up blocks the booking with its own toast.
		pickHistory(noFix, R.id.tv_to, 1);
		click(noFix, R.id.btn_booking);
		assertEquals(str(R.string.plea_select_from), toast());

		TheCarImmediatelyActivity a = bookingScreen(5, 0);
		// With a position available, the pick-up shows as "my position".
		assertEquals(str(R.string.my_position), text(a, R.id.tv_from));
		assertEquals("接送机优惠券", text(a, R.id.tv_coupon)); // the default coupon: the usable one worth most
		assertEquals("舒适型轿车", text(a, R.id.tv_car_type));
		click(a, R.id.btn_booking);
		// The destination is checked next, before anything is sent.
		assertEquals(str(R.string.plea_select_destination), toast());

		pickHistory(a, R.id.tv_to, 1);
		assertEquals("浦东国际机场1号航站楼", text(a, R.id.tv_to));
		click(a, R.id.btn_booking);
		// A booking made goes on to DistributeLeafletsActivity and closes the booking screen.
		started(a, DistributeLeafletsActivity.class);
		assertTrue(a.isFinishing());
		// YongdaApp.mBookBean.bookingID holds the id the server returned for the new booking.
		JSONObject b = booking(String.valueOf(YongdaApp.mBookBean.bookingID));
		assertEquals(1, b.getInt("status"));
		// 31.2304 is the latitude that locationFix sets, so the pick-up is sent as the current
		// fix.
		assertEquals(31.2304, b.getDouble("from_address_latitude"), 1e-9);
		assertEquals(121.809158, b.getDouble("to_address_longitude"), 1e-9);
		// This screen's bookings are sent with booking_type 1, and the default coupon's id is sent
		// with them.
		assertEquals(1, b.getInt("booking_type"));
		assertEquals("8002", b.getString("coupon"));
		// the estimate shown is the server's, from the distance between the two points
		assertEquals(a.getString(R.string.estimate_total, b.getString("estimate_cost")), text(a, R.id.tv_estimate));
	}

	@Test
	public void bookForLaterNeedsATime() throws Exception {
		loggedIn();
		TheCarImmediatelyActivity a = bookingScreen(2, 0);
		pickHistory(a, R.id.tv_to, 1);
		click(a, R.id.btn_booking);
		// A later booking without a chosen time is refused with this toast.
		assertEquals(str(R.string.plea_select_time), toast());

		click(a, R.id.tv_use_time);
		// The popup's sure button accepts the time it offers without changing it.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_time_sure).performClick();
		settle();
		long at = YongdaApp.mBookBean.calendar.getTimeInMillis();
		// The offered time must lie in the future.
		assertTrue(at > System.currentTimeMillis());
		click(a, R.id.btn_booking);
		JSONObject b = booking(String.valueOf(YongdaApp.mBookBean.bookingID));
		assertEquals(2, b.getInt("booking_type"));
		// The server receives the chosen time in milliseconds as estimate_geton_time, and
		// booking_type 2.
		assertEquals(at, b.getLong("estimate_geton_time"));
	}

	@Test
	public void bookForLaterLateAtNightOffersTomorrowsFirstHour() {
		TimeZone zone = TimeZone.getDefault();
		// a zone where it is 23:20 now: the earliest time, 23:50, rounds up to 0:00 tomorrow
		TimeZone.setDefault(new SimpleTimeZone((int) (84000000L - System.currentTimeMillis() % 86400000L), "23:20"));
		// The default zone is restored in finally so that the other tests keep the real one.
		try {
			loggedIn();
			TheCarImmediatelyActivity a = bookingScreen(2, 0);
			click(a, R.id.tv_use_time);
			shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_time_sure).performClick();
			settle();
			Calendar tomorrow = Calendar.getInstance();
			tomorrow.add(Calendar.DAY_OF_MONTH, 1);
			// The expected value is tomorrow's date with 00:00, in the format the screen shows.
			assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 00:00", text(a, R.id.tv_use_time));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void pickUpAtTheAirportByFlightNumber() throws Exception {
		loggedIn();
		TheCarImmediatelyActivity a = bookingScreen(3, 3);
		click(a, R.id.tv_from);
		Intent toFlight = started(a, SelectAirOrTrainInfoActivity.class);
		// The pick-up field of a (3, 3) screen leads to flight selection, marked AIRPORT.
		assertEquals("AIRPORT", toFlight.getStringExtra("SELECT_TYPE"));
		SelectAirOrTrainInfoActivity f = open(SelectAirOrTrainInfoActivity.class, toFlight);
		type(f, R.id.dada_edt_planeNum, "MU5101");
		// This click opens a date picker, which is set to tomorrow.
		click(f, R.id.dada_lin_plane);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		DatePickerDialog dpd = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dpd.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		press(dpd);
		// The right-hand button looks the flight up and asks for confirmation in an alert.
		click(f, R.id.tv_right);
		press(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(f.isFinishing());
		// The selection screen's result is handed to the booking screen by hand.
		shadowOf(a).receiveResult(toFlight, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		settle();
		// The flight found for MU5101 fills in 虹桥国际机场 and a pick-up time of 14:30 on the chosen
		// day.
		assertEquals("虹桥国际机场", text(a, R.id.tv_from));
		day.set(Calendar.HOUR_OF_DAY, 14);
		day.set(Calendar.MINUTE, 30);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(day.getTime()), text(a, R.id.tv_use_time));

		pickHistory(a, R.id.tv_to, 0);
		click(a, R.id.btn_booking);
		JSONObject b = booking(String.valueOf(YongdaApp.mBookBean.bookingID));
		assertEquals(3, b.getInt("booking_type"));
		// A flight looked up by number is sent with pickup_type 1.
		assertEquals(1, b.getInt("pickup_type"));
		assertEquals("MU5101", b.getString("transport_number"));
		// 31.199797 is the latitude the booking gets for the airport.
		assertEquals(31.199797, b.getDouble("from_address_latitude"), 1e-9);
	}

	@Test
	public void pickUpAtTheStationByHandWhenTheTrainIsUnknown() throws Exception {
		loggedIn();
		TheCarImmediatelyActivity a = bookingScreen(3, 4);
		click(a, R.id.tv_use_time);
		Intent toTrain = started(a, SelectAirOrTrainInfoActivity.class);
		SelectAirOrTrainInfoActivity f = open(SelectAirOrTrainInfoActivity.class, toTrain);
		type(f, R.id.dada_edt_planeNum, "K999");
		click(f, R.id.tv_right);
		// An unknown train number leads to this choice, and the hand-entry dialog follows.
		press(ShadowAlertDialog.getLatestAlertDialog()); // "直接填写"
		Dialog input = ShadowDialog.getLatestDialog();
		((TextView) input.findViewById(R.id.et_num)).setText("K999");
		// The tap disables the label for 1.5 s and opens a date picker.
		input.findViewById(R.id.tv_arrive_time).performClick();
		settle();
		Thread.sleep(2000); // the label is made clickable again on the main thread, 1.5 s after the tap
		// The re-enable is posted to the main thread, which has not run yet, so the label is still
		// disabled.
		assertTrue(!input.findViewById(R.id.tv_arrive_time).isClickable());
		settle();
		// Once the main thread has run, the label is clickable again.
		assertTrue(input.findViewById(R.id.tv_arrive_time).isClickable());
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DAY_OF_MONTH, 1);
		// Confirming the date picker opens the time picker that follows.
		DatePickerDialog dpd = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dpd.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
		press(dpd);
		TimePickerDialog tpd = (TimePickerDialog) ShadowDialog.getLatestDialog();
		tpd.updateTime(10, 0);
		press(tpd);
		input.findViewById(R.id.rl_select_airport).performClick();
		// The station field of the dialog opens the station list.
		Intent toStation = started(f, SelectAirportActivity.class);
		SelectAirportActivity s = open(SelectAirportActivity.class, toStation);
		shadowOf((android.widget.ListView) s.findViewById(R.id.lv_043_airport)).performItemClick(0);
		// The first station's result goes back to the selection screen by hand.
		shadowOf(f).receiveResult(toStation, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		// The dialog's sure button closes the selection screen with the typed train, station and
		// time.
		input.findViewById(R.id.btn_sure).performClick();
		assertTrue(f.isFinishing());
		shadowOf(a).receiveResult(toTrain, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		settle();
		assertEquals("虹桥火车站", text(a, R.id.tv_from));
		at.set(Calendar.HOUR_OF_DAY, 10);
		at.set(Calendar.MINUTE, 0);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(at.getTime()), text(a, R.id.tv_use_time));

		pickHistory(a, R.id.tv_to, 0);
		click(a, R.id.btn_booking);
		JSONObject b = booking(String.valueOf(YongdaApp.mBookBean.bookingID));
		assertEquals(4, b.getInt("booking_type"));
		// A (3, 4) screen books with booking_type 4, and a hand-entered train is sent with
		// pickup_type 3.
		assertEquals(3, b.getInt("pickup_type"));
		assertEquals("K999", b.getString("transport_number"));
	}

	@Test
	public void fareEstimateShowsEachCarTypeAndLinksThePriceRules() {
		loggedIn();
		TheCarImmediatelyActivity a = bookingScreen(5, 0);
		pickHistory(a, R.id.tv_to, 1);
		click(a, R.id.tv_estimate);
		Intent estimate = started(a, FareBudgetActivity.class);
		FareBudgetActivity f = open(FareBudgetActivity.class, estimate);
		// 33.0 km and 65 minutes: start-up + per km + per minute + half the per-km rate beyond 30 km
		assertEquals("￥130.75", text(f, R.id.txt_money));
		click(f, R.id.rl_024_shangw);
		// The second car type has its own, higher estimate.
		assertEquals("￥157.5", text(f, R.id.txt_money));
		// The pointer marks the car type that is selected.
		assertEquals(View.VISIBLE, f.findViewById(R.id.iv_024_shangw_pointer).getVisibility());
		click(f, R.id.tv_right);
		// The price rules open in AgreementActivity, named by the "protocal" extra.
		assertEquals("价格说明", started(f, AgreementActivity.class).getStringExtra("protocal"));

		// the baby car's estimate screen reads the same BUDGET_INFOS and shows the first car type
		BabyFareBudgetActivity baby = open(BabyFareBudgetActivity.class, estimate);
		// The baby car screen shows the amount without a currency sign.
		assertEquals("130.75", text(baby, R.id.txt_money));
		click(baby, R.id.tv_right);
		assertEquals("宝贝专车价格说明", started(baby, AgreementActivity.class).getStringExtra("protocal"));
	}

	@Test
	public void passengerFromHistoryOrContactsRidesAndIsRemembered() throws Exception {
		// Registers a contacts provider that answers each query with one row. Phone URIs get one
		// number column, and any other URI gets an id and a name.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
				boolean phones = uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString());
				MatrixCursor c = new MatrixCursor(phones ? new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }
						: new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
				c.addRow(phones ? new Object[] { "13700000099" } : new Object[] { "7", "赵六" });
				return c;
			}

			public boolean onCreate() { return true; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues v) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
		loggedIn();
		TheCarImmediatelyActivity a = bookingScreen(5, 0);
		click(a, R.id.tv_passenger);
		Intent toPassenger = started(a, PassengerActivity.class);
		PassengerActivity p = open(PassengerActivity.class, toPassenger);
		// Picking history row 1 fills the name and phone fields from that entry.
		shadowOf((ListView) p.findViewById(R.id.listview_hostory)).performItemClick(1);
		assertEquals("李华", text(p, R.id.tv_ccr));
		assertEquals("李华", ((com.velvafen.rental.bean.PassengerBean) ((ListView) p.findViewById(R.id.listview_hostory)).getItemAtPosition(1)).name);
		assertEquals("13700000012", text(p, R.id.tv_ck_phone));

		click(p, R.id.dada_rl_txl);
		// The contacts pick is an implicit intent, so it has no component to compare.
		Intent pick = started(p, null);
		// The returned contact URI ends in id 7, which the screen looks up to fill in the name.
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("赵六", text(p, R.id.tv_ccr));
		// A number that starts with 2 fails the phone format check on saving.
		type(p, R.id.tv_ck_phone, "2370000009");
		click(p, R.id.tv_right);
		assertEquals("手机号码格式错误", toast());
		type(p, R.id.tv_ck_phone, "13700000099");
		click(p, R.id.tv_right);
		// The chosen passenger is handed back to the booking screen, which shows the name.
		shadowOf(a).receiveResult(toPassenger, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("赵六", text(a, R.id.tv_passenger));

		pickHistory(a, R.id.tv_to, 1);
		click(a, R.id.btn_booking);
		// The booking's passengers must carry the typed number.
		assertTrue(booking(String.valueOf(YongdaApp.mBookBean.bookingID)).getString("passengers").contains("13700000099"));
		// the server keeps the riders of a booking as history passengers
		assertEquals(3, server.db.getJSONArray("history_passengers").length());
	}

	@Test
	public void payByCompanyAccount() throws Exception {
		loggedIn();
		TheCarImmediatelyActivity a = bookingScreen(5, 0);
		// The balance is the default payment.
		assertEquals(str(R.string.pay_balance), text(a, R.id.tv_pay_type));
		click(a, R.id.tv_pay_type);
		Intent toPay = started(a, ChoicePayMethodActivity.class);
		ChoicePayMethodActivity c = open(ChoicePayMethodActivity.class, toPay);
		// The seed passenger has a balance of 200 and a company account limited to 5000.
		assertEquals("￥200", text(c, R.id.tv_023_balance));
		assertEquals(View.VISIBLE, c.findViewById(R.id.rl_023_company_acc).getVisibility());
		assertEquals("￥5000.0", text(c, R.id.tv_023_company_acc_limit));
		click(c, R.id.rl_023_company_acc);
		shadowOf(a).receiveResult(toPay, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		// Choosing the company account changes the payment shown.
		assertEquals(str(R.string.pay_company), text(a, R.id.tv_pay_type));

		pickHistory(a, R.id.tv_to, 1);
		click(a, R.id.btn_booking);
		// The company account is sent as payment_type 3.
		assertEquals(3, booking(String.valueOf(YongdaApp.mBookBean.bookingID)).getInt("payment_type"));
	}

	@Test
	public void tooLittleBalanceShowsTheRechargePrompt() throws Exception {
		loggedIn();
		// The server row is live, so the lowered balance applies to this booking.
		server.passenger(ID).put("balance", 5.0);
		TheCarImmediatelyActivity a = bookingScreen(5, 0);
		pickHistory(a, R.id.tv_to, 1);
		// Counted before the click, to prove that no booking is added.
		int bookings = server.db.getJSONArray("bookings").length();
		click(a, R.id.btn_booking);
		assertTrue(ShadowDialog.getLatestDialog() instanceof BalanceNotEnoughDialog);
		// A balance too small stops the booking before it is sent, and no screen is started.
		assertEquals(bookings, server.db.getJSONArray("bookings").length());
		assertNull(shadowOf(a).getNextStartedActivity());
		// The prompt's sure button opens the balance screen to top up.
		sure(ShadowDialog.getLatestDialog());
		started(a, BalanceActivity.class);
	}

	@Test
	public void bookingLoggedOutGoesThroughLoginAndBack() {
		TheCarImmediatelyActivity a = bookingScreen(2, 0);
		// A logged-out user is sent to login, and the booking screen closes.
		click(a, R.id.btn_booking);
		LoginActivity login = open(LoginActivity.class, started(a, LoginActivity.class));
		assertTrue(a.isFinishing());
		login(login, TEL, PWD);
		// After login, the booking screen reopens with the same type.
		assertEquals(2, started(login, TheCarImmediatelyActivity.class).getIntExtra("type", 0));
	}
}
