/*
 * Forwards a JSON result to EventTracker.sendEvent under an event name that decodeString rebuilds
 * from the static alphabet table. The tracker pairs this class with AppListCallback in flush and
 * reportInstalledAppsFull, so the installed-application count is sent as a tracked event.
 * decodeString picks its source in a fixed order: the ISO-8859-1 bytes of byteText while
 * decodeBytes is set, otherwise the chars of text while decodeChars is set, otherwise the codes
 * array. Each source is read back to front.
 */
package com.dralatec.traceback.webview;

import org.json.JSONObject;

final class CollectCallback implements EventTracker.Callback {
    private static int branchCounter;
    private static int charShift = 69;
    private static int branchSeed = 1;
    private static char[] alphabet = {};
    private static boolean decodeChars = true;
    private static boolean decodeBytes = true;
    private EventTracker tracker;

    CollectCallback(EventTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onResult(JSONObject json) {
        int i = branchSeed + 61;
        branchCounter = i % 128;
        // The offset 127 is added to every byte before the table lookup, so the decoded name
        // depends on this constant as well as on the input.
        tracker.sendEvent(decodeString(127, null, null, "").intern(), json);
        int i2 = branchSeed + 39;
        branchCounter = i2 % 128;
    }

    // Decodes an obfuscated string through the alphabet table.
    private static String decodeString(int offset, int[] codes, String text, String byteText) {
        try {
            Object source = text;
            // ISO-8859-1 turns each char below 256 into exactly one byte, so the byte count equals
            // the string length.
            byte[] bytes = byteText != null ? byteText.getBytes("ISO-8859-1") : null;
            int index = 0;
            if (text != null) {
                int i2 = branchSeed + 61;
                branchCounter = i2 % 128;
                if (i2 % 2 == 0) {
                    source = text.toCharArray();
                } else {
                    source = text.toCharArray();
                    int b = 95 / 0;
                }
            }
            char[] chars = (char[]) source;
            char[] table = alphabet;
            int shift = charShift;
            // The byte path wins whenever decodeBytes is true; the char and code paths run only
            // when it is false.
            if (decodeBytes) {
                int i3 = branchCounter + 87;
                branchSeed = i3 % 128;
                char[] out;
                int length;
                int position;
                if (i3 % 2 == 0) {
                    length = bytes.length;
                    out = new char[length];
                    position = 1;
                } else {
                    length = bytes.length;
                    out = new char[length];
                    position = 0;
                }
                for (; position < length; position++) {
                    // Output slot p reads the input at the mirrored index length-1-p, so the text
                    // is reversed while it is mapped. For bytes {a, b, c}, out[0] is the table
                    // entry at c + offset minus charShift (69).
                    out[position] = (char) (table[bytes[length - 1 - position] + offset] - shift);
                }
                return new String(out);
            }
            if (decodeChars) {
                int i3 = branchSeed + 45;
                branchCounter = i3 % 128;
                int length = chars.length;
                char[] out = new char[length];
                while (index < length) {
                    // Here offset is subtracted rather than added, so the same offset maps chars
                    // and bytes to different table slots.
                    out[index] = (char) (table[chars[length - 1 - index] - offset] - shift);
                    index++;
                    int i5 = branchSeed + 57;
                    branchCounter = i5 % 128;
                }
                return new String(out);
            }
            // This path is reached only when both flags are false, and codes must then be
            // non-null.
            int length = codes.length;
            char[] out = new char[length];
            for (int position = 0; position < length; position++) {
                out[position] = (char) (table[codes[length - 1 - position] - offset] - shift);
            }
            return new String(out);
        } catch (Throwable thrown) {
            // Any throwable, including the checked UnsupportedEncodingException that getBytes may
            // throw, is rethrown as it is, without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast to T is erased at runtime, so a checked throwable escapes a method that declares no
     * throws clause for it. The RuntimeException return type lets callers write throw
     * sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
