/*
 * Waits for the Adjust SDK to report attribution, then hands it to an AttributionListener on the
 * UI thread, together with the Adjust device id and a map of the attribution's string fields.
 * handleReferrer stores a retry runnable in pendingCheck before it posts a ReferrerTask. That task
 * makes the first check and, while no attribution exists, reschedules pendingCheck on mainHandler
 * every 5 seconds as long as retryEnabled is true. The check that finds attribution posts an
 * AttributionTask and nulls mainHandler and pendingCheck.
 */
package com.dralatec.traceback.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class AdjustAttributionLoader implements ReferrerListener {
    /**
     * Shared static counters that the methods advance and reduce modulo 128; several branches
     * below are picked by their parity.
     */
    static int  lastIndex = 0, nextIndex = 1;
    private static char[] charTable = { };
    /**
     * Retry check created in handleReferrer. ReferrerTask and the check itself post it again after
     * 5 s, and it is nulled once attribution is found.
     */
    Runnable pendingCheck;

    @Override
    public final void handleReferrer(final Context context, final AttributionListener listener) {
            // Repeats ReferrerTask's check and reposts itself through the field, so the field must
            // be set before the first ReferrerTask runs.
            this.pendingCheck = new SafeRunnable() {
                @Override
                public final void safeRun() {
                    try {
                        AdjustAttribution att = Adjust.getDefaultInstance().getAttribution();
                        if (att != null) {
                            if (att != null) {
                                ThreadPoster.runOnUiThread(new AttributionTask(AdjustAttributionLoader.this, listener, att));
                            }
                            AdjustAttributionLoader.this.mainHandler = null;
                            AdjustAttributionLoader.this.pendingCheck = null;
                        } else {
                            // Not yet available; keep checking every 5s, but only while enabled.
                            synchronized (AdjustAttributionLoader.class) {
                                // Locks on the class object, as ReferrerTask does. Once
                                // retryEnabled is false, no further check is posted and polling
                                // stops.
                                if (AdjustAttributionLoader.this.retryEnabled) {
                                    AdjustAttributionLoader.this.mainHandler.postDelayed(
                                            AdjustAttributionLoader.this.pendingCheck,
                                            5000L
                                    );
                                }
                            }
                        }
                    } catch (Throwable ex) {
                        // Errors are ignored.
                    }
                }
            };

        // The first check goes through a new main-looper handler; mainHandler is kept for the
        // delayed retries.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ReferrerTask(this, listener));
        int n3 = AdjustAttributionLoader.nextIndex + 43;
        AdjustAttributionLoader.lastIndex = n3 % 128;
        int n2 = n3 % 2;
    }

    Handler mainHandler = new Handler(Looper.getMainLooper());
    boolean retryEnabled = true;

    /**
     * Returns Adjust.getAdid(), or null after logging the error when that call throws.
     */
    static String fetchAdid() {
        int lidx = AdjustAttributionLoader.lastIndex + 115;
        AdjustAttributionLoader.nextIndex = lidx % 128;
        int n2 = lidx % 2;
        String adid;
        try {
            adid = Adjust.getAdid();
        } catch (Throwable e) {
            LogUtils.LogError(decodeString("", new int[]{}, true).intern(),
                    decodeString("", new int[]{}, true).intern(), e);
            return null;
        }
        int n3 = AdjustAttributionLoader.nextIndex + 93;
        AdjustAttributionLoader.lastIndex = n3 % 128;
        final boolean odd = (n3 % 2 != 0);
        if (odd) {
            final int n4 = 3 / 0;
        }
        return adid;
    }

    /**
     * Maps the name of each field declared directly on the object's runtime class to its value,
     * skipping fields that are null or unreadable. Non-String values fail the cast at put and are
     * dropped: a String field a holding "b" gives a=b, while an Integer field gives nothing.
     */
    static Map<String, String> collectFieldValues(Object o) {
        final Map<String, String> map = new HashMap<>();
        Field[] fields = o.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; ++i) {
            int n1 = nextIndex + 21;
            lastIndex = n1 % 128;
            Field field = fields[i];
            try {
                if (n1 % 2 != 0) {
                    Object value = field.get(o);
                    ((AdjustAttributionLoader) null).superHashCode();
                    if (value == null) {
                        continue;
                    }
                } else {
                    if (field.get(o) == null) {
                        continue;
                    }
                }
            } catch (Exception ex) {
                continue;
            }
            int n2 = lastIndex + 109;
            nextIndex = n2 % 128;
            try {
                map.put(field.getName(), (String) field.get(o));
            } catch (Exception ex) {
                // Fields that cannot be read as strings are skipped.
            }
        }
        return map;
    }

    // Decodes a string from the character table using the given offset, length, shift and rotation.
    private static String decodeString(String encoded, final int[] params, final boolean reverse) {
        byte[] bytes = null;
        try {
            if (encoded != null) {
                final int n1 = AdjustAttributionLoader.nextIndex + 25;
                AdjustAttributionLoader.lastIndex = n1 % 128;
                // ISO-8859-1 gives one byte per char, so bytes[i] is the flag for output position
                // i and encoded needs at least length chars.
                bytes = encoded.getBytes("ISO-8859-1");
                if (n1 % 2 != 0) {
                    final int n2 = 16 / 0;
                }
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
        final int offset = params[0];
        final int length = params[1];
        final int shift = params[2];
        final int rotation = params[3];
        final char[] source = new char[length];
        // params is {offset, length, shift, rotation}. The slice charTable[offset, offset+length)
        // is the input, and a slice out of range throws from arraycopy.
        System.arraycopy(AdjustAttributionLoader.charTable, offset, source, 0, length);
        char[] decoded;
        // Each output char is twice the source char minus the previous output char, plus one where
        // the flag byte is 1; source 100, previous 150 and flag 1 give 51.
        if (bytes != null) {
            decoded = new char[length];
            final int n3 = AdjustAttributionLoader.lastIndex + 101;
            AdjustAttributionLoader.nextIndex = n3 % 128;
            char previous = '\0';
            for (int i = 0; i < length; i++) {
                final int n4 = AdjustAttributionLoader.lastIndex + 59;
                AdjustAttributionLoader.nextIndex = n4 % 128;
                if (bytes[i] == 1) {
                    decoded[i] = (char) ((source[i] << 1) + 1 - previous);
                } else {
                    decoded[i] = (char) ((source[i] << 1) - previous);
                }
                previous = decoded[i];
            }
        } else {
            decoded = source;
        }
        // Rotates left by rotation places: length 4 and rotation 1 turn ABCD into BCDA.
        if (rotation > 0) {
            final char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            System.arraycopy(copy, 0, decoded, length - rotation, rotation);
            System.arraycopy(copy, rotation, decoded, 0, length - rotation);
        }
        char[] result;
        if (reverse) {
            result = new char[length];
            int i = 0;
            while (i < length) {
                final int n5 = AdjustAttributionLoader.lastIndex + 21;
                AdjustAttributionLoader.nextIndex = n5 % 128;
                if (n5 % 2 != 0) {
                    result[i] = decoded[length - i - 1];
                    i++;
                    continue;
                }
                result[i] = decoded[length + i << 0];
                i += 111;
            }
        } else {
            result = decoded;
        }
        if (shift > 0) {
            final int n6 = AdjustAttributionLoader.nextIndex + 69;
            AdjustAttributionLoader.lastIndex = n6 % 128;
            int i = 0;
            if (n6 % 2 != 0) {
                i = 1;
            }
            while (i < length) {
                final int n7 = AdjustAttributionLoader.nextIndex + 3;
                AdjustAttributionLoader.lastIndex = n7 % 128;
                if (n7 % 2 != 0) {
                    result[i] /= params[2];
                    i += 27;
                    continue;
                }
                result[i] -= params[2];
                i++;
            }
        }
        return new String(result);
    }

    /**
     * Erasure makes the cast a no-op, so any Throwable leaves without a throws clause; the
     * RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
