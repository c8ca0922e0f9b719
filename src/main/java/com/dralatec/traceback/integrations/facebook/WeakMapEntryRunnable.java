/*
 * Handles one new registry entry: resolves the referenced object to a NativeAd, wraps its listener
 * and, when that succeeds, posts a second check to the main thread.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAd;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.SafeRunnable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

final class WeakMapEntryRunnable extends SafeRunnable {
    WeakMapEntryRunnable(WeakMapHook weakMapHook, WeakReference weakReference) {
        super();
        this.owner = weakMapHook;
        this.reference = weakReference;
    }

    @Override
    public final void safeRun() {
        // The entry value may be null or its referent already collected; either way there is
        // nothing to wrap.
        if (reference == null) {
            return;
        }
        Object obj = reference.get();
        if (obj == null) {
            return;
        }
        FacebookNativeAdListenerHook gl = owner.installer.outer;
        NativeAd ad = null;
        if (obj instanceof NativeAd) {
            ad = (NativeAd) obj;
        } else {
            // A referent that is not a NativeAd is searched for a field of exact type NativeAd.
            ObjectField oFld = gl.getAgent().getObjectField(obj, new NativeAdFieldChecker(gl), new AdFieldGetter(gl), gl.getFieldNames(), 2);
            if (oFld != null) {
                ad = (NativeAd) oFld.getValue();
            }
        }
        if (ad == null) {
            return;
        }
        boolean wrapped = false;
        Field gaLf = gl.findListenerField(ad);
        if (gaLf == null) {
            wrapped = gl.wrapListenerBySearch(ad);
        } else {
            wrapped = gl.wrapListener(ad, gaLf);
        }
        // A second pass is posted only after a successful wrap; NativeAdCheckRunnable repeats the
        // lookup and leaves an existing wrapper alone.
        if (!wrapped) {
            return;
        }
        gl.postOnMainThread(new NativeAdCheckRunnable(gl, ad));
    }

    private WeakMapHook owner;
    private WeakReference reference;
}
