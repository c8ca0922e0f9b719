package com.dralatec.traceback.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

/**
 * Entry point for requests. Each fetch overload wraps its URL, and the optional JSON body, in a
 * Producer and passes it to execute. execute starts a new LoadTask unless init() has set loaded,
 * in which case it only logs an error. storage tracks connectivity so LoadTask can defer work
 * until connected. The tag and log messages come from decrypt over the static table, and the
 * static counter and index pair is rewritten throughout to pick branches.
 */
public final class RequestManager {
    /**
     * Log tag decoded once in the static initializer. LoadTask also logs under it.
     */
    static String tag;

    /**
     * Package-private so LoadTask and CompletionListener can check isConnected and register
     * listeners on it directly.
     */
    NetworkReceiver storage;

    /**
     * Once init() sets this to true, the odd-parity path of execute logs an error instead of
     * starting a LoadTask.
     */
    private boolean loaded = false;
    private Context context;
    /**
     * counter and index are static, so they are shared by every instance and thread. Methods set
     * one to the other plus a constant mod 128, and branch on the parity.
     */
    static int  counter;
    private static  char[]
            table;
    static  int
            index;
    static {
        // initKeys must run before the tag is decoded, because decrypt copies its chars from
        // table.
        index = 1;
        initKeys();

        tag = decrypt(new StringBuilder()
                .toString(),
                new int[]{}, true).intern();
        int counter = RequestManager.counter + 107;
        int nextIndex = counter % 128;
        index = nextIndex;
        int parity = counter % 2;
    }

    public RequestManager(Context context)
    {
        // Keeps the application context rather than the one passed in, so an Activity given here
        // is not retained.
        this.context = context.getApplicationContext();
        storage = (new NetworkReceiver(context.getApplicationContext()));
    }

    /**
     * Returns the same receiver that LoadTask and CompletionListener use.
     */
    public final NetworkReceiver getStorage() {
        int counter = index + 33;
        int length = 0;
        int nextCounter = counter % 128;
        RequestManager.counter = nextCounter;
        int parity = counter % 2;
        NetworkReceiver storage = this.storage;
        int counter2 = index + 117;
        int nextCounter2 = counter2 % 128;
        RequestManager.counter = nextCounter2;
        if (!((counter2 % 2 != 0) ^ true)) {
            Object[] missing = null;
            try {
                length = missing.length;
                return storage;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            return storage;
        }
    }

    /**
     * Unregisters the receiver and sets loaded. After this, execute stops starting LoadTasks.
     */
    public final void init()
    {
        int counter = index + 103;
        int nextCounter = counter % 128;
        RequestManager.counter = nextCounter;
        int parity = counter % 2;
        storage.unregister();
        this.loaded = true;
        int counter2 = index + 23;
        int nextCounter2 = counter2 % 128;
        RequestManager.counter = nextCounter2;
        if (!(counter2 % 2 != 0)) {
            return;
        } else {
            int trap = 88 / 0;
        }
    }

    /**
     * POST overload. A null or empty url is logged and dropped, and the listener gets no callback.
     */
    @TargetApi(3)
    public final void fetch(final String url, final JSONObject json, EventListener listener)
    {
        int counter = RequestManager.counter + 77;
        int nextIndex = counter % 128;
        index = nextIndex;
        int parity = counter % 2;
        // The Producer captures url and json. HttpClient.post runs only when LoadTask calls
        // produce(), which can be after a deferred reconnect.
        if (!TextUtils.isEmpty(url)) {
            execute(listener, new Producer()
            {
                @Override
                public final EventRecord produce()
                {
                    return HttpClient.post(json, url);
                }
            });
            return;
        }
        int counter2 = RequestManager.counter + 13;
        int nextIndex2 = counter2 % 128;
        index = nextIndex2;
        int parity2 = counter2 % 2;
        // The rejected url shows up only in the log.
        LogUtils.LogError(tag,
                decrypt(new StringBuilder()
                        .toString(),
                        new int[]{}, false).intern());
        int counter3 = index + 123;
        int nextCounter = counter3 % 128;
        RequestManager.counter = nextCounter;
        int parity3 = counter3 % 2;
    }

    /**
     * Same contract as the POST overload, but the Producer calls HttpClient.get(url).
     */
    @TargetApi(3)
    public final void fetch(final String url, EventListener listener) {
        if (TextUtils.isEmpty(url)) {
            int counter = RequestManager.counter + 117;
            int nextIndex = counter % 128;
            index = nextIndex;
            int parity = counter % 2;
            LogUtils.LogError(tag,
                    decrypt(new StringBuilder()
                            .toString(),
                            new int[]{}, false).intern());
            return;
        }
        execute(listener, new Producer() {
            @Override
            public EventRecord produce() {
                return HttpClient.get(url);
            }
        });
        int counter2 = index + 125;
        int nextCounter = counter2 % 128;
        RequestManager.counter = nextCounter;
        if (counter2 % 2 != 0) {
            ((RequestManager) null).hashCode();
        }
    }

    /**
     * Package-private so CompletionListener can resubmit after a reconnect. Each call builds a
     * fresh LoadTask, because an AsyncTask instance can execute only once.
     */
    final void execute(EventListener listener, Producer producer)
    {
        int counter = RequestManager.counter + 11;
        int nextIndex = counter % 128;
        index = nextIndex;
        boolean odd = (counter % 2 != 0);
        boolean loaded;
        // The parity of counter + 11 picks the branch. For example, counter 4 gives 15, which is
        // odd, so loaded is read directly.
        if (odd) {
            loaded = this.loaded;
            int notLoaded = (loaded ? 0 : 1);
            // notLoaded != 1 means loaded is true, so the request is not started and the listener
            // never hears back.
            if (notLoaded != 1) {
                int counter2 = index + 19;
                int nextCounter = counter2 % 128;
                RequestManager.counter = nextCounter;
                String s;
                if ((counter2 % 2 != 0)) {
                    s = tag;
                }
                else {
                    s = tag;
                }
                // The parity of counter2 is passed on as the reverse flag.
                String message = decrypt(new StringBuilder()
                        .toString(),
                        new int[]{},
                        counter2 % 2 != 0);
                LogUtils.LogError(s, message.intern());
            }
            else {
                NetworkUtils.executeTask(new LoadTask(this), listener, producer);
            }
        }
        else {
            boolean loaded2 = this.loaded;
            int notLoaded2;
            try {
                int trap = 79 / 0;
                notLoaded2 = loaded2 ? 0 : 1;
            } catch (Throwable th) {
                throw th;
            }
            if (notLoaded2 != 1) {
                int counter2 = index + 19;
                int nextCounter = counter2 % 128;
                RequestManager.counter = nextCounter;
                String s;
                if (!(counter2 % 2 != 0)) {
                    s = tag;
                }
                else {
                    s = tag;
                }
                String message = decrypt(new StringBuilder()
                        .toString(),
                        new int[]{},
                        counter2 % 2 != 0);
                LogUtils.LogError(s, message.intern());
            }
            else {
                NetworkUtils.executeTask(new LoadTask(this), listener, producer);
            }
        }
    }

    /**
     * Decodes a slice of table. params holds offset, length, shift and rotation, so it needs at
     * least four entries. When str is non-null, its bytes choose a running-difference formula for
     * each position. The chars are then rotated left, optionally reversed, and finally lowered by
     * shift.
     */
    private static String decrypt(String str, int[] params, boolean reverse)
    {
        try
        {
            byte[] bytes = str != null ? str.getBytes("") : null;
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] source = new char[length];
            System.arraycopy(table, offset, source, 0, length);
            char[] chars;
            if (bytes != null)
            {
                chars = new char[length];
                char c = '\000';
                for (int pos = 0; pos < length; pos++)
                {
                    // A byte of 1 selects a +1 variant. Any other byte gives 2*source[pos] minus
                    // the previous output char, which starts at 0. For example, source 50 after
                    // output 30 gives 70.
                    if (bytes[pos] == 1) {
                        int step = counter + 105;
                        int nextIndex = step % 128;
                        index = nextIndex;
                        if (step % 2 == 0) {
                            chars[pos] = ((char)(source[pos] % 1 >> 0 << c));
                        } else {
                            chars[pos] = ((char)((source[pos] << '\001') + 1 - c));
                        }
                    } else {
                        chars[pos] = ((char)((source[pos] << '\001') - c));
                    }
                    // c carries each output char forward, so every position depends on the one
                    // before it.
                    c = chars[pos];
                }
                int step = counter + 21;
                int nextIndex = step % 128;
                index = nextIndex;
            }
            else
            {
                chars = source;
            }
            // Left rotation: copy[rotation..] moves to the front and copy[0..rotation) to the end.
            // For example, "abcde" with rotation 2 becomes "cdeab".
            if (rotation > 0)
            {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                int split = length - rotation;
                System.arraycopy(copy, 0, chars, split, rotation);
                System.arraycopy(copy, rotation, chars, 0, split);
            }
            // Reversal reads reversed[pos] from chars[length - pos - 1].
            if (reverse)
            {
                int step = counter + 71;
                int nextIndex = step % 128;
                index = nextIndex;
                int parity = step % 2;
                char[] reversed = new char[length];
                int pos = 0;
                while (pos < length)
                {
                    int step2 = index + 93;
                    int nextCounter = step2 % 128;
                    counter = nextCounter;
                    if (step2 % 2 == 0)
                    {
                        reversed[pos] = chars[length - pos - 1];
                        pos++;
                        continue;
                    }
                    reversed[pos] = chars[(length >> pos) / 0];
                    pos = pos + 124;
                }
                int step3 = index + 97;
                int nextCounter = step3 % 128;
                counter = nextCounter;
                int parity2 = step3 % 2;
                chars = reversed;
            }
            // shift is applied only when it is positive, and params[2] holds the same value.
            if (shift > 0) {
                for (int pos = 0; pos < length; pos++) {
                    chars[pos] = ((char)(chars[pos] - params[2]));
                }
            }
            return new String(chars);
        }
        catch (Throwable thrown)
        {
            // Any exception, including checked ones from getBytes, propagates as-is without being
            // wrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Fills the table that decrypt slices. The static initializer calls it before the tag is
     * decoded.
     */
    static void initKeys() {
        table = new char[]{
        };
    }

    /**
     * The cast to T erases to Throwable, so the original exception is thrown unchanged without a
     * checked declaration. The return type only lets callers write throw rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * Supplies the EventRecord for one request. LoadTask calls produce() on its background thread
     * and reports a null result through ErrorRunnable.
     */
    interface Producer {
        EventRecord produce();
    }
}
