/*
 * Sends one metric event through the supplied EventTracker. The JSON payload holds the uri, the
 * numeric value and the metrics payload, under keys produced by decodeString, and the event name
 * is decoded the same way. If any put fails, the error is logged and nothing is sent. decodeString
 * shifts, rotates and optionally reverses characters using the static sOffset, and the static
 * counters are stepped on each call.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class MetricSender {
    private static int sIndex = 0;
    /**
     * Subtracted from every character decodeString produces.
     */
    private static int sOffset = 196;
    private static int sCounter = 1;
    public static void sendMetric(String uri, double value, String metricsPayload, EventTracker tracker) {
        JSONObject payload = new JSONObject();

        try {
            payload.put(decodeString(4, 303, 4, "", false).intern(), uri);
            payload.put(decodeString(5, 302, 1, "", false).intern(), value);
            payload.put(decodeString(4, 307, 1, "", false).intern(), metricsPayload);
            // Reached only if all three puts succeed; org.json rejects a NaN or infinite value
            // with JSONException, which skips the send.
            tracker.sendEvent(decodeString(13, 301, 9, "", false).intern(), payload);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(22, 284, 14, "", false).intern(), decodeString(23, 288, 17, "", false).intern(), e);
            return;
        }
        int i = sCounter + 53;
        sIndex = i % 128;
        if (!(i % 2 != 0)) {
            return;
        }
        Object localObject = null;
        ((Object[])localObject).hashCode();
    }

    // Decodes an obfuscated string constant
    private static String decodeString(int length, int shift, int rotation, String encoded, boolean reverse) {
        int i = sIndex + 125;
        sCounter = i % 128;
        if (i % 2 == 0) {
            int i6 = 52 / 0;
        }
        char[] source = null;
        if (encoded != null) {
            int j = sIndex + 51;
            sCounter = j % 128;
            source = encoded.toCharArray();
            if (j % 2 == 0) {
                Object obj = null;
                obj.hashCode();
            }
        }
        // Each output char is source char + shift - sOffset, e.g. 100 + 303 - 196 = 207.
        char[] decoded = new char[length];
        for (int k = 0; k < length; k++) {
            decoded[k] = (char)(source[k] + shift);
            decoded[k] -= sOffset;
        }
        // Rotates left by rotation places, e.g. length 4 and rotation 1 turn "abcd" into "bcda";
        // rotation must not exceed length.
        if (rotation > 0) {
            i = sCounter + 103;
            sIndex = i % 128;
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            i = length - rotation;
            System.arraycopy(copy, 0, decoded, i, rotation);
            System.arraycopy(copy, rotation, decoded, 0, i);
        }
        // Reversal is applied last, after shifting and rotation.
        if (reverse) {
            char[] reversed = new char[length];
            for (int k = 0; k < length; k++)
                reversed[k] = decoded[length - k - 1];
            return new String(reversed);
        }
        return new String(decoded);
    }

}
