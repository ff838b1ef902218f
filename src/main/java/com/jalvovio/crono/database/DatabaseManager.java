/*
 * Wraps one writable SQLite connection, opened in the constructor through DatabaseHelper, with
 * table-specific reads and writes. The Chrono, Laps, Countdown, Alarms and MundialClock tables use
 * plain insert, query and delete calls. The MultipleChrono and MultipleTimer tables map TimerEntry
 * fields to columns and are saved by clearing the table and inserting the whole list with
 * positions 0 to size-1. Methods that return a Cursor leave it open for the caller; methods that
 * return values close their cursor first.
 */
package com.jalvovio.crono.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvovio.crono.cronohelper.TimerEntry;

import java.util.Vector;

public class DatabaseManager {

    /**
     * Context handed to DatabaseHelper, which opens the file under it.
     */
    Context context;
    /**
     * One writable connection, opened once in the constructor and shared by every method.
     */
    SQLiteDatabase database;

    public DatabaseManager(Context context) {
        this.context = context;
        // getWritableDatabase creates or upgrades the file when needed, so building a manager can
        // run DatabaseHelper.onCreate or onUpgrade.
        database = new DatabaseHelper(this).getWritableDatabase();
    }

    public void clearChrono() {
        // A null where clause matches every row, so the whole lap history is emptied.
        database.delete("Chrono", null, null);
    }

    public void insertAlarm(int position) {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("position", position);
        // Duplicate positions are allowed; the table only requires position to be non-null.
        database.insert("Alarms", null, contentvalues);
    }

    public void insertMundialClock(int id, String name, int hour) {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("id_city", id);
        contentvalues.put("name", name);
        contentvalues.put("hour", hour);
        // Each row gets a new autoincrement _id, which deleteMundialClock takes as text.
        database.insert("MundialClock", null, contentvalues);
    }

    /**
     * Writes every field onto the row whose position equals the entry's position. If no row
     * matches, nothing changes; if several match, all are overwritten. The position column is
     * rewritten with the same value it was matched on.
     */
    public void updateMultipleChrono(TimerEntry timer) {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("position", timer.getPosition());
        contentvalues.put("name", timer.getName());
        contentvalues.put("timeOnExit", timer.getTimeMillis());
        // The duration goes into systemCurrentMillis and timeMillis into timeOnExit; every reader
        // below uses the same pairing.
        contentvalues.put("systemCurrentMillis", timer.getDurationMillis());
        // Booleans are stored as integers: enabled gives 1 and disabled gives 0, and the same rule
        // applies to current.
        contentvalues.put("state", true != timer.isEnabled() ? 0 : 1);
        contentvalues.put("current", true != timer.isCurrent() ? 0 : 1);
        database.update("MultipleChrono", contentvalues, "position = ?",
                new String[]{String.valueOf(timer.getPosition())});
    }

    public void insertMultipleChrono(TimerEntry timer, int position) {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("position", position);
        contentvalues.put("name", timer.getName());
        contentvalues.put("timeOnExit", timer.getTimeMillis());
        contentvalues.put("systemCurrentMillis", timer.getDurationMillis());
        contentvalues.put("state", true != timer.isEnabled() ? 0 : 1);
        contentvalues.put("current", true != timer.isCurrent() ? 0 : 1);
        // The position comes from the argument, not the entry's own position, so callers decide the stored
        // order.
        database.insert("MultipleChrono", null, contentvalues);
    }

    public void deleteChronoByLapTimeDiff(String lapTimeDiff) {
        // Deletes every lap whose time difference text is exactly lapTimeDiff.
        database.delete("Chrono", "lap_timeDiff= ?", new String[]{lapTimeDiff});
    }

    /**
     * The first argument goes into actividad, the text that deleteChronoByActivity and
     * searchChrono match against.
     */
    public void insertChronoLap(String act, String num, String time, String diff, String date) {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("actividad", act);
        contentvalues.put("lap_num", num);
        contentvalues.put("lap_time", time);
        contentvalues.put("lap_timeDiff", diff);
        contentvalues.put("date", date);
        database.insert("Chrono", null, contentvalues);
    }

    public void insertAllMultipleChronos(Vector data) {
        // Each entry is stored at its index, so the positions are 0 to size-1 whatever positions
        // the entries had.
        for (int i = 0; i < data.size(); i++) {
            // The cast expects every element to be a TimerEntry; any other type throws
            // ClassCastException.
            insertMultipleChrono((TimerEntry) data.get(i), i);
        }
    }

    public Cursor queryChrono() {
        // Returns all columns and rows. The cursor starts before the first row and stays open for
        // the caller to close.
        Cursor cursor = database.query("Chrono", null, null, null, null, null, null);
        return cursor;
    }

    /**
     * Same position matching and column mapping as updateMultipleChrono, applied to MultipleTimer.
     */
    public void updateMultipleTimer(TimerEntry timer) {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("position", timer.getPosition());
        contentvalues.put("name", timer.getName());
        contentvalues.put("timeOnExit", timer.getTimeMillis());
        contentvalues.put("systemCurrentMillis", timer.getDurationMillis());
        contentvalues.put("state", true != timer.isEnabled() ? 0 : 1);
        contentvalues.put("current", true != timer.isCurrent() ? 0 : 1);
        database.update("MultipleTimer", contentvalues, "position = ?",
                new String[]{String.valueOf(timer.getPosition())});
    }

    /**
     * Same mapping as insertMultipleChrono: the position argument is stored, not the entry's own
     * position.
     */
    public void insertMultipleTimer(TimerEntry timer, int position) {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("position", position);
        contentvalues.put("name", timer.getName());
        contentvalues.put("timeOnExit", timer.getTimeMillis());
        contentvalues.put("systemCurrentMillis", timer.getDurationMillis());
        contentvalues.put("state", true != timer.isEnabled() ? 0 : 1);
        contentvalues.put("current", true != timer.isCurrent() ? 0 : 1);
        database.insert("MultipleTimer", null, contentvalues);
    }

    public void deleteChronoByActivity(String activity) {
        // Removes every lap whose activity text equals the argument exactly, so several rows can
        // go at once.
        database.delete("Chrono", "actividad= ?", new String[]{activity});
    }

    public void insertAllMultipleTimers(Vector data) {
        // Positions are rewritten as list indexes. Entries holding positions 4, 2 and 7 are stored
        // as 0, 1 and 2.
        for (int i = 0; i < data.size(); i++) {
            insertMultipleTimer((TimerEntry) data.get(i), i);
        }
    }

    public Cursor queryLaps() {
        Cursor cursor = database.query("Laps", null, null, null, null, null, null);
        // Unlike queryChrono, this cursor is already on the first row if there is one. The caller
        // must still check for an empty table and close the cursor.
        cursor.moveToFirst();
        return cursor;
    }

    public Cursor searchChrono(String query) {
        // The query is wrapped in % wildcards, so any activity containing it matches. A % or _
        // inside the query also acts as a wildcard, and an empty query matches every non-null
        // activity.
        Cursor cursor = database
                .query("Chrono", null, "actividad LIKE ?", new String[]{"%" + query + "%"}, null, null,
                        null);
        return cursor;
    }

    public void clearLaps() {
        // Deleting rows does not reset AUTOINCREMENT, so later laps keep getting higher _id
        // values.
        database.delete("Laps", null, null);
    }

    public void insertLap(String lapTime) {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("lap_time", lapTime);
        database.insert("Laps", null, contentvalues);
    }

    public Cursor queryCountdown() {
        Cursor cursor = database.query("Countdown", null, null, null, null, null, null);
        // Already on the first row if there is one; left open for the caller.
        cursor.moveToFirst();
        return cursor;
    }

    public void insertCountdown(String time) {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("time", time);
        database.insert("Countdown", null, contentvalues);
    }

    public Vector getAlarmPositions() {
        // Positions are collected in the order the table returns them. An empty table gives an
        // empty Vector, not null.
        Vector<Integer> data = new Vector<Integer>();
        Cursor cursor = database.query("Alarms", new String[]{"position"}, null, null, null, null, null);
        // moveToFirst is checked before the do-while, so the loop never reads from an empty
        // cursor.
        if (cursor.moveToFirst()) {
            int column = cursor.getColumnIndex("position");
            do {
                data.add(cursor.getInt(column));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
    }

    public void deleteCountdown(String id) {
        // The id is the row's _id as text; an id with no row deletes nothing.
        database.delete("Countdown", "_id= ?", new String[]{id});
    }

    public int getAlarmCount() {
        // Counts rows, so each duplicate position is counted separately.
        Cursor cursor = database.query("Alarms", new String[]{"position"}, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public String getCountdownTime(String id) {
        // The caller must pass an existing _id, because the first row is read right after
        // moveToFirst.
        Cursor cursor = database.query("Countdown", null, "_id = ?", new String[]{id}, null, null, null);
        cursor.moveToFirst();
        String time = cursor.getString(cursor.getColumnIndex("time"));
        cursor.close();
        return time;
    }

    public Cursor queryMundialClock() {
        Cursor cursor = database.query("MundialClock", null, null, null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    public void deleteAlarm(String position) {
        // delete returns the number of matching rows. It only feeds the log line, and the method
        // returns nothing.
        int result = database.delete("Alarms", "position = ?", new String[]{position});
        if(result > 0){
            Log.i("DB delete alarm", result + " -> deleted");
        }else{
            Log.i("DB delete alarm", "error "+ position + " not found");
        }
    }

    public Vector getMultipleChronos() {
        Vector<TimerEntry> data = new Vector<TimerEntry>();
        // Ordering by position rebuilds the list in the order insertAllMultipleChronos saved it.
        Cursor cursor = database.query("MultipleChrono", null, null, null, null, null, "position");
        if (cursor.moveToFirst()) {
            do {
                TimerEntry e = new TimerEntry();
                e.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                e.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
                e.setName(cursor.getString(cursor.getColumnIndex("name")));
                e.setTimeMillis(cursor.getLong(cursor.getColumnIndex("timeOnExit")));
                // Only a stored 1 counts as enabled; any other value gives false.
                if (cursor.getLong(cursor.getColumnIndex("state")) == 1L) {
                    e.setEnabled(true);
                } else {
                    e.setEnabled(false);
                }
                e.setDurationMillis(cursor.getLong(cursor.getColumnIndex("systemCurrentMillis")));
                if (cursor.getLong(cursor.getColumnIndex("current")) == 1L) {
                    e.setCurrent(true);
                } else {
                    e.setCurrent(false);
                }
                data.add(e);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
    }

    public void deleteMundialClock(String id) {
        // Matches the autoincrement _id, not id_city.
        int result = database.delete("MundialClock", "_id = ?", new String[]{id});
        if(result > 0){
            Log.i("DB delete MundialClock", result + " -> deleted");
        }else{
            Log.i("DB delete MundialClock", "error "+ id + " not found");
        }
    }

    /**
     * Looks up a row by position given as text. If no row matches, the fresh TimerEntry is
     * returned with no field set from the table, so the result is never null.
     */
    public TimerEntry getMultipleChrono(String position) {
        TimerEntry e = new TimerEntry();
        Cursor cursor = database.query("MultipleChrono", null, "position = ?", new String[]{position}, null, null, null);
        if (cursor.moveToFirst()) {
            e.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            e.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
            e.setName(cursor.getString(cursor.getColumnIndex("name")));
            if (cursor.getInt(cursor.getColumnIndex("state")) == 1) {
                e.setEnabled(true);
            } else {
                e.setEnabled(false);
            }
            e.setTimeMillis(cursor.getLong(cursor.getColumnIndex("timeOnExit")));
            e.setDurationMillis(cursor.getLong(cursor.getColumnIndex("systemCurrentMillis")));
            if (cursor.getLong(cursor.getColumnIndex("current")) == 1L) {
                e.setCurrent(true);
            } else {
                e.setCurrent(false);
            }
        }
        cursor.close();
        return e;
    }

    /**
     * AUTOINCREMENT is not reset, so rows inserted afterwards get new, higher _id values than the
     * ones removed.
     */
    public void clearMultipleChronos() {
        database.delete("MultipleChrono", null, null);
    }

    /**
     * Same lookup and mapping as getMultipleChrono, against MultipleTimer.
     */
    public TimerEntry getMultipleTimer(String position) {
        TimerEntry e = new TimerEntry();
        Cursor cursor = database.query("MultipleTimer", null, "position = ?", new String[]{position}, null, null, null);
        if (cursor.moveToFirst()) {
            e.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            e.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
            e.setName(cursor.getString(cursor.getColumnIndex("name")));
            if (cursor.getInt(cursor.getColumnIndex("state")) == 1) {
                e.setEnabled(true);
            } else {
                e.setEnabled(false);
            }
            e.setTimeMillis(cursor.getLong(cursor.getColumnIndex("timeOnExit")));
            e.setDurationMillis(cursor.getLong(cursor.getColumnIndex("systemCurrentMillis")));
            if (cursor.getLong(cursor.getColumnIndex("current")) == 1L) {
                e.setCurrent(true);
            } else {
                e.setCurrent(false);
            }
        }
        cursor.close();
        return e;
    }

    public Vector getMultipleTimers() {
        Vector<TimerEntry> data = new Vector<TimerEntry>();
        // Rows come back sorted by position, which insertAllMultipleTimers set to list indexes.
        Cursor cursor = database.query("MultipleTimer", null, null, null, null, null, "position");
        if (cursor.moveToFirst()) {
            do {
                TimerEntry e = new TimerEntry();
                e.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                e.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
                e.setName(cursor.getString(cursor.getColumnIndex("name")));
                e.setTimeMillis(cursor.getLong(cursor.getColumnIndex("timeOnExit")));
                if (cursor.getLong(cursor.getColumnIndex("state")) == 1L) {
                    e.setEnabled(true);
                } else {
                    e.setEnabled(false);
                }
                e.setDurationMillis(cursor.getLong(cursor.getColumnIndex("systemCurrentMillis")));
                if (cursor.getLong(cursor.getColumnIndex("current")) == 1L) {
                    e.setCurrent(true);
                } else {
                    e.setCurrent(false);
                }
                data.add(e);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
    }

    /**
     * DragSortListener and ItemClickListener call this just before insertAllMultipleTimers, so the
     * table is empty between the two calls.
     */
    public void clearMultipleTimers() {
        database.delete("MultipleTimer", null, null);
    }
}
