/*
 * Receives scheduled local-notification broadcasts and delivers their fields to native code. When
 * the main activity is absent or stopped, it instead queues the Intent in one of two static lists
 * and posts an OS notification whose id is the Intent's position in that list. Each delivery, live
 * or replayed, first removes the notification id from NotificationAndroid's schedule, then calls
 * native code with the alert fields. A queue is flushed by a NotifyPending method, then its
 * notification-bar entries are cleared, then it is emptied, in that order, since clearing needs
 * the queue size.
 */
package com.ea.blast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocalNotificationReceiver extends BroadcastReceiver
{
  public static final String LOCAL_NOTIFICATION_STARTUP_TAG    = "local-notification-startup-tag";
  public static final String LOCAL_NOTIFICATION_BACKGROUND_TAG = "local-notification-background-tag";

  private static final String LOG_TAG = "EAMCore/LocalNotificationReceiver";
  private static final boolean LOG_INFO_ENABLED  = false;
  /**
   * Error logging is on, so skipped or failed notifications appear in the log under LOG_TAG; info
   * logging stays off.
   */
  private static final boolean LOG_ERROR_ENABLED = true;

  public static final String ACTION_SCHEDULE = "com.melravo.wsop.intent.SCHEDULE";

  /**
   * An Intent's 1-based position in either list is its OS notification id under the matching tag,
   * so entries are only appended and cleared as a whole.
   */
  private static List<Intent> sUnhandledStartupMessages    = new ArrayList<Intent>();
  private static List<Intent> sUnhandledBackgroundMessages = new ArrayList<Intent>();

  /**
   * Set by each construction to the newest receiver.
   */
  public static LocalNotificationReceiver instance;

  private static void LogInfo(String message)
  {
    if (LOG_INFO_ENABLED)
    {
      Log.i(LOG_TAG, message);
    }
  }

  private static void LogError(String message)
  {
    if (LOG_ERROR_ENABLED)
    {
      Log.e(LOG_TAG, message);
    }
  }

  public LocalNotificationReceiver()
  {
    LogInfo("LocalNotificationReceiver Constructor");
    instance = this;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    LogInfo("onReceive() - " + intent.getAction());
    String action = intent.getAction();
    // Only the schedule action is handled; any other action is logged as an error and ignored.
    if (action.equals(ACTION_SCHEDULE))
    {
      handleLocalNotification(context, intent);
    }
    else
    {
      LogError("Unexpected action: " + action);
    }
  }

  /**
   * If the activity is missing, the Intent joins the startup queue; if it is stopped, the
   * background queue. Each case posts an OS notification, so the second background arrival gets id
   * 2. A running activity receives the fields at once.
   */
  protected void handleLocalNotification(Context context, Intent intent)
  {
    if (MainActivity.instance == null)
    {
      sUnhandledStartupMessages.add(intent);
      GenerateNotification(context, intent, sUnhandledStartupMessages.size(), LOCAL_NOTIFICATION_STARTUP_TAG);
    }
    else if (MainActivity.instance.IsActivityStopped())
    {
      sUnhandledBackgroundMessages.add(intent);
      GenerateNotification(context, intent, sUnhandledBackgroundMessages.size(), LOCAL_NOTIFICATION_BACKGROUND_TAG);
    }
    else
    {
      SendNotification(intent);
    }
  }

  /**
   * A missing integer extra reads as 0 and a missing string as null. The id leaves the schedule
   * before native code runs, so a fired notification is no longer listed as scheduled.
   */
  protected void SendNotification(Intent localNotification)
  {
    Bundle extras = localNotification.getExtras();
    String alertBody = extras.getString(NotificationAndroid.NOTIFICATION_FIELD_ALERT_BODY);
    String alertAction = extras.getString(NotificationAndroid.NOTIFICATION_FIELD_ALERT_ACTION);
    String soundName = extras.getString(NotificationAndroid.NOTIFICATION_FIELD_SOUND_NAME);
    int badgeNumber = extras.getInt(NotificationAndroid.NOTIFICATION_FIELD_BADGE_NUMBER);
    int notificationId = extras.getInt(NotificationAndroid.NOTIFICATION_FIELD_NOTIFICATION_ID);
    String deepLink = extras.getString(NotificationAndroid.NOTIFICATION_FIELD_DEEPLINK);
    String notificationName = extras.getString(NotificationAndroid.NOTIFICATION_FIELD_NOTIFICATION_NAME);

    NotificationAndroid.RemoveNotificationIdFromSchedule(notificationId);

    NativeOnLocalNotification(
        alertBody,
        alertAction,
        soundName,
        badgeNumber,
        notificationId,
        deepLink,
        notificationName
    );
  }

  /**
   * Replay path for startup-queued Intents: fields are read the same way, but the id is removed
   * from the pending schedule and the two native handles are passed through.
   */
  protected void SendPendingNotification(Intent localNotification, int srcModulePtr, int listenerPtr)
  {
    Bundle extras = localNotification.getExtras();
    String alertBody = extras.getString(NotificationAndroid.NOTIFICATION_FIELD_ALERT_BODY);
    String alertAction = extras.getString(NotificationAndroid.NOTIFICATION_FIELD_ALERT_ACTION);
    String soundName = extras.getString(NotificationAndroid.NOTIFICATION_FIELD_SOUND_NAME);
    int badgeNumber = extras.getInt(NotificationAndroid.NOTIFICATION_FIELD_BADGE_NUMBER);
    int notificationId = extras.getInt(NotificationAndroid.NOTIFICATION_FIELD_NOTIFICATION_ID);
    String deepLink = extras.getString(NotificationAndroid.NOTIFICATION_FIELD_DEEPLINK);
    String notificationName = extras.getString(NotificationAndroid.NOTIFICATION_FIELD_NOTIFICATION_NAME);

    NotificationAndroid.RemovePendingNotificationIdFromSchedule(notificationId);

    NativeOnPendingLocalNotification(
        alertBody,
        alertAction,
        soundName,
        badgeNumber,
        notificationId,
        deepLink,
        notificationName,
        srcModulePtr,
        listenerPtr
    );
  }

  /**
   * The posted notification reopens the app through its launch Intent, not the queued Intent,
   * whose fields reach native code only when the queue is replayed. Failures, including no
   * resolvable launch activity, are logged and leave the Intent queued without an OS notification.
   */
  protected void GenerateNotification(Context context, Intent intent, int listSize, String listTag)
  {
    try
    {
      String mainActivityPackageName = context.getPackageName();
      final ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(mainActivityPackageName, 0);
      final String title = context.getPackageManager().getApplicationLabel(applicationInfo).toString();

      final Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage(mainActivityPackageName);
      final List<ResolveInfo> info = context.getPackageManager().queryIntentActivities(mainIntent, 0);
      final ResolveInfo mainActivityInfo = info.get(0);
      final int iconId = mainActivityInfo.getIconResource();

      // The OS notification id is the queue size, so the clear-notification-bar methods find it.
      // A missing alert_body means a null message, so nothing is posted and an error is logged.
      GenerateNotification(context, iconId, title, intent.getExtras().getString(NotificationAndroid.NOTIFICATION_FIELD_ALERT_BODY), mainIntent, listSize, listTag);
    }
    catch (Exception ex)
    {
      LogError("Failed to generate OS notification: " + ex.toString());
    }
  }

  /**
   * A repeated tag and id pair replaces the existing notification. FLAG_CANCEL_CURRENT also
   * replaces an earlier PendingIntent that used the same id as its request code. The small icon is
   * the drawable named "notification"; the lights blink 2000 ms on and 500 ms off.
   */
  protected void GenerateNotification(Context context, int iconId, String title, String message, Intent intent, int notificationId, String notificationTag)
  {
    LogInfo("GenerateNotification iconId=" + iconId + " title=" + title + " message=" + message
      + " intent=" + intent.toString() + " notificationId=" + notificationId + " notificationTag=" + notificationTag);

    if (message != null)
    {
      int notificationIconResourceID = context.getResources().getIdentifier("notification", "drawable", context.getPackageName());
      Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), iconId);
      PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
        .setDefaults(Notification.DEFAULT_SOUND)
        .setContentTitle(title)
        .setContentText(message)
        .setTicker(title)
        .setAutoCancel(true)
        .setWhen(System.currentTimeMillis())
        .setSmallIcon(notificationIconResourceID)
        .setLargeIcon(largeIcon)
        .setLights(0x193694, 2000, 500)
        .setContentIntent(pendingIntent);
      Notification notification = notificationBuilder.build();

      NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
      nm.notify(notificationTag, notificationId, notification);
    } else {
      LogError("Not scheduling since message is null " + notificationId);
    }
  }

  /**
   * Replays every startup-queued Intent with the given native handles but removes none, so
   * ClearPendingStartupMessages must follow to avoid a second delivery. An UnsatisfiedLinkError
   * stops the loop at the first Intent.
   */
  public void NotifyPendingStartupLocalNotifications(int srcModulePtr, int listenerPtr)
  {
    LogInfo("NotifyPendingStartupLocalNotifications");

    try
    {
      for (Intent curPendingMessage : sUnhandledStartupMessages)
      {
        SendPendingNotification(curPendingMessage, srcModulePtr, listenerPtr);
      }
    }
    catch (UnsatisfiedLinkError e)
    {
      LogInfo("C2DMReceiver:NotifyPendingPushNotifications : unsatisfied link");
    }
  }

  /**
   * Background Intents take SendNotification, the same path as live delivery, and likewise stay
   * queued.
   */
  public void NotifyPendingBackgroundLocalNotifications()
  {
    LogInfo("NotifyPendingBackgroundLocalNotifications");
    try
    {
      for (Intent curPendingMessage : sUnhandledBackgroundMessages)
      {
        SendNotification(curPendingMessage);
      }
    }
    catch (UnsatisfiedLinkError e)
    {
      LogInfo("C2DMReceiver:NotifyPendingPushNotifications : unsatisfied link");
    }
  }

  /**
   * Call only after ClearOSNotificationBarStartup, whose cancellation range comes from this list's
   * size.
   */
  public void ClearPendingStartupMessages()
  {
    sUnhandledStartupMessages.clear();
  }

  public void ClearPendingBackgroundMessages()
  {
    sUnhandledBackgroundMessages.clear();
  }

  /**
   * With three queued Intents this cancels ids 3, 2 and 1 under the startup tag.
   */
  public void ClearOSNotificationBarStartup(Context context)
  {
    ClearOSNotificationBar(context, LOCAL_NOTIFICATION_STARTUP_TAG, sUnhandledStartupMessages.size());
  }

  public void ClearOSNotificationBarBackground(Context context)
  {
    ClearOSNotificationBar(context, LOCAL_NOTIFICATION_BACKGROUND_TAG, sUnhandledBackgroundMessages.size());
  }

  /**
   * Cancels ids from notificationCount down to 1. A count of 0 cancels nothing, which is why the
   * queue must not be emptied first.
   */
  private void ClearOSNotificationBar(Context context, String notificationTag, int notificationCount)
  {
    NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    for(int i = notificationCount; i > 0; --i)
    {
      nm.cancel(notificationTag, i);
    }
  }

  private static native void NativeOnLocalNotification(String alertBody, String alertAction, String soundName, int badgeNumber, int notificationId, String deepLink, String name);
  private static native void NativeOnPendingLocalNotification(String alertBody, String alertAction, String soundName, int badgeNumber, int notificationId, String deepLink, String name, int srcModulePtr, int listenerPtr);
}
