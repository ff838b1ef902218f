/*
 * Runs on the UI thread, posted by TimeoutTask, and stops the ringing with reRing set to true.
 */
package com.jalvovio.crono.activities;

class TimeoutRunnable implements Runnable {
	final TimeoutTask task;
	TimeoutRunnable(TimeoutTask timeoutTask) {
		task=timeoutTask;
	}

	public void run() {
		task.timerRinging.stopRinging(true);
	}

}
