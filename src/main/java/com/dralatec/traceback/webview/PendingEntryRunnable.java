/*
 * Runs one registered KeyValueStore callback's onDone. SendResponseHandler posts one per pending
 * entry when the endpoint answers 403.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.SafeRunnable;

final class PendingEntryRunnable extends SafeRunnable {
    private KeyValueStore.Callback2 entry;
    private SendResponseHandler owner;

    PendingEntryRunnable(SendResponseHandler owner, KeyValueStore.Callback2 entry) {
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public void safeRun() {
        entry.onDone();
    }
}
