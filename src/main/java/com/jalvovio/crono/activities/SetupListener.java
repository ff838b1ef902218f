/*
 * Logs under the INAPPBILLING tag when result.c() is false, then passes the activity's
 * inventoryListener to billingHelper.a.
 */
package com.jalvovio.crono.activities;

import android.util.Log;

class SetupListener implements com.a.a.a.a.i {

        final SettingsActivity settingsActivity;

        SetupListener(SettingsActivity settingsActivity){
            this.settingsActivity = settingsActivity;
        }


        @Override
        public void a(com.a.a.a.a.k result) {
            if(!result.c()){
                Log.e("INAPPBILLING", "Problem setting up In-app Billing: " + result);
            }
            // This call is made whether or not the error was logged.
            settingsActivity.billingHelper.a(settingsActivity.inventoryListener);
        }
    }
