package com.jalvovio.crono.cronohelper;

import android.app.Application;

import com.jalvovio.crono.R;

/**
 * This class is the starting point of the application.
 * Called before any instances (activities, fragments) are created.
 * 
 * We override this in order to add the default stopwatch and timer to the database
 * if it is the first time the application is being launched
 * 
 */
public class PrecisionApplication extends Application{

	/**
	 * This is called before any activities or fragments onCreate functions
	 * 
	 * If this is the first time the application is called we add the stopwatch and
	 * the timer to the database in the first row
	 * 
	 * A negative or unreadable stored "timeOnDestroy" value is removed from the
	 * preferences
	 * 
	 */
	@Override
	public void onCreate() {
		super.onCreate();	
		// The first-run flag is cleared only after both default rows are inserted.
		if(AlarmHelper.getSettings(this).isFirstRun()){
			TimerEntry mClock = new TimerEntry();

			// The same entry fills the first row of both the stopwatch table and the timer table.
			mClock.setPosition(0);
			mClock.setName(getString(R.string.default_name));
			mClock.setEnabled(false);
			mClock.setTimeMillis(0);
			mClock.setDurationMillis(0);

			// add the entry to the database	
			AlarmHelper.getDatabase(this).insertMultipleChrono(mClock, 0);
			AlarmHelper.getDatabase(this).insertMultipleTimer(mClock, 0);

			// the application has been runned
			AlarmHelper.getSettings(this).setFirstRun(false);
		}

		try{
			// A stored value below 0 counts as missing; -1 is also the default when the key is
			// absent.
			if(AlarmHelper.getSettings(this).getPreferences().getLong("timeOnDestroy", -1)<0){
				AlarmHelper.getSettings(this).getEditor().remove("timeOnDestroy");
				AlarmHelper.getSettings(this).getEditor().commit();
			}
		} catch(Exception e){
			// A stored value of the wrong type throws here, so it is removed and recovery is
			// flagged.
			AlarmHelper.getSettings(this).getEditor().remove("timeOnDestroy");
			AlarmHelper.getSettings(this).getEditor().commit();
			AlarmHelper.getSettings(this).setRecoveryNeeded(true);
		}
	}
}
