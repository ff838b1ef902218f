/*
 * Dialog screen that loads the stopwatch list when "from" is 0, or the timer list for any other
 * value. It shows the name of the entry at the given position in an edit box. The confirm button's
 * click is handled by RenameClickListener, which receives this activity.
 */
package com.jalvovio.crono.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.jalvovio.crono.R;
import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.cronohelper.TimerEntry;

import java.util.Vector;

public class MultipleRename extends Activity
{
	TimerEntry chronoItem;
	EditText nameEdit;
	private Button confirmButton;
	
	int source = 0;
	
	
	/**
	 * Gets references to the UI elements and binds the rename button listener
	 */
	private void initViews()
	{
		nameEdit = (EditText)findViewById(R.id.multiple_rename_edit);
		confirmButton = (Button)findViewById(R.id.multiple_rename_button);
		
		confirmButton.setOnClickListener(new RenameClickListener(MultipleRename.this));
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		int position = 0;
		
		if(AlarmHelper.getSettings(this).isDarkTheme())
			setTheme(R.style.MyTheme_Dialog);
		else
			setTheme(R.style.MyTheme_Dialog_Light);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.multiple_rename);
		
		// initViews must run first, because nameEdit is filled at the end of onCreate.
		initViews();
		
		Intent intent = getIntent();
		
		if(intent != null)
		{
			source = intent.getIntExtra("from", 0);
			position = intent.getIntExtra("position", 0);
		}
		
		Vector <TimerEntry> items;
		
		if(source == 0)
			items = AlarmHelper.getDatabase(MultipleRename.this).getMultipleChronos();
		else
			items = AlarmHelper.getDatabase(MultipleRename.this).getMultipleTimers();
		
		// A position outside the loaded list makes get throw. When the extra is missing, the first
		// entry is used.
		chronoItem = items.get(position);
		
		nameEdit.setText(chronoItem.getName());
	}
}
