/*
 * Timer listener that writes the remaining milliseconds of each tick into the hour, minute, second
 * and millisecond views it was given, through AlarmHelper.formatTime.
 */
package com.jalvovio.crono.fragments;

import android.widget.MyTextView;

import com.jalvovio.crono.cronohelper.AlarmHelper;

class CountdownTickListener implements android.widget.CountdownListener {

	private final MyTextView hoursText;
	private final MyTextView minutesText;
	private final MyTextView secondsText;
	private final MyTextView millisText;
	final Countdown countdown;

	CountdownTickListener(Countdown countdown, MyTextView hoursText, 
			MyTextView minutesText, MyTextView secondsText, MyTextView millisText) {
		this.countdown = countdown;
		this.hoursText = hoursText;
		this.minutesText = minutesText;
		this.secondsText = secondsText;
		this.millisText = millisText;

	}
	
	@Override
	public void onTick(long milisLeft) {
		// Uses the views held since construction, so each tick redraws the same four fields.
		AlarmHelper.formatTime(milisLeft, hoursText, minutesText, secondsText, millisText);
	}
	
	/**
	 * Left empty, so only onTick changes the display.
	 */
	@Override
	public void onUpdate(long milisLeft, MyTextView hoursText, 
			MyTextView minutesText, MyTextView secondsText, MyTextView millisText) {
		
	}
}
