package android.widget;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that keeps CountdownTimer ticking with what-3 messages, refreshing the remaining time
 * every interval.
 */
class CountdownHandler extends Handler {
    final CountdownTimer timer;

    CountdownHandler(CountdownTimer countdownTimer) {
        timer = countdownTimer;
    }

    @Override
    public void handleMessage(Message m) {
        // A message that arrives after stop cleared lastRunning ends the chain.
        if (timer.lastRunning) {
        	timer.updateRemaining();
            sendMessageDelayed(Message.obtain(this, 3), timer.interval);
        }
    }
}
