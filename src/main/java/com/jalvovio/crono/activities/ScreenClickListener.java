/*
 * Forwards a click to SettingsActivity.screenPressed.
 */
package com.jalvovio.crono.activities;

import android.view.View;

class ScreenClickListener implements View.OnClickListener {
        final SettingsActivity settingsActivity;

        ScreenClickListener(SettingsActivity settingsActivity){
            this.settingsActivity = settingsActivity;
        }

        @Override
        public void onClick(View v) {
            // The clicked view is not passed on; screenPressed receives null.
            settingsActivity.screenPressed(null);
        }
    }
