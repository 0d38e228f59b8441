package com.quatanix.love10sms;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import java.util.Calendar;

public class SetTimeDialogFragment extends DialogFragment {
	
	Context mContext;
	
	private static SharedPreferences mSharedPreferences;

	public SetTimeDialogFragment(SharedPreferences mSharedPreferences) {
		// The field is static, so each new instance replaces the preferences that every instance
		// uses.
		SetTimeDialogFragment.mSharedPreferences = mSharedPreferences;
		mContext = getActivity();
	}

	/**
	 * Used when the system rebuilds the dialog, e.g. after a rotation; the static preferences stay.
	 */
	public SetTimeDialogFragment() {
	}

	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			
			Calendar alarmCal = Calendar.getInstance();
			
			// repeating OS alarm that fires AlarmReceiver
			Intent alarmIntent = new Intent(getActivity(), AlarmReceiver.class);
			// The same request code and flags produce the same PendingIntent each time, so
			// setRepeating replaces any earlier alarm instead of adding another.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, alarmIntent, 0);
			AlarmManager alarmManager=(AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
			// The chosen hour and minute, today or else tomorrow. Seconds are zeroed; milliseconds
			// keep the current value.
			alarmCal.setTimeInMillis(System.currentTimeMillis());
			alarmCal.set(Calendar.HOUR_OF_DAY,selectedHour);
	        alarmCal.set(Calendar.MINUTE,selectedMinute);
	        alarmCal.set(Calendar.SECOND,0);
	        // A time already past today first rings tomorrow.
	        if (alarmCal.getTimeInMillis() <= System.currentTimeMillis())
	        	alarmCal.add(Calendar.DAY_OF_MONTH, 1);
	        
	        // Saved before scheduling; onCreateDialog reads alarmTime back to preset the picker.
	        SharedPreferences.Editor e = mSharedPreferences.edit();
			e.putLong("alarmTime", alarmCal.getTimeInMillis());
			e.putInt("hour", selectedHour);
			e.putInt("minute", selectedMinute);
			e.commit();
	        // Repeats every 17280000 ms, which is 4.8 hours.
	        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,alarmCal.getTimeInMillis(), 17280000L, pendingIntent);

		}
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		// After the process is restored, the static field starts out empty again.
		if (mSharedPreferences == null)
			mSharedPreferences = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		
		// A stored 0 means no alarm has been saved, and the picker then starts at the current
		// time.
		if (mSharedPreferences.getLong("alarmTime", 0) != 0)
			c.setTimeInMillis(mSharedPreferences.getLong("alarmTime", System.currentTimeMillis()));
		
		
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		// The false argument selects a 12-hour picker.
		return new TimePickerDialog(getActivity(), timePickerListener, hour,
				minute, false);
	}

}
