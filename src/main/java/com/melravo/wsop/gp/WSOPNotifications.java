/*
 * Schedules local notifications as exact wake-up alarms whose broadcasts return to this same
 * receiver, which then posts a notification built from the JSON carried in the intent.
 * scheduleLocalNotification puts the raw JSON in the alarm intent's extras and appends the
 * notification id to a JSON array kept in shared preferences. cancelAllNotifications walks that
 * array and hands each id to LocalNotification.cancelNotification. On Android O and later, the
 * channel made by createNotificationChannel has to exist before a notification is posted, or the
 * system does not show it. Registering types and clearing notifications are passed straight to the
 * plugin's NotificationHandler singleton.
 */
package com.melravo.wsop.gp;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.melravo.wsop.GameAppActivity;
import com.melravo.wsop.plugin.R;
import com.unity3d.player.UnityPlayer;
import com.voxelbusters.nativeplugins.NativePluginHelper;
import com.voxelbusters.nativeplugins.features.notification.LocalNotification;
import com.voxelbusters.nativeplugins.features.notification.NotificationHandler;
import com.voxelbusters.nativeplugins.utilities.JSONUtility;
import com.voxelbusters.nativeplugins.utilities.SharedPreferencesUtility;

import org.json.JSONArray;

public class WSOPNotifications extends BroadcastReceiver {
    private static final String TAG = "WSOPNotifications";
    /**
     * onReceive looks up extras by these key strings and matches this event marker. Renaming one
     * makes alarms that are already pending, which carry the old strings, fall into the catch in
     * onReceive.
     */
    public static String EVENT_TYPE = "EVENT_TYPE";
    public static String DATA = "DATA";
    public static String WSOP_NOTIFICATION = "WSOP_NOTIFICATION";
    /**
     * The same id is used both to create the channel and to post into it, so the two must stay
     * identical.
     */
    static final String NOTIFICATION_CHANNEL_ID = "com_appboy_default_notification_channel";
    static final String NOTIFICATION_CHANNEL_TITLE = "WSOP";

    static final String SENDER_ID = "YOUR_SENDER_ID";

    public WSOPNotifications(){}

    public static void registerForLocalNotifications(int notificationTypes) {
        WSOPLog.v(TAG, "registerForLocalNotifications " + notificationTypes);
        try {
            NotificationHandler.getInstance().setNotificationTypes(notificationTypes);
        } catch (Exception e) {
            WSOPLog.d(TAG, "scheduleLocalNotification failed");
        }
    }

    public static void clearLocalNotifications()
    {
        WSOPLog.v(TAG,"clearLocalNotifications");
        try {
            NotificationHandler.getInstance().clearAllNotifications();
        } catch (Exception e) {
            WSOPLog.d(TAG, "scheduleLocalNotification failed");
        }
    }

    public static void cancelAllLocalNotifications() {
        WSOPLog.v(TAG, "cancelAllLocalNotifications");
        try {
            WSOPNotifications.cancelAllNotifications(NativePluginHelper.getCurrentContext());
        } catch (Exception e) {
            WSOPLog.d(TAG, "cancelAllLocalNotifications failed");
        }
    }
    public static void scheduleLocalNotification(String data) {
        WSOPLog.v(TAG,"scheduleLocalNotification " + data);
        try {
            Context context = GameAppActivity.Context;
            final WSOPNotification notification = new WSOPNotification(data);

            // PendingIntents whose intents differ in data or action are distinct even with the
            // same request code 0, so each id gets its own alarm. Scheduling an id again replaces
            // that id's pending alarm instead of adding a second one.
            Intent intent = new Intent(context.getApplicationContext(), WSOPNotifications.class);
            Uri uri = Uri.parse("custom://" + notification.id);
            intent.setData(uri);
            intent.setAction(notification.id);

            Bundle bundle = new Bundle();
            bundle.putString(EVENT_TYPE, WSOP_NOTIFICATION);
            bundle.putString(DATA, data);
            intent.putExtras(bundle);

            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, 0);
            // Converts the rounded delay back to an absolute time. Because of the ceil in
            // WSOPNotification, a target 2500 ms away is scheduled about 3000 ms from now.
            long firingTime = System.currentTimeMillis() + (long)(notification.fireAfterSeconds*1000);
            // Before KitKat, set already fires at the exact time. From KitKat on, set may be
            // deferred, so setExact is used instead.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                alarmManager.set(AlarmManager.RTC_WAKEUP, firingTime, pendingIntent);
            else
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, firingTime, pendingIntent);

            // Kept with the plugin's saved notification ids, which cancelAllNotifications cancels.
            JSONArray savedNotificationIDs = getJsonArray("np-saved-notification-keys-data", Context.MODE_PRIVATE, context, "notification-meta-info").put(notification.id);
            // The whole array is rewritten and committed asynchronously by apply. An id scheduled
            // twice is stored twice.
            SharedPreferencesUtility.getSharedPreferences("np-saved-notification-keys-data", Context.MODE_PRIVATE, context).edit().putString("notification-meta-info", savedNotificationIDs.toString()).apply();
        } catch (Exception e) {
            WSOPLog.d(TAG,"scheduleLocalNotification failed");
        }
    }

    public static void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only when missing, since an existing channel's settings
            // cannot be changed by creating it again.
            if (manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_TITLE, NotificationManager.IMPORTANCE_HIGH);

                channel.enableVibration(true);
                // The pattern alternates wait and vibrate durations in milliseconds: wait 100,
                // vibrate 100, wait 100, vibrate 100.
                channel.setVibrationPattern(new long[]{100, 100, 100, 100});

                manager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Only shown while the game is not running
            if (UnityPlayer.currentActivity != null) return;

            // A missing extras bundle or a missing EVENT_TYPE throws here or at the equals call,
            // and the catch below only logs it.
            Bundle extras = intent.getExtras();
            String eventType = extras.getString(EVENT_TYPE);
            WSOPLog.d("NativePlugins.Notification", "Received wsop notification event " + extras.toString());
            if (eventType.equals(WSOP_NOTIFICATION)) {
                final String data = extras.getString(DATA);
                // The JSON is parsed again from the intent, so the title and text are the ones
                // that were passed when the alarm was scheduled.
                final WSOPNotification notification = new WSOPNotification(data);

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                            .setContentTitle(notification.contentTitle)
                            .setContentText(notification.contentText)
                            .setTicker(notification.contentTitle)//allows the text to be displayed immediately under status bar.
                            .setChannelId(NOTIFICATION_CHANNEL_ID)
                            .setAutoCancel(true)
                            .setSmallIcon(R.drawable.notification);

                // Tapping the notification opens NotificationLauncher as a launcher-style entry in
                // a new, cleared task. Request code 1 with FLAG_UPDATE_CURRENT reuses one
                // PendingIntent and replaces its extras, and FLAG_ONE_SHOT lets it be sent only
                // once.
                Intent backIntent = new Intent(context, NotificationLauncher.class);

                backIntent.setAction(Intent.ACTION_MAIN);
                backIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                PendingIntent contentIntent = PendingIntent.getActivity(context, 1, backIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
                notificationBuilder.setContentIntent(contentIntent);

                //Raise notification.
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Every notification is posted with tag null and id 0, so a new one replaces
                // whichever is still showing instead of stacking.
                notificationManager.notify(null, 0, notificationBuilder.build());

            }
        } catch (Exception e) {
            WSOPLog.d(TAG,"onReceive Notification failed");
        }
    }

    public static void cancelAllNotifications(Context context)
    {
        try {

            // Reads the same preference file and key that scheduleLocalNotification appends to.
            // The stored list is not changed after cancelling.
            JSONArray savedNotificationIDs = getJsonArray("np-saved-notification-keys-data", Context.MODE_PRIVATE, context, "notification-meta-info");

            for (int i = 0; i < savedNotificationIDs.length(); i++) {
                String id = savedNotificationIDs.getString(i);
                LocalNotification.cancelNotification(context, id);
            }
        } catch (Exception e) {
            WSOPLog.d(TAG,"cancelAllNotifications failed");
        }
        // This is logged whether or not the loop threw.
        WSOPLog.d("LocalNotification.cancelAllNotifications", "Finished cancelling local notifications");
    }

    /**
     * Returns an empty array when the key is absent or stored as an empty string. Otherwise the
     * stored text is parsed with JSONUtility.getJSONArray.
     */
    public static JSONArray getJsonArray(String preferenceName, int mode, Context context, String key)
    {
        SharedPreferences sharedPreferences = SharedPreferencesUtility.getSharedPreferences(preferenceName, mode, context);
        String jsonString = sharedPreferences.getString(key, "");
        if(jsonString.equals(""))
            return new JSONArray();
        return JSONUtility.getJSONArray(jsonString);
    }
}
