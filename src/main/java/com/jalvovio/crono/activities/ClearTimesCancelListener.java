package com.jalvovio.crono.activities;

import android.content.DialogInterface;

/**
 * Only closes the dialog; stored times are kept.
 */
class ClearTimesCancelListener implements
		android.content.DialogInterface.OnClickListener {
	final MisTiempos timesActivity;
	ClearTimesCancelListener(MisTiempos mistiempos) {
		timesActivity=mistiempos;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Si se ha pulsado cancelar no haremos nada....
		dialog.cancel();
	}

}
