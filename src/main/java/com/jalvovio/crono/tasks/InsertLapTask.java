package com.jalvovio.crono.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvovio.crono.cronohelper.AlarmHelper;

/**
 * Runs the database update for the given name in the background
 * so it doesnt lag the ui
 */
public class InsertLapTask extends AsyncTask{

	
	/**name of the element to update*/
	String name;
	/**context of the task*/
	Context context;
	
	/**
	 * Get the data needed for excecuting the task
	 */
	public InsertLapTask(Context context, String name) {
		// The context is held for the task's lifetime and used from the background thread.
		this.name = name;
		this.context = context;
	}
	
	/**
	 * Passes the name to the database
	 * @param params
	 */
	protected Boolean insertLap(Object... params) {
		
		// The lap name given to the constructor is what is written.
		AlarmHelper.getDatabase(context).insertLap(name);
		
		// The result is always true, so no failure is reported.
		return true;
	}

	/**
	 * recibes the result of the async task
	 */
	protected void handleResult(Boolean result) {
		// handleResult only forwards to the base onPostExecute, so nothing is done with the
		// result.
		super.onPostExecute(result);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Runs off the UI thread, and the params are not used.
		return insertLap(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		// doInBackground always returns a Boolean here, so the cast holds.
		handleResult((Boolean)result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
