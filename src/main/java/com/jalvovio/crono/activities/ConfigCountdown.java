/*
 * Dialog-styled screen where the user picks hours, minutes and seconds on three number pickers. A
 * touch outside the window turns the picked time into milliseconds, returns it as the
 * "millisecondsToStart" result extra with RESULT_OK, and closes the screen. The window flags set
 * in onCreate are what let those touches reach onTouchEvent.
 */
package com.jalvovio.crono.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Button;

import com.jalvovio.crono.R;
import com.jalvovio.crono.cronohelper.AlarmHelper;

import net.simonvt.numberpicker.NumberPicker;

public class ConfigCountdown extends Activity
{
	Button startButton;
	NumberPicker hourPicker;
	NumberPicker minutePicker;
	NumberPicker secondPicker;
	
	
	private void initViews()
	{
		startButton = (Button)findViewById(R.id.button1);
		hourPicker = (NumberPicker)findViewById(R.id.numberPicker_hour);
		minutePicker = (NumberPicker)findViewById(R.id.numberPicker_min);
		secondPicker = (NumberPicker)findViewById(R.id.numberPicker_sec);
			
		// These caps make 99 h 59 min 59 s, or 359,999 seconds, the largest time that can be
		// picked.
		hourPicker.setMaxValue(99);
		hourPicker.setFocusable(true);
		hourPicker.setFocusableInTouchMode(true);
		
		minutePicker.setMaxValue(59);
		minutePicker.setFocusable(true);
		minutePicker.setFocusableInTouchMode(true);
		
		secondPicker.setMaxValue(59);
		secondPicker.setFocusable(true);
		secondPicker.setFocusableInTouchMode(true);
		
		startButton.setOnClickListener(new ConfirmCountdownListener(ConfigCountdown.this));
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme is applied before super.onCreate and setContentView, so the layout is built
		// with it.
		if(AlarmHelper.getSettings(this).isDarkTheme())
			setTheme(R.style.MyTheme_Dialog);
		else
			setTheme(R.style.MyTheme_Dialog_Light);
		
		// Without both flags, touches outside the dialog would not arrive here as ACTION_OUTSIDE.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.config_countdown);
		
		initViews();
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// A touch outside the window returns the selected time
		switch(event.getAction()) 
		{
	    	case MotionEvent.ACTION_OUTSIDE:
				
				// Example: 1 h 2 min 3 s gives (3600 + 120 + 3) * 1000 = 3,723,000 ms. Even the
				// largest value, 359,999,000, fits the int arithmetic done before widening to
				// long.
				long millisecondsToStart = ((3600 * hourPicker.getValue()) + 
											(60 * minutePicker.getValue()) + (secondPicker.getValue())) * 1000;
				
				Intent resultIntent = new Intent();
				resultIntent.putExtra("millisecondsToStart", millisecondsToStart);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			
				return true;
		
	    	default:
	    		return super.onTouchEvent(event);
		}
	}
}
