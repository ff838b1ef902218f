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
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovio.crono.activities.AlarmRinging;
import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.fragments.Alarms;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(CronoTestRunner.class)
public class AlarmTest
{
	private static final String TONE = "content://media/internal/audio/media/7";

	private ShadowMediaPlayer player;

	@Before
	public void setUp()
	{
		ShadowSettings.set24HourTimeFormat(true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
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
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private static SharedPreferences prefs(int id)
	{
		return app().getSharedPreferences(String.valueOf(id), 0);
	}

	/** Fires the alarm's pending intent and builds the ringing screen MyAlarmReceiver starts. */
	private static AlarmRinging ring(ScheduledAlarm alarm)
	{
		app().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
		TestSupport.idle();
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(AlarmRinging.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(AlarmRinging.class, started).setup().get();
	}

	/** The ringing screen's button with this text (its buttons have no ids). */
	private static View button(AlarmRinging ringing, int text)
	{
		ArrayList<View> found = new ArrayList<>();
		ringing.getWindow().getDecorView().findViewsWithText(found, ringing.getString(text), View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	@Test
	public void addedAlarmTurnedOnRingsWithItsSettingsAndOneShotTurnsOff()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment", 2)).setup().get();
		TestSupport.idle();
		Alarms page = (Alarms) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
		page.getView().findViewById(R.id.alarms_add).performClick();
		TestSupport.idle();
		ListView list = (ListView) page.getView().findViewById(R.id.alarms_list);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals(1, list.getChildCount());
		assertEquals("08:00", ((TextView) list.getChildAt(0).findViewById(R.id.alarm_list_time)).getText().toString());
		int id = (Integer) list.getAdapter().getItem(0);
		assertEquals(1, id);
		prefs(id).edit().putString("alarm_name_key", "Wake").putString("time_preference_key", "6:30").putString("ringtone_key", TONE).commit();

		list.getChildAt(0).findViewById(R.id.alarm_list_checkbox).performClick();
		assertTrue(prefs(id).getBoolean("alarm_on_key", false));
		assertEquals(1, scheduled().size());
		ScheduledAlarm alarm = scheduled().get(0);
		assertEquals(AlarmHelper.nextAlarmTime(app(), "6:30", "").getTimeInMillis(), alarm.triggerAtTime, 1000);

		AlarmRinging ringing = ring(alarm);
		assertEquals("Wake", ((TextView) ringing.findViewById(R.id.alarm_name)).getText().toString());
		assertEquals(DataSource.toDataSource(app(), Uri.parse(TONE)), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertFalse(prefs(id).getBoolean("alarm_on_key", true));

		button(ringing, R.string.alarm_dismiss).performClick();
		assertTrue(ringing.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertFalse(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertTrue(scheduled().isEmpty());
	}
}
