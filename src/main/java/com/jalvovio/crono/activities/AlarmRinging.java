package com.jalvovio.crono.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.MyDigitalClock;
import android.widget.TextView;

import com.jalvovio.crono.R;
import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.cronohelper.WakeLockHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;

/**
 * Full screen alarm that plays the sound, optionally vibrates, ramps volume, and can require a
 * shake or math answer to stop.
 */
public class AlarmRinging extends Activity {
	private SensorManager sensorManager;
	private MediaPlayer mediaPlayer;
	private boolean vibrationEnabled;
	private boolean gradualSoundEnabled;
	private boolean sensorEnabled;
	private boolean mathEnabled;
	private Vibrator vibrator;
	private Timer gradualTimer;
	private Timer alarmTimer;
	private NotificationManager notificationManager;
	private String repeat;
	private String timeRepeat;
	private Ringtone ringtone;
	float lastX = -1;
	float lastY = -1;
	float lastZ = -1;
	long lastShakeMillis;
	long lastMovementMillis;
	long lastSampleMillis;
	int movementCount = 0;
	int gradualStep = 1;
	int mathOperand1;
	int mathOperand2;
	int mathOperator;
	private SharedPreferences preferences = null;
	AudioManager audioManager;
	private int originalVolume;
	private int alarmNumber = -1;
	private int timeZoneIndex = 0;
	private boolean oneShot = false;
	boolean mathSolved = false;
	com.google.a.a.a.h tracker;
	private final SensorEventListener sensorListener = new ShakeListener(this);

	/**
	 * Checks which alarm and stored preferences are needed and start the alarm.
	 */
	private void startAlarm() {
		Intent intent = getIntent();
		if (intent != null) {
			alarmNumber = intent.getIntExtra("AlarmNumber", -1);
		}
		// Preferences are per alarm, in a file named by the alarm number; no number means defaults
		// only.
		if (alarmNumber != -1) {
			preferences = getSharedPreferences(String.valueOf(alarmNumber), Context.MODE_PRIVATE);
		}
		try {
			// Order matters: the player must exist before setRingtone, and sensorEnabled is set
			// before setupMath reads it.
			if (preferences != null) {
				showNotification();
				setupPlayer();
				setRingtone(preferences.getString("ringtone_key", "1"));
				loadRepeat();
				loadTimeRepeat();
				setupSensor();
				setupMath();
				startGradualSound();
				startVibration();
			} else {
				setupPlayer();
				setRingtone("1");
			}
			scheduleTimeout();
			// If setRingtone fell back to a Ringtone, prepare fails here and that is caught below,
			// leaving the fallback playing; a tone that cannot be read starts the fallback there.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			playFallbackRingtone();
		}
	}

	/**
	 * Sets the player's data source to the ringtone that the user has set in
	 * the preferences. Otherwise, the default alarm ringtone is used.
	 * 
	 * @param key
	 *            Key for the user selected ringtone key saved in preference.
	 */
	private void setRingtone(String key) {
		try {
			Uri uri;
			// "1" is the stored value for the system default alarm tone; anything else is a URI.
			if (key.equals("1")) {
				uri = RingtoneManager.getActualDefaultRingtoneUri(this,
						RingtoneManager.TYPE_ALARM);
			} else {
				uri = Uri.parse(key);
			}
			// With no default alarm tone set, the default ringtone is used instead.
			if (uri == null) {
				uri = RingtoneManager.getActualDefaultRingtoneUri(this,
						RingtoneManager.TYPE_RINGTONE);
			}
			mediaPlayer.setDataSource(this, uri);
		} catch (Throwable ex) {
			playFallbackRingtone();
		}
	}

	/**
	 * Calculates the remaining times for the next alarm and shows the toast.
	 * 
	 * @param alarmTime
	 *            A {@link String} representing the alarm time on HH:mm format.
	 * @param days
	 *            A {@link String} representing the days of the week for the
	 *            repeat alarm.
	 */
	private void scheduleNextAlarm(String alarmTime, String days) {
		Calendar nextAlarm = AlarmHelper.nextAlarmTime(this, alarmTime, days);
		Calendar current = Calendar.getInstance();
		long difference = nextAlarm.getTimeInMillis()
				- current.getTimeInMillis();
		// Split with integer division; for example 90,061,000 ms gives 1 day, 1 hour, 1 minute.
		int days1 = (int) (difference / (1000 * 60 * 60 * 24));
		int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days1)) / (1000 * 60 * 60));
		int min = (int) (difference - (1000 * 60 * 60 * 24 * days1) - (1000 * 60
				* 60 * hours))
				/ (1000 * 60);
		long millis = nextAlarm.getTimeInMillis() - current.getTimeInMillis();
		AlarmHelper.showRemainingToast(this, days1, hours, min);
		AlarmHelper.scheduleAlarm(this, millis, this.alarmNumber);
	}

	/**
	 * Prepares that notification that will be associated to the currently
	 * ringing alarm.
	 */
	@SuppressLint("NewApi")
	private void showNotification() {
		Intent in = new Intent(this, AlarmRinging.class);
		in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(this, 0, in, 0);
		Notification notif;
		// Builds the notification with the API available on each platform level; the id 999999 is
		// cancelled again in stopAlarm.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			notif = new Notification(R.drawable.icon, "Countdown",
					System.currentTimeMillis());
			notif.setLatestEventInfo(this, getResources().getString(
					R.string.alarm_title), getResources().getString(
					R.string.alarm_notification_message), pi);
			notif.ledARGB = Color.RED;
			notif.ledOnMS = 150;
			notif.ledOffMS = 150;
			notif.flags |= Notification.FLAG_SHOW_LIGHTS;
			notif.flags |= Notification.FLAG_AUTO_CANCEL;
			notif.sound = null;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			Notification.Builder builder = new Notification.Builder(this);
			builder.setSmallIcon(R.drawable.icon);
			builder.setContentText(getResources().getString(
					R.string.alarm_notification_message));
			builder.setContentTitle(getResources().getString(
					R.string.alarm_title));
			builder.setWhen(System.currentTimeMillis());
			builder.setLights(Color.RED, 200, 200);
			builder.setSound(null);
			builder.setAutoCancel(true);
			builder.setContentIntent(pi);
			notif = builder.getNotification();
		} else {
			Notification.Builder builder = new Notification.Builder(this);
			builder.setSmallIcon(R.drawable.icon);
			builder.setContentText(getResources().getString(
					R.string.alarm_notification_message));
			builder.setContentTitle(getResources().getString(
					R.string.alarm_title));
			builder.setWhen(System.currentTimeMillis());
			builder.setLights(Color.RED, 200, 200);
			builder.setSound(null);
			builder.setAutoCancel(true);
			builder.setContentIntent(pi);
			notif = builder.build();
		}
		notificationManager.notify(999999, notif);
	}

	/**
	 * Prepares the alarm sound volume level. The volume is set to percentage
	 * saved on preferences, not the device volume level.
	 */
	private void setupPlayer() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Saved so onStop can restore the user's alarm volume.
		originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		// The alarm stream is set on a 0 to 7 scale; 50 percent gives 3, and anything rounding to
		// 0 becomes 1 so it is never silent.
		int percent = 7;
		int percentPref = AlarmHelper.getSettings(this).getAlarmVolumePercent();
		percent = (percent * percentPref) / 100;
		if (percent == 0) {
			percent = 1;
		}
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, percent, 0);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.reset();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
		mediaPlayer.setLooping(true);
		String value = preferences != null ? preferences.getString(
				"alarm_name_key", null) : null;
		if (value != null) {
			TextView tv = (TextView) findViewById(R.id.alarm_name);
			Typeface tf = Typeface.createFromAsset(getAssets(),
					"fonts/Roboto-Light.ttf");
			tv.setVisibility(View.VISIBLE);
			tv.setTypeface(tf);
			tv.setText(value);
		}
	}

	/**
	 * Fallback to default ringtone type when the normal methods get exceptions.
	 */
	private void playFallbackRingtone() {
		try {
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			ringtone = RingtoneManager.getRingtone(this, notification);
			if (ringtone != null) {
				ringtone.play();
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Sets the timer for 10 minutes.
	 */
	private void scheduleTimeout() {
		alarmTimer = new Timer();
		// The alarm stops itself after 10 minutes if nobody responds.
		alarmTimer.schedule(new AlarmTimeoutTask(this), 600000); // 10 min
	}

	/**
	 * Starts the alarm vibration. This method checks if the user has set that
	 * in the app settings.
	 */
	private void startVibration() {
		vibrationEnabled = preferences.getBoolean("vibration_key", false);
		if (vibrationEnabled) {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrate 200 ms, pause 500 ms, repeating from index 0 until cancelled.
			long[] pattern = { 0, 200, 500 };
			vibrator.vibrate(pattern, 0);
		}

	}

	/**
	 * Sets the timer for the gradual volume increase. This method checks if the
	 * user has set that in the app settings.
	 */
	private void startGradualSound() {
		gradualSoundEnabled = preferences.getBoolean("gradual_sound_key", false);
		if (gradualSoundEnabled) {
			gradualTimer = new Timer();
			// Runs at once and then every 10 seconds, raising volume one step each time.
			gradualTimer.schedule(new VolumeRampTask(this), 0, 10000);
		}
	}

	/**
	 * Sets an easy-medium math operation that the user has to solve to stop the
	 * alarm. This method checks if the user has set that in the app settings.
	 */
	private void setupMath() {
		mathEnabled = preferences.getBoolean("math_key", false);
		if (mathEnabled) {
			final EditText editText = (EditText) findViewById(R.id.alarm_math_edit);
			editText.setVisibility(View.VISIBLE);
			TextView mathTextView = (TextView) findViewById(R.id.alarm_math_text);
			mathTextView.setVisibility(View.VISIBLE);
			// Math overrides shake: the shake listener is dropped so only a right answer stops the
			// alarm.
			if (sensorEnabled) {
				sensorManager.unregisterListener(sensorListener);
			}
			Random ran = new Random();
			// First operand is 21 to 69; second is 1 to half of the first, so subtraction stays
			// positive.
			mathOperand1 = ran.nextInt(49) + 21;
			mathOperand2 = ran.nextInt(mathOperand1 / 2) + 1;
			mathOperator = ran.nextInt(2);
			switch (mathOperator) {
			case 0: // addition
				mathTextView.setText(getResources().getString(
						R.string.alarm_math_text)
						+ " "
						+ mathOperand1
						+ " + "
						+ mathOperand2);
				break;
			case 1: // subtraction
				mathTextView.setText(getResources().getString(
						R.string.alarm_math_text)
						+ " "
						+ mathOperand1
						+ " - "
						+ mathOperand2);
				break;
			}
			editText.setOnEditorActionListener(new MathAnswerListener(this,
					editText, mathTextView));
		}
	}

	/**
	 * Checks if there is a time repeat setting for later alarms.
	 */
	private void loadTimeRepeat() {
		timeRepeat = preferences.getString("time_repeat_key", "");

	}

	/**
	 * Sets shake listener for detecting when the user wants to stop the alarm
	 * by moving the device.
	 */
	private void setupSensor() {
		sensorEnabled = preferences.getBoolean("sensor_key", false);
		if (sensorEnabled) {
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			sensorManager.registerListener(sensorListener, sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);

		}

	}

	/**
	 * Sets the repeat for the ringing alarm or a default one shot (no repeat
	 * alarm)
	 */
	private void loadRepeat() {
		repeat = preferences.getString("repeat_key", "");
		if (repeat.equals(getResources()
				.getString(R.string.repeat_one_shot))) {
			// One shot stored as text is normalized to empty, meaning no repeat.
			repeat = "";
		}
		String timePreference = preferences.getString("time_preference_key", "");
		if (!repeat.equals("")) {
			// A repeating alarm schedules its next occurrence as soon as it starts ringing.
			scheduleNextAlarm(timePreference, repeat);
		} else {
			// A one shot alarm is switched off in its preferences and cancelled when stopped.
			oneShot = true;
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("alarm_on_key", false);
			editor.commit();
		}
	}

	/**
	 * Stops the started alarm.
	 */
	final void stopAlarm() {
		if (vibrator != null) {
			vibrator.cancel();
		}
		if (sensorEnabled) {
			sensorManager.unregisterListener(sensorListener);
		}
		if (gradualSoundEnabled) {
			// gradualTimer exists only when gradualSoundEnabled is true, so this guard keeps it
			// non-null.
			gradualTimer.cancel();
			gradualStep = 1;
		}
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			} catch (Exception ex) {
				Log.e("MediaPlayer", "mp.stop() error " + ex.toString());
			}
		}
		if (alarmTimer != null) {
			alarmTimer.cancel();
			alarmTimer = null;
		}
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
		if (oneShot) {
			disableAlarm();
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		notificationManager.cancel(999999);
	}

	/**
	 * Disables the alarm from the alarm preferences.
	 */
	private void disableAlarm() {
		AlarmHelper.cancelAlarm(this, alarmNumber);
	}

	/**
	 * Action assigned to the user pressing the "Dismiss alarm" button.
	 * 
	 * @param v
	 *            The current view that was clicked
	 */

	public void cancelPressed(View v) {
		boolean stop = false;
		// Without math, or once solved, dismiss stops at once; a wrong answer clears the field and
		// keeps ringing.
		if (mathEnabled && !mathSolved) {
			EditText editText = (EditText) findViewById(R.id.alarm_math_edit);
			TextView mathTextView = (TextView) findViewById(R.id.alarm_math_text);
			int mathResult = 0;
			switch (mathOperator) {
			case 0:
				mathResult = mathOperand1 + mathOperand2;
				break;
			case 1:
				mathResult = mathOperand1 - mathOperand2;
				break;
			}
			if (editText.getText().toString().equals(String.valueOf(mathResult))) {
				editText.setVisibility(View.GONE);
				mathTextView.setVisibility(View.GONE);
				mathSolved = true;
				stop = true;
			} else {
				editText.setText("");
				editText.setHint(getResources().getString(
						R.string.alarm_math_wrong));
			}
		} else {
			stop = true;
		}

		if (stop) {
			stopAlarm();
			this.finish();
		}
	}

	/**
	 * Assigns the event to the user pressing the "BACK" soft key.
	 */
	@Override
	public void onBackPressed() {
		// Back counts as dismiss, so it also requires the math answer when enabled.
		cancelPressed(null);
	}

	/**
	 *
	 * Initialize the activity: prepare the screen routine (screen ON and KEEP
	 * device ON) and apply the setting for the theme color.
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (AlarmHelper.getSettings(this).isDarkTheme()) {
			this.setTheme(R.style.MyTheme);
		} else {
			this.setTheme(R.style.MyTheme_Light);
		}
		setContentView(R.layout.alarm_ringing);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		MyDigitalClock digitalClock = (MyDigitalClock) findViewById(R.id.digitalClock1);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
				&& !AlarmHelper.getSettings(this).isDarkTheme()) {
			digitalClock.setTextColor(getResources().getColor(R.color.white));
		}
		if (DateFormat.is24HourFormat(this)) {
			digitalClock.set24HourFormat(true);
		} else {
			digitalClock.set24HourFormat(false);
		}
		digitalClock.invalidate();
		Calendar calendar = Calendar.getInstance();
		TimeZone timeZone = calendar.getTimeZone();
		String timeZoneID = timeZone.getID();
		String[] zones = TimeZone.getAvailableIDs();
		// Finds the device zone's index among the available IDs, the index form setTimeZone
		// expects; 0 if not found.
		for (int i = 0; i < zones.length; i++) {
			if (zones[i].equals(timeZoneID)) {
				timeZoneIndex = i;
				break;
			}
		}
		digitalClock.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		digitalClock.setTimeZone(timeZoneIndex);
		startAlarm();
		if (AlarmHelper.getSettings(this).isAnalyticsEnabled()) {
			tracker = com.google.a.a.a.h
					.a();
			tracker.a("UA-00000000-0", this);
			tracker.a("AlarmRinging");
			tracker.b();
		}
	}

	/**
	 * Removes all resources created (Google Analytics).
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tracker != null && AlarmHelper.getSettings(this).isAnalyticsEnabled()) {
			tracker.d();
		}
	}

	/**
	 * Restarts the shake listener when the activity gets back to the foreground
	 * event, unless math has taken its place.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (sensorEnabled && !mathEnabled) {
			sensorManager.registerListener(sensorListener, sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * Resets the device volume to the before alarm was ringing when the activity
	 * gets hidden.
	 */
	@Override
	protected void onStop() {
		// Volume is restored and the wake lock released whenever the activity leaves the screen,
		// not only on dismiss.
		if (sensorEnabled) {
			sensorManager.unregisterListener(sensorListener);
		}
		if (audioManager != null) {
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
					originalVolume, 0);
		}
		WakeLockHelper.releaseWakeLock();
		super.onStop();
	}

	/**
	 * Assigned to the action of the user pressing the "POSTPONE alarm" button.
	 * When this button is pressed, the alarm that was ringing it is disabled
	 * and the next alarm for now + 5m (default) is set (unless a time repeat is
	 * set in the alarm preferences).
	 * 
	 * @param view
	 *            The current view that was clicked
	 */
	public void postponePressed(View view) {
		boolean stop = false;
		if (mathEnabled && !mathSolved) {
			EditText editText = (EditText) findViewById(R.id.alarm_math_edit);
			TextView mathTextView = (TextView) findViewById(R.id.alarm_math_text);
			int mathResult = 0;
			switch (mathOperator) {
			case 0:
				mathResult = mathOperand1 + mathOperand2;
				break;
			case 1:
				mathResult = mathOperand1 - mathOperand2;
				break;
			}
			if (editText.getText().toString().equals(String.valueOf(mathResult))) {
				editText.setVisibility(View.GONE);
				mathTextView.setVisibility(View.GONE);
				mathSolved = true;
				stop = true;
			} else {
				editText.setText("");
				editText.setHint(getResources().getString(
						R.string.alarm_math_wrong));
			}
		} else {
			stop = true;
		}

		if (stop) {
			// With math solved, cancelPressed now stops and finishes straight away.
			cancelPressed(null);
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MINUTE, timeRepeat != null && !timeRepeat.equals("0") && !timeRepeat.equals("") ? Integer.parseInt(timeRepeat) : 5);
			int day = calendar.get(Calendar.DAY_OF_WEEK);
			String daysOfWeek = "";
			// Limits the rescheduled alarm to the weekday name of the snooze time (tomorrow's past
			// midnight) as used by nextAlarmTime.
			switch (day) {
			case Calendar.SUNDAY:
				daysOfWeek = getResources().getString(R.string.sun);
				break;
			case Calendar.MONDAY:
				daysOfWeek = getResources().getString(R.string.mon);
				break;
			case Calendar.TUESDAY:
				daysOfWeek = getResources().getString(R.string.tue);
				break;
			case Calendar.WEDNESDAY:
				daysOfWeek = getResources().getString(R.string.wed);
				break;
			case Calendar.THURSDAY:
				daysOfWeek = getResources().getString(R.string.thu);
				break;
			case Calendar.FRIDAY:
				daysOfWeek = getResources().getString(R.string.fri);
				break;
			case Calendar.SATURDAY:
				daysOfWeek = getResources().getString(R.string.sat);
				break;
			}
			SimpleDateFormat pickedFormatOnScreen = new SimpleDateFormat(
					"HH:mm", Locale.getDefault());
			// Snooze uses the alarm's time repeat in minutes, or 5 minutes when unset or "0".
			if (timeRepeat != null && !timeRepeat.equals("0")
					&& !timeRepeat.equals("")) {
				long minutesFromNow = Long.valueOf(timeRepeat);
				long timeNow = System.currentTimeMillis();
				String later = pickedFormatOnScreen.format(new Date(timeNow
						+ (minutesFromNow * 60 * 1000)));
				// The one shot cancel runs before the snooze is scheduled under the same alarm
				// number.
				disableAlarm();
				scheduleNextAlarm(later, daysOfWeek);
			} else {
				long timeNow = System.currentTimeMillis();
				String later = pickedFormatOnScreen.format(new Date(timeNow
						+ (300 * 1000)));
				disableAlarm();
				scheduleNextAlarm(later, daysOfWeek);
			}
		}
	}
}
