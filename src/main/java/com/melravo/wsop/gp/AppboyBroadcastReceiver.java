/*
 * Opens the game when a push notification is opened and passes along any link it carries. It acts
 * only when the action is built from this package name. It reads the link from the push extras and
 * starts the game activity, setting the link as the intent data when it begins with the app
 * scheme.
 */
package com.melravo.wsop.gp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.appboy.push.AppboyNotificationUtils;
import com.melravo.wsop.GameAppActivity;

public class AppboyBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "AppboyBroadcastReceiver";

    private static final String APPBOY_NOTIFICATION_SCHEME = "com.melravo.wsop";

    @Override
    public void onReceive(Context context, Intent intent) {

        String expectedAction = context.getPackageName() + ".intent.APPBOY_NOTIFICATION_OPENED";
        String action = intent.getAction();
        WSOPLog.i(TAG, String.format("Received intent with action %s", action));
        if (!expectedAction.equals(action))
            return;

        String deepLink = extractDeepLink(intent);
        // extractDeepLink returns an empty string rather than null when no link exists, so this
        // branch opens the game with no data.
        if (deepLink.length() == 0) {
            startMainActivity(context, null);
            return;
        }

        if (deepLink.startsWith(APPBOY_NOTIFICATION_SCHEME)) {
            startMainActivity(context, deepLink);
        }
    }

    private String extractDeepLink(Intent intent) {

        String deepLink = null;
        // The "uri" extra is read only from Appboy push messages. For any other intent, deepLink
        // stays null.
        if (AppboyNotificationUtils.isAppboyPushMessage(intent)) {
            deepLink = intent.getStringExtra("uri");
        }

        if (deepLink == null) {
            WSOPLog.e(TAG, "extractDeepLink: deepLink is not found");
            return "";
        }

        WSOPLog.i(TAG, "extractDeepLink: deepLink = " + deepLink);
        return deepLink;
    }

    private static void startMainActivity(Context context, String deepLink) {
        Intent launchIntent = new Intent(context, GameAppActivity.class);
        // NEW_TASK is needed because a receiver context is not an activity. CLEAR_TOP brings an
        // existing game activity forward and removes the activities above it.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (deepLink == null) {
            WSOPLog.i(TAG, "startMainActivity");
        }
        else {
            WSOPLog.i(TAG, "startMainActivity with deep link: " + deepLink);
            launchIntent.setData(Uri.parse(deepLink));
        }

        context.startActivity(launchIntent);
    }
}
