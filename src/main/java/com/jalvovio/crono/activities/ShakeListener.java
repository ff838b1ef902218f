/*
 * Detects a shake from accelerometer samples and postpones the alarm when one is found. Its timing
 * and last-sample state live in fields of the alarm screen.
 */
package com.jalvovio.crono.activities;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class ShakeListener implements SensorEventListener {
	final AlarmRinging alarmRinging;
	ShakeListener(AlarmRinging alarmRinging) {
		this.alarmRinging = alarmRinging;
	}
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			
			long now = System.currentTimeMillis();
			
			// Movements must follow one another within 500 ms, or the count starts again from
			// zero.
			if ((now - alarmRinging.lastMovementMillis) > 500)
				alarmRinging.movementCount = 0;
			
			// Samples that arrive less than 100 ms after the last kept one are skipped, and the
			// stored values are not updated.
			if ((now - alarmRinging.lastSampleMillis) > 100) {
				long t = now - alarmRinging.lastSampleMillis;
				// Change in the summed axis values per millisecond, scaled by 10000; for example,
				// a change of 4 over 110 ms gives about 363.6.
				float acc = Math.abs(event.values[0] + event.values[1] + event.values[2]
						- alarmRinging.lastX - alarmRinging.lastY - alarmRinging.lastZ) / t * 10000;
				
				if (acc > 350) {
					alarmRinging.movementCount++;
					
					// Three movements above 350 trigger a postpone, but only if more than 1000 ms
					// have passed since the last shake.
					if (alarmRinging.movementCount >= 3 && (now - alarmRinging.lastShakeMillis) > 1000) {
						alarmRinging.lastShakeMillis = now;
						alarmRinging.movementCount = 0;
						alarmRinging.postponePressed(null);}
					alarmRinging.lastMovementMillis = now; }
				
				alarmRinging.lastSampleMillis = now;
				alarmRinging.lastX = event.values[0];
				alarmRinging.lastY = event.values[1];
				alarmRinging.lastZ = event.values[2]; }}}
}
