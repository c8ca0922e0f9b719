/*
 * Loads up to limit records under the store prefix on the handler thread and passes them to the
 * callback on the UI thread. A value that fails to parse as JSON is logged and skipped, so fewer
 * than limit may arrive. If safeRun throws outside that per-value catch, onThrowableCaught posts
 * an empty list, so the callback is still called.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** @hide */
final class LoadEntriesTask extends SafeRunnable {

    private EventStore store;
    private int limit;
    /**
     * Package-visible so that DeliverEntriesTask and EmptyEntriesTask can invoke it.
     */
    final EventStore.EntriesCallback cb;

    LoadEntriesTask(EventStore store, int limit, EventStore.EntriesCallback cb) {
        this.store = store;
        this.limit = limit;
        this.cb = cb;
    }

    @Override
    public void safeRun() {

    	final List<SavedRecord> results = new ArrayList<>();


        for (String value : store.mStorage.queryMapWithLimit(store.mPrefix + decryptChars(0, '\u66e2', 1).intern(), limit).values()) {

            try {
                JSONObject obj = new JSONObject(value);
                results.add(new SavedRecord(obj.getJSONObject(decryptChars(1, '\u3a76', 8).intern()), true, obj.getString(decryptChars(9, '\uda0c', 4).intern())));
            }
            catch(Exception e) {
                LogUtils.LogError(store.getLogTag(), decryptChars(13, '\0', 44).intern() + value);
            }
        }

        ThreadPoster.runOnUiThread(new DeliverEntriesTask(this, results));
    }

    @Override
    public void onThrowableCaught(Throwable e) {
        super.onThrowableCaught(e);

        ThreadPoster.runOnUiThread(new EmptyEntriesTask(this));
    }


    private static String decryptChars(final int offset, final char key, final int data) {

    	final char[] text = new char[data];
        for (int counter = 0; counter < data; counter++)
        {
            // Each char is the table entry XOR counter times sKey XOR key, truncated to 16 bits.
            text[counter] = (char)(sTable[offset + counter] ^ counter * sKey ^ key);
        }

        return new String(text);
    }

    private static long sKey = -3999473514280696449L;

	private static char[] sTable = {};

}
