package com.jalvovio.crono.activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.jalvovio.crono.R;

/**
 * Menu showed on long click on list items.
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final MultipleChronoTimerList timerList;

    ItemLongClickListener(MultipleChronoTimerList timerList) {
        this.timerList = timerList;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Dialog item order matters: index 0 deletes and index 1 renames, as MenuClickListener
        // expects.
        String[] strings = {timerList.getString(R.string.menu_delete), timerList.getString(R.string.menu_rename)};
        new AlertDialog.Builder(timerList).setItems(strings, new MenuClickListener(this, position)).create().show();
        // The long press is consumed, so releasing it does not also count as a tap on the item.
        return true;
    }
}
