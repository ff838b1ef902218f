/*
 * Wraps Android's CountDownTimer to show the remaining time split into hours, minutes, seconds and
 * milliseconds across up to four TextViews, any of which may be null. Each tick records the
 * remaining time, reformats the views and notifies an optional tick listener. Finishing shows zero
 * and notifies an optional finish listener. A pause flag toggles whether ticks are applied, and
 * pausing publishes the last remaining time to Countdown.millisecondsToStart.
 */
package android.widget;

import android.content.Context;
import android.os.CountDownTimer;

import com.jalvovio.crono.fragments.Countdown;

public class MyCountD extends CountDownTimer {

	private boolean pause;
	private TextView time_h;
	private TextView time_m;
	private TextView time_s;
	private TextView time_mill;
	private long currentTime;
	private int tag;
	
	public MyCountD(Context context, long millisInFuture, long countDownInterval, TextView time_h, TextView time_m, TextView time_s, TextView time_mill) {
		super(millisInFuture, countDownInterval);
		this.time_h = time_h;
		this.time_m = time_m;
		this.time_s = time_s;
		this.time_mill = time_mill;
		// The views show the starting time at once, before the first tick arrives.
		formatTime(millisInFuture);
		currentTime = millisInFuture;
		pause = false;
		tag = -1;
	}

	public void onFinish() {
		formatTime(0);
		currentTime=0;
		pause = false;
		// Finishing clears the shared static start time in Countdown, whether or not the timer was
		// paused.
		Countdown.millisecondsToStart=0;
		if(mMyCountDFinish!=null){
			mMyCountDFinish.onMyCountDFinish();
		}
	}
	@Override 
	protected void finalize() throws Throwable { 
	           super.finalize();
	  }
	@Override
	public void onTick(long timeRemaining) {
		// While paused the underlying timer keeps running and its ticks are only ignored, so
		// currentTime and the views freeze.
		if (!pause) {
			currentTime = timeRemaining;
			formatTime(timeRemaining);
			if(mMyCountDTick!=null){
				mMyCountDTick.onMyCountDTick();
			}
		}
	}
	
	/**
	 * Each call flips the state, and only the switch into pause copies currentTime out.
	 */
	public void pause() {
		pause = !pause;
		if (pause){
			Countdown.millisecondsToStart=currentTime;
		}
	}
	
	public boolean getStatus() {
		return pause;
	}
	public long getCurrentTime(){
		return currentTime;
	}
	public void setCurrentTime(long time){
		currentTime=time;
	}
	public void setTag(int id) {
		tag=id;
	}
	public int getTag() {
		return tag;
	}
	private synchronized void formatTime(long millis) {
		String output;
		// For example, 3723004 ms gives 1 hour, 2 minutes, 3 seconds and 4 ms, shown as 1, 02, 03
		// and 004. Hours are never wrapped or padded.
		long seconds = millis / 1000;
		long minutes = seconds / 60;
		long hours = minutes / 60;
		long ms = millis % 1000;
		seconds = seconds % 60;
		minutes = minutes % 60;

		String millis_s = String.valueOf(ms);
		String seconds_s = String.valueOf(seconds);
		String minutes_s = String.valueOf(minutes);
		String hours_s = String.valueOf(hours);

		StringBuilder builder = new StringBuilder();

		if (ms < 10)
			millis_s = builder.append("00").append(ms).toString();
		else if (ms < 100)
			millis_s = builder.append("0").append(ms).toString();

		builder = new StringBuilder();
		if (seconds < 10)
			seconds_s = builder.append("0").append(seconds).toString();

		builder = new StringBuilder();
		if (minutes < 10)
			minutes_s = builder.append("0").append(minutes).toString();

		builder = new StringBuilder();
		output = builder.append(hours_s)
				.append(":").append(minutes_s).append(":").append(seconds_s)
				.append(":").append(millis_s).toString();
		// The joined string is split back on the colons so each piece fills its own view.
		String[] parts = output.split(":");
		
		
		if(time_h!=null)this.time_h.setText(parts[0]);
		if(time_m!=null)this.time_m.setText(parts[1]);
		if(time_s!=null)this.time_s.setText(parts[2]);
		if(time_mill!=null)this.time_mill.setText(parts[3]);
	}
	public interface MyCountDTick{
		void onMyCountDTick();
	}
	public interface MyCountDFinish{
		void onMyCountDFinish();
	}
	private MyCountDTick mMyCountDTick;
	private MyCountDFinish mMyCountDFinish;
	public void setMyCountDFinishListener(MyCountDFinish pListener){
		this.mMyCountDFinish=pListener;
	}
	public void setMyCountDTickListener(MyCountDTick pListener){
		this.mMyCountDTick=pListener;
	}
}
