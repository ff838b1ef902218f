/*
 * Binds TimerEntry items to cells with hours, minutes, seconds and a name, coloured green when the
 * entry is enabled and red when it is not. The static MultipleChronoTimerList.listType picks the
 * kind of row: 0 starts a MyChronometer based at the entry's time, and any other value starts a
 * CountdownTimer ending at it. Each ticker reports through ChronoTickListener or
 * CountdownTickListener, which redraw the digits, while disabled entries show their time once
 * without ticking. setItems stops every stored ticker before the list is replaced, and the
 * overflow icon opens a TimerMenuListener popup for the row's position.
 */
package com.jalvovio.crono.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.MyTextView;
import android.widget.TextView;

import com.jalvovio.crono.R;
import com.jalvovio.crono.activities.MultipleChronoTimerList;
import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.cronohelper.TimerEntry;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Rows for chronometers or countdowns. Each enabled row creates a ticking object that is stored at
 * its position in timers or countdownTimers, chosen by listType; disabled rows store null.
 */
public class ChronoListAdapter extends BaseAdapter 
{
	Context context;
	LayoutInflater inflater;
	/**
	 * Holds TimerEntry objects; getView casts each item.
	 */
	Vector items;
	ArrayList timers;
	ArrayList countdownTimers;
	/**
	 * Read once in the constructor; when false, the menu icon is switched to the light variant.
	 */
	private boolean darkTheme = true;
	
	
	public ChronoListAdapter(Activity context, Vector items)
	{
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		if(AlarmHelper.getSettings(context).isDarkTheme())
    		darkTheme = true;
    	else
    		darkTheme = false;
		timers = new ArrayList();
		countdownTimers = new ArrayList();
	}
	
	
	/**
	 * Digits use the thin font and the name uses the light font; both are loaded from assets on
	 * each call, which means on each bind.
	 */
	private void applyFont(TextView hours, TextView min, TextView sec, 
			TextView colon, TextView name)
	{
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
		hours.setTypeface(font);
		min.setTypeface(font);
		sec.setTypeface(font);
		colon.setTypeface(font);
		Typeface font2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		name.setTypeface(font2);
	}
	
	
	private void colorize(boolean enabled, TextView hours, TextView min, TextView sec, TextView colon)
	{
		if (enabled)
		{
			hours.setTextColor(context.getResources().getColor(R.color.green));
			min.setTextColor(context.getResources().getColor(R.color.green));
			sec.setTextColor(context.getResources().getColor(R.color.green));
			colon.setTextColor(context.getResources().getColor(R.color.green));
		}
		else
		{
			hours.setTextColor(context.getResources().getColor(R.color.red));
			min.setTextColor(context.getResources().getColor(R.color.red));
			sec.setTextColor(context.getResources().getColor(R.color.red));
			colon.setTextColor(context.getResources().getColor(R.color.red));
		}
	}
	
	
	/**
	 * stop() and setListener(null) are called on each stored object of both lists. Nulls are
	 * skipped.
	 */
	public void setItems(Vector itemCollection)
	{
		// The lists keep their slots afterwards; getView overwrites a slot when its row is bound
		// again.
		for (Object element : timers)
		{
			android.widget.MyChronometer chrono = (android.widget.MyChronometer) element;
			if (chrono != null)
			{
				chrono.stop();
				chrono.setListener(null);
			}
		}
		for (Object element : countdownTimers)
		{
			android.widget.CountdownTimer chrono = (android.widget.CountdownTimer) element;
			if (chrono != null)
			{
				chrono.stop();
				chrono.setListener(null);
			}
		}
		
		this.items = itemCollection;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() 
	{
		return items.size();
	}
	
	@Override
	public Object getItem(int position) 
	{
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		final ItemViewHolder viewHolder;
		final View view;
	    
	    // A new cell gets an ItemViewHolder, stored as its tag so that a recycled cell skips the
	    // findViewById lookups.
	    if (convertView == null) 
	    {
	        viewHolder = new ItemViewHolder(this);
			view = inflater.inflate(R.layout.multiple_chrono_cell, parent, false);
			viewHolder.hoursView = (MyTextView)view.findViewById(R.id.time_hours);
			viewHolder.minutesView = (MyTextView)view.findViewById(R.id.time_min);
			viewHolder.secondsView = (MyTextView)view.findViewById(R.id.time_sec);
			viewHolder.colonView = (MyTextView)view.findViewById(R.id.txt_dospuntos);
			viewHolder.nameView = (MyTextView)view.findViewById(R.id.time_name);
			viewHolder.menuIcon = (ImageView)view.findViewById(R.id.preferences);
			view.setTag(viewHolder);
	    }
	    else
	    {
	        view = convertView;
			viewHolder = (ItemViewHolder)view.getTag();
	    }
		
		applyFont(viewHolder.hoursView, viewHolder.minutesView, viewHolder.secondsView, viewHolder.colonView, viewHolder.nameView);
		TimerEntry timer = (TimerEntry)items.get(position);
		
		colorize(timer.isEnabled(), viewHolder.hoursView, viewHolder.minutesView, viewHolder.secondsView, viewHolder.colonView);
		
		// A recycled row stops the ticker it had for its earlier entry.
		if (viewHolder.chrono != null) viewHolder.chrono.stop();
		if (viewHolder.countdown != null) viewHolder.countdown.stop();
		// Each entry keeps one slot, at its position, in both lists.
		while (timers.size() <= position) timers.add(null);
		while (countdownTimers.size() <= position) countdownTimers.add(null);
		// An enabled entry gets a new ticker on every bind; its time is the base for a chronometer
		// and the end time for a countdown, and both the slot and the holder point at it.
		if (timer.isEnabled())
		{
			if (MultipleChronoTimerList.listType == 0)
			{
				android.widget.MyChronometer timerView = new android.widget.MyChronometer(viewHolder.hoursView, viewHolder.minutesView, viewHolder.secondsView, null);
				timerView.setBase(timer.getTimeMillis());
				timerView.setInterval(1000);
				timerView.setListener(new ChronoTickListener(this));
				timerView.start();
				timers.set(position, timerView);
				viewHolder.chrono = timerView;
			}
			else
			{
				android.widget.CountdownTimer timerView = new android.widget.CountdownTimer(viewHolder.hoursView, viewHolder.minutesView, viewHolder.secondsView, null);
				timerView.setEndTime(timer.getTimeMillis());
				timerView.setInterval(1000);
				timerView.setListener(new CountdownTickListener(this));
				timerView.start();
				countdownTimers.set(position, timerView);
				viewHolder.countdown = timerView;
			}
		}
		else
		{
			if (MultipleChronoTimerList.listType == 0)
				timers.set(position, null);
			else
				countdownTimers.set(position, null);
			AlarmHelper.formatTime(timer.getTimeMillis(), viewHolder.hoursView, viewHolder.minutesView, viewHolder.secondsView, null);
		}
		viewHolder.nameView.setText(timer.getName());
		if(!darkTheme)
			viewHolder.menuIcon.setImageResource(R.drawable.abs__ic_menu_moreoverflow_holo_light);
		// PopupMenu exists from API 11 (HONEYCOMB), so older devices get no menu icon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{
			viewHolder.menuIcon.setVisibility(View.VISIBLE);
			viewHolder.menuIcon.setOnClickListener(new TimerMenuListener(this, position));
		}
		else
			viewHolder.menuIcon.setVisibility(View.GONE);
		
		return view;
	}	
}
