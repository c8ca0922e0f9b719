package com.dralatec.traceback.webview;

import android.view.View;

final class WebViewAdHandler$ViewTracker$3 implements View.OnLayoutChangeListener {
    private static int counter = 0;
    private static char keyA = 0;
    private static char keyB = 0;
    private static char keyC = 0;
    private static char keyD = 0;
    private static int state = 0;
    private WebViewAdHandler.ViewTracker owner;

    static {
        WebViewAdHandler$ViewTracker$3.keyA = 28508;
        WebViewAdHandler$ViewTracker$3.keyB = 51537;
        WebViewAdHandler$ViewTracker$3.keyC = 30867;
        WebViewAdHandler$ViewTracker$3.keyD = 10093;
        WebViewAdHandler$ViewTracker$3.counter = 1;
    }

    WebViewAdHandler$ViewTracker$3(WebViewAdHandler.ViewTracker tracker) {
        owner = tracker;
        return;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        WebViewAdHandler$ViewTracker$3.state = (WebViewAdHandler$ViewTracker$3.counter + 57) % 128;
        if ((WebViewAdHandler$ViewTracker$3.state % 2) == 0) {
            try {
                WebViewAdHandler.ViewTracker.access$7300(this.owner, view);
            } catch (Throwable error) {
                Logger.logError(WebViewAdHandler$ViewTracker$3.decode("").intern(), WebViewAdHandler$ViewTracker$3.decode("").intern(), error, false);
                return;
            }
        } else {
            try {
                WebViewAdHandler.ViewTracker.access$7300(this.owner, view);
                // Always throws; the failure is logged like any other
                int length = ((Object[]) null).length;
            } catch (Throwable error) {
                Logger.logError(WebViewAdHandler$ViewTracker$3.decode("").intern(), WebViewAdHandler$ViewTracker$3.decode("").intern(), error, false);
                return;
            }
        }
        WebViewAdHandler$ViewTracker$3.counter = (WebViewAdHandler$ViewTracker$3.state + 105) % 128;
        return;
    }

    // Decodes an encoded string pair by pair; the first decoded char holds the length
    private static String decode(String encoded) {
        Object source = encoded;
        if (encoded != null) {
            WebViewAdHandler$ViewTracker$3.counter = (WebViewAdHandler$ViewTracker$3.state + 39) % 128;
            if ((WebViewAdHandler$ViewTracker$3.counter % 2) != 0) {
                source = encoded.toCharArray();
            } else {
                source = encoded.toCharArray();
                ((WebViewAdHandler$ViewTracker$3) null).super$hashCode();
            }
        }
        char[] input = (char[]) source;
        char[] output = new char[input.length];
        char[] pair = new char[2];
        for (int index = 0; index < input.length; index += 2) {
            WebViewAdHandler$ViewTracker$3.state = (WebViewAdHandler$ViewTracker$3.counter + 45) % 128;
            pair[0] = input[index];
            pair[1] = input[index + 1];
            CharPairMixer.mix(pair, WebViewAdHandler$ViewTracker$3.keyA, WebViewAdHandler$ViewTracker$3.keyD, WebViewAdHandler$ViewTracker$3.keyC, WebViewAdHandler$ViewTracker$3.keyB);
            output[index] = pair[0];
            output[index + 1] = pair[1];
        }
        char length = output[0];
        return new String(output, 1, length);
    }

    private int super$hashCode() {
        return super.hashCode();
    }
}
