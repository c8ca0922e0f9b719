/*
 * Supplies the fields to search for ViewLookupRunnable by asking the tracker's agent for the
 * fields of the given object, with true as the flag.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

final class OwnerFieldGetter implements FieldGetter {
    private NativeAdTracker owner;

    OwnerFieldGetter(final NativeAdTracker owner) {
        this.owner = owner;
    }

    @Override
    public final Field[] get(final Object o) {
        return this.owner.getAgent().getFields(o, true);
    }
}
