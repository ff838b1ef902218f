/*
 * Backs a time zone search dropdown from its own results list, which getCount, getItem and getView
 * read instead of ArrayAdapter's storage. search starts a TimezoneSearchTask for queries of three
 * or more characters, while shorter or null queries empty the list and refresh the dropdown.
 */
package com.jalvovio.crono.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalvovio.crono.R;

import java.util.ArrayList;
import java.util.List;

public class TimezoneSearchAdapter extends ArrayAdapter 
{
	Context context;
	LayoutInflater inflater;
	List results;
	
	
	public TimezoneSearchAdapter(Context context)
	{
		super(context, android.R.layout.simple_dropdown_item_1line);
		this.context = context;
		results = new ArrayList();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public String getResult(int postision) 
	{
		// Throws IndexOutOfBoundsException for a position outside results.
		return (String)results.get(postision);
	}
	
	
	public void search(String query)
	{
		if (query != null && query.length() >= 3) 
		{
			// A new empty list replaces the previous results before the task is started.
			results = new ArrayList();
			TimezoneSearchTask task = new TimezoneSearchTask(this, query);
			task.execute();
		}
		else 
		{
			results.clear();
			notifyDataSetChanged();
		}
	}
	
	
	@Override
	public int getCount() 
	{
		return results.size();
	}
	
	@Override
	public Object getItem(int position) 
	{
		return getResult(position);
	}
	
	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		final TimezoneViewHolder viewHolder;
	    final View view;
	    
	    if (convertView == null)
	    {
	    	// A new cell gets a TimezoneViewHolder, stored as its tag for reuse.
	    	viewHolder = new TimezoneViewHolder();
			view = inflater.inflate(R.layout.mundialclock_list_timezones_cell, parent, false);
			viewHolder.label = (TextView) view.findViewById(R.id.textView1);
			view.setTag(viewHolder);
	    }
	    else
	    {
	    	view = convertView;
			viewHolder = (TimezoneViewHolder)view.getTag();
	    }
		
		//Bind the data efficiently with the holder.
		if (results.size() > position)
			viewHolder.label.setText((CharSequence)results.get(position));
		
		return view;
	}	
}
