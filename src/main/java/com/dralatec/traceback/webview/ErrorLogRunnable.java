/*
 * Delivers a failed batch result to the batch listener when ThreadPoster runs it.
 * SendResponseHandler creates one for every status outside 200 to 299. safeRun builds a message
 * from two decoded texts, the status and the response body, and passes it with the record to
 * onEventWithTag. The pending-batch callback in EventTracker treats that call as the end of a send
 * attempt.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.SafeRunnable;

final class ErrorLogRunnable extends SafeRunnable {
    private static int intMask;
    private static char charMask = '\ue39c';
    private static int branchCounter;
    private static long longMask;
    private static int branchSeed = 1;
    private SendResponseHandler owner;
    private EventRecord record;
    private int status;
    private String body;

    ErrorLogRunnable(SendResponseHandler owner, EventRecord record, int status, String body) {
        this.owner = owner;
        this.record = record;
        this.status = status;
        this.body = body;
    }

    @Override
    public void safeRun() {
        // The message is ordered as decoded prefix, status, decoded separator, body; for status
        // 500 and body "x" it reads prefix, then 500, then separator, then x.
        owner.outer.listener.onEventWithTag(
                record,
                new StringBuilder().append(
                        decodeMessage('\0', "", "\0\0\0\0", 34854334,
                        "").intern()).append(
                status).append(
                decodeMessage('\ucbe1', "", "\0\0\0\0", -36470214, "").intern()).append(
                body).toString());
        int i = branchCounter + 93;
        branchSeed = i % 128;
        if (i % 2 != 0) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    // Decodes an obfuscated string with a key stream.
    private static String decodeMessage(char seed, String state, String key,
                                        int keyShift, String text) {
        Object source = text;
        int index = 0;
        if (text != null) {
            int i2 = branchCounter + 121;
            branchSeed = i2 % 128;
            source = text.toCharArray();
        }
        char[] chars = (char[]) source;
        char[] keyChars = key != null ? key.toCharArray() : null;
        // The state and key copies are changed in place by KeyStream.advance while the stream
        // runs.
        char[] stateChars = (state != null ? state.toCharArray() : null).clone();
        char[] keyCopy = keyChars.clone();
        // seed is folded into the first state char and keyShift is added to the third key char
        // before the stream starts. The same key string therefore yields a different stream for
        // each pair of values.
        stateChars[0] = (char) (seed ^ stateChars[0]);
        keyCopy[2] += (char) keyShift;
        int length = chars.length;
        char[] out = new char[length];
        int i3 = branchCounter + 119;
        branchSeed = i3 % 128;
        for (; index < length; index++) {
            KeyStream.advance(stateChars, keyCopy, index);
            // Each output char is the input char XORed with state slot (index + 3) % 4 and the
            // three static masks. Index 0 reads slot 3, and index 1 reads slot 0.
            out[index] = (char) (int) (chars[index] ^ stateChars[(index + 3) % 4] ^ longMask ^ intMask ^ charMask);
        }
        return new String(out);
    }
}
