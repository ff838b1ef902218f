/*
 * Click handler for a Countdown button; each click goes straight to Countdown.toggle().
 */
package com.jalvovio.crono.fragments;

import android.view.View;

class CountdownButtonClickListener implements View.OnClickListener {

	final Countdown countdown;
	
	CountdownButtonClickListener(Countdown countdown) {
		this.countdown = countdown;	
	}
	
	@Override
	public void onClick(View v) {
		countdown.toggle();
	}

}
