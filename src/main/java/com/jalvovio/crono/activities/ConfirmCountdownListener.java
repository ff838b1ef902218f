/*
 * Confirm button handler that turns the three picker values into one millisecond count, returns it
 * as the result extra "millisecondsToStart" and closes the picker screen.
 */
package com.jalvovio.crono.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ConfirmCountdownListener implements View.OnClickListener {	
	final ConfigCountdown countdown;
	ConfirmCountdownListener(ConfigCountdown configCountdown) {
		countdown = configCountdown;
	}

	public void onClick(View v) {
		int h = countdown.hourPicker.getValue();
		int m = countdown.minutePicker.getValue();
		int s = countdown.secondPicker.getValue();
		// The hours, minutes and seconds are summed into seconds, then scaled to milliseconds; for
		// example, 1 h 2 min 3 s gives 3723 s, which becomes 3 723 000 ms.
		long millisecondsToStart = (h*3600 + m*60 + s)*1000;
		Intent result = new Intent();
		result.putExtra("millisecondsToStart", millisecondsToStart);
		countdown.setResult(Activity.RESULT_OK, result);
		countdown.finish();		
	}

}
