/*
 * Finds out which attribution SDKs are present in the app, starts a listener for each one found,
 * and forwards each attribution result to the event tracker only when its arguments differ from
 * the last ones stored for that source. The six abstract class hooks answer the has* checks:
 * KnownSdkClasses answers with direct class literals, and SdkClassResolver looks classes up by
 * name. startTrackers builds the listener list and starts every listener, and each listener's
 * callback leads through a KeevaStore lookup into ResultCallback. The static tick and savedTick
 * counters are read and rewritten by nearly every method.
 */
package com.dralatec.traceback.webview;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.kochava.base.Tracker;
import com.dralatec.traceback.LogUtils;
import com.tenjin.android.TenjinSDK;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.singular.sdk.Singular;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and initiates attribution services
 */
public abstract class AttributionManager {
    // rolling counters that drive the parity checks in this class
    static int tick = 1;
    static int savedTick;
    private static char[] xorKey = {};
    private static long xorSeed = -5107457831049117454L;

    /**
     * Key-value store holding the last reported argument hash for each attribution source;
     * ResultCallback reads and writes it through the owner reference.
     */
    KeevaStore eventLogger;
    /**
     * Listeners collected by startTrackers; the list is never cleared, so each call to
     * startTrackers appends another set and starts every listener already in it again.
     */
    private List<ReferrerListener> trackers;
    /**
     * Receives the final payloads; ResultCallback calls sendEvent on it directly.
     */
    EventTracker settings;

    /**
     * The store is opened with two names decoded from fixed slices of xorKey, so every instance
     * shares the same stored hashes.
     */
    public AttributionManager(Context context, EventTracker settings) {
        trackers = new ArrayList<ReferrerListener>();
        eventLogger = new KeevaStore(context, decodeString(0, '\0', 27).intern(),
                decodeString(27, '\0', 26).intern());
        this.settings = settings;
    }

    /**
     * Answers every hook with a class literal, so an SDK missing at runtime surfaces as a linkage
     * error from the hook, which the has* checks catch as Throwable and treat as absent.
     */
    static final class KnownSdkClasses extends SdkClassResolver {
        public KnownSdkClasses(Context ctx, EventTracker settings) {
            super(ctx, settings);
        }

        @Override
        protected final Class appsFlyerClass() throws ClassNotFoundException {
            return AppsFlyerLib.class;
        }

        @Override
        protected final Class adjustClass() throws ClassNotFoundException {
            return Adjust.class;
        }

        @Override
        protected final Class kochavaClass() throws ClassNotFoundException {
            return Tracker.class;
        }

        @Override
        protected final Class singularClass() throws ClassNotFoundException {
            return Singular.class;
        }

        @Override
        protected final Class tenjinClass() throws ClassNotFoundException {
            return TenjinSDK.class;
        }

        @Override
        protected final Class yandexClass() throws ClassNotFoundException {
            return YandexMetrica.class;
        }
    }

    /**
     * Answers each hook by passing a decoded class name to Class.forName, which throws
     * ClassNotFoundException when that SDK is absent; KnownSdkClasses overrides all six hooks, so
     * these lookups run only for this class itself.
     */
    static class SdkClassResolver extends AttributionManager {

        private static int tick2 = 1;
        private static int savedTick2;
        private static long decodeSeed = 4404122363055407409L;

        public SdkClassResolver(Context ctx, EventTracker settings) {
            super(ctx, settings);
        }

        // decodes an obfuscated class name; the first four chars only seed the xor
        private static String decodeString(final String input) {
            char[] data = null;
            int step = savedTick2 + 53;
            tick2 = step % 128;
            if (step % 2 == 0) {
                int trap = ((Object[]) null).length;
            }
            if (input != null) {
                data = input.toCharArray();
            }

            // The characters are first reordered by CharPermuter using decodeSeed, and only then
            // unmixed.
            char[] decryptedChars = CharPermuter.permuteChars(decodeSeed, data);
            // Every character from index 4 on is xored with one of the first four characters,
            // cycling through them, and with a multiple of decodeSeed that grows with the
            // position.
            for (int i = 4; i < decryptedChars.length; i++) {
                int loopStep = savedTick2 + 17;
                tick2 = loopStep % 128;
                decryptedChars[i] = (char) (int) (decryptedChars[i] ^ decryptedChars[i % 4]
                        ^ (i - 4) * decodeSeed);
            }
            // The returned name is four characters shorter than the input: a 30-character input
            // yields 26 characters.
            String result = new String(decryptedChars, 4, decryptedChars.length - 4);
            int endStep = savedTick2 + 119;
            tick2 = endStep % 128;
            if (endStep % 2 == 0) {
                int trap = 69 / 0;
            }
            return result;
        }

        /**
         * Each hook below follows the same pattern, a single Class.forName of a decoded name, so a
         * missing SDK always reaches the caller as ClassNotFoundException.
         */
        @Override
        protected Class appsFlyerClass() throws ClassNotFoundException {
            Class newLocal;
            int step = tick2 + 119;
            savedTick2 = step % 128;
            if (step % 2 == 0) {
                newLocal = Class.forName(decodeString("").intern());
            } else {
                newLocal = Class.forName(decodeString("").intern());
                int trap = ((Object[]) null).length;
            }
            return newLocal;
        }

        @Override
        protected Class adjustClass() throws ClassNotFoundException {
            int step = tick2 + 115;
            savedTick2 = step % 128;
            Class newLocal2 = Class.forName(decodeString("").intern());
            int endStep = tick2 + 41;
            savedTick2 = endStep % 128;
            return newLocal2;
        }

        @Override
        protected Class kochavaClass() throws ClassNotFoundException {
            int step = savedTick2 + 99;
            tick2 = step % 128;
            Class newLocal2 = Class.forName(decodeString("").intern());
            int endStep = savedTick2 + 35;
            tick2 = endStep % 128;
            if (endStep % 2 == 0) {
                int trap = ((Object[]) null).length;
            }
            return newLocal2;
        }

        @Override
        protected Class singularClass() throws ClassNotFoundException {
            Class newLocal;
            int step = savedTick2 + 119;
            tick2 = step % 128;
            if (step % 2 == 0) {
                newLocal = Class.forName(decodeString("").intern());
                int trap = 79 / 0;
            } else {
                newLocal = Class.forName(decodeString("").intern());
            }
            return newLocal;
        }

        @Override
        protected Class tenjinClass() throws ClassNotFoundException {
            Class newLocal;
            int step = tick2 + 103;
            savedTick2 = step % 128;
            if (step % 2 == 0) {
                newLocal = Class.forName(decodeString("").intern());
            } else {
                newLocal = Class.forName(decodeString("").intern());
                int trap = 72 / 0;
            }
            return newLocal;
        }

        @Override
        protected Class yandexClass() throws ClassNotFoundException {
            int step = tick2 + 47;
            savedTick2 = step % 128;
            Class newLocal = Class.forName(decodeString("").intern());
            int endStep = savedTick2 + 19;
            tick2 = endStep % 128;
            return newLocal;
        }

    }

    /**
     * Call after construction; any listener result arrives later through the anonymous
     * AttributionListener, so this method returns before any event is sent.
     */
    public final void startTrackers(Context ctx) {
        int step = savedTick + 67;
        tick = step % 128;

        // If anything in the first five checks throws, the error is logged and the method returns
        // before any listener is started, even for SDKs already added.
        try {
            if (hasAppsFlyer()) {
                trackers.add(new AppsFlyerAttribution());
            }
            if (hasAdjust()) {
                trackers.add(new AdjustAttributionLoader());
            }
            if (hasKochava()) {
                trackers.add(KochavaTracker.create());
            }
            if (hasSingular()) {
                trackers.add(new SingularAttribution());
            }
            if (hasTenjin()) {
                trackers.add(new TenjinTracker());
                int tenjinStep = tick + 119;
                savedTick = tenjinStep % 128;
            }
        } catch (Throwable t) {
            ErrorLogger.logWithJson(decodeString(53, '\u400b', 25).intern(),
                    decodeString(78, '\u1da9', 30).intern(),
                    decodeString(108, '\0', 11).intern(), t, null);
            return;
        }

        // Yandex detection and the listener start-up share a second guard, so a failure here is
        // logged, and listeners started before it stay running.
        try {
            if (hasYandex()) {
                trackers.add(new DeviceIdReporter());
            }

            // Added whether or not any SDK was found, so the list is never empty when iteration
            // starts.
            trackers.add(new ReferrerRecorder());

            Iterator<ReferrerListener> iterator = trackers.iterator();
            while (iterator.hasNext()) {
                ReferrerListener tracker = iterator.next();

                // Each listener gets its own callback, but all of them share this manager's store
                // and tracker.
                tracker.handleReferrer(ctx, new AttributionListener() {

                    // Called by a listener with its source name, the attribution arguments and a
                    // token; null arguments are dropped without any store access.
                    @Override
                    public final void onAttribution(String source,
                            Map<String, String> eventArgs, String token) {
                        int listenerStep = savedTick + 45;
                        tick = listenerStep % 128;
                        if (listenerStep % 2 == 0) {
                            int trap = ((Object[]) null).length;
                        }
                        if (eventArgs != null) {
                            // Map.hashCode sums the key hash xor value hash of every entry, so the
                            // result is independent of entry order; toHexString prints it
                            // unsigned, so 255 gives "ff" and -1 gives "ffffffff".
                            String dataPoint = Integer.toHexString(eventArgs.hashCode());
                            // The store key is a fixed prefix followed by the source name, so each
                            // source keeps its own last hash.
                            String keyName = new StringBuilder()
                                    .append(decodeString(119, '\u0d4b', 14).intern())
                                    .append(source).toString();
                            // The stored hash is fetched asynchronously; ResultCallback compares
                            // it with dataPoint and decides whether to send.
                            eventLogger.getStringAsync(keyName, new ResultCallback(
                                    AttributionManager.this, dataPoint, source, eventArgs, token));
                        }
                        int listenerEndStep = tick + 117;
                        savedTick = listenerEndStep % 128;
                        if (listenerEndStep % 2 != 0) {
                            int trap = 6 / 0;
                        }
                    }
                });
            }
        } catch (Throwable t) {
            ErrorLogger.logWithJson(decodeString(53, '\u400b', 25).intern(),
                    decodeString(78, '\u1da9', 30).intern(),
                    decodeString(108, '\0', 11).intern(), t, null);
        }
    }

    /**
     * Adds the AppsFlyer uid to params only when AppsFlyer is detected; any failure is logged and
     * swallowed, and params may then be left unchanged.
     */
    public final void reportInstall(Context ctx, JSONObject params) {
        try {
            if (hasAppsFlyer()) {
                int step = tick + 41;
                savedTick = step % 128;
                AppsFlyerAttribution.putAppsFlyerUid(ctx, params);
                if (step % 2 != 0) {
                    ((AttributionManager) null).hashCodeOfSuper();
                }
            }
        } catch (Throwable t) {
            ErrorLogger.logWithJson(decodeString(53, '\u400b', 25).intern(),
                    decodeString(133, '\0', 26).intern(),
                    decodeString(159, '\0', 9).intern(), t, null);
            return;
        }
        int endStep = tick + 97;
        savedTick = endStep % 128;
        if (endStep % 2 != 0) {
            int trap = 37 / 0;
        }
    }

    /**
     * Builds the event object from three fixed keys; its only caller reaches it with the non-null
     * arguments that passed the check in onAttribution.
     */
    static JSONObject buildPayload(String eventName, Map<String, String>
            eventArgs, String token) {
        JSONObject result = new JSONObject();

        try {
            // With org.json, putting a null value removes the key, so a null token leaves the
            // third key out.
            result.put(decodeString(168, '\0', 3).intern(), eventName);
            // The argument map is copied into a nested JSON object under the second key.
            result.put(decodeString(171, '\0', 3).intern(), new JSONObject(eventArgs));
            result.put(decodeString(174, '\0', 4).intern(), token);
        } catch (JSONException t) {
            LogUtils.LogError(decodeString(53, '\u400b', 25).intern(),
                    decodeString(178, '\ue10f', 30).intern(), t);
        }
        int step = tick + 83;
        savedTick = step % 128;

        return result;
    }

    /**
     * Each has* check calls one hook, logs a found or missing message under the same tag, and
     * returns false on any Throwable, whether ClassNotFoundException or a linkage error.
     */
    private boolean hasAppsFlyer() {
        int newLocal = tick + 39;
        savedTick = newLocal % 128;

        try {
            appsFlyerClass();
            LogUtils.LogDebug(decodeString(53, '\u400b', 25).intern(),
                    decodeString(208, '\u429d', 23).intern());
        } catch (Throwable klefki) {
            LogUtils.LogDebug(decodeString(53, '\u400b', 25).intern(),
                    decodeString(231, '\ua63d', 28).intern());
            return false;
        }
        newLocal = savedTick + 97;
        tick = newLocal % 128;
        if (newLocal % 2 == 0) {
            int trap = ((Object[]) null).length;
        }
        return true;
    }

    private boolean hasAdjust() {
        int newLocal = tick + 55;
        savedTick = newLocal % 128;

        try {
            adjustClass();
            LogUtils.LogDebug(decodeString(53, '\u400b', 25).intern(),
                    decodeString(259, '\0', 20).intern());
        } catch (Throwable klefki) {
            LogUtils.LogDebug(decodeString(53, '\u400b', 25).intern(),
                    decodeString(279, '\0', 25).intern());
            return false;
        }
        newLocal = savedTick + 7;
        tick = newLocal % 128;
        return true;
    }

    private boolean hasKochava() {
        int newLocal = savedTick + 59;
        tick = newLocal % 128;

        try {
            kochavaClass();
            LogUtils.LogDebug(decodeString(53, '\u400b', 25).intern(),
                    decodeString(304, '\u40fb', 21).intern());
        } catch (Throwable klefki) {
            LogUtils.LogDebug(decodeString(53, '\u400b', 25).intern(),
                    decodeString(325, '\0', 26).intern());
            return false;
        }
        newLocal = savedTick + 111;
        tick = newLocal % 128;
        return true;
    }

    /**
     * Both branches call singularClass; the parity of the counter only decides which tag and
     * message are logged on success.
     */
    private boolean hasSingular() {
        int newLocal = savedTick + 59;
        tick = newLocal % 128;

        try {
            String tag;
            String message;
            if (newLocal % 2 == 0) {
                singularClass();
                tag = decodeString(109, '\u400b', 100).intern();
                message = decodeString(16842, '\u7b62', 47);
            } else {
                singularClass();
                tag = decodeString(53, '\u400b', 25).intern();
                message = decodeString(351, '\u7b62', 22);
            }
            LogUtils.LogDebug(tag, message.intern());
        } catch (Throwable klefki) {
            LogUtils.LogDebug(decodeString(53, '\u400b', 25).intern(),
                    decodeString(373, '\u3365', 27).intern());
            return false;
        }
        newLocal = savedTick + 69;
        tick = newLocal % 128;
        if (newLocal % 2 == 0) {
            ((AttributionManager) null).hashCodeOfSuper();
        }
        return true;
    }

    private boolean hasTenjin() {
        int newLocal = savedTick + 19;
        tick = newLocal % 128;

        try {
            tenjinClass();
            LogUtils.LogDebug(decodeString(53, '\u400b', 25).intern(),
                    decodeString(400, '\0', 20).intern());
        } catch (Throwable klefki) {
            LogUtils.LogDebug(decodeString(53, '\u400b', 25).intern(),
                    decodeString(420, '\0', 25).intern());
            return false;
        }
        newLocal = tick + 113;
        savedTick = newLocal % 128;
        return true;
    }

    /**
     * Unlike the other five checks, this one runs in the second guarded block of startTrackers, so
     * its failure cannot stop the earlier listeners from starting.
     */
    private boolean hasYandex() {
        int newLocal = savedTick + 117;
        tick = newLocal % 128;

        try {
            yandexClass();
            LogUtils.LogDebug(decodeString(53, '\u400b', 25).intern(),
                    decodeString(445, '\u068e', 24).intern());
        } catch (Throwable klefki) {
            LogUtils.LogDebug(decodeString(53, '\u400b', 25).intern(),
                    decodeString(469, '\0', 29).intern());
            return false;
        }
        newLocal = savedTick + 81;
        tick = newLocal % 128;
        return true;
    }

    // decodes an obfuscated string from a slice of xorKey
    private static String decodeString(int start, char salt, int lens) {
        int newLocal4 = tick + 19;
        savedTick = newLocal4 % 128;
        char[] rs = new char[lens];
        int j = 0;
        while (j < lens) {
            int newLocal5 = tick + 45;
            savedTick = newLocal5 % 128;
            if (newLocal5 % 2 == 0) {
                rs[j] = (char) (int) (xorKey[start + j] ^ j * xorSeed ^ salt);
                j++;
                continue;
            }
            rs[j] = (char) (int) (xorKey[start % j] - (j ^ xorSeed) + salt);
            j += 37;
        }
        return new String(rs);
    }

    /**
     * Returns the identity hash from Object, bypassing any override.
     */
    private int hashCodeOfSuper() {
        return super.hashCode();
    }

    /**
     * Each hook must either return the SDK's class or throw; the has* checks treat any throw as
     * the SDK being absent.
     */
    protected abstract Class appsFlyerClass() throws ClassNotFoundException;

    protected abstract Class adjustClass() throws ClassNotFoundException;

    protected abstract Class kochavaClass() throws ClassNotFoundException;

    protected abstract Class singularClass() throws ClassNotFoundException;

    protected abstract Class tenjinClass() throws ClassNotFoundException;

    protected abstract Class yandexClass() throws ClassNotFoundException;

}
