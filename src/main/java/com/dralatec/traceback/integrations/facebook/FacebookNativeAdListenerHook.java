/*
 * Wraps the AdListener of each Facebook NativeAd in a ListenerWrapper through reflection. The
 * constructor queues a main-thread task that uses findWeakMapField to swap the SDK's static
 * WeakHashMap for a reporting map; each new entry then comes back here, where findListenerField,
 * or wrapListenerBySearch when it fails, locates the listener field and replaces its value.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

final class FacebookNativeAdListenerHook extends FacebookAdIntegration {
    private static long key = 7889911290138142849L;
    /**
     * Cached AdListener field of NativeAd, shared across instances; a failed lookup leaves it null
     * so the next call searches again.
     */
    private static Field gaLf;

    FacebookNativeAdListenerHook(FacebookConnector connector) {
        super(connector);

        runOnMainThread(new ListenerInstallRunnable(this));
    }

    final Field findWeakMapField() {
        Field fWeakMap = null;
        try {
            // Looks for the map field on NativeAd itself first; failing that, on the declared type
            // of NativeAd's first Object-typed field.
            fWeakMap = getAgent().getFirstFieldOfType(NativeAd.class, WeakHashMap.class, 8, 0);
            if (fWeakMap == null) {
                Field fNAM = getAgent().getFirstFieldOfType(NativeAd.class, Object.class, false);
                if (fNAM == null) {
                    return null;
                }

                fWeakMap = getAgent().getFirstFieldOfType(fNAM.getType(), WeakHashMap.class, 8, 0);
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decode("").intern(), decode("").intern(), decode("").intern(), e);
            return null;
        }

        return fWeakMap;
    }

    Field findListenerField(NativeAd nativeAd) {
        if (gaLf == null) {
            // Resolved from the ad of the first successful call and reused for every later ad.
            gaLf = getAgent().getFirstFieldOfType(nativeAd, AdListener.class);
            if (gaLf == null) {
                return null;
            }

            gaLf.setAccessible(true);
        }

        return gaLf;
    }

    final boolean wrapListener(NativeAd nativeAd, Field listenerField) {
        try {
            AdListener aLi = (AdListener) listenerField.get(nativeAd);
            // Already wrapped counts as success, so repeated calls never nest wrappers. A null
            // listener is not a ListenerWrapper and is wrapped too.
            if (aLi instanceof ListenerWrapper) {
                return true;
            }

            ListenerWrapper wrapper = new ListenerWrapper(aLi);
            listenerField.set(nativeAd, wrapper);
            return true;
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decode("").intern(), decode("").intern(), decode("").intern(), e);
            return false;
        }
    }

    final boolean wrapListenerBySearch(final NativeAd nativeAd) {
        try {
            FacebookNativeAdListenerHook self = this;

            // Searches the ad's object graph for a field declared exactly as AdListener, using the
            // agent's field listing and the hook's field names.
            ObjectField aLif = getAgent().getObjectField(nativeAd, new ObjectFieldChecker() {
                @Override
                public boolean check(ObjectField field) {
                    return field.getField().getType().equals(AdListener.class);
                }
            }, new FieldGetter() {
                @Override
                public Field[] get(Object object) {
                    return self.getAgent().getFields(object, true);
                }
            }, self.getFieldNames(), 3);
            if (aLif == null) {
                return false;
            }

            aLif.getField().setAccessible(true);
            AdListener aLi = (AdListener) aLif.getValue();

            // Unlike wrapListener, an existing wrapper yields false here, so callers treat it as
            // nothing done.
            if (aLi instanceof ListenerWrapper) {
                return false;
            }

            ListenerWrapper wrapper = new ListenerWrapper(aLi);
            aLif.setValue(wrapper);

            return true;
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decode("").intern(), decode("").intern(), decode("").intern(), e);
            return false;
        }
    }

    // Decodes an obfuscated string with this class's key.
    private static String decode(String s) {
        // After CharCipher.transform, the first four chars serve as a mask: each later char is
        // XORed with mask char i % 4 and the low bits of key times its offset, and the mask is
        // dropped from the result.
        char[] chars = (s != null ? s.toCharArray() : null);
        chars = CharCipher.transform(key, chars);
        for (int i = 4; i < chars.length; i++) {
            @SuppressWarnings("NumericCastThatLosesPrecision")
            int shift = (int) (key * (i - 4));
            chars[i] = (char) (chars[i] ^ chars[i % 4] ^ shift);
        }
        return new String(chars, 4, chars.length - 4);
    }

    @Override
    public final void destroy() {
    }

    @Override
    public final void register() {
    }

    @Override
    public final void setupListeners() {
    }

    final class ListenerWrapper extends AdListenerWrapper {
        ListenerWrapper(AdListener originalListener) {
            super(originalListener);
        }

        @Override
        public final boolean shouldTrack(Ad ad) {
            // Only NativeAd instances, subclasses included, are tracked.
            return ad instanceof NativeAd;
        }
    }
}
