package com.dralatec.traceback.webview;

/**
 * Holds a queued request until the manager's NetworkReceiver reports a connection. On connect it
 * first removes itself from that receiver, so it fires only once, and then hands the saved
 * listener and producer back to RequestManager.execute.
 */
final class CompletionListener implements ConnectionListener {
    private LoadTask loadTask;
    private EventListener listener;
    private RequestManager.Producer producer;

    CompletionListener(LoadTask loadTask, EventListener listener, RequestManager.Producer producer) {
        this.loadTask = loadTask;
        this.listener = listener;
        this.producer = producer;
    }

    @Override
    public final void onConnected() {
        loadTask.manager.storage.removeListener(this);
        loadTask.manager.execute(listener, producer);
    }
}
