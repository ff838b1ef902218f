/*
 * Dialog confirm handler that clears the stored chronometer times and then refreshes the times
 * list.
 */
package com.jalvovio.crono.activities;

import android.content.DialogInterface;

import com.jalvovio.crono.cronohelper.AlarmHelper;

class ClearTimesListener implements
		android.content.DialogInterface.OnClickListener {
	final MisTiempos timesActivity;
	ClearTimesListener(MisTiempos mistiempos) {
		timesActivity=mistiempos;
	}

	public void onClick(DialogInterface dialog,
			int which) {
		AlarmHelper.getDatabase(timesActivity.context).clearChrono();
		// The refresh comes after the clear returns, so the list is rebuilt from the emptied
		// table.
		timesActivity.refreshCursor();
	}

}
