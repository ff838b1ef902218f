package com.jalvovio.crono.cronohelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Locale;

/**
 * The app's settings, kept in the "Time" file of TimePreferences. Several screens read one stored
 * value under their own names, so each value has one key here; setters commit at once and return
 * the value they stored.
 */
public class SettingsStore extends TimePreferences {

	public SettingsStore(Context context) {
		super(context);
	}

	private boolean putFlag(String key, boolean value) {
		// Returns the value passed in, not whether commit succeeded.
		getEditor().putBoolean(key, value).commit();
		return value;
	}

	public SharedPreferences getPreferences() {
		return getSharedPreferences();
	}

	public SharedPreferences.Editor getEditor() {
		return getSharedPreferencesEditor();
	}

	public boolean isFirstRun() {
		return isFirstStart();
	}

	public void setFirstRun(boolean firstRun) {
		putFirstStart(firstRun);
	}

	public void setRecoveryNeeded(boolean recovery) {
		putRecoveryTime(recovery);
	}

	public boolean isDarkTheme() {
		return getTheme();
	}

	public void setDarkTheme(boolean dark) {
		setTheme(dark);
	}

	public boolean isAnalyticsEnabled() {
		return getAnalyticsState();
	}

	public boolean isScreenOn() {
		return getStayAwake();
	}

	public boolean setScreenOn(boolean screenOn) {
		putStayAwake(screenOn);
		return screenOn;
	}

	public boolean isSoundOn() {
		// Sound defaults to on when never stored.
		return getPreferences().getBoolean("sound", true);
	}

	public boolean isSoundEnabled() {
		return isSoundOn();
	}

	public boolean setSoundOn(boolean soundOn) {
		return putFlag("sound", soundOn);
	}

	/** Volume in percent, the progress of the settings seek bar. */
	public int getSoundLevel() {
		// Defaults to 100 percent.
		return getPreferences().getInt("volume", 100);
	}

	public int getVolume() {
		return getSoundLevel();
	}

	public int getAlarmVolumePercent() {
		return getSoundLevel();
	}

	public void setVolume(int percent) {
		getEditor().putInt("volume", percent).commit();
	}

	/** Ring time on means the ringing screen rings until it is stopped, with no timeout. */
	public boolean isRingTimeOn() {
		// Defaults to off, so ringing has a timeout until this is set.
		return getPreferences().getBoolean("ring_time", false);
	}

	public boolean isUnlimitedRing() {
		return isRingTimeOn();
	}

	public boolean setRingTimeOn(boolean ringTimeOn) {
		return putFlag("ring_time", ringTimeOn);
	}

	public boolean isVibrationOn() {
		// Vibration defaults to on.
		return getPreferences().getBoolean("vibration", true);
	}

	public boolean isVibrationEnabled() {
		return isVibrationOn();
	}

	public boolean isVibrateEnabled() {
		return isVibrationOn();
	}

	public boolean setVibrationOn(boolean vibrationOn) {
		return putFlag("vibration", vibrationOn);
	}

	/** Alert on opens the ringing screen when a countdown ends; off only notifies. */
	public boolean isAlertOn() {
		// Defaults to on.
		return getPreferences().getBoolean("alert", true);
	}

	public boolean shouldLaunchRingingScreen() {
		return isAlertOn();
	}

	public boolean setAlertOn(boolean alertOn) {
		return putFlag("alert", alertOn);
	}

	public int getPrecision() {
		// Used by the stopwatch as its tick interval in milliseconds; defaults to 1.
		return getPreferences().getInt("precision", 1);
	}

	public void setPrecision(int precision) {
		getEditor().putInt("precision", precision).commit();
	}

	/** Null until a ringtone is picked. */
	public Uri getRingtoneUri() {
		String uri = getPreferences().getString("ringtone", null);
		return uri == null ? null : Uri.parse(uri);
	}

	public void setRingtone(Uri uri) {
		getEditor().putString("ringtone", uri.toString()).commit();
	}

	public boolean isAdsRemoved() {
		return getPreferences().getBoolean("ads_removed", false);
	}

	public void setAdsRemoved(boolean removed) {
		putFlag("ads_removed", removed);
	}

	public boolean isDeleteItemChecked() {
		return getPreferences().getBoolean("delete_item_checked", false);
	}

	/** The language the alarms' repeat days are stored in; the device's until another is set. */
	public String getLanguage() {
		// The default is computed at read time, so while unset it follows the device language.
		return getPreferences().getString("language", Locale.getDefault().getLanguage());
	}

	/** Base address of the maps web service (geocode, time zone, city suggestions). */
	public String getMapsServiceUrl() {
		// Other code appends paths such as "/place/autocomplete/json" to this address.
		return getPreferences().getString("maps_service_url", "https://maps.googleapis.com/maps/api");
	}
}
