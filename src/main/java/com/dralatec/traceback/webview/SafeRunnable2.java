/*
 * Runnable base whose final run calls the subclass's safeRun so that no Throwable escapes it; a
 * failure goes to onThrowableCaught, which by default logs it with the concrete class name through
 * Logger and LogUtils, and anything thrown by that handler is discarded.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.LogUtils;

public abstract class SafeRunnable2 implements Runnable {

    private static long key = -6757004678458530083L;

    @Override
    public final void run() {
        try {
            safeRun();
        } catch (Throwable e) {
            try {
                // An overriding handler may itself throw, and run drops that second throwable as
                // well.
                onThrowableCaught(e);
            } catch (Throwable throwable) {
                // ignore the exception
            }
        }
    }

    public void onThrowableCaught(Throwable e) {
        Logger.logErrorDetailed(decodeString("").intern(),
                decodeString("").intern() + this.getClass().getName(),
                decodeString("").intern() + this.getClass().getName() + decodeString("").intern(), e);
        LogUtils.LogError(decodeString("").intern(), decodeString("").intern() + this.getClass().getName());
        LogUtils.LogError(decodeString("").intern(), decodeString("").intern(), e);
    }

    public abstract void safeRun() throws Exception;

    // Decodes an obfuscated string; its first char is the key offset.
    private static String decodeString(String word) {
        char[] charArray = word.toCharArray();
        int keyOffset = charArray[0];
        char[] ret = new char[charArray.length - 1];
        for (int i = 1; i < charArray.length; i++) {
            // Each char after the first is XORed with its index times the first char, then with
            // key.
            ret[i - 1] = (char) ((charArray[i]) ^ ((i * keyOffset) ^ key));
        }
        return new String(ret);
    }
}
