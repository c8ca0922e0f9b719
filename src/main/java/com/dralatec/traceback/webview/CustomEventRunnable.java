/*
 * Defers one custom event: the constructor captures data, view and activity, and safeRun later
 * passes them to IAdListener.onCustomEvent in that order.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class CustomEventRunnable extends SafeRunnable {

    private CustomAdEvent handler;
    private IAdListener listener;
    private JSONObject data;
    private Object view;
    private Object activity;

    CustomEventRunnable(CustomAdEvent adEvent, IAdListener adListener, JSONObject adData,
                        Object adView, Object adActivity) {
        handler = adEvent;
        listener = adListener;
        data = adData;
        view = adView;
        activity = adActivity;
    }

    @Override
    public void safeRun() {
        // A null listener fails only when this task runs, not when it is built.
        listener.onCustomEvent(data, view, activity);
    }

}
