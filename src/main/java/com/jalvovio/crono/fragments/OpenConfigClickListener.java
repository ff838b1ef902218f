/*
 * Opens the ConfigCountdown activity from the Countdown fragment with request code 3.
 */
package com.jalvovio.crono.fragments;

import android.content.Intent;
import android.view.View;

import com.jalvovio.crono.activities.ConfigCountdown;

class OpenConfigClickListener implements View.OnClickListener {

	final Countdown countdown;
	
	OpenConfigClickListener(Countdown countdown) {
		this.countdown = countdown;	
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(countdown.getActivity(),  ConfigCountdown.class);
		// Started through the fragment, so the result comes back to the fragment tagged with code
		// 3.
		countdown.startActivityForResult(intent, 3);
		
	}

}
