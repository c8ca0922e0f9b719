/*
 * Turns a stored-event count into one scheduled send. It first clears every earlier post on the
 * tracker handler, so a new check replaces any waiting one. It then posts a RetryRunnable with no
 * delay when immediate is set or the batch is full, and otherwise after getSendDelay.
 */
package com.dralatec.traceback.webview;

final class RetryCallback implements EventStore.CountCallback {
    final EventTracker outer;
    private boolean immediate;

    RetryCallback(EventTracker outer, boolean immediate) {
        this.outer = outer;
        this.immediate = immediate;
    }

    @Override
    public void onCount(int count) {
        EventTracker.getHandler(outer).removeCallbacksAndMessages(null);
        // With a batch size of 20 and immediate false, a count of 5 waits getSendDelay, while a
        // count of 20 posts with 0 ms.
        EventTracker.getHandler(outer).postDelayed(new RetryRunnable(this),
                !EventTracker.isBatchFull(outer, count) && !immediate
                        ? EventTracker.getSendDelay(outer)
                        : 0L);
    }
}
