/*
 * Holds one stopwatch or timer entry as plain mutable fields; on first run the application fills
 * one with position 0, zero times and disabled, then inserts it into the database.
 */
package com.jalvovio.crono.cronohelper;

public class TimerEntry {

	/**
	 * id has a setter but no getter in this class.
	 */
	private int id, position;
	private String name;
	/**
	 * Both hold milliseconds; the first-run entry sets each to 0.
	 */
	private long timeMillis, durationMillis;
	private boolean enabled, current;
	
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
	
	public boolean isCurrent() {
		return current;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public int getPosition() {
		return position;
	}
	
	//SETTERS
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setCurrent(boolean current) {
		this.current = current;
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
		
	/**
	 * Sets durationMillis even though the parameter is named duration.
	 */
	public void setDurationMillis(long duration) {
		this.durationMillis = duration;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	
	
}
