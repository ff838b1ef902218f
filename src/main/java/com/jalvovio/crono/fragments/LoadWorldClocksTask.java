/*
 * Queries stored world clocks in the background, then on the UI thread wraps the cursor in a
 * WorldCityCursorAdapter. On the first start it also inserts the device's current time zone as the
 * home clock and clears the first-start flag, before attaching the adapter to the list.
 */
package com.jalvovio.crono.fragments;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;

import com.jalvovio.crono.R;
import com.jalvovio.crono.adapters.WorldCityCursorAdapter;
import com.jalvovio.crono.cronohelper.AlarmHelper;

import java.util.Calendar;
import java.util.TimeZone;

public class LoadWorldClocksTask extends AsyncTask<Object, Object, Object> {

	final Mundialclock clock;
	Cursor cursor;
	
	public LoadWorldClocksTask(Mundialclock mundialclock) {
		this.clock = mundialclock;
	}
	
	@Override
	protected Object doInBackground(Object... arg0) {
		cursor = AlarmHelper.getDatabase(clock.getActivity()).queryMundialClock();
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {

		super.onPostExecute(result);
		
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
			// Binds the "id_city" column to the city text view; before Honeycomb the constructor
			// without flags is used.
			clock.clockAdapter = new WorldCityCursorAdapter (clock.getActivity(), R.layout.mundial_list, cursor, 
					new String[] { "id_city" }, new int[] { R.id.mundial_list_city });
		} else {
			clock.clockAdapter = new WorldCityCursorAdapter (clock.getActivity(), R.layout.mundial_list, cursor, 
					new String[] { "id_city" }, new int[] { R.id.mundial_list_city }, 0);	
		}
		
		// On first run, add the device's own time zone as the home clock
		if (AlarmHelper.getSettings(clock.getActivity()).isFirstStartMundialClock()) {
			// The default Calendar carries the device's default zone.
			String homeTimeZone = Calendar.getInstance().getTimeZone().getID();
			
			// Stores index j into getAvailableIDs(), the same scheme FetchTimeZoneTask uses.
			for (int j=0; j<TimeZone.getAvailableIDs().length; j++){
				if (TimeZone.getAvailableIDs()[j].equals(homeTimeZone)) {
					
					AlarmHelper.getDatabase(clock.getActivity()).insertMundialClock(j, clock.getString(R.string.home), 0);
					// The cursor was queried before this insert, so it is reloaded to show the new
					// row.
					clock.clockAdapter.reloadCursor();
					break;
				}
			}
			
			// Cleared even when no zone matched, so the home clock is only tried once.
			AlarmHelper.getSettings(clock.getActivity()).putFirstStartMundialClock(false);
		}
		
		clock.clockList.setAdapter(clock.clockAdapter);
	}

}
