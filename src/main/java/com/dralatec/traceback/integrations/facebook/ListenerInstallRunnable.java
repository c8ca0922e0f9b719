/*
 * Installs the registry hook: finds NativeAd's static WeakHashMap through the outer hook and
 * replaces it with a WeakMapHook built from its current entries, so later puts trigger listener
 * wrapping.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

final class ListenerInstallRunnable extends SafeRunnable {
    private static long key = -8667067406298824525L;

    ListenerInstallRunnable(FacebookNativeAdListenerHook facebookNativeAdListenerHook) {
        super();
        this.outer = facebookNativeAdListenerHook;
    }

    @Override
    public final void safeRun() {
        try {
            // No map field means no hook; the runnable ends without reporting.
            Field wmF = outer.findWeakMapField();
            if (wmF == null) {
                return;
            }
            // Replace the static native ad registry with a map that reports new entries.
            wmF.setAccessible(true);
            // Both get and set pass null because the field is static.
            WeakHashMap map = (WeakHashMap) wmF.get(null);
            wmF.set(null, new WeakMapHook(this, map));
        } catch (Exception e) {
            // Any reflection failure is reported and the original map stays in place.
            outer.getAgent().sendErrorForIntegration(decode("").intern(), decode("").intern(), decode("").intern(), e);
        }
    }

    // Decodes an obfuscated string with this class's key.
    private static String decode(String s) {
        char[] chars = (s != null ? s.toCharArray() : null);
        chars = CharCipher.transform(key, chars);
        for (int i = 4; i < chars.length; i++) {
            @SuppressWarnings("NumericCastThatLosesPrecision")
            int shift = (int) (key * (i - 4));
            chars[i] = (char) (chars[i] ^ chars[i % 4] ^ shift);
        }
        return new String(chars, 4, chars.length - 4);
    }

    /**
     * Read by WeakMapHook and WeakMapEntryRunnable to reach the hook.
     */
    final FacebookNativeAdListenerHook outer;
}
