/*
 * Robolectric tests for the list screen of several stopwatches (type 0) and timers (type 1),
 * MultipleChronoTimerList, driven like a user would drive it. Entries are written to and read from
 * the database that AlarmHelper hands out. Rows are found among the DragSortListView's children,
 * and changes come from the add button, the row popup menu, the long-press dialog and the list's
 * moveItem and removeItem. What the list reports comes from its result intent, which is either
 * checked directly or handed to a MainActivity that opened it. The database and static fields such
 * as Chrono.chronoId outlive a test, so TestSupport.reset runs after each test, and after each
 * loop pass that opens the main screen.
 */
package com.jalvovio.crono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jalvovio.crono.activities.MultipleChronoTimerList;
import com.jalvovio.crono.activities.MultipleRename;
import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.cronohelper.TimerEntry;
import com.jalvovio.crono.database.DatabaseManager;
import com.jalvovio.crono.fragments.Chrono;
import com.jalvovio.crono.fragments.Countdown;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@RunWith(CronoTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntryListTest
{

	@After
	public void tearDown() throws Exception
	{
		TestSupport.reset();
	}

	private static DatabaseManager db()
	{
		return AlarmHelper.getDatabase(TestSupport.app());
	}

	/**
	 * Any type other than 0 reads the timers; the Vector is raw and holds TimerEntry objects.
	 */
	private static Vector entries(int type)
	{
		return type == 0 ? db().getMultipleChronos() : db().getMultipleTimers();
	}

	/** Names in stored order; checks that stored positions equal list indexes. */
	private static List<String> names(int type)
	{
		List<String> names = new ArrayList<>();
		Vector all = entries(type);
		for (int i = 0; i < all.size(); i++)
		{
			// Each read also checks that stored positions run 0, 1, 2… with no gap, so every add,
			// delete or move must renumber the rest.
			assertEquals(i, ((TimerEntry) all.get(i)).getPosition());
			names.add(((TimerEntry) all.get(i)).getName());
		}
		return names;
	}

	/** Stores the entries (name, running, time) of a list type. */
	private static void store(int type, Object... rows)
	{
		Vector<TimerEntry> all = new Vector<>();
		// Rows come in triples: store(0, "a", false, 0L, "b", false, 0L) makes two stopwatches.
		// The time must be a Long literal such as 0L, or the cast throws; a length that is not a
		// multiple of three runs past the array.
		for (int i = 0; i < rows.length; i += 3)
		{
			TimerEntry e = new TimerEntry();
			e.setName((String) rows[i]);
			e.setEnabled((Boolean) rows[i + 1]);
			e.setTimeMillis((Long) rows[i + 2]);
			all.add(e);
		}
		// Clearing first means the list holds exactly the given rows and nothing from the default
		// setup.
		if (type == 0)
		{
			db().clearMultipleChronos();
			db().insertAllMultipleChronos(all);
		}
		else
		{
			db().clearMultipleTimers();
			db().insertAllMultipleTimers(all);
		}
	}

	private static MultipleChronoTimerList open(Intent intent)
	{
		// setup() runs create, start and resume; idling the main looper then lets posted list work
		// finish before a test looks at rows.
		MultipleChronoTimerList list = Robolectric.buildActivity(MultipleChronoTimerList.class, intent).setup().get();
		TestSupport.idle();
		return list;
	}

	private static MultipleChronoTimerList open(int type, int position)
	{
		// "from" picks the list type and "position" the entry the list treats as selected.
		return open(new Intent(TestSupport.app(), MultipleChronoTimerList.class).putExtra("from", type).putExtra("position", position));
	}

	private static DragSortListView listView(Activity list)
	{
		return (DragSortListView) list.findViewById(R.id.multiple_listview);
	}

	private static View row(Activity list, int index)
	{
		TestSupport.idle();
		// getChildAt counts only laid-out children, so the adapter index is shifted by the first
		// visible position; a row off screen gives null.
		return listView(list).getChildAt(index - listView(list).getFirstVisiblePosition());
	}

	private static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String time(View row)
	{
		return text(row, R.id.time_hours) + text(row, R.id.time_min) + text(row, R.id.time_sec);
	}

	private static void popupChoose(Activity list, int index, int item)
	{
		// The row's preferences button opens a PopupMenu; its listener is called directly with the
		// chosen item, as a tap on that item would.
		row(list, index).findViewById(R.id.preferences).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		TestSupport.idle();
	}

	/** Long press on a row and choice of a dialog item: 0 delete, 1 rename. */
	private static void longPressChoose(Activity list, int index, int item)
	{
		DragSortListView view = listView(list);
		View row = row(list, index);
		// The point is the row's centre in list coordinates, so the touch lands on that row.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Time is advanced past both timeouts, with 100 ms to spare, so the long-press callback
		// fires before the finger is lifted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		TestSupport.idle();
		// Letting go after the long press is no tap, so the list stays open under the menu.
		assertFalse(list.isFinishing());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		TestSupport.idle();
	}

	private static Intent tap(MultipleChronoTimerList list, int index)
	{
		// The index doubles as the item id.
		listView(list).performItemClick(row(list, index), index, index);
		return shadowOf(list).getResultIntent();
	}

	private static int back(MultipleChronoTimerList list)
	{
		list.onBackPressed();
		// -9 marks a result without a "position" extra.
		return shadowOf(list).getResultIntent().getIntExtra("position", -9);
	}

	@Test
	public void listJobForStopwatchesAndTimersReachesThePage() throws Exception
	{
		int[] buttons = { R.id.chrono_list, R.id.countdown_list };
		for (int type = 0; type < 2; type++)
		{
			// The "fragment" extra opens page 0 (stopwatch) or page 1 (timer), matching the list
			// type.
			MainActivity main = Robolectric.buildActivity(MainActivity.class,
					new Intent(TestSupport.app(), MainActivity.class).putExtra("fragment", type)).setup().get();
			TestSupport.idle();
			// A fresh database already holds one entry of each type, as the next check shows:
			// three adds give that name and three blanks.
			String first = names(type).get(0);
			main.findViewById(buttons[type]).performClick();
			Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
			MultipleChronoTimerList list = open(started);

			for (int i = 0; i < 3; i++)
				list.findViewById(R.id.multiple_add_image).performClick();
			assertEquals(List.of(first, "", "", ""), names(type));

			// Row 2 gets renamed: the dialog's item 1 starts MultipleRename for a result, and its
			// result is handed back to the list as the platform would.
			longPressChoose(list, 2, 1);
			Intent renameIntent = shadowOf(list).getNextStartedActivityForResult().intent;
			MultipleRename rename = Robolectric.buildActivity(MultipleRename.class, renameIntent).setup().get();
			((EditText) rename.findViewById(R.id.multiple_rename_edit)).setText("Tea");
			rename.findViewById(R.id.multiple_rename_button).performClick();
			shadowOf(list).receiveResult(renameIntent, Activity.RESULT_OK, shadowOf(rename).getResultIntent());
			assertEquals("Tea", text(row(list, 2), R.id.time_name));

			// Deleting blank row 1 of [first, "", "Tea", ""] leaves [first, "Tea", ""]; moving row
			// 1 to 2 then gives [first, "", "Tea"].
			popupChoose(list, 1, R.id.multiple_delete);
			listView(list).moveItem(1, 2);
			assertEquals(List.of(first, "", "Tea"), names(type));
			assertEquals("Tea", text(row(list, 2), R.id.time_name));

			// Tapping "Tea" at index 2 returns its position; the main screen then selects entry 2
			// and shows its name as the title.
			shadowOf(main).receiveResult(started, Activity.RESULT_OK, tap(list, 2));
			TestSupport.idle();
			assertEquals(2, type == 0 ? Chrono.chronoId : Countdown.countdownId);
			assertEquals("Tea", main.getSupportActionBar().getTitle());
			TestSupport.reset();
		}
	}

	@Test
	public void runningRowsTickStoppedOnesShowTheirTimeAlsoAfterAMenuDelete() throws Exception
	{
		int green = TestSupport.app().getResources().getColor(R.color.green);
		int red = TestSupport.app().getResources().getColor(R.color.red);
		for (int type = 0; type < 2; type++)
		{
			MultipleChronoTimerList.listType = type;
			long now = System.currentTimeMillis();
			// The running stopwatch is stored as started five seconds ago and the running timer as
			// ending in one minute; the stopped entries hold 65000 ms and 0 ms.
			long running = type == 0 ? now - 5000 : now + 60000;
			store(type, "run", true, running, "stop", false, 65000L, "other", false, 0L);
			MultipleChronoTimerList list = open(type, 0);
			String runTime = time(row(list, 0));
			String stopTime = time(row(list, 1));
			assertEquals(green, ((TextView) row(list, 0).findViewById(R.id.time_sec)).getCurrentTextColor());
			assertEquals(red, ((TextView) row(list, 1).findViewById(R.id.time_sec)).getCurrentTextColor());

			// Both the real clock and the looper's clock move one second, so a tick runs: the
			// running row shows a new time and the stopped row does not.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			assertNotEquals(runTime, time(row(list, 0)));
			assertEquals(stopTime, time(row(list, 1)));

			// The running row's view, recycled for the stopped entry, shows only that entry's time.
			View recycled = listView(list).getAdapter().getView(1, row(list, 0), listView(list));
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			assertEquals(stopTime, time(recycled));
			// Rebinding position 0 puts the running entry back into that view before the delete.
			listView(list).getAdapter().getView(0, recycled, listView(list));

			// The running entry goes; the stopped one moving into its row keeps its time.
			popupChoose(list, 0, R.id.multiple_delete);
			assertEquals(List.of("stop", "other"), names(type));
			// Two seconds of ticks would overwrite the moved row if the deleted entry's ticking
			// were still attached to it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
			assertEquals("stop", text(row(list, 0), R.id.time_name));
			assertEquals(stopTime, time(row(list, 0)));
			// Tapping it opens its stored position.
			assertEquals(0, tap(list, 0).getIntExtra("position", -1));
		}
	}

	@Test
	public void lastEntryIsNeverDeleted() throws Exception
	{
		for (int type = 0; type < 2; type++)
		{
			store(type, "only", false, 0L);
			MultipleChronoTimerList list = open(type, 0);
			// Three delete paths are tried in turn: the long-press dialog, the popup menu and the
			// drag list's removeItem.
			longPressChoose(list, 0, 0);
			popupChoose(list, 0, R.id.multiple_delete);
			listView(list).removeItem(0);
			TestSupport.idle();
			assertEquals(List.of("only"), names(type));
			assertEquals("only", text(row(list, 0), R.id.time_name));
		}
	}

	@Test
	public void dragAndRemoveKeepTheSelectedEntry() throws Exception
	{
		store(0, "a", false, 0L, "b", false, 0L, "c", false, 0L, "d", false, 0L, "e", false, 0L);
		MultipleChronoTimerList list = open(0, 0);
		DragSortListView view = listView(list);
		// Moving d in front of c leaves the selected entry a at index 0: [a, b, d, c, e].
		view.moveItem(3, 2);
		assertEquals(0, back(list));
		// Moving the selected a from 0 to 2 gives [b, d, a, c, e], and the selection follows to 2.
		view.moveItem(0, 2);
		assertEquals(List.of("b", "d", "a", "c", "e"), names(0));
		assertEquals(2, back(list));
		// e moves to the front, [e, b, d, a, c], pushing a to 3.
		view.moveItem(4, 0);
		assertEquals(3, back(list));
		// b goes to the end, [e, d, a, c, b], pulling a back to 2.
		view.moveItem(1, 4);
		assertEquals(List.of("e", "d", "a", "c", "b"), names(0));
		assertEquals(2, back(list));
		// Removing the selected entry itself leaves [e, d, c, b], and back reports 0.
		view.removeItem(2);
		TestSupport.idle();
		assertEquals(List.of("e", "d", "c", "b"), names(0));
		assertEquals(0, back(list));
	}

	@Test
	public void openingATimerStopsTheServiceAndKeepsTheOtherRunningOnesScheduled() throws Exception
	{
		long end = System.currentTimeMillis() + 60000, late = end + 60000;
		// Entries 0 and 2 are running timers, and entry 1 is paused with 30 s left.
		store(1, "run", true, end, "paused", false, 30000L, "late", true, late);
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(TestSupport.app(), MainActivity.class).putExtra("fragment", 1)).setup().get();
		// The services the main screen started are run before the list opens.
		TestSupport.runServices();
		main.findViewById(R.id.countdown_list).performClick();
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		MultipleChronoTimerList list = open(started);
		// Entry 0's end time is taken as stored once the list is open, and the alarm check
		// compares against that.
		end = ((TimerEntry) db().getMultipleTimers().get(0)).getTimeMillis();

		// Tapping the paused entry 1 only sets the result here; it goes back to the main screen
		// further down.
		Intent result = tap(list, 1);
		TestSupport.runServices();
		assertEquals(null, TestSupport.service(com.jalvovio.crono.services.MyCountDownService.class));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		List<String> scheduled = new ArrayList<>();
		// Every scheduled alarm must target MyTimerReceiver; each one is recorded as
		// position@trigger time.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			Intent fired = shadowOf(alarm.operation).getSavedIntent();
			assertEquals(com.jalvovio.crono.broadcastreceiver.MyTimerReceiver.class.getName(), fired.getComponent().getClassName());
			scheduled.add(fired.getIntExtra("position", -1) + "@" + alarm.getTriggerAtMs());
		}
		// Sorting makes the check independent of scheduling order; "0@…" sorts before "2@…".
		scheduled.sort(null);
		// Only the two running timers keep an alarm, each at its own end time, and the paused one
		// gets none.
		assertEquals(List.of("0@" + end, "2@" + late), scheduled);
		assertEquals(true, ((TimerEntry) db().getMultipleTimers().get(0)).isEnabled());

		shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
		TestSupport.idle();
		assertEquals(1, Countdown.countdownId);
		assertEquals("paused", main.getSupportActionBar().getTitle());
	}
}
