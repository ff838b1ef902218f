/*
 * Stores the app's records in one SQLite database with five tables: Chrono, Laps, Countdown,
 * Alarms and MundialClock. The constructor opens a writable handle through the inner OpenHelper,
 * which builds or upgrades the schema, and every method then shares that single handle. The
 * cursor-returning queries leave closing to the caller, and some of them have already moved to the
 * first row. getCountdownTimersById, getAlarms and getAlarmsSize close their own cursors. Deletes
 * bind their string arguments as query parameters.
 */
package com.jalvovio.crono.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Vector;

public class DataHelper {

	private final static String DATABASE_NAME = "database.db";
	private final static int DATABASE_VERSION = 3;
	SQLiteDatabase db;
	Context mContext;

	public DataHelper(Context context) {
		this.mContext = context;
		// mContext must be set before this line because the OpenHelper constructor passes the
		// outer mContext to its superclass.
		OpenHelper oh = new OpenHelper();
		// The first open of the file runs onCreate, or onUpgrade if the stored version is below 3.
		db = oh.getWritableDatabase();

	}

	public void addActivity(String actividad, String lap_num, String lap_time,
			String lap_timeDiff, String fecha) {
		ContentValues cv = new ContentValues();
		cv.put("actividad", actividad);
		cv.put("lap_num", lap_num);
		cv.put("lap_time", lap_time);
		cv.put("lap_timeDiff", lap_timeDiff);
		cv.put("date", fecha);
		db.insert("Chrono", null, cv);
	}

	public void delActivity(String lapTimeDiff) {
		// Every Chrono row whose lap_timeDiff equals the argument is removed, so duplicate values
		// are all deleted together.
		db.delete("Chrono", "lap_timeDiff= ?", new String[] { lapTimeDiff });
	}

	public void delGroupActivity(String actividad) {
		db.delete("Chrono", "actividad= ?", new String[] { actividad });
	}

	public void delAllActivitys() {
		db.delete("Chrono", null, null);
	}

	public Cursor getMisTiempos() {
		Cursor c = db.query("Chrono", null, null, null, null, null, null);
		return c;
	}

	public Cursor getMisTiemposSearch(String query) {
		// Wrapping the text in % matches actividad anywhere in the string, so "run" matches
		// "morning run". Any % or _ inside query also act as wildcards.
		Cursor c = db.query("Chrono", null, "actividad LIKE ?",
				new String[] { "%" + query + "%" }, null, null, null);

		return c;
	}

	public void addLap(String laptime) {
		ContentValues cv = new ContentValues();
		cv.put("lap_time", laptime);
		db.insert("Laps", null, cv);
	}

	public Cursor getLaps() {
		Cursor c = db.query("Laps", null, null, null, null, null, null);
		// On an empty table moveToFirst returns false, so callers should check getCount before
		// reading.
		c.moveToFirst();
		return c;
	}

	public void delLaps() {
		db.delete("Laps", null, null);
	}

	/**
	 * Countdown timer table
	 */
	public void addCountdownTimer(String timer) {
		ContentValues cv = new ContentValues();
		cv.put("time", timer);
		db.insert("Countdown", null, cv);
	}

	public void delCountdownTimer(String id) {
		db.delete("Countdown", "_id= ?", new String[] { id });
	}

	public Cursor getCountdownTimers() {
		Cursor c = db.query("Countdown", null, null, null, null, null, null);
		c.moveToFirst();
		return c;
	}

	public String getCountdownTimersById(String id) {
		Cursor c = db.query("Countdown", null, "_id = ?", new String[]{id}, null, null, null);
		// Expects a row with this id to exist, since the value is read without checking the
		// moveToFirst result.
		c.moveToFirst();
		String time = c.getString(c.getColumnIndex("time"));
		c.close();
		return time;
	}

	/**
	 * Alarms table
	 */
	public void addAlarm(int position){
		ContentValues cv = new ContentValues();
		cv.put("position", position);
		db.insert("Alarms", null, cv);
	}

	public Vector<Integer> getAlarms() {
		Vector<Integer> aux = new Vector<Integer>();
		Cursor c = db.query("Alarms", new String[]{"position"}, null, null, null, null, null);
		// moveToFirst guards the do/while loop, so an empty table returns an empty Vector.
		if(c.moveToFirst()){
			do{
				aux.add(c.getInt(c.getColumnIndex("position")));
			}while(c.moveToNext());
		}
		c.close();
		return aux;
	}

	public int getAlarmsSize (){
		Cursor c = db.query("Alarms", new String[]{"position"}, null, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	public void delAlarmByPosition (String position){
		// Removes every row holding this position; result is the number of rows deleted, which is
		// 0 when none match.
		int result = db.delete("Alarms", "position = ?", new String[]{position});
		if(result > 0) Log.i("DB delete alarm", String.valueOf(result) + " -> deleted");
		else Log.i("DB delete alarm", "error " + position + " not found");
	}

	/**
	 * MundialClock table
	 */
	public void addMundialClock(int id_city, int hour){
		ContentValues cv = new ContentValues();
		cv.put("id_city", id_city);
		cv.put("hour", hour);
		db.insert("MundialClock", null, cv);
	}

	public Cursor getMundialClocks() {
		Cursor c = db.query("MundialClock", null, null, null, null, null, null);
		c.moveToFirst();
		return c;
	}

	public void delMundialClock (String item_id){
		int result = db.delete("MundialClock", "_id = ?", new String[]{item_id});
		if(result > 0) Log.i("DB delete MundialClock", String.valueOf(result) + " -> deleted");
		else Log.i("DB delete MundialClock", "error " + item_id + " not found");
	}

	public class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper() {
			super(mContext, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL("CREATE TABLE Chrono (_id INTEGER PRIMARY KEY AUTOINCREMENT, actividad TEXT, lap_num TEXT, lap_time TEXT, lap_timeDiff TEXT, date TEXT)");
			db.execSQL("CREATE TABLE Laps (_id INTEGER PRIMARY KEY AUTOINCREMENT, lap_time TEXT)");
			db.execSQL("CREATE TABLE Countdown (_id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT)");
			db.execSQL("CREATE TABLE Alarms (_id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER NOT NULL)");
			db.execSQL("CREATE TABLE MundialClock (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_city INTEGER, hour INTEGER)");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Applies one step for each old version, from oldVersion up to newVersion minus one.
			// For example, going from 2 to 3 runs only case 2, which adds the three newer tables.
			for (int i = oldVersion; i < newVersion; i++) {
				switch (i) {
				case 1:
					// Only Laps and Chrono are dropped here, after which onCreate recreates every
					// table.
					db.execSQL("DROP TABLE IF EXISTS Laps");
					db.execSQL("DROP TABLE IF EXISTS Chrono");
					onCreate(db);
					// onCreate already builds the current schema
					return;
				case 2:
					db.execSQL("CREATE TABLE Countdown (_id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT)");
					db.execSQL("CREATE TABLE Alarms (_id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER NOT NULL)");
					db.execSQL("CREATE TABLE MundialClock (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_city INTEGER, hour INTEGER)");
					break;
				}
			}
		}

	}

}
