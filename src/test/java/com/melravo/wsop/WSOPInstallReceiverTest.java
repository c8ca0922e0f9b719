/*
 * Sends one install-referrer broadcast and checks that the referrer string is stored under the key
 * referrer in three separate shared-preference files.
 */
package com.melravo.wsop;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;

public class WSOPInstallReceiverTest extends GameTest {

    /**
     * Reads one file in private mode and returns null when the key is missing, so a file that was
     * never written fails the comparison.
     */
    private String referrer(String preferences) {
        return device.app.getSharedPreferences(preferences, Context.MODE_PRIVATE).getString("referrer", null);
    }

    @Test
    public void installReferrerReachesAnalyticsConversionTrackingAndAppsFlyer() {
        device.broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=poker_ad"));
        assertEquals("utm_source=poker_ad", referrer("google_analytics_campaign"));
        assertEquals("utm_source=poker_ad", referrer("google_conversion_tracking"));
        assertEquals("utm_source=poker_ad", referrer("appsflyer-data"));
    }
}
