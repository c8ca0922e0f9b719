/*
 * Parses a JSON string describing a local notification into package-visible fields, and can
 * rebuild a JSON object from those fields. Each value is read under the key that
 * NotificationDefines.GetCustomKey returns for a fixed name. The notification identifier comes
 * from inside the user-info object, not the top level. The fire date becomes a delay in whole
 * seconds, measured from the moment the object is constructed.
 */
package com.melravo.wsop.gp;

import com.voxelbusters.nativeplugins.features.notification.core.NotificationDefines;

import org.json.JSONObject;

public class WSOPNotification {
    private static final String TAG = "WSOPNotification";

    String contentText;
    String tickerText;
    String customSound;
    String contentTitle;
    String largeIcon;
    String tag;
    JSONObject userInfo;
    float fireAfterSeconds;
    int badge;
    String id;
    long repeatInterval;

    public WSOPNotification(String data)
    {
        // Required keys are read with getString or getJSONObject, which throw when a key is
        // missing. The first failure skips every later assignment and leaves those fields null or
        // zero, and the constructor still returns normally after logging.
        try{
            JSONObject json = new JSONObject(data);
            tickerText = json.getString(NotificationDefines.GetCustomKey("ticker-text"));
            contentTitle = json.getString(NotificationDefines.GetCustomKey("content-title"));
            contentText = json.getString(NotificationDefines.GetCustomKey("content-text"));
            tag = json.getString(NotificationDefines.GetCustomKey("notification-tag"));
            userInfo = json.getJSONObject(NotificationDefines.GetCustomKey("user-info"));
            customSound = json.getString(NotificationDefines.GetCustomKey("custom-sound"));
            largeIcon = json.getString(NotificationDefines.GetCustomKey("large-icon"));
            id = userInfo.getString(NotificationDefines.GetCustomKey("np-notification-identifier"));

            // fire-date is read as epoch milliseconds. A date 2500 ms ahead gives 2.5 s, rounded
            // up to 3.0; a date 2500 ms in the past gives ceil(-2.5) = -2.0.
            long millis = json.getLong(NotificationDefines.GetCustomKey("fire-date")) - System.currentTimeMillis();
            fireAfterSeconds = (float)Math.ceil(millis/1000.0f);
            // Both keys are optional: a missing repeat-interval or badge defaults to 0.
            repeatInterval = json.optInt(NotificationDefines.GetCustomKey("repeat-interval"), 0);
            badge = json.optInt(NotificationDefines.GetCustomKey("badge"),0);
            WSOPLog.d("NativePlugins.Notification", "Scheduling firing after : "+ fireAfterSeconds +" Secs...");
        } catch (Exception e) {
            WSOPLog.e(TAG, "WSOPNotification CTOR failed");
        }
    }

    public JSONObject getNotificationData()
    {
        JSONObject data = new JSONObject();

        try{

            // Fields that are null here are left out of the result, because org.json's put removes
            // a key when given a null value.
            data.put(NotificationDefines.GetCustomKey("np-notification-identifier"), id);
            data.put(NotificationDefines.GetCustomKey("ticker-text"),tickerText);
            data.put(NotificationDefines.GetCustomKey("content-title"),contentTitle);
            data.put(NotificationDefines.GetCustomKey("content-text"),contentText);
            data.put(NotificationDefines.GetCustomKey("user-info"),userInfo);
            data.put(NotificationDefines.GetCustomKey("notification-tag"),tag);
            data.put(NotificationDefines.GetCustomKey("custom-sound"),customSound);
            data.put(NotificationDefines.GetCustomKey("large-icon"),largeIcon);
            data.put(NotificationDefines.GetCustomKey("badge"),badge);
            // Stores the remaining-seconds delay computed at construction under the fire-date key,
            // not the epoch milliseconds that were parsed.
            data.put(NotificationDefines.GetCustomKey("fire-date"),fireAfterSeconds);
            data.put(NotificationDefines.GetCustomKey("repeat-interval"),repeatInterval);
        }
        catch (Exception e)
        {
            WSOPLog.e(TAG,"getNotificationData failed");
        }

        return data;
    }
}
