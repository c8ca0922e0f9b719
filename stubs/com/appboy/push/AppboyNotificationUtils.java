// Stand-in for Appboy's push helpers: an Appboy push carries the extra "appboy_push" = "true".
package com.appboy.push;

import android.content.Intent;

public class AppboyNotificationUtils {
    public static final String APPBOY_PUSH_EXTRA = "appboy_push";

    public static boolean isAppboyPushMessage(Intent intent) {
        return "true".equals(intent.getStringExtra(APPBOY_PUSH_EXTRA));
    }
}
