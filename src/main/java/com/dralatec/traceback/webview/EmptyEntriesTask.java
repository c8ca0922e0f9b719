package com.dralatec.traceback.webview;

import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;

/** @hide */
final class EmptyEntriesTask extends SafeRunnable {

    /**
     * The LoadEntriesTask that owns this instance of EmptyEntriesTask
     */
    private LoadEntriesTask owner;

    EmptyEntriesTask(LoadEntriesTask owner) {
        this.owner = owner;
    }

    @Override
    public void safeRun() {
        owner.cb.onEntries(new ArrayList<SavedRecord>());
    }
}
