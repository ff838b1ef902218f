/*
 * Shows countdowns from a database Cursor: SimpleCursorAdapter binds the mapped columns, then
 * bindView tags the row view with the record's _id, sets up a delete icon and shows the time
 * column formatted by AlarmHelper. CountdownDeleteListener reads that id back from the row and
 * calls reloadCursor, which swaps in a fresh queryCountdown cursor.
 */
package com.jalvovio.crono.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.jalvovio.crono.R;
import com.jalvovio.crono.cronohelper.AlarmHelper;

@SuppressLint("NewApi")
public class CountdownCursorAdapter extends SimpleCursorAdapter 
{
	Context context;
	
	
	public CountdownCursorAdapter(Context context, int layout, Cursor c,
            String[] from, int[] to) {
        super(context, layout, c, from, to);
        this.context = context;
    }

    public CountdownCursorAdapter(Context context, int layout, Cursor c,
            String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
    }
    
    
    public void reloadCursor()
    {
    	// changeCursor closes the previous cursor.
    	changeCursor(AlarmHelper.getDatabase(context).queryCountdown());
    	notifyDataSetChanged();
    }
	
	@Override
    public void bindView(View v, Context context, Cursor c) 
	{
        super.bindView(v, context, c);

        //Get ID and set it to the View. This ID will be used to get the item ID from database
        int id = c.getInt(c.getColumnIndex("_id")); 
        // The delete listener reads the id from the icon's parent, so the icon must sit directly
        // inside this row view.
        v.setId(id);
        
	    ImageView delete = (ImageView) v.findViewById(R.id.countdown_list_delete);		
	    if(AlarmHelper.getSettings(this.context).isDarkTheme())
	    	delete.setImageResource(R.drawable.ic_delete);
    	else
    		delete.setImageResource(R.drawable.ic_delete_light);
	    delete.setFocusable(false);
	    delete.setOnClickListener(new CountdownDeleteListener(this));

	    // The time column is read as text and parsed, so a non-numeric value throws
	    // NumberFormatException; formatTime is called with no views here for its returned string.
	    long time = Long.valueOf(c.getString(c.getColumnIndex("time")));
	    String formattedTime = AlarmHelper.formatTime(time, null, null, null, null);
	    TextView text = (TextView) v.findViewById(R.id.countdown_list_text);
	    text.setText(formattedTime);
	    Typeface font = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Light.ttf");
		text.setTypeface(font);
    }
}
