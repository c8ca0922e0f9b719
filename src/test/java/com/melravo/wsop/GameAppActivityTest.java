/*
 * Checks what the main game activity sends to Unity and sets up. Deep links reach Unity both from
 * the launch intent and from a later view intent, and a launch without a link sends none. On start
 * the activity opens a session, creates a notification channel and connects billing, and it closes
 * the session when the game closes. Toast text is shown, and the automation server address from
 * the launch intent is passed to Unity.
 */
package com.melravo.wsop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melravo.wsop.gp.WSOPBilling;

import com.melravo.wsop.start.Calls;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class GameAppActivityTest extends GameTest {

    @Test
    public void deepLinksOfTheLaunchAndOfANewIntentReachUnity() {
        device.launch("com.melravo.wsop://table/7");
        assertPrinted("UnitySendMessage NativeMessageHandler OnNativeDeepLink com.melravo.wsop://table/7");

        // The second link is started from the app context, which needs FLAG_ACTIVITY_NEW_TASK
        // outside an activity; settle then lets the intent reach the running game.
        device.app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("com.melravo.wsop://table/9"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        device.settle();
        assertPrinted("UnitySendMessage NativeMessageHandler OnNativeDeepLink com.melravo.wsop://table/9");
    }

    @Test
    public void launchWithoutLinkSendsNoDeepLink() {
        device.launch((String) null);
        assertPrintedTimes(0, "UnitySendMessage NativeMessageHandler");
    }

    @Test
    public void startOpensSessionChannelAndBillingAndStopClosesSession() throws Exception {
        GameAppActivity game = device.launch((String) null);
        // The first and second entries under the Appboy log tag record the session opening and
        // closing, so the assertions depend on that order.
        assertEquals("session opened GameAppActivity", ShadowLog.getLogsForTag("Appboy").get(0).msg);
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("com_appboy_default_notification_channel"));
        assertPrinted("UnitySendMessage InAppBillingGameObject SendNativePurchaseTelemetryMessage IAPService_connected");
        // The billing object is taken from the activity's private mWSOPBilling field through
        // Calls.field and must already report billing as supported.
        assertTrue(((WSOPBilling) Calls.field(game, "mWSOPBilling")).isBillingSupported());

        device.close();
        assertEquals("session closed GameAppActivity", ShadowLog.getLogsForTag("Appboy").get(1).msg);
    }

    @Test
    public void toastAndAutomationDetailsAnswerUnity() {
        // The automation server address travels as a launch-intent extra. No proxy extra is given,
        // so no proxy address may be sent to Unity.
        Intent launch = device.app.getPackageManager().getLaunchIntentForPackage(device.app.getPackageName())
                .putExtra("automation-server", "127.0.0.1:4723");
        GameAppActivity game = device.launch(launch);
        game.showToastMessage("Seat reserved");
        game.getAutomationDetails();
        assertEquals("Seat reserved", ShadowToast.getTextOfLatestToast());
        assertPrinted("UnitySendMessage GameManager OnAutomationServerAddress 127.0.0.1:4723");
        assertPrintedTimes(0, "UnitySendMessage GameManager OnProxyAddress");
    }
}
