package com.jalvovio.crono.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import com.jalvovio.crono.R;
import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.services.MyCountDownService;

/**
 * Confirming the replace dialog stops the countdown service, if it runs, and starts the picked one.
 */
class StopCountdownConfirmListener implements DialogInterface.OnClickListener {

	final CountdownItemClickListener itemListener;
	
	StopCountdownConfirmListener(CountdownItemClickListener itemListener) {
		this.itemListener = itemListener;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Only a running service gets the stop intent.
		if (AlarmHelper.isServiceRunning(itemListener.countdown.getActivity(), "com.jalvovio.crono.services.MyCountDownService")) {
			itemListener.countdown.serviceIntent = new Intent(itemListener.countdown.getActivity(), MyCountDownService.class);
			itemListener.countdown.serviceIntent.setAction("stop");
			itemListener.countdown.getActivity().startService(itemListener.countdown.serviceIntent);
			// Button text goes back to its start/pause label after stopping.
			itemListener.countdown.startPauseButton.setText(itemListener.countdown.getResources().getString(R.string.btn_start_pause));	
		}
		itemListener.countdown.sendToService(null);
	}

}
