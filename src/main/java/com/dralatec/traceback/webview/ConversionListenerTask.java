/*
 * Installs the forwarding conversion listener into the AppsFlyer SDK on the main thread. It reads
 * the SDK's current listener through a reflected field and wraps it unless it is already a
 * ForwardingConversionListener. It then marks the owner as registered so the fallback in
 * RetryStartTask may run.
 */
package com.dralatec.traceback.webview;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;

final class ConversionListenerTask extends SafeRunnable {
    private AppsFlyerAttribution owner;
    private Context context;
    private AttributionListener callback;

    ConversionListenerTask(AppsFlyerAttribution owner, Context context, AttributionListener callback) {
        this.owner = owner;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        try {
            // findField receives the SDK instance's class and the AppsFlyerConversionListener
            // type; the other arguments are passed as given.
            Field f = this.owner.reflectionHelper.getFirstPart().findField(AppsFlyerLib.getInstance().getClass(), AppsFlyerConversionListener.class, 0, true, 0, 0, false, 0);
            f.setAccessible(true);
            AppsFlyerConversionListener origListener = (AppsFlyerConversionListener) f.get(AppsFlyerLib.getInstance());

            // The instanceof check stops a repeated handleReferrer call from wrapping a wrapper,
            // and the flag is still set in that case.
            if (!(origListener instanceof AppsFlyerAttribution.ForwardingConversionListener)) {
                AppsFlyerLib.getInstance().registerConversionListener(
                        context,
                        owner.new ForwardingConversionListener(context, origListener, callback));
            }
            owner.listenerRegistered = true;
        } catch (Throwable th) {
            // Any failure, such as a missing field, is logged and leaves listenerRegistered false,
            // which turns off the fallback.
            Logger.logWithJson(AppsFlyerAttribution.decodeString(3, '\u68bc', 25).intern(), AppsFlyerAttribution.decodeString(224, '\0', 28).intern(), AppsFlyerAttribution.decodeString(82, '\ufc62', 9).intern(), th, null);
        }
    }
}
