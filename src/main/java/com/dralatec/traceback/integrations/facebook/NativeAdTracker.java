/*
 * Hooks native ads of the Facebook Audience Network SDK through reflection. The constructor posts
 * a MapSwapRunnable that swaps a WeakHashMap field inside the SDK. When that map gets a new entry,
 * a ViewLookupRunnable finds the NativeAdBase behind it and calls wrapListener. wrapListener
 * replaces the ad's NativeAdListener field with a NativeAdListenerWrapper that delegates to the
 * original listener. Failures during the lookup or the replacement are sent to the agent through
 * sendErrorForIntegration and come back as null or false rather than as exceptions.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.DralatecConnector;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

final class NativeAdTracker extends FacebookAdIntegration {
    private static long decodeKey;
    private static char[] decodeTable;

    static {
        NativeAdTracker.decodeTable = new char[0];
        NativeAdTracker.decodeKey = -184072000306729895L;
    }

    NativeAdTracker(final DralatecConnector agent) {
        super(agent);
        // The swap happens on the main thread, so views registered before it runs are not seen by
        // TrackingViewMap.
        this.runOnMainThread(new MapSwapRunnable(this));
    }

    /**
     * The search has two steps: first a field of NativeAdBase whose type is searched as Object,
     * then a WeakHashMap field inside that field's declared type. It returns null when either step
     * finds nothing or throws.
     */
    final Field findWeakMapField() {
        try {
            final Field firstFieldOfType = this.getAgent().getFirstFieldOfType(NativeAdBase.class, Object.class, false);
            if (firstFieldOfType != null) {
                return this.getAgent().getFirstFieldOfType(firstFieldOfType.getType(), WeakHashMap.class, 8, 0);
            }
        } catch (Exception e) {
            this.getAgent().sendErrorForIntegration(decodeString('\0', 29, 0).intern(), decodeString('\u5d04', 25, 29).intern(), decodeString('\0', 8, 54).intern(), e);
            return null;
        }
        return null;
    }

    /**
     * Returns true only when a new wrapper was installed. It returns false when no
     * NativeAdListener field is found, when the current listener is already a wrapper, or when
     * reflection fails.
     */
    boolean wrapListener(final NativeAdBase nativeAdBase) {
        final ObjectField objectField;
        try {
            // Only a field whose declared type is exactly NativeAdListener matches. A field typed
            // as a subtype or as a supertype is skipped.
            objectField = this.getAgent().getObjectField(nativeAdBase, new ObjectFieldChecker() {
                @Override
                public final boolean check(final ObjectField field) {
                    return field.getField().getType().equals(NativeAdListener.class);
                }
            }, new FieldGetter() {
                @Override
                public final Field[] get(final Object o) {
                    return NativeAdTracker.this.getAgent().getFields(o, true);
                }
            }, this.getFieldNames(), 4);
            if (objectField == null) {
                return false;
            }
        } catch (Exception e) {
            this.getAgent().sendErrorForIntegration(decodeString('\0', 29, 0).intern(), decodeString('\0', 43, 62).intern(), decodeString('\0', 8, 54).intern(), e);
            return false;
        }
        try {
            objectField.getField().setAccessible(true);
            final NativeAdListener nativeAdListener = (NativeAdListener) objectField.getValue();
            // This check keeps a repeated call from wrapping a wrapper, which would deliver each
            // callback twice.
            if (nativeAdListener instanceof NativeAdListenerWrapper) {
                return false;
            }
            // A null current listener is wrapped as well. The wrapper's onMediaDownloaded then
            // skips forwarding.
            objectField.setValue(new NativeAdListenerWrapper(nativeAdListener));
        } catch (Exception e) {
            this.getAgent().sendErrorForIntegration(decodeString('\0', 29, 0).intern(), decodeString('\0', 43, 62).intern(), decodeString('\0', 8, 54).intern(), e);
            return false;
        }
        return true;
    }

    /**
     * Produces length chars starting at offset in decodeTable, XORing each char with i times
     * decodeKey and with mask.
     */
    private static String decodeString(final char mask, final int length, final int offset) {
        final char[] array = new char[length];
        for (int i = 0; i < length; ++i) {
            array[i] = (char)(int)(NativeAdTracker.decodeTable[offset + i] ^ i * NativeAdTracker.decodeKey ^ mask);
        }
        return new String(array);
    }

    @Override
    public final void destroy() {
        // Nothing to release.
    }

    @Override
    public final void register() {
        // Native ads are hooked through the view map swapped in by the constructor.
    }

    @Override
    public final void setupListeners() {
        // Listeners are wrapped per ad when its view is registered.
    }

    /**
     * The listener installed by wrapListener. Because it is an inner class, it also keeps a
     * reference to the enclosing tracker.
     */
    final class NativeAdListenerWrapper extends AdListenerWrapper implements NativeAdListener
    {
        private NativeAdTracker owner;

        public NativeAdListenerWrapper(final AdListener adListener) {
            super(adListener);
            this.owner = NativeAdTracker.this;
        }

        @Override
        public final void onMediaDownloaded(final Ad ad) {
            if (this.delegate != null) {
                ((NativeAdListener)this.delegate).onMediaDownloaded(ad);
            }
        }

        @Override
        public final boolean shouldTrack(final Ad ad) {
            // Limits tracking to native ads: any other Ad passed to these callbacks yields false.
            return ad instanceof NativeAdBase;
        }
    }
}
