/*
 * Click handler whose only job is to call toggle() on its Countdown.
 */
package com.jalvovio.crono.fragments;

import android.view.View;

class CountdownActionClickListener implements View.OnClickListener {

	final Countdown countdown;
	
	CountdownActionClickListener(Countdown countdown) {
		this.countdown = countdown;	
	}
	
	@Override
	public void onClick(View v) {
		countdown.toggle();
	}

}
