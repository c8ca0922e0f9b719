/*
 * Defers one ad-click-from-JavaScript notification: the constructor captures data, view, extra and
 * activity, and safeRun later passes them to IAdListener.onAdClickedFromJs in that order.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class AdClickedFromJsRunnable extends SafeRunnable {

    private AdClickedFromJsEvent handler;
    private IAdListener listener;
    private JSONObject data;
    private Object view;
    private Object extra;
    private Object activity;

    AdClickedFromJsRunnable(AdClickedFromJsEvent adEvent, IAdListener adListener, JSONObject adData,
                            Object adView, Object adExtra, Object adActivity) {
        handler = adEvent;
        listener = adListener;
        data = adData;
        view = adView;
        extra = adExtra;
        activity = adActivity;
    }

    @Override
    public void safeRun() {
        // Values go out exactly as captured; a null listener fails here, when the task runs, not
        // when it is built.
        listener.onAdClickedFromJs(data, view, extra, activity);
    }

}
