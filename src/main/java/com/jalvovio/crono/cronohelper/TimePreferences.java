/*
 * Reads and writes app-wide settings and saved timer state in one shared-preferences file named
 * "Time", opened with the multi-process flag. A single editor is created up front and shared by
 * every setter, and each setter commits synchronously before returning. The getters read straight
 * from the file and supply fixed defaults, such as -1 for the saved elapsed-realtime values and 2
 * for the alarm count.
 */
package com.jalvovio.crono.cronohelper;

import android.content.Context;
import android.content.SharedPreferences;

public class TimePreferences {

    private SharedPreferences sp;
    /**
     * This editor is shared by every setter, and anything staged through
     * getSharedPreferencesEditor is written by the next commit from any setter.
     */
    private SharedPreferences.Editor sp_edit;

    /**
     * MODE_PRIVATE is zero, so adding MODE_MULTI_PROCESS gives the same flags as OR-ing them.
     */
    public TimePreferences(Context con) {
        this.sp = con.getSharedPreferences("Time", Context.MODE_PRIVATE
                + Context.MODE_MULTI_PROCESS);
        this.sp_edit = sp.edit();
    }

    public SharedPreferences getSharedPreferences() {
        return sp;
    }

    public SharedPreferences.Editor getSharedPreferencesEditor() {
        return sp_edit;
    }

    /**
     * Both values are stored in one commit, so a reader sees the remaining time and its
     * elapsed-realtime timestamp together.
     */
    public void putTimeOnDestroy(long millisUntilFinished, long elapsedRealTime) {
        this.sp_edit.putLong("timeOnDestroy", millisUntilFinished);
        this.sp_edit.putLong("elapsedRealTime", elapsedRealTime);
        this.sp_edit.commit();
    }

    public Long getTimeOnDestroy() {
        return sp.getLong("timeOnDestroy", 0);
    }

    public Long getElapsedRealTime() {
        // Returns -1 when no timestamp has been stored; getTimeOnDestroy returns 0 in that case.
        return sp.getLong("elapsedRealTime", -1);
    }

    public void putRecoveryTime(boolean recovery) {
        this.sp_edit.putBoolean("activarRecoveryTime", recovery);
        this.sp_edit.commit();
    }

    public boolean getRecoveryTime() {
        return sp.getBoolean("activarRecoveryTime", true);
    }

    public void putAutoStart(boolean autostart) {
        this.sp_edit.putBoolean("AutoStart", autostart);
        this.sp_edit.commit();
    }

    public boolean getAutoStart() {
        return sp.getBoolean("AutoStart", false);
    }

    public void putStayAwake(boolean stayAwake) {
        this.sp_edit.putBoolean("StayAwake", stayAwake);
        this.sp_edit.commit();
    }

    public boolean getStayAwake() {
        return sp.getBoolean("StayAwake", false);
    }

    public void putAnalitycsOnOff(boolean onOff) {
        this.sp_edit.putBoolean("Analytics", onOff);
        this.sp_edit.commit();
    }

    public boolean getAnalyticsState() {
        return sp.getBoolean("Analytics", true);
    }

    public void putFirstStart(boolean value) {
        this.sp_edit.putBoolean("FirstStart", value);
        this.sp_edit.commit();
    }

    public boolean isFirstStart() {
        return sp.getBoolean("FirstStart", true);
    }

    public void putTypeChanged(boolean value) {
        this.sp_edit.putBoolean("TypeChanged", value);
        this.sp_edit.commit();
    }

    public boolean isTypeChanged() {
        return sp.getBoolean("TypeChanged", false);
    }

    public void putFirstStartAlarm(boolean value) {
        this.sp_edit.putBoolean("FirstStartAlarm", value);
        this.sp_edit.commit();
    }

    public boolean isFirstStartAlarm() {
        return sp.getBoolean("FirstStartAlarm", true);
    }

    public void putFirstStartMundialClock(boolean value) {
        this.sp_edit.putBoolean("FirstStartMundialClock", value);
        this.sp_edit.commit();
    }

    public boolean isFirstStartMundialClock() {
        return sp.getBoolean("FirstStartMundialClock", true);
    }

    /**
     * The countdown value and its elapsed-realtime timestamp are committed together, under keys
     * separate from the stopwatch values above.
     */
    public void putCountDownTimeOnStop(long countDownTime,
                                       long countDownTimeElapsedRealTime) {
        this.sp_edit.putLong("CountdownElapsedRealTime",
                countDownTimeElapsedRealTime);
        this.sp_edit.putLong("CountDownTime", countDownTime);
        this.sp_edit.commit();
    }

    public long getElapsedRealTimeCountdown() {
        return sp.getLong("CountdownElapsedRealTime", -1);
    }

    public long getCountDownTimeOnStop() {
        return sp.getLong("CountDownTime", 0);
    }

    public void setNumAlarms(int num) {
        this.sp_edit.putInt("numAlarms", num);
        this.sp_edit.commit();
    }

    public int getNumAlarms() {
        // When nothing has been stored, this reports 2 alarms.
        return sp.getInt("numAlarms", 2);
    }

    public void setCrazyAlarmCount(int num) {
        this.sp_edit.putInt("CrazyAlarmCount", num);
        this.sp_edit.commit();
    }

    public int getCrazyAlarmCount() {
        return sp.getInt("CrazyAlarmCount", 0);
    }

    public void setTheme(boolean theme) {
        this.sp_edit.putBoolean("theme", theme);
        this.sp_edit.commit();
    }

    public boolean getTheme() {
        return sp.getBoolean("theme", true);
    }
}
