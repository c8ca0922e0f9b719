/*
 * A WeakHashMap that stands in for the SDK's view map. Each put schedules a ViewLookupRunnable on
 * the main thread for the stored reference, then stores the entry as usual.
 */
package com.dralatec.traceback.integrations.facebook;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

final class TrackingViewMap extends WeakHashMap {
    final MapSwapRunnable swap;

    TrackingViewMap(final MapSwapRunnable swap, final Map map) {
        super(map);
        this.swap = swap;
    }

    @Override
    public final Object put(final Object o, final Object o2) {
        // Keys must be Views and values must be WeakReferences; anything else throws
        // ClassCastException before the entry is stored.
        final View view = (View)o;
        final WeakReference weakReference = (WeakReference)o2;
        this.swap.tracker.runOnMainThread(new ViewLookupRunnable(this, weakReference));
        return super.put(view, weakReference);
    }
}
