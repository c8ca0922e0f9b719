package com.dralatec.traceback.webview;

import android.os.Handler;

import com.dralatec.traceback.SafeRunnable;

// Retries reading the attribution data until it has been delivered or the retry limit is reached.
final class AttributionManager2$1 extends SafeRunnable {
    private AttributionManager2 manager;
    private AttributionListener2 listener;
    AttributionManager2$1(AttributionManager2 manager, AttributionListener2 listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void safeRun() {
        int attributionReadDelayMs = 5000;
        if (!manager.sdkReady || manager.completed)
            return;

        try {
            manager.retryCount++;
            manager.fetchAttribution(listener);
        } catch (Exception e) {
            if (!(e instanceof RuntimeException)) {
                return;
            }
        }
        // Also retried when the fetch returned without delivering, as before the SDK has started.
        int maxRetries = 20;
        if (manager.retryCount >= maxRetries) {
            return;
        }

        Handler handler = new Handler();
        handler.postDelayed(this, attributionReadDelayMs);
    }
}
