package com.jalvovio.crono.activities;

import android.view.View;

import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.cronohelper.TimerEntry;

/**
 * Adds a new empty item to the list.
 */
class AddItemClickListener implements View.OnClickListener {

    final MultipleChronoTimerList timerList;

    AddItemClickListener(MultipleChronoTimerList timerList) {
        this.timerList = timerList;
    }

    @Override
    public void onClick(View view) {
        // The new entry goes at the end, so its position is the current size; with three entries
        // it gets 3.
        int position = timerList.items.size();
        TimerEntry timerEntry = new TimerEntry();
        timerEntry.setPosition(position);
        timerEntry.setName("");
        timerEntry.setEnabled(false);
        timerEntry.setTimeMillis(0L);
        timerEntry.setDurationMillis(0L);
        timerList.items.add(timerEntry);
        // The row is written with the same position, so the stored position matches the list
        // index.
        if (timerList.listType == 0) {
            AlarmHelper.getDatabase(timerList).insertMultipleChrono(timerEntry, position);
        } else {
            AlarmHelper.getDatabase(timerList).insertMultipleTimer(timerEntry, position);
        }
        timerList.adapter.setItems(timerList.items);
    }
}
