/*
 * Robolectric tests that drive the alarm feature end to end: adding an alarm and switching it on
 * from the main list, the AlarmManager alarm that results, the ringing screen (sound, volume,
 * vibration, shake snooze, math challenge), rescheduling from the settings screens, and scheduling
 * after boot. Each alarm keeps its settings in a SharedPreferences file named by its id, and the
 * tests write those files directly to stand in for the settings screens. scheduled() reads the
 * shadow AlarmManager again on every call, so each assertion sees the state after the latest
 * action. TestSupport resets shared state after each test.
 */
package com.jalvovio.crono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovio.crono.activities.AlarmRinging;
import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.preferences.AlarmConfig;
import com.jalvovio.crono.preferences.AlarmConfigFragments;
import com.jalvovio.crono.preferences.Prefs1Fragment;
import com.jalvovio.crono.preferences.Prefs2Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(CronoTestRunner.class)
public class AlarmTest
{
	/**
	 * setUp makes TONE + "1" the default alarm tone, so it differs from TONE. When the player
	 * later holds TONE, the alarm's own ringtone_key was used, not the default.
	 */
	private static final String TONE = "content://media/internal/audio/media/7";

	private ShadowMediaPlayer player;

	@Before
	public void setUp()
	{
		// The 24-hour format makes times appear as "08:00" and not as a 12-hour text.
		ShadowSettings.set24HourTimeFormat(true);
		// Gives every data source an empty MediaInfo, so preparing a player on any ringtone URI
		// does not fail.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		RingtoneManager.setActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_ALARM, Uri.parse(TONE + "1"));
		// Keeps the shadow of the most recently created MediaPlayer so the tests can check its
		// source and state.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
	}

	@After
	public void tearDown() throws Exception
	{
		TestSupport.reset();
	}

	private static android.app.Application app()
	{
		return TestSupport.app();
	}

	private static List<ScheduledAlarm> scheduled()
	{
		// Returns a fresh list on each call; tests call it again after each action and do not keep
		// an old list.
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private static SharedPreferences prefs(int id)
	{
		// Mode 0 is a private preferences file whose name is the alarm id, e.g. "4" for alarm 4.
		return app().getSharedPreferences(String.valueOf(id), 0);
	}

	/** Fires the alarm's pending intent and builds the ringing screen MyAlarmReceiver starts. */
	private static AlarmRinging ring(ScheduledAlarm alarm)
	{
		// Broadcasts the intent held by the alarm's PendingIntent, as AlarmManager would when it
		// fires; idling lets the receiver run before the started activity is read.
		app().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
		TestSupport.idle();
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(AlarmRinging.class.getName(), started.getComponent().getClassName());
		// The screen is built from the captured intent, so it gets the same extras the receiver
		// put in it.
		return Robolectric.buildActivity(AlarmRinging.class, started).setup().get();
	}

	/** The alarm page's list, laid out so its rows exist. */
	private static ListView alarmList(MainActivity main)
	{
		TestSupport.idle();
		ListView list = (ListView) main.findViewById(R.id.alarms_list);
		list.measure(0, 0);
		// Measuring and laying out at a fixed 480x800 size makes the ListView create its row
		// views, so getChildAt works.
		list.layout(0, 0, 480, 800);
		return list;
	}

	private static long next(String time, String days)
	{
		// Computes the expected trigger time with the app's own helper; assertions compare it
		// within 1000 ms, because the expected time and the scheduled time are computed at
		// slightly different moments.
		return AlarmHelper.nextAlarmTime(app(), time, days).getTimeInMillis();
	}

	/** The ringing screen's button with this text (its buttons have no ids). */
	private static View button(AlarmRinging ringing, int text)
	{
		ArrayList<View> found = new ArrayList<>();
		ringing.getWindow().getDecorView().findViewsWithText(found, ringing.getString(text), View.FIND_VIEWS_WITH_TEXT);
		// Takes the first view with matching text; get(0) throws if the screen has no such button.
		return found.get(0);
	}

	@Test
	public void addedAlarmTurnedOnRingsWithItsSettingsAndOneShotTurnsOff()
	{
		// The "fragment" extra 2 opens MainActivity on the page that holds alarms_list.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment", 2)).setup().get();
		main.findViewById(R.id.alarms_add).performClick();
		ListView list = alarmList(main);
		assertEquals(1, list.getChildCount());
		assertEquals("08:00", ((TextView) list.getChildAt(0).findViewById(R.id.alarm_list_time)).getText().toString());
		// The list adapter's items are alarm ids, so this id also names the alarm's preferences
		// file.
		int id = (Integer) list.getAdapter().getItem(0);
		// commit writes synchronously, so the checkbox click below already reads the new name,
		// time and tone.
		prefs(id).edit().putString("alarm_name_key", "Wake").putString("time_preference_key", "6:30").putString("ringtone_key", TONE).commit();

		// Switching the alarm on stores alarm_on_key and schedules exactly one alarm at the next
		// 6:30; an empty day string means no repeat.
		list.getChildAt(0).findViewById(R.id.alarm_list_checkbox).performClick();
		assertTrue(prefs(id).getBoolean("alarm_on_key", false));
		assertEquals(1, scheduled().size());
		ScheduledAlarm alarm = scheduled().get(0);
		assertEquals(next("6:30", ""), alarm.triggerAtTime, 1000);

		AlarmRinging ringing = ring(alarm);
		assertEquals("Wake", ((TextView) ringing.findViewById(R.id.alarm_name)).getText().toString());
		assertEquals(DataSource.toDataSource(app(), Uri.parse(TONE)), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// A one-shot alarm turns itself off as soon as it rings.
		assertFalse(prefs(id).getBoolean("alarm_on_key", true));

		button(ringing, R.string.alarm_dismiss).performClick();
		assertTrue(ringing.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertFalse(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// After dismiss the player is released (END state), vibration stops, and a one-shot alarm
		// leaves nothing scheduled.
		assertTrue(scheduled().isEmpty());

		list.getChildAt(0).findViewById(R.id.alarm_list_delete).performClick();
		assertEquals(0, AlarmHelper.getDatabase(app()).getAlarmCount());
		assertEquals(0, list.getAdapter().getCount());
		// Its settings are reset as well.
		assertEquals("", prefs(id).getString("alarm_name_key", "none"));
		// The "none" defaults prove that the reset wrote the default values and did not simply
		// remove the keys.
		assertEquals("08:00", prefs(id).getString("time_preference_key", "none"));
	}

	/** Stores an alarm as its settings screens would and returns its ringing screen. */
	private static AlarmRinging alarm(int id, String time, String days, boolean on, boolean math)
	{
		// Inserts the database row first, then writes the settings. Snooze is "10" minutes, sensor
		// is on and vibration is off. The ringing screen is built directly with AlarmNumber,
		// bypassing the receiver.
		AlarmHelper.getDatabase(app()).insertAlarm(id);
		prefs(id).edit().putString("time_preference_key", time).putString("repeat_key", days)
				.putBoolean("alarm_on_key", on).putString("time_repeat_key", "10").putBoolean("sensor_key", true)
				.putBoolean("math_key", math).putBoolean("vibration_key", false).commit();
		return Robolectric.buildActivity(AlarmRinging.class, new Intent().putExtra("AlarmNumber", id)).setup().get();
	}

	private static Sensor accelerometer()
	{
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Registering the sensor with the shadow SensorManager lets the ringing screen find an
		// accelerometer; it must happen before alarm() builds that screen.
		shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		return accelerometer;
	}

	private static void shake(Sensor accelerometer) throws InterruptedException
	{
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		// Sends four x-axis readings alternating 0, 30, 0, 30 (i % 2 gives 0 or 1), 150 ms of real
		// time apart, about 600 ms in all.
		for (int i = 0; i < 4; i++)
		{
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 30 * (i % 2), 0, 0 }).build());
			Thread.sleep(150);
		}
	}

	@Test
	public void repeatingAlarmRingsAgainOnItsNextDayAndShakeSnoozesForItsMinutes() throws Exception
	{
		Sensor accelerometer = accelerometer();
		AlarmRinging ringing = alarm(3, "7:15", "Monday, Thursday", true, false);
		// Ringing a repeating alarm leaves one alarm scheduled for its next Monday or Thursday
		// 7:15; it also stays switched on.
		assertEquals(1, scheduled().size());
		assertEquals(next("7:15", "Monday, Thursday"), scheduled().get(0).triggerAtTime, 1000);
		assertTrue(prefs(3).getBoolean("alarm_on_key", false));

		shake(accelerometer);
		assertTrue(ringing.isFinishing());
		assertEquals(1, scheduled().size());
		long snooze = scheduled().get(0).triggerAtTime - System.currentTimeMillis();
		// The shake snoozes for time_repeat_key "10": the new trigger must fall in (9 min − 1 s,
		// 10 min] from now, i.e. between 539000 and 600000 ms.
		assertTrue(snooze > 9 * 60000 - 1000 && snooze <= 10 * 60000);
		// The snooze alarm carries the same alarm number, so it rings alarm 3 again.
		assertEquals(3, shadowOf(scheduled().get(0).operation).getSavedIntent().getIntExtra("AlarmNumber", -1));
	}

	/** Math takes the place of shake, which is also on: a shake leaves a half typed answer alone. */
	@Test
	public void mathAlarmKeepsRingingOnAWrongAnswerAndStopsOnTheRightOne() throws Exception
	{
		Sensor accelerometer = accelerometer();
		AlarmRinging ringing = alarm(2, "7:15", "", true, true);
		EditText answer = (EditText) ringing.findViewById(R.id.alarm_math_edit);
		answer.setText("1");
		shake(accelerometer);
		// With math on, the shake neither dismisses the alarm nor clears the partly typed answer.
		assertEquals("1", answer.getText().toString());
		TextView sum = (TextView) ringing.findViewById(R.id.alarm_math_text);
		String[] parts = sum.getText().toString().split(" ");
		// The sum's text is split on spaces; words two to four are operand, operator and operand.
		// For example "12", "-", "5" gives 7.
		int a = Integer.parseInt(parts[1]), b = Integer.parseInt(parts[3]);
		int result = parts[2].equals("+") ? a + b : a - b;

		// result + 1 is always wrong, so dismiss must keep the screen open and the player playing,
		// with the wrong-answer text as the hint.
		answer.setText(String.valueOf(result + 1));
		button(ringing, R.string.alarm_dismiss).performClick();
		assertFalse(ringing.isFinishing());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(ringing.getString(R.string.alarm_math_wrong), answer.getHint().toString());

		answer.setText(String.valueOf(result));
		answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The Done action with the right answer hides the sum; only then does dismiss finish the
		// screen and release the player.
		assertEquals(View.GONE, sum.getVisibility());
		button(ringing, R.string.alarm_dismiss).performClick();
		assertTrue(ringing.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void settingsScreensRescheduleAnActiveAlarmWhenTimeOrDaysChange()
	{
		AlarmHelper.getDatabase(app()).insertAlarm(4);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, and (d + 7) % 7 equals d % 7. Monday (2) picks
		// index 2 and Saturday (7) picks index 0 of days_values.
		String day = app().getResources().getStringArray(R.array.days_values)[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 7) % 7];
		prefs(4).edit().putString("time_preference_key", "08:00").putString("repeat_key", "One time").putBoolean("alarm_on_key", true).commit();
		ListView list = alarmList(Robolectric.buildActivity(MainActivity.class).setup().get());
		// The row click starts the settings screen; its intent is reused below, with
		// EXTRA_SHOW_FRAGMENT added, to open a specific settings page.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent started = shadowOf(app()).getNextStartedActivity();
		started.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, Prefs1Fragment.class.getName());
		PreferenceActivity config = Robolectric.buildActivity(AlarmConfigFragments.class, started).setup().get();
		TestSupport.idle();

		prefs(4).edit().putString("time_preference_key", "9:5").commit();
		assertEquals(1, scheduled().size());
		// Changing the stored time while the settings page is open replaces the alarm, so there is
		// still one; "9:5" is scheduled as 09:05.
		assertEquals(next("09:05", ""), scheduled().get(0).triggerAtTime, 1000);
		Prefs1Fragment page = (Prefs1Fragment) config.getFragmentManager().getFragments().get(0);
		// The summary shows the time with two-digit hours and minutes.
		assertEquals("09:05", page.findPreference("time_preference_key").getSummary().toString());
		((ListPreference) page.findPreference("repeat_key")).setValue(day);
		// Choosing a repeat day also reschedules, again to exactly one alarm, now on that day.
		assertEquals(1, scheduled().size());
		assertEquals(next("09:05", day), scheduled().get(0).triggerAtTime, 1000);
		assertEquals(day, page.findPreference("repeat_key").getSummary().toString());

		started.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, Prefs2Fragment.class.getName());
		PreferenceActivity extra = Robolectric.buildActivity(AlarmConfigFragments.class, started).setup().get();
		PreferenceFragment crazy = (PreferenceFragment) extra.getFragmentManager().getFragments().get(0);
		((CheckBoxPreference) crazy.findPreference("vibration_key")).setChecked(true);
		((CheckBoxPreference) crazy.findPreference("sensor_key")).setChecked(true);
		// Both checkboxes are set, yet vibration_key stays false in storage and on screen.
		assertFalse(prefs(4).getBoolean("vibration_key", true));
		assertFalse(((CheckBoxPreference) crazy.findPreference("vibration_key")).isChecked());

		// Opening AlarmConfig from the alarm list at position 0 must not stop later time changes
		// from rescheduling alarm 4 once.
		Robolectric.buildActivity(AlarmConfig.class, new Intent().putExtra("from", "alarm").putExtra("position", 0)).setup();
		prefs(4).edit().putString("time_preference_key", "21:40").commit();
		assertEquals(1, scheduled().size());
		assertEquals(next("21:40", day), scheduled().get(0).triggerAtTime, 1000);
	}

	@Test
	public void bootSchedulesEveryAlarmThatIsOn()
	{
		// Alarm 1 is on at 7:00 one time, alarm 2 is off at 7:00, alarm 3 is on at 22:30 every
		// day.
		for (int id = 1; id <= 3; id++)
		{
			AlarmHelper.getDatabase(app()).insertAlarm(id);
			prefs(id).edit().putString("time_preference_key", id == 3 ? "22:30" : "7:00")
					.putString("repeat_key", id == 3 ? "Every day" : "One time").putBoolean("alarm_on_key", id != 2).commit();
		}
		// setPackage limits the boot broadcast to this app's receivers; idling lets them run.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
		TestSupport.idle();

		assertEquals(2, scheduled().size());
		for (ScheduledAlarm alarm : scheduled())
		{
			int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra("AlarmNumber", -1);
			// The expected time for the every-day alarm uses the repeat_summary_all_days string as
			// its days, so the scheduled time must match that string's reading.
			long expected = id == 3 ? next("22:30", app().getString(R.string.repeat_summary_all_days)) : next("7:00", "");
			assertTrue(id == 1 || id == 3);
			assertEquals(expected, alarm.triggerAtTime, 1000);
		}
	}
}
