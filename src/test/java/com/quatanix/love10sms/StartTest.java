package com.quatanix.love10sms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsTipOfTheDay() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof TipOfDayFragment);
		View date = activity.findViewById(R.id.frame_container).findViewById(R.id.todayDate);
		assertEquals(View.VISIBLE, date.getVisibility());
		assertEquals(4, MainActivity.mDrawerList.getCount());
	}
}
