/*
 * Click handler that forwards every click to the settings screen's ring-time action, passing null
 * instead of the view.
 */
package com.jalvovio.crono.activities;

import android.view.View;

class RingTimeClickListener implements
		android.view.View.OnClickListener {
	final SettingsActivity settingsActivity;
	RingTimeClickListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	public void onClick(View v) {
		settingsActivity.ringTimePressed(null);
	}

}
