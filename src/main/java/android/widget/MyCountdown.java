/*
 * Repeatedly reports to an optional listener the time left until a fixed wall-clock moment, mBase.
 * start and stop set a flag, and updateRunning turns that flag into starting or cancelling a
 * Handler loop. While the loop runs, it recomputes the remaining time every mUpdateInterval
 * milliseconds.
 */
package android.widget;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@RemoteViews.RemoteView
@SuppressLint("HandlerLeak") 
public class MyCountdown {
	/**
	 * Target time in System.currentTimeMillis milliseconds. The remaining time is mBase minus now,
	 * and it turns negative once that moment passes.
	 */
	private long mBase;
	private int  mUpdateInterval = 1; //in ms
	 
    private String mFormat;
    private StringBuilder mFormatBuilder;
    
    private boolean mStarted = false;
    private boolean mRunning = false;
    private static final int TICK_WHAT = 3;
    
    
	public void setBase(long base) {
        mBase = base;
        // Setting the base reports the new remaining time at once, even while stopped.
        updateText();
    }
	
	public long getBase(){
		return mBase;
	}

    public void setFormat(String format) {
        mFormat = format;
        if (format != null && mFormatBuilder ==null) {
            mFormatBuilder = new StringBuilder(format.length() * 2);
        }
    }

    public String getFormat() {
        return mFormat;
    }

    public void start() {
        mStarted = true;
        updateRunning();
    }

    public void stop() {
        mStarted = false;
        updateRunning();
    }
    
    public boolean isStarted(){
    	return mStarted;
    }
    
    public boolean isFinished(){
    	return mBase <= System.currentTimeMillis();
    }
    
    public void setUpdateTime(int duration){
    	mUpdateInterval = duration;
    }
    
	public TextView time_h;
	public TextView time_m;
	public TextView time_s;
	public TextView time_mill;
	
    /**
     * The Handler is bound to the looper of the thread that creates this object. Each message
     * schedules the next one, so the loop continues until mRunning goes false or removeMessages
     * drops the pending message.
     */
    private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message m) {
            if (mRunning) {
            	updateText();
            	sendMessageDelayed(Message.obtain(this, TICK_WHAT),mUpdateInterval);
            }
    	}
    };

    private synchronized void updateText(){
        long start = mBase;
        long end = System.currentTimeMillis();
        long ms=start-end;
        dispatchCountdownTick(ms);
    }

	private void updateRunning() {
        boolean running = mStarted;
        // Acting only on a change keeps a second start from posting a second message loop.
        if (running != mRunning) {
            if (running) {
                updateText();
                // The first tick is reported immediately and the next one after one interval.
                mHandler.sendMessageDelayed(Message.obtain(mHandler, TICK_WHAT),mUpdateInterval);
            } else {
                mHandler.removeMessages(TICK_WHAT);
            }
            mRunning = running;
        }
    }
	
    public interface OnCountdownTickListener{
        public void onCountdownTick(long remaining);//remaining is in millisecond
    }
	
    public void setOnCountdownTickListener(OnCountdownTickListener listener){
        mOnCountdownTickListener = listener;
    }
    
    public  OnCountdownTickListener getOnCountdownTickListener(){
        return mOnCountdownTickListener;
    }
    
	private OnCountdownTickListener mOnCountdownTickListener;

    /**
     * Package-private; ticks are dropped when no listener is set.
     */
    void dispatchCountdownTick(long remaining){
        if(mOnCountdownTickListener!=null){
        	mOnCountdownTickListener.onCountdownTick(remaining);
        }
    }

	
}
