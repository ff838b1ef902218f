package com.jalvovio.crono.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvovio.crono.activities.AlarmRinging;
import com.jalvovio.crono.cronohelper.WakeLockHelper;

/**
 * After the alarm is set in the alarmManager this class recieves the intent and
 * opens the Alarm ringing activity
 */
public class MyAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// The alarm number extra defaults to -1 when it is missing, and the ringing screen gets
		// that value unchanged.
		if (intent != null) {
			// keep the phone awake
			WakeLockHelper.acquireWakeLock(context);

			// close the popup-bar or statusbar so its out of the way
			context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

			// pass the alarm number to know which alarm is ringing
			int mAlarmNumber = intent.getIntExtra("AlarmNumber", -1);

			// create the intent for starting the activity our of context
			Intent ringingIntent = new Intent(context, AlarmRinging.class);

			// set the intent to start from outside of an activity
			ringingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// set the alarm number and start the activity
			ringingIntent.putExtra("AlarmNumber", mAlarmNumber);
			// FLAG_ACTIVITY_NEW_TASK is required because a receiver context has no activity task
			// to start into.
			context.startActivity(ringingIntent);

		}
	}
}
