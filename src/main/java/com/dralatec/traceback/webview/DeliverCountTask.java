package com.dralatec.traceback.webview;

import com.dralatec.traceback.SafeRunnable;

/** @hide */
final class DeliverCountTask extends SafeRunnable {

    /**
     * The CountEntriesTask that owns this instance of DeliverCountTask
     */
    private CountEntriesTask owner;

    /**
     * Count of saved events
     */
    private int count;

    DeliverCountTask(CountEntriesTask owner, int count) {
        this.owner = owner;
        this.count = count;
    }

    @Override
    public void safeRun() {
        owner.cb.onCount(count);
    }
}
