/*
 * Shows the second settings group for the alarm chosen in AlarmConfigFragments, in the same
 * per-alarm preferences file as Prefs1Fragment. onCreate loads the layout, sets the
 * repeat-interval summary and registers a Prefs2Listener. onResume and onStop re-register and
 * unregister it. Without a selected id nothing is loaded and no listener exists.
 */
package com.jalvovio.crono.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.jalvovio.crono.R;

@SuppressLint("NewApi") public class Prefs2Fragment extends PreferenceFragment {
	SharedPreferences prefs;
	SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
	Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this.getActivity().getApplicationContext();
		if ( AlarmConfigFragments.selectedAlarm != null && !AlarmConfigFragments.selectedAlarm.equals("-1")) {
			getPreferenceManager().setSharedPreferencesName(
					AlarmConfigFragments.selectedAlarm);
			addPreferencesFromResource(R.xml.alarm_config_crazy);
			prefs = getPreferenceManager().getSharedPreferences();

			if (prefs != null) {
				ListPreference timeRepeat = (ListPreference) findPreference(
						"time_repeat_key");
				String timeValue = prefs.getString("time_repeat_key",
						"");
				if (timeRepeat != null) {
					// Only "0" shows the disabled text. Anything else, including an unset value,
					// gets a " min" suffix, so "5" reads "5 min".
					if (timeValue.equals("0")) {
						timeRepeat.setSummary(context.getResources().getString(
								R.string.desactivado));
					} else {
						timeRepeat.setSummary(timeValue + " min");
					}
				}

				prefsListener = new Prefs2Listener(this);
				prefs.registerOnSharedPreferenceChangeListener(prefsListener);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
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
