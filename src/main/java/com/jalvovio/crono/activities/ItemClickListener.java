package com.jalvovio.crono.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.cronohelper.TimerEntry;
import com.jalvovio.crono.services.MyChronoService;
import com.jalvovio.crono.services.MyCountDownService;

import java.util.Iterator;

/**
 * Handles what happens when a list item is pressed.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {

    final MultipleChronoTimerList timerList;

    ItemClickListener(MultipleChronoTimerList timerList) {
        this.timerList = timerList;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only the pressed entry keeps the current flag, which is stored in the "current" column.
        Iterator<TimerEntry> iterator = timerList.items.iterator();
        while (iterator.hasNext()) {
            iterator.next().setCurrent(false);
        }
        timerList.items.get(position).setCurrent(true);
        if (timerList.listType == 0) {
            // A running service is stopped before the stored list is rewritten under it.
            if (AlarmHelper.isServiceRunning(timerList, MyChronoService.class.getName())) {
                Intent intent = new Intent(timerList, MyChronoService.class);
                intent.setAction("chrono_stop");
                timerList.startService(intent);
            }
            AlarmHelper.getDatabase(timerList).clearMultipleChronos();
            AlarmHelper.getDatabase(timerList).insertAllMultipleChronos(timerList.items);
        } else {
            if (AlarmHelper.isServiceRunning(timerList, MyCountDownService.class.getName())) {
                Intent intent = new Intent(timerList, MyCountDownService.class);
                intent.setAction("stop");
                timerList.startService(intent);
            }
            // Reschedule every running timer except the one being opened
            for (int index = 0; index < timerList.items.size(); index++) {
                AlarmHelper.cancelTimer(timerList, index);
                TimerEntry timerEntry = timerList.items.get(index);
                // The pressed entry is left unscheduled because it is being opened; disabled
                // entries stay cancelled.
                if (timerEntry.isEnabled() && index != position) {
                    AlarmHelper.scheduleTimer(timerList, timerEntry.getTimeMillis(), index);
                }
            }
            // The list is saved after the current flags have been changed, so the new flags are
            // stored.
            AlarmHelper.getDatabase(timerList).clearMultipleTimers();
            AlarmHelper.getDatabase(timerList).insertAllMultipleTimers(timerList.items);
        }
        Intent intent = new Intent();
        // The list was just stored in index order, so the index is the opened entry's position.
        intent.putExtra("position", position);
        timerList.setResult(Activity.RESULT_OK, intent);
        timerList.finish();
    }
}
