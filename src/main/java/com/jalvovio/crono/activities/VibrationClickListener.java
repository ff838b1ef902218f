/*
 * Click handler that forwards every click to the settings screen's vibration action, passing null
 * instead of the view.
 */
package com.jalvovio.crono.activities;

import android.view.View;

class VibrationClickListener implements View.OnClickListener {
	final SettingsActivity settingsActivity;
	VibrationClickListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	public void onClick(View v) {
		settingsActivity.vibrationPressed(null);
	}

}
