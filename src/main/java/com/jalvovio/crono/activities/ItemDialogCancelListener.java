/*
 * Cancel button handler for the row delete dialog; it only cancels the dialog, so the stored times
 * stay untouched.
 */
package com.jalvovio.crono.activities;

import android.content.DialogInterface;

class ItemDialogCancelListener implements
		android.content.DialogInterface.OnClickListener {
	final TimeItemClickListener listener;
	ItemDialogCancelListener(TimeItemClickListener timeItemClickListener) {
		listener = timeItemClickListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Si se ha pulsado cancelar no haremos nada....
		dialog.cancel();
	}

}
