/*
 * Tracks which activities are on screen and whether the app is in the foreground, through one
 * lazily created singleton whose implementation is chosen by platform level. From API 14 the
 * tracker registers itself for application lifecycle callbacks. It keeps a weak reference to the
 * latest activity and a weak map of activities that have started but not yet stopped, and forwards
 * each callback to the registered listeners. It raises foreground and background events when that
 * map grows to one entry or shrinks to none outside a configuration change. Below API 14 it cannot
 * see activities and instead asks the activity manager for process importance, so attach must run
 * first to set its context.
 */
package com.dralatec.traceback.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Responsible for tracking activity status.
 */
public abstract class ActivityTracker {
    /**
     * Mixed into every character by the outer decode; each nested class declares its own constant,
     * which shadows this one inside that class.
     */
    private static final long STRING_KEY = -3297007450499016865L;
    /**
     * Written in onActivityStopped and read in onActivityStarted, so the stop and start caused by
     * a rotation do not fire background and foreground events.
     */
    boolean changingConfigurations = false;
    /**
     * A HashSet, so adding the same listener twice keeps one entry; guarded by the tracker's
     * monitor through the synchronized add, remove and getListeners.
     */
    private Set<ActivityLifecycleListener> listeners = new HashSet<ActivityLifecycleListener>();

    /**
     * Synchronized on the class lock, so concurrent first calls create only one instance; the
     * level check runs once, and later calls return that same object.
     */
    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                instance = new ActivityLifecycleTracker();
            } else {
                // The legacy path also writes a debug log line, once, when the instance is
                // created.
                instance = new LegacyActivityTracker();
                LogUtils.LogDebug(
                decode("").intern(),
                decode("").intern());
            }
        }
        return instance;
    }

    /**
     * Attaches the tracker to the application, remembering the given activity if there is one.
     */
    public abstract void attach(Application application, Activity activity);

    public abstract boolean isAppInForeground();

    /**
     * Get the activity that is currently being shown on the screen.
     */
    public abstract Activity getCurrentActivity();

    /**
     * Synchronized with getListeners, so a listener added here cannot change the set while it is
     * being copied.
     */
    public final synchronized void addListener(ActivityLifecycleListener listener) {
        listeners.add(listener);
    }

    public final synchronized void removeListener(ActivityLifecycleListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns a copy of current listener list under a lock.  Used when iterating over the listeners,
     * so another thread doesn't have a chance to change the list of underlying listeners.
     */
    protected final synchronized List<ActivityLifecycleListener> getListeners() {
        // Callers iterate over this copy, so a listener may add or remove listeners inside a
        // callback without a ConcurrentModificationException; a listener removed after the copy
        // still gets the current event.
        return new ArrayList<ActivityLifecycleListener>(listeners);
    }

    /**
     * Decodes an obfuscated string constant; the first character is the per-string key.
     */
    private static String decode(String encoded) {
        // The first character is the key; each later character at index i is XORed with i times
        // the key and with STRING_KEY, and the long result is cut to its low 16 bits, so an input
        // of n characters yields n minus 1.
        char[] chars = encoded.toCharArray();
        char key = chars[0];
        char[] result = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            result[i - 1] = (char) (chars[i] ^ i * key ^ STRING_KEY);
        }
        return new String(result);
    }

    /**
     * Set once by getInstance and then kept for as long as the class is loaded.
     */
    private static ActivityTracker instance;

    /**
     * Private, so only the nested classes can extend the tracker.
     */
    private ActivityTracker() {}

    /**
     * Uses lifecycle callbacks to track app events (i.e., app start and app end).
     */
    @TargetApi(14)
    static final class ActivityLifecycleTracker extends ActivityTracker
            implements Application.ActivityLifecycleCallbacks {
        /**
         * Shared table that decode slices by offset and length, one string per slice.
         */
        private static final char[] ENCODED_STRINGS = {};
        private static final long STRING_KEY = -2861135813791873083L;
        /**
         * Weak, so the tracker does not keep a finished activity alive; get() may return null
         * after the activity is collected.
         */
        private WeakReference<Activity> activityRef;
        /**
         * Used as a set of started, not yet stopped activities; its size decides
         * isAppInForeground; guarded by this tracker's monitor.
         */
        private Map<Activity, Boolean> resumedActivities = new WeakHashMap<Activity, Boolean>();
        private WeakReference<Application> applicationRef;

        @Override
        public final void attach(Application application, Activity activity) {
            synchronized (this) {
                // The application reference doubles as the attached flag: only the first call
                // takes effect, and later calls are ignored even if they pass another activity.
                if (applicationRef == null) {
                    applicationRef = new WeakReference<Application>(application);
                    if (activity != null) {
                        // An activity that is already running when attach is called gets no start
                        // callback for that start, so it is recorded and counted as visible here.
                        activityRef = new WeakReference<Activity>(activity);

                        DeviceInfo.updateScreenMetrics(activity);
                        // Java monitors are reentrant, so this inner lock adds nothing to the
                        // outer one.
                        synchronized (this) {
                            resumedActivities.put(activity, true);
                        }
                    }
                    // Registered only after the seeding above, still under the lock.
                    application.registerActivityLifecycleCallbacks(this);
                }
            }
        }

        @Override
        public final Activity getCurrentActivity() {
            // Reads without a lock; null if no activity was ever recorded or if it has been
            // collected.
            return (activityRef != null) ? activityRef.get() : null;
        }

        @Override
        public final synchronized boolean isAppInForeground() {
            // True while at least one activity is started and not stopped, including one seeded by
            // attach.
            return resumedActivities.size() > 0;
        }

        @Override
        public final void onActivityResumed(Activity activity) {
            LogUtils.LogDebug(decode(0, '\0', 37).intern(), decode(37, '\ue811', 18).intern()
                    + activity);
            try {
                // The latest resumed activity becomes current, replacing what created or started
                // set.
                activityRef = new WeakReference<Activity>(activity);
                DeviceInfo.updateScreenMetrics(activity);

                for (ActivityLifecycleListener listener : getListeners()) {
                    listener.onActivityResumed(activity);
                }
            } catch (Exception e) {
                ErrorLogger.logError(decode(0, '\0', 37).intern(),
                        decode(55, '\0', 26).intern(), e, false);
            }
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            LogUtils.LogDebug(
                    decode(0, '\0', 37).intern(),
                    decode(81, '\u5360', 17).intern()+ activity);
            try {
                // Pausing only forwards; visibility changes on stop, not here.
                for (ActivityLifecycleListener listener : getListeners()) {
                    listener.onActivityPaused(activity);
                }
            } catch (Exception e) {
                ErrorLogger.logError(decode(0, '\0', 37).intern(),
                        decode(98, '\0', 25).intern(), e, false);
            }
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LogUtils.LogDebug(
                    decode(0, '\0', 37).intern(),
                    decode(123, '\0', 18).intern()+ activity);
            try {
                // updates current activity and screen metrics if activity is not already set
                synchronized (ActivityTracker.class) {
                    if (activityRef == null) {
                        final Activity referencedActivity = activity;
                        activityRef = new WeakReference<Activity>(referencedActivity);
                        DeviceInfo.updateScreenMetrics(activity);
                        ActivityTracker.class.notifyAll();
                    }
                }

                for (ActivityLifecycleListener listener : getListeners()) {
                    listener.onActivityCreated(activity, savedInstanceState);
                }
            } catch (Exception e) {
                ErrorLogger.logError(decode(0, '\0', 37).intern(),
                        decode(141, '\uda29', 26).intern(), e, false);
            }
        }

        @Override
        public final void onActivityStarted(Activity activity) {
            LogUtils.LogDebug(
                    decode(0, '\0', 37).intern(),
                    decode(167, '\u2723', 18).intern()+ activity);
            try {
                // Same fallback as in onActivityCreated for when no activity is recorded yet, but
                // without the class lock.
                if (activityRef == null) {
                    activityRef = new WeakReference<Activity>(activity);
                    DeviceInfo.updateScreenMetrics(activity);
                }

                synchronized (this) {
                    // Counted before the listeners run, so isAppInForeground is already true
                    // inside their callbacks.
                    resumedActivities.put(activity, true);
                }

                for (ActivityLifecycleListener listener : getListeners()) {
                    listener.onActivityStarted(activity);
                }

                // Activities whose local class name equals this constant are counted but never
                // raise foreground or background events.
                if (!activity.getLocalClassName()
                        .equals(decode(185, '\0', 43).intern())) {
                    synchronized (this) {
                        // Example: the map is empty and A starts, so the size is 1 and the flag is
                        // false, which fires a foreground event. On rotation A stops with the flag
                        // true, so there is no background event; the new A starts at size 1 with
                        // the flag still true, so there is no foreground event either.
                        if (resumedActivities.size() == 1 && !changingConfigurations) {
                            notifyAppReturnedToForeground(activity);
                            LogUtils.LogDebug(decode(0, '\0', 37).intern(),
                                decode(228, '\ufa50', 17).intern());
                        } else {
                            LogUtils.LogDebug(
                                    decode(0, '\0', 37).intern(),
                                    decode(245, '\u440f', 16).intern());
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logError(decode(0, '\0', 37).intern(),
                        decode(261, '\0', 26).intern(), e, false);
            }
        }

        @Override
        public final void onActivityStopped(Activity activity) {
            LogUtils.LogDebug(
                    decode(0, '\0', 37).intern(),
                    decode(287, '\0', 18).intern()+ activity);
            try {
                for (ActivityLifecycleListener listener : getListeners()) {
                    listener.onActivityStopped(activity);
                }
                // Read before the removal, so both the decision below and the next start know
                // whether this stop belongs to a configuration change.
                changingConfigurations = activity.isChangingConfigurations();
                // Stays -1, meaning no event, when the activity was not tracked or has the
                // excluded class name.
                int resumedSize = -1;
                synchronized (this) {
                    // remove returns null for an activity that was never counted, so a repeated
                    // stop cannot fire a second background event.
                    if (resumedActivities.remove(activity) != null &&
                            !activity.getLocalClassName().equals(
                                    decode(185, '\0', 43).intern())) {
                        resumedSize = resumedActivities.size();
                    }
                }
                if (resumedSize >= 0) {
                    // Example: A and B are visible; B stops, leaving size 1, so nothing fires; A
                    // then stops normally, leaving size 0, so a background event fires.
                    if (resumedSize == 0 && !changingConfigurations) {
                        // Called after the lock is released, unlike the foreground notification,
                        // which runs inside it.
                        notifyAppSentToBackground(activity);
                        LogUtils.LogDebug(decode(0, '\0', 37).intern(),
                            decode(305, '\u1081', 17).intern());
                    } else {
                        LogUtils.LogDebug(
                                decode(0, '\0', 37).intern(),
                                decode(245, '\u440f', 16).intern());
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logError(decode(0, '\0', 37).intern(),
                        decode(322, '\0', 26).intern(), e, false);
            }
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            LogUtils.LogDebug(
                    decode(0, '\0', 37).intern(),
                    decode(348, '\u0dbc', 28).intern()+ activity);
            try {
                for (ActivityLifecycleListener listener : getListeners()) {
                    listener.onActivitySaveInstanceState(activity, outState);
                }
            } catch (Exception e) {
                ErrorLogger.logError(decode(0, '\0', 37).intern(),
                        decode(376, '\u00d4', 36).intern(), e, false);
            }
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            LogUtils.LogDebug(
                    decode(0, '\0', 37).intern(),
                    decode(412, '\u7676', 20).intern() + activity);
            try {
                // Destruction only forwards; the map and activityRef are left to their weak
                // references.
                for (ActivityLifecycleListener listener : getListeners()) {
                    listener.onActivityDestroyed(activity);
                }
            } catch (Exception e) {
                ErrorLogger.logError(decode(0, '\0', 37).intern(),
                        decode(432, '\uecc6', 28).intern(), e, false);
            }
        }

        private void notifyAppSentToBackground(Activity activity) {
            for (ActivityLifecycleListener listener : getListeners()) {
                listener.onAppSentToBackground(activity);
            }
        }

        private void notifyAppReturnedToForeground(Activity activity) {
            for (ActivityLifecycleListener listener : getListeners()) {
                listener.onAppReturnedToForeground(activity);
            }
        }

        /**
         * Decodes an obfuscated string constant stored in the shared character table.
         */
        private static String decode(int offset, char key, int length) {
            // Reads length characters from offset and XORs character i with i times STRING_KEY and
            // with key; offset 37 with length 18 reads entries 37 to 54, just after the 37-entry
            // slice at 0.
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = (char) (ENCODED_STRINGS[offset + i] ^ i * STRING_KEY ^ key);
            }
            return new String(result);
        }
    }

    /**
     * Used below API level 14: only checks, from process importance, whether the app is in the
     * foreground, and does not know which activity is shown.
     */
    static final class LegacyActivityTracker extends ActivityTracker {
        private static final long STRING_KEY = -8840516002032289473L;
        /**
         * Null until attach runs; isAppInForeground reads it without a null check.
         */
        private Context context;

        @Override
        public final synchronized void attach(Application application, Activity activity) {
            // The application's context is preferred; the activity is used only when no
            // application is given.
            if (application != null) {
                this.context = application.getApplicationContext();
                return;
            }

            if (activity != null) {
                this.context = activity.getApplicationContext();
            }
        }

        @Override
        public final Activity getCurrentActivity() {
            // Always null, since this path receives no activity callbacks.
            return null;
        }

        @Override
        public final boolean isAppInForeground() {
            android.app.ActivityManager activityManager
                    = (android.app.ActivityManager) context.getSystemService(
                    decode("").intern());
            List<android.app.ActivityManager.RunningAppProcessInfo> tasks =
                    activityManager.getRunningAppProcesses();
            // A null process list is treated as background.
            if (tasks == null) {
                return false;
            } else {
                String packageName = context.getPackageName();
                for (android.app.ActivityManager.RunningAppProcessInfo task : tasks) {
                    // True only for a process at foreground importance whose name equals the
                    // package name, so processes running under any other name do not count.
                    if (task.importance
                        == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && task.processName.equals(packageName)) {
                        return true;
                    }
                }
                return false;
            }
        }

        /**
         * Decodes an obfuscated string constant; the first character is the per-string key.
         */
        private static String decode(String encoded) {
            // Same scheme as the outer decode, but with this class's own STRING_KEY.
            char[] chars = encoded.toCharArray();
            char key = chars[0];
            char[] result = new char[chars.length - 1];
            for (int i = 1; i < chars.length; i++) {
                result[i - 1] = (char) (chars[i] ^ i * key ^ STRING_KEY);
            }
            return new String(result);
        }
    }
}
