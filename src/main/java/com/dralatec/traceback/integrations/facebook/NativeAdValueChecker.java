/*
 * Field filter used by ViewLookupRunnable. It accepts a field only when the field's current value
 * is a NativeAdBase, whatever the field's declared type is.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAdBase;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

final class NativeAdValueChecker implements ObjectFieldChecker {
    private NativeAdTracker owner;

    NativeAdValueChecker(final NativeAdTracker owner) {
        this.owner = owner;
    }

    @Override
    public final boolean check(final ObjectField objectField) {
        return objectField.getField().getType() != null && objectField.getValue() != null && objectField.getValue() instanceof NativeAdBase;
    }
}
