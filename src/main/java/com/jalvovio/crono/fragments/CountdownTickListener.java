package com.jalvovio.crono.fragments;

import android.widget.MyTextView;

import com.jalvovio.crono.cronohelper.AlarmHelper;

/**
 * Sends each countdown tick to AlarmHelper.formatTime, split across the four text views given at
 * construction.
 */
class CountdownTickListener implements android.widget.CountdownListener {

	private final MyTextView firstText;
	private final MyTextView secondText;
	private final MyTextView thirdText;
	private final MyTextView fourthText;
	final Countdown countdown;

	CountdownTickListener(Countdown countdown, MyTextView firstText, 
			MyTextView secondText, MyTextView thirdText, MyTextView fourthText) {
		this.countdown = countdown;
		this.firstText = firstText;
		this.secondText = secondText;
		this.thirdText = thirdText;
		this.fourthText = fourthText;

	}
	
	@Override
	public void onTick(long milisLeft) {
		// Uses the views stored in this listener, not any passed per call.
		AlarmHelper.formatTime(milisLeft, firstText, secondText, thirdText, fourthText);
	}
	
	/**
	 * This overload leaves the display unchanged.
	 */
	@Override
	public void onUpdate(long milisLeft, MyTextView firstText, 
			MyTextView secondText, MyTextView thirdText, MyTextView fourthText) {
		
	}
}
