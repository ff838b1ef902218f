/*
 * Shows the settings screen for one alarm, keeping its values in a SharedPreferences file named
 * after the alarm's database id. onCreate takes that id from the launching intent and loads both
 * preference layouts. onResume fills every summary from the stored values and registers an
 * AlarmConfigListener, which handles later edits through this activity's prefs, context and
 * padTime. onPause unregisters it, so edits are only handled while the screen is in the
 * foreground.
 */
package com.jalvovio.crono.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.RingtonePreference;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.jalvovio.crono.R;
import com.jalvovio.crono.cronohelper.ListPreferenceMultiSelect;
import com.jalvovio.crono.cronohelper.TimePreference;
import com.jalvovio.crono.cronohelper.AlarmHelper;

import java.util.Vector;

public class AlarmConfig extends PreferenceActivity {
	SharedPreferences prefs;
	SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
	Context context;
	String selectedAlarmId;

	/**
	 * Zero-pads each colon-separated field to two digits, so "7:5" gives "07:05" and "12:45:3"
	 * gives "12:45:03". Fields of 10 or more are copied as typed. If any field is not an integer,
	 * the whole result falls back to "08:00". That includes the single empty field an empty string
	 * splits into, and a null argument.
	 */
	final String padTime(final String rawTimeAlarm) {
		String timeAlarm = "";

		try {
			String[] fromTime = rawTimeAlarm.split(":");
			for (int i=0; i<fromTime.length; i++) {
				if ( Integer.valueOf(fromTime[i]) < 10 ) {
					timeAlarm += "0" + Integer.valueOf(fromTime[i]);
				} else {
					timeAlarm += fromTime[i];
				}
				if ( i != fromTime.length - 1 ) {
					timeAlarm += ":";
				}
			}
		} catch (Throwable e) {
			timeAlarm = "08:00";
		}
		return timeAlarm;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The intent's list position indexes into these ids, and the id found there becomes the
		// preferences file name.
		Vector<Integer> ids = AlarmHelper.getDatabase(context).getAlarmPositions();
		String from = getIntent().getStringExtra("from");
		if ( from != null ) {
			if ( from.equals("alarm") ) {
				selectedAlarmId = String.valueOf(ids.get(getIntent().getIntExtra("position", -1)));
			}
		}
		// The file name has to be set before the layouts are added, because each preference binds
		// to the file that is current when it is inflated.
		if (selectedAlarmId != null && !selectedAlarmId.equals("-1")) {
			getPreferenceManager().setSharedPreferencesName(selectedAlarmId);
		}
		addPreferencesFromResource(R.xml.alarm_config);
		addPreferencesFromResource(R.xml.alarm_config_crazy);
        prefs = getPreferenceManager().getSharedPreferences();
	}

	@Override
	public void onPause() {
		// The listener is dropped here and a new one is built and registered in onResume, so
		// paused screens react to no changes.
		if (prefs != null) {
			prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
		}
		prefsListener = null;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Summaries are rebuilt on every resume, so values changed while the screen was paused
		// show up.
		if (prefs != null) {
	        CheckBoxPreference alarmOn = (CheckBoxPreference) findPreference("alarm_on_key");
	        boolean isAlarmOn = prefs.getBoolean("alarm_on_key", false);
	        if (alarmOn != null) {
	        	alarmOn.setChecked(isAlarmOn);
	        }

			// prepare time preference
			String timeToDisplay = "08:00";
			TimePreference timePreference = (TimePreference) findPreference("time_preference_key");
			String timeValue = prefs.getString("time_preference_key", "");
			if (!timeValue.equals("")) {
				timeToDisplay = padTime(timeValue);
			}

			// Only the displayed summary is converted to 12-hour text; the stored value is left
			// unchanged.
			if (!DateFormat.is24HourFormat(context)) {
				timeToDisplay = AlarmHelper.to12HourFormat(timeToDisplay);
			}

			if (timePreference != null) {
				timePreference.setSummary(timeToDisplay);
			}

			// prepare repeat preference
			ListPreferenceMultiSelect every = (ListPreferenceMultiSelect) findPreference("repeat_key");
			String everyValue = prefs.getString("repeat_key", "");
			if (everyValue.equals("")) {
				everyValue = this.getResources().getString(R.string.repeat_one_shot);
			}
			if (every != null) {
				every.setSummary(everyValue);
			}

	        // prepare ringtone preference
	        Uri ringtoneUri = null;
	        RingtonePreference ringtonePreference = null;
	        try {
	        	ringtonePreference = (RingtonePreference) findPreference("ringtone_key");
	        	String ringtoneValue = prefs.getString("ringtone_key", "");
	        	// A stored "1" is looked up as the device's default ringtone. Any other string,
	        	// including an empty one, is parsed as a ringtone URI.
	        	if (ringtoneValue.equals("1")) {
	        		ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
	        	} else {
	        		ringtoneUri = Uri.parse(ringtoneValue);
	        	}
	        } catch (Throwable t) {
	        	ringtonePreference = null;
	        }

	        if ( ringtoneUri != null && ringtonePreference != null) {
	        	try {
	    			// Any failure resolving the title shows "UNKNOWN" and a toast. This includes
	    			// getRingtone returning null for an unresolvable URI.
	    			Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
	    			ringtonePreference.setSummary(ringtone.getTitle(context));
	        	} catch (Throwable t) {
	        		ringtonePreference.setSummary("UNKNOWN");
	        		Toast.makeText(context, "your phone doesn't have ringtones", Toast.LENGTH_SHORT).show();
	        	}
	        }

	        // prepare alarm name edittext
	        EditTextPreference name = (EditTextPreference) findPreference("alarm_name_key");
	        String selectedName = prefs.getString("alarm_name_key", "");
	        if (name != null) {
	        	name.setSummary(selectedName);
	        }

			ListPreference timeRepeat = (ListPreference) findPreference(
					"time_repeat_key");
			String timeRepeatValue = prefs.getString("time_repeat_key", "");
			if (timeRepeat != null) {
				// Only "0" shows the disabled text. Any other value, including an unset one, gets
				// a " min" suffix, so "5" reads "5 min".
				if (timeRepeatValue.equals("0")) {
					timeRepeat.setSummary(context.getResources().getString(
							R.string.desactivado));
				} else {
					timeRepeat.setSummary(timeRepeatValue + " min");
				}
			}

			prefsListener = new AlarmConfigListener(this);
			prefs.registerOnSharedPreferenceChangeListener(prefsListener);
		}
	}
}
