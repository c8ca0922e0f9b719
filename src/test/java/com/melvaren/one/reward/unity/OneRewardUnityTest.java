/*
 * Drives the reward popup through OneRewardUnity as the game's scripts would, then plays the web
 * widget's part by calling the JSInterface that the popup's WebView exposes under the name APP.
 * Messages to Unity are checked through printed lines that start with UnitySendMessage and carry
 * the game object, method and payload. After each test, any popup still open is closed and the
 * device settled, so popups do not carry over into the next test.
 */
package com.melvaren.one.reward.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melravo.wsop.GameTest;
import com.melvaren.one.reward.popup.JSInterface;
import com.melvaren.one.reward.popup.OneRewardPopup;
import com.melvaren.one.reward.popup.OneRewardPopupBroadcastReceiver;
import com.melvaren.one.reward.popup.PopupConfig;
import com.melvaren.one.reward.popup.StringCallback;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class OneRewardUnityTest extends GameTest {
    /**
     * Prefix of every lifecycle event sent to Unity. A suffix such as close or timeout names the
     * event, so counting the bare prefix counts all events.
     */
    private static final String EVENT = "UnitySendMessage Rewards OnDataFromPopup OneRewardPopupEvent.";

    @After
    public void closeTheLastPopup() {
        OneRewardPopup.close();
        device.settle();
    }

    /**
     * Opens the popup with fixed arguments and the given Unity game object as recipient, then
     * settles so the popup activity starts; returns that screen, or null if none opened.
     */
    private OneRewardPopup open(String gameObject) throws Exception {
        OneRewardUnity.openPopup(5f, "https://cdn.test/widget", "https://api.test", "key-1", "user-7", "session-3",
                "USD", "android", "lobby", gameObject);
        device.settle();
        return device.screen(OneRewardPopup.class);
    }

    /**
     * Depth-first search for the first WebView in a view tree; returns null when there is none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JSInterface app(OneRewardPopup popup) {
        // Robolectric's WebView shadow keeps the objects added with addJavascriptInterface, so the
        // test can call the widget's callbacks directly.
        return (JSInterface) shadowOf(webView(popup.getWindow().getDecorView())).getJavascriptInterface("APP");
    }

    @Test
    public void popupLoadsTheWidgetAndItsDataReachesUnity() throws Exception {
        device.launch((String) null);
        OneRewardPopup popup = open("Rewards");
        WebView web = webView(popup.getWindow().getDecorView());
        // The widget URL is the base plus /index.html, with the other arguments as URL-encoded
        // query parameters; the API URL's colon and slashes become %3A and %2F. The view stays
        // invisible until the widget calls ready().
        assertEquals("https://cdn.test/widget/index.html?oneRewardUrl=https%3A%2F%2Fapi.test&appKey=key-1&userId=user-7"
                + "&sessionId=session-3&currency=USD&platform=android&deeplink=lobby", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, web.getVisibility());

        app(popup).ready();
        device.settle();
        assertEquals(View.VISIBLE, web.getVisibility());
        app(popup).onDataFromPopup("{\"reward\":5}");
        assertPrinted("UnitySendMessage Rewards OnDataFromPopup {\"reward\":5}");

        app(popup).closePopup();
        device.settle();
        assertNull(device.screen(OneRewardPopup.class));
        assertPrinted(EVENT + "close");
    }

    @Test
    public void newerPopupsCallbackReplacesTheOlderOnes() throws Exception {
        device.launch((String) null);
        open("Old");
        // Reads the private static callback by reflection to keep hold of the older popup's
        // callback after a newer open replaces it; data passed to the old callback must print
        // nothing for Old.
        java.lang.reflect.Field callback = OneRewardUnity.class.getDeclaredField("onDataFromPopup");
        callback.setAccessible(true);
        StringCallback older = (StringCallback) callback.get(null);
        OneRewardPopup newer = open("Rewards");
        older.pass("late");
        app(newer).onDataFromPopup("fresh");
        assertPrintedTimes(0, "UnitySendMessage Old OnDataFromPopup late");
        assertPrinted("UnitySendMessage Rewards OnDataFromPopup fresh");

        OneRewardUnity.closePopup();
        device.settle();
        assertNull(device.screen(OneRewardPopup.class));
    }

    @Test
    public void withoutSignalThePopupTimesOutAfter30SecondsUnlessTheUserLeftIt() throws Exception {
        device.launch((String) null);
        // A back press on the first popup sends exactly one event. The second popup never gets
        // ready(), so it sends nothing for 29 seconds; by 31 seconds it has sent timeout, then
        // close, and is gone.
        open("Rewards").onBackPressed();
        device.settle();
        assertPrintedTimes(1, EVENT);
        open("Rewards");
        device.waitSeconds(29);
        assertPrintedTimes(1, EVENT);
        device.waitSeconds(2);
        assertPrintedTimes(1, EVENT + "timeout");
        assertPrintedTimes(2, EVENT + "close");
        assertNull(device.screen(OneRewardPopup.class));
    }

    @Test
    public void closePopupAndATapOnTheBackgroundWhileLoadingClose() throws Exception {
        device.launch((String) null);
        open("Rewards");
        OneRewardUnity.closePopup();
        device.settle();
        assertNull(device.screen(OneRewardPopup.class));
        assertPrintedTimes(1, EVENT + "close");

        OneRewardPopup popup = open("Rewards");
        // Before the widget calls ready(), a click on the first child of the content view closes
        // the popup; after ready(), the same click leaves it open.
        View background = popup.findViewById(android.R.id.content);
        ((ViewGroup) background).getChildAt(0).performClick();
        device.settle();
        assertPrintedTimes(2, EVENT + "close");

        popup = open("Rewards");
        app(popup).ready();
        device.settle();
        ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0).performClick();
        device.settle();
        assertNotNull(device.screen(OneRewardPopup.class));
    }

    @Test
    public void withoutCallbackTheDataGoesOutAsABroadcast() {
        device.launch((String) null);
        List<String> received = new ArrayList<>();
        // This popup is opened directly rather than through OneRewardUnity, so the widget's data
        // goes out as a DATA_ACTION broadcast, which the registered receiver collects.
        device.app.registerReceiver(new OneRewardPopupBroadcastReceiver().setDataCallback(received::add),
                new IntentFilter(OneRewardPopup.DATA_ACTION));
        OneRewardPopup.open(device.game(), new PopupConfig(5f, "https://cdn.test", "https://api.test", "k", "u", "s", "USD", "android", ""));
        device.settle();
        app(device.screen(OneRewardPopup.class)).onDataFromPopup("chips");
        device.settle();
        assertEquals(List.of("chips"), received);
    }

    @Test
    public void openingWithoutUnityActivityThrows() {
        // With no game launched, opening fails with this message and nothing is sent to Unity.
        Exception thrown = assertThrows(Exception.class, () -> open("Rewards"));
        assertEquals("UnityPlayer current activity not found.", thrown.getMessage());
        assertTrue(printed("UnitySendMessage").isEmpty());
    }
}
