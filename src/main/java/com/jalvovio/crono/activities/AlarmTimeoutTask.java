/*
 * Timer task that, when fired on the timer's own thread, hands stopping the alarm to the UI
 * thread.
 */
package com.jalvovio.crono.activities;

import java.util.TimerTask;

class AlarmTimeoutTask extends TimerTask {
	final AlarmRinging alarmRinging;
	AlarmTimeoutTask(AlarmRinging alarmRinging) {
		this.alarmRinging = alarmRinging;
	}

	public void run() {
		alarmRinging.runOnUiThread(new AlarmUiRunnable(this));
	}

	

}
