package com.jalvovio.crono.fragments;

import android.content.DialogInterface;

/**
 * Cancel action of the replace dialog; only closes the dialog.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {

	final CountdownItemClickListener itemListener;
	
	DismissDialogListener(CountdownItemClickListener itemListener) {
		this.itemListener = itemListener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The running countdown is left untouched, and so is its time left.
		itemListener.countdown.timeLeft = Countdown.remainingTime;
		dialog.dismiss();
	}

}
