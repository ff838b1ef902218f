/*
 * Acts on the choice made in the dialog built by ItemLongClickListener, whose first item is delete
 * and whose second is rename.
 */
package com.jalvovio.crono.activities;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Handles menu click options.
 */
class MenuClickListener implements DialogInterface.OnClickListener {

    final ItemLongClickListener listener;
    private final int position;

    MenuClickListener(ItemLongClickListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Index 0 deletes the row. Any other index opens the rename screen with the list type in
        // "from" and the row position, started with request code 11.
        if (which == 0) {
            listener.timerList.removeItem(position);
        } else {
            Intent intent = new Intent(listener.timerList, MultipleRename.class);
            intent.putExtra("from", listener.timerList.listType);
            intent.putExtra("position", position);
            listener.timerList.startActivityForResult(intent, 11);
        }
    }
}
