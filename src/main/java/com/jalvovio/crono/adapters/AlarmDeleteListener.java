/*
 * Removes an alarm when its row's delete icon is clicked: the alarm's preferences are reset to
 * defaults and committed, its database record and preference XML file are deleted, its scheduled
 * alarm is cancelled, and the adapter reloads so the row disappears. Every step uses the alarm id
 * at the captured position, so the row must still be at that position when it is clicked.
 */
package com.jalvovio.crono.adapters;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.jalvovio.crono.cronohelper.AlarmHelper;

import java.io.File;

class AlarmDeleteListener implements View.OnClickListener 
{
	private final int position;
	private final SharedPreferences prefs;
	final AlarmListAdapter adapter;
	
	AlarmDeleteListener(AlarmListAdapter adapter, 
			SharedPreferences prefs, int position) 
	{
		this.adapter = adapter;
		this.prefs = prefs;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) 
	{		
		// One editor takes every change, so the commit saves them all.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("alarm_on_key", false);
		editor.putString("time_preference_key", "08:00");
		editor.putString("repeat_key", "");
		editor.putString("ringtone_key", "1");
		editor.putString("alarm_name_key", "");
		editor.putString("time_repeat_key", "0");
		editor.putBoolean("sensor_key", false);
		editor.putBoolean("math_key", false);
		editor.putBoolean("gradual_sound_key", false);
		editor.putBoolean("vibration_key", true);
		editor.remove(String.valueOf(adapter.alarmIds.get(position)));
		editor.commit();
		
		AlarmHelper.getDatabase(adapter.context).deleteAlarm(adapter.alarmIds.get(position)+"");
				
		// Delete alarm settings XML file as well
	    ContextWrapper contextWrapper = new ContextWrapper(adapter.context);
	    // This is the same file name the adapter opens with getSharedPreferences; if deleting at
	    // the fixed /data/data path fails, the path under the app's dataDir is tried.
	    File alarmFile = new File("/data/data/"+ contextWrapper.getPackageName() +"/shared_prefs/"+ adapter.alarmIds.get(position) +".xml");
		
	    if(alarmFile.delete())
	    	Log.i("DELETING SHARED PREFS", "Shared preference file deleted");
	    else
	    {
	    	Log.i("DELETING SHARED PREFS", "Shared preference file not deleted");
  	    	File projectedFile = new File(adapter.context.getApplicationInfo().dataDir + "/" + "shared_prefs", adapter.alarmIds.get(position)+".xml");
  	    	projectedFile.delete();
	    }
		
		AlarmHelper.cancelAlarm(adapter.context, ((Integer)adapter.alarmIds.get(position)).intValue());
		
		// Rereads count and ids from the database, with the placeholder row turned off.
		adapter.reload(false);
	}
}
