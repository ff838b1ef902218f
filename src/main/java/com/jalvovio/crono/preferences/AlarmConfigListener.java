/*
 * Reacts to each change in an alarm's preferences while AlarmConfig is in the foreground. It
 * refreshes the changed preference's summary, and arms or cancels the alarm when the on switch,
 * time or repeat days change. It also keeps the sensor and vibration options from both being on.
 * The alarm id given to AlarmHelper is the preferences file name parsed as an integer, so the file
 * must be named by alarm id.
 */
package com.jalvovio.crono.preferences;

import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.RingtonePreference;
import android.text.format.DateFormat;

import com.jalvovio.crono.R;
import com.jalvovio.crono.cronohelper.ListPreferenceMultiSelect;
import com.jalvovio.crono.cronohelper.TimePreference;
import com.jalvovio.crono.cronohelper.AlarmHelper;

import java.util.Calendar;

class AlarmConfigListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final AlarmConfig config;

	AlarmConfigListener(final AlarmConfig parent) {
		config = parent;
	}

	private void cancelAlarm() {
		AlarmHelper.cancelAlarm(config.context, Integer.valueOf(config.getPreferenceManager().getSharedPreferencesName()));
	}
	
	/**
	 * Turns the next trigger time into a delay from now, then splits it into whole days, hours and
	 * minutes for the toast, dropping seconds. For 90,061,000 ms, diffDays is 1, the remaining
	 * 3,661,000 ms give diffHours 1, and the last 61,000 ms give diffMinutes 1.
	 */
	private void scheduleAlarm(final String time, final String every) {
		Calendar c = AlarmHelper.nextAlarmTime(config.context, time, every);
    	Calendar current = Calendar.getInstance();
		long diffTime = c.getTimeInMillis() - current.getTimeInMillis();
		int diffDays = (int) (diffTime / (1000*60*60*24));
		int diffHours = (int) ((diffTime - diffDays*24*60*60*1000)/(1000*60*60));
		int diffMinutes = (int) ((diffTime -diffDays*24*60*60*1000 - diffHours*60*60*1000)/(1000*60));
		long timeToAlarm = c.getTimeInMillis() - current.getTimeInMillis();

		// toast to show how much left until alarm goes off
		AlarmHelper.showRemainingToast(config.context, diffDays, diffHours, diffMinutes);
		AlarmHelper.scheduleAlarm(config.context, timeToAlarm, Integer.valueOf(config.getPreferenceManager().getSharedPreferencesName()));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ( key.equals("alarm_on_key") ) {
			boolean active = sharedPreferences.getBoolean(key, false);
			if ( active ) {
				String time = sharedPreferences.getString("time_preference_key", "");
				String every = sharedPreferences.getString("repeat_key", "");
				// Before scheduling, the one-shot label becomes an empty string and the everyday
				// summary becomes the all-days string. Any other value passes through as stored.
				if (every.equals(config.getResources().getString(R.string.repeat_one_shot))) {
					every = "";
				} else if ( every.equals(config.context.getResources().getString(R.string.repeat_summary_all)) ) {
					every = config.context.getResources().getString(R.string.repeat_summary_all_days);
				}
				scheduleAlarm(time, every);
			} else {
				cancelAlarm();
			}
		} else if ( key.equals("time_preference_key") ) {
			TimePreference timePref;
			String value = sharedPreferences.getString(key, "");
			timePref = (TimePreference) config.findPreference(key);
			String paddedTime = config.padTime(value);
			String timeToDisplay = paddedTime;
			if (!DateFormat.is24HourFormat(config.context)) {
				timeToDisplay = AlarmHelper.to12HourFormat(paddedTime);
			}
			if (timePref != null) {
				timePref.setSummary(timeToDisplay);
			}

			// rearm time if allowed
			if ( sharedPreferences.getBoolean("alarm_on_key", false)) {				
				cancelAlarm();
				String every = sharedPreferences.getString("repeat_key", "");
				if (every.equals(config.getResources().getString(R.string.repeat_one_shot))) {
					every = "";
				} else if ( every.equals(config.context.getResources().getString(R.string.repeat_summary_all)) ) {
					every = config.context.getResources().getString(R.string.repeat_summary_all_days);
				}
				// Scheduling uses the padded time, so a malformed stored time is scheduled as
				// "08:00", matching the summary.
				scheduleAlarm(paddedTime, every);
			}
		} else if ( key.equals("repeat_key") ) {
			ListPreferenceMultiSelect listPref;
			String selectedValue = sharedPreferences.getString(key, "");				
			listPref = (ListPreferenceMultiSelect) config.findPreference(key);
			if (listPref != null) {
				// An empty value is shown as the one-shot label. The everyday label is swapped for
				// the all-days string only when the preference is found, so the rescheduling below
				// needs just the one-shot check.
				if (selectedValue.equals("")) {
					listPref.setSummary(config.getResources().getString(R.string.repeat_one_shot));
				} else if (selectedValue.equals(config.context.getResources().getString(R.string.repeat_summary_all))) {
					listPref.setSummary(config.context.getResources().getString(R.string.repeat_summary_all));
					selectedValue = config.context.getResources().getString(R.string.repeat_summary_all_days);
				} else
					listPref.setSummary(selectedValue);
			}

			// rearm time if allowed
			if ( sharedPreferences.getBoolean("alarm_on_key", false)) {
				cancelAlarm();
				String time = sharedPreferences.getString("time_preference_key", "");
				if (selectedValue.equals(config.getResources().getString(R.string.repeat_one_shot))) {
					selectedValue = "";
				}
				scheduleAlarm(time, selectedValue);
			}
		} else if ( key.equals("ringtone_key") ) {
			RingtonePreference ringtonePref;
			String ringtoneValue = "";
			try {
				ringtoneValue = sharedPreferences.getString(key, "");
				ringtonePref = (RingtonePreference) config.findPreference(key);
				// A "1" gets no default-ringtone lookup here. Any failure, including a null
				// Ringtone, leaves the summary unchanged.
				Uri ringtoneUri = Uri.parse(ringtoneValue);
				Ringtone ringtone = RingtoneManager.getRingtone(config.context, ringtoneUri);
				ringtoneValue = ringtone.getTitle(config.context);
			} catch (Throwable t) {
				ringtonePref = null;
			}
			if (ringtonePref != null) {
				ringtonePref.setSummary(ringtoneValue);
			}
		} else if ( key.equals("alarm_name_key") ) {
			EditTextPreference namePref;
			String value = sharedPreferences.getString(key, "");
			namePref = (EditTextPreference) config.findPreference(key);
			if (namePref != null) {
				namePref.setSummary(value);
			}
		}
		// This starts a separate if chain from the one above, but no key can match a branch in
		// both.
		if ( key.equals("time_repeat_key") ) {
			String value = config.prefs.getString(key, "");
			ListPreference timePref;
			timePref = (ListPreference) config.findPreference(key);
			if (timePref != null) {
				if (value.equals("0")) {
					timePref.setSummary(config.getResources().getString(R.string.desactivado));
				} else {
					timePref.setSummary(value + " min");
				}
			}
		} else if ( key.equals("sensor_key") ) {
			if ( config.prefs.getBoolean(key, false) ) {
				// Turning one option on switches the other off, both in storage and in its
				// checkbox. The commit calls this listener again for the other key. That branch
				// does nothing because its value is now false, so the two never bounce.
				config.prefs.edit().putBoolean("vibration_key", false).commit();
				CheckBoxPreference vibration = (CheckBoxPreference) config.findPreference("vibration_key");
				if ( vibration != null ) {
					vibration.setChecked(false);
				}
			}
		} else if ( key.equals("vibration_key") ) {
			if ( config.prefs.getBoolean(key, false) ) {
				config.prefs.edit().putBoolean("sensor_key", false).commit();
				CheckBoxPreference sensor = (CheckBoxPreference) config.findPreference("sensor_key");
				if ( sensor != null ) {
					sensor.setChecked(false);
				}
			}
		}
	}}
