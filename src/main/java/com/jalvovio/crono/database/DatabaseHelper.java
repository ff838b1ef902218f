/*
 * Creates and migrates the SQLite file "database.db" at schema version 5. onCreate builds all
 * seven tables from scratch. onUpgrade steps from the stored version toward the new one and
 * applies the change for each version it passes, except that a version 1 file is rebuilt.
 * DatabaseManager opens the database through this class.
 */
package com.jalvovio.crono.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    final DatabaseManager manager;

    public DatabaseHelper(DatabaseManager manager) {
        // onUpgrade climbs to this version number. Raising it needs a new case for the old number
        // and the same change in onCreate.
        super(manager.context, "database.db", null, 5);
        this.manager = manager;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE Chrono (_id INTEGER PRIMARY KEY AUTOINCREMENT, actividad TEXT, lap_num TEXT, lap_time TEXT, lap_timeDiff TEXT, date TEXT)");
        database.execSQL("CREATE TABLE Laps (_id INTEGER PRIMARY KEY AUTOINCREMENT, lap_time TEXT)");
        database.execSQL("CREATE TABLE Countdown (_id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT)");
        // Alarms holds only list positions, which DatabaseManager reads, counts and deletes by
        // value.
        database.execSQL("CREATE TABLE Alarms (_id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER NOT NULL)");
        database.execSQL("CREATE TABLE MundialClock (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_city INTEGER, name TEXT, hour INTEGER)");
        // MultipleChrono and MultipleTimer share one layout. position orders their rows and is
        // also the key for updates and single lookups.
        database.execSQL("CREATE TABLE MultipleChrono (_id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER, name TEXT, timeOnExit INTEGER, systemCurrentMillis INTEGER, state INTEGER, current INTEGER)");
        database.execSQL("CREATE TABLE MultipleTimer (_id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER, name TEXT, timeOnExit INTEGER, systemCurrentMillis INTEGER, state INTEGER, current INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase databae, int oldV, int newV) {
        // Each pass applies the step from version to version+1. Going from 2 to 5 runs cases 2, 3
        // and 4 in that order.
        int version = oldV;
        while (version < newV) {
            switch (version) {
                case 1:
                    // Only Laps and Chrono are dropped before onCreate runs.
                    databae.execSQL("DROP TABLE IF EXISTS Laps");
                    databae.execSQL("DROP TABLE IF EXISTS Chrono");
                    onCreate(databae);
                    // onCreate already builds the current schema
                    return;
                case 2:
                    databae.execSQL("CREATE TABLE Countdown (_id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT)");
                    databae.execSQL("CREATE TABLE Alarms (_id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER NOT NULL)");
                    // MundialClock is created here without name. Case 3 adds that column next,
                    // which gives the same columns as onCreate.
                    databae.execSQL("CREATE TABLE MundialClock (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_city INTEGER, hour INTEGER)");
                    break;
                case 3:
                    databae.execSQL("ALTER TABLE MundialClock ADD COLUMN name TEXT");
                    break;
                case 4:
                    databae.execSQL("CREATE TABLE MultipleChrono (_id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER, name TEXT, timeOnExit INTEGER, systemCurrentMillis INTEGER, state INTEGER, current INTEGER)");
                    databae.execSQL("CREATE TABLE MultipleTimer (_id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER, name TEXT, timeOnExit INTEGER, systemCurrentMillis INTEGER, state INTEGER, current INTEGER)");
                    break;
            }
            // A version with no case, such as 5 or above, skips the switch and only advances the
            // counter.
            version += 1;
        }
    }
}
