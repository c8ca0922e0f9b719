/*
 * Receives the hash last stored for one attribution source and, when it is missing or differs from
 * the new hash, saves the new hash and sends the event built by AttributionManager.buildPayload.
 * Unchanged arguments for a source are therefore reported only once. Its fields carry one listener
 * result from onAttribution in AttributionManager to this callback.
 */
package com.dralatec.traceback.webview;

import android.text.TextUtils;

import java.util.Map;

final class ResultCallback implements KeevaStore.StringCallback {

    /**
     * These two flags pick which input decodeString reads: bytes first, then the int codes, then
     * the characters.
     */
    private static boolean useStringBytes = true;
    private static boolean useBytes = true;

    private static int decodeSlot;
    private static int decodeTick = 1;

    /**
     * Subtracted from every looked-up key to give the output character.
     */
    private static int decodeBase = 278;
    private static char[] decodeKeys = {};

    /**
     * The owner gives access to the shared store and event tracker; the remaining fields are one
     * attribution result and its hash.
     */
    private AttributionManager owner;
    private String hash;
    private String eventName;
    private Map params;
    private String token;

    ResultCallback(final AttributionManager owner, final String hash, final String eventName,
                   final Map params, final String token) {
        this.owner = owner;
        this.hash = hash;
        this.eventName = eventName;
        this.params = params;
        this.token = token;
    }

    /**
     * An empty or null stored value counts as different, so the first result from a source is
     * always reported.
     */
    @Override
    public final void onResult(String cachedHash) {
        // only report when the stored hash is missing or differs from the current one
        if (TextUtils.isEmpty(cachedHash)
                || !cachedHash.equals(hash)) {
            // The new hash is saved under the prefixed source key before sending, so a repeat of
            // the same arguments is suppressed from then on.
            owner.eventLogger.putValueAsync(new StringBuilder().append(
                    decodeString(
                            null, null, 127,
                            "").intern()).append(eventName)
                    .toString(), hash);
            // The payload combines the source name, the original argument map and the token.
            owner.settings
                    .sendEvent(
                            decodeString(null, null, 127, "").intern(), AttributionManager
                                    .buildPayload(eventName, params,
                                            token));
            int newLocal13 = decodeTick + 73;
            decodeSlot = newLocal13 % 128;
        }
        int newLocal11 = decodeTick + 35;
        decodeSlot = newLocal11 % 128;
    }

    // decodes an obfuscated string from the bytes, the codes or the chars given
    private static String decodeString(String chars, int[] codes, int offset,
            String bytesSource) {
        // Each mode reads its input in reverse order, offsets every value by offset to index
        // decodeKeys, and subtracts decodeBase.
        try {
            int step = decodeTick + 3;
            decodeSlot = step % 128;
            if (step % 2 != 0) {
                int trap = ((Object[]) null).length;
            }
            byte[] bytes = null;
            if (bytesSource != null) {
                // ISO-8859-1 turns each character into exactly one byte, so the output has as many
                // characters as the input string.
                bytes = bytesSource.getBytes("ISO-8859-1");
            }
            char[] source = chars != null ? chars.toCharArray() : null;
            char[] keys = decodeKeys;
            int base = decodeBase;
            int index = 0;
            // With useBytes set as it starts, only this path runs; the int codes and characters
            // are then ignored.
            if (useBytes) {
                int bytesStep = decodeTick + 85;
                decodeSlot = bytesStep % 128;
                int length = bytes.length;
                char[] out = new char[length];
                if (bytesStep % 2 != 0) {
                    index = 1;
                }
                for (; index < length; index++) {
                    out[index] = (char) (keys[bytes[length - 1 - index] + offset] - base);
                }
                return new String(out);
            }
            // The codes path subtracts offset, while the byte path adds it.
            if (!useStringBytes) {
                int length = codes.length;
                char[] out = new char[length];
                for (; index < length; index++) {
                    out[index] = (char) (keys[codes[length - 1 - index] - offset] - base);
                }
                return new String(out);
            }
            int length = source.length;
            char[] out = new char[length];
            for (int i = 0; i < length; i++) {
                int loopStep = decodeTick + 17;
                decodeSlot = loopStep % 128;
                out[i] = (char) (keys[source[length - 1 - i] - offset] - base);
            }
            return new String(out);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Generic erasure lets a checked Throwable be thrown without wrapping or declaring it; the
     * RuntimeException return type only lets callers write throw rethrow(t) so the compiler sees
     * that the path ends.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
