package com.dralatec.traceback.webview;

import com.dralatec.traceback.SafeRunnable;

import java.util.List;

import org.json.JSONObject;

/**
 * Class for storing and managing saved events.
 */
public final class EventStore {

    public interface CountCallback {
        void onCount(int count);
    }

    public interface EntriesCallback {
        void onEntries(List<SavedRecord> entries);
    }

    /**
     * Loads saved entries from the database (using callback)
     *
     * @param limit Limit of entries to return
     * @param cb    Callback will be called with entries.
     */
    public void loadEntries(int limit, EntriesCallback cb) {
        KeevaStore.getHandler().post(new LoadEntriesTask(this, limit, cb));
    }

    /**
     * Counts saved entries (using callback)
     */
    public void count(CountCallback cb) {
        KeevaStore.getHandler().post(new CountEntriesTask(this, cb));

    }

    /**
     * Creates a saved entry from a JSON object
     *
     * @param obj JSON containing saved entry
     * @return A saved entry
     */
    public static SavedRecord entryFromJson(JSONObject obj) {
        return new SavedRecord(obj);
    }

    /**
     * Saves an entry while the store holds no more than its limit of entries,
     * then runs the callback on the UI thread.
     *
     * @param entry Stored entry
     * @param cb    callback to notify when completed
     */
    public void send(SavedRecord entry, Runnable cb) {
        KeevaStore.getHandler().post(new EntrySendTask(this, entry, cb));
    }

    /**
     * Removes an entry from the storage.
     *
     * @param entry Stored entry
     */
    public void store(final SavedRecord entry) {
        KeevaStore.getHandler().post(new SafeRunnable() {
            @Override
            public void safeRun() {
                mStorage.removeKey(mPrefix + entry.getId());
            }
        });
    }

    KeevaStore mStorage;
    private boolean mClosed = false;
    String mKey = "";
    String mPrefix = "";
    int mLimit = 0;

    /**
     * Create a store
     *
     * @param name    Name of the store
     * @param ns      Key prefix of the stored entries
     * @param storage the Keeva database to use
     */
    public EventStore(String name, String ns, KeevaStore storage) {
        this(name, ns, storage, (byte) 0);
    }

    private EventStore(String name, String ns, KeevaStore storage, byte initializing) {
        mPrefix = ns;
        mLimit = 10000;
        mKey = name;
        mStorage = storage;
    }

    /**
     * Tag used when logging for this store.
     */
    String getLogTag() {
        return decryptText(0, '\0', 21).intern() + mKey + decryptText(21, '\0', 1).intern();
    }

    static String decryptText(int offset, char key, int length) {
        char[] text = new char[length];
        for (int index = 0; index < length; index++) {
            text[index] = (char) (sKeyChars[offset + index] ^ index * sKeyValue ^ key);
        }
        return new String(text);
    }

    private static long sKeyValue = -4056214914104778379L;
    private static char[] sKeyChars = {};


}
