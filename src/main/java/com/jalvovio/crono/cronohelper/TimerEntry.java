package com.jalvovio.crono.cronohelper;

/**
 * A plain holder for one stopwatch or timer row.
 */
public class TimerEntry {

	/**
	 * position has a setter but no getter in this class.
	 */
	private int position, priority;
	private String name;
	private long timeMillis, durationMillis;
	private boolean enabled, vibrate;
	
	//GETTERS
	
	public String getName() {
		return name;
	}
	
	public long getTimeMillis() {
		return timeMillis;
	}
	
	public long getDurationMillis() {
		return durationMillis;
	}
	
	public boolean isVibrate() {
		return vibrate;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public int getPriority() {
		return priority;
	}
	
	//SETTERS
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}
		
	public void setDurationMillis(long duration) {
		this.durationMillis = duration;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	
	
}
