/*
 * Drives the countdown service from timer ticks. While time remains, each tick refreshes the
 * notification. At zero, the tick fires the receiver and ends the countdown. The callback that
 * receives text views is left empty.
 */
package com.jalvovio.crono.services;

import android.widget.MyTextView;
import android.widget.CountdownListener;

import com.jalvovio.crono.fragments.Countdown;

class CountdownTickListener implements CountdownListener {

    final MyCountDownService service;

    CountdownTickListener(MyCountDownService service) {
        this.service = service;
    }

    @Override
    public void onTick(long remainingTime) {
        // Any tick at or below zero counts as the end, so a tick that overshoots zero still ends
        // the countdown. The static Countdown.remainingTime is cleared before the service is told.
        if (remainingTime <= 0) {
            Countdown.remainingTime = 0;
            //fire the timer receiver, then stop the countdown
            service.notifyReceiver();
            service.stopCountdown();
        }
        else service.updateNotification();
    }

    @Override
    public void onUpdate(long remainingTime, MyTextView hour, MyTextView minute, MyTextView second, MyTextView mili) {
        return;
    }
}
