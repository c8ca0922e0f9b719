/*
 * Accepts a field only when its declared type is exactly NativeAd, so fields typed as a
 * superclass, interface or subclass are skipped during the object search.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAd;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

final class NativeAdFieldChecker implements ObjectFieldChecker {
    NativeAdFieldChecker(FacebookNativeAdListenerHook facebookNativeAdListenerHook) {
        super();
        this.outer = facebookNativeAdListenerHook;
    }

    @Override
    public final boolean check(ObjectField objectField) {
        Class<?> dmc = objectField.getField().getType();
        return dmc.equals(NativeAd.class);
    }

    private FacebookNativeAdListenerHook outer;
}
