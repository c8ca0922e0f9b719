/*
 * Sends cloud-message broadcasts to the game's receiver and checks where each message ends up.
 * When the game is not running or is in the background, the message becomes a posted notification.
 * While the game runs in front, it becomes one native call. shown() reads back every notification
 * that Robolectric's notification manager holds.
 */
package com.melravo.wsop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;

import java.util.List;

public class C2DMReceiverTest extends GameTest {
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private List<Notification> shown() {
        return shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void messageWhileTheGameIsNotRunningIsShownAsNotification() {
        // The payload is URL-encoded and the notification text is expected decoded, so Big%20Win
        // shows as Big Win.
        device.broadcast(new Intent(RECEIVE).putExtra("message", "Big%20Win"));
        assertEquals(1, shown().size());
        Notification notification = shown().get(0);
        assertEquals("World Series of Poker", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Big Win", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notification, notification.getSmallIcon().getResId());
        // The notification's tap intent must carry launch type 1, read from the saved pending
        // intent; a missing extra would read as the default 0.
        assertEquals(1, shadowOf(notification.contentIntent).getSavedIntent().getIntExtra(C2DMConstants.LAUNCH_TYPE_TAG, 0));
        // No native line is printed because the game was never launched.
        assertPrintedTimes(0, "native");
    }

    @Test
    public void emptyPayloadsAndOtherMessageTypesShowNothing() {
        // None of these four cases may post anything: an empty message, a payload under another
        // key, no extras at all, and a deleted-messages type even though it has text.
        device.broadcast(new Intent(RECEIVE).putExtra("message", ""));
        device.broadcast(new Intent(RECEIVE).putExtra("other", "x"));
        device.broadcast(new Intent(RECEIVE));
        device.broadcast(new Intent(RECEIVE).putExtra("message", "Hi").putExtra("message_type", "deleted_messages"));
        assertTrue(shown().isEmpty());
    }

    @Test
    public void messageGoesToTheNativeSideWhileTheGameRunsAndIsQueuedInTheBackground() {
        // While the game is in front, the decoded text reaches the native call as its last
        // argument and no notification is posted.
        device.launch((String) null);
        device.broadcast(new Intent(RECEIVE).putExtra("message", "Your%20turn"));
        assertEquals(1, printed("native C2DMReceiver.NativeOnMessage(").size());
        assertTrue(printed("native C2DMReceiver.NativeOnMessage(").get(0).endsWith(", Your turn)"));
        assertTrue(shown().isEmpty());

        // After the game goes to the background, the next message becomes a notification and the
        // native call count stays at one.
        device.background();
        device.broadcast(new Intent(RECEIVE).putExtra("message", "Come%20back"));
        assertEquals(1, shown().size());
        assertEquals("Come back", shown().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, printed("native C2DMReceiver.NativeOnMessage(").size());
    }
}
