// Stand-in for the Voxel Busters notification handler: keeps the notification types the game
// registered for and clears the notifications shown.
package com.voxelbusters.nativeplugins.features.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.voxelbusters.nativeplugins.NativePluginHelper;

public class NotificationHandler {
    private static NotificationHandler sInstance;
    private int mNotificationTypes;

    public static synchronized NotificationHandler getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationHandler();
        }
        return sInstance;
    }

    public void setNotificationTypes(int notificationTypes) {
        mNotificationTypes = notificationTypes;
    }

    public int getNotificationTypes() {
        return mNotificationTypes;
    }

    public void clearAllNotifications() {
        Context context = NativePluginHelper.getCurrentContext();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
