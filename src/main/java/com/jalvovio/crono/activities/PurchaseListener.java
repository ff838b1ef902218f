/*
 * Handles the callback that InventoryListener hands to billingHelper.a. A match on
 * "precision_timer_ads.1" stores adsRemoved and refreshes the ad views; every other outcome only
 * shows toasts.
 */
package com.jalvovio.crono.activities;

import android.widget.Toast;

import com.jalvovio.crono.cronohelper.AlarmHelper;

class PurchaseListener implements com.a.a.a.a.h{
        final SettingsActivity settingsActivity;

        PurchaseListener(SettingsActivity settingsActivity){
            this.settingsActivity = settingsActivity;
        }

        @Override
        public void a(com.a.a.a.a.k result, com.a.a.a.a.m info) {
            // result.d() is checked first, so info.b() is only read when it returned false.
            if(result.d()){
                Toast.makeText(settingsActivity, "PURCHASED ERROR, TRY AGAIN LATTER", Toast.LENGTH_SHORT).show();
            }else if(info.b().equals("precision_timer_ads.1")){
                AlarmHelper.getSettings(settingsActivity).setAdsRemoved(true);
                settingsActivity.updateAdsVisibility();
                Toast.makeText(settingsActivity, "PURCHASED!", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(settingsActivity, info.toString(), Toast.LENGTH_LONG).show();
                Toast.makeText(settingsActivity, info.b(), Toast.LENGTH_SHORT).show();
            }
        }
    }
