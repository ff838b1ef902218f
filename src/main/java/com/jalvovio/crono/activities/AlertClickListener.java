package com.jalvovio.crono.activities;

import android.view.View;

/**
 * Forwards the click to SettingsActivity.alertPressed.
 */
class AlertClickListener implements View.OnClickListener {
	final SettingsActivity s;
	AlertClickListener(SettingsActivity settingsActivity) {
		s = settingsActivity;
	}

	public void onClick(View v) {
		s.alertPressed(null);
	}

}
