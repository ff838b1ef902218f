/*
 * Broadcast receiver tied to one MyDigitalClock. Every broadcast it receives calls that clock's
 * updateTime, whatever the intent carries.
 */
package android.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DigitalClockTickReceiver extends BroadcastReceiver {
    final MyDigitalClock digitalClock;

    DigitalClockTickReceiver(MyDigitalClock clock) {
        digitalClock = clock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        digitalClock.updateTime();
    }
}
