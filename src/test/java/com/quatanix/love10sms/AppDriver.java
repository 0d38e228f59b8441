/*
 * Wraps a Robolectric ActivityController for MainActivity and exposes user actions as chained
 * calls. Each call ends in settle, so fragment transactions and posted main-looper work have run
 * before the test looks. rotate returns a new driver because recreate replaces the activity, and
 * the old driver's field still points at the destroyed one. Lists, rows and preferences are looked
 * up from whatever fragment currently sits in frame_container.
 */
package com.quatanix.love10sms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/** Drives MainActivity as a person does: the action bar, the menu of screens, taps and long presses. */
class AppDriver {
	final ActivityController<MainActivity> controller;
	final MainActivity activity;

	/** Starts the app afresh: a new process begins with the list at its first message. */
	AppDriver() {
		this(start());
	}

	private static ActivityController<MainActivity> start() {
		// START_FROM is static and outlives activities in the test process, so a fresh start
		// resets it; otherwise one test's count choice would leak into the next.
		MainActivity.START_FROM = "0";
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	AppDriver(ActivityController<MainActivity> controller) {
		this.controller = controller;
		this.activity = controller.get();
	}

	/** Turns the device: the system rebuilds the activity and its screens from their saved state. */
	AppDriver rotate() {
		controller.recreate();
		// A new driver, because activity is final and recreate swaps in another instance.
		return new AppDriver(controller).settle();
	}

	/** Leaves the app for another and comes back to it. */
	AppDriver leaveAndReturn() {
		// Walks the full stop and restart lifecycle, so the screen's start and resume callbacks
		// run again.
		controller.pause().stop().restart().start().resume();
		return settle();
	}

	/** Opens the menu with the action bar's home button and picks the screen at position. */
	AppDriver menu(int position) {
		// The home item opens mSlidingLayer. The item click then reaches the list's listener, and
		// displayView closes the layer again.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		// Passes a null view and uses the position as the id too, since displayView reads only the
		// position.
		MainActivity.mDrawerList.performItemClick(null, position, position);
		return settle();
	}

	AppDriver action(int id) {
		shadowOf(activity).clickMenuItem(id);
		return settle();
	}

	/** The device's notification sound, which RingtoneManager finds only once it is registered. */
	static void deviceHasANotificationSound(Context context) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
	}

	AppDriver settle() {
		activity.getSupportFragmentManager().executePendingTransactions();
		// One second of main-looper time also lets work posted with a short delay run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return this;
	}

	Fragment screen() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	<T extends Fragment> T fragment(String tag) {
		@SuppressWarnings("unchecked")
		T fragment = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
		return fragment;
	}

	ListView list() {
		return (ListView) screen().getView().findViewById(R.id.tipList);
	}

	/** The row at position, laid out as the list shows it. */
	View row(int position) {
		ListView list = list();
		// Builds a fresh row from the adapter instead of taking one on screen, so rows past the
		// visible part exist too; the star taps in MessagesTest act through such rows.
		return list.getAdapter().getView(position, null, list);
	}

	AppDriver tap(View view) {
		view.performClick();
		return settle();
	}

	AppDriver tapRow(int position) {
		list().performItemClick(null, position, position);
		return settle();
	}

	AppDriver longPressRow(int position) {
		ListView list = list();
		// Calls the listener directly with a null view, skipping the touch timing that a real long
		// press needs.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		return settle();
	}

	/** Taps a preference of the settings screen, as its list does. */
	AppDriver tapPreference(String key) {
		SettingsFragment settings = (SettingsFragment) screen();
		Preference preference = settings.findPreference(key);
		// Invokes the preference's own click handling together with the screen's tree-click
		// callback, as the preference list does.
		preference.performClick(settings.getPreferenceScreen());
		return settle();
	}
}
