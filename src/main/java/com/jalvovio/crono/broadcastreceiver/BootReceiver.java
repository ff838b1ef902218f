package com.jalvovio.crono.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.jalvovio.crono.R;
import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.database.DatabaseManager;

import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

/**
 * Upon startup of the device the alarm received from this 
 * broadcaster reschedules all the alarms that have been set.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {

		// The database and settings are shared static instances, so every receiver and screen sees
		// the same alarm list.
		DatabaseManager db = AlarmHelper.getDatabase(context);
		Vector alarmPositions = db.getAlarmPositions();

		// reschedule all the alarms if they are active
		for (int i = 0; i < alarmPositions.size(); i++) {

			SharedPreferences mSharedPreferences;
			// Each alarm keeps its own preferences file, named after its position number.
			mSharedPreferences = context.getSharedPreferences(String.valueOf(alarmPositions
					.get(i)), Context.MODE_PRIVATE);

			boolean mCheckBoxValue = mSharedPreferences.getBoolean("alarm_on_key", false);

			if (mCheckBoxValue) {
				// if this alarm was enabled
				String timePreferenceText = mSharedPreferences.getString("time_preference_key", "08:00");
				// The stored repeat text must be turned into day names that nextAlarmTime can
				// match before it is used.
				String mRepeat = getRepeatText(context, mSharedPreferences);
				Calendar mTimeToSet = AlarmHelper.nextAlarmTime(context, timePreferenceText, mRepeat);

				// this is the time in milliseconds to set the alarm
				Calendar mCalendar = Calendar.getInstance();
				// This is a delay relative to now, because scheduleAlarm adds it to the current
				// time again.
				Long mTimeToAlarm = mTimeToSet.getTimeInMillis() - mCalendar.getTimeInMillis();

				// Cancel the previous alarm, so there isn't more than one
				AlarmHelper.cancelAlarm(context, (Integer) alarmPositions.get(i));
				// after previous alarm is canceled, set the new one
				AlarmHelper.scheduleAlarm(context, mTimeToAlarm, (Integer) alarmPositions.get(i));
			}
		}

	}

	/**
	 * get the repeat text of the alarm in the language of the device
	 * @param context
	 * @param mSharedPreferences preferences of the alarm
	 * @return the repeat text to use for scheduling
	 */
	private String getRepeatText(Context context, SharedPreferences mSharedPreferences) {


		// An empty repeat text means a one-shot alarm to nextAlarmTime, so this default also makes
		// a missing key a one-shot alarm.
		String noRepeat = "";
		
		// the repeat text is stored in the language from the settings,
		// but the alarm must be set using the day names of the device locale
		String mLang = Locale.getDefault().getLanguage();
		String refreshLanguage = AlarmHelper.getSettings(context).getLanguage();

		// get repeat text from sharedPreferences
		String mRepeatText = mSharedPreferences.getString("repeat_key", noRepeat);

		// Only when the device language differs from the language in the settings do the day names
		// need translating.
		if (!mLang.equals(refreshLanguage)) {
			// switch the resources temporarily to the language from the settings

			String locale = refreshLanguage;

			Resources res = context.getResources();
			AssetManager am = res.getAssets();
			DisplayMetrics dm = new DisplayMetrics();
			Locale currentLanguage = new Locale(locale);
			// This changes the process-wide default locale, and each branch below sets it back to
			// mLang.
			Locale.setDefault(currentLanguage);
			Configuration config = new Configuration(res.getConfiguration());
			config.locale = currentLanguage;
			// Constructing a Resources with this configuration also updates the shared
			// configuration of the asset manager, so context.getResources() below returns strings
			// in the settings language.
			new Resources(am, dm, config);

			// A one-shot summary becomes the empty string that nextAlarmTime treats as "no repeat
			// days".
			if (mRepeatText.equals(context.getResources().getString(R.string.repeat_one_shot))) {
				mRepeatText = noRepeat;
				// and restore the language
				locale = mLang;

				currentLanguage = new Locale(locale);
				Locale.setDefault(currentLanguage);
				config = new Configuration(res.getConfiguration());
				config.locale = currentLanguage;
				new Resources(am, dm, config);

			} else if (mRepeatText.equals(context.getResources().getString(
					R.string.repeat_summary_all))) {
				// and restore the language
				locale = mLang;

				currentLanguage = new Locale(locale);
				Locale.setDefault(currentLanguage);
				config = new Configuration(res.getConfiguration());
				config.locale = currentLanguage;
				new Resources(am, dm, config);

				// This is read after the locale is restored, so the all-days text comes in the
				// device language.
				mRepeatText = context.getResources().getString(
						R.string.repeat_summary_all_days);
			} else {

				// for example, Monday is a different string in different
				// languages, so change from the repeat language to default
				// language

				String mon = context.getResources().getString(R.string.mon);
				// The day names are read while the settings language is active, so they match the
				// stored text.
				String tue = context.getResources().getString(R.string.tue);
				String wed = context.getResources().getString(R.string.wed);
				String thu = context.getResources().getString(R.string.thu);
				String fri = context.getResources().getString(R.string.fri);
				String sat = context.getResources().getString(R.string.sat);
				String sun = context.getResources().getString(R.string.sun);

				// and restore the language
				locale = mLang;

				currentLanguage = new Locale(locale);
				Locale.setDefault(currentLanguage);
				config = new Configuration(res.getConfiguration());
				config.locale = currentLanguage;
				new Resources(am, dm, config);

				// replaceAll treats the first argument as a regular expression, so a day name
				// holding regex metacharacters would not match literally.
				mRepeatText = mRepeatText.replaceAll(mon,
						context.getResources().getString(R.string.mon));
				mRepeatText = mRepeatText.replaceAll(tue,
						context.getResources().getString(R.string.tue));
				mRepeatText = mRepeatText.replaceAll(wed,
						context.getResources().getString(R.string.wed));
				mRepeatText = mRepeatText.replaceAll(thu,
						context.getResources().getString(R.string.thu));
				mRepeatText = mRepeatText.replaceAll(fri,
						context.getResources().getString(R.string.fri));
				mRepeatText = mRepeatText.replaceAll(sat,
						context.getResources().getString(R.string.sat));
				mRepeatText = mRepeatText.replaceAll(sun,
						context.getResources().getString(R.string.sun));

			}
		} else {
			// same language, only the special summaries need to be converted
			if (mRepeatText.equals(context.getResources().getString(R.string.repeat_one_shot))) {
				// In the same language only the two special summaries need mapping: one-shot
				// becomes empty, and "all" becomes the full day list.
				mRepeatText = noRepeat;
			} else if (mRepeatText.equals(context.getResources().getString(R.string.repeat_summary_all))) {
				mRepeatText = context.getResources().getString(R.string.repeat_summary_all_days);
			}
		}

		
		// The result is either empty or a ", "-separated list of device-language day names.
		return mRepeatText;
	}
	
	


}
