/*
 * Robolectric tests for the MisTiempos screen. Rows are inserted straight into the database with
 * insertChronoLap, then read back from the screen's cursor adapter as "activity time" strings.
 * Search goes through the system search dialog, which needs the SearchHost shadow to find the
 * screen's searchable meta-data. The search intent that comes out is delivered as its launch mode
 * would deliver it, and remembered queries are read from the suggestions content provider. Dialogs
 * are answered through their positive, neutral and negative buttons, and each press must close the
 * dialog.
 */
package com.jalvovio.crono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.jalvovio.crono.activities.MisTiempos;
import com.jalvovio.crono.cronohelper.AlarmHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSearchManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The saved times screen: list, search with recent searches, deletes and their cancel paths. */
@RunWith(CronoTestRunner.class)
@Config(shadows = SavedTimesTest.SearchHost.class)
public class SavedTimesTest
{
	/**
	 * Rows of this provider URI are the remembered search queries, with the text in the "query"
	 * column.
	 */
	private static final Uri SAVED_QUERIES = Uri.parse("content://com.jalvovio.search.MySuggestionProvider/suggestions");

	/** The host's part: the system search service reads the activity's searchable meta-data. */
	@Implements(SearchManager.class)
	public static class SearchHost extends ShadowSearchManager
	{
		@Override
		@Implementation
		protected SearchableInfo getSearchableInfo(ComponentName name)
		{
			try
			{
				// GET_META_DATA is needed so the returned info carries the searchable XML
				// reference; an unknown component gives null, which means no searchable info.
				ActivityInfo info = TestSupport.app().getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA);
				return SearchableInfo.getActivityMetaData(TestSupport.app(), info, 0);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				return null;
			}
		}
	}

	@After
	public void tearDown() throws Exception
	{
		TestSupport.reset();
	}

	@Test
	public void listsSavedTimesAndSearchFiltersByActivityAndIsRemembered() throws Exception
	{
		save("Run", "00:10.00", "01/02/2026");
		save("Swim", "00:20.00", "02/02/2026");
		ActivityController<MisTiempos> controller = Robolectric.buildActivity(MisTiempos.class).setup();
		MisTiempos screen = controller.get();
		assertEquals(Arrays.asList("Run 00:10.00", "Swim 00:20.00"), rows(screen));
		View row = list(screen).getAdapter().getView(1, null, list(screen));
		assertEquals("Swim", text(row, R.id.mistiempos_list_name));
		assertEquals("00:20.00", text(row, R.id.mistiempos_list_time));
		assertEquals("02/02/2026", text(row, R.id.mistiempos_list_date));
		// With no theme setting stored, the screen uses the dark theme.
		assertFalse(isLightTheme(screen));

		menu(screen, R.id.ab_search);
		Dialog search = ShadowDialog.getLatestDialog();
		assertTrue(search.isShowing());
		// The dialog is the framework's, so its SearchView is found through the platform's own
		// "search_view" id.
		int searchView = Resources.getSystem().getIdentifier("search_view", "id", "android");
		((SearchView) search.findViewById(searchView)).setQuery("ru", true);
		TestSupport.idle();
		Intent query = shadowOf(TestSupport.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, query.getAction());
		MisTiempos results = deliver(controller, query);
		assertEquals(Arrays.asList("Run 00:10.00"), rows(results));
		// The query reaches the provider after the looper idles, so the test polls until it shows
		// up.
		TestSupport.waitFor(() -> !savedQueries().isEmpty());
		assertEquals(Arrays.asList("ru"), savedQueries());

		menu(results, R.id.ab_clear_search);
		// Confirming the clear empties the remembered queries.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(new ArrayList<String>(), savedQueries());
	}

	@Test
	public void deleteTimeTakesEveryRowWithThatTimeDeleteGroupItsActivityDeleteAllTheRest()
	{
		save("Run", "00:10.00", "01/02/2026");
		save("Run", "00:15.00", "01/02/2026");
		save("Swim", "00:15.00", "02/02/2026");
		save("Swim", "00:20.00", "02/02/2026");
		save("Bike", "00:30.00", "03/02/2026");
		MisTiempos screen = Robolectric.buildActivity(MisTiempos.class).setup().get();

		// Row 1 is Run 00:15.00; the positive button deletes every row with that time, Swim
		// 00:15.00 included.
		tap(screen, 1);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Run 00:10.00", "Swim 00:20.00", "Bike 00:30.00"), rows(screen));

		// Row 1 is now Swim 00:20.00; the neutral button deletes every Swim row.
		tap(screen, 1);
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(Arrays.asList("Run 00:10.00", "Bike 00:30.00"), rows(screen));

		menu(screen, R.id.ab_delete);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(new ArrayList<String>(), rows(screen));
		// The delete-all empties the database table too, and not just the list.
		assertEquals(0, AlarmHelper.getDatabase(screen).queryChrono().getCount());
	}

	@Test
	public void cancelKeepsTimesAndHistoryAndDeleteAllOffersNoGroupButtonAfterARowWasTapped() throws Exception
	{
		save("Run", "00:10.00", "01/02/2026");
		save("Ride", "00:20.00", "02/02/2026");
		// Opening the screen with a search for "R" matches both rows and stores "R" as a
		// remembered query.
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "R");
		MisTiempos screen = Robolectric.buildActivity(MisTiempos.class, search).setup().get();
		TestSupport.waitFor(() -> !savedQueries().isEmpty());
		List<String> all = Arrays.asList("Run 00:10.00", "Ride 00:20.00");

		tap(screen, 0);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(all, rows(screen));

		menu(screen, R.id.ab_delete);
		// Once a row has been tapped, the delete-all dialog hides its neutral button.
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(all, rows(screen));

		menu(screen, R.id.ab_clear_search);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("R"), savedQueries());
		// Cancelling all three dialogs leaves both rows, the list and the remembered query.
		assertEquals(2, AlarmHelper.getDatabase(screen).queryChrono().getCount());
	}

	@Test
	public void lightThemeSettingApplies()
	{
		// The setting is stored before the activity is built so its onCreate sees it.
		AlarmHelper.getSettings(TestSupport.app()).setDarkTheme(false);
		assertTrue(isLightTheme(Robolectric.buildActivity(MisTiempos.class).setup().get()));
	}

	/** What PopUpSave's save does. */
	private static void save(String activity, String diff, String date)
	{
		AlarmHelper.getDatabase(TestSupport.app()).insertChronoLap(activity, "1", diff, diff, date);
	}

	/** Hands a started intent over as Android would: to the top instance if singleTop, else to a new one. */
	private static MisTiempos deliver(ActivityController<MisTiempos> top, Intent intent) throws Exception
	{
		// The launch mode comes from the manifest entry of the intent's component.
		ActivityInfo info = TestSupport.app().getPackageManager().getActivityInfo(intent.getComponent(), 0);
		if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP)
			return top.newIntent(intent).get();
		return Robolectric.buildActivity(MisTiempos.class, intent).setup().get();
	}

	/** Clicks an item of the real action bar menu. */
	private static void menu(MisTiempos screen, int item)
	{
		// Going through the window's options panel runs the activity's own menu handling, as a tap
		// on the action bar item would.
		screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0);
		TestSupport.idle();
	}

	private static void tap(MisTiempos screen, int position)
	{
		ListView list = list(screen);
		// The row view, position and adapter id are passed as a real click would pass them.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		TestSupport.idle();
	}

	private static void press(int button)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		TestSupport.idle();
		assertFalse(dialog.isShowing());
	}

	private static ListView list(MisTiempos screen)
	{
		return (ListView) screen.findViewById(R.id.listView);
	}

	private static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<String> rows(MisTiempos screen)
	{
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list(screen).getAdapter().getCount(); i++)
		{
			// Each adapter item is the Cursor moved to row i, so its columns are read in place.
			Cursor c = (Cursor) list(screen).getAdapter().getItem(i);
			rows.add(c.getString(c.getColumnIndex("actividad")) + " " + c.getString(c.getColumnIndex("lap_timeDiff")));
		}
		return rows;
	}

	private static List<String> savedQueries()
	{
		List<String> queries = new ArrayList<>();
		// The cursor is closed when the block ends; a null cursor would throw here.
		try (Cursor c = TestSupport.app().getContentResolver().query(SAVED_QUERIES, null, null, null, null))
		{
			while (c.moveToNext())
				queries.add(c.getString(c.getColumnIndex("query")));
		}
		return queries;
	}

	private static boolean isLightTheme(MisTiempos screen)
	{
		TypedValue value = new TypedValue();
		// The theme counts as light only if the attribute resolves and holds a nonzero value.
		return screen.getTheme().resolveAttribute(android.R.attr.isLightTheme, value, true) && value.data != 0;
	}
}
