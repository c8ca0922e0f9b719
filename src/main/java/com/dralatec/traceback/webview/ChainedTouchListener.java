package com.dralatec.traceback.webview;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that first notifies the secondary listener, logging any exception it throws and
 * ignoring its result, and then returns the result of the primary listener, or false if there is none.
 */
public final class ChainedTouchListener implements View.OnTouchListener {

    private static char[] keys = {};
    private static long seed = -4304749823019385466L;

    private View.OnTouchListener primaryListener;
    private View.OnTouchListener secondaryListener;

    /**
     * Constructor, accepts the primary and secondary listeners.
     *
     * @param primaryListener The primary listener, the listener to
     *                        call after the secondary listener.
     * @param secondaryListener The secondary listener, the listener to
     *                          call first.
     */
    public ChainedTouchListener(View.OnTouchListener primaryListener,
                                        View.OnTouchListener secondaryListener) {
        this.primaryListener = primaryListener;
        this.secondaryListener = secondaryListener;
    }

    /**
     * Override method to call the secondary and then the primary listener, if the primary exists.
     * For complete info, look at {@link View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)}.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // An exception of the secondary listener is logged and does not stop the primary listener
        try {
            secondaryListener.onTouch(v, event);
        } catch (Exception e) {
            Logger.logError(decodeString(0, '\0', 31).intern(), decodeString(31, '\udccc', 28).intern(), e, false);
        }

        if (primaryListener == null) {
            return false;
        }

        return primaryListener.onTouch(v, event);
    }

    private static String decodeString(int offset, char replacementKey, int length) {
        char[] chars = new char[length];

        for (int x = 0; x < length; x++) {
            chars[x] = (char) (int) (keys[offset + x] ^ x * seed ^ replacementKey);
        }

        return new String(chars);
    }

}
