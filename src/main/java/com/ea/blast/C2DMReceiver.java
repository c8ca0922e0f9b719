/*
 * Receives cloud-messaging broadcasts and pulls the URL-decoded payload out of the Intent extras.
 * It hands the payload straight to native code, or, when the main activity is absent or stopped,
 * queues the Intent and posts an OS notification. Two static queues outlive individual receiver
 * objects: one for messages that arrived before the activity existed, one for messages that
 * arrived while it was stopped. To flush a queue, drain it through a NotifyPending method, then
 * clear its notification-bar entries, and only then empty it, because clearing uses the queue size
 * to find the notification ids.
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

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class C2DMReceiver extends BroadcastReceiver 
{
	public static final String C2DM_NOTIFICATION_STARTUP_TAG = "c2dm-notification-startup-tag";
	public static final String C2DM_NOTIFICATION_BACKGROUND_TAG = "c2dm-notification-background-tag";
    private static final String LOG_TAG = "EAMCore/C2DMReceiver";
    /**
     * Both switches are false, so LogInfo and LogError write nothing until one is set true.
     */
    private static final boolean LOG_INFO_ENABLED = false;
    private static final boolean LOG_ERROR_ENABLED = false;
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    
    
    /**
     * An Intent's 1-based position here is also the id of its OS notification under the startup
     * tag, so entries are only appended and cleared as a whole.
     */
    private static List<Intent> sUnhandledStartupMessages = new ArrayList<Intent>();
    /**
     * Same numbering as the startup queue, but under the background tag.
     */
    private static List<Intent> sUnhandledBackgroundMessages = new ArrayList<Intent>();
    
    /**
     * Overwritten by every construction, so it refers to the most recently created receiver.
     */
    public static C2DMReceiver instance;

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
    
    public C2DMReceiver()
    {
    	LogInfo("C2DMReceiver Constructor");
    	instance = this;
    }
    
    
    /**
     * Call ClearOSNotificationBarStartup first; after this the size is 0 and no ids would be
     * cancelled.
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
     * Replays each queued startup message to native code with its payload, its name value and the
     * two native handles. The queue is left intact, so without ClearPendingStartupMessages a later
     * call delivers the same messages again. An UnsatisfiedLinkError ends the loop at the first
     * message.
     */
    public void NotifyPendingStartupPushNotifications(int srcModulePtr, int listenerPtr)
    {
    	LogInfo("NotifyPendingStartupPushNotifications"); 
    	try
    	{
            for (Intent curPendingMessage : sUnhandledStartupMessages)
            {
            	String payload = ExtractPayload(curPendingMessage);
                String notificationName = ExtractMessageName(curPendingMessage);
                LogInfo("pending Message " +  payload);
                NativeOnPendingMessage(curPendingMessage, payload, notificationName, srcModulePtr, listenerPtr);
            }

        }
        catch (UnsatisfiedLinkError e)
        {
            LogInfo("C2DMReceiver:NotifyPendingPushNotifications : unsatisfied link");
        }
    }
    
    /**
     * Uses the same native entry point as live delivery, so replayed background messages look like
     * fresh ones; nothing is removed from the queue here.
     */
    public void NotifyPendingBackgroundPushNotifications()
    {
    	LogInfo("NotifyPendingBackgroundPushNotifications"); 
    	try
    	{
            for (Intent curPendingMessage : sUnhandledBackgroundMessages)
            {
            	String payload = ExtractPayload(curPendingMessage);
                LogInfo("Message " +  payload);
                NativeOnMessage(curPendingMessage, payload);
            }

        }
        catch (UnsatisfiedLinkError e)
        {
            LogInfo("C2DMReceiver:NotifyPendingPushNotifications : unsatisfied link");
        }    	
    }
    
    private void NotifyPendingPushNotifications(List<Intent> unhandledMessages, int srcModulePtr, int listenerPtr)
    {
        LogInfo("NotifyPendingPushNotifications");
        try
        {
            for (Intent curPendingMessage : unhandledMessages)
            {
            	String payload = ExtractPayload(curPendingMessage);
                String notificationName = ExtractMessageName(curPendingMessage);
                LogInfo("pending Message " +  payload);
                NativeOnPendingMessage(curPendingMessage, payload, notificationName, srcModulePtr, listenerPtr);
            }

        }
        catch (UnsatisfiedLinkError e)
        {
            LogInfo("C2DMReceiver:NotifyPendingPushNotifications : unsatisfied link");
        }
    }    
    
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		final Bundle extras = intent.getExtras();

		// The message type is resolved with the main activity as context when one exists,
		// otherwise with the receiver's context.
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(MainActivity.instance != null ? MainActivity.instance : context);
		String messageType = gcm.getMessageType(intent);

		// A broadcast with no extras is dropped. Only regular data messages reach HandleMessage;
		// other types, such as send errors or deleted-message notices, are only logged.
		if (extras.isEmpty())
		{
			LogError("Empty payload");
		}
		else
		{
			if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
			{
				HandleMessage(context, intent);
			}
			else
			{
				LogError("Unexpected messageType: " + messageType);
			}
		}
	}
	
	/**
	 * Returns the URL-decoded value of the first extra whose key starts with "name", or "" if none
	 * matches or decoding throws. Bundle key order is unspecified, so with keys "name" and "name2"
	 * either may win.
	 */
	protected String ExtractMessageName(Intent notificationIntent)
    {
		String payload = "";
		Bundle notificationBundle = notificationIntent.getExtras();

		for (String key: notificationBundle.keySet())
		{
			if(key.startsWith("name"))
			{
				try
				{
					payload = URLDecoder.decode(notificationBundle.getString(key), "UTF-8");
				}
				catch(Exception e)
				{
				}
				
				break;
			}
		}

		return payload;
	}
	
	/**
	 * Same lookup as ExtractMessageName, for keys starting with "melravo-message". For example,
	 * "hi%20there" decodes to "hi there". The result is never null.
	 */
	protected String ExtractPayload(Intent notificationIntent)
    {
		String payload = "";
		Bundle notificationBundle = notificationIntent.getExtras();

		for (String key: notificationBundle.keySet())
		{
			if(key.startsWith("melravo-message"))
			{
				try
				{
					payload = URLDecoder.decode(notificationBundle.getString(key), "UTF-8");
				}
				catch(Exception e)
				{
				}
				
				break;
			}
		}

		return payload;
	}

	/**
	 * Takes the title from the app label and the large icon from the launch activity's icon, and
	 * tapping reopens the app through its launch Intent. listSize becomes the notification id
	 * under listTag. A failure, such as info.get(0) throwing when no activity resolves, is logged;
	 * the Intent stays queued without an OS notification.
	 */
	protected void GenerateNotification(Context context, String message, int listSize, String listTag)
	{
	    try
	    {
	        String mainActivityPackageName = context.getPackageName();
	        final ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(mainActivityPackageName, 0);
	        final String title = context.getPackageManager().getApplicationLabel(applicationInfo).toString();

	        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(mainActivityPackageName);
	        final List<ResolveInfo> info = context.getPackageManager().queryIntentActivities(intent, 0);
	        final ResolveInfo mainActivityInfo = info.get(0);
	        final int iconId = mainActivityInfo.getIconResource();

	        GenerateNotification(context, iconId, title, message, intent, listSize, listTag);
	    }

	    catch (Exception ex)
	    {
	        LogError("Failed to generate OS notification: " + ex.toString());
	    }
	}

	/**
	 * Posting reuses a tag and id pair to replace that notification. FLAG_CANCEL_CURRENT likewise
	 * replaces an earlier PendingIntent that had the same request code, which is the id. The small
	 * icon is the drawable named "notification". The lights blink 2000 ms on and 500 ms off.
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
        }
	}

	/**
	 * If no activity exists, the Intent goes to the startup queue; if the activity is stopped, it
	 * goes to the background queue. Both cases post a notification whose id is the new queue size,
	 * so the third queued startup message becomes id 3. A running activity gets the payload from
	 * native code immediately.
	 */
	private void HandleMessage(Context context, Intent intent) 
	{
		String payload = ExtractPayload(intent);
		
		try
        {
			if(MainActivity.instance == null)
			{
			   sUnhandledStartupMessages.add(intent);
			   GenerateNotification(context, payload, sUnhandledStartupMessages.size(), C2DM_NOTIFICATION_STARTUP_TAG);
			   
			}
			else if(MainActivity.instance.IsActivityStopped())
			{
			   sUnhandledBackgroundMessages.add(intent);
			   GenerateNotification(context, payload, sUnhandledBackgroundMessages.size(), C2DM_NOTIFICATION_BACKGROUND_TAG);
			}
			else
			{
				LogInfo("handleMessage " + payload);
	            NativeOnMessage(intent, payload);
			}
	        
        }
		catch (UnsatisfiedLinkError e)
        {
			LogInfo("C2DMReceiver:HandleMessage : unsatisfied link");
        }
	}
	
	/**
	 * Must run before ClearPendingStartupMessages; with three queued messages it cancels ids 3, 2
	 * and 1 under the startup tag.
	 */
	public void ClearOSNotificationBarStartup(Context context)
	{
	    ClearOSNotificationBar(context, C2DM_NOTIFICATION_STARTUP_TAG, sUnhandledStartupMessages.size());
	}
	
    public void ClearOSNotificationBarBackground(Context context)
    {
        ClearOSNotificationBar(context, C2DM_NOTIFICATION_BACKGROUND_TAG, sUnhandledBackgroundMessages.size());
    }
	
    // Notifications were posted with ids 1..notificationCount under the given tag
    private void ClearOSNotificationBar(Context context, String notificationTag, int notificationCount)
    {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A count of 0 skips the loop, so an already emptied queue cancels nothing.
        for(int i = notificationCount; i > 0; --i)
        {
            nm.cancel(notificationTag, i);
        }
    }

	/**
	 * Calling either method before the native library is loaded throws UnsatisfiedLinkError, which
	 * the callers above catch.
	 */
	private static native void NativeOnMessage(Intent notificationIntent, String message);
    private static native void NativeOnPendingMessage(Intent notificationIntent, String message, String name, int srcModulePtr, int listenerPtr);
}
