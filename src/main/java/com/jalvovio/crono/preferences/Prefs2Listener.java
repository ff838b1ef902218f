/*
 * Keeps the second settings group consistent. The repeat-interval summary follows its value, and
 * switching either the sensor or the vibration option on turns the other off.
 */
package com.jalvovio.crono.preferences;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.jalvovio.crono.R;

class Prefs2Listener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final Prefs2Fragment fragment;

	Prefs2Listener(final Prefs2Fragment parent) {
		fragment = parent;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ( key.equals("time_repeat_key") ) {
			// fragment.prefs is the instance this listener is registered on, so it matches the
			// sharedPreferences argument.
			String value = fragment.prefs.getString(key, "");
			ListPreference timePref;
			timePref = (ListPreference) fragment.findPreference(key);
			if (timePref != null) {
				if (value.equals("0")) {
					timePref.setSummary(fragment.context.getResources().getString(R.string.desactivado));
				} else {
					timePref.setSummary(value + " min");
				}
			}
		} else if ( key.equals("sensor_key") ) {
			if ( fragment.prefs.getBoolean(key, false) ) {
				// The commit calls this method again for the other key. That branch only acts on
				// true, so the change stops there.
				fragment.prefs.edit().putBoolean("vibration_key", false).commit();
				CheckBoxPreference vibration = (CheckBoxPreference) fragment.findPreference("vibration_key");
				if ( vibration != null ) {
					vibration.setChecked(false);
				}
			}
		} else if ( key.equals("vibration_key") ) {
			if ( fragment.prefs.getBoolean(key, false) ) {
				fragment.prefs.edit().putBoolean("sensor_key", false).commit();
				CheckBoxPreference sensor = (CheckBoxPreference) fragment.findPreference("sensor_key");
				if ( sensor != null ) {
					sensor.setChecked(false);
				}
			}
		}
	}}
