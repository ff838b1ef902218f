/*
 * Broadcast receiver tied to one MyAnalogClock. Each broadcast it receives calls the clock's
 * onTimeChanged and then invalidate, so the view redraws.
 */
package android.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AnalogClockTickReceiver extends BroadcastReceiver {
    final MyAnalogClock clock;

    AnalogClockTickReceiver(MyAnalogClock analogClock) {
        clock = analogClock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        clock.onTimeChanged();
        clock.invalidate();
    }
}
