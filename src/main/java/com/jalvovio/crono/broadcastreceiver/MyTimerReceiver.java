package com.jalvovio.crono.broadcastreceiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Vibrator;

import com.jalvovio.crono.MainActivity;
import com.jalvovio.crono.R;
import com.jalvovio.crono.activities.TimerRinging;
import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.cronohelper.WakeLockHelper;

/**
 * After the timer is set in the alarmManager this class recieves the intent and
 * opens the timer ringing activity or shows a notification
 */
public class MyTimerReceiver extends BroadcastReceiver {

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent != null) {
			// keep the phone awake
			WakeLockHelper.acquireWakeLock(context);
			
			// pass the timer number to know which timer is ringing
			int mTimerPos= intent.getIntExtra("position", -1);
			
			// The setting decides between a full-screen ringing activity and only a notification.
			if(AlarmHelper.getSettings(context).shouldLaunchRingingScreen()){
				
				// close the popup-bar or statusbar so its out of the way
				context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
				
				// create the intent for starting the activity our of context
				Intent ringingIntent = new Intent(context, TimerRinging.class);

				// set the intent to start from outside of an activity
				ringingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				// The position is passed on so the ringing screen knows which timer finished; it
				// is -1 when the extra is missing.
				ringingIntent.putExtra("position", mTimerPos);
				
				context.startActivity(ringingIntent);
				
			} else{

				// vibrate if vibrate is selected
				if (AlarmHelper.getSettings(context).isVibrateEnabled()) {
					Vibrator vibratorService = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					// The pattern alternates off and on durations in ms, starting with a 350 ms
					// wait, and repeat index -1 plays it once.
					vibratorService.vibrate(new long[] { 350, 200, 350, 200,	350, 500 }, -1);
				}

				// create notification and launch app when notification is clicked
				Notification notification = null;
				NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); // call the notification service

				// create the intent out of context
				Intent notificationIntent =
						new Intent(context, MainActivity.class);
				// SINGLE_TOP reuses MainActivity if it is already on top instead of stacking a new
				// copy.
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The "fragment" extra 1 tells MainActivity which page to open.
				notificationIntent.putExtra("fragment", 1);
				PendingIntent contentIntent =
						PendingIntent.getActivity(context, 0, notificationIntent, 0);

				// set the notification according to android api level
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					// Below API 11 there is no Notification.Builder, so the fields are set
					// directly.
					notification = new Notification(R.drawable.icon, "Countdown", System.currentTimeMillis());
					notification.setLatestEventInfo(context,
							context.getResources().getString(R.string.countdown_title),
							context.getResources().getString(R.string.countdown_finished),
							contentIntent);
					notification.ledARGB = Color.RED;         
					notification.ledOnMS = 150;               
					notification.ledOffMS = 150;              
					notification.flags |= Notification.FLAG_SHOW_LIGHTS; 
					notification.flags |= Notification.FLAG_AUTO_CANCEL; 
					notification.defaults |= Notification.DEFAULT_SOUND; 
					if (AlarmHelper.getSettings(context).isVibrateEnabled()) {
						notification.defaults |= Notification.DEFAULT_VIBRATE; 
					}

				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
					Notification.Builder notificationBuilder =
							new Notification.Builder(context)
					.setSmallIcon(R.drawable.icon)
					.setContentText(context.getResources().getString(R.string.countdown_finished))
					.setContentTitle(context.getResources().getString(R.string.countdown_title))
					.setWhen(System.currentTimeMillis())
					.setLights(Color.RED, 200, 200)
					.setDefaults(Notification.DEFAULT_SOUND);
					if (AlarmHelper.getSettings(context).isVibrateEnabled()) {
						// setDefaults replaces the earlier DEFAULT_SOUND, so both are given.
						notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
					}
					notificationBuilder.setAutoCancel(true);
					notificationBuilder.setContentIntent(contentIntent);
					// getNotification is the pre-API-16 name for build().
					notification = notificationBuilder.getNotification();
				} else{
					Notification.Builder notificationBuilder =
							new Notification.Builder(context)
					.setSmallIcon(R.drawable.icon)
					.setContentText(context.getResources().getString(R.string.countdown_finished))
					.setContentTitle(context.getResources().getString(R.string.countdown_title))
					.setWhen(System.currentTimeMillis())
					.setLights(Color.RED, 200, 200)
					.setDefaults(Notification.DEFAULT_SOUND);
					if (AlarmHelper.getSettings(context).isVibrateEnabled()) {
						notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
					}
					notificationBuilder.setAutoCancel(true);
					notificationBuilder.setContentIntent(contentIntent);
					// build() is only available from API 16.
					notification = notificationBuilder.build();
				}

				// put the notification into the notification bar
				mNM.notify(123456, notification); 
				// no ringing screen will release the wake lock
				WakeLockHelper.releaseWakeLock();
			}
		}
	}		
}
