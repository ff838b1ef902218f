package com.jalvovio.crono.activities;

import android.view.View;

/**
 * Forwards the click to SettingsActivity.ringTimePressed.
 */
class RingTimeClickListener implements
		android.view.View.OnClickListener {
	final SettingsActivity s;
	RingTimeClickListener(SettingsActivity settingsActivity) {
		s = settingsActivity;
	}

	public void onClick(View v) {
		s.ringTimePressed(null);
	}

}
