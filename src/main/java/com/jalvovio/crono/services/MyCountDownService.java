/*
 * Runs a countdown as a foreground service whose notification shows the remaining time and, from
 * Jelly Bean on, pause and stop buttons. When an intent has no action or no timer exists,
 * onStartCommand starts a CountdownTimer from the duration in timeToStartService. Otherwise it
 * dispatches pause, resume, stop and time&state. While time remains, each one-second tick
 * refreshes the notification with a ring drawn from the full duration. At zero, the listener fires
 * MyTimerReceiver with the stored position and stops the service. State changes are broadcast with
 * time_rest.
 */
package com.jalvovio.crono.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.widget.CountdownListener;
import android.widget.CountdownRingView;
import android.widget.CountdownTimer;

import com.jalvovio.crono.MainActivity;
import com.jalvovio.crono.R;
import com.jalvovio.crono.broadcastreceiver.MyTimerReceiver;
import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.cronohelper.TimerEntry;
import com.jalvovio.crono.fragments.Countdown;

public class MyCountDownService extends Service {

    /**
     * Null until a start command with a nonzero duration arrives; action commands are dispatched
     * only while it exists.
     */
    private CountdownTimer timer;
    private Notification notification;
    private Notification.Builder notificationBuilder;
    private Intent activityIntent;
    private PendingIntent contentIntent;
    /**
     * Milliseconds from timeToStartService, overwritten by every command and set to 0 when the
     * extra is absent. A resume sets the end time to now plus this value.
     */
    private long restoredTime = -1;
    /**
     * Full length of the countdown, used for the ring. Only a start command with a nonzero time
     * sets it, so a resume keeps the original total.
     */
    private long duration;
    /**
     * Key of the timer entry. It is sent to the receiver at the end and used to look the entry up
     * on a stop from the notification.
     */
    private int position;


    @Override
    @SuppressLint("NewApi")
    public void onCreate(){
        //instantiate the notification
        //define the pending intent to launch the MainActivity
        //configure the notification according to the API level
        super.onCreate();
        // A tap opens MainActivity with fragment 1, reusing it if it is already on top.
        activityIntent = new Intent(this, MainActivity.class);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activityIntent.putExtra("fragment", 1);
        contentIntent = PendingIntent.getActivity(this, 0, activityIntent, 0);
        // Before Honeycomb the legacy constructor is used, and the ongoing flag is set directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            notification = new Notification(R.drawable.icon, "Countdown", System.currentTimeMillis());
            notification.setLatestEventInfo(this, getResources().getString(R.string.countdown_title), getResources().getString(R.string.countdown_running), contentIntent);
            notification.ledARGB = 0;
            notification.flags = Notification.FLAG_ONGOING_EVENT;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.icon)
                    .setContentText(getResources().getString(R.string.countdown_running))
                    .setContentTitle(getResources().getString(R.string.countdown_title))
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent)
                    .setLights(0,0,0)
                    .setOngoing(true);
            notification = notificationBuilder.getNotification();
        }
        else{
            notificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.icon)
                    .setContentText(getResources().getString(R.string.countdown_running))
                    .setContentTitle(getResources().getString(R.string.countdown_title))
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent)
                    .setLights(0, 0, 0)
                    .setOngoing(true); //ongoing: the user cannot dismiss the notification
            // From Jelly Bean on, pause and stop buttons send commands back to this service;
            // stopService marks a stop that comes from the notification.
            Intent pause = new Intent(this, MyCountDownService.class);
            pause.setAction("pause");
            Intent stop = new Intent(this, MyCountDownService.class);
            stop.putExtra("stopService", true);
            stop.setAction("stop");
            PendingIntent servicePause=PendingIntent.getService(this, 0, pause, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent serviceStop=PendingIntent.getService(this, 0, stop, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.addAction(R.drawable.ab_pause, getResources().getString(R.string.pause_service), servicePause);
            notificationBuilder.addAction(R.drawable.ab_cancel, getResources().getString(R.string.stop_service), serviceStop);
            notification=notificationBuilder.build();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //receive the instruction for the service,
        //determine what must be done, access to the timer
        boolean onDestroy=false;
        if(intent!=null) {
            // Every command overwrites restoredTime, so a resume must carry the remaining time in
            // this extra.
            restoredTime = intent.getLongExtra("timeToStartService", 0);
            // The position is passed to the receiver when the countdown ends; a command without it,
            // such as the notification's pause, keeps the one the countdown was started with.
            position=intent.getIntExtra("position", position);
            // An intent without an action, or any intent that arrives before a timer exists, goes
            // to the start branch.
            if(intent.getAction()!=null && timer!=null){
                if(intent.getAction().equals("pause")){
                    togglePause(intent.getAction());
                }
                else if(intent.getAction().equals("resume")){
                    togglePause(intent.getAction());
                }
                else if(intent.getAction().equals("stop")){
                    // The notification's stop leaves the current entry at zero, as the page's clear
                    // does, also when the page is closed and does not hear the broadcast.
                    if(intent.getBooleanExtra("stopService", false)){
                        // The static Countdown.remainingTime is cleared too, as the tick listener
                        // does when time runs out.
                        Countdown.remainingTime = 0;
                        TimerEntry entry = AlarmHelper.getDatabase(this).getMultipleTimer(String.valueOf(position));
                        entry.setEnabled(false);
                        entry.setTimeMillis(0);
                        AlarmHelper.getDatabase(this).updateMultipleTimer(entry);
                    }
                    // The flag keeps the refresh below from calling startForeground after
                    // stopCountdown has stopped the service.
                    stopCountdown();
                    onDestroy=true;
                }
                else if (intent.getAction().equals("time&state")){
                    broadcastState();
                }
            }
            else{
                // A start without a time leaves duration and any running timer unchanged, since
                // startTimer ignores zero.
                if(restoredTime!=0){
                    duration=restoredTime;
                }
                startTimer(restoredTime);
            }
        }
        // The notification is refreshed after every command except stop; with no timer,
        // updateNotification does nothing.
        if (!onDestroy){
            updateNotification();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startTimer (long startTime) {
        //stop any existing timer, start a new one
        //and notify the fragment about the new start
        if(startTime!=0) {
            if (timer != null) {
                timer.stop();
                timer = null;
            }
            timer = new CountdownTimer();
            // The end time is now plus the duration; with 300000 the countdown ends five minutes
            // from now.
            timer.setEndTime(System.currentTimeMillis() + startTime);
            timer.setInterval(1000);
            timer.setListener(tickListener);
            timer.start();
            Intent broadcast = new Intent();
            broadcast.putExtra("time_rest", startTime);
            broadcast.setAction("resume");
            sendBroadcast(broadcast); //pay attention to broadcast, and be sure that the interested component is registered to it
        }
    }

    @SuppressLint("NewApi")
    final void updateNotification (){
        //show the remaining time in the notification
        if(timer!=null) {
            // The remaining time is end time minus now, recomputed on each call rather than taken
            // from the tick.
            String format = AlarmHelper.formatTime(timer.getEndTime() - System.currentTimeMillis(), null, null, null, null);
            // The notification shows the time without its fraction, cut at the last colon.
            if(format.length()>=4){
                format = format.substring(0, format.lastIndexOf(':'));
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                notification.setLatestEventInfo(this, getResources().getString(R.string.countdown_title), format, contentIntent);
            }
            else {
                // The ring gets the full duration and the remaining time, then is drawn into a new
                // bitmap for the large icon on each refresh.
                CountdownRingView countdownRingView = new CountdownRingView(this);
                countdownRingView.setColors(getResources().getColor(R.color.light_blue), getResources().getColor(R.color.grey));
                countdownRingView.setDuration(duration);
                countdownRingView.setCurrent(timer.getEndTime() - System.currentTimeMillis());
                Bitmap bitmap = AlarmHelper.viewToBitmap(countdownRingView, this);
                notificationBuilder.setContentText(format);
                notificationBuilder.setLargeIcon(bitmap);
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
                    notification = notificationBuilder.getNotification();
                }
                else{
                    notification= notificationBuilder.build();
                }
            }
            // Reusing id 464646 replaces the previous countdown notification each second and keeps
            // the service in the foreground.
            startForeground(464646, notification);
        }
    }

    @SuppressLint("NewApi")
    private void togglePause(String action) {
        //pause or resume the timer, rebuild the notification
        //with the button matching the new state and broadcast the change
        Intent refresh = new Intent();
        // A fresh builder drops the old buttons, since addAction only appends.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            notificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.icon)
                    .setContentText(getResources().getString(R.string.countdown_running))
                    .setContentTitle(getResources().getString(R.string.countdown_title))
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent)
                    .setLights(0, 0, 0)
                    .setOngoing(true); //ongoing: the user cannot dismiss the notification
        }
        PendingIntent servicePause, serviceStop, serviceResume;
        Intent pause = new Intent(this, MyCountDownService.class);
        if (action.equals("pause")) {
            // Pausing freezes the timer and gives the resume button the time left now as
            // timeToStartService. FLAG_UPDATE_CURRENT makes the PendingIntent carry this value
            // rather than one from an earlier pause.
            timer.freeze();
            refresh.setAction("pause");
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                pause.setAction("resume");
                pause.putExtra("timeToStartService", timer.getEndTime()-System.currentTimeMillis());
                serviceResume = PendingIntent.getService(this, 0, pause, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.addAction(R.drawable.ab_play, getResources().getString(R.string.resume_service), serviceResume);
            }
        } else {
            // Example: the countdown is paused with 120000 ms left. The resume command carries
            // 120000 into restoredTime, and the end time becomes now plus 120000, so two minutes
            // remain however long the pause lasted.
            timer.setEndTime(restoredTime+System.currentTimeMillis());
            timer.start();
            refresh.setAction("resume");
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                pause.setAction("pause");
                servicePause = PendingIntent.getService(this, 0, pause, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.addAction(R.drawable.ab_pause, getResources().getString(R.string.pause_service), servicePause);
            }
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            Intent stop = new Intent(this, MyCountDownService.class);
            stop.putExtra("stopService", true);
            stop.setAction("stop");
            serviceStop=PendingIntent.getService(this, 0, stop, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.addAction(R.drawable.ab_cancel, getResources().getString(R.string.stop_service), serviceStop);
        }
        // time_rest is the end time minus now; right after a resume it equals restoredTime.
        refresh.putExtra("time_rest", timer.getEndTime()-System.currentTimeMillis());
        sendBroadcast(refresh);
    }

    /**
     * Package-private; called by CountdownTickListener when time runs out and by the stop command.
     */
    final void stopCountdown() {
        //stop the timer, broadcast the stop with the remaining time and end the service
        Intent refresh = new Intent();
        // Read before the timer stops, so receivers get the time left at the moment of stopping.
        refresh.putExtra("time_rest", timer.getEndTime() - System.currentTimeMillis());
        timer.stop();
        refresh.setAction("stop");
        sendBroadcast(refresh);
        stopForeground(true);
        stopSelf();
    }

    private void broadcastState(){
        //broadcast the timer's time and whether it is running
        Intent refresh = new Intent();
        // While paused, the remaining time is sent and the end time is moved to now plus it. The
        // refresh after this command then shows that frozen value; for example, 60000 ms left
        // stays 60000.
        if(timer.wasTicking()==false){
            refresh.putExtra("time_rest", timer.getRemainingTime());
            timer.setEndTime(timer.getRemainingTime()+System.currentTimeMillis());
        }
        else{
            // While running, time_rest holds the absolute end time, not a remaining span, so
            // receivers must read it together with running.
            refresh.putExtra("time_rest", timer.getEndTime());
        }
        refresh.putExtra("running", timer.wasTicking());
        refresh.setAction("time&state");
        sendBroadcast(refresh);
    }

    /**
     * Sends an explicit broadcast to MyTimerReceiver with the stored position; the tick listener
     * calls it before stopCountdown.
     */
    final void notifyReceiver(){
        Intent fire= new Intent(this, MyTimerReceiver.class);
        fire.putExtra("position", position);
        sendBroadcast(fire);
    }

    //listener
    private CountdownListener tickListener=new CountdownTickListener(this);
}
