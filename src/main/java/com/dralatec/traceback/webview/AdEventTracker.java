/*
 * Turns ad lifecycle callbacks, each carrying a JSONObject of event fields, into named events that
 * the inherited sendEvent receives on the handler passed to the constructor. Per-ad maps keyed by
 * ad id track displays, load counts, load times, view and impression counts and impression flags.
 * startTime anchors the elapsed time added to full-screen ad types, meaning any type other than
 * banner, native, native HTML or external. Advertiser ids come from the resolved or ad URL, and
 * advertisers not yet in the TraceCache file store are stored and flagged as new. Every dispatch
 * first calls flushPending, which at most once per ten seconds reloads cached events and
 * dispatches them again; the same flush also runs when the app moves to the background or
 * foreground.
 */
package com.dralatec.traceback.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdEventTracker extends EventDispatcher {
    /**
     * Table that decode reads from; filled once by loadEncodedChars in the static initializer,
     * before any event or log name is built.
     */
    private static char[] encodedChars;
    /**
     * Multiplied by each character's position and XORed into that character in decode.
     */
    private static long decodeKey;

    static {
        // Runs at class load, so every decode call can rely on the table; a RuntimeException here
        // fails class initialisation.
        loadEncodedChars();
    }

    /**
     * Keyed by advertiser: resolveAdvertiser checks its file store to tell new advertisers from
     * known ones, and flushPending replays its entries through fetchAll.
     */
    private TraceCache cacheStore;
    /**
     * Every dispatch is posted here, so sendEvent runs on this handler's thread rather than the
     * caller's.
     */
    private Handler mainHandler;
    
    private AdListener adListener;
    /**
     * 10 seconds, which is 10000 ms; flushPending skips the cache reload if the last one was no
     * longer ago than this.
     */
    private static final long syncIntervalMillis = TimeUnit.SECONDS.toMillis(10); // for each 10 seconds

    /**
     * Base for ELAPSED_TIME; resetTimer and full-screen displays move it. Example: startTime 1000
     * and event timestamp 4500 give an elapsed time of 3500.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Timestamp of the last close; onAdClosed only synthesises a display when more than 2000 ms
     * have passed since then.
     */
    private long lastShowTime = 0L;
    /**
     * Starts at 0, so the first flushPending always fetches the cache.
     */
    private long lastSyncTime;
    
    /**
     * Ids that have been displayed and not yet closed; onAdClosed removes the id.
     */
    private Set<String> shownAds = new HashSet<>();
    /**
     * Loads counted since the last display of each id; onAdDisplayed resets the count to 0.
     */
    private Map<String, Integer> showCounts = new HashMap<>();
    /**
     * Clock reading of the last non-reload load of each id, used to treat a second load at the
     * same instant as a reload.
     */
    private Map<String, Long> lastShownTimes = new HashMap<>();
    /**
     * Count of impressions and views for each id; it is reset on display only for full-screen
     * types.
     */
    private Map<String, Integer> requestCounts = new HashMap<>();
    /**
     * Set to true by onAdImpression; while it is true, onAdViewed stops raising the count.
     */
    private Map<String, Boolean> closedFlags = new HashMap<>();
    
    /**
     * The ActivityTracker singleton keeps the listener and, with it, this tracker, so cached
     * events are flushed on every background and foreground change.
     */
    public AdEventTracker(Context context, Handler handler, EventTracker referenceDb, EventManager trackerSettings) {
        super(referenceDb, trackerSettings);
        mainHandler = handler;
        cacheStore = new TraceCache(context);

        ActivityTracker.getInstance().addListener(new ActivityCallback() {
            @Override
            public void onAppSentToBackground(Activity activity) {
                flushPending();
            }
            
            @Override
            public void onAppReturnedToForeground(Activity activity) {
                flushPending();
            }
        });
    }

    public final void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Later elapsed times are measured from now until the next full-screen display moves startTime
     * again.
     */
    public final void resetTimer(){
        startTime = System.currentTimeMillis();
    }

    public final void onAdDisplayed(JSONObject eventData) {
        // Ads without an id all share the "" key in every map.
        String adId = eventData.optString(EventKeys.AD_ID, "");
        boolean isUpdate =  eventData.optBoolean(EventKeys.FORCE_DISPLAY);
        // Both fields are removed before dispatch; because this method never calls adjustDuration,
        // the display event carries no elapsed time.
        eventData.remove(EventKeys.FORCE_DISPLAY);
        eventData.remove(EventKeys.ELAPSED_TIME);

        // External ads get a fixed suffix on their id, and the suffixed id is written back to the
        // event and used as the key from here on.
        if (Advertising.AdType.fromInt(eventData.optInt(EventKeys.AD_TYPE)) == Advertising.AdType.EXTERNAL) {
            adId += decode(0, '\u94be', 4).intern();
            try {
                eventData.put(EventKeys.AD_ID, adId);
            } catch (JSONException ignores) {}
        }

        boolean showNew = false;
        // A repeat display of an id still in shownAds is dropped, unless it is forced or the type
        // is banner, native, native HTML or external, which may display repeatedly.
        if (!isUpdate && shownAds.contains(adId)) { //duplicate show 
            if (Advertising.AdType.fromInt(eventData.optInt(EventKeys.AD_TYPE)) == Advertising.AdType.BANNER
            || Advertising.AdType.fromInt(eventData.optInt(EventKeys.AD_TYPE)) == Advertising.AdType.NATIVE
            || Advertising.AdType.fromInt(eventData.optInt(EventKeys.AD_TYPE)) == Advertising.AdType.NATIVE_HTML
            || Advertising.AdType.fromInt(eventData.optInt(EventKeys.AD_TYPE)) == Advertising.AdType.EXTERNAL) {
                showNew = true;
            }
            if (!showNew) {
                return;
            }
        }

        // Resetting these means the next onAdLoaded counts from 1 and does not see a matching
        // earlier load time.
        showCounts.put(adId, 0);
        lastShownTimes.put(adId, 0L);
        
        // Reset timing and counters for ad types other than banner, native and external
        if (Advertising.AdType.fromInt(eventData.optInt(EventKeys.AD_TYPE)) != Advertising.AdType.BANNER &&
            Advertising.AdType.fromInt(eventData.optInt(EventKeys.AD_TYPE)) != Advertising.AdType.NATIVE &&
            Advertising.AdType.fromInt(eventData.optInt(EventKeys.AD_TYPE)) != Advertising.AdType.NATIVE_HTML &&
            Advertising.AdType.fromInt(eventData.optInt(EventKeys.AD_TYPE)) != Advertising.AdType.EXTERNAL) {

            // Later elapsed times then measure from this display. Example: display at 5000 and a
            // failure at 8200 give 3200.
            startTime = eventData.optLong(EventKeys.TIMESTAMP, System.currentTimeMillis());
            requestCounts.put(adId, 0);
            closedFlags.put(adId, false);
        }
        
        shownAds.add(adId);

        // The mere presence of this key, whatever its value, suppresses the listener call and the
        // dispatch, but the state changes above still take effect.
        if (!eventData.has(EventKeys.SKIP_DISPLAY_EVENT)) {
            if (adListener != null) {
                adListener.adDisplayed(eventData.optString(EventKeys.AD_NETWORK), Advertising.AdType.fromInt(eventData.optInt(EventKeys.AD_TYPE)));
            }
            fillAdvertiserInfo(eventData);
            dispatchEvent(decode(4, '\0', 12).intern(), eventData);
        }
    }
    
    /**
     * Clicks are forwarded without any added fields.
     */
    public final void onAdClicked(JSONObject eventData) {
        dispatchEvent(decode(16, '\0', 19).intern(), eventData);
    }
    
    public final void onAdRequested(JSONObject eventData) {
        // Requests get an elapsed time and advertiser info before dispatch.
        adjustDuration(eventData);
        fillAdvertiserInfo(eventData);
        dispatchEvent(decode(35, '\0', 12).intern(), eventData);
    }

    public final void onAdStarted(JSONObject eventData) {

        adjustDuration(eventData);
        fillAdvertiserInfo(eventData);
        try {
            // The timestamp is moved 5 ms later, matching the 5 ms posting delay below.
            if (eventData.has(EventKeys.TIMESTAMP)) {
                eventData.put(EventKeys.TIMESTAMP,
                        eventData.optLong(EventKeys.TIMESTAMP) + 5);
            }
        }catch (JSONException e){
            LogUtils.LogError(decode(69, '\0', 20).intern(), decode(712, '\ua874', 23).intern(), e);
        }

        // new Handler() binds to the calling thread's Looper, so onAdStarted must be called on a
        // thread that has one; after the delay, dispatchEvent still posts to mainHandler.
        new Handler().postDelayed(new SafeRunnable() {
            private static final int CHAR_BASE = 70854705;
            private static final int LENGTH_BASE = 29;
            private static final int INDEX_BASE = 757975984;
            private final byte[] encodedBytes = {};
            private final short[] encodedShorts = null;

            @Override
            public void safeRun() {
                dispatchEvent(decodeName((short) -55, -20, (byte) 0, -757975984, -70854600).intern(), eventData);
            }

            // Rebuilds a name from the embedded data, reading it backwards from the computed index
            private String decodeName(short delta, int lengthSeed, byte mask, int indexSeed, int charSeed) {
                StringBuilder builder = new StringBuilder();
                // With the call's lengthSeed of -20 the length is 9, not -1, so nothing is read
                // from the data and lengthFromData stays 0.
                int length = lengthSeed + LENGTH_BASE;
                // A computed length of -1 means the real length is stored in the data at
                // INDEX_BASE plus indexSeed, and reading then starts one place further along.
                int lengthFromData = length == -1 ? 1 : 0;
                if (lengthFromData != 0) {
                    if (encodedBytes != null) {
                        length = (byte) (encodedBytes[INDEX_BASE + indexSeed] + LENGTH_BASE);
                    } else {
                        length = (short) (encodedShorts[INDEX_BASE + indexSeed] + LENGTH_BASE);
                    }
                }
                if (length > 0) {
                    // INDEX_BASE and indexSeed cancel in the call, so for length 9 reading starts
                    // at index 7 and walks down to 0.
                    int index = indexSeed + length - 2 + INDEX_BASE + lengthFromData;
                    // The first character comes from the seeds alone; each later one adds the
                    // transformed data value to the previous character, so an error carries into
                    // every later character.
                    char c = (char) (charSeed + CHAR_BASE);
                    builder.append(c);
                    for (int position = 1; position < length; position++) {
                        if (encodedBytes != null) {
                            c += (byte) (encodedBytes[index] + delta) ^ mask;
                        } else {
                            c += (short) (encodedShorts[index] + delta) ^ mask;
                        }
                        index--;
                        builder.append(c);
                    }
                }
                return builder.toString();
            }
        }, 5L);

    }
    /**
     * Expiry is forwarded unchanged.
     */
    public final void onAdExpired(JSONObject eventData) {
        dispatchEvent(decode(47, '\0', 11).intern() , eventData);
    }
    
    public final void onAdRewarded(JSONObject eventData) {
        // Rewards get an elapsed time but no advertiser info.
        adjustDuration(eventData);
        dispatchEvent(decode(58, '\u1838', 11).intern(), eventData);
    }
    
    public final void onAdFailed(JSONObject eventData) {
        // Failures resolve and record the advertiser from the destination before the type check.
        resolveAdvertiser(eventData);

        try {
            boolean isBannerOrNative = false;
            // getInt throws if AD_TYPE is missing or not an int; the elapsed time is then skipped
            // and an error logged, but the event is still dispatched below.
            Advertising.AdType adType = Advertising.AdType.fromInt(eventData.getInt(EventKeys.AD_TYPE));
            isBannerOrNative = (adType == Advertising.AdType.BANNER || adType == Advertising.AdType.NATIVE || adType == Advertising.AdType.NATIVE_HTML || adType == Advertising.AdType.EXTERNAL);

            if (!eventData.has(EventKeys.ELAPSED_TIME) && !isBannerOrNative) {
                eventData.put(EventKeys.ELAPSED_TIME, eventData.optLong(EventKeys.TIMESTAMP, System.currentTimeMillis()) - startTime);
            }
        }catch (JSONException e){
            LogUtils.LogError(decode(69, '\0', 20).intern(), decode(89, '\uaba3', 50).intern());
        }
        // This is the same event name that onAdLoaded uses for reloads that carry a destination
        // URL.
        dispatchEvent(decode(139, '\u4093', 11).intern(), eventData);
    }

    /**
     * Fills the destination package when it is missing, falls back to a package-name advertiser
     * id, and records first sightings in cacheStore.
     */
    private void resolveAdvertiser(JSONObject eventData) {
        try {
            // Only fills DESTINATION_PACKAGE when a URL exists and no package was given;
            // matchKnownPattern may still yield an empty value.
            if (eventData.has(EventKeys.DESTINATION_URL) && !eventData.has(EventKeys.DESTINATION_PACKAGE)) {
                eventData.put(EventKeys.DESTINATION_PACKAGE, 
                            NetworkUtils.matchKnownPattern(eventData.optString(EventKeys.DESTINATION_URL)));
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(69, '\0', 20).intern(), decode(420, '\0', 35).intern() + e.getLocalizedMessage());
        }

        String currentAdvertiser = eventData.optString(EventKeys.DESTINATION_PACKAGE);
        // An advertiser id counts as a package only when ADVERTISER_ID_TYPE equals PACKAGE_NAME; a
        // missing type reads as -1 and is skipped.
        if (TextUtils.isEmpty(currentAdvertiser)) {
            if (eventData.optInt(EventKeys.ADVERTISER_ID_TYPE, -1) == Advertising.AdvertiserIdType.PACKAGE_NAME.getValue()) {
                currentAdvertiser = eventData.optString(EventKeys.ADVERTISER_ID);
            }
        }

        if (!TextUtils.isEmpty(currentAdvertiser)) {
            // A first sighting is stored with its timestamp and flagged NEW_ADVERTISER; known
            // advertisers get a different flag key, so each event carries exactly one of the two.
            if (!cacheStore.getFileStore().contains(currentAdvertiser)) {
                cacheStore.store(currentAdvertiser, eventData.optLong(EventKeys.TIMESTAMP, System.currentTimeMillis()), eventData);
                try {
                    eventData.put(EventKeys.NEW_ADVERTISER, true);
                } catch (JSONException ignored) {
                }
            } else {
                try {
                    eventData.put(decode(455, '\udde1', 9).intern(), true);
                } catch (JSONException e) {
                    LogUtils.LogError(decode(69, '\0', 20).intern(), decode(464, '\0', 38).intern() + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Leaves any existing ADVERTISER_ID alone; otherwise it tries a known package pattern, then
     * extractValue, then the domain, and the first non-empty result sets both the id and its type.
     * If all three are empty, nothing is added.
     */
    private static void fillAdvertiserInfo(JSONObject eventData) {
        if (!eventData.has(EventKeys.ADVERTISER_ID)) {
            try {
                String rawResolvedAd = eventData.optString(EventKeys.RESOLVED_URL);
                // The resolved URL is preferred; the ad URL is used only when the resolved URL is
                // empty or missing.
                if (TextUtils.isEmpty(rawResolvedAd)){
                    rawResolvedAd = eventData.optString(EventKeys.AD_URL);
                }
                String packageName = NetworkUtils.matchKnownPattern(rawResolvedAd);

                if (TextUtils.isEmpty(packageName)) {
                    String amazonId = NetworkUtils.extractValue(rawResolvedAd);
                    if (!TextUtils.isEmpty(amazonId)) {
                        eventData.put(EventKeys.ADVERTISER_ID, amazonId);
                        eventData.put(EventKeys.ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.AMAZON_ID.getValue());
                        return;
                    }
                    String domain = NetworkUtils.extractDomain(rawResolvedAd);
                    if (!TextUtils.isEmpty(domain)) {
                        eventData.put(EventKeys.ADVERTISER_ID, domain);
                        eventData.put(EventKeys.ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.DOMAIN.getValue());
                        return;
                    }
                } else {
                    eventData.put(EventKeys.ADVERTISER_ID, packageName);
                    eventData.put(EventKeys.ADVERTISER_ID_TYPE, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
                }
            } catch (JSONException e) {
                LogUtils.LogError(decode(69, '\0', 20).intern(), decode(502, '\ude36', 33).intern(), e);
            }
        }
    }
    
    public final void onAdLoaded(JSONObject eventData) {
        // The copy is taken before any field is added, so an implicit display below sees the load
        // event as it arrived.
        JSONObject originalEventData = JsonHelper.copyJson(eventData);
            
        String adId = eventData.optString(EventKeys.AD_ID, "");
        boolean isReload = eventData.optBoolean(EventKeys.IS_RELOAD);
        
        // Check for unique ads using timestamp
        if (!isReload) {
            // A non-reload load with exactly the same clock reading as the previous one becomes a
            // reload. Example: two loads both at 1700 mean the second is neither counted nor
            // dispatched as a load.
            Long lastShownTime = lastShownTimes.get(adId);
            long currentTime = TimeService.getInstance().getClock().now();
            if (lastShownTime != null && currentTime == lastShownTime) {
                isReload = true;
            }
            // Stored even when the load was just marked as a reload, so a third load at the same
            // instant is also a reload.
            lastShownTimes.put(adId, currentTime);
        }
        
        if (!isReload){
            Integer count = showCounts.get(adId);
            showCounts.put(adId, (count == null ? 0 : count) + 1);
        }

        // Filling comes first because resolveAdvertiser falls back to a package-name ADVERTISER_ID
        // that fillAdvertiserInfo may only just have set.
        fillAdvertiserInfo(eventData);
        resolveAdvertiser(eventData);

        // stays true when the ad type can't be read
        boolean isBannerOrNative = true;
        try {
            Advertising.AdType adType = Advertising.AdType.fromInt(eventData.getInt(EventKeys.AD_TYPE));
            isBannerOrNative = (adType == Advertising.AdType.BANNER || adType == Advertising.AdType.NATIVE || adType == Advertising.AdType.NATIVE_HTML || adType == Advertising.AdType.EXTERNAL);

            if (!eventData.has(EventKeys.ELAPSED_TIME) && !isBannerOrNative) {
                eventData.put(EventKeys.ELAPSED_TIME, eventData.optLong(EventKeys.TIMESTAMP, System.currentTimeMillis()) - startTime);
            }
            // The map entry always exists on this path because the non-reload branch above wrote
            // it. Example: the third load since a display writes 3.
            if (!isReload && showCounts.get(adId) > 1) {
                eventData.put(decode(150, '\ud611', 8).intern(), showCounts.get(adId));
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(69, '\0', 20).intern(), decode(158, '\u99e1', 49).intern());
        }
        
        // Only full-screen types not already shown get a synthesised display, and it uses the
        // untouched copy.
        if (eventData.optBoolean(EventKeys.IMPLICIT_DISPLAY) && !isBannerOrNative && !shownAds.contains(adId)) {
            onAdDisplayed(originalEventData);
        }
            
        // Reloads without a destination URL dispatch nothing.
        if (!isReload) {
            dispatchEvent(decode(207, '\u62d5', 10).intern(), eventData);
        }else if (eventData.has(EventKeys.DESTINATION_URL)) {
            dispatchEvent(decode(139, '\u4093', 11).intern(), eventData);
        }
    }
    

    /**
     * One field is stripped before the dismissal goes out.
     */
    public final void onAdDismissed(JSONObject eventData) {
        eventData.remove(decode(217, '\0', 9).intern());
        dispatchEvent(decode(226, '\0', 13).intern(), eventData);
    }
    
    /**
     * Adds an elapsed time like adjustDuration does, but with its own log message; a missing
     * AD_TYPE still lets the pause be dispatched.
     */
    public final void onAdPaused(JSONObject eventData) {
        try {
            boolean isBannerOrNative = false;
            Advertising.AdType adType = Advertising.AdType.fromInt(eventData.getInt(EventKeys.AD_TYPE));

            isBannerOrNative = (adType == Advertising.AdType.BANNER || adType == Advertising.AdType.NATIVE || adType == Advertising.AdType.NATIVE_HTML || adType == Advertising.AdType.EXTERNAL);

            if (!eventData.has(EventKeys.ELAPSED_TIME) && !isBannerOrNative) {
                eventData.put(EventKeys.ELAPSED_TIME, eventData.optLong(EventKeys.TIMESTAMP, System.currentTimeMillis()) - startTime);
            }

        }catch (JSONException e){
            LogUtils.LogError(decode(69, '\0', 20).intern(), decode(239, '\u4477', 51).intern());
        }

        dispatchEvent(decode(290, '\u2bb1', 12).intern(), eventData);
    }
    
    /**
     * Same elapsed-time rule as onAdPaused, with its own log message and event name.
     */
    public final void onAdResumed(JSONObject eventData) {
        try {
            boolean isBannerOrNative = false;
            Advertising.AdType adType = Advertising.AdType.fromInt(eventData.getInt(EventKeys.AD_TYPE));

            isBannerOrNative = (adType == Advertising.AdType.BANNER || adType == Advertising.AdType.NATIVE || adType == Advertising.AdType.NATIVE_HTML || adType == Advertising.AdType.EXTERNAL);

            if (!eventData.has(EventKeys.ELAPSED_TIME) && !isBannerOrNative) {
                eventData.put(EventKeys.ELAPSED_TIME, eventData.optLong(EventKeys.TIMESTAMP, System.currentTimeMillis()) - startTime);
            }
        }catch (JSONException e){
            LogUtils.LogError(decode(69, '\0', 20).intern(), decode(302, '\0', 50).intern());
        }

        dispatchEvent(decode(352, '\uf1ee', 11).intern(), eventData);
    }
    
    /**
     * Same elapsed-time rule again, for exposure events.
     */
    public final void onAdExposed(JSONObject eventData) {
        try {
            boolean isBannerOrNative = false;
            Advertising.AdType adType = Advertising.AdType.fromInt(eventData.getInt(EventKeys.AD_TYPE));

            isBannerOrNative = (adType == Advertising.AdType.BANNER || adType == Advertising.AdType.NATIVE || adType == Advertising.AdType.NATIVE_HTML || adType == Advertising.AdType.EXTERNAL);

            if (!eventData.has(EventKeys.ELAPSED_TIME) && !isBannerOrNative) {
                eventData.put(EventKeys.ELAPSED_TIME, eventData.optLong(EventKeys.TIMESTAMP, System.currentTimeMillis()) - startTime);
            }
        }catch (JSONException e){
            LogUtils.LogError(decode(69, '\0', 20).intern(), decode(363, '\0', 48).intern());
        }

         dispatchEvent(decode(411, '\u2c85', 9).intern(), eventData);
    }

    public final void onAdImpression(JSONObject eventData) {
        
        String adId = eventData.optString(EventKeys.AD_ID, "");
        // Once an impression is recorded, later onAdViewed calls for this id stop raising the
        // count.
        closedFlags.put(adId, true);
        int requestNumber = requestCounts.get(adId) == null ? 0 : requestCounts.get(adId);
        requestCounts.put(adId, requestNumber + 1);

        int count = requestCounts.get(adId) != null ? requestCounts.get(adId) : 0;
        // Example: a view followed by an impression makes the count 2, so storeAdCount adds it to
        // this event.
        if (count > 1) {
            storeAdCount(eventData);
        }
        
        adjustDuration(eventData);
        dispatchEvent(decode(544, '\0', 13).intern(), eventData);
    }
    
    /**
     * Reads the count without raising it and adds it only when it is above 1.
     */
    public final void onAdCapped(JSONObject eventData) {
        int requestNumber = requestCounts.get(eventData.optString(EventKeys.AD_ID, "")) == null 
            ? 0 : requestCounts.get(eventData.optString(EventKeys.AD_ID, ""));
            
        if (requestNumber > 1) {
            storeAdCount(eventData);
        }
        
        adjustDuration(eventData);
        dispatchEvent(decode(557, '\u1c24', 13).intern(), eventData);
    }

    public final void onAdViewed(JSONObject eventData) {
        String adId = eventData.optString(EventKeys.AD_ID, "");

        // A missing flag counts as not set, so views before any impression raise the count.
        // Example: two views give 2, and the second view carries the count.
        if ((closedFlags.get(adId) == null || !closedFlags.get(adId))) {
            int requestNumber = requestCounts.get(adId) == null ? 0 : requestCounts.get(adId);
            requestCounts.put(adId, requestNumber + 1);
        }

        int count = requestCounts.get(adId) != null ? requestCounts.get(adId) : 0;
        if (count > 1) {
            storeAdCount(eventData);
        }
        
        adjustDuration(eventData);
        fillAdvertiserInfo(eventData);
        dispatchEvent(decode(570, '\ub186', 15).intern(), eventData);
    }
    
    public final void onAdMuted(JSONObject eventData) {
        // Mutes get an elapsed time; unmutes below do not.
        adjustDuration(eventData);
        dispatchEvent(decode(585, '\u4fb9', 11).intern(), eventData);
    }
    
    public final void onAdUnmuted(JSONObject eventData) {
        dispatchEvent(decode(596, '\u3762', 13).intern(), eventData);
    }
    
    public final void onAdSkipped(JSONObject eventData) {
        // Skips record the advertiser the same way failures do.
        resolveAdvertiser(eventData);
        dispatchEvent(decode(609, '\u37d4', 11).intern(), eventData);
    }
    
    /**
     * This and the following handlers forward the event unchanged under their own names.
     */
    public final void onAdTapped(JSONObject eventData) {
        dispatchEvent(decode(620, '\u18f6', 10).intern(), eventData);
    }

    public final void onAdPrefetched(JSONObject eventData) {
        dispatchEvent(decode(630, '\uc437', 11).intern(), eventData);
    }
    
    public final void onAdQueued(JSONObject eventData) {
        dispatchEvent(decode(641, '\uc8cc', 11).intern(), eventData);
    }
    
    public final void onAdReplayed(JSONObject eventData) {
        dispatchEvent(decode(652, '\0', 11).intern(), eventData);
    }
    
    public final void onAdSwitched(JSONObject eventData) {
        dispatchEvent(decode(663, '\u3986', 10).intern(), eventData);
    }
    
    public final void onAdSkippedAlias(JSONObject eventData) {
        dispatchEvent(decode(673, '\ua691', 11).intern(), eventData);
    }

    public final void onAdConfigured(JSONObject eventData) {
        dispatchEvent(decode(684, '\u1c1e', 15).intern(), eventData);
    }

    public final void onAdCompleted(JSONObject eventData) {
        dispatchEvent(decode(699, '\ued68', 13).intern(), eventData);
    }
    
    public final void onAdClosed(JSONObject eventData) {
        
        String adId = eventData.optString(EventKeys.AD_ID, "");
        // IMPLICIT_DISPLAY is read here under the name isReload.
        boolean isReload = eventData.optBoolean(EventKeys.IMPLICIT_DISPLAY);

        if (isReload && !shownAds.contains(adId)) {
            // Example: last close at 10000 and this close at 11500 give 1500, which is not above
            // 2000, so no display is synthesised.
            if (eventData.optLong(EventKeys.TIMESTAMP, System.currentTimeMillis()) - lastShowTime > 2000) {
                onAdDisplayed(JsonHelper.copyJson(eventData));
            }
        }
        
        adjustDuration(eventData);
        fillAdvertiserInfo(eventData);
        
        if (adListener != null) {
            adListener.adClosed(eventData.optString(EventKeys.AD_NETWORK), Advertising.AdType.fromInt(eventData.optInt(EventKeys.AD_TYPE)));
        }

        // The id leaves shownAds only after dispatch, so a later display of the same id is treated
        // as new.
        dispatchEvent(decode(535, '\0', 9).intern(), eventData);
        shownAds.remove(adId);
        // Falls back to the current time when the event has no timestamp.
        lastShowTime = eventData.optLong(EventKeys.TIMESTAMP, System.currentTimeMillis());
    }

    /**
     * Writes the current view and impression count for the event's ad id, or 0 when there is none.
     */
    private void storeAdCount(JSONObject eventData) {
        try {
            String adId = eventData.optString(EventKeys.AD_ID, "");
            String key = decode(735, '\u8017', 7).intern();
            int value = requestCounts.get(adId) == null ? 0 : requestCounts.get(adId);
            eventData.put(key, value);
        } catch (JSONException e) {
            LogUtils.LogError(decode(69, '\0', 20).intern(), decode(742, '\ubcd4', 30).intern() + e.getLocalizedMessage());
        }
    }
    
    /**
     * Does nothing if ELAPSED_TIME is already present; banner, native, native HTML and external
     * types never get one; a missing AD_TYPE is only logged.
     */
    private void adjustDuration(JSONObject eventData) {
        try {
            if (!eventData.has(EventKeys.ELAPSED_TIME)) {
                Advertising.AdType adType = Advertising.AdType.fromInt(eventData.getInt(EventKeys.AD_TYPE));
                boolean isBannerOrNativeOrExternal = (adType == Advertising.AdType.BANNER || adType == Advertising.AdType.NATIVE || adType == Advertising.AdType.NATIVE_HTML || adType == Advertising.AdType.EXTERNAL);

                if (!isBannerOrNativeOrExternal) {
                    eventData.put(EventKeys.ELAPSED_TIME, eventData.optLong(EventKeys.TIMESTAMP, System.currentTimeMillis()) - startTime);
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(69, '\0', 20).intern(), decode(772, '\0', 13).intern() + EventKeys.ELAPSED_TIME + decode(785, '\udb69', 10).intern() + e.getLocalizedMessage());
        }
    }
    
    /**
     * Public, so cached replays and outside callers take the same path: flush, strip fields, then
     * post to mainHandler; sendEvent runs later, on the handler thread.
     */
    public final void dispatchEvent(String eventType, JSONObject eventData) {
        flushPending();
        
        // Xóa các trường đặc biệt khi dispatch
        if (eventData.optString(EventKeys.AD_ID, "").equals("")) {
            eventData.remove(EventKeys.AD_ID);
        }

        eventData.optBoolean(EventKeys.IMPLICIT_DISPLAY, false);
        // Removed before sending, so IMPLICIT_DISPLAY only steers handling inside this class.
        eventData.remove(EventKeys.IMPLICIT_DISPLAY);

        mainHandler.post(new SafeRunnable() {
            @Override
            public void safeRun() {
                AdEventTracker.this.sendEvent(eventType, eventData);
            }
        });
    }
    
    private void flushPending() {

        if (System.currentTimeMillis() - lastSyncTime > syncIntervalMillis) {
            // Updated before the fetch, so the dispatchEvent calls inside onLoaded, which call
            // flushPending again, find the interval unexpired and start no second fetch.
            lastSyncTime = System.currentTimeMillis();
            cacheStore.fetchAll(new TraceCache.LoadCallback() {
                private static final int CHAR_BASE = -525755278;
                private static final int LENGTH_BASE = 67;
                private static final int INDEX_BASE = -843148297;
                private final byte[] encodedBytes = {};
                private final short[] encodedShorts = null;

                @Override
                public void onLoaded(Map<String, JSONObject> events) {
                    // Every cached event goes out under the same name and gets the same field
                    // stripping as a live event.
                    for (JSONObject item : events.values()) {
                        AdEventTracker.this.dispatchEvent(decodeName((short) 60, -68, (byte) 0, 843148297, 525755375).intern(), item);
                    }
                }

                // Rebuilds a name from the embedded data, reading it backwards from the computed index
                private String decodeName(short delta, int lengthSeed, byte mask, int indexSeed, int charSeed) {
                    StringBuilder builder = new StringBuilder();
                    // With the call's lengthSeed of -68 the length is -1, so it is read from the
                    // data at index 0, where INDEX_BASE and indexSeed cancel.
                    int length = lengthSeed + LENGTH_BASE;
                    int lengthFromData = length == -1 ? 1 : 0;
                    if (lengthFromData != 0) {
                        if (encodedBytes != null) {
                            length = (byte) (encodedBytes[INDEX_BASE + indexSeed] + LENGTH_BASE);
                        } else {
                            length = (short) (encodedShorts[INDEX_BASE + indexSeed] + LENGTH_BASE);
                        }
                    }
                    if (length > 0) {
                        int index = indexSeed + length - 2 + INDEX_BASE + lengthFromData;
                        // As in onAdStarted, each character builds on the previous one while
                        // reading moves backwards.
                        char c = (char) (charSeed + CHAR_BASE);
                        builder.append(c);
                        for (int position = 1; position < length; position++) {
                            if (encodedBytes != null) {
                                c += (byte) (encodedBytes[index] + delta) ^ mask;
                            } else {
                                c += (short) (encodedShorts[index] + delta) ^ mask;
                            }
                            index--;
                            builder.append(c);
                        }
                    }
                    return builder.toString();
                }
            });
        }
    }

    // Decodes a string from the embedded character table
    private static String decode(int offset, char mask, int length) {
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            chars[index] = (char) (int) (encodedChars[offset + index] ^ index * decodeKey ^ mask);
            index++;
        }
        return new String(chars);
    }

    /**
     * Bytes are taken as ISO-8859-1 and read as big-endian chars, two bytes per char, so the 795
     * chars need 1590 bytes.
     */
    static void loadEncodedChars() {
        try {
            char[] chars = new char[795];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 795);
            encodedChars = chars;
            // Fixed key that decode multiplies by each position.
            decodeKey = -2899655134417600136L;
        } catch (UnsupportedEncodingException e) {
            // ISO-8859-1 is a charset every Java platform must support, so this wrap only turns
            // the checked exception into an unchecked one.
            throw new RuntimeException(e);
        }
    }
}
