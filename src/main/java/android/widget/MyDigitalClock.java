package android.widget;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Shows the current time of one time zone, refreshed on every time tick while attached.
 */
public class MyDigitalClock extends TextView {

	private TimeZone timeZone = TimeZone.getDefault();
	private boolean is24Hour;
	private DigitalClockTickReceiver tickReceiver;

	public MyDigitalClock(Context context) {
		super(context);
		// Starts from the device's 12/24-hour setting; set24HourFormat overrides it.
		is24Hour = DateFormat.is24HourFormat(context);
	}

	public MyDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		is24Hour = DateFormat.is24HourFormat(context);
	}

	/**
	 * Selects the zone by its index in TimeZone.getAvailableIDs().
	 */
	public void setTimeZone(int index) {
		// An index outside getAvailableIDs() throws ArrayIndexOutOfBoundsException and leaves the
		// zone as it was.
		timeZone = TimeZone.getTimeZone(TimeZone.getAvailableIDs()[index]);
		updateTime();
	}

	public void set24HourFormat(boolean format24) {
		is24Hour = format24;
		updateTime();
	}

	/**
	 * Sets the text to the current time in the clock's zone, "HH:mm" or "h:mm a".
	 */
	void updateTime() {
		// Built on each call so the current flag and zone apply; 13:05 shows as "13:05" or "1:05
		// PM".
		SimpleDateFormat format = new SimpleDateFormat(is24Hour ? "HH:mm" : "h:mm a");
		format.setTimeZone(timeZone);
		setText(format.format(new Date()));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		tickReceiver = new DigitalClockTickReceiver(this);
		getContext().registerReceiver(tickReceiver, filter);
		// Set at once because the first time tick can be up to a minute away.
		updateTime();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the registration in onAttachedToWindow.
		getContext().unregisterReceiver(tickReceiver);
		tickReceiver = null;
	}
}
