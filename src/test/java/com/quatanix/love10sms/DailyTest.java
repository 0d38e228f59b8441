/*
 * Checks the daily-message path around AlarmReceiver: what one alarm stores in "MyPref", posts and
 * plays; how the time chosen in settings becomes a repeating alarm; and how ResetAlarmsService
 * sets it again after a boot. Each test starts with a registered notification sound and a listener
 * that records every media player created, so a test can count the sounds played. Alarms are read
 * back from Robolectric's shadow AlarmManager.
 */
package com.quatanix.love10sms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DailyTest {
	private final Application context = RuntimeEnvironment.getApplication();
	private final List<ShadowMediaPlayer> sounds = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void deviceHasANotificationSound() {
		AppDriver.deviceHasANotificationSound(context);
		// Collects the shadow of every player created in the test, so one started player means the
		// sound played once.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
	}

	private SharedPreferences myPref() {
		return context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
	}

	private ShadowAlarmManager.ScheduledAlarm alarm() {
		// Null when nothing is scheduled, which the reboot test relies on.
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	@Test
	public void alarmStoresTheDailyMessageNotifiesAndPlaysTheSound() {
		new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));
		// Runs any work the receiver posted to the main looper before the checks.
		ShadowLooper.idleMainLooper();
		// TipD holds the picked id as text. 1 to 5635 spans the shipped messages, the count the
		// lists in MessagesTest show.
		int id = Integer.parseInt(myPref().getString("TipD", "0"));
		assertTrue(id >= 1 && id <= 5635);
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
		// The notification's content intent carries isTIP=1, the extra MainActivity.onCreate reads
		// to show the tip dialog.
		Intent opens = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntents()[0];
		assertEquals(1, opens.getIntExtra("isTIP", 0));
		assertEquals(1, sounds.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
	}

	@Test
	public void alarmPostsNoNotificationWhenNotifyMeIsOff() {
		// Writes notify_me as "0" in the settings table, the value SettingsTest sees after
		// unticking the box.
		new DAO(context).updateSetting("notify_me", "0");
		new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));
		// The message is still picked and stored, and only the notification and the sound depend
		// on the setting.
		assertNotEquals("", myPref().getString("TipD", ""));
		assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertTrue(sounds.isEmpty());
	}

	@Test
	public void chosenTimeIsSavedAndSetsTheRepeatingAlarm() {
		// Menu position 3 is settings, and tapping the time preference opens a TimePickerDialog.
		AppDriver app = new AppDriver().menu(3).tapPreference("time");
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 30);
		// Pressing the positive button runs the dialog's time-set listener, as OK would.
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals(7, myPref().getInt("hour", -1));
		assertEquals(30, myPref().getInt("minute", -1));
		assertEquals(17280000L, alarm().getIntervalMs());
		// The saved alarmTime must equal the registered trigger, so the stored value and the alarm
		// agree.
		assertEquals(myPref().getLong("alarmTime", 0), alarm().getTriggerAtMs());

		// with the picker open the device turns; a time already past today rings tomorrow
		app.tapPreference("time").rotate();
		// After the rotation the picker is a new dialog restored from saved state, so it is
		// fetched again.
		picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(0, 0);
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, myPref().getInt("hour", -1));
		assertTrue(alarm().getTriggerAtMs() > System.currentTimeMillis());
		assertEquals(myPref().getLong("alarmTime", 0), alarm().getTriggerAtMs());
	}

	@Test
	public void afterARebootTheSavedTimeSetsTheAlarmAgain() {
		// The boot receiver only starts the service; the test then runs that same intent through a
		// built service.
		new BootCompletedReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(context).getNextStartedService();
		assertEquals(ResetAlarmsService.class.getName(), started.getComponent().getClassName());
		ResetAlarmsService service = Robolectric.buildService(ResetAlarmsService.class, started).startCommand(0, 1).get();
		// No hour is saved yet, so nothing is scheduled, and the service still stops itself.
		assertNull("no time was ever set", alarm());
		assertTrue(shadowOf(service).isStoppedBySelf());

		// midnight is already past today, so the alarm first rings tomorrow
		myPref().edit().putInt("hour", 0).putInt("minute", 0).commit();
		// Built again with the same intent, so the service now reads the saved 00:00.
		Robolectric.buildService(ResetAlarmsService.class, started).startCommand(0, 2);
		assertEquals(17280000L, alarm().getIntervalMs());
		assertTrue(alarm().getTriggerAtMs() > System.currentTimeMillis());
		java.util.Calendar at = java.util.Calendar.getInstance();
		at.setTimeInMillis(alarm().getTriggerAtMs());
		// The trigger is tomorrow's midnight in local time, with hour and minute both 0.
		assertEquals(0, at.get(java.util.Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(java.util.Calendar.MINUTE));
		// The operation's saved intent names AlarmReceiver, the receiver the first test drives
		// directly.
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm().operation).getSavedIntent().getComponent().getClassName());
	}
}
