/*
 * Handles a click on an alarm row's checkbox: it stores the new on/off state under alarm_on_key in
 * that alarm's preferences, then schedules or cancels the alarm whose id sits at this row's
 * position in the adapter's alarmIds. Turning it on reads the stored time and repeat text, asks
 * AlarmHelper.nextAlarmTime for the next firing time, shows the remaining days, hours and minutes,
 * and schedules with the delay in milliseconds.
 */
package com.jalvovio.crono.adapters;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.jalvovio.crono.R;
import com.jalvovio.crono.cronohelper.AlarmHelper;

import java.util.Calendar;

class AlarmCheckListener implements View.OnClickListener 
{
	
	private final int position;
	private final SharedPreferences prefs;
	private final SharedPreferences.Editor editor;
	private final CheckBox onOff;
	final AlarmListAdapter adapter;
	
	AlarmCheckListener(AlarmListAdapter adapter, CheckBox onOff, 
			SharedPreferences.Editor editor, SharedPreferences prefs, int position) 
	{
		this.adapter = adapter;
		this.onOff = onOff;
		this.editor = editor;
		this.prefs = prefs;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) 
	{
		if (onOff.isChecked())
		{
			editor.putBoolean("alarm_on_key", true);
			editor.commit();
			
			String stime = prefs.getString("time_preference_key", "08:00");
			String sdays = prefs.getString("repeat_key", "");
			// The one-shot label becomes an empty day list and the all-days summary becomes the
			// full day list; these are the forms nextAlarmTime is given.
			if(sdays.equals(adapter.context.getResources().getString(R.string.repeat_one_shot)))
	    		sdays = "";
			else if (sdays.equals(adapter.context.getResources().getString(R.string.repeat_summary_all)))
				sdays = adapter.context.getResources().getString(R.string.repeat_summary_all_days);
			Calendar calendar = AlarmHelper.nextAlarmTime(adapter.context, stime, sdays);
			Calendar c = Calendar.getInstance();
			
			long diff = calendar.getTimeInMillis() - c.getTimeInMillis(); 
			// For a diff of 90,061,000 ms, days is 1, the remainder 3,661,000 gives hours 1, and
			// 61,000 gives minutes 1; leftover seconds are dropped.
			int days = (int)(diff / (1000 * 60 * 60 * 24));
			long diff2 = diff - (days * 1000 * 60 * 60 * 24);
			int hours = (int)(diff2 / (1000 * 60 * 60));
			long diff3 = diff2 - (hours * 1000 * 60 * 60);
			int minutes = (int)(diff3 / (1000 * 60));
			long time = calendar.getTimeInMillis() - c.getTimeInMillis();
			AlarmHelper.showRemainingToast(adapter.context, days, hours, minutes);
			AlarmHelper.scheduleAlarm(adapter.context, time, (Integer)adapter.alarmIds.get(position));	
		}
        else
        {   
        	editor.putBoolean("alarm_on_key", false);
        	editor.commit();
            AlarmHelper.cancelAlarm(adapter.context, ((Integer)adapter.alarmIds.get(position)).intValue());   
        }
	}
}
