/*
 * Runs on the UI thread, posted by AlarmTimeoutTask, and stops the owning alarm screen's ringing.
 */
package com.jalvovio.crono.activities;

class AlarmUiRunnable implements Runnable {
	final AlarmTimeoutTask task;
	AlarmUiRunnable(AlarmTimeoutTask alarmTimeoutTask) {
		task = alarmTimeoutTask;
	}

	public void run() {
		task.alarmRinging.stopAlarm();
	}

}
