package com.jalvovio.crono.cronohelper;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/*
 * Aquire and release a static cpu wake lock.  used to wake up the cpu while the alarm is firing.
 */
public class AlarmAlertWakeLock {

    /**
     * Holds at most one lock for the whole process; null means no lock is currently held.
     */
    private static PowerManager.WakeLock sCpuWakeLock;

    public static void acquireCpuWakeLock(Context context) {
        Log.v("ALARM", "Acquiring cpu wake lock");
        // A second acquire while a lock is held does nothing, so one release always frees it.
        if (sCpuWakeLock == null) {
            sCpuWakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.ON_AFTER_RELEASE, "TAG");
            sCpuWakeLock.acquire();
        }
    }

    public static void releaseCpuLock() {
        Log.v("ALARM", "Releasing cpu wake lock", null);
        if (sCpuWakeLock != null) {
            // Clearing the field after release lets the next acquire create and take a fresh lock.
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }

}
