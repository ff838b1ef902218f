/*
 * Click handler that forwards every click to the settings screen's sound action, passing null
 * instead of the view.
 */
package com.jalvovio.crono.activities;

import android.view.View;

class SoundClickListener implements View.OnClickListener {
	final SettingsActivity settingsActivity;
	SoundClickListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	public void onClick(View v) {
		settingsActivity.soundPressed(null);
	}

}
