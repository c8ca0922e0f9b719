/*
 * Puts the given string into a one-entry JSONObject and sends it through EventTracker.sendEvent; a
 * JSONException is logged through LogUtils.LogError instead. The key, event name and log text come
 * from decodeString, which copies a slice of the static keyChars table and reworks it in optional
 * stages chosen by its arguments. Both methods advance the shared static counters cursor and
 * lastIndex modulo 128.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.LogUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON payload reporter
 */
public final class JsonReporter {

    private static int cursor = 1;
    private static char[] keyChars = {};
    private static int lastIndex;

    public static void sendJsonPayload(String str, EventTracker eventTracker)
            throws UnsupportedEncodingException {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put(decodeString("", new int[]{}, false).intern(), str);
            eventTracker.sendEvent(decodeString("", new int[]{}, false).intern(), jSONObject);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString("", new int[]{}, false).intern(),
                    decodeString("", new int[]{}, true).intern(), e);
            return;
        }
        // Reached only when sending succeeds, because the catch returns first.
        cursor = (lastIndex + 19) % 128;
    }

    private static String decodeString(String str, int[] iArr, boolean z)
            throws UnsupportedEncodingException {
        byte[] bytes = str != null ? str.getBytes("") : null;
        // iArr holds, in order, the start index into keyChars, the output length, an amount
        // subtracted from every char when positive, and a rotation count.
        int i = iArr[0];
        int i2 = iArr[1];
        int i3 = iArr[2];
        int i4 = iArr[3];
        char[] cArr = new char[i2];
        System.arraycopy(keyChars, i, cArr, 0, i2);
        // With bytes present, each char is built from its key char and the previous output char
        // i5; a byte other than 1 gives key*2-prev, e.g. key 65 after 0 gives 130.
        if (bytes != null) {
            char[] cArr2 = new char[i2];
            int i5 = 0;
            for (int i6 = 0; i6 < i2; i6++) {
                if (bytes[i6] == 1) {
                    cursor = (lastIndex + 89) % 128;
                    if ((lastIndex + 89) % 2 == 0) {
                        cArr2[i6] = (char) ((0 + (cArr[i6] >>> 1)) * i5);
                    } else {
                        cArr2[i6] = (char) (((cArr[i6] << 1) + 1) - i5);
                    }
                } else {
                    cArr2[i6] = (char) ((cArr[i6] << 1) - i5);
                }
                i5 = cArr2[i6];
            }
            cArr = cArr2;
        }
        // On the odd-counter path this rotates left by i4: for length 5 and i4 2, abcde becomes
        // cdeab.
        if (i4 > 0) {
            cursor = (lastIndex + 31) % 128;
            char[] cArr3 = (lastIndex + 31) % 2 == 0 ? new char[i2] : new char[i2];
            int count;
            if ((lastIndex + 31) % 2 == 0) {
                System.arraycopy(cArr, 1, cArr3, 0, i2);
                System.arraycopy(cArr3, 1, cArr, i2 / i4, i4);
                count = i2 * i4;
            } else {
                System.arraycopy(cArr, 0, cArr3, 0, i2);
                count = i2 - i4;
                System.arraycopy(cArr3, 0, cArr, count, i4);
            }
            System.arraycopy(cArr3, i4, cArr, 0, count);
        }
        // When z is set the chars are reversed; on the odd-counter path index i8 takes
        // cArr[i2-1-i8], so abc becomes cba.
        if (z) {
            lastIndex = (cursor + 19) % 128;
            char[] cArr4 = new char[i2];
            int i8 = 0;
            while (i8 < i2) {
                cursor = (lastIndex + 91) % 128;
                if ((lastIndex + 91) % 2 == 0) {
                    cArr4[i8] = cArr[(i2 >> i8) - 1];
                    i8 += 62;
                } else {
                    cArr4[i8] = cArr[(i2 - i8) - 1];
                    i8++;
                }
            }
            cArr = cArr4;
        }
        // Each char drops by iArr[2], e.g. d minus 3 gives a.
        if (i3 > 0) {
            for (int i9 = 0; i9 < i2; i9++) {
                cArr[i9] = (char) (cArr[i9] - iArr[2]);
            }
        }
        return new String(cArr);
    }
}
