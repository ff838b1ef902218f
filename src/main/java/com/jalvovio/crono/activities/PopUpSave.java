/*
 * Dialog screen that shows a lap's number, time and time difference, read from the "lap_num",
 * "lap_time" and "lap_timeDiff" intent extras. It also holds a note field and a save button.
 * populateViews fills and styles the views first, then setupSaveButton attaches SaveClickListener,
 * which receives this activity.
 */
package com.jalvovio.crono.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvovio.crono.R;
import com.jalvovio.crono.cronohelper.AlarmHelper;

public class PopUpSave extends Activity
{
	String date;
	TextView lapNumView, lapTimeView, lapTimeDiffView, plusTimeView, descriptionView;
	EditText noteEdit;
	Button saveButton;
	
	Context context;
	
	
	/**
	 * Gets a reference to the layout items and loads them with the intent extras
	 * In case the text is too long and starts with a zero, the first two characters are eliminated
	 */
	private void populateViews()
	{
		noteEdit = (EditText)findViewById(R.id.popup_save_edit);
		lapNumView = (TextView)findViewById(R.id.txt_lap_num);
		lapTimeView = (TextView)findViewById(R.id.txt_lap_time);
		lapTimeDiffView = (TextView)findViewById(R.id.txt_lap_time_dif);
		plusTimeView = (TextView)findViewById(R.id.txt_plus_time);
		descriptionView = (TextView)findViewById(R.id.popup_txt_description);
		saveButton = (Button)findViewById(R.id.popup_save_btn);
		
		context = PopUpSave.this;
		
		Intent intent = getIntent();
		
		// All three extras must be present. A missing one comes back as null, and the length check
		// below then throws.
		String lapNumText = intent.getStringExtra("lap_num");
		
		// A text longer than 10 characters that starts with "0" loses its first two characters.
		// For example, a 12-character text keeps its last 10 characters, while a 10-character text
		// is left whole.
		if(lapNumText.length() > 10 && lapNumText.startsWith("0"))
			lapNumText = lapNumText.substring(2, lapNumText.length());
		
	    lapNumView.setText(lapNumText);
	    
	    String lapTimeText = intent.getStringExtra("lap_time");
	    
		if(lapTimeText.length() > 10 && lapTimeText.startsWith("0"))
			lapTimeText = lapTimeText.substring(2, lapTimeText.length());
		
	    lapTimeView.setText(lapTimeText);
	    
	    String lapTimeDiffText = intent.getStringExtra("lap_timeDiff");
	    
	    if(lapTimeDiffText.length() > 10 && lapTimeDiffText.startsWith("0"))
	    	lapTimeDiffText = lapTimeDiffText.substring(2, lapTimeDiffText.length());
	    
	    lapTimeDiffView.setText(lapTimeDiffText);
	    
	    // Sets the custom font to the text in the time views
	    Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
	    lapNumView.setTypeface(typeFace);
        lapTimeView.setTypeface(typeFace);
        lapTimeDiffView.setTypeface(typeFace);
	    plusTimeView.setTypeface(typeFace);
	    
	    // Before Honeycomb, the root layout gets an explicit dark or light background that matches
	    // the theme setting.
	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
	    {
	    	RelativeLayout layoutLayout = (RelativeLayout)findViewById(R.id.activity_popupsave_layout);
	    	
	    	if(AlarmHelper.getSettings(context).isDarkTheme())
	    		layoutLayout.setBackgroundResource(R.color.background_holo_dark);
	    	else
	    		layoutLayout.setBackgroundResource(R.color.background_holo_light);
	    }
	}
	
	
	private void setupSaveButton()
	{
		saveButton.setOnClickListener(new SaveClickListener(PopUpSave.this));
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The theme is set after super.onCreate but before setContentView, so the layout is still
		// inflated with it.
		if(AlarmHelper.getSettings(this).isDarkTheme())
			this.setTheme(R.style.MyTheme_Dialog);
		else
			this.setTheme(R.style.MyTheme_Dialog_Light);
		
		setContentView(R.layout.popup_save);
		
		populateViews();
		setupSaveButton();
	}
}
