package com.dralatec.traceback.webview;

import com.dralatec.traceback.SafeRunnable;

/**
 * Hands a successfully produced EventRecord to listener.onEvent. LoadTask posts it through
 * ThreadPoster.runOnUiThread once produce() returns a non-null record.
 */
final class ExecuteRunnable extends SafeRunnable {
    private LoadTask loadTask;
    private EventListener listener;
    private EventRecord record;

    ExecuteRunnable(LoadTask task, EventListener listener, EventRecord record) {
        this.loadTask = task;
        this.listener = listener;
        this.record = record;
    }

    @Override
    public final void safeRun() throws Exception {
        listener.onEvent(record);
    }

}
