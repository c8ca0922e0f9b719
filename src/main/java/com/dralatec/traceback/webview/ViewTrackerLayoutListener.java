/*
 * Forwards each layout change of a watched view to WebViewAdHandler.ViewTracker.access$7300 for
 * the tracker that owns this listener. Any failure is logged with Logger.logError instead of
 * reaching the view system. The log text comes from decode, which runs pairs of chars through
 * CharPairMixer.mix with the four static keys.
 */
package com.dralatec.traceback.webview;

import android.view.View;

final class ViewTrackerLayoutListener implements View.OnLayoutChangeListener {
    private static int counter = 0;
    private static char keyA = 0;
    private static char keyB = 0;
    private static char keyC = 0;
    private static char keyD = 0;
    private static int state = 0;
    /**
     * The tracker whose access$7300 receives the changed view; set once in the constructor.
     */
    private WebViewAdHandler.ViewTracker owner;

    static {
        ViewTrackerLayoutListener.keyA = 28508;
        ViewTrackerLayoutListener.keyB = 51537;
        ViewTrackerLayoutListener.keyC = 30867;
        ViewTrackerLayoutListener.keyD = 10093;
        ViewTrackerLayoutListener.counter = 1;
    }

    ViewTrackerLayoutListener(WebViewAdHandler.ViewTracker tracker) {
        owner = tracker;
    }

    /**
     * Only the changed view is forwarded; the eight bound coordinates are ignored. Both branches
     * make the same call, and the static state value chooses between them.
     */
    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        ViewTrackerLayoutListener.state = (ViewTrackerLayoutListener.counter + 57) % 128;
        if ((ViewTrackerLayoutListener.state % 2) == 0) {
            try {
                WebViewAdHandler.ViewTracker.access$7300(this.owner, view);
            } catch (Throwable error) {
                Logger.logError(ViewTrackerLayoutListener.decode("").intern(), ViewTrackerLayoutListener.decode("").intern(), error, false);
                return;
            }
        } else {
            try {
                WebViewAdHandler.ViewTracker.access$7300(this.owner, view);
                // Always throws; the failure is logged like any other
                int length = ((Object[]) null).length;
            } catch (Throwable error) {
                Logger.logError(ViewTrackerLayoutListener.decode("").intern(), ViewTrackerLayoutListener.decode("").intern(), error, false);
                return;
            }
        }
        ViewTrackerLayoutListener.counter = (ViewTrackerLayoutListener.state + 105) % 128;
    }

    // Decodes an encoded string pair by pair; the first decoded char holds the length
    private static String decode(String encoded) {
        Object source = encoded;
        if (encoded != null) {
            ViewTrackerLayoutListener.counter = (ViewTrackerLayoutListener.state + 39) % 128;
            if ((ViewTrackerLayoutListener.counter % 2) != 0) {
                source = encoded.toCharArray();
            } else {
                source = encoded.toCharArray();
                ((ViewTrackerLayoutListener) null).super$hashCode();
            }
        }
        // A null argument leaves source null, so this array access throws.
        char[] input = (char[]) source;
        char[] output = new char[input.length];
        char[] pair = new char[2];
        // Steps two chars at a time and reads input[index + 1], so the encoded text must have an
        // even length.
        for (int index = 0; index < input.length; index += 2) {
            ViewTrackerLayoutListener.state = (ViewTrackerLayoutListener.counter + 45) % 128;
            pair[0] = input[index];
            pair[1] = input[index + 1];
            // The keys go in the order A, D, C, B; the results are read back from pair, so mix
            // works on it in place.
            CharPairMixer.mix(pair, ViewTrackerLayoutListener.keyA, ViewTrackerLayoutListener.keyD, ViewTrackerLayoutListener.keyC, ViewTrackerLayoutListener.keyB);
            output[index] = pair[0];
            output[index + 1] = pair[1];
        }
        char length = output[0];
        // Returns output[1] through output[length]; a length char larger than input.length minus 1
        // makes the String constructor throw.
        return new String(output, 1, length);
    }

    private int super$hashCode() {
        return super.hashCode();
    }
}
