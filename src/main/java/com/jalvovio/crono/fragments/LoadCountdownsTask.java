/*
 * Loads the countdown screen's data off the UI thread: the timer record for Countdown.countdownId
 * and a cursor over all countdowns. onPostExecute then builds the list adapter, sets the action
 * bar title from the record when MainActivity's current page is 1, and attaches the adapter to the
 * list.
 */
package com.jalvovio.crono.fragments;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;

import com.jalvovio.crono.MainActivity;
import com.jalvovio.crono.R;
import com.jalvovio.crono.adapters.CountdownCursorAdapter;
import com.jalvovio.crono.cronohelper.AlarmHelper;

public class LoadCountdownsTask extends AsyncTask<Object, Object, Object> {

	Cursor cursor;
	final Countdown countdown;
	
	public LoadCountdownsTask (Countdown countdown) {
		this.countdown = countdown;
	}
	
	@Override
	protected Object doInBackground(Object... arg0) {
		// Both queries run on the background thread, and their results are only used in
		// onPostExecute, which runs on the UI thread.
		countdown.countdownRecord = AlarmHelper.getDatabase(countdown.getActivity()).getMultipleTimer(String.valueOf(Countdown.countdownId));
		cursor = AlarmHelper.getDatabase(countdown.getActivity()).queryCountdown();
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		// Before Honeycomb the constructor without a flags argument is used; from then on the
		// variant takes flags of 0.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) { 
			// Binds the "time" column to the row's text view.
			countdown.adapter = new CountdownCursorAdapter(countdown.getActivity(), R.layout.countdown_list, cursor, 
						new String[] { "time" }, new int[] { R.id.countdown_list_text});
		} else {
			countdown.adapter = new CountdownCursorAdapter (countdown.getActivity(), R.layout.countdown_list, cursor, 
						new String[] { "time" }, new int[] { R.id.countdown_list_text}, 0);
		}
		
		// The title is only changed while page 1 is showing.
		if (MainActivity.currentPage == 1) {
			countdown.getSherlockActivity().getSupportActionBar().setTitle(countdown.countdownRecord.getName());
		}
		
		countdown.listView.setAdapter(countdown.adapter);					
	}
}
