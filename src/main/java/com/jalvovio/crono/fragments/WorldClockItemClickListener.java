/*
 * Item click listener for the world clock list; the handler is empty, so tapping a clock changes
 * nothing.
 */
package com.jalvovio.crono.fragments;

import android.view.View;
import android.widget.AdapterView;

class WorldClockItemClickListener implements AdapterView.OnItemClickListener {

	final Mundialclock clock;
	
	WorldClockItemClickListener(Mundialclock clock) {
		this.clock = clock;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
		

	}

}
