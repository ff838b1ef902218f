/*
 * Binds rows of the world-clock table to list views. Each row shows the city name, a delete icon,
 * and digital and analog clocks set to the row's stored time zone index. reloadCursor re-queries
 * the table and swaps in the new cursor, and DeleteClickListener calls it after removing a row.
 */
package com.jalvovio.crono.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.MyAnalogClock;
import android.widget.MyDigitalClock;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.jalvovio.crono.R;
import com.jalvovio.crono.cronohelper.AlarmHelper;

@SuppressLint("NewApi")
public class WorldCityCursorAdapter extends SimpleCursorAdapter {
	Context context;

	public WorldCityCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
	}

	public WorldCityCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		this.context = context;
	}

	/**
	 * changeCursor also closes the previous cursor.
	 */
	public void reloadCursor() {
		changeCursor(AlarmHelper.getDatabase(context).queryMundialClock());
		notifyDataSetChanged();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		// DeleteClickListener reads this id from the delete icon's parent to know which row to
		// delete.
		view.setId(id);
		ImageView deleteView = (ImageView) view
				.findViewById(R.id.mundial_list_delete);
		if (AlarmHelper.getSettings(this.context).isDarkTheme()) {
			deleteView.setImageResource(R.drawable.ic_delete);
		} else {
			deleteView.setImageResource(R.drawable.ic_delete_light);
		}
		// The icon is kept from being focusable so it does not take focus from the list row.
		deleteView.setFocusable(false);
		deleteView.setOnClickListener(new DeleteClickListener(this));
		// id_city is passed to setTimeZone as an index, the same kind AlarmRinging finds in
		// TimeZone.getAvailableIDs().
		int timeZone = cursor.getInt(cursor.getColumnIndex("id_city"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		TextView nameView = (TextView) view.findViewById(R.id.mundial_list_city);
		nameView.setText(name);
		MyDigitalClock digitalClock = (MyDigitalClock) view
				.findViewById(R.id.mundial_list_digital);
		if (DateFormat.is24HourFormat(this.context)) {
			digitalClock.set24HourFormat(true);
		} else {
			digitalClock.set24HourFormat(false);
		}
		MyAnalogClock analogClock = (MyAnalogClock) view
				.findViewById(R.id.mundial_list_analog);
		// The zones are applied by a listener on the next pre-draw, once per bind.
		digitalClock.getViewTreeObserver().addOnPreDrawListener(
				new ClockPreDrawListener(this, digitalClock, timeZone,
						analogClock));
	}

}
