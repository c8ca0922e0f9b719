/*
 * Defers one ad-closed notification: the constructor captures data, view and activity, and safeRun
 * later passes them to IAdListener.onAdClosed; unlike the click tasks, no extra value is carried.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class AdClosedRunnable extends SafeRunnable {

    private AdClosedEvent handler;
    private IAdListener listener;
    private JSONObject data;
    private Object view;
    private Object activity;

    AdClosedRunnable(AdClosedEvent adEvent, IAdListener adListener, JSONObject adData,
                     Object adView, Object adActivity) {
        handler = adEvent;
        listener = adListener;
        data = adData;
        view = adView;
        activity = adActivity;
    }

    @Override
    public void safeRun() {
        // A null listener fails only when this task runs.
        listener.onAdClosed(data, view, activity);
    }

}
