/*
 * Runs on the tracker's handler thread and tries one batch send through runSendPending. Any
 * throwable from that attempt is logged with two texts that decodeString0 rebuilds with
 * CharPairCipher. The started flag is then cleared through finishSending, so a failed attempt does
 * not block later sends.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

final class RetryRunnable extends SafeRunnable {
    private static int branchSeed = 1;
    private static int branchCounter;
    private static char secondKey = '\ua8be';
    private static char thirdKey = '\uc295';
    private static char firstKey = '\u66c4';
    private static char fourthKey = '\u13c3';
    private RetryCallback owner;

    RetryRunnable(RetryCallback owner) {
        this.owner = owner;
    }

    @Override
    public void safeRun() {
        int i = branchSeed + 47;
        branchCounter = i % 128;
        try {
            if (i % 2 == 0) {
                EventTracker.runSendPending(owner.outer);
                return;
            }
            EventTracker.runSendPending(owner.outer);
            int length = ((Object[]) null).length;
        } catch (Throwable e) {
            LogUtils.LogError(
                    decodeString0("").intern(),
                    decodeString0("").intern(), e);
            // sendPendingEvents sets started before its asynchronous read. Without this call, a
            // throw would leave started true and make every later attempt return early.
            EventTracker.finishSending(owner.outer);
        }
    }

    // Decodes an obfuscated string pair by pair.
    private static String decodeString0(String text) {
        Object source = text;
        int i = branchSeed + 63;
        branchCounter = i % 128;
        boolean hasText;
        if (i % 2 == 0) {
            hasText = text != null;
        } else {
            int length = ((Object[]) null).length;
            hasText = text != null;
        }
        if (hasText) {
            int i1 = branchCounter + 123;
            branchSeed = i1 % 128;
            source = text.toCharArray();
        }
        char[] chars = (char[]) source;
        char[] out = new char[chars.length];
        char[] pair = new char[2];
        // Pairs of chars go through CharPairCipher with the four static keys, so the input length
        // must be even.
        for (int index = 0; index < chars.length; index += 2) {
            pair[0] = chars[index];
            int next = index + 1;
            pair[1] = chars[next];
            CharPairCipher.decode(pair, firstKey, secondKey, thirdKey, fourthKey);
            out[index] = pair[0];
            out[next] = pair[1];
        }
        // The first decoded char gives the result length, and the returned text starts just after
        // it.
        char count = out[0];
        return new String(out, 1, count);
    }
}
