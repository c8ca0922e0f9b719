/*
 * Receives Google Cloud Messaging intents and forwards to the com.ea.blast base receiver only data
 * messages whose URL-decoded "message" extra is non-empty. onReceive runs ExtractPayload for that
 * check and passes the unchanged intent on. The GenerateNotification override posts nothing for a
 * null context, and otherwise tags the intent and uses the app-name string resource in place of
 * the given header.
 */
package com.melravo.wsop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.net.URLDecoder;

public class C2DMReceiver extends com.ea.blast.C2DMReceiver {

    static final String TAG = "GCM WSOP";

    @Override
    protected void GenerateNotification(Context context, int icon, String header,
            String body, Intent notificationIntent, int actionKey, String payload)
    {
        if(context != null){
            notificationIntent.putExtra(C2DMConstants.LAUNCH_TYPE_TAG, 1);

            // getIdentifier yields 0 for a missing resource, and getString(0) then throws
            // Resources.NotFoundException.
            int headerResourceID = context.getResources().getIdentifier("wsop_full_app_name", "string", context.getPackageName());
            String headerString = context.getResources().getString(headerResourceID);

            super.GenerateNotification(context, icon, headerString, body,
                    notificationIntent, actionKey, payload);
        }
    }

    @Override
    protected String ExtractPayload(Intent intent)
    {
        Bundle extras = intent.getExtras();
        String msg = null;
        try {
            // Null extras, a missing extra or bad percent-encoding throws and leaves msg null; "+"
            // decodes to a space, so "Hi%21+there" becomes "Hi! there".
            msg = URLDecoder.decode(extras.getString("message"), "UTF-8");
        } catch (Exception e) {
            // do nothing
        }
        // Never returns null, so onReceive can call length() on the result directly.
        if (msg == null) {
            msg = "";
        }
        return msg;
    }

    /*
     * Only GCM messages with a non-empty payload are passed on to the base receiver.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

        if (gcm == null || extras == null) {
            return;
        }

        String messageType = gcm.getMessageType(intent);
        // Other message types, such as deleted or send-error notices, are dropped without logging.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                String msg = ExtractPayload(intent);
                if (msg.length() > 0) {

                    super.onReceive(context, intent);
                }
            }
        } else {
            Log.d(TAG, "Empty message received");
        }
    }

}
