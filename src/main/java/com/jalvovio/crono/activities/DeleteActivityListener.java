/*
 * Dialog button handler that deletes the stored times matching the time text captured from a
 * clicked row, and then refreshes the list so the removal shows.
 */
package com.jalvovio.crono.activities;

import android.content.DialogInterface;

import com.jalvovio.crono.cronohelper.AlarmHelper;

class DeleteActivityListener implements DialogInterface.OnClickListener{
	final TimeItemClickListener listener;
	/**
	 * Text of the clicked row's time view, read when the dialog was built, not when the button is
	 * pressed.
	 */
	private final String time_name;
	DeleteActivityListener(TimeItemClickListener timeItemClickListener, String time_name) {
		listener = timeItemClickListener;
		this.time_name = time_name;
		
	}

	public void onClick(DialogInterface dialog, int which) {				
		AlarmHelper.getDatabase(listener.timesActivity.context).deleteChronoByLapTimeDiff(time_name);
		// Refrescamos el cursor
		listener.timesActivity.refreshCursor();			
	}

}
