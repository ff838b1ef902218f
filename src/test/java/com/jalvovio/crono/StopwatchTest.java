/*
 * Drives the stopwatch page (pager position 0) and the MyChronoService it starts, checking the
 * digits, the stored entry "0", the notification and the laps. click performs a view click, hands
 * any queued startService intents to TestSupport.runServices and idles the looper, so service
 * commands take effect before the checks. pass sleeps in real time and advances the main looper's
 * clock by the same amount, so both the wall clock and the looper's scheduled tasks move forward.
 * Each test sets controller, which page() reads, and tearDown resets the static state and the
 * running services.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CountdownCircleView;
import android.widget.CountdownRingView;
import android.widget.ListView;
import android.widget.MyChronometer;
import android.widget.MyTextView;
import android.widget.TextView;
import android.widget.TimeRingsView;

import com.jalvovio.crono.activities.MisTiempos;
import com.jalvovio.crono.activities.MultipleChronoTimerList;
import com.jalvovio.crono.activities.PopUpSave;
import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.cronohelper.TimerEntry;
import com.jalvovio.crono.fragments.Chrono;
import com.jalvovio.crono.services.MyChronoService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Native graphics: the rings picture decodes a bitmap, and only real BitmapFactory returns null on a failed decode. */
@RunWith(CronoTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StopwatchTest
{
	/**
	 * Set by each test before page() or click is used; a rebuild replaces it.
	 */
	ActivityController<MainActivity> controller;

	@After
	public void tearDown() throws Exception
	{
		TestSupport.reset();
	}

	private Chrono page()
	{
		// Looked up again on every call, so after a recreate or rebuild it returns the new
		// activity's fragment.
		return (Chrono) controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
	}

	private void click(int id) throws Exception
	{
		page().getView().findViewById(id).performClick();
		// A click may only queue startService intents; they reach MyChronoService here, and the
		// idle that follows lets the page redraw from the result.
		TestSupport.runServices();
		TestSupport.idle();
	}

	private void pass(long ms) throws Exception
	{
		// The sleep moves the time that code reading the clock sees; idleFor then runs the looper
		// tasks due within ms.
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The page's digits read back in milliseconds. */
	private long shown()
	{
		// Hours, minutes, seconds and milliseconds are joined with colons for parseDuration; with
		// precision 10, a stored 65000 shows "00" as milliseconds and still reads back as 65000.
		String[] parts = new String[4];
		int[] ids = { R.id.time_hours, R.id.time_min, R.id.time_sec, R.id.time_milli };
		for (int i = 0; i < 4; i++)
			parts[i] = ((TextView) page().getView().findViewById(ids[i])).getText().toString();
		return AlarmHelper.parseDuration(String.join(":", parts));
	}

	private Notification notification()
	{
		// The last notification MyChronoService passed to startForeground.
		return shadowOf(TestSupport.service(MyChronoService.class)).getLastForegroundNotification();
	}

	/** The notification's large icon has the rings drawn on its black ground. */
	private boolean ringsDrawn()
	{
		// Only the middle row of pixels is scanned: any pixel that is not black there means
		// something was drawn on the icon's black ground.
		Bitmap icon = ((BitmapDrawable) notification().getLargeIcon().loadDrawable(TestSupport.app())).getBitmap();
		for (int x = 0; x < icon.getWidth(); x++)
			if (icon.getPixel(x, icon.getHeight() / 2) != Color.BLACK)
				return true;
		return false;
	}

	private TimerEntry entry()
	{
		// Read from the database on each call, so the checks see what the app stored and not a
		// cached object.
		return AlarmHelper.getDatabase(TestSupport.app()).getMultipleChrono("0");
	}

	@Test
	public void startPauseResumeReset() throws Exception
	{
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.idle();
		// A fresh entry shows zero before anything starts.
		assertEquals(0, shown());

		// The first click starts: the service is created and the entry is marked enabled.
		click(R.id.chrono_start);
		assertNotNull(TestSupport.service(MyChronoService.class));
		assertTrue(entry().isEnabled());
		pass(400);
		long running = shown();
		// The lower bound leaves slack on the 400 ms pass; the upper bound catches time counted
		// from a wrong base.
		assertTrue("page shows " + running, running >= 300 && running < 5000);
		Notification n = notification();
		assertTrue(ringsDrawn());
		// The text is h:mm:ss, so it still reads 0:00:00 after about 400 ms.
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("0:00:00"));

		// The second click pauses: the shown time holds, it is stored within 50 ms, and time
		// passing afterwards leaves it unchanged.
		click(R.id.chrono_start);
		long held = shown();
		assertTrue(held >= running);
		assertFalse(entry().isEnabled());
		assertEquals(held, entry().getTimeMillis(), 50);
		pass(300);
		assertEquals(held, shown());

		// The second slept while paused must not be counted: after resuming, the time stays under
		// held + 800, then grows by at least 200 over a 300 ms pass.
		Thread.sleep(1000);
		click(R.id.chrono_start);
		assertTrue(shown() < held + 800);
		pass(300);
		assertTrue(shown() >= held + 200);

		// Reset stops the service and zeroes both the digits and the stored time.
		click(R.id.chrono_reset);
		assertNull(TestSupport.service(MyChronoService.class));
		assertEquals(0, shown());
		assertFalse(entry().isEnabled());
		assertEquals(0, entry().getTimeMillis());

		// Stopped from outside, the service stops its timer too.
		click(R.id.chrono_start);
		MyChronoService service = TestSupport.service(MyChronoService.class);
		TestSupport.stop(MyChronoService.class);
		// The service's private timer is read by reflection to see that destroying the service
		// also halted its MyChronometer.
		java.lang.reflect.Field timer = MyChronoService.class.getDeclaredField("timer");
		timer.setAccessible(true);
		assertFalse(((MyChronometer) timer.get(service)).isRunning());
	}

	/** The notification pictures and the digits measure within what a parent gives them. */
	@Test
	public void ringPicturesAndDigitsMeasureWithinTheirSpecs()
	{
		// Each view is measured twice: an exact 100 spec must be taken as is, and a 500 at-most
		// spec must give a positive height no larger than 500.
		int exact = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
		int most = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST);
		View[] views = { new TimeRingsView(TestSupport.app()), new CountdownRingView(TestSupport.app()),
				new CountdownCircleView(TestSupport.app(), null) };
		for (View view : views)
		{
			view.measure(exact, exact);
			assertEquals(100, view.getMeasuredWidth());
			assertEquals(100, view.getMeasuredHeight());
			view.measure(most, most);
			assertTrue(view.getMeasuredHeight() > 0 && view.getMeasuredHeight() <= 500);
		}
		// Measured with unspecified specs, the digits view must still report a positive height.
		MyTextView digits = new MyTextView(TestSupport.app());
		digits.setText("00");
		int free = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		digits.measure(free, free);
		assertTrue(digits.getMeasuredHeight() > 0);
	}

	private String label()
	{
		return ((TextView) page().getView().findViewById(R.id.chrono_start)).getText().toString();
	}

	private void send(int action) throws Exception
	{
		// Fires the notification action at index: index 0 pauses or resumes and index 1 stops, as
		// the checks below show. runServices then delivers the service intent the action sends.
		notification().actions[action].actionIntent.send();
		TestSupport.runServices();
	}

	/**
	 * A stored paused entry comes back paused; the notification shows its time, and a pause or stop
	 * made there while the page was gone is found when the page comes back.
	 */
	@Test
	public void pausedEntryAndNotificationActions() throws Exception
	{
		// With precision 10, the milliseconds field shows "00" for 65000.
		AlarmHelper.getSettings(TestSupport.app()).setPrecision(10);
		// Entry 0 is stored with 65 s and left disabled, so the page opens paused, labelled
		// Resume.
		TimerEntry stored = entry();
		stored.setTimeMillis(65000);
		AlarmHelper.getDatabase(TestSupport.app()).updateMultipleChrono(stored);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.idle();
		assertEquals(65000, shown());
		assertEquals("00", ((TextView) page().getView().findViewById(R.id.time_milli)).getText().toString());
		assertEquals("Resume", label());

		click(R.id.chrono_start);
		// The notification shows the resumed time as h:mm:ss.
		assertEquals("0:01:05", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(ringsDrawn());
		// The activity is destroyed while the service keeps counting; after 300 ms the pause is
		// sent with no page present.
		controller.pause().stop().destroy();
		pass(300);
		send(0);

		// The rebuilt page must pick up the pause made from the notification: at least 65000 +
		// 250, entry disabled, label Resume.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.runServices();
		long held = shown();
		assertTrue(held >= 65250);
		assertFalse(entry().isEnabled());
		assertEquals("Resume", label());
		Thread.sleep(1000);
		// Resuming skips the second slept while paused, and the notification's first action now
		// carries the pause title.
		click(R.id.chrono_start);
		assertTrue(entry().isEnabled());
		assertTrue(shown() < held + 800);
		assertEquals(controller.get().getString(R.string.pause_service), notification().actions[0].title);

		// Action 0 toggles: the first send pauses and the second resumes, and the label follows
		// each time.
		send(0);
		assertEquals("Resume", label());
		assertFalse(entry().isEnabled());
		send(0);
		assertEquals("Pause", label());
		// A stop made there while the page is gone stays: it comes back at zero, with nothing started.
		controller.pause().stop().destroy();
		// A stop sent while the page is gone ends the service.
		send(1);
		assertNull(TestSupport.service(MyChronoService.class));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.runServices();
		assertNull(TestSupport.service(MyChronoService.class));
		assertEquals(0, shown());
		assertEquals("Start", label());
		assertFalse(entry().isEnabled());
	}

	private String row(ListView list, int position, int id)
	{
		// Builds the row straight from the adapter, so rows that are not laid out can be read too.
		View view = list.getAdapter().getView(position, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private int count(Cursor cursor)
	{
		// The cursor is closed after counting, so queries polled inside waitFor leave none open.
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	/** Laps are listed newest first, stored, kept over a rebuild while running, saved, and reset. */
	@Test
	public void lapsListedStoredAndSaved() throws Exception
	{
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.idle();
		click(R.id.chrono_start);
		pass(300);
		click(R.id.chrono_lap);
		pass(200);
		click(R.id.chrono_lap);
		// Laps are stored in the background, so the test waits until both rows exist.
		TestSupport.waitFor(() -> count(AlarmHelper.getDatabase(TestSupport.app()).queryLaps()) == 2);

		// Recreated while running, the page must rebuild its running state and the lap list from
		// the service and the stored laps.
		controller.recreate();
		TestSupport.runServices();
		TestSupport.idle();
		pass(100);
		assertTrue(entry().isEnabled());
		assertTrue(shown() >= 600);
		ListView list = (ListView) page().getView().findViewById(R.id.chrono_laps);
		assertEquals(2, list.getAdapter().getCount());
		// Newest first: position 0 is lap 2 and position 1 is lap 1.
		String first = row(list, 1, R.id.txt_lap_time), second = row(list, 0, R.id.txt_lap_time);
		long firstMs = AlarmHelper.parseDuration(first), secondMs = AlarmHelper.parseDuration(second);
		assertTrue(firstMs >= 300 && secondMs >= firstMs + 200);
		assertEquals("2", row(list, 0, R.id.txt_lap_num));
		// The difference column is a lap's time minus the previous lap's time, and for lap 1 it
		// equals its own time.
		assertEquals(secondMs - firstMs, AlarmHelper.parseDuration(row(list, 0, R.id.txt_lap_time_dif)));
		assertEquals(first, row(list, 1, R.id.txt_lap_time_dif));

		// Clicking lap 1 opens the save popup with its number and its difference.
		list.performItemClick(null, 1, 1);
		Intent save = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals("1", save.getStringExtra("lap_num"));
		assertEquals(first, save.getStringExtra("lap_timeDiff"));
		PopUpSave popUp = Robolectric.buildActivity(PopUpSave.class, save).setup().get();
		((TextView) popUp.findViewById(R.id.popup_save_edit)).setText("run");
		popUp.findViewById(R.id.popup_save_btn).performClick();
		Cursor saved = AlarmHelper.getDatabase(popUp).queryChrono();
		assertTrue(saved.moveToFirst());
		assertEquals("run", saved.getString(saved.getColumnIndex("actividad")));
		assertEquals("1", saved.getString(saved.getColumnIndex("lap_num")));
		// The stored lap_time is the listed lap time without its first two characters.
		assertEquals(first.substring(2), saved.getString(saved.getColumnIndex("lap_time")));
		// The date is stored as two digits, two digits and a four-digit year, separated by
		// slashes.
		assertTrue(saved.getString(saved.getColumnIndex("date")).matches("\\d\\d/\\d\\d/\\d{4}"));
		saved.close();

		// The saved-times screen lists the one lap just saved.
		click(R.id.chrono_saved);
		Intent times = shadowOf(controller.get()).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(MisTiempos.class, times).setup().get();
		assertEquals(1, ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount());

		// Reset empties both the list on screen and the stored laps.
		click(R.id.chrono_reset);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, count(AlarmHelper.getDatabase(TestSupport.app()).queryLaps()));
	}

	/** Picking another entry in the stopwatch list leaves the running one running and loads the picked one. */
	@Test
	public void listPickKeepsLeftEntry() throws Exception
	{
		TimerEntry other = new TimerEntry();
		other.setName("Second");
		other.setTimeMillis(2000);
		// A second entry at position 1, paused at 2000 ms.
		AlarmHelper.getDatabase(TestSupport.app()).insertMultipleChrono(other, 1);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.idle();
		click(R.id.chrono_start);
		// The stored value of entry 0 once started must not change when another entry is picked.
		long base = entry().getTimeMillis();

		click(R.id.chrono_list);
		Intent open = shadowOf(controller.get()).getNextStartedActivity();
		// The picker is opened from the stopwatch (from 0) at the current position 0.
		assertEquals(0, open.getIntExtra("from", -1));
		assertEquals(0, open.getIntExtra("position", -1));
		Activity picker = Robolectric.buildActivity(MultipleChronoTimerList.class, open).setup().get();
		ListView items = (ListView) picker.findViewById(R.id.multiple_listview);
		items.performItemClick(null, 1, 1);
		TestSupport.runServices();
		// The picker's result is handed back to the activity as a started-for-result activity's
		// result would be.
		shadowOf(controller.get()).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		TestSupport.runServices();
		TestSupport.idle();

		// Entry 0 keeps running with its stored time untouched, while the page shows the picked
		// entry's 2000 and its name as the title.
		assertTrue(entry().isEnabled());
		assertEquals(base, entry().getTimeMillis());
		assertEquals(2000, shown());
		assertEquals("Second", controller.get().getSupportActionBar().getTitle());
		// The pick survives a recreate.
		controller.recreate();
		TestSupport.idle();
		assertEquals(2000, shown());
	}
}
