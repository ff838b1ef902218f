/*
 * Handler for the precision choice dialog: it sets the shared AlarmHelper.precision, saves it to
 * the settings and dismisses the dialog.
 */
package com.jalvovio.crono.activities;

import android.content.DialogInterface;

import com.jalvovio.crono.cronohelper.AlarmHelper;

class StepSelectListener implements
		android.content.DialogInterface.OnClickListener {
	final SettingsActivity settingsActivity;
	StepSelectListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;		
	}

	public void onClick(DialogInterface dialog, int which) {			
		// Choices 0, 1 and 2 map to 1, 10 and 100; any other index leaves precision unchanged, and
		// that value is saved again.
		switch (which) {
		case 0: AlarmHelper.precision = 1;
		break;
		case 1: AlarmHelper.precision = 10;
		break;
		case 2: AlarmHelper.precision = 100;
		break;
		}		
		AlarmHelper.getSettings(settingsActivity).setPrecision(AlarmHelper.precision);
		dialog.dismiss();
	}

}
