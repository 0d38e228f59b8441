/*
 * Registers with AlarmManager a repeating wake-up broadcast to AlarmReceiver, due at the next
 * occurrence of the saved hour and minute, then stops itself at once. DailyTest starts it with the
 * intent that BootCompletedReceiver sends.
 */
package com.quatanix.love10sms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.Calendar;

/**
 * Sets the daily alarm again, as SetTimeDialogFragment set it, from the hour and minute saved in
 * "MyPref"; nothing when no time was ever set.
 */
public class ResetAlarmsService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences mSharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
		if (mSharedPreferences.contains("hour")) {
			Calendar alarmCal = Calendar.getInstance();
			alarmCal.set(Calendar.HOUR_OF_DAY, mSharedPreferences.getInt("hour", 0));
			alarmCal.set(Calendar.MINUTE, mSharedPreferences.getInt("minute", 0));
			alarmCal.set(Calendar.SECOND, 0);
			// Today's time if it is still ahead, else tomorrow. At 10:00, a saved 09:30 gives
			// 09:30 tomorrow, and a time equal to now also moves a day.
			if (alarmCal.getTimeInMillis() <= System.currentTimeMillis())
				alarmCal.add(Calendar.DAY_OF_MONTH, 1);
			Intent alarmIntent = new Intent(this, AlarmReceiver.class);
			// With request code 0 and flags 0, a matching PendingIntent from an earlier call is
			// reused, so setting the alarm again replaces it instead of adding a second one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmCal.getTimeInMillis(),
					17280000L, pendingIntent);
		}
		// Stops whether or not an alarm was set, and START_NOT_STICKY keeps the system from
		// restarting it after it is killed.
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
