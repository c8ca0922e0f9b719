/*
 * Main-thread task scheduled by TrackingViewMap.put. It resolves the referenced object, searches
 * that object's fields for a NativeAdBase value and asks the tracker to wrap that ad's listener.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAdBase;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.SafeRunnable;

import java.lang.ref.WeakReference;

final class ViewLookupRunnable extends SafeRunnable {
    private TrackingViewMap outer;
    private WeakReference reference;

    ViewLookupRunnable(final TrackingViewMap outer, final WeakReference reference) {
        this.outer = outer;
        this.reference = reference;
    }

    @Override
    public final void safeRun() {
        // A null or cleared reference means there is no object to inspect.
        if (this.reference == null) {
            return;
        }
        final Object value = this.reference.get();
        if (value == null) {
            return;
        }
        final NativeAdTracker tracker = this.outer.swap.tracker;
        NativeAdBase nativeAd = null;
        final ObjectField objectField = tracker.getAgent().getObjectField(value, new NativeAdValueChecker(tracker), new OwnerFieldGetter(tracker), tracker.getFieldNames(), 3);
        if (objectField != null) {
            nativeAd = (NativeAdBase) objectField.getValue();
        }
        if (nativeAd != null) {
            // After a successful wrap, the posted ListenerWrapRunnable calls wrapListener again
            // later. That call returns false at once if the wrapper is still in place, so it adds
            // no second wrapper.
            if (tracker.wrapListener(nativeAd)) {
                // Wrap again on a later main-thread pass.
                tracker.postOnMainThread(new ListenerWrapRunnable(tracker, nativeAd));
            }
        }
    }
}
