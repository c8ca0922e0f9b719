/*
 * Makes the first attribution check for an AdjustAttributionLoader. If Adjust already has
 * attribution, it posts an AttributionTask to the UI thread and clears the owner's handler and
 * pending check. Otherwise it schedules the owner's pendingCheck 5 seconds later while
 * retryEnabled is true.
 */
package com.dralatec.traceback.webview;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.dralatec.traceback.SafeRunnable;

final class ReferrerTask extends SafeRunnable {
    private AdjustAttributionLoader owner;
    private AttributionListener listener;

    ReferrerTask(AdjustAttributionLoader o, AttributionListener  l) {
        this.owner = o;
        this.listener = l;
    }

    @Override
    public final void safeRun() {
        try {
            AdjustAttribution att = Adjust.getDefaultInstance().getAttribution();
            if (att != null) {
                if (att != null) {
                    ThreadPoster.runOnUiThread(new AttributionTask(this.owner, this.listener, att));
                }
                this.owner.mainHandler = null;
                this.owner.pendingCheck = null;
            } else {
                synchronized (AdjustAttributionLoader.class) {
                    if (this.owner.retryEnabled) {
                        // Relies on handleReferrer having set pendingCheck before it posted this
                        // task; any exception here is swallowed.
                        this.owner.mainHandler.postDelayed(this.owner.pendingCheck, 5000L);
                    }
                }
            }
        } catch (Throwable ignored) {
            // Errors are ignored.
        }
    }
}
