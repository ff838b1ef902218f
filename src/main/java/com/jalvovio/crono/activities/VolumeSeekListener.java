/*
 * Saves each seek bar position as the volume setting as it moves; TimerRinging later reads that
 * setting as a percentage.
 */
package com.jalvovio.crono.activities;

import android.widget.SeekBar;

import com.jalvovio.crono.cronohelper.AlarmHelper;

class VolumeSeekListener implements
		android.widget.SeekBar.OnSeekBarChangeListener {	
	final SettingsActivity settingsActivity;
	VolumeSeekListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser is not checked, so changes made in code are saved as well as changes made by
		// the user.
		AlarmHelper.getSettings(settingsActivity).setVolume(progress);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {	}

	public void onStopTrackingTouch(SeekBar seekBar) {	}	
}
