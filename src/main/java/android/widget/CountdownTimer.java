package android.widget;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

/**
 * Counts down to endTime and pushes the remaining time to the listener at each tick.
 */
@SuppressLint("HandlerLeak") @RemoteViews.RemoteView public class CountdownTimer {

    private Handler       tickHandler = new CountdownHandler(this);

    /**
     * Stays at -1 until freeze() records a value, and it can go negative once endTime has passed.
     */
    private long remainingTime = -1;
    private boolean running = false;

    boolean lastRunning = false;

    private long          endTime;
    int          interval = 1;
    
    private MyTextView hoursText;
    private MyTextView minutesText;
    private MyTextView secondsText;
    private MyTextView millisText;
    
    private CountdownListener listener;

    public CountdownTimer() {
    }

    public CountdownTimer(MyTextView hoursText,
					MyTextView minutesText,
					MyTextView secondsText,
					MyTextView millisText) {
		this.hoursText = hoursText;
		this.minutesText = minutesText;
		this.secondsText = secondsText;
		this.millisText = millisText;
	}

    final void updateRemaining() {
        // This local shadows the field, so ticking never updates getRemainingTime().
        long remainingTime = endTime - System.currentTimeMillis();
        dispatchTime(remainingTime);
    }

    /**
     * Acts only on a change of state, so repeated start() calls post just one tick loop.
     */
    private void syncTicking() {
        boolean running = this.running;
        if (running != lastRunning) {
            if (running) {
                updateRemaining();
                tickHandler.sendMessageDelayed(Message.obtain(tickHandler, 3), interval);
            } else {
                tickHandler.removeMessages(3);
            }
            lastRunning = running;
        }
    }

    /**
     * Returns the end time specified with {@link #setEndTime}.
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * Set the delay between ticks.
     * 
     * @param intervalMillis Delay in milliseconds.
     */
    public void setInterval(int intervalMillis) {
        this.interval = intervalMillis;
    }
    
    /**
     * Set the time that the countdown runs to.
     * 
     * @param endTime Use the {@link System#currentTimeMillis} time base.
     */
    public void setEndTime(long endTime) {
        // Sends one update right away, whether or not the timer is running.
        this.endTime = endTime;
        updateRemaining();
    }
    
    /**
     * Set the listener to listen for countdown ticks.
     */
    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * Start counting down. Does nothing if the timer is already running.
     */
    public void start() {
		this.running = true;
		syncTicking();
    	
    }

    void dispatchTime(long time) {
        if (listener != null) {
        	listener.onUpdate(time, hoursText, minutesText, secondsText, millisText);
        	listener.onTick(time);
        }
    }

    /**
     * Freeze counting down and remember the remaining time.
     */
    public void freeze() {
		// Ticks are cancelled, but running is set back to true, so isRunning() remains true while
		// frozen.
		this.stop();
		this.running = true;
    	remainingTime = endTime - System.currentTimeMillis();
    }
    
    /**
     * Stop counting down. Does nothing if the timer is already stopped.
     */
    public void stop() {
		this.running = false;
		syncTicking();
    }
    
    /**
     * Returns whether the timer is marked as running.
     */
    public boolean isRunning() {
    	return running;
    }
    
    public boolean wasTicking() {
        return lastRunning;
    }
    
    public long getRemainingTime() {
    	return remainingTime;
    }
    
}
