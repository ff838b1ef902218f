/*
 * Click handler that forwards every click to the settings screen's alert action, passing null
 * instead of the clicked view.
 */
package com.jalvovio.crono.activities;

import android.view.View;

class AlertClickListener implements View.OnClickListener {
	final SettingsActivity settingsActivity;
	AlertClickListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	public void onClick(View v) {
		settingsActivity.alertPressed(null);
	}

}
