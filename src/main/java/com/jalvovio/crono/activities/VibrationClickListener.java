package com.jalvovio.crono.activities;

import android.view.View;

/**
 * Forwards the click to SettingsActivity.vibrationPressed.
 */
class VibrationClickListener implements View.OnClickListener {
	final SettingsActivity s;
	VibrationClickListener(SettingsActivity settingsActivity) {
		s = settingsActivity;
	}

	public void onClick(View v) {
		s.vibrationPressed(null);
	}

}
