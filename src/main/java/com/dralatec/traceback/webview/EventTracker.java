/*
 * Records analytics events and delivers them in batches. sendEvent checks the deny list, and
 * EventDispatcher2 builds the event JSON; EventCallback then stores it, notifies listeners and
 * reschedules sending. scheduleSend reads the stored count, and RetryCallback posts a
 * RetryRunnable on a private HandlerThread. The post has no delay when an immediate send is asked
 * for or the batch is full, and otherwise waits for getSendDelay. sendPendingEvents reads up to
 * one batch, orders it by PriorityEntry, deletes disabled entries and hands the rest to
 * postPending, which sends them as one array. The started flag keeps one batch in flight until
 * finishSending clears it.
 */
package com.dralatec.traceback.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main event tracking class.
 */
public final class EventTracker {
    static int branchCounter;
    static int branchSeed = 1;
    private static char[] stringTable = {};
    private static long stringKey = 9060554818279400664L;
    private Context context;
    private EventDispatcher2 eventRequester;
    private PackageQuery appScanner;
    EventStore requestSender;
    RequestManager lifecycleMonitor;
    private TracebackConfig config;
    Handler handler;
    /**
     * These listeners hear about each stored event. storeAndNotify copies the list under the
     * tracker lock, so a listener added later does not join a notification that is already queued.
     */
    List<EventListener2> pendingEvents = new ArrayList<EventListener2>();
    /**
     * These callbacks run on the UI thread each time the endpoint answers 403, and they stay
     * registered afterwards.
     */
    List<KeyValueStore.Callback2> pendingEntries = new ArrayList<KeyValueStore.Callback2>();
    /**
     * This is read before the constructor body installs CrashHandler, so it holds the previously
     * active handler, which CrashHandler forwards every crash to.
     */
    Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    ClockSync eventFilter;
    StringDecoder3 endpointResolver;
    /**
     * start sets this and stop clears it; while it is false, sendPendingEvents does nothing and
     * events keep accumulating in the store.
     */
    private boolean running;
    /**
     * True while a batch read or send is in flight. finishSending clears it on success, failure or
     * exception, so a new batch begins only after the previous one ends.
     */
    private boolean started;
    /**
     * When true, the next return to the foreground sends the application count through
     * SessionCallback. It is set at construction unless sendGreeting is true, and by every flush;
     * each foreground return clears it.
     */
    private boolean flushPending;
    private ConnectionListener foregroundListener;

    public EventTracker(Context context, SessionState session,
                        StringDecoder3 resolver, boolean sendGreeting) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        endpointResolver = resolver;

        this.context = context;

        appScanner = new PackageQuery(context);
        KeyValueStore store = new KeyValueStore(
                context, decodeString(25 , '\u10a9',0).intern(), decodeString(24 , '\0',25).intern());
        requestSender = new EventStore(
                decodeString(8 , '\u1ee7',49).intern(), decodeString(6 , '\0',57).intern(), store);

        // the stored counter is increased on every construction
        String tid = store.getString(
                decodeString(10 , '\u7181',305).intern());
        int count;
        // An empty or missing value starts the count at 1; otherwise the stored number is parsed
        // and increased, so the third construction stores 3. A non-numeric stored value makes
        // parseInt throw out of the constructor.
        if (!TextUtils.isEmpty(tid)) {
            count = Integer.parseInt(tid) + 1;
        } else {
            count = 1;
        }
        store.putValue(
                decodeString(10 , '\u7181',305).intern(), String.valueOf(count));

        // The session key is created once as a random UUID, and because it is persisted it is
        // reused by every later construction.
        String sessionKey = store.getString(decodeString(16 , '\u893f',315).intern());
        if (TextUtils.isEmpty(sessionKey)) {
            sessionKey = UUID.randomUUID().toString();
            store.putValue(
                    decodeString(16 , '\u893f',315).intern(), sessionKey);
        }

        eventRequester = new EventDispatcher2(
                context, session, count, sessionKey);
        lifecycleMonitor = new RequestManager(context);
        // Tracking stays paused until start is called, even though scheduleSend below already
        // queues a check.
        running = false;

        config = new TracebackConfig();

        // RetryRunnable runs on this thread's looper, so batch reads and sends start off the
        // caller's thread.
        HandlerThread handlerThread = new HandlerThread(decodeString(14 , '\0',63).intern());
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        handler = new Handler(looper);
        eventFilter = new ClockSync(context, count);

        // Without the greeting flag, the first return to the foreground will send the application
        // count.
        flushPending = !sendGreeting ? true : false;
        // The count is read at once, but because running is still false the RetryRunnable it posts
        // finds nothing to send.
        scheduleSend(true);

        final EventTracker tracker = this;
        // Every state change reported by the request manager's storage triggers scheduleSend; stop
        // unregisters this listener.
        foregroundListener = new ConnectionListener() {
            @Override
            public void onStateChanged() {
                onConnectionChanged(tracker);
            }
        };
        lifecycleMonitor.getStorage().addConnectionListener(foregroundListener);
        // Going to the background flushes. Coming back sends the application count once, but only
        // if flushPending is set.
        ActivityTracker.getInstance().addListener(new ActivityCallback() {
            @Override
            public void onAppSentToBackground(Activity activity) {
                tracker.flush();
            }

            @Override
            public void onAppReturnedToForeground(Activity activity) {
                onReturnedToForeground(tracker);
            }
        });
    }

    /**
     * Static accessors like this one let the separate callback and runnable classes read the
     * tracker's private fields and call its methods.
     */
    static EventDispatcher2 getEventRequester(EventTracker tracker) {
        int i = branchCounter + 23;
        branchSeed = i % 128;
        EventDispatcher2 requester = tracker.eventRequester;
        int i2 = branchSeed + 5;
        branchCounter = i2 % 128;
        return requester;
    }

    /**
     * Clears started so the next sendPendingEvents can fetch a new batch. Every path that ends a
     * send attempt calls this method.
     */
    static void finishSending(EventTracker tracker) {
        int i = branchCounter + 77;
        branchSeed = i % 128;
        if (i % 2 != 0) {
            tracker.setStarted(false);
        } else {
            tracker.setStarted(false);
        }
        int i1 = branchCounter + 113;
        branchSeed = i1 % 128;
    }

    static ClockSync getEventFilter(EventTracker tracker) {
        int i = branchSeed + 109;
        branchCounter = i % 128;
        ClockSync filter = tracker.eventFilter;
        int i2 = branchCounter + 83;
        branchSeed = i2 % 128;
        return filter;
    }

    static RequestManager getLifecycleMonitor(EventTracker tracker) {
        int i = branchCounter + 71;
        branchSeed = i % 128;
        RequestManager monitor = tracker.lifecycleMonitor;
        int i2 = branchSeed + 53;
        branchCounter = i2 % 128;
        if (i2 % 2 != 0) {
            int b = 18 / 0;
        }
        return monitor;
    }

    static Thread.UncaughtExceptionHandler getDefaultHandler(EventTracker tracker) {
        int i = branchSeed + 87;
        branchCounter = i % 128;
        Thread.UncaughtExceptionHandler previous = tracker.defaultHandler;
        int i2 = branchSeed + 3;
        branchCounter = i2 % 128;
        if (i2 % 2 == 0) {
            return previous;
        }
        ((EventTracker) null).superHashCode();
        return previous;
    }

    static StringDecoder3 getEndpointResolver(EventTracker tracker) {
        int i = branchSeed + 19;
        branchCounter = i % 128;
        StringDecoder3 resolver = tracker.endpointResolver;
        int i2 = branchCounter + 121;
        branchSeed = i2 % 128;
        if (i2 % 2 != 0) {
            return resolver;
        }
        int length = ((Object[]) null).length;
        return resolver;
    }

    static List<KeyValueStore.Callback2> getPendingEntries(EventTracker tracker) {
        int i = branchCounter + 55;
        branchSeed = i % 128;
        List<KeyValueStore.Callback2> entries = tracker.pendingEntries;
        int i2 = branchSeed + 93;
        branchCounter = i2 % 128;
        if (i2 % 2 == 0) {
            return entries;
        }
        ((EventTracker) null).superHashCode();
        return entries;
    }

    static void rescheduleSend(EventTracker tracker) {
        int i = branchSeed + 107;
        branchCounter = i % 128;
        if (i % 2 != 0) {
            tracker.scheduleSend(true);
        } else {
            tracker.scheduleSend(false);
        }
        int i3 = branchCounter + 107;
        branchSeed = i3 % 128;
        if (i3 % 2 != 0) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    static EventStore getRequestSender(EventTracker tracker) {
        int i = branchCounter + 67;
        branchSeed = i % 128;
        EventStore sender = tracker.requestSender;
        int i2 = branchCounter + 27;
        branchSeed = i2 % 128;
        if (i2 % 2 != 0) {
            return sender;
        }
        ((EventTracker) null).superHashCode();
        return sender;
    }

    static void runSendPending(EventTracker tracker) {
        int i = branchSeed + 91;
        branchCounter = i % 128;
        tracker.sendPendingEvents();
        int i2 = branchCounter + 55;
        branchSeed = i2 % 128;
    }

    static Handler getHandler(EventTracker tracker) {
        int i = branchSeed + 51;
        branchCounter = i % 128;
        Handler current = tracker.handler;
        int i2 = branchCounter + 103;
        branchSeed = i2 % 128;
        return current;
    }

    /**
     * The new config applies to later reads at once. With applyNow, ClockSync also reloads its
     * offsets from it on the UI thread.
     */
    public synchronized void setConfig(final TracebackConfig config, boolean applyNow) {
        int i = branchCounter + 115;
        branchSeed = i % 128;
        if (i % 2 != 0) {
            this.config = config;
            if (!applyNow) {
                return;
            }
        } else {
            this.config = config;
            int b = 20 / 0;
            if (!applyNow) {
                return;
            }
        }

        final EventTracker tracker = this;

        ThreadPoster.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                getEventFilter(tracker).loadOffsets(config);
            }
        });
        int i1 = branchCounter + 15;
        branchSeed = i1 % 128;
    }

    /**
     * Stops event tracking.
     */
    public synchronized void stop() {
        int i = branchSeed + 23;
        branchCounter = i % 128;
        // Queued handler posts are dropped so that no pending send runs after stopping. The
        // connection listener is detached, but the activity listener stays registered.
        running = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        lifecycleMonitor.stop();
        if (foregroundListener != null) {
            lifecycleMonitor.getStorage().removeConnectionListener(foregroundListener);
            int i2 = branchCounter + 17;
            branchSeed = i2 % 128;
        }
    }

    /**
     * Starts event tracking and schedules sending of pending events.
     */
    public synchronized void start() {
        int i = branchSeed + 49;
        branchCounter = i % 128;
        // scheduleSend(true) posts with no delay, so events stored while tracking was stopped go
        // out right away.
        running = true;
        scheduleSend(true);
        int i2 = branchCounter + 99;
        branchSeed = i2 % 128;
        if (i2 % 2 != 0) {
            return;
        }
        ((EventTracker) null).superHashCode();
    }

    /**
     * Adds a listener that gets notified about generated events.
     *
     * @param listener The listener to notify.
     */
    public synchronized void addListener(EventListener2 listener) {
        int i = branchSeed + 91;
        branchCounter = i % 128;
        pendingEvents.add(listener);
        int i2 = branchSeed + 111;
        branchCounter = i2 % 128;
    }

    /**
     * Entries added here are not removed by this class, so each one runs again on every later 403
     * response.
     */
    public synchronized void addPendingEntry(KeyValueStore.Callback2 entry) {
        int i = branchCounter + 83;
        branchSeed = i % 128;
        if (i % 2 == 0) {
            pendingEntries.add(entry);
            int b = 83 / 0;
        } else {
            pendingEntries.add(entry);
        }
        int i1 = branchSeed + 29;
        branchCounter = i1 % 128;
    }

    /**
     * Counts the installed applications and sends the count through CollectCallback.
     */
    public void reportInstalledAppsFull() {
        Callback pendingCallback = new CollectCallback(this);
        appScanner.loadInstalledApplications(new AppListCallback(this, pendingCallback));
        int i = branchSeed + 65;
        branchCounter = i % 128;
        if (i % 2 == 0) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    /**
     * Counts the installed applications and hands the count to SessionCallback instead of
     * CollectCallback.
     */
    public void reportInstalledAppsQuick() {
        Callback pendingCallback = new SessionCallback(this);
        appScanner.loadInstalledApplications(new AppListCallback(this, pendingCallback));
        int i = branchCounter + 15;
        branchSeed = i % 128;
    }

    public void flush() {
        try {
            // This is set first, so the next foreground return sends the count even if the lines
            // below throw.
            flushPending = true;
            Callback pendingCallback = new CollectCallback(this);
            appScanner.loadInstalledApplications(
                    new AppListCallback(this, pendingCallback));

            // Drops any delayed send and queues an immediate one. Holding the lock keeps other
            // synchronized tracker methods from running between the two steps.
            synchronized (this) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                scheduleSend(true);
            }

        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so callers such as the activity callback and
            // CrashHandler continue.
            Logger.logError(
                    decodeString(16 , '\ufed5',77).intern(),
                    decodeString(26 , '\0',93).intern(),
                    e, false);
        }
    }

    /**
     * Writes three fields and then a fourth only when transid is non-empty. After that,
     * JsonHelper.merge adds the keys of custom.
     */
    public static JSONObject buildEventJson(String event, String clientRef, String tag, String transid, JSONObject custom) {
        JSONObject ret = new JSONObject();
        try {
            ret.put(
                    decodeString(5 , '\u0ce9',119).intern(), event);
            ret.put(
                    decodeString(5 , '\u2169',124).intern(), clientRef);
            ret.put(
                    decodeString(6 , '\ue57e',129).intern(), tag);
            if (!TextUtils.isEmpty(transid)) {
                ret.put(
                        decodeString(5 , '&',135).intern(), transid);
            }
            if (custom != null) {
                int i = branchCounter + 33;
                branchSeed = i % 128;
                JsonHelper.merge(ret, custom);
            }
        } catch (JSONException e) {
            // On a JSON error the partly filled object is returned, not null.
            LogUtils.LogError(
                    decodeString(16 , '\ufed5',77).intern(),
                    decodeString(26 , '\u66f8',140).intern(), e);
            return ret;
        }
        int i1 = branchSeed + 111;
        branchCounter = i1 % 128;
        return ret;
    }

    /**
     * Same as sendEventWithExtras with no extra object.
     */
    public void sendEvent(String event, JSONObject custom) {
        int i = branchCounter + 109;
        branchSeed = i % 128;
        sendEventWithExtras(event, custom, null);
        int i2 = branchSeed + 61;
        branchCounter = i2 % 128;
    }

    public void sendEventWithExtras(String event, JSONObject custom, JSONObject extra) {
        LogUtils.LogDebug(
                decodeString(16 , '\ufed5',77).intern(),
                new StringBuilder().append(
                        decodeString(22 , '\0',166).intern()).append(
                event).append(
                decodeString(17 , '\0',188).intern()).toString(), custom);
        try {
            // Events on the config deny list are only logged and are never stored or sent.
            if (!getConfig().getDenyList().contains(event)) {
                LogUtils.LogDebug(
                        decodeString(16 , '\ufed5',77).intern(),
                        new StringBuilder().append(
                                decodeString(32 , '\u5061',255).intern()).append(
                                event).toString());
                // The dispatcher builds the event JSON and calls EventCallback, which stores it
                // and reschedules sending.
                eventRequester.dispatchEvent(
                        event, custom, extra,
                        lifecycleMonitor.getStorage().getSessionKey(),
                        new EventCallback(this));
                return;
            }
            LogUtils.LogDebug(
                    decodeString(16 , '\ufed5',77).intern(),
                    new StringBuilder().append(
                            decodeString(29 , '\ubcfb',205).intern()).append(
                    event).append(
                    decodeString(21 , '\u15a3',234).intern()).toString());
        } catch (Exception e) {
            // Exceptions from the config or the dispatcher are logged and not rethrown.
            Logger.logError(
                    decodeString(16 , '\ufed5',77).intern(),
                    decodeString(18 , '\0',287).intern(), e, false);
            return;
        }
        int i = branchSeed + 17;
        branchCounter = i % 128;
    }

    private synchronized boolean isStarted() {
        int i = branchSeed + 49;
        branchCounter = i % 128;
        boolean retVal = started;
        int i2 = branchCounter + 17;
        branchSeed = i2 % 128;
        return retVal;
    }

    synchronized void setStarted(boolean started) {
        int i = branchCounter + 97;
        branchSeed = i % 128;
        this.started = started;
        int i2 = branchCounter + 75;
        branchSeed = i2 % 128;
    }

    synchronized TracebackConfig getConfig() {
        int i = branchSeed + 79;
        branchCounter = i % 128;
        TracebackConfig retVal;
        if (i % 2 != 0) {
            retVal = config;
            int b = 42 / 0;
        } else {
            retVal = config;
        }
        return retVal;
    }

    private synchronized boolean isRunning() {
        int i = branchCounter + 65;
        branchSeed = i % 128;
        boolean retVal;
        if (i % 2 == 0) {
            retVal = running;
            int b = 25 / 0;
        } else {
            retVal = running;
        }
        return retVal;
    }

    /**
     * The count arrives asynchronously; RetryCallback decides the delay from the count and from
     * immediate.
     */
    private synchronized void scheduleSend(boolean immediate) {
        requestSender.getCount(new RetryCallback(this, immediate));
        int i = branchCounter + 55;
        branchSeed = i % 128;
    }

    synchronized void sendPendingEvents() {
        // Nothing is sent until start has been called and the dispatcher identity has a non-empty
        // id.
        if (isRunning() && !TextUtils.isEmpty(eventRequester.getIdentity().getId())) {
            int i = branchCounter + 83;
            branchSeed = i % 128;
            // started is set before the asynchronous read, so a second call made while this batch
            // is in flight returns early.
            if (!isStarted()) {
                setStarted(true);
                LogUtils.LogDebug(
                        decodeString(16 , '\ufed5',77).intern(),
                        decodeString(25 , '\0',331).intern());
                // Serves both as the entries callback for the batch read and as the listener for
                // the batch send. Every completion path ends in finishSending.
                final class PendingCallback implements EventListener, EventStore.EntriesCallback {
                    private EventTracker tracker;

                    PendingCallback(EventTracker tracker) {
                        this.tracker = tracker;
                    }

                    @Override
                    public void onEntries(List<SavedRecord> entries) {
                        try {
                            // A null or empty read ends the attempt at once.
                            if (entries != null && !entries.isEmpty()) {
                                // The PriorityQueue orders entries by PriorityEntry's natural
                                // ordering, so the batch goes out in that order rather than in
                                // storage order.
                                Queue<PriorityEntry> priorityEntries = new PriorityQueue<PriorityEntry>();
                                for (SavedRecord entry : entries) {
                                    priorityEntries.add(new PriorityEntry(entry));
                                }

                                List<PriorityEntry> prepared = new ArrayList<PriorityEntry>();
                                for (PriorityEntry entry = priorityEntries.poll(); entry != null;
                                     entry = priorityEntries.poll()) {
                                    if (isEventAllowed(tracker, entry)) {
                                        // An entry without a label gets the dispatcher identity
                                        // id.
                                        if (TextUtils.isEmpty(entry.getLabel())) {
                                            entry.setLabel(getEventRequester(tracker).getIdentity().getId());
                                        }
                                        prepared.add(entry);
                                    } else {
                                        // Disabled entries are deleted from the store, not just
                                        // skipped, so later reads do not return them.
                                        getRequestSender(tracker).remove(entry.getRecord());
                                    }
                                }

                                if (!prepared.isEmpty()) {
                                    postPending(tracker, prepared, this);
                                    return;
                                }
                            }
                            // Reached when nothing is left to send after filtering.
                            finishSending(tracker);
                        } catch (Exception e) {
                            // Any exception also ends the attempt, so started does not stay true.
                            finishSending(tracker);
                        }
                    }

                    /**
                     * After a successful batch, started is cleared and another count is requested,
                     * so the store drains one batch at a time.
                     */
                    @Override
                    public void onEvent(EventRecord responseLog) {
                        finishSending(tracker);
                        rescheduleSend(tracker);
                    }

                    /**
                     * A failure, including 403, ends the attempt without rescheduling, so the next
                     * send waits for another trigger.
                     */
                    @Override
                    public void onEventWithTag(EventRecord record, String tag) {
                        finishSending(tracker);
                    }
                }
                // At most getBatchSize entries are read per attempt.
                requestSender.getEntries(
                        getConfig().getBatchSize(), new PendingCallback(this));
                int i2 = branchSeed + 71;
                branchCounter = i2 % 128;
            }
        }
    }

    static void storeAndNotify(EventTracker tracker, JSONObject json, SafeRunnable onStored) {
        // Keys the config lists as stripped are removed before storing, so neither the store nor
        // the listeners see them.
        for (String key : tracker.getConfig().getStrippedKeys()) {
            json.remove(key);
        }
        // The priority comes from the current config, not from the event itself.
        PriorityEntry entry = new PriorityEntry(EventStore.entryFromJson(json));
        entry.setPriority(tracker.getConfig().getPriority());
        tracker.requestSender.save(entry.getRecord(), onStored);
        JSONObject entryJson = entry.getJson();
        ArrayList<EventListener2> listeners;
        // The list is copied under the tracker lock, so addListener on another thread cannot
        // change it while the runnable iterates.
        synchronized (tracker) {
            listeners = new ArrayList<EventListener2>(tracker.pendingEvents);
        }
        ThreadPoster.runOnUiThread(new ListenerNotifyRunnable(tracker, listeners, entryJson));
        ThreadPoster.runOnUiThread(onStored);
    }

    static void onConnectionChanged(EventTracker tracker) {
        int i = branchSeed + 55;
        branchCounter = i % 128;
        if (i % 2 == 0) {
            tracker.scheduleSend(false);
        } else {
            tracker.scheduleSend(true);
        }
    }

    static void onReturnedToForeground(EventTracker tracker) {
        int i = branchCounter + 47;
        branchSeed = i % 128;
        if (i % 2 != 0) {
            // If no flush or greeting is pending, nothing is sent.
            if (!tracker.flushPending) {
                tracker.flushPending = false;
                return;
            }
        } else {
            boolean pending = tracker.flushPending;
            int b = 20 / 0;
            if (!pending) {
                tracker.flushPending = false;
                return;
            }
        }
        // Sends the count once, then clears flushPending, so later foreground returns skip it
        // until the next flush.
        Callback pendingCallback = new SessionCallback(tracker);
        tracker.appScanner.loadInstalledApplications(
                new AppListCallback(tracker, pendingCallback));
        int i1 = branchCounter + 67;
        branchSeed = i1 % 128;
        tracker.flushPending = false;
    }

    /**
     * Returns true once count reaches the batch size. With a batch size of 20, a count of 20 posts
     * at once while 19 waits for the delay.
     */
    static boolean isBatchFull(EventTracker tracker, int count) {
        int i1 = branchSeed + 13;
        branchCounter = i1 % 128;
        boolean belowLimit;
        if (i1 % 2 != 0) {
            int limit = tracker.getConfig().getBatchSize();
            int length = ((Object[]) null).length;
            belowLimit = count < limit;
        } else {
            belowLimit = count < tracker.getConfig().getBatchSize();
        }
        if (!belowLimit) {
            int i2 = branchSeed + 69;
            branchCounter = i2 % 128;
            if (i2 % 2 != 0) {
                ((EventTracker) null).superHashCode();
            }
            return true;
        }
        int i3 = branchCounter + 101;
        branchSeed = i3 % 128;
        if (i3 % 2 == 0) {
            int b = 81 / 0;
        }
        return false;
    }

    /**
     * Returns 100 ms when there is no config or the config is enabled, and otherwise the config
     * timeout.
     */
    static int getSendDelay(EventTracker tracker) {
        int i = branchSeed + 101;
        branchCounter = i % 128;
        TracebackConfig current = tracker.getConfig();
        if (current != null) {
            int i3 = branchSeed + 73;
            branchCounter = i3 % 128;
            if (i3 % 2 == 0) {
                if (tracker.getConfig().isEnabled()) {
                    return 100;
                }
            } else {
                boolean enabled = tracker.getConfig().isEnabled();
                int b = 20 / 0;
                if (enabled) {
                    return 100;
                }
            }
            int delay = tracker.getConfig().getTimeoutMillis();
            int i5 = branchSeed + 65;
            branchCounter = i5 % 128;
            if (i5 % 2 != 0) {
                int b = 4 / 0;
            }
            return delay;
        }
        return 100;
    }

    /**
     * An entry is allowed unless its name is in the config's disabled-events set.
     */
    static boolean isEventAllowed(EventTracker tracker, PriorityEntry entry) {
        boolean contains = tracker.getConfig().getDisabledEvents().contains(entry.getName());
        if (!contains) {
            int i = branchCounter + 45;
            branchSeed = i % 128;
            boolean allowed = true;
            int i1 = branchSeed + 125;
            branchCounter = i1 % 128;
            return allowed;
        }
        return false;
    }

    static void postPending(EventTracker tracker, List<PriorityEntry> events,
                            EventListener listener) {
        JSONArray array = new JSONArray();
        Iterator<PriorityEntry> iterator = events.iterator();
        int i = branchSeed + 49;
        branchCounter = i % 128;
        while (iterator.hasNext()) {
            int i2 = branchCounter + 43;
            branchSeed = i2 % 128;
            PriorityEntry entry = iterator.next();
            JSONObject json = entry.getJson();
            // An entry that lacks this field gets a copy of its TIMESTAMP value; optLong supplies
            // 0 when TIMESTAMP is absent.
            if (!json.has(
                    decodeString(3 , '\u567f',356).intern())) {
                try {
                    json.put(
                            decodeString(3 , '\u567f',356).intern(), json.optLong(EventFields.TIMESTAMP));
                } catch (JSONException e) {
                    // the event is sent without the added field
                }
            }

            // When adjustTimestamps returns true, the entry's record is saved back to the store.
            if (tracker.eventFilter.adjustTimestamps(json)) {
                tracker.requestSender.save(entry.getRecord(), null);
                int i4 = branchSeed + 49;
                branchCounter = i4 % 128;
            }
            array.put(json);
        }
        // All entries go out as one JSON array. SendResultCallback keeps the array, the entries
        // and the listener so that the response can delete exactly these records.
        tracker.eventRequester.dispatchEventArray(
                array, tracker.lifecycleMonitor.getStorage().getSessionKey(),
                new SendResultCallback(tracker, array, events, listener));
    }

    /**
     * Enabled configs use the token and other configs the host. SendResultCallback passes the
     * result to StringDecoder3.resolve.
     */
    static String getEndpointName(EventTracker tracker) {
        if (tracker.getConfig().isEnabled()) {
            return tracker.getConfig().getToken();
        }
        int i = branchCounter + 67;
        branchSeed = i % 128;
        String host = tracker.getConfig().getHost();
        int i2 = branchSeed + 41;
        branchCounter = i2 % 128;
        if (i2 % 2 == 0) {
            return host;
        }
        int length = ((Object[]) null).length;
        return host;
    }

    // Decodes an obfuscated string from the string table.
    private static String decodeString(int length, char key, int offset) {
        int i2 = branchSeed + 11;
        branchCounter = i2 % 128;
        int index = 0;
        char[] b;
        if (i2 % 2 != 0) {
            b = new char[length];
            index = 1;
        } else {
            b = new char[length];
        }
        while (index < length) {
            int i5 = branchSeed + 3;
            branchCounter = i5 % 128;
            if (i5 % 2 != 0) {
                b[index] = (char) (int) ((stringTable[offset - index] & (index & stringKey)) + key);
                index += 123;
            } else {
                // The table char at offset + index is XORed with index times stringKey and with
                // key, then cut to 16 bits. At index 0 the stringKey term is 0.
                b[index] = (char) (int) (stringTable[offset + index] ^ index * stringKey ^ key);
                index++;
            }
            int i6 = branchCounter + 49;
            branchSeed = i6 % 128;
        }
        return new String(b);
    }

    /**
     * Receives the result of an operation.
     */
    interface Callback {
        /**
         * @param json The result.
         */
        void onResult(JSONObject json);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
