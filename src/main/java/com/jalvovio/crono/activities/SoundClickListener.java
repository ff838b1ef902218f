package com.jalvovio.crono.activities;

import android.view.View;

/**
 * Forwards the click to SettingsActivity.soundPressed.
 */
class SoundClickListener implements View.OnClickListener {
	final SettingsActivity s;
	SoundClickListener(SettingsActivity settingsActivity) {
		s = settingsActivity;
	}

	public void onClick(View v) {
		s.soundPressed(null);
	}

}
