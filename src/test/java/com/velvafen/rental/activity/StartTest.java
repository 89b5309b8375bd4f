package com.velvafen.rental.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.velvafen.rental.R;
import com.velvafen.rental.RentalTestBase;

import org.junit.Test;

public class StartTest extends RentalTestBase {

	@Test
	public void firstStartReachesHomeThroughTheGuide() {
		WelcomeActivity welcome = open(WelcomeActivity.class, new Intent());
		pass(1000);
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.vp_aw).getVisibility());
		// the start button is on the fourth guide page
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) welcome.findViewById(R.id.vp_aw);
		pager.setCurrentItem(3);
		settle();
		welcome.findViewById(R.id.btn_awv3_start).performClick();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}
}
