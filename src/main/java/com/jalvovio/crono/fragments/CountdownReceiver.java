/*
 * Applies countdown service broadcasts to the Countdown fragment. Pause and resume copy the
 * "time_rest" extra into timeLeft, stop stops the countdown, and "time&state" rebuilds the state,
 * resuming or pausing according to the "running" extra.
 */
package com.jalvovio.crono.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CountdownReceiver extends BroadcastReceiver {

	final Countdown countdown;
	
	public CountdownReceiver(Countdown countdown) {
		this.countdown = countdown;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		long restTime = intent.getLongExtra("time_rest", 0);
		
		if (intent.getAction().equals("pause")) {
			countdown.timeLeft = restTime;
			countdown.pause();			
		} else if (intent.getAction().equals("resume")) {
			countdown.timeLeft = restTime;
			countdown.resume();
			
		} else if (intent.getAction().equals("stop")) {
			countdown.stop();
		
		} else if (intent.getAction().equals("time&state")) {
			boolean running = intent.getBooleanExtra("running", true);
			// A missing running flag counts as running.
			if (running) {
				// While running, the extra holds the end time rather than the remaining time
				countdown.timeLeft = restTime-System.currentTimeMillis();
				countdown.resume();
			} else {
				// While paused, the extra is already the remaining time, so it is used as is.
				countdown.timeLeft = restTime;
				countdown.pause();

			}
		}
	}

	
}
