/*
 * Collects install-attribution data from the AppsFlyer SDK and hands it to an AttributionListener.
 * handleReferrer posts two main-thread tasks: ConversionListenerTask wraps the SDK's current
 * conversion listener in a ForwardingConversionListener, and RetryStartTask runs five seconds
 * later as a fallback that calls loadAttributionData. loadAttributionData reads the SDK's stored
 * referrer or a JSON string kept in shared preferences. Either path ends in a ConversionDataTask,
 * which delivers the map with the AppsFlyer UID. The fields listenerRegistered, dataSent and
 * retryCount are shared by these tasks and decide whether the fallback runs or reschedules.
 */
package com.dralatec.traceback.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.dralatec.traceback.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppsFlyerAttribution implements ReferrerListener {

    /**
     * Source characters that decodeString reads by offset.
     */
    private static char[] encodedChars = {};

    /**
     * Multiplied by each character's index inside decodeString, so equal stored chars decode
     * differently at different positions.
     */
    private static long charKey = 1739263873022740795L;

    /**
     * Set by ConversionDataTask after a delivery; once true, RetryStartTask stops.
     */
    boolean dataSent = false;

    /**
     * Set by ConversionListenerTask once the forwarding listener is in place or already was; while
     * false, RetryStartTask does nothing.
     */
    boolean listenerRegistered = false;

    /**
     * Counts fallback attempts made by RetryStartTask, which stops rescheduling at 20.
     */
    int retryCount = 0;

    /**
     * Supplies the reflective field lookup that ConversionListenerTask uses to read the SDK's
     * current listener.
     */
    ComponentHolder reflectionHelper = new ComponentHolder();

    // Add AppsFlyer UID to JSONObject
    public static void putAppsFlyerUid(Context context, JSONObject dataObj) {
        try {
            // getAppsFlyerUid returns null on failure, and JSONObject.put with a null value
            // removes the key instead of storing it.
            dataObj.put(decodeString(0, '\ub496', 3).intern(), getAppsFlyerUid(context));
        } catch (JSONException e) {
            // The JSONException is logged and swallowed, leaving dataObj without the UID.
            LogUtils.LogError(decodeString(3, '\u68bc', 25).intern(), decodeString(28, '\u17f9', 27).intern(), e);
        }
    }

    static String getAppsFlyerUid(Context context){
        String appsflyerUid;
        try {
            // Any Throwable from the SDK, including errors for classes absent at run time, is
            // caught, so callers just receive null.
            appsflyerUid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        } catch (Throwable e) {
            Logger.logWithJson(decodeString(3, '\u68bc', 25).intern(), decodeString(55, '\0', 27).intern(), decodeString(82, '\ufc62', 9).intern(), e, null);
            return null;
        }
        return appsflyerUid;
    }

    /**
     * Splits a query-style referrer into an ordered map, renames three known keys, and adds an
     * install time and a default entry when they are absent. Each pair is split at its first
     * separator. Pairs k1 with value 1, k2 with no value, and k1 again with value 2 give k1→2 and
     * k2→null, in first-seen order.
     */
    static Map<String, String> parseReferrer(Context context, String referrer) {
        boolean updateInstallTime = false;
        Map<String, String> parsed = new LinkedHashMap<String, String>();
        // An empty referrer would give one empty pair whose key is the empty string.
        for (String pair : referrer.split(decodeString(127, '\0', 1).intern())) {
            int idx = pair.indexOf(decodeString(128, '\0', 1).intern());
            // Uses idx > 0 rather than >= 0, so a pair that starts with the separator keeps the
            // whole pair as its key and gets a null value.
            String key = (idx > 0) ? pair.substring(0, idx) : pair;

            // The rename and the placeholder happen only the first time a key is seen; the
            // placeholder fixes the key's position in the LinkedHashMap before the value is
            // written.
            if (!parsed.containsKey(key)) {
                if (key.equals(decodeString(129, '\ubd9d', 1).intern())) {
                    key = decodeString(130, '\0', 8).intern();
                } else if (key.equals(decodeString(138, '\0', 3).intern())) {
                    key = decodeString(141, '\0', 12).intern();
                } else if (key.equals(decodeString(153, '\0', 6).intern())) {
                    // Seeing this key makes the method drop the entry renamed by the previous
                    // branch before it returns.
                    updateInstallTime = true;
                    key = decodeString(159, '\0', 6).intern();
                }

                parsed.put(key, new String());
            }
            // Overwrites the placeholder, so for a repeated key the last value wins; a missing or
            // empty value becomes null.
            parsed.put(key, ((idx > 0) && pair.length() > (idx + 1)) ? pair.substring(idx + 1) : null);
        }
        try {
            // The install time is added only when the referrer didn't supply one.
            if (!parsed.containsKey(decodeString(165, '\uac43', 12).intern())) {

                // Flags of 0 request no extra package data; firstInstallTime is in milliseconds
                // since the epoch.
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                long firstInstallTime = pInfo.firstInstallTime;
                // SimpleDateFormat formats with the device's default locale and time zone.
                SimpleDateFormat sdf = new SimpleDateFormat(decodeString(177, '\uc944', 19).intern());
                parsed.put(decodeString(165, '\uac43', 12).intern(), sdf.format(new Date(firstInstallTime)));

            }
        } catch (Exception ex) {
            // leave the install time out if the package info is unavailable
        }

        // An explicit null value from the referrer counts as present here and is not replaced by
        // the default.
        if(!parsed.containsKey(decodeString(196, '\u2cf2', 9).intern())) {
            parsed.put(decodeString(196, '\u2cf2', 9).intern(), decodeString(205, '\0', 11).intern());
        }

        // The removal runs last, after the defaults, so it also removes a value the referrer gave
        // under that name.
        if (updateInstallTime) {
            parsed.remove(decodeString(141, '\0', 12).intern());
        }
        return parsed;
    }

    /**
     * Flattens a JSON object into a map of string values and skips one excluded key. Any
     * JSONException, from parsing or from getString, makes the method return null instead of a
     * partial map.
     */
    static Map<String, String> parseJsonMap(String json) {
        Map<String, String> parsed = new HashMap<String, String>();
        try {
            JSONObject json_data = new JSONObject(json);
            Iterator<String> keys = json_data.keys();
            while (keys.hasNext()) {

                String key = keys.next();
                // Arrays.asList over a single string makes this an equality test against that one
                // key.
                if (!Arrays.asList(decodeString(216, '\0', 8).intern()).contains(key)) {
                    String value = json_data.getString(key);
                    parsed.put(key, value);
                }
            }
        } catch (JSONException e) {
            return null;
        }

        return (parsed);
    }

    // Throws a RuntimeException while no attribution data is available yet
    static Map<String, String> loadAttributionData(Context context) throws RuntimeException {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences(decodeString(91, '\u2e7a', 14).intern(), 0);
        String referrer = AppsFlyerProperties.getInstance().getReferrer(context);
        if (referrer != null) {
            // The SDK's referrer is used only when it is non-empty and contains the marker
            // substring; otherwise the copy stored in preferences is tried.
            if (referrer.length() > 0 && referrer.contains(decodeString(105, '\0', 9).intern())) {
                return parseReferrer(context, referrer);
            }
        }
        String stored = prefs.getString(decodeString(114, '\u5f49', 13).intern(), null);
        if (stored != null) {
            if (stored.length() > 0) {
                // parseJsonMap returns null on bad JSON, so callers can receive null here instead
                // of the exception.
                return parseJsonMap(stored);
            }
        }
        // Throwing instead of returning null signals that no data exists yet; RetryStartTask
        // catches this and reschedules.
        throw new RuntimeException();
    }

    /**
     * Both tasks go to the main looper, so registration normally runs before the fallback. The
     * fallback acts only if registration succeeded and nothing has been delivered yet.
     */
    @Override
    public final void handleReferrer(Context context, AttributionListener listener) {
        // register the AppsFlyerConversionListener
        new Handler(Looper.getMainLooper()).post(
                new ConversionListenerTask(this, context, listener));

        // Fall back to reading the stored attribution data if no conversion data arrives
        new Handler(Looper.getMainLooper()).postDelayed(
                new RetryStartTask(this, context, listener),
                5000);
    }

    /**
     * Rebuilds length characters starting at offset by XORing each stored char with i times
     * charKey and with the per-call key; the char cast keeps the low 16 bits. At i = 0 the middle
     * term is 0, so the first char is just the stored char XOR key. offset plus length must stay
     * within encodedChars.
     */
    static String decodeString(int offset, char key, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * charKey ^ key);
        }
        return new String(chars);
    }

    /**
     * Replaces the SDK's own conversion listener. Install conversion data is posted to the UI
     * thread as a ConversionDataTask and also passed to the replaced listener. The other three
     * callbacks are only forwarded, and forwarding is skipped when no earlier listener existed.
     */
    final class ForwardingConversionListener implements AppsFlyerConversionListener {
        private static short[] shortTable;
        private static byte[] byteTable = {};
        private static int keySeed = -2098941709;
        private static int keyOffset = 19;
        private static int keyMultiplier = -47853996;
        /**
         * ConversionDataTask sets dataSent on this enclosing instance.
         */
        private AppsFlyerAttribution owner = AppsFlyerAttribution.this;
        private Context context;
        private AppsFlyerConversionListener listener;
        private AttributionListener callback;

        ForwardingConversionListener(Context context, AppsFlyerConversionListener listener, AttributionListener callback) {
            // Holding the application context avoids keeping an Activity alive inside the SDK's
            // long-lived listener.
            this.context = context.getApplicationContext();
            this.listener = listener;
            this.callback = callback;
        }

        @Override
        public final void onInstallConversionDataLoaded(Map<String, String> data) {
            try {
                // A delivery failure is logged and does not stop the call to the original listener
                // below.
                ThreadPoster.runOnUiThread(new ConversionDataTask(owner, callback, data, context));
            } catch (Throwable th) {
                Logger.logError(decodeChars((short) -104, -20, (byte) 0, 47853996, 2098941792).intern(), decodeChars((short) 56, -20, (byte) 0, 47854021, 2098941778).intern(), th, false);
            }
            if (listener != null) {
                listener.onInstallConversionDataLoaded(data);
            }
        }

        @Override
        public final void onInstallConversionFailure(String errorMessage) {
            if (listener != null) {
                listener.onInstallConversionFailure(errorMessage);
            }
        }

        @Override
        public final void onAppOpenAttribution(Map<String, String> data) {
            if (listener != null) {
                listener.onAppOpenAttribution(data);
            }
        }

        @Override
        public final void onAttributionFailure(String errorMessage) {
            if (listener != null) {
                listener.onAttributionFailure(errorMessage);
            }
        }

        /**
         * Builds a string whose first char is firstChar plus keySeed; each later char adds one
         * table entry (plus delta, XORed with mask) to the previous char while the table is read
         * backwards. The byte table is used unless it is null. For the calls above, -20 + 19 gives
         * a length of -1, so the real length comes from the table.
         */
        private static String decodeChars(short delta, int lengthOffset, byte mask, int tableIndex, int firstChar) {
            StringBuilder sb = new StringBuilder();
            int length = lengthOffset + keyOffset;
            // a length of -1 means the real length is stored in the table
            boolean lengthFromTable = length == -1;
            if (lengthFromTable) {
                if (byteTable == null) {
                    length = (short) (shortTable[keyMultiplier + tableIndex] + keyOffset);
                } else {
                    length = (byte) (byteTable[keyMultiplier + tableIndex] + keyOffset);
                }
            }
            // A zero or negative length yields an empty string.
            if (length > 0) {
                // Starts at the far end of the run; when the length comes from the table, the run
                // begins one entry later, past the slot that holds the length.
                int position = tableIndex + length - 2 + keyMultiplier + (lengthFromTable ? 1 : 0);
                char c = (char) (firstChar + keySeed);
                sb.append(c);
                for (int i = 1; i < length; i++) {
                    if (byteTable == null) {
                        c += (short) (shortTable[position] + delta) ^ mask;
                    } else {
                        c += (byte) (byteTable[position] + delta) ^ mask;
                    }
                    position--;
                    sb.append(c);
                }
            }
            return sb.toString();
        }
    }
}
