/*
 * Receives countdown callbacks for ChronoListAdapter rows: onUpdate writes the time into the
 * hours, minutes and seconds views through AlarmHelper.formatTime, and onTick does nothing.
 */
package com.jalvovio.crono.adapters;

import android.widget.MyTextView;

import com.jalvovio.crono.cronohelper.AlarmHelper;

class CountdownTickListener implements android.widget.CountdownListener
{
	final ChronoListAdapter adapter;
	
	CountdownTickListener(ChronoListAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public void onTick(long time)
	{/* not used */}

	@Override
	public void onUpdate(long time, MyTextView hours, MyTextView min, MyTextView sec,
			MyTextView mil)
	{
            AlarmHelper.formatTime(time, hours, min, sec, null);
	}

}
