/*
 * Deletes the countdown whose _id CountdownCursorAdapter.bindView set on the clicked icon's parent
 * view, then reloads the adapter's cursor.
 */
package com.jalvovio.crono.adapters;

import android.view.View;

import com.jalvovio.crono.cronohelper.AlarmHelper;

class CountdownDeleteListener implements View.OnClickListener 
{
	final CountdownCursorAdapter adapter;
	
	CountdownDeleteListener(CountdownCursorAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v) 
	{
		String viewId = ((View) v.getParent()).getId() + "";
		AlarmHelper.getDatabase(adapter.context).deleteCountdown(viewId);
		adapter.reloadCursor();
	}
}
