package com.ea.blast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Calendar;
import java.util.Random;

/**
 * Bridges push registration and alarm-based local notifications to native callbacks. The ids of
 * scheduled local notifications are saved as keys in a SharedPreferences file, so the list
 * survives restarts.
 */
class NotificationAndroid
{
  /// Public strings for use by all push notification layers
  public static final String NOTIFICATION_FIELD_ALERT_BODY = "alert_body";
  public static final String NOTIFICATION_FIELD_ALERT_ACTION = "alert_action"; // The text on the button that the user sees to open the app.
  public static final String NOTIFICATION_FIELD_SOUND_NAME = "sound_name";
  public static final String NOTIFICATION_FIELD_BADGE_NUMBER = "badge_number";
  public static final String NOTIFICATION_FIELD_NOTIFICATION_ID = "notification_id";
  public static final String NOTIFICATION_FIELD_DEEPLINK = "notification_deeplink";
  public static final String NOTIFICATION_FIELD_NOTIFICATION_NAME = "notification_name";

  /// Private Registration strings
  private static final String REGISTER_INTENT = "com.google.android.c2dm.intent.REGISTER";
  private static final String UNREGISTER_INTENT = "com.google.android.c2dm.intent.UNREGISTER";

  /// Private Local Notification Strings
  private static final String LOCAL_NOTIFICATION_SCHEDULE_INTENT = "com.melravo.wsop.intent.SCHEDULE";

  /// Private Members
  private GoogleCloudMessaging gcm = null;
  private Random mRNG;

  /// Tracks if startup notifications have been delivered.
  private static boolean mFirstPendingNotificationCheck = true;

  /// Used to prevent notification id collision when a notification is being scheduled.
  private static Object NotificationIdLock = new Object();
  
  /// Saved Schedule Details
  private static final String LOCAL_NOTIFICATION_SAVE_FILE = "MelravoScheduledLocalNotifications";

  /// Logging Details
  private static final boolean LOG_INFO_ENABLED = true;
  private static final boolean LOG_ERROR_ENABLED = true;
  private static final String LOG_TAG = "EAMCore/NotificationAndroid";
  
  NotificationAndroid()
  {
    LogInfo("NotificationAndroid Constructor");
    mRNG = new Random();
  }
  
  /// Register this application to receive push notifications from the push server.
  public void RegisterApplicationForNotifications(String senderID)
  {
    Log.d("Notification Android", "Sender ID " + senderID);
    if(checkPlayServices())
    {
      Log.d("Notification Android", "checkPlayServices ");
      
      // Copies the sender id into a final local so the anonymous task below can capture it.
      final String finalId = new String(senderID);
      
      // gcm.register blocks on network I/O, so it runs on a background task. NativeOnRegistered
      // and NativeOnRegistrationError are therefore called off the UI thread. The task's String
      // result is never read.
      new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) 
        {            
              try 
              {
                  if (gcm == null) {
                      gcm = GoogleCloudMessaging.getInstance(MainActivity.instance);
                  }
                  
                  String regid = gcm.register(finalId);                
                  NativeOnRegistered(regid);
              } 
              catch (Exception ex) 
              {
                  NativeOnRegistrationError(ex.toString());                  
              }
          
          return "";
        }
      }.execute(null, null, null);     
    }
    else
    {
      NativeOnRegistrationError("Google Play Services Unavailable");      
    }
  }

  /// Unregister this application to stop receiving push notifications from the push server.
  public void UnregisterApplicationForNotifications()
  {
    if(checkPlayServices())
    {
      if (gcm == null) {
          gcm = GoogleCloudMessaging.getInstance(MainActivity.instance);
      }
  
      // Any exception from unregister is caught with no native callback, so NativeOnUnregistered
      // is the only signal that this step ran.
      new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) 
        {            
              try 
              {
                  gcm.unregister();
                  NativeOnUnregistered();
              } 
              catch (Exception ex) 
              {
              }
          
          return "";
        }
      }.execute(null, null, null);        
    }
  }
  
  private boolean checkPlayServices() {
    
    // Every result other than SUCCESS counts as unavailable, including ones the user could
    // resolve.
    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MainActivity.instance);

    if (resultCode == ConnectionResult.SUCCESS) {
        return true;        
    } else {
          return false;
    }
    
  }
  
  /// Notifies the app if it was started by the player clicking on a notification icon
  public void NotifyPendingStartupPushNotifications(int srcModulePtr, int listenerPtr)
  {
    if(C2DMReceiver.instance != null)
    {
      C2DMReceiver.instance.ClearOSNotificationBarStartup(MainActivity.instance);
      C2DMReceiver.instance.NotifyPendingStartupPushNotifications(srcModulePtr, listenerPtr);
    }
  }
  
  /// Notifies the app if any push notifications occured while the app is in background
  public void NotifyPendingBackgroundPushNotifications()
  {
    if(C2DMReceiver.instance != null)
    {
      C2DMReceiver.instance.ClearOSNotificationBarBackground(MainActivity.instance);
      C2DMReceiver.instance.NotifyPendingBackgroundPushNotifications();
      // Pending background messages are cleared after they are delivered, so the next call does
      // not deliver them again.
      C2DMReceiver.instance.ClearPendingBackgroundMessages();
    }
  }  
  
  /// Notifies the app if it was started by the player clicking on a notification icon
  public void NotifyPendingStartupLocalNotifications(int srcModulePtr, int listenerPtr)
  {
    if(LocalNotificationReceiver.instance != null)
    {
      LocalNotificationReceiver.instance.ClearOSNotificationBarStartup(MainActivity.instance);
      LocalNotificationReceiver.instance.NotifyPendingStartupLocalNotifications(srcModulePtr, listenerPtr);
      // Set only when the receiver exists. After this, RemovePendingNotificationIdFromSchedule
      // stops removing ids for the rest of the process.
      mFirstPendingNotificationCheck = false;
    }
  }
  
  /// Notifies the app if any local notifications occured while the app is in background
  public void NotifyPendingBackgroundLocalNotifications()
  {
    if(LocalNotificationReceiver.instance != null)
    {
      LocalNotificationReceiver.instance.ClearOSNotificationBarBackground(MainActivity.instance);
      LocalNotificationReceiver.instance.NotifyPendingBackgroundLocalNotifications();
      LocalNotificationReceiver.instance.ClearPendingBackgroundMessages();
    }
  }
  
  /// Checks the Activity for a URL intent and notifies the listener if it finds one.
  public void VerifyUrlLaunch()
  {
    Intent launchIntent = MainActivity.instance.getIntent();
    String launchUrl = launchIntent.getDataString();
    if(launchUrl != null)
    {
      NativeOnNotifyOpenUrl(launchIntent, launchUrl);
      // Replacing the launch intent with an empty one means a later call does not report the same
      // URL twice.
      MainActivity.instance.setIntent(new Intent());
    }
  } 
  
  /**
   * Schedules a local notification.
   * 
   * @param alertBody The body of the notification that appears in the message window.
   * @param alertAction The label for the button that the user presses to launch the application.
   * @param soundName For Android this is an unused string ("Default", etc.)
   * @param badgeNumber The number to place on the Icon of the application.  -1 is no badge change.
   * @param triggerDelay The number of seconds in the future the notification should be delivered.
   * @param notificationId Code Generated unique id
   * @param deepLink The link to trigger at startup when the push is pressed.
   * @param notificationName The name of the notification.
   * @return If the notification was successfully scheduled.
   */
  public boolean ScheduleLocalNotification(String alertBody,
                                                        String alertAction,
                                                        String soundName,
                                                        int badgeNumber,
                                                        int triggerDelay,
                                                        int notificationId,
                                                        String deepLink,
                                                        String notificationName)
  {
    // A null or empty body counts as success, but nothing is scheduled and no id is saved.
    if(alertBody == null || alertBody.isEmpty() == true)
    {
      return true;
    }

    // The id is saved before the alarm is set. A duplicate id fails here, so an alarm already
    // holding that request code is not replaced.
    if(AddNotificationIdToSchedule(notificationId) == false)
    {
      LogError("ScheduleLocalNotification: Failed to add notification to schedule list.");
      return false;
    }
    
    Calendar cal = Calendar.getInstance();
    // The trigger is wall-clock time plus triggerDelay seconds. For example, 3600 fires one hour
    // from now. RTC_WAKEUP wakes the device when it fires.
    cal.add(Calendar.SECOND, triggerDelay);

    PendingIntent sender = GeneratePendingIntentFromLocalNotificationData(alertBody,
                                                                          alertAction,
                                                                          soundName,
                                                                          badgeNumber,
                                                                          notificationId,
                                                                          deepLink,
                                                                          notificationName);
    
    AlarmManager am = (AlarmManager) MainActivity.instance.getSystemService(Activity.ALARM_SERVICE);
    am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
    
    return true;
  }
  
  /**
   * Cancels a scheduled notification
   * 
   * @param notificationId The id of the notification to cancel, which was generated by GenerateUniqueNotificationId().
   * @return If the notification was canceled.  This will be false if there was no alert to cancel.
   */
  public boolean CancelLocalNotification(int notificationId)
  {
    boolean canceled = false;
    
    if(RemoveNotificationIdFromSchedule(notificationId) == false)
    {
      // nothing to cancel
    }
    else
    {
      // This intent carries only the action. PendingIntent matching ignores extras, so the action
      // plus request code notificationId finds the PendingIntent created when the alarm was
      // scheduled.
      PendingIntent toCancel = GeneratePendingIntentFromLocalNotificationData(notificationId);    
      AlarmManager am = (AlarmManager) MainActivity.instance.getSystemService(Activity.ALARM_SERVICE); 
      am.cancel(toCancel);
      // True whenever the id was in the saved list, whether or not its alarm was still pending.
      canceled = true;
    }
    
    return canceled;
  }
  
  /// Cancels any pending local alerts
  public void CancelAllLocalNotifications()
  {
    synchronized(NotificationIdLock)
    {
      // A notification was found in schedule prefs, cancel it.
      SharedPreferences sharedPrefs = MainActivity.instance.getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, 0);
      // AddNotificationIdToSchedule stores each value as an Integer, so this cast holds for
      // entries written by this class.
      for(Object obj : sharedPrefs.getAll().values())
      {
        int scheduledId = (Integer)obj;
        PendingIntent toCancel = GeneratePendingIntentFromLocalNotificationData(scheduledId);    
        AlarmManager am = (AlarmManager) MainActivity.instance.getSystemService(Activity.ALARM_SERVICE); 
        am.cancel(toCancel);        
      }
      
      // Clear all scheduled id entries
      SharedPreferences.Editor editor = sharedPrefs.edit();
      // The file is cleared only after every alarm is cancelled, and under the same lock, so no id
      // can be added in between.
      editor.clear();
      editor.commit();
    }    
  }
  

  private PendingIntent GeneratePendingIntentFromLocalNotificationData(String alertBody,
                                                                       String alertAction,
                                                                       String soundName,
                                                                       int badgeNumber,
                                                                       int notificationId,
                                                                       String deepLink,
                                                                       String notificationName)
  {
    Intent intent = new Intent(LOCAL_NOTIFICATION_SCHEDULE_INTENT);
    intent.putExtra(NOTIFICATION_FIELD_ALERT_BODY, alertBody);
    intent.putExtra(NOTIFICATION_FIELD_ALERT_ACTION, alertAction);
    intent.putExtra(NOTIFICATION_FIELD_SOUND_NAME, soundName);
    intent.putExtra(NOTIFICATION_FIELD_BADGE_NUMBER, badgeNumber);
    intent.putExtra(NOTIFICATION_FIELD_NOTIFICATION_ID, notificationId);
    intent.putExtra(NOTIFICATION_FIELD_DEEPLINK, deepLink);
    intent.putExtra(NOTIFICATION_FIELD_NOTIFICATION_NAME, notificationName);    
    // notificationId is the request code, so each id gets its own PendingIntent. With flags 0, an
    // existing matching PendingIntent is returned with its original extras kept.
    PendingIntent sender = PendingIntent.getBroadcast(MainActivity.instance, notificationId, intent, 0);
    return sender;
  }
  
  private PendingIntent GeneratePendingIntentFromLocalNotificationData(int notificationId)
  {
    Intent intent = new Intent(LOCAL_NOTIFICATION_SCHEDULE_INTENT);
    PendingIntent sender = PendingIntent.getBroadcast(MainActivity.instance, notificationId, intent, 0);
    return sender;
  }
  
  
  /**
   * Generates a unique 31-bit non-negative integer that is guaranteed to be unique unless
   * 2^31 ids have been generated.
   * 
   * This function is thread-safe.
   * 
   * Note: usage of this function should be tracked and limited since SharedPrefs will grow with
   *        each id abandoned.
   *  
   * @return A unique ID to give to a notification.
   */
  public int GenerateUniqueNotificationId()
  {
    int newId;
    
    synchronized(NotificationIdLock)
    {
      do
      {
        // nextInt(Integer.MAX_VALUE) yields 0 to 2^31-2, so ids are never negative. The loop
        // retries until it finds an id that is not saved. The id is not saved here; it is reserved
        // only when AddNotificationIdToSchedule stores it.
        newId = mRNG.nextInt(Integer.MAX_VALUE);          
      } while(IsNotificationIdAvailable(newId) == false);
      
      return newId;
    }    
  }
  
  /**
   * Checks if a notification id is free for use in the scheduled id list.
   * 
   * Note: This should only be call from GenerateUniqueNotificationId and AddNotificationIdToSchedule
   * 
   * @param notificationId the id to check
   * @return true = not in use;  false = in use
   */
  private static boolean IsNotificationIdAvailable(int notificationId)
  {
    boolean validId = true;
    SharedPreferences sharedPrefs = MainActivity.instance.getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, 0);
    // Ids are saved as decimal-string keys. For example, id 42 is stored under "42".
    if(sharedPrefs.contains(String.valueOf(notificationId)) == true) // verify not already in use
    {
      /// Collision occurred, who wins the lottery?
      validId = false;
    }
    return validId;
  }
  
  /**
   * Adds a notification id to the scheduled id list.
   * @param notificationId the notification
   * @return true = id added; false = id already in schedule list
   */
  private boolean AddNotificationIdToSchedule(int notificationId)
  {
    boolean success = false;
    
    synchronized(NotificationIdLock)
    {
      if(IsNotificationIdAvailable(notificationId) == false)
      {
        // notification id was already scheduled.
        LogError("AddNotificationIdToSchedule: Notification Id already in use.");
      }
      else
      {
        SharedPreferences sharedPrefs = MainActivity.instance.getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, 0);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // The key alone marks the id as used. The value is the same int.
        editor.putInt(String.valueOf(notificationId), notificationId); // Unneeded, just save something.
        // commit writes synchronously and returns false on failure, and ScheduleLocalNotification
        // then reports failure.
        success = editor.commit();
      }      
    }
      
    return success;
  }

  /**
   * Removes notification id from the schedule list
   * 
   * @param notificationId the id to remove
   * 
   * @return the id was in the list has been removed; false = the id was not in the list
   */
  public static boolean RemoveNotificationIdFromSchedule(int notificationId)
  {
    boolean success = false;
    
    synchronized(NotificationIdLock)
    {
      // Available means "not saved", so false here means the id is present and can be removed.
      if(IsNotificationIdAvailable(notificationId) == false)
      {
        // notification id was found, remove it.
        SharedPreferences sharedPrefs = MainActivity.instance.getSharedPreferences(LOCAL_NOTIFICATION_SAVE_FILE, 0);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.remove(String.valueOf(notificationId));
        success = editor.commit();        
      }
      else 
      {
        // Its already not there
      }
    }
      
    return success;    
  }  
  
  /**
   * Removes the scheduled notification id from scheduled id list if this is the
   * first time thats notification is checked on startup.
   * 
   * @param notificationId the id of the notification that is still scheduled when checked on startup
   */
  public static void RemovePendingNotificationIdFromSchedule(int notificationId)
  {
    // Is this the first time notifications have been acknowledged in this session?
    if(mFirstPendingNotificationCheck == true)
    {
      // Yes, assume they are not scheduled and remove them from the scheduled list.
      RemoveNotificationIdFromSchedule(notificationId);
    }
    else
    {
      // No, a new alarm has fired (don't remove the notification)
    }
  }
  
  private static void LogInfo(String msg)
  {
    if( LOG_INFO_ENABLED == true )
    {
        Log.i(LOG_TAG, msg);
    }
  }

  private static void LogError(String msg)
  {
    if( LOG_ERROR_ENABLED == true )
    {
        Log.e(LOG_TAG, msg);
    }
  }
  
  /// Native Callbacks
  private static native void NativeOnRegistered(String registrationId);
  private static native void NativeOnUnregistered();
  private static native void NativeOnRegistrationError(String errorStr);
  private static native void NativeOnNotifyOpenUrl(Intent intent, String url);  
  
}
