package com.jalvovio.crono.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jalvovio.crono.R;
import com.jalvovio.crono.cronohelper.AlarmHelper;

/**
 * List of saved times with search, delete-all and clear-search-history actions in the action bar.
 */
public class MisTiempos extends SherlockFragmentActivity implements MenuItem.OnMenuItemClickListener
{
	ListView listView;
	AlertDialog.Builder dialogBuilder;
	Context context;
	SimpleCursorAdapter adapter;
	
	ActionBar actionBar;
	
	
	/**
	 * Refreshes the list considering the search term
	 * @param query the search term
	 */
	private void filterCursor(String query)
	{
		// The new cursor replaces the old one through changeCursor, which also closes the old
		// cursor.
		Cursor cursor = AlarmHelper.getDatabase(context).searchChrono(query);
		
        adapter.changeCursor(cursor);
	}
	
	
	/**
	 * Gets references to UI elements and binds them to the Adapter
	 */
	@SuppressLint("NewApi")
	private void initViews()
	{
		listView = (ListView)findViewById(R.id.listView);
		context = MisTiempos.this;
		
		actionBar = getSupportActionBar();
		
	    actionBar.setLogo(R.drawable.icon); 
	    // Only the logo is shown, not the title.
	    actionBar.setDisplayShowTitleEnabled(false);  // so the title won't show
	    
		dialogBuilder = new AlertDialog.Builder(context);
		
		Cursor cursor = AlarmHelper.getDatabase(context).queryChrono();
		
        // Create an array to specify the fields we want to display in the list 
        String[] from = new String[] { "actividad", "lap_timeDiff", "date" };
        // and an array of the fields we want to bind those fields to  
        int[] to = new int[] { R.id.mistiempos_list_name, R.id.mistiempos_list_time, R.id.mistiempos_list_date };
        
        // Before Honeycomb the background is set by hand from the theme setting, and the older
        // adapter constructor without flags is used.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
        	RelativeLayout layoutLayout = (RelativeLayout)findViewById(R.id.activity_mistiempos_layout);
        	
        	if(AlarmHelper.getSettings(context).isDarkTheme())
        		layoutLayout.setBackgroundResource(R.color.background_holo_dark);
        	else
        		layoutLayout.setBackgroundResource(R.color.background_holo_light);
        	
		    adapter = new SimpleCursorAdapter(context, R.layout.mistiemposlist,  cursor, from, to);
        } 
        else 
        {
		    // Flags 0 means the adapter does not register a content observer, so the list only
		    // changes when refreshCursor or filterCursor swaps the cursor.
		    adapter = new SimpleCursorAdapter(context, R.layout.mistiemposlist,  cursor, from, to, 0);
        }
        
	    listView.setAdapter(adapter);
	    
	    listView.setOnItemClickListener(new TimeItemClickListener(MisTiempos.this));
	}
	
	
	/**
	 * Gets the search term (if any), saves it to the SearchRecentSuggestions
	 * and passes it to the filterCursor method
	 */
	private void handleSearchIntent()
	{
		Intent intent = getIntent();
	    // Only search intents filter the list; any other launch keeps the full list loaded in
	    // initViews.
	    if (Intent.ACTION_SEARCH.equals(intent.getAction()))
	    {
	    	final String query = intent.getStringExtra(SearchManager.QUERY);
	    	
	    	// The authority string and mode must match the suggestion provider declared for the
	    	// app, or saving the query fails.
	    	SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, "com.jalvovio.search.MySuggestionProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
	    	suggestions.saveRecentQuery(query, null);
	    	
	    	filterCursor(query);
	    }
	}
	
	
	/**
	 * Refreshes the cursor from the SQLite database
	 */
	final void refreshCursor()
	{
		Cursor cursor = AlarmHelper.getDatabase(context).queryChrono();
		adapter.changeCursor(cursor);
	}
	
	
	/**
	 * Shows the dialog for a new search
	 */
	public void showSearch()
	{
		onSearchRequested();
	}
	
	
	/**
	 * Asks the user for confirmation before deleting all times
	 */
	public void confirmDeleteAll()
	{
		// A fresh builder, so no delete-group button is left over from a tapped row.
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(R.string.borrartodo);
		dialogBuilder.setMessage(R.string.borrarTodoMessage)
		.setCancelable(false)
		.setPositiveButton(R.string.borrartodo, new ClearTimesListener(MisTiempos.this))
		.setNegativeButton(R.string.cancelar, new ClearTimesCancelListener(MisTiempos.this));
		
		// show() builds its own dialog, so the dialog made by create() is not the one displayed.
		dialogBuilder.create();
		dialogBuilder.show();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme is set after super.onCreate but before setContentView, so the layout is
		// inflated with it.
		super.onCreate(savedInstanceState);
		
		if(AlarmHelper.getSettings(this).isDarkTheme())
			setTheme(R.style.MyTheme);
		else
			setTheme(R.style.MyTheme_Light);
		
		setContentView(R.layout.mistiempos);
		
		initViews();
		handleSearchIntent();
	}
	
	
	@Override
	protected void onDestroy()
	{
		// changeCursor closes the cursor the list still holds.
		adapter.changeCursor(null);
		super.onDestroy();
	}
	
	
	/**
	 * Called when the action bar is pressed
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
    	switch(item.getItemId())
    	{
    		case R.id.ab_search:
				showSearch();
    			break;
    		
           	case R.id.ab_delete:
           		confirmDeleteAll();
        		break;
        		
           	case R.id.ab_clear_search:
           		
           		AlertDialog.Builder historyBuilder = new AlertDialog.Builder(this);
            	
           		historyBuilder.setTitle(R.string.borrarTitleSearch);
            	historyBuilder.setMessage(R.string.borrarSearch)
            	.setCancelable(false)
            	.setPositiveButton(R.string.borrarTitle, new ClearSearchHistoryListener(MisTiempos.this))
            	.setNegativeButton(R.string.cancelar, new SearchCancelListener(MisTiempos.this));
            	
            	historyBuilder.create();
            	historyBuilder.show();
            	
            	break;
    	}
    			
    	// Returning false leaves the event unconsumed whichever item was handled.
    	return false;
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
    	// The menu is cleared and inflated again on every prepare so the items and listeners are
    	// not added twice.
    	menu.clear();
    	
		getSupportMenuInflater().inflate(R.menu.mistiempos, menu);
		
		MenuItem searchItem = menu.findItem(R.id.ab_search);
    	MenuItem deleteItem = menu.findItem(R.id.ab_delete);
    	MenuItem clearSearchItem = menu.findItem(R.id.ab_clear_search);
    	
		// Before Honeycomb the icons are switched to match the theme; later versions instead set
		// checked states from the settings.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
        	if(AlarmHelper.getSettings(context).isDarkTheme())
        	{
        		searchItem.setIcon(R.drawable.ic_action_search);
        		deleteItem.setIcon(R.drawable.ic_delete);
        	}
        	else
        	{
        		searchItem.setIcon(R.drawable.ic_action_search_light);
        		deleteItem.setIcon(R.drawable.ic_delete_light);
        	}
        }
        else
        { 
        	searchItem.setChecked(AlarmHelper.getSettings(getApplicationContext()).isScreenOn());
        	deleteItem.setChecked(AlarmHelper.getSettings(getApplicationContext()).isDeleteItemChecked());
        }
    	
    	searchItem.setOnMenuItemClickListener(this);
	    deleteItem.setOnMenuItemClickListener(this);
	    clearSearchItem.setOnMenuItemClickListener(this);
    	
		return super.onPrepareOptionsMenu(menu);
	}
}
