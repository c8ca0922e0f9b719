/*
 * Returns a string stored in app-private shared preferences, but only if a lookup of a class by
 * name succeeds. The first call runs Class.forName and stores one of two strings built by
 * decryptString in probeResult. The lookup is never repeated, and after a failure the preferences
 * are never read. A non-null value is cached for later calls. A null value leaves cachedValue
 * null, so later calls read the preferences again. The static initializer sets the mask fields
 * before decryptString can run.
 */
package com.dralatec.traceback.webview;

import android.content.Context;

/**
 * Reads a value from shared preferences once a probed class has been
 * found on the classpath, caching the result.
 */
public final class PrefsReader {
    private static String probeResult;
    private static char xorKey;
    private static int xorSeed;
    private static long xorKeyLong;
    private static String cachedValue ;

    static {
        initKeys();
    }

    public static String readSharedValue(Context context) {
        if ((cachedValue) == null) {
            // The class lookup runs at most once per process, whether it succeeds or fails.
            if (probeResult == null) {
                try {
                    Class.forName(decryptString('\0', "", -464960559, "", "").intern());
                    probeResult = decryptString('\u4597', "", 0, "", "").intern();
                } catch (Throwable th) {
                    probeResult = decryptString('\u3274', "", 1565067460, "", "").intern();
                }
            }
            // Preferences are read only when probeResult matches the success string stored at the
            // forName call.
            if (probeResult.equals(decryptString('\u4597', "", 0, "", "").intern())) {
                // A missing key yields null, which is not cached, so the next call repeats this
                // read.
                cachedValue = context.getSharedPreferences(decryptString('\0', "", 0, "", "").intern(), Context.MODE_PRIVATE)
                        .getString(decryptString('\ue788', "", 0, "", "").intern(), null);
            }
        }
        return cachedValue;
    }

    // Decodes an obfuscated string constant.
    private static String decryptString(char charKey, String suffix, int intOffset,String base64Cipher, String base64Key) {
        char[] base64KeyChars = (base64Key != null) ? base64Key.toCharArray() : null;
        char[] base64CipherChars = (base64Cipher != null) ? base64Cipher.toCharArray() : null;
        char[] arrA = ((suffix != null) ? suffix.toCharArray() : null).clone();
        char[] arrB = base64KeyChars.clone();

        arrA[0] ^= charKey;
        arrB[2] += (char) intOffset;

        int n = base64CipherChars.length;
        char[] decrypted = new char[n];

        for (int i = 0; i < n; i++) {
            // Builds its mask the same way as the Logger copy, but from this class's own xorSeed,
            // xorKeyLong and xorKey, so a given set of arguments decodes to different text here.
            CharMixer.mixPair(arrA, arrB, i);
            int mask;
            mask = xorSeed;
            mask ^= (int) xorKeyLong;
            char mixChar = arrA[(i + 3) % 4];
            mask ^= (int) mixChar;
            mask ^= (int) xorKey;

            decrypted[i] = (char) (base64CipherChars[i] ^ mask);
        }

        return new String(decrypted);
    }
    /**
     * Called from the static block, so the fields are set before readSharedValue can call
     * decryptString.
     */
    static void initKeys() {
        xorSeed = 0;
        xorKeyLong = -7871638820784707247L ;
        xorKey = '\0';
    }
}
