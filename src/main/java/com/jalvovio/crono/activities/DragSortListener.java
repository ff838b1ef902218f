/*
 * Moves one entry of the list activity's shared list when a drag ends, rewrites the chrono or
 * timer table from the new order and reloads it, so stored positions again equal list indexes. The
 * selected index is then shifted so it keeps pointing at the same entry.
 */
package com.jalvovio.crono.activities;

import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.cronohelper.TimerEntry;

/**
 * Deals with drag and drop in the list.
 */
class DragSortListener implements com.mobeta.android.dslv.DragSortListView.DropListener {

    final MultipleChronoTimerList timerList;

    DragSortListener(MultipleChronoTimerList timerList) {
        this.timerList = timerList;
    }

    @Override
    public void drop(int from, int to) {
        // The entry is taken out and put back at the target index: [A,B,C,D] with from 3 and to 0
        // becomes [D,A,B,C].
        TimerEntry item = timerList.items.get(from);
        timerList.items.remove(item);
        timerList.items.add(to, item);
        if (timerList.listType == 0) {
            AlarmHelper.getDatabase(timerList).clearMultipleChronos();
            AlarmHelper.getDatabase(timerList).insertAllMultipleChronos(timerList.items);
            timerList.items = AlarmHelper.getDatabase(timerList).getMultipleChronos();
        } else {
            AlarmHelper.getDatabase(timerList).clearMultipleTimers();
            AlarmHelper.getDatabase(timerList).insertAllMultipleTimers(timerList.items);
            timerList.items = AlarmHelper.getDatabase(timerList).getMultipleTimers();
        }
        timerList.adapter.setItems(timerList.items);
        // Keep the selected position pointing at the same entry after the move
        if (from == timerList.selectedPosition) {
            timerList.selectedPosition = to;
        } else if (from > timerList.selectedPosition && to <= timerList.selectedPosition) {
            timerList.selectedPosition++;
        } else if (from < timerList.selectedPosition && to >= timerList.selectedPosition) {
            timerList.selectedPosition--;
        }
    }
}
