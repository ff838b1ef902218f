/*
 * Runs the stopwatch as a foreground service whose notification shows the elapsed time and, from
 * Jelly Bean on, pause and stop buttons. Commands arrive as intents in onStartCommand. An intent
 * with no action, or any intent that arrives before a timer exists, starts a MyChronometer from a
 * given elapsed offset; the named actions pause, resume, stop or report state. Each second the
 * tick listener calls updateNotification, which redraws a ring icon and posts the notification
 * again. Every state change is broadcast with the elapsed time in time_rest.
 */
package com.jalvovio.crono.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.ChronometerListener;
import android.widget.MyChronometer;
import android.widget.TimeRingsView;

import com.jalvovio.crono.MainActivity;
import com.jalvovio.crono.R;
import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.cronohelper.TimerEntry;
import com.jalvovio.crono.fragments.Chrono;

public class MyChronoService extends Service {

    /**
     * Null until the first start command; the action branches of onStartCommand run only once it
     * exists.
     */
    private MyChronometer timer;
    /**
     * Elapsed offset in milliseconds, overwritten by every command from timeToStartService. Start
     * and resume set the timer's base to now minus this value.
     */
    private long startTime =-1;
    private TimeRingsView chronoView;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(){
        //instantiate the notification
        //define the pending intent to launch the MainActivity
        //configure the notification according to the API level
        super.onCreate();
        // fragment is 0 here and 1 in the countdown service. SINGLE_TOP reuses a MainActivity
        // already on top instead of stacking another.
        activityIntent = new Intent(this, MainActivity.class);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activityIntent.putExtra("fragment", 0);
        contentIntent = PendingIntent.getActivity(this, 0, activityIntent, 0);
        // Before Honeycomb there is no Notification.Builder, so the legacy constructor is used and
        // the ongoing flag is set directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            notification = new Notification(R.drawable.icon, "Chronometer", System.currentTimeMillis());
            notification.setLatestEventInfo(this, getResources().getString(R.string.crono_title), getResources().getString(R.string.crono_running), contentIntent);
            notification.ledARGB = 0;
            notification.flags = Notification.FLAG_ONGOING_EVENT;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            notificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.icon)
                    .setContentText(getResources().getString(R.string.crono_running))
                    .setContentTitle(getResources().getString(R.string.crono_title))
                    .setContentIntent(contentIntent)
                    .setLights(0,0,0)
                    .setOngoing(true);
            notification = notificationBuilder.getNotification();
        }
        else{
            // From Jelly Bean on, the notification's own chronometer is turned on, and two buttons
            // send pause and stop commands back to this service.
            notificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.icon)
                    .setContentText(getResources().getString(R.string.crono_running))
                    .setContentTitle(getResources().getString(R.string.crono_title))
                    .setUsesChronometer(true)
                    .setContentIntent(contentIntent)
                    .setLights(0, 0, 0)
                    .setOngoing(true); //ongoing: the user cannot dismiss the notification
            Intent pause = new Intent(this, MyChronoService.class);
            pause.setAction("chrono_pause");
            Intent stop = new Intent(this, MyChronoService.class);
            stop.putExtra("stopService", true);
            stop.setAction("chrono_stop");
            // Both use request code 0 but have different actions, so they are two distinct
            // PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras of a matching one.
            PendingIntent servicePause=PendingIntent.getService(this, 0, pause, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent serviceStop=PendingIntent.getService(this, 0, stop, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.addAction(R.drawable.ab_pause, getResources().getString(R.string.pause_service), servicePause);
            notificationBuilder.addAction(R.drawable.ab_cancel, getResources().getString(R.string.stop_service), serviceStop);
            notification = notificationBuilder.build();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //receive the instruction for the service,
        //determine what must be done, access to the timer
        boolean onDestroy=false;
        // A null intent skips command handling; only the refresh below may run.
        if(intent!=null){
            startTime= intent.getLongExtra("timeToStartService", 0);
            // Elapsed value to report on pause; -1 makes togglePause compute it from the timer.
            long restoredT =intent.getLongExtra("paused_time", -1);
            // An intent with no action, or any intent while no timer exists, starts a timer from
            // startTime instead.
            if(intent.getAction()!=null && timer!=null){
                if(intent.getAction().equals("chrono_pause")){
                    togglePause("chrono_pause", restoredT);
                }
                else if(intent.getAction().equals("chrono_resume")){
                    // Resume uses the startTime read above, which the notification's resume button
                    // fills with the elapsed time at the pause.
                    togglePause("chrono_resume", -1);
                }
                else if(intent.getAction().equals("chrono_stop")){
                    // The notification's stop resets the current entry as the page's reset does,
                    // since the page may be closed and not hear the broadcast.
                    if(intent.getBooleanExtra("stopService", false)){
                        TimerEntry entry = AlarmHelper.getDatabase(this).getMultipleChrono(String.valueOf(Chrono.chronoId));
                        entry.setEnabled(false);
                        entry.setTimeMillis(0);
                        AlarmHelper.getDatabase(this).updateMultipleChrono(entry);
                        AlarmHelper.getDatabase(this).clearLaps();
                    }
                    // The flag stops the refresh below from calling startForeground again after
                    // stopChrono has left the foreground and called stopSelf.
                    stopChrono();
                    onDestroy=true;
                }
                else if (intent.getAction().equals("chrono_time&state")){
                    broadcastState();
                }
            }
            else{
                startTimer(startTime);
            }
        }
        // After broadcastState on a paused timer the base has been re-anchored, so now minus base
        // here shows the frozen value.
        if (onDestroy==false && timer!=null){
            updateNotification(System.currentTimeMillis()-timer.getBase());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startTimer (long startTime) {
        //stop any existing timer, start a new one
        //and notify the fragment about the new start
        if (timer!=null) {
            // The old timer is stopped before it is replaced, since nothing else keeps a reference
            // to it.
            timer.stop();
            timer=null;
        }
        timer = new MyChronometer();
        // Setting the base to now minus startTime makes the count begin at the offset. With
        // startTime 30000 it starts at 30 seconds, not zero.
        timer.setBase(System.currentTimeMillis()-startTime);
        timer.setInterval(1000);
        timer.setListener(tickListener);
        timer.start();
        Intent broadcast=new Intent();
        broadcast.putExtra("time_rest", startTime);
        broadcast.setAction("chrono_resume");
        sendBroadcast(broadcast); //pay attention to broadcast, and be sure that the interested component is registered to it
    }

    @SuppressLint("NewApi")
    final void updateNotification (long time){
        //time is the elapsed time shown in the notification
        String format= AlarmHelper.formatTime(time, null, null , null ,null);
        // The notification shows the time without its fraction, cut at the last colon.
        if (format.length() >= 4) {
            format = format.substring(0, format.lastIndexOf(':'));
        }
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
            notification.setLatestEventInfo(this, getResources().getString(R.string.crono_title), format, contentIntent);
        }
        else{
            // A new ring view is built on each refresh, set to the elapsed time and turned into
            // the large icon bitmap.
            chronoView = new TimeRingsView(this);
            chronoView.setColors(getResources().getColor(R.color.light_blue), getResources().getColor(R.color.light_green), getResources().getColor(R.color.light_purple), getResources().getColor(R.color.grey));
            chronoView.setCurrent(time);
            notificationBuilder.setContentText(format);
            notificationBuilder.setLargeIcon(AlarmHelper.viewToBitmap(chronoView, this));
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
                notification = notificationBuilder.getNotification();
            }
            else{
                notification = notificationBuilder.build();
            }
        }
        // Reusing id 777777 replaces the previous notification and keeps the service in the
        // foreground. The countdown uses 464646, so both can show at once.
        startForeground(777777, notification);
    }

    @SuppressLint("NewApi")
    private void togglePause(String action, long pausedTime) {
        //pause or resume the timer, rebuild the notification
        //with the button matching the new state and broadcast the change
        Intent refresh = new Intent();
        // A fresh builder is needed because addAction only appends; reusing the old one would keep
        // the earlier buttons.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            notificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.icon)
                    .setContentText(getResources().getString(R.string.crono_running))
                    .setContentTitle(getResources().getString(R.string.crono_title))
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent)
                    .setLights(0, 0, 0)
                    .setOngoing(true); //ongoing: the user cannot dismiss the notification
        }
        PendingIntent servicePause, serviceStop, serviceResume;
        Intent pause = new Intent(this, MyChronoService.class);
        if (action.equals("chrono_pause")) {
            timer.freeze();
            refresh.setAction("chrono_pause");
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                pause.setAction("chrono_resume");
                // Example: the stopwatch is paused at 90000 ms and resumed ten minutes later.
                // onStartCommand reads 90000 into startTime, and the resume branch sets the base
                // to now minus 90000, so counting goes on from 1:30, not 11:30.
                pause.putExtra("timeToStartService", System.currentTimeMillis()-timer.getBase());
                serviceResume = PendingIntent.getService(this, 0, pause, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.addAction(R.drawable.ab_play, getResources().getString(R.string.resume_service), serviceResume);
            }
        } else {
            // Re-anchoring on startTime rather than on the old base means that, when startTime
            // holds the elapsed time at the pause, the paused span is not counted.
            timer.setBase(System.currentTimeMillis()-startTime);
            timer.start();
            refresh.setAction("chrono_resume");
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                pause.setAction("chrono_pause");
                servicePause = PendingIntent.getService(this, 0, pause, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.addAction(R.drawable.ab_pause, getResources().getString(R.string.pause_service), servicePause);
            }
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            Intent stop = new Intent(this, MyChronoService.class);
            stop.putExtra("stopService", true);
            stop.setAction("chrono_stop");
            serviceStop=PendingIntent.getService(this, 0, stop, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.addAction(R.drawable.ab_cancel, getResources().getString(R.string.stop_service), serviceStop);
        }
        // A supplied paused time is sent as it is. Otherwise the elapsed time is computed, which
        // right after a resume equals startTime.
        if(pausedTime!=-1){
            refresh.putExtra("time_rest", pausedTime);
        }
        else{
            refresh.putExtra("time_rest", System.currentTimeMillis()-timer.getBase());
        }
        sendBroadcast(refresh);
    }

    private void stopChrono() {
        //stop the timer, broadcast the stop and end the service
        Intent refresh = new Intent();
        // Only reached from onStartCommand's action branch, where timer is known to be non-null.
        timer.stop();
        refresh.setAction("chrono_stop");
        sendBroadcast(refresh);
        stopForeground(true);
        stopSelf();
    }

    private void broadcastState(){
        //broadcast the elapsed time and whether the timer is running
        Intent refresh = new Intent();
        // While paused, the stopped time is sent and the base is set to now minus it. The refresh
        // in onStartCommand right after then shows that same value; for example, 42000 ms stays
        // 42000.
        if(timer.wasTicking()==false){
            refresh.putExtra("time_rest", timer.getStoppedTime());
            timer.setBase(System.currentTimeMillis()-timer.getStoppedTime());
        }
        else{
            refresh.putExtra("time_rest", System.currentTimeMillis()-timer.getBase());
        }
        refresh.putExtra("running", timer.wasTicking());
        refresh.setAction("chrono_time&state");
        sendBroadcast(refresh);
    }

    @Override
    public void onDestroy(){
        if(timer!=null) {
            // The timer stops and its listener is cleared, so no tick follows destruction.
            timer.stop();
            timer.setListener(null);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven through start commands.
        return null;
    }

    /**
     * Built with the instance, before any command arrives, so startTimer always has a listener to
     * attach.
     */
    private ChronometerListener tickListener = new ChronoTickListener(this);

    private Notification notification;
    /**
     * Null before Honeycomb. On Jelly Bean and later, togglePause replaces it with a fresh
     * builder.
     */
    private Notification.Builder notificationBuilder;
    private Intent activityIntent;
    private PendingIntent contentIntent;
}
