/*
 * Supplies the fields the agent's object search walks when hunting for a NativeAd inside a map
 * entry, delegating to the hook's agent.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

final class AdFieldGetter implements FieldGetter {
    AdFieldGetter(FacebookNativeAdListenerHook facebookNativeAdListenerHook) {
        super();
        this.outer = facebookNativeAdListenerHook;
    }

    @Override
    public final Field[] get(Object obj) {
        return outer.getAgent().getFields(obj, true);
    }

    private FacebookNativeAdListenerHook outer;
}
