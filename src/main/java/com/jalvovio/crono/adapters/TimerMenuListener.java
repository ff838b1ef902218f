/*
 * Opens a popup menu from a chronometer row's overflow icon, inflating R.menu.multiple and passing
 * item clicks, with the row's position, to MultipleItemMenuListener. PopupMenu needs API 11, which
 * is why ChronoListAdapter shows the icon only from HONEYCOMB on.
 */
package com.jalvovio.crono.adapters;

import android.annotation.SuppressLint;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import com.jalvovio.crono.R;

class TimerMenuListener implements View.OnClickListener 
{
	private final int position;
	final ChronoListAdapter adapter;
	
	TimerMenuListener(ChronoListAdapter adapter, int position) 
	{
		this.adapter = adapter;
		this.position = position;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) 
	{
		PopupMenu popup = new PopupMenu(adapter.context, v);
	    MenuInflater menuInflater = popup.getMenuInflater();
	    menuInflater.inflate(R.menu.multiple, popup.getMenu());
	    popup.show();
	    popup.setOnMenuItemClickListener(new MultipleItemMenuListener(this, position));
	}
}
