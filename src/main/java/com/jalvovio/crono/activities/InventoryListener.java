/*
 * Receives the callback passed to billingHelper.a by SetupListener. When inventory.a returns true
 * for "precision_timer_ads.1", it stores adsRemoved in the settings and refreshes the ad views.
 * Otherwise it calls billingHelper.a with that id, 10001 and the activity's purchaseListener.
 */
package com.jalvovio.crono.activities;

import android.widget.Toast;

import com.jalvovio.crono.cronohelper.AlarmHelper;

class InventoryListener implements com.a.a.a.a.j{

        final SettingsActivity settingsActivity;

        InventoryListener(SettingsActivity settingsActivity){
            this.settingsActivity = settingsActivity;
        }

        @Override
        public void a(com.a.a.a.a.k result, com.a.a.a.a.l inventory) {
            // When result.d() is true, nothing happens and no message is shown.
            if(!result.d()){
                settingsActivity.adsRemoved = inventory.a("precision_timer_ads.1");
                if(settingsActivity.adsRemoved){
                    AlarmHelper.getSettings(settingsActivity).setAdsRemoved(true);
                    settingsActivity.updateAdsVisibility();
                    Toast.makeText(settingsActivity, "ALREADY PURCHASED!", Toast.LENGTH_SHORT).show();
                }else{
                    // PurchaseListener compares against this same id string, so the two must stay
                    // equal.
                    settingsActivity.billingHelper.a(settingsActivity, "precision_timer_ads.1", 10001, settingsActivity.purchaseListener);
                }
            }
        }
    }
