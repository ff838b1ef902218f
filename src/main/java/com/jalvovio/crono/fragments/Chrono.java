package com.jalvovio.crono.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ChronometerListener;
import android.widget.ListView;
import android.widget.MyChronometer;
import android.widget.MyTextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.jalvovio.crono.MainActivity;
import com.jalvovio.crono.R;
import com.jalvovio.crono.activities.MisTiempos;
import com.jalvovio.crono.activities.MultipleChronoTimerList;
import com.jalvovio.crono.activities.PopUpSave;
import com.jalvovio.crono.adapters.LapListAdapter;
import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.cronohelper.TimerEntry;
import com.jalvovio.crono.services.MyChronoService;
import com.jalvovio.crono.tasks.InsertLapTask;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Stopwatch page. MyChronoService keeps the time; the page sends it start, pause, resume and stop
 * intents and follows its broadcasts through ChronoReceiver, showing the time with its own
 * chronometer. The current entry of the stopwatch list keeps the state for the stopwatch list and
 * for the next time the page is built.
 */
public class Chrono extends SherlockFragment
		implements ChronometerListener, View.OnClickListener, AdapterView.OnItemClickListener
{
	/** Position of the current stopwatch in the MultipleChrono table. */
	public static int chronoId = 0;

	/** Elapsed time: the service's value while stopped, the last tick while counting. */
	long restTime = 0;
	boolean running = false;
	boolean paused = false;
	/** While the stopwatch list is open, the stop it sends the service keeps the entry as it is. */
	boolean listOpen = false;

	TimerEntry entry;
	MyChronometer chronometer;
	MyTextView hoursText, minutesText, secondsText, millisText;
	Button startButton;
	ArrayList<String> laps = new ArrayList<String>();
	LapListAdapter lapAdapter;
	ChronoReceiver receiver;


	private void sendToService(String action, String extra, long value)
	{
		Intent intent = new Intent(getActivity(), MyChronoService.class);
		intent.setAction(action);
		if (extra != null)
			intent.putExtra(extra, value);
		getActivity().startService(intent);
	}


	private void saveEntry(boolean enabled, long time)
	{
		entry.setEnabled(enabled);
		entry.setTimeMillis(time);
		AlarmHelper.getDatabase(getActivity()).updateMultipleChrono(entry);
	}


	/**
	 * Loads the current entry: a running one (enabled, from its base time) goes on counting, a
	 * stopped one shows its elapsed time.
	 */
	private void loadEntry()
	{
		// Stops the local chronometer first so ticks of the previous entry do not keep writing the
		// display.
		chronometer.stop();
		running = false;
		entry = AlarmHelper.getDatabase(getActivity()).getMultipleChrono(String.valueOf(chronoId));
		if (entry.isEnabled())
		{
			// An enabled entry stores its base time: base 10:00:00.000 read at 10:00:05.250 gives
			// restTime 5250.
			restTime = System.currentTimeMillis() - entry.getTimeMillis();
			// A running service is asked for its time and state; otherwise it is started again
			// from restTime.
			if (AlarmHelper.isServiceRunning(getActivity(), MyChronoService.class.getName()))
				sendToService("chrono_time&state", null, 0);
			else
				sendToService(null, "timeToStartService", restTime);
		}
		else
		{
			restTime = entry.getTimeMillis();
			// A stopped entry with time left shows Resume, and zero shows Start.
			paused = restTime > 0;
			updateDisplay();
		}
		// The title changes only while the stopwatch page is on screen.
		if (MainActivity.currentPage == 0)
			getSherlockActivity().getSupportActionBar().setTitle(entry.getName());
	}


	/**
	 * Shows the elapsed time while the stopwatch is not counting, and the start button's label.
	 */
	void updateDisplay()
	{
		// While running, the chronometer's ticks write the digits.
		if (!running)
			AlarmHelper.formatTime(restTime, hoursText, minutesText, secondsText, millisText);
		startButton.setText(running ? R.string.btn_pause : paused ? R.string.btn_resume : R.string.btn_start);
	}


	/**
	 * The service counts again from restTime.
	 */
	void resume()
	{
		running = true;
		paused = false;
		// Setting the base back by restTime continues the count: restTime 5000 at time 100000
		// gives base 95000.
		long base = System.currentTimeMillis() - restTime;
		chronometer.setBase(base);
		chronometer.start();
		// An enabled entry stores its base time, which loadEntry reads back as such.
		saveEntry(true, base);
		updateDisplay();
	}


	/**
	 * The service holds the time at restTime: paused by the user, or found stopped.
	 */
	void setPaused(boolean paused)
	{
		running = false;
		this.paused = paused;
		chronometer.stop();
		// A disabled entry stores the elapsed time instead of a base.
		saveEntry(false, restTime);
		updateDisplay();
	}


	/**
	 * The service stopped: back to zero, laps cleared, unless the stopwatch list stopped it to
	 * open another entry.
	 */
	void stop()
	{
		running = false;
		paused = false;
		chronometer.stop();
		restTime = 0;
		// While the stopwatch list is open, the entry, its laps and the lap list stay as they are.
		if (!listOpen)
		{
			saveEntry(false, 0);
			AlarmHelper.getDatabase(getActivity()).clearLaps();
			laps.clear();
			lapAdapter.notifyDataSetChanged();
		}
		updateDisplay();
	}


	private void toggle()
	{
		// Pausing sends the elapsed time as of now, more current than restTime, which holds the
		// last tick.
		if (running)
			sendToService("chrono_pause", "paused_time", System.currentTimeMillis() - chronometer.getBase());
		else if (paused)
			sendToService("chrono_resume", "timeToStartService", restTime);
		else
			sendToService(null, "timeToStartService", restTime);
	}


	private void lap()
	{
		// Laps are taken only while counting.
		if (running)
		{
			String lapTime = AlarmHelper.formatTime(System.currentTimeMillis() - chronometer.getBase(), null, null, null, null);
			laps.add(0, lapTime);
			lapAdapter.notifyDataSetChanged();
			new InsertLapTask(getActivity(), lapTime).execute();
		}
	}


	private void reset()
	{
		// With no service to broadcast the stop, the page resets itself.
		if (AlarmHelper.isServiceRunning(getActivity(), MyChronoService.class.getName()))
			sendToService("chrono_stop", null, 0);
		else
			stop();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.chrono, container, false);
		hoursText = (MyTextView) view.findViewById(R.id.time_hours);
		minutesText = (MyTextView) view.findViewById(R.id.time_min);
		secondsText = (MyTextView) view.findViewById(R.id.time_sec);
		millisText = (MyTextView) view.findViewById(R.id.time_milli);
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");
		hoursText.setTypeface(font);
		minutesText.setTypeface(font);
		secondsText.setTypeface(font);
		millisText.setTypeface(font);

		startButton = (Button) view.findViewById(R.id.chrono_start);
		startButton.setOnClickListener(this);
		view.findViewById(R.id.chrono_lap).setOnClickListener(this);
		view.findViewById(R.id.chrono_reset).setOnClickListener(this);
		view.findViewById(R.id.chrono_saved).setOnClickListener(this);
		view.findViewById(R.id.chrono_list).setOnClickListener(this);

		// Laps are stored oldest first and shown newest first.
		Cursor cursor = AlarmHelper.getDatabase(getActivity()).queryLaps();
		laps.clear();
		// The cursor must already be on its first row when it has any; each row goes to the front.
		for (boolean more = cursor.getCount() > 0; more; more = cursor.moveToNext())
			laps.add(0, cursor.getString(cursor.getColumnIndex("lap_time")));
		cursor.close();
		lapAdapter = new LapListAdapter(getActivity(), R.layout.listinflater, laps);
		ListView lapList = (ListView) view.findViewById(R.id.chrono_laps);
		lapList.setAdapter(lapAdapter);
		lapList.setOnItemClickListener(this);

		chronometer = new MyChronometer(hoursText, minutesText, secondsText, millisText);
		// Set before any start, since the interval is read when the first tick is posted.
		chronometer.setInterval(AlarmHelper.precision);
		chronometer.setListener(this);

		receiver = new ChronoReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("chrono_pause");
		filter.addAction("chrono_resume");
		filter.addAction("chrono_stop");
		filter.addAction("chrono_time&state");
		// Unregistered in onDestroyView, so it lives as long as the view.
		getActivity().registerReceiver(receiver, filter);

		// The current stopwatch is the one last opened from the stopwatch list.
		Vector entries = AlarmHelper.getDatabase(getActivity()).getMultipleChronos();
		// The last current entry wins; with none, the static chronoId keeps its old value.
		for (Object element : entries)
			if (((TimerEntry) element).isCurrent())
				chronoId = ((TimerEntry) element).getPosition();
		// Runs last because it needs the views, the chronometer and the receiver in place.
		loadEntry();
		return view;
	}


	@Override
	public void onDestroyView()
	{
		getActivity().unregisterReceiver(receiver);
		// Stopping cancels pending ticks, which would otherwise write to the destroyed views.
		chronometer.stop();
		super.onDestroyView();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1)
		{
			// Cleared whatever the result, so later stops clear the entry again.
			listOpen = false;
			if (resultCode == Activity.RESULT_OK && data != null)
			{
				// Without a position extra the same stopwatch is loaded again.
				chronoId = data.getIntExtra("position", chronoId);
				loadEntry();
			}
		}
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.chrono_start:
				toggle();
				break;
			case R.id.chrono_lap:
				lap();
				break;
			case R.id.chrono_reset:
				reset();
				break;
			case R.id.chrono_saved:
				startActivity(new Intent(getActivity(), MisTiempos.class));
				break;
			case R.id.chrono_list:
				listOpen = true;
				Intent intent = new Intent(getActivity(), MultipleChronoTimerList.class);
				intent.putExtra("from", 0);
				intent.putExtra("position", chronoId);
				startActivityForResult(intent, 1);
				break;
		}
	}


	/**
	 * Opens the save dialog for the tapped lap, with its number, time and difference as the lap
	 * list shows them.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent(getActivity(), PopUpSave.class);
		// Position 0 is the newest lap, so with 3 laps it is lap "3".
		intent.putExtra("lap_num", String.valueOf(laps.size() - position));
		intent.putExtra("lap_time", laps.get(position));
		// The oldest lap has no lap before it, so -1 is passed for it.
		intent.putExtra("lap_timeDiff", AlarmHelper.getLapTimeDiff(position < laps.size() - 1 ? position : -1, laps));
		startActivity(intent);
	}


	@Override
	public void onUpdate(long ms, MyTextView hours, MyTextView minutes, MyTextView seconds, MyTextView millisToEdit)
	{
		AlarmHelper.formatTime(ms, hours, minutes, seconds, millisToEdit);
	}


	@Override
	public void onTick(long ticks)
	{
		// Kept in step with the ticks so pause, lap display and stop start from the latest value.
		restTime = ticks;
	}
}
