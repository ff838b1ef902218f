/*
 * Dialog button handler that deletes every stored time under the group name captured from a
 * clicked row, and then refreshes the list.
 */
package com.jalvovio.crono.activities;

import android.content.DialogInterface;

import com.jalvovio.crono.cronohelper.AlarmHelper;

class DeleteGroupListener implements DialogInterface.OnClickListener {
	final TimeItemClickListener listener;
	/**
	 * Text of the clicked row's name view, read when TimeItemClickListener built the dialog.
	 */
	private final String group_name;
	DeleteGroupListener(TimeItemClickListener timeItemClickListener, String group_name) {
		listener = timeItemClickListener;		
		this.group_name = group_name;
		}

	public void onClick(DialogInterface dialog, int which) {			
		AlarmHelper.getDatabase(listener.timesActivity.context).deleteChronoByActivity(group_name);
		// Refrescamos el cursor
		listener.timesActivity.refreshCursor();			
	}

}
