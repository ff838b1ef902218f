/*
 * Exercises the world clock page (pager position 3): the home clock added on first start, the city
 * search, picking a suggestion, the keyboard search action and deleting a clock. Before each test
 * a local python3 HTTP server is started with argument 0; the port is parsed from its first output
 * line, "listening on <port>", and the server's URL is written to the "Time" preferences under
 * maps_service_url, so the page's searches go there. After each test the process is killed and the
 * static state is reset. Stored clocks are checked through the database, where id_city indexes
 * TimeZone.getAvailableIDs().
 */
package com.jalvovio.crono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MyAnalogClock;
import android.widget.TextView;

import com.jalvovio.crono.cronohelper.AlarmHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/** World clock page: home clock, city search through the maps stand-in, add and delete. */
@RunWith(CronoTestRunner.class)
public class WorldClockTest
{
	/**
	 * Started for each test and destroyed in tearDown.
	 */
	private Process maps;
	private View page;

	@Before
	public void startMaps() throws Exception
	{
		maps = new ProcessBuilder("python3", "stubs/maps_service.py", "0")
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// Blocks until the server prints its first line, so the port is known before the app is
		// pointed at it.
		String line = new BufferedReader(new InputStreamReader(maps.getInputStream())).readLine();
		String port = line.substring("listening on ".length());
		// commit writes synchronously, so the URL is in place before the activity opens.
		TestSupport.app().getSharedPreferences("Time", Context.MODE_PRIVATE).edit()
				.putString("maps_service_url", "http://127.0.0.1:" + port + "/maps/api").commit();
	}

	@After
	public void tearDown() throws Exception
	{
		maps.destroy();
		TestSupport.reset();
	}

	private MainActivity open() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The view of page 3 is kept in page for the helpers below.
		page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3").getView();
		// The clock list gets its adapter later, so the looper is idled until the adapter is set.
		TestSupport.waitFor(() -> clocks().getAdapter() != null);
		return activity;
	}

	private ListView clocks()
	{
		return (ListView) page.findViewById(R.id.mundial_clocks);
	}

	private ListView suggestions()
	{
		return (ListView) page.findViewById(R.id.mundial_search_list);
	}

	/** Types the texts one after another and waits until the suggestions for each have landed. */
	private void type(String... texts) throws Exception
	{
		// Counts the adapter's change notifications, one expected per text: typing "Tok" and then
		// "Toky" waits for two.
		final int[] landed = { 0 };
		suggestions().getAdapter().registerDataSetObserver(new DataSetObserver()
		{
			@Override
			public void onChanged()
			{
				landed[0]++;
			}
		});
		for (String text : texts)
			((EditText) page.findViewById(R.id.mundial_search_edit)).setText(text);
		TestSupport.waitFor(() -> landed[0] == texts.length);
	}

	/** The listed row named name, laid out, or null. */
	private View row(String name)
	{
		// Idling first lets the list lay out rows after the latest change; only laid-out children
		// are searched.
		TestSupport.idle();
		for (int i = 0; i < clocks().getChildCount(); i++)
		{
			View row = clocks().getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.mundial_list_city)).getText().toString()))
				return row;
		}
		return null;
	}

	/** The stored clock named name: its time zone id, or null. */
	private String storedZone(String name)
	{
		// id_city holds an index into TimeZone.getAvailableIDs(), which turns it back into a zone
		// id.
		Cursor c = AlarmHelper.getDatabase(TestSupport.app()).queryMundialClock();
		for (boolean more = c.getCount() > 0; more; more = c.moveToNext())
			if (name.equals(c.getString(c.getColumnIndex("name"))))
				return TimeZone.getAvailableIDs()[c.getInt(c.getColumnIndex("id_city"))];
		return null;
	}

	private void assertShowsTimeOf(String zone, View row) throws Exception
	{
		// The expected pattern follows the device's 24-hour setting.
		SimpleDateFormat format = new SimpleDateFormat(DateFormat.is24HourFormat(TestSupport.app()) ? "HH:mm" : "h:mm a");
		format.setTimeZone(TimeZone.getTimeZone(zone));
		long now = System.currentTimeMillis();
		String shown = ((TextView) row.findViewById(R.id.mundial_list_digital)).getText().toString();
		// Either the time now or the time 5 s ago is accepted, so a minute turning over between
		// the update and the check does not fail the test.
		assertTrue(shown, Arrays.asList(format.format(new Date(now)), format.format(new Date(now - 5000))).contains(shown));
		// The analog clock's private timeZone is read by reflection to check that it follows the
		// row's zone.
		Field analogZone = MyAnalogClock.class.getDeclaredField("timeZone");
		analogZone.setAccessible(true);
		assertEquals(zone, ((TimeZone) analogZone.get(row.findViewById(R.id.mundial_list_analog))).getID());
	}

	@Test
	public void searchPickListAndDeleteACity() throws Exception
	{
		MainActivity activity = open();
		page.findViewById(R.id.mundial_add).performClick();
		View panel = page.findViewById(R.id.mundial_search_layout);
		assertEquals(View.VISIBLE, panel.getVisibility());

		// Of the two texts, only the suggestions for the last, "Toky", remain, and they hold one
		// match.
		type("Tok", "Toky");
		assertEquals(1, suggestions().getCount());
		TestSupport.idle();
		suggestions().performItemClick(suggestions().getChildAt(0), 0, 0);
		// A dialog shows while the picked city is added, and it is gone once the panel hides.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TestSupport.waitFor(() -> panel.getVisibility() == View.GONE);

		assertEquals("Asia/Tokyo", storedZone("Tokyo"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		View row = row("Tokyo");
		assertShowsTimeOf("Asia/Tokyo", row);

		row.findViewById(R.id.mundial_list_delete).performClick();
		assertNull(storedZone("Tokyo"));
		assertNull(row("Tokyo"));
		// Only the home clock remains.
		assertEquals(1, clocks().getCount());
		activity.finish();
	}

	@Test
	public void homeClockIsAddedOnTheFirstStartOnly() throws Exception
	{
		open();
		String zone = TimeZone.getDefault().getID();
		// The home clock is stored under the home string with the default zone.
		assertEquals(zone, storedZone(TestSupport.app().getString(R.string.home)));
		assertShowsTimeOf(zone, row(TestSupport.app().getString(R.string.home)));

		// A second open keeps the stored clocks and adds no second home clock.
		open();
		assertEquals(1, clocks().getCount());
	}

	@Test
	public void keyboardActionAddsTheFirstMatchOrToastsWithoutOne() throws Exception
	{
		open();
		page.findViewById(R.id.mundial_add).performClick();
		EditText edit = (EditText) page.findViewById(R.id.mundial_search_edit);

		type("Xqz");
		// With no suggestion for "Xqz", the search action shows the no_internet toast and adds
		// nothing.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(TestSupport.app().getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
		assertEquals(1, clocks().getCount());

		type("New");
		// The search action adds only the first suggestion, and the stored zone id ends with its
		// name, spaces turned to underscores.
		String first = (String) suggestions().getAdapter().getItem(0);
		String second = (String) suggestions().getAdapter().getItem(1);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitFor(() -> storedZone(first) != null);
		assertTrue(storedZone(first).endsWith("/" + first.replace(' ', '_')));
		assertNull(storedZone(second));

		// Hide closes the panel that add opened.
		page.findViewById(R.id.mundial_add).performClick();
		page.findViewById(R.id.mundial_search_hide).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.mundial_search_layout).getVisibility());
	}
}
