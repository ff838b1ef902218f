/*
 * Handles changes to the first settings group while Prefs1Fragment is started. It refreshes the
 * summaries for time, repeat days, ringtone and name. It also arms or cancels the alarm when the
 * on switch, time or repeat days change. The alarm id given to AlarmHelper is the preferences file
 * name parsed as an integer, which Prefs1Fragment set to the selected alarm id.
 */
package com.jalvovio.crono.preferences;

import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.RingtonePreference;
import android.text.format.DateFormat;

import com.jalvovio.crono.R;
import com.jalvovio.crono.cronohelper.ListPreferenceMultiSelect;
import com.jalvovio.crono.cronohelper.TimePreference;
import com.jalvovio.crono.cronohelper.AlarmHelper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

class Prefs1Listener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final Prefs1Fragment fragment;

	Prefs1Listener(final Prefs1Fragment parent) {
		fragment = parent;
	}

	private void cancelAlarm() {
		AlarmHelper.cancelAlarm(fragment.context, Integer.valueOf(fragment.getPreferenceManager().getSharedPreferencesName()));
	}
	
	/**
	 * TimeUnit conversions truncate, so the delay splits into whole days, hours and minutes with
	 * seconds dropped. A delay of 3,725,000 ms gives 0 days, 1 hour and 2 minutes.
	 */
	private void scheduleAlarm(final String time, final String every) {
		Calendar c = AlarmHelper.nextAlarmTime(fragment.context, time, every);
    	Calendar current = Calendar.getInstance();
    	long diffTime = c.getTimeInMillis() - current.getTimeInMillis();
    	int diffDays = (int) TimeUnit.MILLISECONDS.toDays(diffTime);
    	int diffHours = (int) TimeUnit.MILLISECONDS.toHours(diffTime - diffDays*24*60*60*1000);
    	int diffMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(diffTime - diffDays*24*60*60*1000 - diffHours*60*60*1000);
		long timeToAlarm = c.getTimeInMillis() - current.getTimeInMillis();

		// toast to show how much left until alarm goes off
		AlarmHelper.showRemainingToast(fragment.context, diffDays, diffHours, diffMinutes);
		AlarmHelper.scheduleAlarm(fragment.context, timeToAlarm, Integer.valueOf(fragment.getPreferenceManager().getSharedPreferencesName()));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ( key.equals("alarm_on_key") ) {
			boolean active = sharedPreferences.getBoolean(key, false);
			if ( active ) {
				String time = sharedPreferences.getString("time_preference_key", "");
				String every = sharedPreferences.getString("repeat_key", "");
				// The one-shot label becomes an empty repeat string and the everyday summary
				// becomes the all-days string. Any other value is scheduled as stored.
				if (every.equals(fragment.context.getResources().getString(R.string.repeat_one_shot))) {
					every = "";
				} else if ( every.equals(fragment.context.getResources().getString(R.string.repeat_summary_all)) ) {
					every = fragment.context.getResources().getString(R.string.repeat_summary_all_days);
				}
				scheduleAlarm(time, every);
			} else {
				cancelAlarm();
			}
		} else if ( key.equals("time_preference_key") ) {
			TimePreference timePref;
			String value = sharedPreferences.getString(key, "");
			timePref = (TimePreference) fragment.findPreference(key);
			String paddedTime = fragment.padTime(value);
			String timeToDisplay = paddedTime;
			if (!DateFormat.is24HourFormat(fragment.context)) {
				timeToDisplay = AlarmHelper.to12HourFormat(paddedTime);
			}
			if (timePref != null) {
				timePref.setSummary(timeToDisplay);
			}

			// rearm time if allowed
			if ( sharedPreferences.getBoolean("alarm_on_key", false)) {				
				cancelAlarm();
				// Defaulting to the one-shot label means an unset repeat value also becomes an
				// empty string.
				String every = sharedPreferences.getString("repeat_key", fragment.context.getResources().getString(R.string.repeat_one_shot));
				if (every.equals(fragment.context.getResources().getString(R.string.repeat_one_shot))) {
					every = "";
				} else if ( every.equals(fragment.context.getResources().getString(R.string.repeat_summary_all)) ) {
					every = fragment.context.getResources().getString(R.string.repeat_summary_all_days);
				}
				scheduleAlarm(paddedTime, every);
			}
		} else if ( key.equals("repeat_key") ) {
			ListPreferenceMultiSelect listPref;
			String selectedValue = sharedPreferences.getString(key, "");				
			listPref = (ListPreferenceMultiSelect) fragment.findPreference(key);
			if (listPref != null) {
				// The everyday label is swapped for the all-days string only when the preference
				// is found. An empty value is already the one-shot form, so rescheduling needs
				// just the one-shot check.
				if (selectedValue.equals("")) {
					listPref.setSummary(fragment.context.getResources().getString(R.string.repeat_one_shot));
				} else if (selectedValue.equals(fragment.context.getResources().getString(R.string.repeat_summary_all))) {
					listPref.setSummary(fragment.context.getResources().getString(R.string.repeat_summary_all));
					selectedValue = fragment.context.getResources().getString(R.string.repeat_summary_all_days);
				} else
					listPref.setSummary(selectedValue);
			}

			// rearm time if allowed
			if ( sharedPreferences.getBoolean("alarm_on_key", false)) {
				cancelAlarm();
				String time = sharedPreferences.getString("time_preference_key", "");
				if (selectedValue.equals(fragment.context.getResources().getString(R.string.repeat_one_shot))) {
					selectedValue = "";
				}
				scheduleAlarm(time, selectedValue);
			}
		} else if ( key.equals("ringtone_key") ) {
			RingtonePreference ringtonePref;
			String ringtoneValue = "";
			try {
				ringtoneValue = sharedPreferences.getString(key, "");
				ringtonePref = (RingtonePreference) fragment.findPreference(key);
				// Any failure parsing, looking up or titling the ringtone, including a null
				// Ringtone, leaves the summary unchanged. A "1" gets no special handling here.
				Uri ringtoneUri = Uri.parse(ringtoneValue);
				Ringtone ringtone = RingtoneManager.getRingtone(fragment.context, ringtoneUri);
				ringtoneValue = ringtone.getTitle(fragment.context);
			} catch (Throwable t) {
				ringtonePref = null;
			}
			if (ringtonePref != null) {
				ringtonePref.setSummary(ringtoneValue);
			}
		} else if ( key.equals("alarm_name_key") ) {
			EditTextPreference namePref;
			String value = sharedPreferences.getString(key, "");
			namePref = (EditTextPreference) fragment.findPreference(key);
			if (namePref != null) {
				namePref.setSummary(value);
			}
		}
	}}
