/*
 * Sets the stored time zone index on a world-clock row's digital and analog clocks just before the
 * row is drawn, then unregisters itself so each registration fires only once.
 */
package com.jalvovio.crono.adapters;

import android.view.ViewTreeObserver;
import android.widget.MyAnalogClock;
import android.widget.MyDigitalClock;

class ClockPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	private final MyDigitalClock digitalClock;
	private final int timeZoneIndex;
	private final MyAnalogClock analogClock;
	final WorldCityCursorAdapter owner;

	ClockPreDrawListener(WorldCityCursorAdapter owner,
			MyDigitalClock digitalClock, int timeZoneIndex,
			MyAnalogClock analogClock) {
		this.owner = owner;
		this.digitalClock = digitalClock;
		this.timeZoneIndex = timeZoneIndex;
		this.analogClock = analogClock;
	}

	@Override
	public boolean onPreDraw() {
		digitalClock.setTimeZone(timeZoneIndex);
		analogClock.setTimeZone(timeZoneIndex);
		// Removing a listener from an observer that is no longer alive throws, so the check guards
		// it; returning true lets this draw go ahead.
		if (digitalClock.getViewTreeObserver().isAlive()) {
			digitalClock.getViewTreeObserver().removeOnPreDrawListener(this);
		}
		return true;
	}
}
