/*
 * Timer task for the gradual alarm volume: each run sets the alarm stream to the current step,
 * then raises the step by one, up to 7.
 */
package com.jalvovio.crono.activities;

import android.media.AudioManager;

import java.util.TimerTask;

class VolumeRampTask extends TimerTask {
	final AlarmRinging alarmRinging;
	VolumeRampTask(AlarmRinging alarmRinging) {
		this.alarmRinging = alarmRinging;
	}
	
	public void run() {
		alarmRinging.audioManager.setStreamVolume(AudioManager.STREAM_ALARM, alarmRinging.gradualStep, 0);
		// Starting from 1, successive runs set 1, 2, … 7, and 7 from then on.
		if (alarmRinging.gradualStep < 7)	alarmRinging.gradualStep++;
	}

}
