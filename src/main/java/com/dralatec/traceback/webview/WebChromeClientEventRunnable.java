/*
 * Defers one web chrome client event: the constructor captures data, view, extra and activity, and
 * safeRun later passes them to IAdListener.onWebChromeClientEvent in that order.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class WebChromeClientEventRunnable extends SafeRunnable {

    private WebChromeClientAdEvent handler;
    private IAdListener listener;
    private JSONObject data;
    private Object view;
    private Object extra;
    private Object activity;

    WebChromeClientEventRunnable(WebChromeClientAdEvent adEvent, IAdListener adListener,
                                 JSONObject adData, Object adView, Object adExtra, Object adActivity) {
        handler = adEvent;
        listener = adListener;
        data = adData;
        view = adView;
        extra = adExtra;
        activity = adActivity;
    }

    @Override
    public void safeRun() {
        // Extra sits between view and activity, matching the listener signature; a null listener
        // fails only when this runs.
        listener.onWebChromeClientEvent(data, view, extra, activity);
    }

}
