package com.dralatec.traceback.webview;

import com.dralatec.traceback.SafeRunnable;

/**
 * Reports a load that produced no record back to the caller's listener. The error code is -1 when
 * there is no record, and otherwise comes from record.getSource().getCode(). That code is appended
 * to a prefix built by the static decoder, and record and message go to onEventWithTag. The static
 * counter and index fields are shared by all instances and are rewritten on each call. Their
 * parity decides which branch runs.
 */
final class ErrorRunnable extends SafeRunnable {
    private LoadTask loadTask;
    private EventRecord record;
    private EventListener listener;
    private static  int
            counter;
    private static  short[]
            shortKeys;
    private static  int
            index = 1;
    private static  byte[]
            byteKeys = {};
    private static  int
            charBias = -641067908;
    private static int
            intBias1 = 24;
    private static  int
            intBias2 = -1488137735;

    ErrorRunnable(LoadTask task, EventRecord record, EventListener listener) {
        this.loadTask = task;
        this.record = record;
        this.listener = listener;
    }

    @Override
    public final void safeRun() throws Exception {
        // index becomes (counter + 65) mod 128. For example, counter 70 gives 135 % 128 = 7.
        int step = counter + 65;
        int nextIndex = step % 128;
        index = nextIndex;
        int parity = step % 2;
        int errorCode;
        // LoadTask posts this runnable when produce() returned null, so this is the path that
        // normally runs from there.
        if (record == null) {
            errorCode = -1;
        } else {
            int step2 = index + 69;
            int nextCounter = step2 % 128;
            counter = nextCounter;
            if (step2 % 2 == 0) {
                errorCode = record.getSource().getCode();
            } else {
                errorCode = record.getSource().getCode();
                ((ErrorRunnable) null).hashCode();
            }
        }
        // The prefix is interned, so repeated failures share one String instance. The code is then
        // appended as decimal text, so code 404 gives prefix + "404".
        String errorMessage = decrypt((short) 0, -25, (byte) 0, 1488137735, 641067979).intern();
        String msg2 = errorMessage + errorCode;
        listener.onEventWithTag(record, msg2);
    }

    /**
     * Builds a string one char at a time. count is length + intBias1; here -25 + 24 = -1, which
     * means the real length is read from the key table. The first char is start + charBias. Each
     * later char adds (key[cursor] + shift) ^ mask to the previous char while cursor walks
     * backward through the keys.
     */
    private static String decrypt(short shift, int length, byte mask, int offset, int start) {
        StringBuilder builder = new StringBuilder();
        int count = length + intBias1;
        int zero = 0;
        int pos = 1;
        int stored;
        // -1 is the sentinel for reading the length from the key table. stored also adds 1 to the
        // starting cursor further down.
        if (count == -1) {
            stored = 1;
        } else {
            stored = 0;
        }
        if (stored == 1) {
            int step = index + 7;
            int nextCounter = step % 128;
            counter = nextCounter;
            int parity = step % 2;
            // byteKeys is used whenever it is non-null, with shortKeys as the fallback. The table
            // value plus intBias1 is narrowed to byte or short.
            if (byteKeys != null) {
                count = (byte) (byteKeys[intBias2 + offset] + intBias1);
            } else {
                count = (short) (shortKeys[intBias2 + offset] + intBias1);
                int step2 = counter + 39;
                int nextIndex = step2 % 128;
                index = nextIndex;
                int parity2 = step2 % 2;
            }
        }
        if (count > 0) {
            int step = counter + 47;
            int nextIndex = step % 128;
            index = nextIndex;
            int parity = step % 2;
            // cursor starts at the last key of this string's run and moves down by one for each
            // char that is produced.
            int cursor = offset + count - 2 + intBias2 + (stored != 0 ? 1 : zero);
            char c = (char) (start + charBias);
            builder.append(c);
            // pos starts at 1 because the first char was appended before the loop.
            while (pos < count) {
                int nextCursor;
                if (byteKeys != null) {
                    int step2 = counter + 81;
                    int nextIndex2 = step2 % 128;
                    index = nextIndex2;
                    int parity2 = step2 % 2;
                    byte[] keys = byteKeys;
                    nextCursor = cursor - 1;
                    // Each char is a running sum over all earlier keys, and char arithmetic wraps
                    // modulo 65536.
                    c += (byte) (keys[cursor] + shift) ^ mask;
                } else {
                    short[] keys = shortKeys;
                    nextCursor = cursor - 1;
                    c += (short) (keys[cursor] + shift) ^ mask;
                }
                cursor = nextCursor;
                builder.append(c);
                pos++;
                int step3 = index + 49;
                int nextCounter = step3 % 128;
                counter = nextCounter;
                int parity3 = step3 % 2;
            }
        }
        return builder.toString();
    }
}
