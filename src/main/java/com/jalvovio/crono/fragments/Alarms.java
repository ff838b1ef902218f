package com.jalvovio.crono.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.jalvovio.crono.R;
import com.jalvovio.crono.adapters.AlarmListAdapter;
import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.preferences.AlarmConfigFragments;

import java.util.Vector;

/**
 * Alarm page: the list of alarms, an add control, and a tap on an alarm opens its settings.
 */
public class Alarms extends SherlockFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	AlarmListAdapter adapter;
	ListView listView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.alarms, container, false);
		listView = (ListView) view.findViewById(R.id.alarms_list);
		adapter = new AlarmListAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		view.findViewById(R.id.alarms_add).setOnClickListener(this);
		return view;
	}


	/**
	 * Shows what the settings screen changed.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads on every return, since the settings screen edits the database directly.
		adapter.reload(false);
	}


	/**
	 * Adds an alarm under a new id; the list shows it as its default placeholder row.
	 */
	@Override
	public void onClick(View v)
	{
		// The new id is one more than the highest, 1 when there are none: ids {1, 2, 5} give 6.
		Vector ids = AlarmHelper.getDatabase(getActivity()).getAlarmPositions();
		int id = 0;
		for (Object element : ids)
			id = Math.max(id, (Integer) element);
		AlarmHelper.getDatabase(getActivity()).insertAlarm(id + 1);
		adapter.reload(true);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent(getActivity(), AlarmConfigFragments.class);
		intent.putExtra("from", "alarm");
		// Passes the row position, not the alarm id.
		intent.putExtra("position", position);
		startActivity(intent);
	}
}
