package android.widget;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

/**
 * Counts up from base and pushes the elapsed time to the listener at each tick.
 */
@SuppressLint("HandlerLeak") @RemoteViews.RemoteView public class MyChronometer {

    /**
     * Every tick message uses code 2, the same code stop() removes.
     */
    private Handler       tickHandler = new ChronometerHandler(this);

    /**
     * Stays at -1 until freeze() records an elapsed time.
     */
    private long stoppedTime = -1;
    /**
     * The state asked for; lastRunning is the state the tick loop is actually in.
     */
    private boolean running = false;

    /**
     * Package-private so ChronometerHandler can stop rescheduling itself once ticking ends.
     */
    boolean lastRunning = false;

    private long          base;
    /**
     * Package-private so the handler can read it; 1 means a tick every millisecond.
     */
    int          interval = 1;
    
    private MyTextView hoursText;
    private MyTextView minutesText;
    private MyTextView secondsText;
    private MyTextView millisText;
    
    private ChronometerListener listener;

    public MyChronometer() {
    }

    public MyChronometer(MyTextView hoursText,
					MyTextView minutesText,
					MyTextView secondsText,
					MyTextView millisText) {
		this.hoursText = hoursText;
		this.minutesText = minutesText;
		this.secondsText = secondsText;
		this.millisText = millisText;
	}

    final void updateElapsed() {
        // Uses wall-clock time, so a change to the system clock shifts the elapsed value.
        long newElapsed = System.currentTimeMillis() - base;
        dispatchTime(newElapsed);
    }

    /**
     * Acts only when running changes, so a second start() does not post a second tick loop.
     */
    private void syncTicking() {
        // Local copy so the comparison and the stored lastRunning use one value.
        boolean running = this.running;
        if (running != lastRunning) {
            if (running) {
                updateElapsed();
                // One update goes out at once, and the first scheduled tick follows interval ms
                // later.
                tickHandler.sendMessageDelayed(Message.obtain(tickHandler, 2), interval);
            } else {
                tickHandler.removeMessages(2);
            }
            lastRunning = running;
        }
    }

    /**
     * Returns the base time specified with {@link #setBase}.
     */
    public long getBase() {
        return base;
    }

    /**
     * Set the delay between ticks.
     * 
     * @param intervalMillis Delay in milliseconds.
     */
    public void setInterval(int intervalMillis) {
        // Read when the first tick is posted, so set it before start() to be sure it applies.
        this.interval = intervalMillis;
    }
    
    /**
     * Set the time that the count-up timer is in reference to.
     * 
     * @param base Use the {@link System#currentTimeMillis} time base.
     */
    public void setBase(long base) {
        // Pushes one update right away, even when the chronometer is not running.
        this.base = base;
        updateElapsed();
    }
    
    /**
     * Set the listener to listen for chronometer ticks.
     */
    public void setListener(ChronometerListener listener) {
        this.listener = listener;
    }

    /**
     * Start counting up. Does nothing if the chronometer is already running.
     */
    public void start() {
		this.running = true;
		syncTicking();
    	
    }

    /**
     * With no listener nothing is shown or reported; onUpdate runs before onTick on every call.
     */
    void dispatchTime(long time) {
        if (listener != null) {
        	listener.onUpdate(time, hoursText, minutesText, secondsText, millisText);
        	listener.onTick(time);
        }
    }

    /**
     * Freeze counting up and remember the elapsed time.
     */
    public void freeze() {
		// Stopping first cancels pending ticks; running is then set to true without calling
		// syncTicking, so isRunning() stays true while ticks stay stopped.
		this.stop();
		this.running = true;
    	// Measured after the ticks are cancelled, from the same base the ticks used.
    	stoppedTime = System.currentTimeMillis() - base;
    }
    
    /**
     * Stop counting up. Does nothing if the chronometer is already stopped.
     */
    public void stop() {
		this.running = false;
		syncTicking();
    }
    
    /**
     * Returns whether the chronometer is marked as running.
     */
    public boolean isRunning() {
    	return running;
    }
    
    /**
     * Reports whether ticks are actually scheduled, which can differ from isRunning() after
     * freeze().
     */
    public boolean wasTicking() {
        return lastRunning;
    }
    
    public long getStoppedTime() {
    	return stoppedTime;
    }
    
}
