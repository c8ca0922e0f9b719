/*
 * Runs the listener lookup and wrap for one ad as a later main-thread pass, preferring the cached
 * listener field and falling back to a field search; its results are ignored.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAd;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;

final class NativeAdCheckRunnable extends SafeRunnable {
    NativeAdCheckRunnable(FacebookNativeAdListenerHook facebookNativeAdListenerHook, NativeAd native_ad) {
        super();
        this.outer = facebookNativeAdListenerHook;
        this.ad = native_ad;
    }

    @Override
    public final void safeRun() {
        Field gaLf = outer.findListenerField(ad);
        if (gaLf == null) {
            outer.wrapListenerBySearch(ad);
        } else {
            outer.wrapListener(ad, gaLf);
        }
    }

    private FacebookNativeAdListenerHook outer;
    private NativeAd ad;
}
