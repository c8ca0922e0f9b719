/*
 * Sends lists of strings to an EventTracker as a JSON object that holds one array under a single
 * key. sendFilteredList drops values longer than 50 chars, logging each one it drops, and sends
 * only if anything remains. sendStringList sends a non-empty list unchanged. Both catch every
 * exception and log it instead of throwing. Log text and keys come from decryptString, which runs
 * XteaCipher over ints that each pack two chars.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ListReporter {
    /**
     * The limit is inclusive: a 50-char value is kept and a 51-char value is dropped.
     */
    private static final int MAX_STRING_LENGTH = 50;

    /**
     * Each decryptString call works on its own clone of this key.
     */
    private static int[] CIPHER_KEY = {};

    public static void sendFilteredList(List<String> values, EventTracker eventTracker) {
        try {
            List<String> result = new ArrayList<>();
            // A null list or a null element throws here, and the outer catch logs it.
            for (String value : values) {
                if (value.length() <= MAX_STRING_LENGTH) {
                    result.add(value);
                } else {
                    LogUtils.ExtLogError(decryptString(new int[]{}, 23).intern(),
                            decryptString(new int[]{}, 17).intern() + value
                                    + decryptString(new int[]{}, 38).intern());
                }
            }

            final String eventListId = decryptString(new int[]{}, 8).intern();
            // If every value was dropped, no event is sent.
            if ((result.size() > 0)) {
                eventTracker.sendEvent(eventListId, toJsonObject(result));
            }
        } catch (Exception e) {
            Logger.logError(decryptString(new int[]{}, 23).intern(),
                    decryptString(new int[]{}, 18).intern() + values, e, true);
        }
    }

    public static void sendStringList(List<String> values, EventTracker eventTracker) {
        try {
            final String eventListId = decryptString(new int[]{}, 11).intern();
            if (values != null && values.size() > 0) {
                eventTracker.sendEvent(eventListId, toJsonObject(values));
            }
        } catch (Exception e) {
            Logger.logError(decryptString(new int[]{}, 23).intern(),
                    decryptString(new int[]{}, 20).intern() + values, e, true);
        }
    }

    private static JSONObject toJsonObject(List<String> list) {
        JSONObject res = new JSONObject();

        // A null or empty list gives an empty JSON object, though neither sender calls this with
        // one.
        if (list != null && list.size() != 0) {
            JSONArray array = new JSONArray();
            for (String value : list) {
                array.put(value);
            }

            try {
                // If put fails, the error is logged and the object is returned without the array.
                res.put(decryptString(new int[]{}, 4).intern(), array);
            } catch (JSONException e) {
                LogUtils.ExtLogError(decryptString(new int[]{}, 23).intern(),
                        decryptString(new int[]{}, 19).intern() + e.getLocalizedMessage());
            }
        }

        return res;
    }

    // Decodes an obfuscated string stored as packed character pairs, block by block.
    private static String decryptString(int[] data, int length) {
        char[] block = new char[4];
        // Each int holds two chars, high 16 bits first, so 4 ints yield 8 chars. The data length
        // must be even, and length at most twice it, because length trims the padding at the end.
        char[] out = new char[data.length << 1];
        int[] key = CIPHER_KEY.clone();
        for (int i = 0; i < data.length; i += 2) {
            block[0] = (char) (data[i] >> 16);
            block[1] = (char) data[i];
            block[2] = (char) (data[i + 1] >> 16);
            block[3] = (char) data[i + 1];
            // The block is processed in place and read back afterwards.
            XteaCipher.process(block, key, false);
            int position = i << 1;
            out[position] = block[0];
            out[position + 1] = block[1];
            out[position + 2] = block[2];
            out[position + 3] = block[3];
        }
        return new String(out, 0, length);
    }
}
