/*
 * Posted after an event is stored; it calls rescheduleSend so the new store count decides when the
 * next batch goes out.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.SafeRunnable;

final class SendRunnable extends SafeRunnable {
    private EventCallback owner;

    SendRunnable(EventCallback owner) {
        this.owner = owner;
    }

    @Override
    public void safeRun() {
        EventTracker.rescheduleSend(owner.tracker);
    }
}
