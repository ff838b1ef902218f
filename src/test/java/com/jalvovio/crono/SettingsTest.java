/*
 * Robolectric tests that change settings on the settings screen and then check the code that reads
 * them: the main window, the TimerRinging screen, the timer broadcast receiver, the stopwatch
 * digits, the ringtone and volume, the theme, the ads purchase and the rating prompt. Rows are
 * reached by their index under the content view, so the constants must follow the layout's row
 * order. Stored values are read back through AlarmHelper's SettingsStore. Some checks reach
 * private fields by reflection or count running threads. TestSupport.reset after each test clears
 * stored settings and shared state.
 */
package com.jalvovio.crono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvovio.crono.activities.SettingsActivity;
import com.jalvovio.crono.activities.TimerRinging;
import com.jalvovio.crono.broadcastreceiver.MyTimerReceiver;
import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.cronohelper.SettingsStore;
import com.lorvalin.activity.RatingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

@RunWith(CronoTestRunner.class)
public class SettingsTest
{
	/** Rows of R.layout.settings, in their order. */
	private static final int SCREEN = 0, SOUND = 1, VOLUME = 2, RING_TIME = 3, VIBRATION = 4, ALERT = 5,
			PRECISION = 6, RINGTONE = 7, THEME = 8, ADS = 9;

	@After
	public void tearDown() throws Exception
	{
		TestSupport.reset();
	}

	private static View row(Activity settings, int index)
	{
		// The rows sit two levels below the content view: content, its root child, then that
		// child's first child. A change in the layout nesting breaks every index.
		ViewGroup rows = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
		return ((ViewGroup) rows.getChildAt(0)).getChildAt(index);
	}

	private static SettingsStore settings()
	{
		return AlarmHelper.getSettings(TestSupport.app());
	}

	/** Opens the settings screen from the main screen's menu. */
	private static SettingsActivity openSettings(ActivityController<MainActivity> main)
	{
		// The main screen fills a RoboMenu; its settings item uses R.string.menu_settings as its
		// id, and a true return means the selection was handled.
		Menu menu = new RoboMenu(main.get());
		main.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem item = menu.findItem(R.string.menu_settings);
		assertEquals(main.get().getString(R.string.menu_settings), item.getTitle().toString());
		assertTrue(main.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item));
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
	}

	private static ActivityController<TimerRinging> ring()
	{
		// The ringing screen is opened for timer position 0.
		Intent intent = new Intent(TestSupport.app(), TimerRinging.class).putExtra("position", 0);
		return Robolectric.buildActivity(TimerRinging.class, intent).setup();
	}

	@Test
	public void rowsSetOnTheScreenDriveTheRingingCode()
	{
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		SettingsActivity screen = openSettings(main);

		// Each row click flips one setting: screen on turns on, while sound and launching the
		// ringing screen turn off. Vibration is flipped through its checkbox. With these settings,
		// the ring time row and its checkbox are disabled.
		row(screen, SCREEN).performClick();
		row(screen, SOUND).performClick();
		screen.findViewById(R.id.vibrationCheckBox).performClick();
		row(screen, ALERT).performClick();
		assertTrue(settings().isScreenOn());
		assertFalse(settings().isSoundEnabled());
		assertFalse(settings().isVibrateEnabled());
		assertFalse(settings().shouldLaunchRingingScreen());
		assertFalse(((android.widget.CheckBox) screen.findViewById(R.id.vibrationCheckBox)).isChecked());
		assertFalse(row(screen, RING_TIME).isEnabled());
		assertFalse(screen.findViewById(R.id.ringTimeCheckBox).isEnabled());

		// Pausing and resuming the main screen makes it apply the screen-on setting to its window
		// flags.
		main.pause().resume();
		int flags = main.get().getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		TimerRinging ringing = ring().get();
		// The private mediaPlayer field stays null when sound is off, and nothing vibrates when
		// vibration is off.
		assertNull(ReflectionHelpers.getField(ringing, "mediaPlayer"));
		assertFalse(shadowOf((Vibrator) ringing.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		ringing.onBackPressed();

		// With the ringing screen turned off, the receiver posts notification 123456 and starts no
		// activity.
		TestSupport.app().sendBroadcast(new Intent(TestSupport.app(), MyTimerReceiver.class).putExtra("position", 0));
		TestSupport.idle();
		NotificationManager notifications = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(123456));
		assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
	}

	@Test
	public void precisionDialogGivesTheStopwatchTwoDigits()
	{
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		row(screen, PRECISION).performClick();
		// Dialog item 1 stores a precision of 10, which the stopwatch shows as two millisecond
		// digits.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(10, settings().getPrecision());

		// A new process starts with the stored precision.
		AlarmHelper.precision = 1;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The pager's fragment is found by the tag format FragmentPagerAdapter uses,
		// "android:switcher:<pager id>:<page>"; page 0 is the stopwatch.
		View chrono = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
		assertEquals("00", ((TextView) chrono.findViewById(R.id.time_milli)).getText().toString());
	}

	@Test
	public void pickedRingtoneAndVolumeAreWhatTheRingingScreenPlays() throws InterruptedException
	{
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity screen = controller.get();
		((SeekBar) screen.findViewById(R.id.soundLevelSeekBar)).setProgress(50);
		row(screen, RINGTONE).performClick();
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(tone, settings().getRingtoneUri());

		DataSource source = DataSource.toDataSource(TestSupport.app(), tone);
		// Registering the URI's data source with a 1000 ms duration lets ShadowMediaPlayer prepare
		// and play it.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Threads that exist now are noted so that only java.util.Timer threads, named "Timer-N",
		// started by the ringing screen get checked.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<TimerRinging> ringing = ring();
		MediaPlayer player = ReflectionHelpers.getField(ringing.get(), "mediaPlayer");
		assertEquals(source, shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		AudioManager audio = (AudioManager) TestSupport.app().getSystemService(Context.AUDIO_SERVICE);
		// A seek bar progress of 50 gives an alarm stream volume of 3.
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		ringing.get().onBackPressed();
		// Sound and vibration each ask for the five-minute timeout; none outlives the cancel.
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			if (!before.contains(thread) && thread.getName().startsWith("Timer-"))
			{
				// Each new timer thread gets up to two seconds to end after the cancel.
				thread.join(2000);
				assertFalse(thread.isAlive());
			}
		}
		ringing.pause().stop().destroy();
	}

	@Test
	public void themeSwitchRestartsTheScreensInTheLightTheme()
	{
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The theme row turns the dark theme off and finishes the screen, after starting both
		// itself and the main screen again.
		row(screen, THEME).performClick();
		assertFalse(settings().isDarkTheme());
		assertTrue(screen.isFinishing());

		// Started last, taken first.
		Intent again = shadowOf(screen).getNextStartedActivity();
		SettingsActivity restarted = Robolectric.buildActivity(SettingsActivity.class, again).setup().get();
		assertEquals(R.style.MyTheme_Light, (int) shadowOf(restarted).callGetThemeResId());
		Intent launch = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertEquals(R.style.MyTheme_Light, (int) shadowOf(main).callGetThemeResId());
	}

	@Test
	public void removeAdsStaysUnpaidUntilATestMakesThePurchase()
	{
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		row(screen, ADS).performClick();
		// With no purchase owned, the click shows the error toast and leaves the row visible and
		// ads stored as not removed.
		assertEquals("PURCHASED ERROR, TRY AGAIN LATTER", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, row(screen, ADS).getVisibility());
		assertFalse(settings().isAdsRemoved());

		com.a.a.a.a.d.setOwnedForTest("precision_timer_ads.1");
		// With the product id marked as owned, the same click reports the purchase, hides the row
		// and stores that ads are removed.
		row(screen, ADS).performClick();
		assertEquals("ALREADY PURCHASED!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, row(screen, ADS).getVisibility());
		assertTrue(settings().isAdsRemoved());
	}

	/** A fresh start of the app, and the activity it opened, if any. */
	private Intent start()
	{
		// Each build of the main screen counts as one app start; null means that start opened
		// nothing.
		return shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
	}

	/** The start that reaches the count opens the prompt; after "No, thanks" no start does. */
	@Test
	public void ratingPromptAnswers()
	{
		Context app = TestSupport.app();
		// With n as STARTS_BEFORE_RATING, starts 1 to n-1 open nothing, and start n opens the
		// rating prompt.
		for (int i = 1; i < MainActivity.STARTS_BEFORE_RATING; i++)
			assertNull(start());
		Intent prompt = start();
		assertEquals(RatingActivity.class.getName(), prompt.getComponent().getClassName());
		RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, prompt).setup().get();
		TextView text = (TextView) rating.findViewById(R.id.rate_text);
		assertEquals(app.getString(R.string.rate_text, app.getString(R.string.app_name)), text.getText().toString());
		// The dark theme gives white prompt text; further down, the light theme gives 0xFF222222.
		assertEquals(0xFFFFFFFF, text.getCurrentTextColor());
		rating.findViewById(R.id.rate_yes).performClick();
		Intent store = shadowOf(rating).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.jalvovio.crono"), store.getData());
		// "Yes" opens the store page and waits for that activity's result; only when it comes back
		// does the prompt finish.
		assertFalse(rating.isFinishing());
		shadowOf(rating).receiveResult(store, Activity.RESULT_CANCELED, null);
		assertTrue(rating.isFinishing());

		settings().setDarkTheme(false);
		rating = Robolectric.buildActivity(RatingActivity.class).setup().get();
		assertEquals(0xFF222222, ((TextView) rating.findViewById(R.id.rate_text)).getCurrentTextColor());
		rating.findViewById(R.id.rate_not_now).performClick();
		// "Not now" resets the count to 0, so the prompt can return after more starts.
		assertEquals(0, RatingActivity.getRateTimes(app));
		assertTrue(rating.isFinishing());

		rating = Robolectric.buildActivity(RatingActivity.class).setup().get();
		rating.findViewById(R.id.rate_never).performClick();
		// "Never" stores -1; after that, a start opens nothing and the count stays -1.
		assertEquals(-1, RatingActivity.getRateTimes(app));
		assertTrue(rating.isFinishing());
		assertNull(start());
		assertEquals(-1, RatingActivity.getRateTimes(app));
	}
}
