package com.jalvovio.crono.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CountdownTimer;
import android.widget.ListView;
import android.widget.MyTextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.jalvovio.crono.MainActivity;
import com.jalvovio.crono.R;
import com.jalvovio.crono.activities.MultipleChronoTimerList;
import com.jalvovio.crono.adapters.CountdownCursorAdapter;
import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.cronohelper.TimerEntry;
import com.jalvovio.crono.services.MyCountDownService;

import java.util.Vector;

/**
 * Countdown page. MyCountDownService counts down and rings through MyTimerReceiver at zero; the
 * page sends it start, pause, resume and stop intents and follows its broadcasts through
 * CountdownReceiver, showing the time left with its own CountdownTimer. The current entry of the
 * timer list keeps the state.
 */
public class Countdown extends SherlockFragment implements View.OnClickListener
{
	/** Position of the current timer in the MultipleTimer table. */
	public static int countdownId = 0;
	/** Time left of the countdown in progress; the service sets it to 0 when it ends or when its
	 * notification stops it. */
	public static long remainingTime = 0;
	/** The last time set on the configuration screen. */
	public static long millisecondsToStart = 0;

	/** Time left: the service's value while not counting, the time a start counts down from. */
	long timeLeft = 0;
	/**
	 * running means the service is counting down; paused means a stopped entry still has time left
	 * to resume from. If both are false, a start counts from timeLeft afresh.
	 */
	boolean running = false;
	boolean paused = false;
	/** While the timer list is open, the stop it sends the service keeps the entry as it is. */
	boolean listOpen = false;

	TimerEntry countdownRecord;
	CountdownTimer timer;
	Intent serviceIntent;
	Button startPauseButton;
	Button actionButton;
	CountdownCursorAdapter adapter;
	ListView listView;
	CountdownReceiver receiver;
	MyTextView hoursText, minutesText, secondsText, millisText;


	/**
	 * Every intent carries timeLeft and the current position. A null action asks for a plain
	 * start, counting from timeLeft.
	 */
	void sendToService(String action)
	{
		serviceIntent = new Intent(getActivity(), MyCountDownService.class);
		serviceIntent.setAction(action);
		serviceIntent.putExtra("timeToStartService", timeLeft);
		serviceIntent.putExtra("position", countdownId);
		getActivity().startService(serviceIntent);
	}


	/**
	 * An enabled entry stores an end time on the wall clock, and a disabled one stores the time
	 * left. loadEntry reads timeMillis in the same two ways.
	 */
	private void saveEntry(boolean enabled, long time)
	{
		countdownRecord.setEnabled(enabled);
		countdownRecord.setTimeMillis(time);
		AlarmHelper.getDatabase(getActivity()).updateMultipleTimer(countdownRecord);
	}


	/**
	 * Both buttons always show the same label.
	 */
	private void setLabel(int label)
	{
		startPauseButton.setText(label);
		actionButton.setText(label);
	}


	/**
	 * Loads the current entry: a running one (enabled, with its end time) goes on counting, a
	 * stopped one shows its time left.
	 */
	private void loadEntry()
	{
		// The view's timer is stopped first so the previous entry's countdown no longer draws over
		// the one being loaded.
		timer.stop();
		running = false;
		paused = false;
		countdownRecord = AlarmHelper.getDatabase(getActivity()).getMultipleTimer(String.valueOf(countdownId));
		if (countdownRecord.isEnabled())
		{
			// The time left is clamped at zero. An end time 5000 ms in the past gives 0, not
			// -5000.
			timeLeft = Math.max(0, countdownRecord.getTimeMillis() - System.currentTimeMillis());
			// A running service is only asked for its time and state. Otherwise the count restarts
			// from what is left. An entry that has already run out just shows zero, with Start.
			if (AlarmHelper.isServiceRunning(getActivity(), MyCountDownService.class.getName()))
				sendToService("time&state");
			else if (timeLeft > 0)
				sendToService(null);
		}
		else
		{
			timeLeft = countdownRecord.getTimeMillis();
			// A stopped entry with time left shows Resume, and one at zero shows Start.
			paused = timeLeft > 0;
		}
		showTimeLeft();
		// The title is set only while this is the current page.
		if (MainActivity.currentPage == 1)
			getSherlockActivity().getSupportActionBar().setTitle(countdownRecord.getName());
	}


	private void showTimeLeft()
	{
		AlarmHelper.formatTime(timeLeft, hoursText, minutesText, secondsText, millisText);
		setLabel(running ? R.string.btn_pause : paused ? R.string.btn_resume : R.string.btn_start);
	}


	/**
	 * Start/pause: pauses a running countdown, otherwise counts down from the time left.
	 */
	void toggle()
	{
		// With nothing running and no time left, the button does nothing.
		if (running)
			sendToService("pause");
		else if (timeLeft > 0)
			sendToService(paused ? "resume" : null);
	}


	/**
	 * The service counts down from timeLeft.
	 */
	void resume()
	{
		// The end time is stored instead of the time left, so a later loadEntry can work out what
		// remains. For example, 90000 ms left at 12:00:00 stores an end of 12:01:30.
		running = true;
		paused = false;
		remainingTime = timeLeft;
		long endTime = System.currentTimeMillis() + timeLeft;
		timer.setEndTime(endTime);
		timer.start();
		saveEntry(true, endTime);
		setLabel(R.string.btn_pause);
	}


	/**
	 * The service holds the countdown at timeLeft.
	 */
	void pause()
	{
		running = false;
		paused = true;
		// A non-zero remainingTime tells stop() that this countdown has not ended.
		remainingTime = timeLeft;
		timer.freeze();
		// A paused entry is saved disabled with its time left, so loadEntry brings it back paused.
		saveEntry(false, timeLeft);
		showTimeLeft();
	}


	/**
	 * The service stopped: an ended countdown, or one stopped from the notification, shows zero; a
	 * cleared or replaced one the time now loaded.
	 */
	void stop()
	{
		running = false;
		paused = false;
		timer.stop();
		// The service zeroes remainingTime when the countdown ends or its notification stops it,
		// and only then is the time left dropped.
		if (remainingTime == 0)
			timeLeft = 0;
		remainingTime = 0;
		// When the list switches entries, its stop would otherwise write this entry's time over
		// the stored one.
		if (!listOpen)
			saveEntry(false, timeLeft);
		showTimeLeft();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.countdown, container, false);
		hoursText = (MyTextView) view.findViewById(R.id.time_hours);
		minutesText = (MyTextView) view.findViewById(R.id.time_min);
		secondsText = (MyTextView) view.findViewById(R.id.time_sec);
		millisText = (MyTextView) view.findViewById(R.id.time_milli);
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");
		hoursText.setTypeface(font);
		minutesText.setTypeface(font);
		secondsText.setTypeface(font);
		millisText.setTypeface(font);

		view.findViewById(R.id.countdown_time).setOnClickListener(new OpenConfigClickListener(this));
		startPauseButton = (Button) view.findViewById(R.id.countdown_start);
		startPauseButton.setOnClickListener(new CountdownButtonClickListener(this));
		view.findViewById(R.id.countdown_clear).setOnClickListener(new ClearCountdownClickListener(this));
		view.findViewById(R.id.countdown_list).setOnClickListener(this);

		// The action bar's own start/pause button, shown on this page.
		actionButton = new Button(getActivity());
		actionButton.setOnClickListener(new CountdownActionClickListener(this));
		getSherlockActivity().getSupportActionBar().setCustomView(actionButton);

		listView = (ListView) view.findViewById(R.id.countdown_recent);
		listView.setOnItemClickListener(new CountdownItemClickListener(this));

		timer = new CountdownTimer(hoursText, minutesText, secondsText, millisText);
		// The display ticks at AlarmHelper.precision.
		timer.setInterval(AlarmHelper.precision);
		timer.setListener(new CountdownTickListener(this, hoursText, minutesText, secondsText, millisText));

		receiver = new CountdownReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("pause");
		filter.addAction("resume");
		filter.addAction("stop");
		filter.addAction("time&state");
		// The receiver is registered here and unregistered in onDestroyView. The two calls must
		// stay paired.
		getActivity().registerReceiver(receiver, filter);

		// The current timer is the one last opened from the timer list.
		Vector entries = AlarmHelper.getDatabase(getActivity()).getMultipleTimers();
		// If several entries are marked current, the last one wins. If none is, countdownId keeps
		// its earlier static value.
		for (Object element : entries)
			if (((TimerEntry) element).isCurrent())
				countdownId = ((TimerEntry) element).getPosition();
		// loadEntry uses the timer and the buttons, so it must come after they are created.
		loadEntry();
		new LoadCountdownsTask(this).execute();
		return view;
	}


	@Override
	public void onDestroyView()
	{
		// This undoes the registration made in onCreateView. The timer is stopped so it no longer
		// updates these views.
		getActivity().unregisterReceiver(receiver);
		timer.stop();
		super.onDestroyView();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// listOpen is cleared on any return from the list, cancelled ones included, before the
		// early return below.
		if (requestCode == 2)
			listOpen = false;
		// A cancelled screen or missing data leaves everything as it was.
		if (resultCode != Activity.RESULT_OK || data == null)
			return;
		if (requestCode == 3)
		{
			// A time set on the configuration screen is shown, kept as the time left and recorded.
			millisecondsToStart = data.getLongExtra("millisecondsToStart", 0);
			// A result without the extra sets the time to 0.
			timeLeft = millisecondsToStart;
			paused = false;
			// The entry is saved stopped with the new duration. Clearing paused makes the button
			// read Start, not Resume.
			countdownRecord.setDurationMillis(timeLeft);
			saveEntry(false, timeLeft);
			showTimeLeft();
			// Every time set is also added to the recent countdowns. The adapter may not exist
			// yet, before LoadCountdownsTask has run.
			AlarmHelper.getDatabase(getActivity()).insertCountdown(String.valueOf(timeLeft));
			if (adapter != null)
				adapter.reloadCursor();
		}
		else if (requestCode == 2)
		{
			// A result without a position keeps the current timer.
			countdownId = data.getIntExtra("position", countdownId);
			loadEntry();
		}
	}


	/**
	 * Opens the timer list.
	 */
	@Override
	public void onClick(View v)
	{
		// This is set before the list starts, so the stop sent while it is open leaves the stored
		// entry untouched.
		listOpen = true;
		Intent intent = new Intent(getActivity(), MultipleChronoTimerList.class);
		intent.putExtra("from", 1);
		intent.putExtra("position", countdownId);
		startActivityForResult(intent, 2);
	}
}
