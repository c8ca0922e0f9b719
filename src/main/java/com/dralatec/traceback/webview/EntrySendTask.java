/*
 * Saves one record on the store's worker handler, then notifies on the UI thread. safeRun counts
 * the entries under the store prefix and writes the record as JSON under prefix plus id only while
 * that count is at most mLimit. Above the limit nothing is written, but the callback still runs. A
 * JSON failure or an empty key returns early, and the callback is skipped in those cases.
 */
package com.dralatec.traceback.webview;

import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/** @hide */
final class EntrySendTask extends SafeRunnable {

    private EventStore store;
    private SavedRecord entry;
    private Runnable cb;

    EntrySendTask(EventStore store, SavedRecord entry, Runnable cb) {
        this.store = store;
        this.entry = entry;
        this.cb = cb;
    }

    @Override
    public void safeRun() {

    	if (store.mStorage.count(store.mPrefix + decryptString(null, null, 127, "").intern()) <= store.mLimit) {

            String key = store.mPrefix + entry.getId();
            if (!TextUtils.isEmpty(key)) {
				String json = "";
				try {
					json = entry.toJson().toString();
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
                LogUtils.LogDebug(store.getLogTag(), decryptString(null, null, 127, "").intern(), json);
                store.mStorage.putValue(key, json);
            } else {
                LogUtils.LogError(store.getLogTag(), decryptString(null, null, 127, "").intern());
                return;
            }
        }

        // Posted rather than called directly, so the caller's Runnable runs on the UI thread,
        // including when the limit was exceeded.
        if (cb != null) {
            ThreadPoster.runOnUiThread(cb);
        }
    }



    /**
     * Builds a string by walking the chosen input from its last element to its first. Each value
     * is looked up in sTable with offset applied, and sOffset is subtracted from the result.
     * sFlagB selects the byte input, otherwise sFlagA selects the char input, otherwise the int
     * codes are used.
     */
    private static String decryptString(String chars, int[] codes, int offset, String bytes) {
        byte[] data = null;
        if (bytes != null) {
            try {
                // ISO-8859-1 maps each char up to U+00FF to a single byte, so the input keeps one
                // byte per char.
                data = bytes.getBytes("ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                throw EntrySendTask.<RuntimeException>sneakyThrow(e);
            }
        }
        char[] text = chars != null ? chars.toCharArray() : null;
        char[] table = sTable;
        int shift = sOffset;
        if (sFlagB) {
            int length = data.length;
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = (char) (table[data[length - 1 - i] + offset] - shift);
            }
            return new String(result);
        }
        if (sFlagA) {
            int length = text.length;
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = (char) (table[text[length - 1 - i] - offset] - shift);
            }
            return new String(result);
        }
        int length = codes.length;
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (table[codes[length - 1 - i] - offset] - shift);
        }
        return new String(result);
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked exception leaves without a throws
        // clause. The RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }



    private static int sOffset = 166;
    private static boolean sFlagA = true;
    private static boolean sFlagB = true;


    private static char[] sTable = {};


}
