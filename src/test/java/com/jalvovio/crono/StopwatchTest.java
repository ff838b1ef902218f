package com.jalvovio.crono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;
import android.widget.TextView;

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
	ActivityController<MainActivity> controller;

	@After
	public void tearDown() throws Exception
	{
		TestSupport.reset();
	}

	private Chrono page()
	{
		return (Chrono) controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
	}

	private void click(int id) throws Exception
	{
		page().getView().findViewById(id).performClick();
		TestSupport.runServices();
		TestSupport.idle();
	}

	private void pass(long ms) throws Exception
	{
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The page's digits read back in milliseconds. */
	private long shown()
	{
		String[] parts = new String[4];
		int[] ids = { R.id.time_hours, R.id.time_min, R.id.time_sec, R.id.time_milli };
		for (int i = 0; i < 4; i++)
			parts[i] = ((TextView) page().getView().findViewById(ids[i])).getText().toString();
		return AlarmHelper.parseDuration(String.join(":", parts));
	}

	private Notification notification()
	{
		return shadowOf(TestSupport.service(MyChronoService.class)).getLastForegroundNotification();
	}

	private TimerEntry entry()
	{
		return AlarmHelper.getDatabase(TestSupport.app()).getMultipleChrono("0");
	}

	@Test
	public void startPauseResumeReset() throws Exception
	{
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.idle();
		assertEquals(0, shown());

		click(R.id.chrono_start);
		assertNotNull(TestSupport.service(MyChronoService.class));
		assertTrue(entry().isEnabled());
		pass(400);
		long running = shown();
		assertTrue("page shows " + running, running >= 300 && running < 1500);
		Notification n = notification();
		assertNotNull(n.getLargeIcon());
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("0:00:00"));

		click(R.id.chrono_start);
		long held = shown();
		assertTrue(held >= running);
		assertFalse(entry().isEnabled());
		assertEquals(held, entry().getTimeMillis(), 50);
		pass(300);
		assertEquals(held, shown());

		click(R.id.chrono_start);
		pass(300);
		assertTrue(shown() >= held + 200);
		assertTrue(shown() < held + 1000);

		click(R.id.chrono_reset);
		assertNull(TestSupport.service(MyChronoService.class));
		assertEquals(0, shown());
		assertFalse(entry().isEnabled());
		assertEquals(0, entry().getTimeMillis());
	}
}
