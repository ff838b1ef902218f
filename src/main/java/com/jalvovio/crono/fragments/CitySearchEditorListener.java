/*
 * When the user submits the city search field, takes the adapter's first result as the selected
 * city and starts a FetchTimeZoneTask for it; with no results it shows the no-internet toast
 * instead.
 */
package com.jalvovio.crono.fragments;

import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvovio.crono.R;

class CitySearchEditorListener implements TextView.OnEditorActionListener {

	final Mundialclock clock;
	
	CitySearchEditorListener(Mundialclock clock) {
		this.clock = clock;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// A null event comes from an IME action; for a hardware key only the down event acts, so
		// one press starts one lookup.
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			if (clock.searchAdapter.getCount()>0) {
				clock.selectedCity = clock.searchAdapter.getResult(0); 
				new FetchTimeZoneTask(clock, clock.selectedCity).execute();
			} else {
				Toast.makeText(clock.getActivity(), clock.getString(R.string.no_internet), 
					Toast.LENGTH_SHORT).show();
			}

			// Reported as handled even when nothing was found.
			handled = true;
		}
		
		return handled;
	}

}
