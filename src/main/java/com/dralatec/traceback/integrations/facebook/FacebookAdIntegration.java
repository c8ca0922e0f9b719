/*
 * Wraps a Facebook AdListener so that ad impressions and clicks are reported through the
 * connector's agent before each callback is passed on to the wrapped listener. On an impression
 * the wrapper asks shouldTrack, drops a repeat of the same ad object, builds a small info record
 * (hex hash and class name), merges in an event holding the ad's destination URL, caches that
 * event in jsonCache under the hash, and sends EVENT_AD_DISPLAYED. A later click looks up the
 * cached entry by the same hash and sends EVENT_AD_CLICKED with it merged in, so a click only
 * carries URL data if an impression of an ad with that hash came first. The URL is found by
 * reflection over the ad's fields, and failures in the three helpers are reported with
 * sendErrorForIntegration instead of being thrown.
 */
package com.dralatec.traceback.integrations.facebook;

import android.net.Uri;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.DralatecConnector;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

abstract class FacebookAdIntegration extends FacebookAdListenerBase {

    /**
     * Shared static step values; each update reduces a sum modulo 128, so they stay in 0..127, and
     * several methods branch on the parity of the sum before reducing.
     */
    static int cursor;
    static int counter = 1;

    private static char[] key = {};
    private static long seed = -3511656867952061661L;

    FacebookAdIntegration(DralatecConnector connector) {
        super(connector);
    }

    /**
     * Returns the cached event for the ad, or null when no destination URL was found.
     */
    private JSONObject buildAdEvent(Ad ad) {
        JSONObject eventJson = buildAdInfo(ad);
        // Drops any earlier entry first, so an ad whose URL can no longer be found leaves no stale
        // entry for a later click to merge.
        jsonCache.remove(eventJson.optString(EVENT_KEY_AD_HASH));

        String url = extractDestinationUrl(ad);
        if (url != null) {
            int i = counter + 75;
            cursor = i % 128;
            try {
                boolean hasRedirect;
                // The destination URL is stored before the prefix test, so a failure further down
                // still leaves it in the event that gets cached below.
                eventJson.put(EVENT_KEY_DESTINATION_URL, url);
                // the prefix length depends on the counter's parity
                if (i % 2 == 0) {
                    hasRedirect = url.startsWith(decode('\uc14b', 0, 17).intern());
                } else {
                    hasRedirect = url.startsWith(decode('\uc14b', 0, 43).intern());
                }
                // For a matching prefix, the final URL is taken from one query parameter of the
                // URL and URL-decoded with the charset name produced by decode.
                if (hasRedirect) {
                    int i2 = counter + 69;
                    cursor = i2 % 128;
                    if (i2 % 2 != 0) {
                        eventJson.put(EVENT_KEY_FINAL_URL, URLDecoder.decode(getAgent().getQueryParameter(url, decode('\u14c9', 126, 4).intern()), decode('\u8fbe', 21, 3).intern()));
                    } else {
                        eventJson.put(EVENT_KEY_FINAL_URL, URLDecoder.decode(getAgent().getQueryParameter(url, decode('\u14c9', 17, 4).intern()), decode('\u8fbe', 21, 5).intern()));
                    }
                }
            } catch (Exception e) {
                // The exception is reported and the method still caches and returns the event
                // built so far.
                getAgent().sendErrorForIntegration(decode('\0', 26, 33).intern(), decode('\0', 59, 28).intern(), decode('\0', 87, 8).intern(), e);
            }
            jsonCache.put(eventJson.optString(EVENT_KEY_AD_HASH), eventJson);
            return eventJson;
        }
        return null;
    }

    /**
     * Looks for a Uri field on the ad whose value has a given prefix and returns it as a string;
     * returns null when the ad is null, nothing matches or an exception was reported.
     */
    private String extractDestinationUrl(Ad ad) {
        int i = cursor + 117;
        counter = i % 128;
        try {
            if (i % 2 == 0) {
                // an even counter always fails here and is reported below
                throw new NullPointerException();
            }
            if (ad != null) {
                // The checker picks the field, the getter supplies the fields to search, and the
                // list of one name and the number 3 are passed on as getObjectField defines them.
                ObjectField objectField = getAgent().getObjectField(ad, new ObjectFieldChecker() {
                    private static int counter;
                    private static int cursor = 1;
                    private static int shift = 154;

                    @Override
                    public final boolean check(ObjectField field) {
                        int i = counter + 125;
                        cursor = i % 128;
                        // Only fields declared as Uri can match; the cast below relies on this
                        // check.
                        boolean isUri = field.getField().getType().equals(Uri.class);
                        if (i % 2 == 0) {
                            // an even counter always fails here
                            throw new ArithmeticException("divide by zero");
                        }
                        if (!isUri) {
                            return false;
                        }
                        Uri value = (Uri) field.getValue();
                        // A null value never matches, so the search goes on to other fields.
                        if (value != null && value.toString().startsWith(transform(true, 232, 6, 7, "").intern())) {
                            int i2 = cursor + 45;
                            counter = i2 % 128;
                            int i3 = cursor + 113;
                            counter = i3 % 128;
                            return true;
                        }
                        return false;
                    }

                    // Shifts every char by bias minus shift, rotates the buffer left by offset
                    // when offset is positive, and reverses it when inverse is true.
                    private static String transform(boolean inverse, int bias, int offset, int length, String input) {
                        boolean z;
                        int i = counter + 39;
                        cursor = i % 128;
                        int i2 = i % 2;
                        char[] chars = input != null ? input.toCharArray() : null;
                        char[] buffer = new char[length];
                        int i3 = 0;
                        while (i3 < length) {
                            buffer[i3] = (char) (chars[i3] + bias);
                            buffer[i3] = (char) (buffer[i3] - shift);
                            i3++;
                        }
                        if (offset > 0) {
                            z = true;
                        } else {
                            z = false;
                        }
                        if (!(!z)) {
                            int i4 = counter + 125;
                            cursor = i4 % 128;
                            int i5 = i4 % 2;
                            int i6 = length;
                            char[] temp = new char[i6];
                            System.arraycopy(buffer, 0, temp, 0, length);
                            // The rotation copies the last length minus offset chars to the front
                            // and the first offset chars to the end; with length 4 and offset 1,
                            // "abcd" becomes "bcda".
                            int startIndex = length - offset;
                            System.arraycopy(temp, 0, buffer, startIndex, offset);
                            System.arraycopy(temp, offset, buffer, 0, startIndex);
                            int i7 = counter + 39;
                            cursor = i7 % 128;
                            int i8 = i7 % 2;
                        }
                        char[] data = buffer;
                        if ((inverse ? '[' : '+') == '[') {
                            data = new char[length];
                            for (int i9 = 0; i9 < length; i9++) {
                                int i10 = cursor + 63;
                                counter = i10 % 128;
                                if (i10 % 2 != 0) {
                                    data[i9] = buffer[(length >> i9) / 0];
                                } else {
                                    // Reverses the order: with length 4, data[0] takes buffer[3]
                                    // and data[3] takes buffer[0].
                                    data[i9] = buffer[(length - i9) - 1];
                                }
                            }
                        }
                        return new String(data);
                    }
                }, new FieldGetter() {
                    @Override
                    public final Field[] get(Object obj) {
                        // Field listing is left to the agent; the true flag is passed through as
                        // getFields defines it.
                        return FacebookAdIntegration.this.getAgent().getFields(obj, true);
                    }
                }, Arrays.asList(new String[]{decode('\ub2bf', 147, 17).intern()}), 3);
                if (objectField != null) {
                    int i2 = counter + 67;
                    cursor = i2 % 128;
                    // The matched value passed the Uri type check and a non-null test in the
                    // checker, so it is converted straight to its string form.
                    String uri = ((Uri) objectField.getValue()).toString();
                    int i3 = counter + 33;
                    cursor = i3 % 128;
                    return uri;
                }
            }
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decode('\0', 26, 33).intern(), decode('\0', 95, 19).intern(), decode('\0', 87, 8).intern(), e);
        }
        int i4 = cursor + 67;
        counter = i4 % 128;
        return null;
    }

    /**
     * Builds the record shared by both events; the hex hash is the key that links a click to the
     * event cached at impression time.
     */
    private JSONObject buildAdInfo(Ad ad) {
        JSONObject info = new JSONObject();
        try {
            // Example: a hashCode of 255 becomes "ff". Two ads with the same hashCode share one
            // cache entry.
            info.put(EVENT_KEY_AD_HASH, Integer.toHexString(ad.hashCode()));
            info.put(decode('\u3175', 114, 4).intern(), ad.getClass().getSimpleName());
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decode('\0', 26, 33).intern(), decode('\0', 118, 29).intern(), decode('\0', 87, 8).intern(), e);
            // On failure the record keeps whatever was put before the exception, possibly nothing
            // when the ad is null.
            return info;
        }
        int i = counter + 87;
        cursor = i % 128;
        return info;
    }

    /**
     * Returns the same one-name list that extractDestinationUrl passes to getObjectField.
     */
    static List<String> getFieldNames() {
        String[] names;
        int i = cursor + 37;
        counter = i % 128;
        if (i % 2 == 0) {
            names = new String[0];
            names[1] = decode('\ub2bf', 4549, 110).intern();
        } else {
            names = new String[]{decode('\ub2bf', 147, 17).intern()};
        }
        List<String> asList = Arrays.asList(names);
        int i2 = cursor + 77;
        counter = i2 % 128;
        return asList;
    }

    /**
     * Builds each char by XORing the key entry at offset plus i with i times seed and with val,
     * then truncating to char; length sets the result size.
     */
    private static String decode(char val, int offset, int length) {
        char[] result = new char[length];
        int i = 0;
        while (i < length) {
            int i2 = cursor + 51;
            counter = i2 % 128;
            int i3 = i2 % 2;
            result[i] = (char) (key[offset + i] ^ (((long) i) * seed) ^ ((long) val));
            i++;
            int i4 = cursor + 81;
            counter = i4 % 128;
            int i5 = i4 % 2;
        }
        return new String(result);
    }

    /**
     * Subclasses decide through shouldTrack which impressions are reported; every callback is
     * forwarded to the delegate when it is not null.
     */
    abstract class AdListenerWrapper implements AdListener {
        AdListener delegate;
        /**
         * Held weakly so the wrapper does not keep the last ad alive; it is compared by identity
         * to skip repeat impressions.
         */
        WeakReference<Ad> lastAd;

        public abstract boolean shouldTrack(Ad ad);

        AdListenerWrapper(AdListener delegate2) {
            this.delegate = delegate2;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if (this.delegate != null) {
                this.delegate.onError(ad, adError);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (this.delegate != null) {
                this.delegate.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            // The click event is built inside the runnable handed to onCallbackReceived; the
            // delegate is called after the hand-off.
            FacebookAdIntegration.this.onCallbackReceived(new CallbackSafeRunnable() {
                @Override
                public final void safeRun() {
                    int i = counter + 45;
                    cursor = i % 128;
                    JSONObject payload = FacebookAdIntegration.this.buildAdInfo(ad);
                    // Merges the entry cached by buildAdEvent during the impression; no impression
                    // for this hash means nothing cached to merge.
                    FacebookAdIntegration.this.getAgent().copyJSONEntries(payload, FacebookAdIntegration.this.jsonCache.get(payload.optString(FacebookAdIntegration.this.EVENT_KEY_AD_HASH)));
                    FacebookAdIntegration.this.sendEvent(FacebookAdIntegration.this.EVENT_AD_CLICKED, FacebookAdIntegration.this.buildAdEventJson(payload, Advertising.AdType.NATIVE, ad.getPlacementId()));
                    int i2 = counter + 19;
                    cursor = i2 % 128;
                }
            }, true);
            if (this.delegate != null) {
                this.delegate.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(final Ad ad) {
            FacebookAdIntegration.this.onCallbackReceived(new CallbackSafeRunnable() {
                private static int cursor = 1;
                private static int counter;
                private static long seed = 8411612032349296688L;

                @Override
                public final void safeRun() {
                    int i = cursor + 81;
                    counter = i % 128;
                    // Asked on every impression; an ad that is not tracked is reported as an error
                    // below and no event is sent.
                    boolean track = AdListenerWrapper.this.shouldTrack(ad);
                    if (i % 2 != 0) {
                        // an odd counter always fails here
                        throw new NullPointerException();
                    }
                    if (!track) {
                        FacebookAdIntegration.this.getAgent().sendErrorForIntegration(decodeString("").intern(), decodeString("").intern(), decodeString("").intern(), null);
                        return;
                    }
                    // lastAd is null until the first tracked impression, and get() returns null
                    // once the earlier ad has been collected, so that ad no longer counts as a
                    // repeat.
                    if (AdListenerWrapper.this.lastAd != null) {
                        int i2 = cursor + 31;
                        counter = i2 % 128;
                        Ad last = AdListenerWrapper.this.lastAd.get();
                        if (i2 % 2 != 0) {
                            // an odd counter always fails here
                            throw new NullPointerException();
                        }
                        // the same ad was already reported
                        if (last == ad) {
                            return;
                        }
                    }
                    // Recorded before the event is built, so a later impression of the same object
                    // is skipped even if building this one fails.
                    AdListenerWrapper.this.lastAd = new WeakReference<>(ad);
                    int i3 = FacebookAdIntegration.cursor + 39;
                    FacebookAdIntegration.counter = i3 % 128;
                    JSONObject payload = FacebookAdIntegration.this.buildAdInfo(ad);
                    // buildAdEvent also refreshes the cache entry that a later click reads, and
                    // returns null when no URL was found.
                    FacebookAdIntegration.this.getAgent().copyJSONEntries(payload, FacebookAdIntegration.this.buildAdEvent(ad));
                    FacebookAdIntegration.this.sendEvent(FacebookAdIntegration.this.EVENT_AD_DISPLAYED, FacebookAdIntegration.this.buildAdEventJson(payload, Advertising.AdType.NATIVE, ad.getPlacementId()));
                    if (i3 % 2 == 0) {
                        // an even counter fails after the event was sent
                        throw new ArithmeticException("divide by zero");
                    }
                }

                // Uses the first char as a key and XORs each later char with its index times that
                // key and with seed, so the result is one char shorter than the input; a five-char
                // input gives four chars.
                private static String decodeString(String encoded) {
                    int i = counter + 115;
                    cursor = i % 128;
                    char[] chars = null;
                    if (encoded != null) {
                        int i2 = counter + 89;
                        cursor = i2 % 128;
                        chars = encoded.toCharArray();
                    }
                    char first = chars[0];
                    char[] result = new char[chars.length - 1];
                    for (int index = 1; index < chars.length; index++) {
                        int i3 = counter + 67;
                        cursor = i3 % 128;
                        result[index - 1] = (char) (chars[index] ^ index * first ^ seed);
                    }
                    return new String(result);
                }
            });
            // The delegate gets the impression whether or not it was tracked, after the runnable
            // has been handed off.
            if (this.delegate != null) {
                this.delegate.onLoggingImpression(ad);
            }
        }
    }
}
