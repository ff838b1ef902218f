/*
 * Full-screen activity shown when a countdown ends. It marks the stored timer entry as finished,
 * shows a count-up display and a ringing notification, then vibrates and plays a looping alarm
 * sound as the settings ask. Unless unlimited ringing is set, a five-minute Timer fires
 * TimeoutTask, which posts TimeoutRunnable to the UI thread to call stopRinging(true). Back,
 * cancelPressed and onDestroy stop through stopRinging(false). onStop writes back the alarm volume
 * saved by setupAudio and releases the wake lock.
 */
package com.jalvovio.crono.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MyTextView;
import android.widget.TextView;

import com.jalvovio.crono.MainActivity;
import com.jalvovio.crono.R;
import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.cronohelper.TimerEntry;
import com.jalvovio.crono.cronohelper.WakeLockHelper;
import com.google.a.a.a.h;

import java.util.Timer;

public class TimerRinging extends Activity {
	
	private NotificationManager notificationManager;
	private String timerName;		
	private Ringtone ringtone;
	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;
	/**
	 * Alarm-stream volume read before setupAudio changes it; onStop writes it back only when
	 * audioManager was set, that is when sound was enabled.
	 */
	private int originalVolume;
	/**
	 * Non-null only while a timeout is scheduled; stopRinging cancels it and sets it back to null.
	 */
	private Timer timer;
	private Vibrator vibrator;
	private boolean vibrationEnabled = false;
	h analytics;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window window = this.getWindow();
		// Lets the activity show over the lock screen, dismiss the keyguard, turn the screen on
		// and keep it on; stopRinging clears only FLAG_KEEP_SCREEN_ON.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);	
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Ponemos nuestro tema
		if(AlarmHelper.getSettings(this).isDarkTheme()){
			// The theme is set before setContentView so that the inflated layout uses it.
			this.setTheme(R.style.MyTheme);
		}else{
			this.setTheme(R.style.MyTheme_Light);
		}
		this.setContentView(R.layout.timer_ringing);
		// Obtenemos el notificationManager
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);		
		// Y ya podemos comenzar a sonar
		startRinging();
		
		// Analytics!!! :D
		if(AlarmHelper.getSettings(this).isAnalyticsEnabled()){
			// The field stays null when this setting is off at creation, which is why onDestroy
			// checks for null before calling d().
			analytics = h.a();
			analytics.a("UA-XXXXXXXX-X", this);
			analytics.a("TimerRinging");
			analytics.b();	
		}		
	}

	protected void onDestroy() {
		super.onDestroy();
		// Leaving by home, or being destroyed, also ends the sound, vibration and timeout.
		stopRinging(false);
		if(analytics != null && AlarmHelper.getSettings(this).isAnalyticsEnabled()) analytics.d();
	}
	
	protected void onStop() {
		// Restauramos el volumen original
		if(audioManager != null) audioManager.setStreamVolume(AudioManager.STREAM_ALARM, originalVolume, 0);
		// Desbloqueamos el terminal
		WakeLockHelper.releaseWakeLock();
		super.onStop();
	}
	
	private void startRinging() {
		// Obtenemos el nombre del timer saliente
		Intent i = getIntent();
		
		if (i != null) {			
			// -1 means the intent carried no position; then no entry is changed, timerName stays
			// null and the name view shows nothing.
			int position = i.getIntExtra("position", -1);						
			if (position != -1) {
				// Obtener el objeto TimerEntry				
				TimerEntry timer = AlarmHelper.getDatabase(this).getMultipleTimer(String.valueOf(position));
				timerName = timer.getName();				
				// Desactivar Timer
				timer.setEnabled(false); timer.setTimeMillis(0); timer.setDurationMillis(0);
				AlarmHelper.getDatabase(this).updateMultipleTimer(timer);					
			}
		}		
		// One catch covers every step, so a failure skips the steps after it; vibration starts
		// before the audio setup, so it keeps going if the sound fails.
		try {
			setupDisplay();
			showRingingNotification();
			startVibration();
			if (AlarmHelper.getSettings(this).isSoundEnabled()) {
				setupAudio();
				playRingtone();
				if (!AlarmHelper.getSettings(this).isUnlimitedRing()){
					startTimeoutTimer();
				}			
				// Where playRingtone's fallback branch only set a data source, these calls prepare
				// and start it; errors here reach the catch below.
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
		}catch  (Throwable e){			
			e.printStackTrace();
		}	
	}
	
	/**
	 * Back goes through cancelPressed, so every resource is stopped before the activity finishes.
	 */
	public void onBackPressed(){
		cancelPressed(null);
	}	
	
	/**
	 * Loads the thin font once and applies it to the four time fields and the separator.
	 */
	private void applyTypeface(MyTextView time_h, MyTextView time_m,
			MyTextView time_s, MyTextView time_ms, MyTextView time_sep) {
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
		time_h.setTypeface(font); time_m.setTypeface(font); time_s.setTypeface(font);
		time_ms.setTypeface(font); time_sep.setTypeface(font);		
	}

	// Mostramos el tiempo en la interfaz
	private void setupDisplay() {
		MyTextView time_hours = (MyTextView) findViewById(R.id.time_hours);
		MyTextView time_minutes = (MyTextView) findViewById(R.id.time_min);
		MyTextView time_seconds = (MyTextView) findViewById(R.id.time_sec);
		MyTextView time_milliseconds = (MyTextView) findViewById(R.id.time_milli);
		
		MyTextView time_separator = (MyTextView) findViewById(R.id.txt_dospuntos);
		
		TextView timer_name = (TextView) findViewById(R.id.timer_name);
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
	    timer_name.setTypeface(tf); timer_name.setText(timerName);
	    
	    applyTypeface(time_hours,time_minutes,time_seconds,time_milliseconds,time_separator);
		
		// Comenzamos el chrono
		android.widget.MyChronometer chrono = new android.widget.MyChronometer(time_hours, time_minutes, time_seconds, time_milliseconds);
		chrono.setInterval(AlarmHelper.precision);
		long systemBase = System.currentTimeMillis();
		chrono.setBase(systemBase);
		chrono.start();
		// Each tick is passed to TimerTickListener, which writes it into the four time fields.
		chrono.setListener(new TimerTickListener(this,time_hours, time_minutes,time_seconds, time_milliseconds));
	}	
	
	// Inicializamos el timer; vibration and sound share the one timeout.
	private void startTimeoutTimer() {
		// Sound and vibration both ask for the timeout; only the first starts it, so stopRinging
		// cancels the one there is.
		if (timer != null) return;
		timer = new Timer();
		// 5 × 60 × 1000 = 300 000 ms, which is five minutes after the first caller asked for the
		// timeout.
		timer.schedule(new TimeoutTask(this), 5 * 60 * 1000);
	}
	
	@SuppressLint("NewApi")
	// Inicializamos el aviso
	private void showRingingNotification() {
		Intent intent = new Intent(this, TimerRinging.class);
		// SINGLE_TOP makes a tap on the notification reuse this activity when it is on top,
		// instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);		
		PendingIntent pending = PendingIntent.getActivity(this, 0, intent, 0);

		Notification noti = null;
		// There are three paths by API level: the old constructor before Honeycomb,
		// Builder.getNotification() before Jelly Bean, and Builder.build() from Jelly Bean on.
		// Each has red lights, auto-cancel and no sound, because the activity plays its own.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			noti = new Notification(R.drawable.icon, "Countdown", System.currentTimeMillis());
			noti.setLatestEventInfo(this, getResources().getString(R.string.countdown_title), getResources().getString(R.string.timer_notification_message), pending);
			noti.ledARGB = Color.RED;
			noti.ledOnMS = 150; noti.ledOffMS = 150;
			noti.flags |= Notification.FLAG_SHOW_LIGHTS;
			noti.flags |= Notification.FLAG_AUTO_CANCEL;
			noti.sound = null;
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			Notification.Builder ncomp = new Notification.Builder(this);
	        ncomp.setSmallIcon(R.drawable.icon);
	        ncomp.setContentText(getResources().getString(R.string.timer_notification_message));
	        ncomp.setContentTitle(getResources().getString(R.string.countdown_title));
	        ncomp.setWhen(System.currentTimeMillis());
			ncomp.setLights(Color.RED ,200, 200);
			ncomp.setSound(null);
			ncomp.setAutoCancel(true);
			ncomp.setContentIntent(pending);			
			noti = ncomp.getNotification();
		} else {
			Notification.Builder ncomp = new Notification.Builder(this);
	        ncomp.setSmallIcon(R.drawable.icon);
	        ncomp.setContentText(getResources().getString(R.string.timer_notification_message));
	        ncomp.setContentTitle(getResources().getString(R.string.countdown_title));
	        ncomp.setWhen(System.currentTimeMillis());
			ncomp.setLights(Color.RED ,200, 200);
			ncomp.setSound(null);
			ncomp.setAutoCancel(true);
			ncomp.setContentIntent(pending);			
			noti = ncomp.build();
			}		
		// stopRinging cancels id 888888, so the two numbers must stay equal.
		notificationManager.notify(888888, noti);
	}
		
	private void setupAudio() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

		// The target volume is a percentage of a fixed scale of 7; for example, 50 % gives 350 /
		// 100 = 3 in integer division.
		int systemMaxVol = 7;		
		int volumePercentage = AlarmHelper.getSettings(this).getVolume();
		int newVolume = ((systemMaxVol * volumePercentage)/100);
		// Low percentages round down to 0, so they are raised to 1; for example, 10 % gives 70 /
		// 100 = 0, which becomes 1.
		if(newVolume == 0) newVolume = 1;
		
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, newVolume, 0);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.reset();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);		
		// Looping keeps the sound going until stopRinging stops and releases the player.
		mediaPlayer.setLooping(true);		
	}
	
	private void playRingtone() {
		Uri tone = AlarmHelper.getSettings(this).getRingtoneUri();
		
		try {				
			// A missing or blank stored URI falls back to the system default ringtone.
			Uri source = (tone == null || tone.toString().equals("")) ? Settings.System.DEFAULT_RINGTONE_URI : tone;
			mediaPlayer.setDataSource(this, source);	
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Throwable e) {
			try {					
				// Fallback chain: the default alarm sound first, then the default ringtone when no
				// alarm sound is set.
				tone = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
				if(tone == null) {
					tone = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
				}
				mediaPlayer.setDataSource(this, tone);
			} catch (Throwable e1) {
				// If that also fails, the sound plays through a Ringtone object instead of the
				// MediaPlayer.
				playFallbackRingtone();
			}
		}
	}
	
	private void playFallbackRingtone() {
		try {
			Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			// The Ringtone is kept in the field so that stopRinging can stop it; errors here are
			// swallowed, so startRinging carries on.
			ringtone = RingtoneManager.getRingtone(this.getApplicationContext(), tone);
			if (ringtone != null) {
				ringtone.play();			
			}
		} catch (Throwable t) {
		}
	}
	
	private void startVibration() {
		vibrationEnabled = AlarmHelper.getSettings(this).isVibrationEnabled();
		if(vibrationEnabled) {
			if (!AlarmHelper.getSettings(this).isUnlimitedRing()){
				startTimeoutTimer();
			}
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Pattern: no delay, 200 ms of vibration, then a 500 ms pause.
			long[] pattern = {0,200,500};
			// Repeat index 0 loops the pattern from its start until stopRinging calls
			// vibrator.cancel().
			vibrator.vibrate(pattern, 0);
		}
	}
	
	/**
	 * Releases each resource and nulls its field, so a second call, such as onDestroy after
	 * cancelPressed or after the timeout, skips what is already gone. In the code here, only
	 * TimeoutRunnable passes reRing as true; that posts a countdown-finished notification which
	 * opens MainActivity with fragment 1. The ringing notification 888888 is cancelled in every
	 * case.
	 */
	@SuppressLint("NewApi")
	// Salimos
	final void stopRinging(boolean reRing) {
		// Paramos la vibracion
		if (vibrator != null) vibrator.cancel();
		// Paramos el audio		
		if (mediaPlayer != null){
			try {
				if (mediaPlayer.isPlaying()) mediaPlayer.stop();
				// Setting the field to null keeps a later call from stopping or releasing the same
				// player again.
				mediaPlayer.release(); mediaPlayer = null;
			} catch (Throwable t) { Log.e("MediaPlayer", "mp.stop() error " + t.toString());	}			
		}
		// Si está activado el timer, matamos el timer
		if (timer != null) {
			timer.cancel(); timer = null;
		}
		// Si se está reproduciendo un ringtone, lo paramos
		if (ringtone != null) {
			ringtone.stop(); ringtone = null;
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (reRing) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("fragment", 1);
			PendingIntent pending = PendingIntent.getActivity(this, 0, intent, 0);
			Notification noti = null;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				noti = new Notification(R.drawable.icon, "Countdown", System.currentTimeMillis());
				noti.setLatestEventInfo(this, getResources().getString(R.string.countdown_title), getResources().getString(R.string.countdown_finished), pending);
				noti.ledARGB = Color.RED;
				noti.ledOnMS = 150; noti.ledOffMS = 150;
				noti.flags |= Notification.FLAG_SHOW_LIGHTS;
				noti.flags |= Notification.FLAG_AUTO_CANCEL;
				// Unlike the ringing notification, this one uses the default sound, plus the
				// default vibration when vibration is enabled.
				noti.defaults |= Notification.DEFAULT_SOUND;				
				if (AlarmHelper.getSettings(this).isVibrationEnabled())
					noti.defaults |= Notification.DEFAULT_VIBRATE;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				Notification.Builder ncomp = new Notification.Builder(TimerRinging.this);
		        ncomp.setSmallIcon(R.drawable.icon);
		        ncomp.setContentText(getResources().getString(R.string.countdown_finished));
		        ncomp.setContentTitle(getResources().getString(R.string.countdown_title));
		        ncomp.setWhen(System.currentTimeMillis());
				ncomp.setLights(Color.RED ,200, 200);
				ncomp.setDefaults(Notification.DEFAULT_SOUND);
				// setDefaults replaces the earlier value instead of adding to it, so the vibration
				// case sets both flags together.
				if (AlarmHelper.getSettings(this).isVibrationEnabled()) ncomp.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
				ncomp.setAutoCancel(true);
				ncomp.setContentIntent(pending);			
				noti = ncomp.getNotification();
			} else {
				Notification.Builder ncomp = new Notification.Builder(TimerRinging.this);
		        ncomp.setSmallIcon(R.drawable.icon);
		        ncomp.setContentText(getResources().getString(R.string.countdown_finished));
		        ncomp.setContentTitle(getResources().getString(R.string.countdown_title));
		        ncomp.setWhen(System.currentTimeMillis());
				ncomp.setLights(Color.RED ,200, 200);
				ncomp.setDefaults(Notification.DEFAULT_SOUND);
				if (AlarmHelper.getSettings(this).isVibrationEnabled()) ncomp.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
				ncomp.setAutoCancel(true);
				ncomp.setContentIntent(pending);			
				noti = ncomp.build();	
				}		
			// Id 654321 differs from 888888, so the cancel below leaves this notification in
			// place.
			notificationManager.notify(654321, noti);
		}
		notificationManager.cancel(888888);
	}
	
	public void cancelPressed(View v) {
		this.stopRinging(false);
		// Salimos
		this.finish();		
	}
	
	
	
}
