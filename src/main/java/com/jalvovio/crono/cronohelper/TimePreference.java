package com.jalvovio.crono.cronohelper;

import android.content.Context;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

/**
 * Alarm time picked in a TimePicker dialog and stored as a 24-hour "H:M" string, e.g. "7:5";
 * "08:00" is used while nothing is stored.
 */
public class TimePreference extends DialogPreference {
	private TimePicker picker;

	public TimePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateDialogView() {
		picker = new TimePicker(getContext());
		// Only the picker's display follows the device setting; the stored value is 24-hour either
		// way.
		picker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
		return picker;
	}

	/**
	 * Shows the stored time in the picker.
	 */
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// "7:5" gives hour 7 and minute 5; both parts must be plain integers.
		String[] time = getPersistedString("08:00").split(":");
		picker.setCurrentHour(Integer.valueOf(time[0]));
		picker.setCurrentMinute(Integer.valueOf(time[1]));
	}

	/**
	 * Persisting the new value lets the SharedPreferences change listener update the summary and
	 * the alarm.
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// Clearing focus commits digits still being typed into the picker before they are
			// read.
			picker.clearFocus();
			// No zero padding: 7:05 is stored as "7:5", with the hour 0 to 23.
			String time = picker.getCurrentHour() + ":" + picker.getCurrentMinute();
			if (callChangeListener(time)) {
				persistString(time);
			}
		}
	}
}
