/*
 * When a saved countdown is tapped, reads its duration from the database by row id into timeLeft.
 * If the timer is running, a dialog asks before replacing it, with StopCountdownConfirmListener on
 * accept and DismissDialogListener on cancel. Otherwise the timer starts from now.
 */
package com.jalvovio.crono.fragments;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.jalvovio.crono.R;
import com.jalvovio.crono.cronohelper.AlarmHelper;

class CountdownItemClickListener implements AdapterView.OnItemClickListener {

	final Countdown countdown;
	
	CountdownItemClickListener(Countdown countdown) {
		this.countdown = countdown;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// timeLeft is set before the dialog opens, so the accept path can use it and the cancel
		// path has to put the old value back.
		countdown.timeLeft = Long.valueOf(AlarmHelper.getDatabase(countdown.getActivity()).getCountdownTime(""+id));
		
		if (countdown.timer.isRunning()) {
			// Ask before replacing a countdown that is already running
			AlertDialog.Builder dialog = new AlertDialog.Builder(countdown.getActivity());
			dialog.setTitle(countdown.getResources().getString(R.string.warning));
			dialog.setMessage(countdown.getResources().getString(R.string.dialog_countdown_cancel));
			
			dialog.setPositiveButton(countdown.getResources().getString(R.string.aceptar), new StopCountdownConfirmListener(this)); 
			
			dialog.setNegativeButton(countdown.getResources().getString(R.string.cancelar), new DismissDialogListener(this));
			dialog.show();

		} else {
			// The end time is now plus the duration: a 90000 ms countdown tapped at time t ends at
			// t + 90000.
			countdown.timer.setEndTime(countdown.timeLeft+System.currentTimeMillis());
			countdown.timer.start();
			// and the service counts it down
			countdown.toggle();
		}
	}

}
