/*
 * Posted by SendResponseHandler after a 2xx batch response, once the batch records are deleted. It
 * calls the batch listener's onEvent, which in EventTracker clears started and schedules the next
 * send.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.SafeRunnable;

final class SuccessRunnable extends SafeRunnable {
    private EventRecord record;
    private SendResponseHandler owner;

    SuccessRunnable(SendResponseHandler owner, EventRecord record) {
        this.owner = owner;
        this.record = record;
    }

    @Override
    public void safeRun() {
        owner.outer.listener.onEvent(record);
    }
}
