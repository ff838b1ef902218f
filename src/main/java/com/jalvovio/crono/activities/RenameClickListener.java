package com.jalvovio.crono.activities;

import android.app.Activity;
import android.view.View;

import com.jalvovio.crono.cronohelper.AlarmHelper;

/**
 * Listener for rename activity button.
 */
class RenameClickListener implements View.OnClickListener {

    final MultipleRename renameActivity;

    RenameClickListener(MultipleRename renameActivity) {
        this.renameActivity = renameActivity;
    }

    @Override
    public void onClick(View view) {
        renameActivity.chronoItem.setName(renameActivity.nameEdit.getText().toString());
        // Source 0 is the chronometer table; any other value updates the timer table.
        if (renameActivity.source == 0) {
            // The update finds the row by position, so the entry's position must still match its
            // stored position.
            AlarmHelper.getDatabase(renameActivity).updateMultipleChrono(renameActivity.chronoItem);
        } else {
            AlarmHelper.getDatabase(renameActivity).updateMultipleTimer(renameActivity.chronoItem);
        }
        renameActivity.setResult(Activity.RESULT_OK);
        renameActivity.finish();
    }
}
