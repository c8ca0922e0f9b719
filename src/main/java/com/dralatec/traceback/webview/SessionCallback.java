/*
 * Forwards the application-count JSON to EventTracker.sendEvent under a name that decodeString
 * rebuilds from the static alphabet and charShift (79). The tracker uses this class for quick
 * reports and for the first foreground return after a flush, or after a construction without the
 * greeting flag. decodeString chooses the byte, char or code source in that fixed order, depending
 * on the two flags.
 */
package com.dralatec.traceback.webview;

import org.json.JSONObject;

final class SessionCallback implements EventTracker.Callback {
    private static int branchCounter;
    private static int charShift = 79;
    private static int branchSeed = 1;
    private static char[] alphabet = {};
    private static boolean decodeChars = true;
    private static boolean decodeBytes = true;
    private EventTracker tracker;

    SessionCallback(EventTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onResult(JSONObject json) {
        int i = branchCounter + 77;
        branchSeed = i % 128;
        EventTracker target;
        int k;
        if (i % 2 == 0) {
            target = tracker;
            k = 98;
        } else {
            target = tracker;
            k = 127;
        }
        target.sendEvent(decodeString(k, null, null, "").intern(), json);
        int i2 = branchCounter + 87;
        branchSeed = i2 % 128;
        if (i2 % 2 != 0) {
            return;
        }
        int b = 94 / 0;
    }

    // Decodes an obfuscated string through the alphabet table.
    private static String decodeString(int offset, int[] codes, String text, String byteText) {
        try {
            Object source = text;
            byte[] bytes = byteText != null ? byteText.getBytes("ISO-8859-1") : null;
            int index = 0;
            if (text != null) {
                int i2 = branchSeed + 9;
                branchCounter = i2 % 128;
                source = text.toCharArray();
            }
            char[] chars = (char[]) source;
            char[] table = alphabet;
            int shift = charShift;
            if (decodeBytes) {
                int i3 = branchSeed + 49;
                branchCounter = i3 % 128;
                int length = bytes.length;
                char[] out = new char[length];
                int i5 = branchCounter + 107;
                branchSeed = i5 % 128;
                for (; index < length; index++) {
                    // Input is read back to front. A byte b at the mirrored position selects
                    // table[b + offset] and has charShift subtracted, so a table entry of 200
                    // yields char 121.
                    out[index] = (char) (table[bytes[length - 1 - index] + offset] - shift);
                }
                return new String(out);
            }
            if (decodeChars) {
                int length = chars.length;
                char[] out = new char[length];
                for (int position = 0; position < length; position++) {
                    // The char path subtracts offset instead of adding it.
                    out[position] = (char) (table[chars[length - 1 - position] - offset] - shift);
                }
                return new String(out);
            }
            // Reached only when both flags are false, and codes must then be non-null.
            int length = codes.length;
            char[] out = new char[length];
            int position = 0;
            while (position < length) {
                int i4 = branchSeed + 13;
                branchCounter = i4 % 128;
                out[position] = (char) (table[codes[length - 1 - position] - offset] - shift);
                position++;
                int i6 = branchSeed + 47;
                branchCounter = i6 % 128;
            }
            return new String(out);
        } catch (Throwable thrown) {
            // Checked exceptions such as UnsupportedEncodingException are rethrown unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The erased cast lets a checked throwable leave without a throws clause, and callers write
     * throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
