/*
 * Closes the city search by hiding the search layout and dismissing the soft keyboard through the
 * search field's window token.
 */
package com.jalvovio.crono.fragments;

import android.app.Service;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideSearchClickListener implements View.OnClickListener {

	final Mundialclock clock;
	
	HideSearchClickListener(Mundialclock mundialclock) {
		this.clock = mundialclock;
	}
	
	@Override
	public void onClick(View v) {
		clock.searchLayout.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) 
				clock.getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(clock.searchEditText.getWindowToken(), 0);
	}

}
