/*
 * Robolectric tests that start MainActivity through AppDriver and check the tip-of-the-day screen,
 * its drawer menu, the stored tip text across rotation, and the tip dialog that an isTIP intent
 * opens. rotate() returns a new driver, which each test then uses in place of the old one.
 */
package com.quatanix.love10sms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsTipOfTheDayAndTheMenuOpensFromTheHomeButton() {
		AppDriver app = new AppDriver();
		assertTrue(app.screen() instanceof TipOfDayFragment);
		assertEquals(View.VISIBLE, app.screen().getView().findViewById(R.id.todayDate).getVisibility());
		// The drawer starts closed, and it is read through MainActivity's static fields rather
		// than through the driver.
		assertFalse(MainActivity.mSlidingLayer.isOpened());

		shadowOf(app.activity).clickMenuItem(android.R.id.home);
		assertTrue(MainActivity.mSlidingLayer.isOpened());
		assertEquals(4, MainActivity.mDrawerList.getCount());
		// Settings is the last of the four items, at position 3.
		assertEquals("Settings", MainActivity.mDrawerList.getItemAtPosition(3));
		MainActivity.mDrawerList.performItemClick(null, 3, 3);
		app.settle();
		assertTrue(app.screen() instanceof SettingsFragment);
		// Picking an item both switches the screen and closes the drawer.
		assertFalse(MainActivity.mSlidingLayer.isOpened());
	}

	@Test
	public void tipOfTheDayShowsTheStoredMessage() {
		// commit() writes before the driver starts the activity, so TipD is already stored when
		// the first screen is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE)
				.edit().putString("TipD", "42").commit();
		AppDriver app = new AppDriver();
		assertEquals("Message 42", ((TextView) app.screen().getView().findViewById(R.id.text)).getText().toString());

		app = app.rotate();
		assertTrue(app.screen() instanceof TipOfDayFragment);
		assertEquals("Message 42", ((TextView) app.screen().getView().findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void notificationOpensTheTipAsADialogThatDismisses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isTIP", 1);
		AppDriver app = new AppDriver(Robolectric.buildActivity(MainActivity.class, intent).setup()).settle();
		// The extra isTIP = 1 makes the tip show as a dialog under this tag, while the screen
		// behind it is still a TipOfDayFragment.
		TipOfDayFragment dialog = app.fragment("tip_of_day_dialog_fragment_tag");
		assertTrue(dialog.getDialog().isShowing());
		assertTrue(app.screen() instanceof TipOfDayFragment);

		// turned, the app shows the same one dialog again
		app = app.rotate();
		dialog = app.fragment("tip_of_day_dialog_fragment_tag");
		assertTrue(dialog.getDialog().isShowing());
		app.tap(dialog.dismiss);
		// Dismissing removes the fragment itself, so the tag lookup returns null.
		assertNull(app.fragment("tip_of_day_dialog_fragment_tag"));
	}
}
