package com.jalvovio.crono.activities;

import android.content.DialogInterface;

/**
 * Only closes the dialog; search history is kept.
 */
class SearchCancelListener implements
		android.content.DialogInterface.OnClickListener {
	final MisTiempos timesActivity;
	SearchCancelListener(MisTiempos mistiempos) {
		timesActivity=mistiempos;
	}

	public void onClick(DialogInterface dialog,
			int which) {
		// Si se ha pulsado cancelar no haremos nada....
		dialog.cancel();
	}

}
