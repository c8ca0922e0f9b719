/*
 * Wraps a Keeva store opened with a prefix and secret key, offering reads, counts, removals and
 * writes by plain key or query, each in a blocking form and an async form. Every async variant
 * posts the blocking call to one background Handler that getHandler creates lazily. Variants with
 * a callback hand the result back through ThreadPoster.runOnUiThread. Timestamped writes store a
 * second entry under the key plus a fixed suffix, and isFresh reads it back to compare elapsed
 * milliseconds with a maximum age. The static counters mutationOffset and mutationIndex are shared
 * by all instances and are advanced modulo 128 by many methods.
 */
package com.dralatec.traceback.webview;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.dralatec.keeva.Keeva;
import com.dralatec.keeva.KeevaConfig;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public final class KeevaStore {
    /**
     * Character pool that unscramble copies its working window from, starting at arr[0] for arr[1]
     * characters.
     */
    private static char[] encodedChars = {};
    /**
     * Static, so every instance posts to the same thread and queue, and async operations run one
     * at a time in the order they were posted.
     */
    private static Handler handler;
    private Keeva keeva;
    // Counters advanced by most calls; their parity selects the branch taken.
    static int mutationOffset;
    static int mutationIndex = 1;

    public KeevaStore(Context context, String userStorePrefix, String userSecretKey) {
        // The |= can turn Keeva debug logging on but never turns it off once another store or
        // caller has set it.
        KeevaConfig.logDebug |= LogUtils.logDebug;
        keeva = new Keeva(context, userStorePrefix, userSecretKey);
    }

    /**
     * Synchronized on the class so two threads cannot both see a null handler and start two
     * HandlerThreads. Example: with mutationOffset 0, 0 + 53 = 53 is odd, so the first branch
     * returns the cached handler when one exists.
     */
    public static synchronized Handler getHandler() {
        int mutationComputation = mutationOffset + 53;
        mutationIndex = mutationComputation % 128;
        if (mutationComputation % 2 != 0) {
            if (handler != null) {
                return handler;
            }
        } else {
            Handler current = handler;
            int length = ((Object[]) null).length;
            if (current != null) {
                return handler;
            }
        }
        HandlerThread handlerThread = new HandlerThread(unscramble("", new int[]{}, false).intern());
        // The thread must be started before getLooper, which then waits until the looper is
        // prepared; the Handler built on it runs all posted work on that thread.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        mutationOffset = (mutationIndex + 75) % 128;
        return handler;
    }

    /**
     * Builds a string from a window of encodedChars, where arr holds start, length, step and
     * rotation in that order. If enc is given, each character is first combined with the matching
     * byte and the previous result. The buffer is then rotated left by rot, optionally reversed,
     * and step is subtracted from characters. Any throwable, checked or not, is passed on through
     * rethrow.
     */
    private static String unscramble(String enc, int[] arr, boolean reverse) {
        try {
            byte[] b = (enc != null ? enc.getBytes("") : null);
            int start = arr[0];
            int len = arr[1];
            int step = arr[2];
            int rot = arr[3];

            char[] buf = new char[len];
            System.arraycopy(encodedChars, start, buf, 0, len);

            if ((b != null ? ' ' : '4') != '4') {
                char[] dec = new char[len];
                char prev = 0;
                // Each decoded char depends on the one before: double the buffered char, add 1
                // when the matching byte is 1, then subtract prev. Example: buf char 65, byte 1,
                // prev 0 gives 131.
                for (int i = 0; i < len; i++) {
                    if (b[i] == 1) {
                        dec[i] = (char) ((buf[i] << 1) + 1 - prev);
                        mutationOffset = (mutationIndex + 95) % 128;
                    } else {
                        dec[i] = (char) ((buf[i] << 1) - prev);
                    }
                    prev = dec[i];
                }
                buf = dec;
            }

            if ((rot > 0 ? '\'' : 'P') != 'P') {
                mutationOffset = (mutationIndex + 99) % 128;
                char[] tmp = new char[len];
                System.arraycopy(buf, 0, tmp, 0, len);
                // Left rotation by rot. Example: len 5, rot 2 turns abcde into cdeab, because
                // tmp[0..1] lands at buf[3..4] and tmp[2..4] at buf[0..2].
                System.arraycopy(tmp, 0, buf, len - rot, rot);
                System.arraycopy(tmp, rot, buf, 0, len - rot);
            }

            // Reversal writes into a new array so no source char is overwritten before it is read.
            char[] out = reverse ? new char[len] : buf;
            if (reverse) {
                for (int i = 0; i < len; i++) {
                    out[i] = buf[len - i - 1];
                }
            }

            if (step > 0) {
                mutationOffset = (mutationIndex + 21) % 128;
                // The first index is the parity of the freshly set mutationOffset. When it is
                // even, every char is shifted by step; when it is odd, the first char is left as
                // is.
                for (int i = mutationOffset % 2; i < len; i++) {
                    out[i] = (char) (out[i] - step);
                }
            }

            return new String(out);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public final int count(String query) {
        // Returns Keeva's count for a non-encrypted query on the calling thread; both branches
        // make the same call.
        int mutation = mutationOffset + 111;
        mutationIndex = mutation % 128;
        int result;
        if (mutation % 2 == 0) {
            result = keeva.countForNonEncryptedQuery(query);
            ((Object) null).hashCode();
        } else {
            result = keeva.countForNonEncryptedQuery(query);
        }
        return result;
    }

    public final HashMap<String, String> queryMap(String query) {
        mutationOffset = (mutationIndex + 11) % 128;
        HashMap<String, String> map = keeva.getForNonEncryptedQuery(query);
        int mutation = mutationOffset + 31;
        mutationIndex = mutation % 128;
        if (mutation % 2 == 0) {
            ((Object) null).hashCode();
        }
        return map;
    }

    /**
     * Returns at once. The query runs on the shared background thread, and the resulting map
     * reaches the callback later on the UI thread.
     */
    public final void queryMapAsync(final String query, final MapCallback callback) {
        getHandler().post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                final HashMap<String, String> map = queryMap(query);
                ThreadPoster.runOnUiThread(new SafeRunnable() {
                    @Override
                    public final void safeRun() {
                        callback.onResult(map);
                    }
                });
            }
        });
        int mutation = mutationOffset + 59;
        mutationIndex = mutation % 128;
        if (mutation % 2 == 0) {
            int jumper = 53 / 0;
        }
    }

    /**
     * Same as queryMap, but maxResults is passed through so Keeva can cap the number of entries
     * returned.
     */
    public final HashMap<String, String> queryMapWithLimit(String query, int maxResults) {
        mutationIndex = (mutationOffset + 111) % 128;
        HashMap<String, String> map = keeva.getForNonEncryptedQuery(query, maxResults);
        int mutation = mutationIndex + 53;
        mutationOffset = mutation % 128;
        if (mutation % 2 != 0) {
            int jumper = 66 / 0;
        }
        return map;
    }

    public final String getString(String key) {
        // Reads the value for a non-encrypted key on the calling thread.
        int mutation = mutationOffset + 71;
        mutationIndex = mutation % 128;
        String value;
        if (mutation % 2 == 0) {
            value = keeva.getForNonEncryptedKey(key);
            ((Object) null).hashCode();
        } else {
            value = keeva.getForNonEncryptedKey(key);
        }
        int nextMutation = mutationOffset + 49;
        mutationIndex = nextMutation % 128;
        if (nextMutation % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return value;
    }

    /**
     * The lookup runs on the background thread and the callback runs on the UI thread.
     * StringCallback.onResult may throw UnsupportedEncodingException, so the inner safeRun
     * declares it too.
     */
    public final void getStringAsync(final String key, final StringCallback callback) {
        getHandler().post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                final String value = getString(key);
                ThreadPoster.runOnUiThread(new SafeRunnable() {
                    @Override
                    public final void safeRun() throws UnsupportedEncodingException {
                        callback.onResult(value);
                    }
                });
            }
        });
        mutationIndex = (mutationOffset + 1) % 128;
    }

    /**
     * Deletes the entry for a non-encrypted key on the calling thread.
     */
    public final void removeKey(String key) {
        int mutation = mutationIndex + 109;
        mutationOffset = mutation % 128;
        if (mutation % 2 == 0) {
            keeva.removeForNonEncryptedKey(key);
        } else {
            keeva.removeForNonEncryptedKey(key);
            ((Object) null).hashCode();
        }
    }

    /**
     * Nothing reports completion. Because the handler queue is shared, a put posted after this
     * remove runs after it.
     */
    public final void removeKeyAsync(final String key) {
        getHandler().post(new SafeRunnable() {
            private DoneCallback doneCallback = null;

            @Override
            public final void safeRun() {
                removeKey(key);
                mutationOffset = (mutationIndex + 79) % 128;
            }
        });
        mutationIndex = (mutationOffset + 89) % 128;
    }

    /**
     * Writes a non-encrypted key and value on the calling thread.
     */
    public final void putValue(String key, String value) {
        mutationOffset = (mutationIndex + 99) % 128;
        keeva.putForNonEncryptedKey(key, value);
        int mutation = mutationIndex + 51;
        mutationOffset = mutation % 128;
        if (mutation % 2 != 0) {
            ((Object) null).hashCode();
        }
    }

    /**
     * Async write with no completion callback, ordered with the other async operations through the
     * shared handler queue.
     */
    public final void putValueAsync(final String key, final String value) {
        getHandler().post(new SafeRunnable() {
            private DoneCallback doneCallback = null;

            @Override
            public final void safeRun() {
                putValue(key, value);
                mutationOffset = (mutationIndex + 79) % 128;
            }
        });
        mutationOffset = (mutationIndex + 19) % 128;
    }

    /**
     * Makes two separate puts, so a reader can briefly see the new value before its timestamp. The
     * timestamp is the decimal text of NetworkUtils.getCalendarMillis; for example, 5000 is stored
     * as "5000" under key plus suffix.
     */
    public final void putValueWithTimestamp(String key, String value) {
        keeva.putForNonEncryptedKey(key, value);
        String timestampKey = key + unscramble("", new int[]{}, false).intern();
        long now = NetworkUtils.getCalendarMillis();
        String timestampValue = Long.toString(now);
        keeva.putForNonEncryptedKey(timestampKey, timestampValue);
        mutationOffset = (mutationIndex + 31) % 128;
    }

    /**
     * Posts putValueWithTimestamp to the background thread and returns without waiting.
     */
    public final void putValueWithTimestampAsync(final String key, final String value) {
        getHandler().post(new SafeRunnable() {
            private DoneCallback doneCallback = null;

            @Override
            public final void safeRun() {
                putValueWithTimestamp(key, value);
                mutationOffset = (mutationIndex + 79) % 128;
            }
        });
        mutationIndex = (mutationOffset + 21) % 128;
    }

    // True when no timestamp is stored for the key or at least maxAge has passed since it was written.
    public final boolean isFresh(String key, long maxAge) {
        // The suffix is built the same way as in putValueWithTimestamp, so the two methods refer
        // to the same timestamp entry.
        String timestampKey = key + unscramble("", new int[]{}, false).intern();
        String storedValue = keeva.getForNonEncryptedKey(timestampKey);

        if (storedValue != null) {
            int mutation = mutationIndex + 13;
            mutationOffset = mutation % 128;
            long delta;
            if (mutation % 2 == 0) {
                // Example: stored 1000, now 6000, delta 5000; with maxAge 10000 this returns
                // false, and with maxAge 5000 it returns true. A non-numeric stored value makes
                // Long.parseLong throw NumberFormatException.
                delta = NetworkUtils.getCalendarMillis() - Long.parseLong(storedValue);
                if (delta < maxAge) {
                    return false;
                }
            } else {
                delta = NetworkUtils.getCalendarMillis() + Long.parseLong(storedValue);
                if (delta < maxAge) {
                    return false;
                }
            }
        }
        int mutation = mutationIndex + 27;
        mutationOffset = mutation % 128;
        if (mutation % 2 != 0) {
            ((Object) null).hashCode();
        }
        return true;
    }

    /**
     * Runs isFresh on the background thread and delivers the boolean to the callback on the UI
     * thread.
     */
    public final void isFreshAsync(final String key, final long maxAge, final BooleanCallback callback) {
        getHandler().post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                final boolean fresh = isFresh(key, maxAge);
                ThreadPoster.runOnUiThread(new SafeRunnable() {
                    @Override
                    public final void safeRun() {
                        callback.onResult(fresh);
                    }
                });
            }
        });
        int mutation = mutationOffset + 123;
        mutationIndex = mutation % 128;
        if (mutation % 2 == 0) {
            int jumper = 2 / 0;
        }
    }

    public interface DoneCallback {
        void onDone();
    }

    public interface MapCallback {
        void onResult(HashMap<String, String> map);
    }

    /**
     * onResult is allowed to throw UnsupportedEncodingException; callers invoke it inside
     * SafeRunnable.safeRun, which declares that exception.
     */
    public interface StringCallback {
        void onResult(String value)
                throws UnsupportedEncodingException;
    }

    public interface BooleanCallback {
        void onResult(boolean value);
    }
}
