/*
 * Shows the first settings group for the alarm chosen in AlarmConfigFragments, stored in a
 * preferences file named after that alarm's id. onCreate does the setup once. It loads the layout,
 * fills each summary from stored values and registers a Prefs1Listener, which uses this fragment's
 * prefs, context and padTime. onResume and onStop register and unregister that same listener, so
 * edits are only handled while the fragment is started.
 */
package com.jalvovio.crono.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.RingtonePreference;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.jalvovio.crono.R;
import com.jalvovio.crono.cronohelper.ListPreferenceMultiSelect;
import com.jalvovio.crono.cronohelper.TimePreference;
import com.jalvovio.crono.cronohelper.AlarmHelper;

@SuppressLint("NewApi")
public class Prefs1Fragment extends PreferenceFragment {
	SharedPreferences prefs;
	SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
	Context context;

	/**
	 * Uses the same padding rule as AlarmConfig.padTime, so "9:5" becomes "09:05". Anything other
	 * than colon-separated integers becomes "08:00".
	 */
	final String padTime(final String rawTimeAlarm) {
		String timeAlarm = "";

		try {
			String[] fromTime = rawTimeAlarm.split(":");
			for (int i = 0; i < fromTime.length; i++) {
				if (Integer.valueOf(fromTime[i]) < 10) {
					timeAlarm += "0" + Integer.valueOf(fromTime[i]);
				} else {
					timeAlarm += fromTime[i];
				}
				if (i != fromTime.length - 1) {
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

		// This application context serves resources, format checks, ringtone lookups and toasts,
		// both here and in Prefs1Listener.
		context = this.getActivity().getApplicationContext();
		// Without a usable alarm id nothing is loaded and prefs stays null. No listener is
		// created, so onResume and onStop do nothing.
		if (AlarmConfigFragments.selectedAlarm != null
				&& !AlarmConfigFragments.selectedAlarm.equals("-1")) {
			// The file name must be set before the layout is added, since preferences bind to the
			// current file when inflated.
			getPreferenceManager().setSharedPreferencesName(
					AlarmConfigFragments.selectedAlarm);
			addPreferencesFromResource(R.xml.alarm_config);
			prefs = getPreferenceManager().getSharedPreferences();

			if (prefs != null) {
				CheckBoxPreference alarmOn = (CheckBoxPreference) findPreference("alarm_on_key");
				boolean isAlarmOn = prefs.getBoolean("alarm_on_key",
						false);
				alarmOn.setChecked(isAlarmOn);

				// prepare time preference
				String timeToDisplay = "08:00";
				TimePreference timePreference = (TimePreference) findPreference("time_preference_key");
				String timeValue = prefs.getString("time_preference_key", "");
				if (!timeValue.equals("")) {
					timeToDisplay = padTime(timeValue);
				}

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
					everyValue = context.getResources().getString(
							R.string.repeat_one_shot);
				}
				if (every != null) {
					every.setSummary(everyValue);
				}

				// prepare ringtone preference
				Uri ringtoneUri = null;
				RingtonePreference ringtonePreference = null;
				try {
					ringtonePreference = (RingtonePreference) findPreference("ringtone_key");
					String ringtoneValue = prefs.getString(
							"ringtone_key", "");
					// A stored "1" is looked up as the device's default ringtone; any other value
					// is parsed as a URI.
					if (ringtoneValue.equals("1")) {
						ringtoneUri = RingtoneManager
								.getActualDefaultRingtoneUri(context,
										RingtoneManager.TYPE_RINGTONE);
					} else {
						ringtoneUri = Uri.parse(ringtoneValue);
					}
				} catch (Throwable t) {
					ringtonePreference = null;
				}

				if (ringtoneUri != null && ringtonePreference != null) {
					try {
						Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
						ringtonePreference.setSummary(ringtone
								.getTitle(context));
					} catch (Throwable t) {
						ringtonePreference.setSummary("UNKNOWN");
						Toast.makeText(context,
								"your phone doesn't have ringtones",
								Toast.LENGTH_SHORT).show();
					}
				}

				// prepare alarm name edittext
				EditTextPreference name = (EditTextPreference) findPreference("alarm_name_key");
				String selectedName = prefs.getString("alarm_name_key",
						"");
				if (name != null) {
					name.setSummary(selectedName);
				}

				// The field holds a strong reference to the listener, since SharedPreferences does
				// not hold its listeners strongly.
				prefsListener = new Prefs1Listener(this);
				prefs.registerOnSharedPreferenceChangeListener(prefsListener);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This restores the registration that onStop removed.
		if (prefsListener != null && prefs != null) {
			prefs.registerOnSharedPreferenceChangeListener(prefsListener);
		}
	}

	@Override
	public void onStop() {
		if (prefsListener != null && prefs != null) {
			prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
		}
		super.onStop();
	}
}
