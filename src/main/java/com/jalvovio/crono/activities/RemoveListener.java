/*
 * Deletes a row dismissed from the drag-sort list by calling removeItem on the list activity.
 */
package com.jalvovio.crono.activities;

/**
 * Removes one item from the list.
 */
class RemoveListener implements com.mobeta.android.dslv.DragSortListView.RemoveListener {

    final MultipleChronoTimerList timerList;

    RemoveListener(MultipleChronoTimerList timerList) {
        this.timerList = timerList;
    }

    @Override
    public void remove(int which) {
        timerList.removeItem(which);
        // If the removed row was the selected one, the selection falls back to index 0.
        if (timerList.selectedPosition == which) {
            timerList.selectedPosition = 0;
        }
    }
}
