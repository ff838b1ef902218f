/*
 * Lists the saved multiple stopwatches or timers in a drag-and-sort list, and the static listType
 * picks which table is used. The list is read from the database in onCreate, again in onResume,
 * and after a successful request-code-11 result. Each read replaces items and hands it to the
 * adapter. Removing an entry rewrites the whole table from the in-memory vector and then reads it
 * back. Leaving with Back returns the "position" received at start, or -1, as the result.
 */
package com.jalvovio.crono.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.jalvovio.crono.R;
import com.jalvovio.crono.adapters.ChronoListAdapter;
import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.cronohelper.TimerEntry;
import com.mobeta.android.dslv.DragSortListView;

import java.util.Vector;

public class MultipleChronoTimerList extends Activity
{
	private ImageView addImage;
	Vector <TimerEntry> items;
	/**
	 * Static, so every instance shares it, and it keeps its last value when a later start carries
	 * no extras.
	 */
	public static int listType = 0;
	
	private DragSortListView.DropListener dropListener = new DragSortListener(MultipleChronoTimerList.this);
	private DragSortListView.RemoveListener removeListener = new RemoveListener(MultipleChronoTimerList.this);
	
	ChronoListAdapter adapter;
	private DragSortListView listView;
	
	/**
	 * Stays -1 unless the starting intent carries a "position" extra.
	 */
	int selectedPosition = -1;
	
	
	/**
	 * Removes an item from the database and refreshes the listView
	 * @param which position of the item represented in the list view
	 */
	final void removeItem(int which)
	{
		// The last remaining entry is never removed, but the adapter is still refreshed with the
		// unchanged list.
		if(items.size() > 1)
		{
			items.remove(which);
			
			if(listType == 0)
			{
				// The table is cleared and refilled from the edited vector, then read again so
				// items holds the stored rows and not the vector that was edited.
				AlarmHelper.getDatabase(MultipleChronoTimerList.this).clearMultipleChronos();
				AlarmHelper.getDatabase(MultipleChronoTimerList.this).insertAllMultipleChronos(items);
				items = AlarmHelper.getDatabase(MultipleChronoTimerList.this).getMultipleChronos();
			}
			else
			{
				AlarmHelper.getDatabase(MultipleChronoTimerList.this).clearMultipleTimers();
				AlarmHelper.getDatabase(MultipleChronoTimerList.this).insertAllMultipleTimers(items);
				items = AlarmHelper.getDatabase(MultipleChronoTimerList.this).getMultipleTimers();
			}
		}
		
		adapter.setItems(items);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful result for request code 11 triggers a reload; other results leave the
		// list as it is.
		if(resultCode == RESULT_OK && requestCode == 11)
		{
			if(listType == 0)
				items = AlarmHelper.getDatabase(MultipleChronoTimerList.this).getMultipleChronos();
			else
				items = AlarmHelper.getDatabase(MultipleChronoTimerList.this).getMultipleTimers();

			adapter.setItems(items);
		}
	}
	
	
	@Override
	public void onBackPressed() 
	{
		Intent result = new Intent();
		result.putExtra("position", selectedPosition);
		setResult(RESULT_OK, result);
		
		super.onBackPressed();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if(AlarmHelper.getSettings(this).isDarkTheme())
			setTheme(R.style.MyTheme);
		else
			setTheme(R.style.MyTheme_Light);
		
		setContentView(R.layout.multiple_chrono_timer);
		
		Bundle extras = getIntent().getExtras();
		
		if(extras != null)
		{
			// A missing "from" key reads as 0, the stopwatch list.
			listType = extras.getInt("from");
			selectedPosition = extras.getInt("position", -1);
		}
		
		if(listType == 0)
			items = AlarmHelper.getDatabase(MultipleChronoTimerList.this).getMultipleChronos();
		else
			items = AlarmHelper.getDatabase(MultipleChronoTimerList.this).getMultipleTimers();
		
		listView = (DragSortListView)findViewById(R.id.multiple_listview);
		addImage = (ImageView)findViewById(R.id.multiple_add_image);
		
		if(AlarmHelper.getSettings(MultipleChronoTimerList.this).isDarkTheme())
			addImage.setImageResource(R.drawable.ab_new);
		else
			addImage.setImageResource(R.drawable.ab_new_light);
		
		adapter = new ChronoListAdapter(MultipleChronoTimerList.this, items);
		listView.setAdapter(adapter);
		listView.setDragEnabled(true);
		listView.setDropListener(dropListener);
		listView.setRemoveListener(removeListener);
		
		addImage.setOnClickListener(new AddItemClickListener(MultipleChronoTimerList.this));
		listView.setOnItemClickListener(new ItemClickListener(MultipleChronoTimerList.this));
		listView.setOnItemLongClickListener(new ItemLongClickListener(MultipleChronoTimerList.this));
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// onResume also runs right after onCreate, so on first start the list is read from the
		// database twice.
		if(listType == 0)
			items = AlarmHelper.getDatabase(MultipleChronoTimerList.this).getMultipleChronos();
		else
			items = AlarmHelper.getDatabase(MultipleChronoTimerList.this).getMultipleTimers();
		
		adapter.setItems(items);
	}
}
