/*
 * Receives the request JSON that EventDispatcher2 builds from a batch array and adjusts its
 * timestamps through ClockSync. It then sends the request with RequestManager.fetch to the
 * endpoint resolved from getEndpointName. The array, the entry list and the listener are kept so
 * that SendResponseHandler can delete the sent records and report back.
 */
package com.dralatec.traceback.webview;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class SendResultCallback implements EventDispatcher2.EventCallback {
    final EventTracker tracker;
    final JSONArray array;
    final List list;
    final EventListener listener;

    SendResultCallback(EventTracker tracker, JSONArray array, List list,
                       EventListener listener) {
        this.tracker = tracker;
        this.array = array;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public void onEventGenerated(JSONObject json) {
        EventTracker.getEventFilter(tracker).adjustTimestamps(json);
        EventTracker.getLifecycleMonitor(tracker).fetch(
                EventTracker.getEndpointResolver(tracker).resolve(EventTracker.getEndpointName(tracker)),
                json, new SendResponseHandler(this));
    }
}
