/*
 * Passes each chronometer tick's elapsed milliseconds to the service's updateNotification. The
 * callback that receives text views is left empty.
 */
package com.jalvovio.crono.services;

import android.widget.MyTextView;
import android.widget.ChronometerListener;

class ChronoTickListener implements ChronometerListener {

    final MyChronoService service;

    ChronoTickListener(MyChronoService service) {
        this.service = service;
    }

    @Override
    public void onTick(long elapsedTime) {
        service.updateNotification(elapsedTime);
    }

    @Override
    public void onUpdate(long elapsedTime, MyTextView hour, MyTextView minute, MyTextView second, MyTextView mili) {
        return;
    }
}
