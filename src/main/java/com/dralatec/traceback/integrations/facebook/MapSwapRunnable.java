/*
 * Replaces a static WeakHashMap field inside the ad SDK with a TrackingViewMap that starts with
 * the same entries, so that later puts into that map reach this integration. It runs as a
 * SafeRunnable posted by the NativeAdTracker constructor. When no field is found it does nothing,
 * and any reflection failure is sent to the agent instead of being thrown.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

final class MapSwapRunnable extends SafeRunnable {
    private static char guardChar;
    private static long guardKey;
    private static int guardMask;
    final NativeAdTracker tracker;

    /**
     * Builds each output char by stepping the state arrays with KeyStream.advance for position i,
     * then XORing the input char with state[(i + 3) % 4] and the three static guard fields.
     */
    private static String decrypt(final String data, final int shift, final char mask, final String key, final String seed) {
        final char[] seedChars = (seed != null) ? seed.toCharArray() : null;
        final char[] keyChars = (key != null) ? key.toCharArray() : null;
        final char[] dataChars = (data != null) ? data.toCharArray() : null;
        final char[] state = seedChars.clone();
        final char[] keyState = keyChars.clone();
        state[0] = (char) (mask ^ state[0]);
        keyState[2] += (char) shift;
        final int length = dataChars.length;
        final char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            KeyStream.advance(state, keyState, i);
            result[i] = (char) (int) (dataChars[i] ^ state[(i + 3) % 4] ^ MapSwapRunnable.guardKey ^ MapSwapRunnable.guardMask ^ MapSwapRunnable.guardChar);
        }
        return new String(result);
    }

    MapSwapRunnable(final NativeAdTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void safeRun() {
        try {
            final Field weakMapField = this.tracker.findWeakMapField();
            if (weakMapField == null) {
                return;
            }
            weakMapField.setAccessible(true);
            // Both calls pass a null receiver, so the field must be static. The TrackingViewMap is
            // built from the old map, so entries added before the swap are kept.
            final WeakHashMap map = (WeakHashMap) weakMapField.get(null);
            weakMapField.set(null, new TrackingViewMap(this, map));
        } catch (Exception ex) {
            this.tracker.getAgent().sendErrorForIntegration(decrypt("", -2037543091, '\u7959', "", "").intern(), decrypt("", 536827343, '\u8d5f', "", "").intern(), decrypt("", 0, '\0', "", "").intern(), ex);
        }
    }

    static {
        guardKey = 8027579482189844082L;
    }
}
