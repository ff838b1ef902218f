/*
 * Chronometer listener for the ringing screen: each tick's time is formatted through AlarmHelper
 * into the hour, minute, second and millisecond fields captured when it was built.
 */
package com.jalvovio.crono.activities;

import android.widget.MyTextView;

import com.jalvovio.crono.cronohelper.AlarmHelper;

class TimerTickListener implements android.widget.ChronometerListener {
	private final MyTextView time_hours;
	private final MyTextView time_minutes;
	private final MyTextView time_seconds;
	private final MyTextView time_milliseconds;
	final TimerRinging timerRinging;
	TimerTickListener(TimerRinging timerRinging, MyTextView time_hours, MyTextView time_minutes, MyTextView time_seconds, MyTextView time_milliseconds) {
		this.timerRinging = timerRinging;
		this.time_hours = time_hours;
		this.time_minutes = time_minutes;
		this.time_seconds = time_seconds;
		this.time_milliseconds = time_milliseconds;
	}

	/**
	 * Writes into the captured fields, not the ones passed to onUpdate.
	 */
	public void onTick(long systemClock) {
		AlarmHelper.formatTime(systemClock, time_hours, time_minutes, time_seconds, time_milliseconds);		
	}

	/**
	 * Left empty; every display update happens in onTick.
	 */
	public void onUpdate(long tick, MyTextView time_hours2,
			MyTextView time_min, MyTextView time_sec, MyTextView time_milli) {				
	}

}
