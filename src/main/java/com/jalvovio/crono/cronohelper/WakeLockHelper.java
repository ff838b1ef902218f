/*
 * Keeps at most one wake lock in a static field shared by the alarm and timer receivers; acquiring
 * while one is held does nothing, and releasing drops it and clears the field.
 */
package com.jalvovio.crono.cronohelper;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class WakeLockHelper {
	private static PowerManager.WakeLock wakeLock;
	public static void releaseWakeLock() {
		Log.v("ALARM", "Releasing cpu wake lock", null);
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	public static void acquireWakeLock(Context context) {

		Log.v("ALARM", "Acquiring cpu wake lock");
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "TAG");
			wakeLock.acquire();
		}
	}
}
