/*
 * Takes the JSON that EventDispatcher2 builds for a single event, shifts its timestamps through
 * the tracker's ClockSync, and stores it through storeAndNotify. A SendRunnable is passed along so
 * that sending is rescheduled afterwards.
 */
package com.dralatec.traceback.webview;

import org.json.JSONObject;

class EventCallback implements EventDispatcher2.EventCallback {
    final EventTracker tracker;

    EventCallback(EventTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onEventGenerated(JSONObject json) {
        EventTracker.getEventFilter(tracker).adjustTimestamps(json);
        EventTracker.storeAndNotify(tracker, json, new SendRunnable(this));
    }
}
