/*
 * Relays stopwatch broadcasts onto the Chrono it was built with. Pause, resume and the
 * time-and-state action copy the "time_rest" extra into the chrono's restTime before pausing or
 * resuming it, while stop only stops it; any other action is ignored.
 */
package com.jalvovio.crono.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ChronoReceiver extends BroadcastReceiver {

	final Chrono chrono;
	
	public ChronoReceiver(Chrono chrono) {
		this.chrono = chrono;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// A missing extra reads as 0, and stop never uses this value.
		long restTime = intent.getLongExtra("time_rest", 0);
		
		if (intent.getAction().equals("chrono_pause")) {
			chrono.restTime = restTime;
			chrono.setPaused(true);			
		} else if (intent.getAction().equals("chrono_resume")) {
			chrono.restTime = restTime;
			chrono.resume();
		} else if (intent.getAction().equals("chrono_stop")) {
			chrono.stop();
		} else if (intent.getAction().equals("chrono_time&state")) {
			// A missing running flag counts as running.
			boolean running = intent.getBooleanExtra("running", true);
			chrono.restTime = restTime;
			if (running) {
				chrono.resume();
			} else {
				// The service only holds a time while paused.
				chrono.setPaused(true);
			}
			// Only the time-and-state action forces a redraw from this receiver.
			chrono.updateDisplay();
		}
	}

}
