/*
 * Turns ad lifecycle notifications into JSON objects and hands them to the AdEventTracker given to
 * the constructor. buildBaseJson stores the ad's hash code in hex, the ad type's value and a
 * constant field. buildEventJson builds a fresh base object and adds the server handle and the
 * package-name advertiser id type. Each report method picks a tracker callback and sends it one of
 * these objects. Every method also steps the shared static counters, and decryptString derives
 * some of the key and log text.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances of this class send out events associated with specific advertisers.
 */
public final class AdEventReporter {
    /**
     * Static counters shared by all instances; each update adds a constant to one counter and
     * stores the sum modulo 128, so both stay in 0..127 (e.g. sIndexB 0 + 61 gives sIndexA 61).
     */
    private static int sIndexA = 1;
    private static int sIndexB = 0;
/**
 * These three values are XORed into every character decryptString produces.
 */
private static long sSeed = (long) 0;
private static int sSaltInt = 0;
private static char sKeyChar = (char) 12713;


    /**
     * Receives every JSON object built here; assigned once in the constructor.
     */
    private final AdEventTracker mTransport;

    public AdEventReporter(AdEventTracker transport) {
        this.mTransport = transport;
    }

    /**
     * Reports the advertiser event to the listener.
     */
    public final void reportEvent(Object ad, Advertising.AdType adType, String serverHandle) {
        int i = sIndexB + 61;
        sIndexA = i % 128;
        // The display callback gets the base JSON without the server handle, and the started
        // callback gets a separately built full object, always in that order.
        this.mTransport.onAdDisplayed(buildBaseJson(ad, adType));
        this.mTransport.onAdStarted(buildEventJson(ad, adType, serverHandle));
        int i2 = sIndexB + 113;
        sIndexA = i2 % 128;
        if (i2 % 2 == 0) {
            Object obj = null;
            obj.hashCode();
        }
    }

    /**
     * Passes the event json to the listener's loaded callback.
     */
    public final void reportImpression(Object ad, Advertising.AdType adType, String serverHandle) {
        int i = sIndexA + 61;
        sIndexB = i % 128;
        // The loaded callback receives the full event JSON, with the server handle and advertiser
        // id type.
        this.mTransport.onAdLoaded(buildEventJson(ad, adType, serverHandle));
        int i2 = sIndexB + 71;
        sIndexA = i2 % 128;
    }

    /**
     * Passes the event json to the listener's closed callback.
     */
    public final void reportError(Object ad, Advertising.AdType adType, String serverHandle) {
        int i = sIndexB + 91;
        sIndexA = i % 128;
        // The closed callback receives the same kind of full event JSON.
        this.mTransport.onAdClosed(buildEventJson(ad, adType, serverHandle));
        if (i % 2 == 0) {
            Object obj = null;
            obj.hashCode();
        }
    }

    // Builds the base json from the ad's hash code and its type
    private static JSONObject buildBaseJson(Object ad, Advertising.AdType adType) {
        JSONObject json = new JSONObject();
        try {
            // Identity field is the ad's hash code in hex, e.g. 255 becomes "ff"; a null ad throws
            // NullPointerException, which this catch does not handle.
            json.put(StringDecoder.decodedString045, Integer.toHexString(ad.hashCode()));
            String decodedString043 = StringDecoder.decodedString043;
            Integer num;
            if (adType != null) {
                int i = sIndexB + 29;
                sIndexA = i % 128;
                num = adType.getValue();
                if (i % 2 == 0) {
                    int i2 = 87 / 0;
                }
            } else {
                num = null;
                int i = sIndexA + 19;
                sIndexB = i % 128;
            }
            // A null type leaves num null, and org.json's put with a null value removes the key,
            // so the type field is simply absent.
            json.put(decodedString043, num);
            json.put(StringDecoder.decodedString020, decryptString('\0', "", 0, "", "\0\0\0\0").intern());
        } catch (JSONException e) {
            // Failures are logged, not rethrown; the caller gets whatever fields were added before
            // the exception.
            LogUtils.LogError(decryptString('\0', "", 157507313, "", "\0\0\0\0").intern(), decryptString('\0', "", 1803387572, "", "\0\0\0\0").intern(), e);
            return json;
        }
        int i3 = sIndexB + 101;
        sIndexA = i3 % 128;
        return json;
    }

    // Builds the event json using the base json and the server handle
    private static JSONObject buildEventJson(Object ad, Advertising.AdType adType, String serverHandle) {
        int i = sIndexB + 5;
        sIndexA = i % 128;
        // Starts from a new base object, so the event JSON holds all base fields plus the two
        // added below.
        JSONObject baseJson = buildBaseJson(ad, adType);
        try {
            baseJson.put(StringDecoder.decodedString056, serverHandle);
            baseJson.put(StringDecoder.decodedString057, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
        } catch (JSONException e) {
            LogUtils.LogError(decryptString('\0', "", 157507313, "", "\0\0\0\0").intern(), decryptString('\u95cd', "", 549222182, "", "\0\0\0\0").intern(), e);
            return baseJson;
        }
        int i2 = sIndexA + 69;
        sIndexB = i2 % 128;
        return baseJson;
    }

    // Decodes an obfuscated string constant
    private static String decryptString(char keyMask, String key, int stateOffset, String data, String state)
    {
        // Works on copies of the key and state, XORs keyMask into the first key char and adds
        // stateOffset to the third state char. Then it produces one output char per data char.
        int i = sIndexB + 115;
        sIndexA = i % 128;
        char[] stateArray = null;
        if (i % 2 == 0) {
            Object obj = null;
            obj.hashCode();
            if (state != null) {
                stateArray = state.toCharArray();
            }
        } else if (state != null) {
            stateArray = state.toCharArray();
        }
        char[] dataArray = data != null ? data.toCharArray() : null;
        char[] keyArray = null;
        if (key != null) {
            int i3 = sIndexB + 109;
            sIndexA = i3 % 128;
            keyArray = key.toCharArray();
            if (i3 % 2 == 0) {
                int i4 = 80 / 0;
            }
        }
        char[] mixedKey = keyArray.clone();
        char[] mixedState = stateArray.clone();
        mixedKey[0] = (char) (keyMask ^ mixedKey[0]);
        mixedState[2] += (char) stateOffset;
        int length = dataArray.length;
        char[] result = new char[length];
        int i5 = sIndexB + 41;
        sIndexA = i5 % 128;
        // For each position CharMixer.mixPair advances the key and state first; the key slot used
        // is (k+3)%4, so k=0 uses slot 3 and k=1 uses slot 0.
        for (int k = 0; k < length; k++) {
            CharMixer.mixPair(mixedKey, mixedState, k);
            result[k] = (char) (int) (dataArray[k] ^ mixedKey[(k + 3) % 4] ^ sSeed ^ sSaltInt ^ sKeyChar);
        }
        return new String(result);
    }

}
