/*
 * Saves one lap from the popup's fields into the Chrono table, stamped with the current date, and
 * then closes the popup.
 */
package com.jalvovio.crono.activities;

import android.view.View;

import com.jalvovio.crono.cronohelper.AlarmHelper;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Listener for save button at popup.
 */
class SaveClickListener implements View.OnClickListener {

    final PopUpSave popUp;

    SaveClickListener(PopUpSave popUp) {
        this.popUp = popUp;
    }

    @Override
    public void onClick(View view) {
        // The date is stored as day/month/year text with two-digit day and month. Locale.US keeps
        // the digits the same whatever the device language.
        popUp.date = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(System.currentTimeMillis())).toString();
        // Note, lap number, lap time and difference are stored as the text the views show, not as
        // numbers.
        AlarmHelper.getDatabase(popUp.context).insertChronoLap(popUp.noteEdit.getText().toString(), popUp.lapNumView.getText().toString(),
                popUp.lapTimeView.getText().toString(), popUp.lapTimeDiffView.getText().toString(), popUp.date);
        popUp.finish();
    }
}
