package com.jalvovio.crono.adapters;

import android.widget.ImageView;
import android.widget.MyTextView;

/**
 * Caches the text views of one chrono list row so they are looked up only once per recycled view,
 * and the ticker last bound to them.
 */
class ItemViewHolder {
	ImageView menuIcon;
	MyTextView minutesView;
	MyTextView hoursView;
	MyTextView secondsView;
	MyTextView colonView;
	MyTextView nameView;
	android.widget.MyChronometer chrono;
	android.widget.CountdownTimer countdown;
	final ChronoListAdapter owner;

	ItemViewHolder(ChronoListAdapter owner) {
		this.owner = owner;
	}
}
