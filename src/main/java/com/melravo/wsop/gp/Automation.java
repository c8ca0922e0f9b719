/*
 * Forwards test settings to the Unity GameManager object and toggles WebView content debugging.
 * The settings are the automation server value from the launch intent and the JVM HTTP proxy
 * properties, and each one is sent only when present. Debugging is changed on the main thread and
 * only on KitKat or later.
 */
package com.melravo.wsop.gp;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

public class Automation {
    private static final String TAG = "Automation";
    private static final String GAME_OBJECT_NAME = "GameManager";
    private static final String AUTOMATION_SERVER_INTENT_NAME = "automation-server";

    public static void handleAutomationIntent(Intent i) {
        // When the extra is absent this is null, and no message is sent.
        String automationServerAddress = i.getStringExtra(AUTOMATION_SERVER_INTENT_NAME);
        if (automationServerAddress != null) {
            WSOPLog.i(TAG, "Automation Server: " + automationServerAddress);
            UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "OnAutomationServerAddress", automationServerAddress);
        }

        final String proxyDetails = getProxyDetails();
        // getProxyDetails returns an empty string when either property is missing or reading them
        // fails, so no message is sent then. Otherwise it sends the host and port joined by a
        // colon.
        if (null != proxyDetails && !proxyDetails.isEmpty()) {
            WSOPLog.i(TAG, "Proxy Address: " + proxyDetails);
            UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "OnProxyAddress", proxyDetails);
        }
    }

    public static void setWebContentDebuggingEnabled(final boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The call is posted to the main looper so the WebView call runs on the UI thread,
            // whichever thread calls this method.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                public void run() {
                    WSOPLog.i(TAG, "Set Web Contents Debugging to : " + enabled);
                    WebView.setWebContentsDebuggingEnabled(enabled);
                }
            });
        }
    }

    private static String getProxyDetails() {
        String proxyDetails = "";
        // Any exception, such as a SecurityException from reading the properties, is swallowed and
        // leaves the result empty.
        try {
            String proxyHost = System.getProperty("http.proxyHost");
            String proxyPort = System.getProperty("http.proxyPort");
            if (proxyHost != null && proxyPort != null) {
                proxyDetails = proxyHost + ":" + proxyPort;
            }
        } catch (Exception e) {

        }
        return proxyDetails;
    }
}
