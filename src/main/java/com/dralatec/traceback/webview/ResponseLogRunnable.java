/*
 * Passes a send record and its tag to the batch listener's onEventWithTag. The pending-batch
 * callback in EventTracker treats this as the end of a send attempt without rescheduling.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.SafeRunnable;

final class ResponseLogRunnable extends SafeRunnable {
    private EventRecord record;
    private SendResponseHandler owner;
    private String tag;

    ResponseLogRunnable(SendResponseHandler owner, EventRecord record, String tag) {
        this.owner = owner;
        this.record = record;
        this.tag = tag;
    }

    @Override
    public void safeRun() {
        owner.outer.listener.onEventWithTag(record, tag);
    }
}
