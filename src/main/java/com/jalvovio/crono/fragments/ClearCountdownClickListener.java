/*
 * Clears the countdown by zeroing timeLeft. If MyCountDownService is running it gets a "stop"
 * action; otherwise the fragment's own timer is ended at once. Either way the start/pause button
 * gets its start label back.
 */
package com.jalvovio.crono.fragments;

import android.content.Intent;
import android.view.View;

import com.jalvovio.crono.R;
import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.services.MyCountDownService;

class ClearCountdownClickListener implements View.OnClickListener {

	final Countdown countdown;
	
	ClearCountdownClickListener(Countdown countdown) {
		this.countdown = countdown;
	}
	
	@Override
	public void onClick(View v) {	
		countdown.timeLeft = 0L;
		if (AlarmHelper.isServiceRunning(countdown.getActivity(), "com.jalvovio.crono.services.MyCountDownService")) {
			countdown.serviceIntent = new Intent(countdown.getActivity(), MyCountDownService.class);
			countdown.serviceIntent.setAction("stop");
			countdown.getActivity().startService(countdown.serviceIntent);
		} else {
			// An end time of now makes the timer finish straight away, so the display shows zero.
			countdown.timer.setEndTime(System.currentTimeMillis());
			countdown.timer.start();
		}
		countdown.startPauseButton.setText(countdown.getResources().getString(R.string.btn_start_pause));
	}	
}
