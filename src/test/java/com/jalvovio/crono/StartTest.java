/*
 * Checks a first launch of the main activity: the pager holds four pages, found by tags of the
 * form android:switcher:<pager id>:<position>, and opens on page 0. The first start also stores
 * one stopwatch entry and one countdown entry, each with id "0" and the default name, and that
 * name becomes the action bar title. TestSupport.reset after each test clears the app's static
 * state, so every launch here counts as a first start.
 */
package com.jalvovio.crono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;

import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.fragments.Alarms;
import com.jalvovio.crono.fragments.Chrono;
import com.jalvovio.crono.fragments.Countdown;
import com.jalvovio.crono.fragments.Mundialclock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(CronoTestRunner.class)
public class StartTest
{
	@After
	public void tearDown() throws Exception
	{
		// Clears the static fields the app keeps, so the next test starts with a fresh database
		// and fresh settings.
		TestSupport.reset();
	}

	@Test
	public void launcherShowsFourPagesAndFirstStartAddsDefaultEntries()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the work posted on the main looper, so the fragments are attached and the
		// first-start entries exist before the checks.
		TestSupport.idle();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		Class<?>[] pages = { Chrono.class, Countdown.class, Alarms.class, Mundialclock.class };
		for (int i = 0; i < pages.length; i++)
			assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i));

		String defaultName = activity.getString(R.string.default_name);
		// Exactly one stopwatch entry exists after a first start.
		assertEquals(1, AlarmHelper.getDatabase(activity).getMultipleChronos().size());
		assertEquals(defaultName, AlarmHelper.getDatabase(activity).getMultipleChrono("0").getName());
		assertEquals(defaultName, AlarmHelper.getDatabase(activity).getMultipleTimer("0").getName());
		assertEquals(defaultName, activity.getSupportActionBar().getTitle());
	}
}
