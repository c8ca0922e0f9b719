/*
 * Checks how the push-opened receiver starts the game. An Appboy-marked push with a link in the
 * app's own scheme launches the game with that deep link. A push with no link, or one not marked
 * as Appboy, launches the game with no data. A link in a foreign scheme, or another action,
 * launches nothing.
 */
package com.melravo.wsop.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melravo.wsop.GameTest;

import org.junit.Test;

public class AppboyBroadcastReceiverTest extends GameTest {
    private static final String OPENED = "com.melravo.wsop.intent.APPBOY_NOTIFICATION_OPENED";

    /**
     * Builds the opened-push broadcast marked with appboy_push and adds the uri extra only when a
     * link is given.
     */
    private static Intent push(String uri) {
        Intent push = new Intent(OPENED).putExtra("appboy_push", "true");
        return uri == null ? push : push.putExtra("uri", uri);
    }

    @Test
    public void openedPushStartsTheGameWithItsDeepLink() {
        device.broadcast(push("com.melravo.wsop://lobby"));
        assertEquals("com.melravo.wsop://lobby", device.game().getIntent().getDataString());
        assertPrinted("UnitySendMessage NativeMessageHandler OnNativeDeepLink com.melravo.wsop://lobby");
    }

    @Test
    public void pushWithoutLinkOrNotFromAppboyStartsTheGameWithNoData() {
        device.broadcast(push(null));
        assertNull(device.game().getIntent().getData());
        // The game is closed between the two cases so that the second broadcast starts a fresh
        // activity whose intent can be checked.
        device.close();

        // Without the appboy_push extra the link is not passed on, and neither case sends a deep
        // link to Unity.
        device.broadcast(new Intent(OPENED).putExtra("uri", "com.melravo.wsop://lobby"));
        assertNull(device.game().getIntent().getData());
        assertPrintedTimes(0, "UnitySendMessage NativeMessageHandler");
    }

    @Test
    public void foreignLinkAndOtherActionStartNothing() {
        device.broadcast(push("https://example.org/lobby"));
        // onReceive is called directly with another action; neither this call nor the foreign link
        // leaves a started activity or a running game.
        new AppboyBroadcastReceiver().onReceive(device.app, push("com.melravo.wsop://lobby").setAction("other"));
        assertNull(shadowOf(device.app).getNextStartedActivity());
        assertNull(device.game());
    }
}
