package com.dralatec.traceback.webview;

import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;

final class AttributionManager2$3 extends SafeRunnable {
    private AttributionManager2 manager;
    private AttributionListener2 listener;
    AttributionManager2$3(AttributionManager2 manager, AttributionListener2 listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void safeRun() throws UnsupportedEncodingException {
        manager.fetchAttribution(listener);
        AttributionManager2 thisRef = manager;
        AttributionManager2 outerThis = thisRef;
        AttributionListener2 thisListener = listener;
        new Handler(Looper.getMainLooper()).postDelayed(new AttributionManager2$1(outerThis, thisListener), 5000L);
    }
}
