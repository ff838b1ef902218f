/*
 * Timer task that fires on the Timer's own thread and hands the timeout to the UI thread.
 */
package com.jalvovio.crono.activities;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
	final TimerRinging timerRinging;
	TimeoutTask(TimerRinging timerRinging) {
		this.timerRinging = timerRinging;
	}

	public void run() {		
		timerRinging.runOnUiThread(new TimeoutRunnable(this));		
	}

}
