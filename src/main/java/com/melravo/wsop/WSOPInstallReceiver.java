/*
 * Forwards each broadcast it receives to three install receivers in turn: Google Analytics
 * campaign tracking, Google conversion tracking and AppsFlyer. Each is created fresh per broadcast
 * and given the same context and intent. An exception from one stops the later ones from running.
 */
package com.melravo.wsop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.SingleInstallBroadcastReceiver;
import com.google.ads.conversiontracking.InstallReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class WSOPInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Designed to run any install receiver that will run on the app

        // Google Analytics
        CampaignTrackingReceiver gatracker = new CampaignTrackingReceiver();
        gatracker.onReceive(context, intent);

        //Google Conversion
        InstallReceiver gctracker =  new InstallReceiver();
        gctracker.onReceive(context, intent);

        //AppsFlyer
        SingleInstallBroadcastReceiver afTracker = new SingleInstallBroadcastReceiver();
        afTracker.onReceive(context, intent);
    }
}
