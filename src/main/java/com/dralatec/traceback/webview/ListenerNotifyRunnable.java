/*
 * Posted by storeAndNotify to give one stored event's JSON to each listener in a snapshot list, in
 * list order. Every listener receives the same object, so changes made by one are seen by the
 * next.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.SafeRunnable;

import java.util.List;

import org.json.JSONObject;

final class ListenerNotifyRunnable extends SafeRunnable {
    private List listeners;
    private EventTracker tracker;
    private JSONObject object;

    ListenerNotifyRunnable(EventTracker tracker, List listeners, JSONObject object) {
        this.tracker = tracker;
        this.listeners = listeners;
        this.object = object;
    }

    @Override
    public void safeRun() {
        for (EventListener2 listener : (List<EventListener2>) listeners) {
            listener.onEventReceived(object);
        }
    }
}
