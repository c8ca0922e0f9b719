// Stand-in for the Voxel Busters local notifications: a notification is scheduled as an alarm
// broadcast to one of the application's receivers, with the notification's id as its action and
// custom://<id> as its data; cancelling finds and cancels that alarm.
package com.voxelbusters.nativeplugins.features.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class LocalNotification {
    public static void cancelNotification(Context context, String notificationID) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            ActivityInfo[] receivers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
            for (ActivityInfo receiver : receivers) {
                Intent intent = new Intent(notificationID, Uri.parse("custom://" + notificationID))
                        .setClassName(context, receiver.name);
                PendingIntent scheduled = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
                if (scheduled != null) {
                    alarmManager.cancel(scheduled);
                    scheduled.cancel();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An application always finds itself.
        }
    }
}
