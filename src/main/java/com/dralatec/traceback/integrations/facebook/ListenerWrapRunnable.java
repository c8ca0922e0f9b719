/*
 * Holds a tracker and a native ad so that a later main-thread pass can call wrapListener again for
 * that same ad.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAdBase;
import com.dralatec.traceback.SafeRunnable;

final class ListenerWrapRunnable extends SafeRunnable {
    private NativeAdBase base;
    private NativeAdTracker owner;

    ListenerWrapRunnable(final NativeAdTracker owner, final NativeAdBase base) {
        this.owner = owner;
        this.base = base;
    }

    @Override
    public final void safeRun() {
        this.owner.wrapListener(this.base);
    }
}
