/*
 * Starts ResetAlarmsService for every broadcast this receiver gets, without checking the intent's
 * action.
 */
package com.quatanix.love10sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//For Reset Alarms after phone reboot
public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent resetAlarms = new Intent(context, ResetAlarmsService.class);
		context.startService(resetAlarms);
	}
}
