package com.dralatec.traceback.webview;

import com.dralatec.traceback.SafeRunnable;

/**
 * Counts the saved entries and delivers the count on the UI thread.
 *
 */
final class CountEntriesTask extends SafeRunnable {

    private EventStore store;

    final EventStore.CountCallback cb;

    CountEntriesTask(EventStore store, EventStore.CountCallback cb) {

        this.store = store;

        this.cb = cb;
    }

    @Override
    public void safeRun() {

        int count = store.mStorage.count(store.mPrefix + decryptLabel("").intern());
        ThreadPoster.runOnUiThread(new DeliverCountTask(this, count));
    }


    private static String decryptLabel(String data) {
        char[] encoded = data != null ? data.toCharArray() : null;
        char[] buffer = CharPermuter.permuteChars(sKey, encoded);
        // the first four chars are the key block, the rest is the text
        for (int i = 4; i < buffer.length; i++) {
            buffer[i] = (char) (buffer[i] ^ buffer[i % 4] ^ (i - 4) * sKey);
        }
        return new String(buffer, 4, buffer.length - 4);
    }


    private static long sKey = 4973155422634037288L;

}
