package com.dralatec.traceback.webview;

import com.dralatec.traceback.SafeRunnable;

import java.util.List;

/**
 * This class is used so that onEntries can be called on the UI thread.
 *
 */
final class DeliverEntriesTask extends SafeRunnable {

    /**
     * The LoadEntriesTask that owns this instance of DeliverEntriesTask
     */
    private LoadEntriesTask owner;

    /**
     * List of saved entries
     */
    private List<SavedRecord> entries;

    DeliverEntriesTask(LoadEntriesTask owner, List<SavedRecord> entries) {

        this.owner = owner;
        this.entries = entries;
    }

    @Override
    public void safeRun() {
        owner.cb.onEntries(entries);
    }
}
