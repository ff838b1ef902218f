/*
 * Robolectric tests that drive the countdown page end to end: setting a time on ConfigCountdown,
 * start, pause, resume and clear from the page and the service notification, the timer list, the
 * recent countdowns list, and the two ways a countdown ends (TimerRinging or a notification).
 * Helpers tap views and then run pending service work with TestSupport. pass() lets real time
 * elapse and advances the main looper by the same amount, because the service and the page measure
 * end times against System.currentTimeMillis. Time checks use near() with tolerances, since the
 * test itself takes time to run.
 */
package com.jalvovio.crono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovio.crono.activities.ConfigCountdown;
import com.jalvovio.crono.activities.TimerRinging;
import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.cronohelper.TimerEntry;
import com.jalvovio.crono.fragments.Countdown;
import com.jalvovio.crono.services.MyCountDownService;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(CronoTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CountdownTest
{

	/**
	 * Replaced by every open(), including the second open after the page is destroyed.
	 */
	ActivityController<MainActivity> main;
	MainActivity activity;
	Countdown page;

	@After
	public void tearDown() throws Exception
	{
		TestSupport.reset();
	}

	private void open() throws Exception
	{
		// The "fragment" extra 1 opens MainActivity on the countdown page.
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment", 1)).setup();
		activity = main.get();
		TestSupport.idle();
		// Looks the page up by the tag a FragmentPagerAdapter gives its fragments,
		// "android:switcher:" plus pager id plus index.
		page = (Countdown) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		// The recent list gets its adapter only after loading; waiting here makes sure recent()
		// already has rows.
		TestSupport.waitFor(() -> recent().getAdapter() != null);
	}

	private ListView recent()
	{
		return (ListView) page.getView().findViewById(R.id.countdown_recent);
	}

	/** Taps a recent countdown and answers the dialog that asks first with the button given. */
	private void pick(int row, int button) throws Exception
	{
		ListView list = recent();
		// Clicks with a freshly built row view, the row index as position, and the adapter's id
		// for that row.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		// Clearing the shadow's dialogs means the next pick finds only the dialog its own click
		// opened.
		ShadowAlertDialog.reset();
		TestSupport.idle();
		TestSupport.runServices();
	}

	/** Sets 1 s, starts it and lets it run out. */
	private void runOut() throws Exception
	{
		open();
		setTime(0, 1);
		click(R.id.countdown_start);
		// 1300 ms for a 1 s countdown leaves 300 ms of margin before the page must read zero.
		pass(1300);
		assertEquals("0:00:00", shown());
	}

	/** Live java.util.Timer threads, such as TimerRinging's timeout. */
	private static long timeouts() throws InterruptedException
	{
		// The sleep gives a just-cancelled Timer thread time to end. java.util.Timer names its
		// threads "Timer-" plus a number, so the filter counts those threads.
		Thread.sleep(100);
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	private NotificationManager notifications()
	{
		return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void click(int id) throws Exception
	{
		page.getView().findViewById(id).performClick();
		// Running services right after the click makes the service handle the intent the click
		// sent before anything is asserted.
		TestSupport.runServices();
	}

	/** Sets a time on ConfigCountdown, opened by a tap on the time, and returns its result. */
	private void setTime(int minutes, int seconds)
	{
		page.getView().findViewById(R.id.countdown_time).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		ConfigCountdown config = Robolectric.buildActivity(ConfigCountdown.class, started).setup().get();
		((NumberPicker) config.findViewById(R.id.numberPicker_min)).setValue(minutes);
		((NumberPicker) config.findViewById(R.id.numberPicker_sec)).setValue(seconds);
		config.findViewById(R.id.button1).performClick();
		// Hands ConfigCountdown's result back as the reply to the captured intent, as if that
		// screen had returned it.
		shadowOf(activity).receiveResult(started, shadowOf(config).getResultCode(), shadowOf(config).getResultIntent());
	}

	private String shown()
	{
		String shown = "";
		for (int id : new int[] { R.id.time_hours, R.id.time_min, R.id.time_sec })
			shown += (shown.isEmpty() ? "" : ":") + ((TextView) page.getView().findViewById(id)).getText();
		return shown;
	}

	private static void near(long expected, long actual, long tolerance)
	{
		assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) <= tolerance);
	}

	/** Milliseconds in an "h:mm:ss" text. */
	private static long millis(String hms)
	{
		String[] p = hms.split(":");
		// "0:02:05" gives ((0·60 + 2)·60 + 5)·1000 = 125000 ms.
		return ((Long.parseLong(p[0]) * 60 + Long.parseLong(p[1])) * 60 + Long.parseLong(p[2])) * 1000;
	}

	private TimerEntry entry()
	{
		// Reads timer position "0" from the database each time, so every call sees the latest
		// saved state.
		return AlarmHelper.getDatabase(activity).getMultipleTimer("0");
	}

	private void pass(long millis) throws Exception
	{
		Thread.sleep(millis);
		// Sleeping moves the wall clock forward; idleFor then runs the main-looper tasks due
		// within the same span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void setStartPauseResumeClear() throws Exception
	{
		open();
		setTime(2, 5);
		assertEquals("0:02:05", shown());
		assertFalse(entry().isEnabled());
		// A set time is stored disabled, with the duration as its time left: 2 min 5 s is 125000
		// ms.
		assertEquals(125000, entry().getTimeMillis());

		click(R.id.countdown_start);
		MyCountDownService service = TestSupport.service(MyCountDownService.class);
		assertNotNull(service);
		assertTrue(entry().isEnabled());
		long end = entry().getTimeMillis();
		// Once started, the entry is enabled and its time is now the end time, about 125000 ms
		// from now.
		near(125000, end - System.currentTimeMillis(), 500);
		pass(1200);
		Notification ongoing = shadowOf(service).getLastForegroundNotification();
		// The ongoing notification's text shows the time left within 2 s, and the page shows it
		// within 1 s.
		near(end - System.currentTimeMillis(), millis(ongoing.extras.getString(Notification.EXTRA_TEXT)), 2000);
		assertNotNull(ongoing.getLargeIcon());
		near(end - System.currentTimeMillis(), millis(shown()), 1000);

		click(R.id.countdown_start);
		assertFalse(entry().isEnabled());
		long left = entry().getTimeMillis();
		near(end - System.currentTimeMillis(), left, 500);
		pass(600);
		// A paused entry stores its time left, which stays the same while time passes.
		assertEquals(left, entry().getTimeMillis());

		// The notification's resume action, then its pause action.
		shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();
		// The first notification action toggles: here it resumes (the end time is moved out by the
		// time left), then pauses again.
		TestSupport.runServices();
		assertTrue(entry().isEnabled());
		near(left, entry().getTimeMillis() - System.currentTimeMillis(), 500);
		shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();
		TestSupport.runServices();
		assertFalse(entry().isEnabled());
		click(R.id.countdown_start);
		assertTrue(entry().isEnabled());

		// Its stop action while the page is gone: the page comes back at zero, with nothing started.
		main.pause().stop().destroy();
		shadowOf(service).getLastForegroundNotification().actions[1].actionIntent.send();
		// With the page destroyed, the notification's stop action still reaches the service, so
		// the reopened page finds it gone.
		TestSupport.runServices();
		open();
		TestSupport.runServices();
		assertNull(TestSupport.service(MyCountDownService.class));
		assertEquals("0:00:00", shown());
		// A stopped entry with no time left shows zero and the start label, not resume.
		assertEquals(activity.getString(R.string.btn_start), ((TextView) page.getView().findViewById(R.id.countdown_start)).getText());
		setTime(2, 5);
		click(R.id.countdown_start);

		// The timers list opened from the page gives back the timer picked there.
		TimerEntry tea = new TimerEntry();
		tea.setName("Tea");
		// Adds a second timer at position 1 for the list test.
		AlarmHelper.getDatabase(activity).insertMultipleTimer(tea, 1);
		page.getView().findViewById(R.id.countdown_list).performClick();
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, list.getIntExtra("from", 0));
		// The list is told it was opened from the countdown page ("from" 1) and which timer is
		// current.
		assertEquals(0, list.getIntExtra("position", -1));
		shadowOf(activity).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("position", 1));
		assertEquals(1, Countdown.countdownId);
		// Picking position 1 loads that entry and puts its name in the action bar title.
		assertEquals("Tea", activity.getSupportActionBar().getTitle());
		shadowOf(activity).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("position", 0));
		TestSupport.runServices();
		// Switching back finds timer 0 still enabled, so opening the list did not end the running
		// countdown.
		assertTrue(entry().isEnabled());

		click(R.id.countdown_clear);
		assertNull(TestSupport.service(MyCountDownService.class));
		assertEquals("0:00:00", shown());
		assertFalse(entry().isEnabled());
		// Clear stops the service and resets the entry to disabled with 0 ms.
		assertEquals(0, entry().getTimeMillis());
	}

	@Test
	public void recentCountdownPickedWhileOneRunsAsksFirst() throws Exception
	{
		open();
		setTime(0, 30);
		setTime(1, 0);
		ListView list = recent();
		// Every confirmed time is also added to the recent list, so two settings give two rows.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		// Rows show h:mm:ss:ms; row 1 is the one-minute entry, so the 30 s entry is row 0.
		assertEquals("0:01:00:000", ((TextView) row.findViewById(R.id.countdown_list_text)).getText().toString());

		click(R.id.countdown_start);
		long end = entry().getTimeMillis();
		pick(0, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(entry().isEnabled());
		// Cancelling the dialog leaves a running countdown with the same end time.
		assertEquals(end, entry().getTimeMillis());

		// Cancel leaves a paused countdown as it was: resuming goes on from its time left.
		click(R.id.countdown_start);
		long left = entry().getTimeMillis();
		pick(0, AlertDialog.BUTTON_NEGATIVE);
		click(R.id.countdown_start);
		// Resuming after a cancelled pick counts down from the paused time left, within 500 ms.
		near(left, entry().getTimeMillis() - System.currentTimeMillis(), 500);

		// Confirm stops it and starts the picked one.
		pick(0, AlertDialog.BUTTON_POSITIVE);
		// Confirming leaves a service running, now counting down the picked 30 s.
		assertNotNull(TestSupport.service(MyCountDownService.class));
		assertTrue(entry().isEnabled());
		near(30000, entry().getTimeMillis() - System.currentTimeMillis(), 500);

		// Deleting through a row view built earlier still removes one entry from the adapter.
		row.findViewById(R.id.countdown_list_delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void endWithAlertOnOpensTimerRinging() throws Exception
	{
		AlarmHelper.getSettings(TestSupport.app()).setVolume(50);
		// A 60 s MediaInfo for the default ringtone lets the ringing screen's player prepare and
		// play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestSupport.app(), Settings.System.DEFAULT_RINGTONE_URI),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		runOut();
		Intent ring = shadowOf(TestSupport.app()).getNextStartedActivity();
		assertEquals(TimerRinging.class.getName(), ring.getComponent().getClassName());
		assertEquals(0, ring.getIntExtra("position", -1));
		// When the countdown ends, TimerRinging is started for timer 0 and a wake lock is held.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		AudioManager audio = (AudioManager) TestSupport.app().getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_ALARM);
		long timeouts = timeouts();
		ActivityController<TimerRinging> controller = Robolectric.buildActivity(TimerRinging.class, ring).setup();
		TimerRinging ringing = controller.get();
		assertEquals(activity.getString(R.string.default_name), ((TextView) ringing.findViewById(R.id.timer_name)).getText().toString());
		assertFalse(entry().isEnabled());
		assertEquals(0, entry().getTimeMillis());
		// With the volume setting at 50, the ringing screen sets the alarm stream to 3.
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		// mediaPlayer is private, so reflection reads it to check that playback started.
		java.lang.reflect.Field player = TimerRinging.class.getDeclaredField("mediaPlayer");
		player.setAccessible(true);
		assertTrue(((android.media.MediaPlayer) player.get(ringing)).isPlaying());
		Vibrator vibrator = (Vibrator) ringing.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertNotNull(shadowOf(notifications()).getNotification(888888));
		// One timeout for sound and vibration.
		assertEquals(timeouts + 1, timeouts());
		pass(1100);
		// The seconds view counts time since ringing began; a string compare with "01" works
		// because the text has two digits.
		assertTrue(((TextView) ringing.findViewById(R.id.time_sec)).getText().toString().compareTo("01") >= 0);

		ringing.onBackPressed();
		assertTrue(ringing.isFinishing());
		controller.pause().stop().destroy();
		assertNull(player.get(ringing));
		assertFalse(shadowOf(vibrator).isVibrating());
		assertEquals(timeouts, timeouts());
		assertNull(shadowOf(notifications()).getNotification(888888));
		assertNull(shadowOf(notifications()).getNotification(654321));
		// After destroy the player field is null, vibration has stopped, the Timer thread is gone,
		// both notifications are cleared, the stream volume is back to its value before ringing,
		// and the wake lock is released.
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Its timeout shows the finished notification with sound and vibration.
		ringing = Robolectric.buildActivity(TimerRinging.class, ring).setup().get();
		java.lang.reflect.Method timeout = TimerRinging.class.getDeclaredMethod("stopRinging", boolean.class);
		timeout.setAccessible(true);
		// stopRinging(true) is the private method the timeout runs; calling it directly shows what
		// the timeout does.
		timeout.invoke(ringing, true);
		int both = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		// Masks both bits so other defaults do not affect the check; both sound and vibration must
		// be set.
		assertEquals(both, shadowOf(notifications()).getNotification(654321).defaults & both);

		// With ring time unlimited there is no timeout; left without a cancel, it stops on destroy.
		AlarmHelper.getSettings(TestSupport.app()).setRingTimeOn(true);
		controller = Robolectric.buildActivity(TimerRinging.class, ring).setup();
		// With unlimited ring time, no extra Timer thread exists while the screen rings.
		assertEquals(timeouts, timeouts());
		assertTrue(shadowOf(vibrator).isVibrating());
		controller.pause().stop().destroy();
		assertNull(player.get(controller.get()));
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void endWithAlertOffNotifies() throws Exception
	{
		AlarmHelper.getSettings(TestSupport.app()).setAlertOn(false);
		runOut();
		// With the alert off, the end starts no activity and posts notification 123456 instead.
		assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
		Notification finished = shadowOf(notifications()).getNotification(123456);
		assertEquals(activity.getString(R.string.countdown_finished), finished.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((finished.defaults & Notification.DEFAULT_VIBRATE) != 0);
		assertTrue((finished.defaults & Notification.DEFAULT_SOUND) != 0);
		assertFalse(entry().isEnabled());
		// The entry is left disabled and the wake lock is not held after the end.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
