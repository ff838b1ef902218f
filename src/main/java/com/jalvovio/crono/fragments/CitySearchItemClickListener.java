/*
 * When a search result is tapped, hides the soft keyboard, records that result as the clock's
 * selected city and starts a FetchTimeZoneTask to add it.
 */
package com.jalvovio.crono.fragments;

import android.app.Service;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

class CitySearchItemClickListener implements AdapterView.OnItemClickListener {

	final Mundialclock clock;
	
	CitySearchItemClickListener(Mundialclock clock) {
		this.clock = clock;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		InputMethodManager imm = (InputMethodManager) 
				clock.getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(clock.searchEditText.getWindowToken(), 0);
		// FetchTimeZoneTask stores this field, not its own city argument, as the new clock's name.
		clock.selectedCity = clock.searchAdapter.getResult(position);
		new FetchTimeZoneTask(clock, clock.selectedCity).execute();
	}
}
