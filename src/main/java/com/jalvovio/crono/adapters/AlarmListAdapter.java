/*
 * Lists the saved alarms: reload takes the alarm count and the id list from AlarmHelper's
 * database, and getView binds each row from a preferences file named after the alarm id at that
 * position. Each bind first translates the stored repeat text to the current language, then shows
 * time, repeat days, name and on/off state, and writes the normalized values back to the same
 * file. Every row gets an AlarmCheckListener and an AlarmDeleteListener that share this adapter's
 * context and alarmIds, and the delete listener calls reload afterwards. When reload is passed
 * true, the last row is shown as a new alarm with default values.
 */
package com.jalvovio.crono.adapters;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovio.crono.R;
import com.jalvovio.crono.cronohelper.AlarmHelper;

import java.io.File;
import java.util.Locale;
import java.util.Vector;

public class AlarmListAdapter extends BaseAdapter
{
	/**
	 * Also read by the row listeners for resources, the database and alarm calls.
	 */
	Context context;
	LayoutInflater inflater;
	/**
	 * Alarm ids in list order; the listeners cast entries to Integer and use them as preference
	 * file names, database keys and alarm ids.
	 */
	Vector alarmIds;
	/**
	 * When true, the row at itemCount - 1 is filled with default values instead of stored ones.
	 */
	private boolean showPlaceholder;
	/**
	 * Taken from getAlarmCount, separately from alarmIds, so getCount and getItem rely on both
	 * coming from the same database state.
	 */
	int itemCount;
	
	
	public AlarmListAdapter(Context context) 
	{
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		reload(false);
	}
	
	
	/**
	 * Pads time if hours or minutes are 7 instead of 07
	 * @param time	time in the form h:m
	 * @return	padded time 07:05 instead of 7:5
	 */
	private String padTime(String time)
	{
		// Each part is parsed as a number and gets a leading zero below 10: "9:1" becomes "09:01",
		// "12:30" stays as is, and "07" parses to 7 and is padded back to "07". A non-numeric part
		// makes Integer.valueOf throw NumberFormatException; getView only calls this with a
		// non-empty time.
		String[] lstTime = time.split(":");
		String newTimeWithZeros = "";
		for (int j = 0; j < lstTime.length; j++)
		{
			if (Integer.valueOf(lstTime[j]) < 10)
				newTimeWithZeros = newTimeWithZeros + "0" + Integer.valueOf(lstTime[j]);
			else
				newTimeWithZeros = newTimeWithZeros + lstTime[j];
			if (j != lstTime.length - 1)
				newTimeWithZeros = newTimeWithZeros + ":";
		}
		return newTimeWithZeros;
	}
	
	
	/**
	 * Rewrites repeat_key into the current locale's day names when the app's language setting
	 * differs from the default locale's language; otherwise nothing is written. Resources objects
	 * are built for the setting's language and then for the old language, and the day names read
	 * through context.getResources() after each step supply the pairs to replace. The one-shot
	 * label is stored as an empty string, and the all-days label is stored as it reads after the
	 * restore.
	 */
	@SuppressWarnings("deprecation")
	private void localizeRepeatDays(SharedPreferences prefs, SharedPreferences.Editor editor)
	{
		String lang = AlarmHelper.getSettings(context).getLanguage();
		String oldLang = Locale.getDefault().getLanguage(); //Save current locale language
		//Before reading language dependent strings being able to do translations
		if (!oldLang.equals(lang)) //Current locale is different from custom language
		{
			Resources res = context.getResources();
			AssetManager mgr = res.getAssets();
			DisplayMetrics dm = new DisplayMetrics();				
			Locale locNew = new Locale(lang);
			Locale.setDefault(locNew);
			Configuration config = new Configuration(res.getConfiguration());
			config.locale = locNew;
			Resources resNew = new Resources(mgr, dm, config);
			String savedDays = prefs.getString("repeat_key", "");
			
			//Temporary save week days first in the saved language and then we translate
			String translatedDays = "";
			
			// Compared with the label as read after the switch to the setting's language.
			if (savedDays.equals(context.getResources().getString(R.string.repeat_one_shot)))
			{
				translatedDays = "";
				//Restore previous locale
				Locale locOld0 = new Locale(oldLang);
			    Locale.setDefault(locOld0);
			    Configuration config0 = new Configuration(res.getConfiguration());
			    config0.locale = locOld0;
			    Resources res0 = new Resources(mgr, dm, config0);
			}
			
			else if (savedDays.equals(context.getResources().getString(R.string.repeat_summary_all)))
			{
				//Restore previous locale before reading the string again
				Locale locOld0 = new Locale(oldLang);
			    Locale.setDefault(locOld0);
			    Configuration config0 = new Configuration(res.getConfiguration());
			    config0.locale = locOld0;
			    Resources res0 = new Resources(mgr, dm, config0);
				translatedDays = context.getResources().getString(R.string.repeat_summary_all);
			}
			
			else
			{
				//Save week days in the language of the moment for replace or search them in the second step
				//The new language has stored the week days
				String oldL = context.getResources().getString(R.string.mon);
			    String oldM = context.getResources().getString(R.string.tue);
			    String oldX = context.getResources().getString(R.string.wed);
			    String oldJ = context.getResources().getString(R.string.thu);
			    String oldV = context.getResources().getString(R.string.fri);
			    String oldS = context.getResources().getString(R.string.sat);
			    String oldD = context.getResources().getString(R.string.sun);
				
				//Restore previous locale to show in the UI once we save the days of the week
				Locale locOld0 = new Locale(oldLang);
			    Locale.setDefault(locOld0);
			    Configuration config0 = new Configuration(res.getConfiguration());
			    config0.locale = locOld0;
			    Resources res0 = new Resources(mgr, dm, config0);
			    // replaceAll treats each day name as a regular expression; each name read before
			    // the restore is replaced by the one read after it, so if R.string.mon read A and
			    // then B, every A becomes B.
			    savedDays = savedDays.replaceAll(oldL, context.getResources().getString(R.string.mon));
			    savedDays = savedDays.replaceAll(oldM, context.getResources().getString(R.string.tue));
			    savedDays = savedDays.replaceAll(oldX, context.getResources().getString(R.string.wed));
			    savedDays = savedDays.replaceAll(oldJ, context.getResources().getString(R.string.thu));
			    savedDays = savedDays.replaceAll(oldV, context.getResources().getString(R.string.fri));
			    savedDays = savedDays.replaceAll(oldS, context.getResources().getString(R.string.sat));
			    savedDays = savedDays.replaceAll(oldD, context.getResources().getString(R.string.sun));
			    translatedDays = savedDays;
			}
		    // Committed here so the reads in getView see the translated value.
		    editor.putString("repeat_key", translatedDays);
		    editor.commit();
		}
	}
	
	
	/**
	 * Called by the constructor, by AlarmDeleteListener and from outside; it rereads count and ids
	 * and notifies the list.
	 */
	public void reload(boolean showPlaceholder) 
	{
		this.showPlaceholder = showPlaceholder;
		itemCount = AlarmHelper.getDatabase(context).getAlarmCount();
		alarmIds = AlarmHelper.getDatabase(context).getAlarmPositions();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() 
	{
		return itemCount;
	}
	
	@Override
	public Object getItem(int position) 
	{
		// Returns the alarm id, not a row object.
		return alarmIds.get(position);
	}
	
	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
	    final View view;
	    
	    if (convertView == null)
	    	view = inflater.inflate(R.layout.alarm_list, parent, false);
	    else
	        view = convertView;
	    
		TextView time = (TextView) view.findViewById(R.id.alarm_list_time);
		TextView days = (TextView) view.findViewById(R.id.alarm_list_days);
		// The font is loaded from assets again on every bind.
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		TextView description = (TextView) view.findViewById(R.id.alarm_list_description);
		description.setTypeface(font);
		CheckBox onOff = (CheckBox) view.findViewById(R.id.alarm_list_checkbox);
		ImageView delete = (ImageView) view.findViewById(R.id.alarm_list_delete);
		if(AlarmHelper.getSettings(context).isDarkTheme())
			delete.setImageResource(R.drawable.ic_delete);
    	else
    		delete.setImageResource(R.drawable.ic_delete_light);
		// A focusable child in a ListView row keeps the row from receiving item clicks, so the
		// icon gives up focus.
		delete.setFocusable(false);
		
		// One preferences file per alarm id.
		final SharedPreferences prefs = context.getSharedPreferences(String.valueOf(alarmIds.get(position)), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		// Runs before the reads below so the row shows repeat text in the current language.
		localizeRepeatDays(prefs, editor);
		
		// Both listeners capture this position, prefs and editor; a recycled view gets new
		// listeners on each bind.
		onOff.setOnClickListener(new AlarmCheckListener(this, onOff, editor, prefs, position));
		
		delete.setOnClickListener(new AlarmDeleteListener(this, prefs, position));
		
		// The placeholder's file is overwritten with defaults; these match the values
		// AlarmDeleteListener writes, except that repeat_key holds the one-shot label here instead
		// of an empty string.
		if (showPlaceholder && position == itemCount-1) //Placeholder for the 'ADD' button
		{
			Boolean is24Hour = DateFormat.is24HourFormat(context);
			String formattedTime = "08:00";
			if(!is24Hour)
				formattedTime = AlarmHelper.to12HourFormat(formattedTime);
			time.setText(formattedTime);
			days.setText(context.getResources().getString(R.string.repeat_one_shot));
			description.setText("");
			onOff.setChecked(false);
			editor.putString("time_preference_key", "08:00");
			editor.putString("repeat_key", context.getResources().getString(R.string.repeat_one_shot));
			editor.putBoolean("alarm_on_key", false);
			editor.putString("alarm_name_key", "");
			editor.putString("ringtone_key", "1");
			editor.putString("time_repeat_key", "0");
			editor.putBoolean("sensor_key", false);
			editor.putBoolean("math_key", false);
			editor.putBoolean("gradual_sound_key", false);
			editor.putBoolean("vibration_key", true);
			editor.commit();
		}
		else
		{
			//Update list of alarms with new data taken from the shared pref file
			String timeStr = "";
			String repeatDays = "";
			String name = "";
			boolean alarmOn = false;
			
			ContextWrapper contextWrapper = new ContextWrapper(context);
			// Values are read only if the XML file exists at this path or under dataDir; otherwise
			// the fields keep their empty defaults and the defaults below are written back.
			File alarmFile = new File("/data/data/"+ contextWrapper.getPackageName() +"/shared_prefs/"+ alarmIds.get(position) +".xml");
			
			//Load data from the shared prefs file
	        if (alarmFile.exists()) //Load data from current alarm shared preferences
	        {
	        	timeStr = prefs.getString("time_preference_key", "");
				repeatDays = prefs.getString("repeat_key", "");
				name = prefs.getString("alarm_name_key", "");
				alarmOn = prefs.getBoolean("alarm_on_key", false);
	        }
	        else
	        {
	        	File projectedFile = new File(context.getApplicationInfo().dataDir + "/" + "shared_prefs", alarmIds.get(position)+".xml");
	        	if (projectedFile.exists()) //Load data from projected alarm shared preferences
	        	{
	        		timeStr = prefs.getString("time_preference_key", "");
					repeatDays = prefs.getString("repeat_key", "");
					name = prefs.getString("alarm_name_key", "");
					alarmOn = prefs.getBoolean("alarm_on_key", false);
	        	}
	        }
	        
			// A stored "9:1" is shown and saved as "09:01", and it is converted to 12-hour form
			// for display only when the device does not use 24-hour time.
			if (!timeStr.equals("")) //If we have some time stored into memory
			{
				// Update list of alarms. Stored time may be uncompleted (e.g. 9:1 instead of 9:01)
				String newTimeWithZeros = padTime(timeStr);
				String formattedTime = newTimeWithZeros;
				
				Boolean is24Hour = DateFormat.is24HourFormat(context);
				if(!is24Hour) //Display the time in a 12-hr format
					formattedTime = AlarmHelper.to12HourFormat(newTimeWithZeros);
				time.setText(formattedTime);
				editor.putString("time_preference_key", newTimeWithZeros);
			}
			else
			{
				Boolean is24Hour = DateFormat.is24HourFormat(context);
				String formattedTime = "08:00";
				if(!is24Hour) //Display the time in a 12-hr format
					formattedTime = AlarmHelper.to12HourFormat(formattedTime);
				time.setText(formattedTime);
				editor.putString("time_preference_key", "08:00");
			}
			
			// An empty repeat text means one-shot: the one-shot label is shown and stored in its
			// place.
			if (!repeatDays.equals(""))
			{
				days.setText(repeatDays);
				editor.putString("repeat_key", repeatDays);
			}
			else
			{
				days.setText(context.getResources().getString(R.string.repeat_one_shot));
				editor.putString("repeat_key", context.getResources().getString(R.string.repeat_one_shot));
			}
			
			if (!name.equals(""))
			{
				description.setText(name);
				editor.putString("alarm_name_key", name);
			}
			else
			{
				description.setText("");
				editor.putString("alarm_name_key", "");
			}
			
			onOff.setChecked(alarmOn);
			editor.putBoolean("alarm_on_key", alarmOn);
			// One commit writes all the normalized values from this bind.
			editor.commit();
		}
		
		return view;
	}	
}
