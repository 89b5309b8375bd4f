package com.velvafen.rental.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.velvafen.rental.R;
import com.velvafen.rental.RentalTestBase;
import com.velvafen.rental.app.YongdaApp;

import org.robolectric.shadows.ShadowAlertDialog;

/** The booking screen as the home screen opens it, with a location fix at 人民广场, and the booking tests' steps. */
abstract class BookingTestBase extends RentalTestBase {

	/**
	 * The location fix is set before the screen is created, so the booking screen has it as soon
	 * as it opens.
	 */
	protected TheCarImmediatelyActivity bookingScreen(int type, int itemType) {
		locationFix();
		return open(TheCarImmediatelyActivity.class, new Intent().putExtra("type", type).putExtra("item_type", itemType));
	}

	/** Books a car now from the fix to the second history address (浦东国际机场1号航站楼); returns the booking's id. */
	protected String bookNow() {
		loggedIn();
		TheCarImmediatelyActivity a = bookingScreen(5, 0);
		pickHistory(a, R.id.tv_to, 1);
		click(a, R.id.btn_booking);
		started(a, DistributeLeafletsActivity.class);
		return String.valueOf(YongdaApp.mBookBean.bookingID);
	}

	/**
	 * Clicking the field opens its list of past addresses. The row is a zero-based index, so row 1
	 * picks the second entry.
	 */
	protected void pickHistory(Activity a, int id, int row) {
		click(a, id);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		settle();
	}

	/** Presses the dialog's positive button, which a user can only do when it shows. */
	protected void press(AlertDialog d) {
		View b = d.getButton(DialogInterface.BUTTON_POSITIVE);
		// performClick would fire on a hidden button too. Without this check, a test could pass by
		// confirming a dialog no user could confirm.
		assertEquals(View.VISIBLE, b.getVisibility());
		b.performClick();
		settle();
	}
}
