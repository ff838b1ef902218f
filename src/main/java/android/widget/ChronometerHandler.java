/*
 * Handler that keeps MyChronometer ticking. Each message refreshes the elapsed time and posts the
 * next what-2 message after interval milliseconds.
 */
package android.widget;

import android.os.Handler;
import android.os.Message;

class ChronometerHandler extends Handler {
    final MyChronometer chronometer;

    ChronometerHandler(MyChronometer chrono) {
        chronometer = chrono;
    }

    @Override
    public void handleMessage(Message m) {
        // Once stop clears lastRunning, the next message ends the chain without rescheduling.
        if (chronometer.lastRunning) {
            chronometer.updateElapsed();
            sendMessageDelayed(Message.obtain(this, 2), chronometer.interval);
        }
    }
}
