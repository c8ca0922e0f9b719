/*
 * Sends ad and lifecycle activity from a connector into the agent's ad-event pipeline. The
 * constructor stores the connector, takes the agent's ad event sender, builds an
 * AdHandlerRegistry, subscribes to ActivityTracker, and then calls setupListeners and register.
 * The setup methods replace null client and provider listeners with defaults, wrap them in fanout
 * or bridge objects and hand them to the registry. sendEvent maps connector event names to sender
 * calls. Lifecycle callbacks and view events look up LocalEvent entries in the shared localEvents
 * map, which registerForEvent fills and unregisterFromAllEvents empties. Work moves between the
 * main thread and the agent's connector thread through ThreadPoster and the agent's connector
 * handler.
 */
package com.dralatec.traceback.webview;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.dralatec.traceback.ActivityAdListener;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.ConnectorEventExpander;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IActivityAdListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnectorAdListener;
import com.dralatec.traceback.IViewAdListener;
import com.dralatec.traceback.IWindowViewAdListener;
import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.ViewAdListener;
import com.dralatec.traceback.ViewFilter;
import com.dralatec.traceback.WindowViewAdListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extending LocalEventConsts lets the EVENT_* and REMOTE_CONF_* constants be used unqualified. The
 * class is abstract, so a subclass is the unit that gets constructed.
 */
public abstract class ConnectorAdsHandler extends LocalEventConsts implements IConnectorAdListener, ActivityLifecycleListener {

    private DralatecConnector connector;
    /**
     * Only set through the agent's copyJSONObject in setCurrentJson, and only read back through
     * copyJSONObject in getCurrentJson.
     */
    private JSONObject currentJson;
    /**
     * Keys are plain event names for lifecycle events, or prefix, separator and event name for
     * view events. It is package-private so the static dispatchViewEvent helpers can read it. The
     * register, unregister and dispatchEvent paths touch it under this object's lock.
     */
    Map<String, LocalEvent> localEvents;
    private AdEventTracker adEventSender;
    private AdHandlerRegistry adHandlerRegistry;

    /**
     * Every field is assigned before the handler subscribes to ActivityTracker and before
     * setupListeners and register run. Any lifecycle callback or setup code that runs from that
     * point on therefore finds localEvents and the registry already created.
     */
    protected ConnectorAdsHandler(DralatecConnector bridge) {
        this.connector = bridge;
        this.adEventSender = bridge.getAgent().getAdEventSender();
        this.localEvents = new HashMap<>();
        adHandlerRegistry = new AdHandlerRegistry();

        ActivityTracker.getInstance().addListener(this);
        setupListeners();
        register();
    }

    /**
     * Final, so a subclass cannot bypass the registry when it adds an ad id.
     */
    protected final void registerAdHandler(UniqueId adId) {
        adHandlerRegistry.add(adId);
    }

    @Override
    public DralatecConnector getConnector() {
        return connector;
    }

    @Override
    public Context getContext() {
        return getConnector().getContext();
    }

    @Override
    public IAgent getAgent() {
        return getConnector().getAgent();
    }

    @Override
    public void addEventExpander(ConnectorEventExpander eventExpander) {
        // Goes through the agent's current sender rather than the cached adEventSender field.
        getAgent().getAdEventSender().addExpander(eventExpander);
    }

    //
    // IConnectorAdListener implementation
    //

    @Override
    @Deprecated
    public void setupActivityListener(JSONObject configJson) {
        // optString yields an empty string when the key is absent, so the forwarder still gets a
        // non-null expected id. The forwarder becomes the provider listener, and the null client
        // listener is replaced by a default in setupActivityAdHandler.
        String expectedAdId = configJson.optString(decodeString(0, '\u1822', 14).intern());
        setupActivityAdHandler(configJson, null,
            new ActivityAdEventForwarder(this, expectedAdId));
    }

    @Override
    @Deprecated
    public void removeActivityListener(JSONObject configJson) {
        // configJson is ignored; every activity handler in the registry is cleared.
        clearActivityAdHandlers();
    }

    @Override
    @Deprecated
    public void setupWindowViewListener(JSONObject configJson) {
        String expectedAdId = configJson.optString(decodeString(0, '\u1822', 14).intern());
        setupWindowViewAdHandler(configJson, null,
            new WindowAdEventForwarder(this, expectedAdId));
    }

    @Override
    @Deprecated
    public void removeWindowViewListener(JSONObject configJson) {
        clearWindowViewAdHandlers();
    }

    @Override
    @Deprecated
    public void setupViewListeners(JSONObject configJson) {
        // Same as the filtered variant with no ViewFilter.
        setupViewListeners(configJson, null);
    }

    @Override
    @Deprecated
    public void setupViewListeners(JSONObject configJson, ViewFilter viewFilter) {
        String expectedAdId = configJson.optString(decodeString(0, '\u1822', 14).intern());
        setupViewAdsHandler(configJson, null,
            new ViewAdListenerBridge(this, expectedAdId), viewFilter);
    }

    @Override
    @Deprecated
    public void removeViewListeners(JSONObject configJson) {
        clearViewAdsHandlers();
    }

    @Override
    public void setupFrameListener(FrameListener listener) {
        getAgent().setupFrameListener(listener);
    }

    @Override
    public void removeFrameListener(FrameListener listener) {
        getAgent().removeFrameListener(listener);
    }

    @Override
    public void setupActivityAdHandler(JSONObject expectedConfig, IActivityAdListener clientListener) {
        setupActivityAdHandler(expectedConfig, clientListener, null);
    }

    @Override
    public void setupActivityAdHandler(JSONObject expectedConfig, IActivityAdListener clientListener, IActivityAdListener providerListener) {
        // Null listeners are replaced by default ActivityAdListener instances, so the fanout never
        // has to null-check either side.
        IActivityAdListener safeClientListener = clientListener != null
            ? clientListener : new ActivityAdListener();
        IActivityAdListener safeProviderListener = providerListener != null
            ? providerListener : new ActivityAdListener();

        // The fanout takes the provider listener before the client listener. Each activity setup
        // also gets a fresh ActivityStateListener bound to this handler.
        adHandlerRegistry.setupActivity(
            expectedConfig,
            new ActivityAdEventFanout(this, safeProviderListener, safeClientListener),
            new ActivityStateListener(this)
        );
    }

    @Override
    public void clearActivityAdHandlers() {
        adHandlerRegistry.clearActivity();
    }

    @Override
    public void setupWindowViewAdHandler(JSONObject expectedConfig, IWindowViewAdListener clientListener) {
        setupWindowViewAdHandler(expectedConfig, clientListener, null);
    }

    @Override
    public void setupWindowViewAdHandler(JSONObject expectedConfig, IWindowViewAdListener clientListener, IWindowViewAdListener providerListener) {
        // Same null-to-default substitution as the activity path, using WindowViewAdListener.
        IWindowViewAdListener safeClientListener = clientListener != null
            ? clientListener : new WindowViewAdListener();
        IWindowViewAdListener safeProviderListener = providerListener != null
            ? providerListener : new WindowViewAdListener();

        adHandlerRegistry.setupWindow(
            expectedConfig,
            new WindowAdEventFanout(this, safeProviderListener, safeClientListener)
        );
    }

    @Override
    public void clearWindowViewAdHandlers() {
        adHandlerRegistry.clearWindow();
    }

    @Override
    public void setupViewAdsHandler(JSONObject expectedConfig, IViewAdListener clientListener) {
        // The cast to IViewAdListener selects the overload whose third parameter is a provider
        // listener. Without it, a bare null would also fit the ViewFilter overload.
        setupViewAdsHandler(expectedConfig, clientListener, (IViewAdListener) null);
    }

    @Override
    public void setupViewAdsHandler(JSONObject expectedConfig, IViewAdListener clientListener, IViewAdListener providerListener) {
        // Unlike the activity and window paths, null handling happens inside wrapViewListener.
        adHandlerRegistry.setupView(
            expectedConfig,
            wrapViewListener(clientListener, providerListener)
        );
    }

    @Override
    public void setupViewAdsHandler(JSONObject expectedConfig, IViewAdListener clientListener, ViewFilter viewFilter) {
        setupViewAdsHandler(expectedConfig, clientListener, null, viewFilter);
    }

    @Override
    public void setupViewAdsHandler(JSONObject expectedConfig, IViewAdListener clientListener, IViewAdListener providerListener, ViewFilter viewFilter) {
        adHandlerRegistry.setupView(
            expectedConfig,
            wrapViewListener(clientListener, providerListener),
            viewFilter
        );
    }

    @Override
    public void clearViewAdsHandlers() {
        adHandlerRegistry.clearView();
    }

    @Override
    public JSONObject getCurrentJson() {
        return getAgent().copyJSONObject(currentJson);
    }

    @Override
    public void setCurrentJson(JSONObject currentJson) {
        this.currentJson = getAgent().copyJSONObject(currentJson, true);
    }

    @Override
    public void sendEvent(final String eventName, JSONObject eventData) {
        // The data goes through copyJSONObject once, before any branch. The first matching name
        // wins, and a name that matches nothing is silently dropped. START_SESSION ignores the
        // data and only resets the sender's timer. For example, sendEvent(ConnectorEvent.CLICK,
        // data) ends in adEventSender.onAdClicked(copy). Because each branch calls
        // eventName.equals, a null eventName throws NullPointerException.
        final JSONObject copiedEventData = getAgent().copyJSONObject(eventData);

        if (eventName.equals(ConnectorEvent.START_SESSION)) {
            adEventSender.resetTimer();
        } else if (eventName.equals(ConnectorEvent.SHOW)) {
            adEventSender.onAdDisplayed(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.CLICK)) {
            adEventSender.onAdClicked(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.LOAD)) {
            adEventSender.onAdRequested(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.PLAY)) {
            adEventSender.onAdStarted(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.END)) {
            adEventSender.onAdCompleted(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.REWARD)) {
            adEventSender.onAdRewarded(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.RECEIVED)) {
            adEventSender.onAdLoaded(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.DISMISS)) {
            adEventSender.onAdDismissed(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.PAUSE)) {
            adEventSender.onAdPaused(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.EXPIRE)) {
            adEventSender.onAdExpired(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.FAILED)) {
            adEventSender.onAdFailed(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.CLOSE)) {
            adEventSender.onAdClosed(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.IMPRESSION)) {
            adEventSender.onAdImpression(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.CAPPED)) {
            adEventSender.onAdCapped(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.VIEWED)) {
            adEventSender.onAdViewed(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.MUTED)) {
            adEventSender.onAdMuted(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.UNMUTED)) {
            adEventSender.onAdUnmuted(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.TAP)) {
            adEventSender.onAdTapped(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.SKIP)) {
            adEventSender.onAdSkipped(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.EXPOSED)) {
            adEventSender.onAdExposed(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.PREFETCH)) {
            adEventSender.onAdPrefetched(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.QUEUE)) {
            adEventSender.onAdQueued(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.REPLAY)) {
            adEventSender.onAdReplayed(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.SWITCH)) {
            adEventSender.onAdSwitched(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.REFRESH)) {
            adEventSender.onAdRefreshed(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.CONFIGURED)) {
            adEventSender.onAdConfigured(copiedEventData);
        } else if (eventName.equals(ConnectorEvent.EXTRA)) {
            adEventSender.onAdExtraEvent(copiedEventData);
        }
    }

    @Override
    public void registerForEvent(String eventName, LocalEvent localEvent) {
        // The caller's LocalEvent is wrapped in a LocalEventForwarder bound to this handler before
        // it is stored. Only the wrapper ends up in localEvents.
        registerForEventOnMainThread(eventName, new LocalEventForwarder(this, localEvent));
    }

    @Override
    public synchronized void registerForEventOnMainThread(String eventName, LocalEvent localEvent) {
        // HashMap.put replaces any earlier entry under the same name, so each event name has at
        // most one listener. The lock pairs with the locked lookup in dispatchEvent.
        localEvents.put(eventName, localEvent);
    }

    public synchronized void unregisterFromAllEvents() {
        // Clearing the map and leaving ActivityTracker stops lifecycle dispatch. Ad handlers held
        // in adHandlerRegistry are not touched here.
        localEvents.clear();
        ActivityTracker.getInstance().removeListener(this);
    }

    @Override
    public void onCallbackReceived(CallbackSafeRunnable fRunnable)
    {
        onCallbackReceived(fRunnable, false);
    }

    @Override
    public void onCallbackReceived(final CallbackSafeRunnable fRunnable, boolean onMainThread)
    {
        // Any Throwable raised while posting is caught and discarded. The caller is never
        // interrupted, but the runnable is then not scheduled.
        try {
            if (onMainThread) {
                // Pass through the main thread before posting to the Connector thread.
                postOnMainThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        ConnectorAdsHandler.this.postOnConnectorThread(fRunnable);
                    }
                });
            }
            else {
                // Run on the Connector thread instead of the thread that received the callback.
                postOnConnectorThread(fRunnable);
            }
        } catch (Throwable e) {
            return;
        }
    }

    @Override
    public void runOnMainThread(SafeRunnable runnable) {
        ThreadPoster.runOnUiThread(runnable);
    }

    @Override
    public void postOnMainThread(SafeRunnable runnable) {
        ThreadPoster.postToMainThread(runnable);
    }

    @Override
    @Deprecated
    public void postDeplayedOnMainThread(SafeRunnable runnable, long delayMs) {
        // Same behavior as postDelayedOnMainThread.
        ThreadPoster.postDelayed(runnable, delayMs);
    }

    @Override
    public void postDelayedOnMainThread(SafeRunnable runnable, long delayMs) {
        ThreadPoster.postDelayed(runnable, delayMs);
    }

    @Override
    public void runOnConnectorThread(SafeRunnable runnable) {
        // Comparing loopers detects whether the caller is already on the connector thread. If so,
        // the runnable runs synchronously before this returns; otherwise it is queued and may
        // still be pending on return.
        if (Looper.myLooper() == getAgent().getConnectorHandler().getLooper()) {
            runnable.run();
        }
        else {
            postOnConnectorThread(runnable);
        }
    }

    @Override
    public void postOnConnectorThread(SafeRunnable runnable) {
        // Always queues, even when called from the connector thread itself.
        getAgent().getConnectorHandler().post(runnable);
    }

    @Override
    public void postDelayedOnConnectorThread(SafeRunnable runnable, long delayMs) {
        getAgent().getConnectorHandler().postDelayed(runnable, delayMs);
    }

    @Override
    public String getWebViewJs() {
        return getConnector().getWebViewJs();
    }

    @Override
    public void callUtilsJsFunction(JsCallback jsCallback, String functionName,
        Object... params) {
        // The caller's callback is wrapped in a JsCallbackBridge bound to this handler before the
        // connector sees it.
        getConnector().callUtilsJsFunction(new JsCallbackBridge(this, jsCallback), functionName, params);
    }

    @Override
    public JSONObject getRemoteConfig() {
        return getConnector().getRemoteConfig();
    }

    @Override
    public JSONObject getConfigRegexJson() {
        // Returns an empty object when the key is absent. Otherwise it returns whatever
        // optJSONObject yields for it. getRemoteConfig is called once for the check and again for
        // the read.
        if (!getRemoteConfig().has(REMOTE_CONF_REGEX_KEY)) {
            return new JSONObject();
        }
        return getRemoteConfig().optJSONObject(REMOTE_CONF_REGEX_KEY);
    }

    @Override
    public JSONArray getConfigRegexArray(String key) {
        // Calls getConfigRegexJson twice, so the remote config is read up to four times. An absent
        // key gives an empty array.
        if (!getConfigRegexJson().has(key)) {
            return new JSONArray();
        }
        return getConfigRegexJson().optJSONArray(key);
    }

    @Override
    public JSONObject getConfigQueryParamsJson() {
        if (!getRemoteConfig().has(REMOTE_CONF_QUERY_PARAMS_KEY)) {
            return new JSONObject();
        }
        return getRemoteConfig().optJSONObject(REMOTE_CONF_QUERY_PARAMS_KEY);
    }

    @Override
    public JSONArray getConfigQueryParamArray(String group) {
        // Same absent-key rule as getConfigRegexArray, applied to the query-parameter section.
        if (!getConfigQueryParamsJson().has(group)) {
            return new JSONArray();
        }
        return getConfigQueryParamsJson().optJSONArray(group);
    }

    @Override
    public JSONObject getConfigKeysJson() {
        if (!getRemoteConfig().has(REMOTE_CONF_KEY_KEYS)) {
            return new JSONObject();
        }
        return getRemoteConfig().optJSONObject(REMOTE_CONF_KEY_KEYS);
    }

    @Override
    public JSONArray getConfigKeyArray(String group) {
        // Same absent-key rule, applied to the keys section.
        if (!getConfigKeysJson().has(group)) {
            return new JSONArray();
        }
        return getConfigKeysJson().optJSONArray(group);
    }

    @Override
    public String getFirstValueForArrayKey(JSONObject jsonObject, String key) {
        // The keys section supplies the list of candidate key names for this group, and the
        // agent's getFirstKey picks one from it. optString then reads that key from jsonObject,
        // giving an empty string when it is absent.
        return jsonObject.optString(getAgent().getFirstKey(jsonObject, getConfigKeyArray(key)));
    }

    @Override
    public String getFirstMatchForRegexArrayKey(String string, String key) {
        // The regex list comes from getConfigRegexArray, so an absent group gives the agent an
        // empty array.
        return getAgent().getFirstRegexMatch(string, getConfigRegexArray(key));
    }

    @Override
    public boolean matchesOneFromRegexJson(String string, String group) {
        // This reads the group with optJSONArray directly, without the empty-array fallback that
        // getConfigRegexArray uses.
        return getAgent().matchesOne(string, getConfigRegexJson().optJSONArray(group));
    }

    @Override
    public String getFirstQueryParamForArrayKey(String link, String group) {
        // The candidate parameter names come from getConfigQueryParamArray, which falls back to an
        // empty array.
        return getAgent().getFirstQueryParam(link, getConfigQueryParamArray(group));
    }

    @Override
    public void replaceOnClickListener(View view, View.OnClickListener newListener) {
        // Listener replacement is routed through runOnMainThread, because Android views are only
        // to be changed on the UI thread. The same applies to the media variants below.
        runOnMainThread(new ClickListenerReplacer(this, view, newListener));
    }

    @Override
    public void replaceOnTouchListener(View view, View.OnTouchListener newListener) {
        runOnMainThread(new TouchListenerReplacer(this, view, newListener));
    }

    @Override
    public void replaceOnMediaCompletionListener(View view, MediaPlayer.OnCompletionListener newListener) {
        runOnMainThread(new MediaCompletionReplacer(this, view, newListener));
    }

    @Override
    public void replaceOnMediaCompletionListener(MediaPlayer mediaPlayer, MediaPlayer.OnCompletionListener newListener) {
        runOnMainThread(new MediaCompletionSetter(this, mediaPlayer, newListener));
    }

    @Override
    public void replaceOnMediaPreparedListener(View view, MediaPlayer.OnPreparedListener newListener) {
        runOnMainThread(new MediaPreparedReplacer(this, view, newListener));
    }

    @Override
    public <T> T getObject(Class containingClass, FieldDefinition fieldDef) {
        // The cast keeps this call on the overload whose third parameter is the default value,
        // rather than the one taking a containing object.
        return getObject(containingClass, fieldDef, (T) null);
    }

    @Override
    public <T> T getObject(Class containingClass, FieldDefinition fieldDef, T defaultValue) {
        // A null containing object is passed to the four-argument overload, which every getObject
        // variant ends in.
        return getObject(containingClass, null, fieldDef, defaultValue);
    }

    @Override
    public <T> T getObject(Class containingClass, Object containingObject, FieldDefinition fieldDef) {
        return getObject(containingClass, containingObject, fieldDef, null);
    }

    /**
     * Field lookup is delegated to the agent.
     */
    @Override
    public <T> T getObject(Class containingClass, Object containingObject, FieldDefinition fieldDef, T defaultValue) {
        try {
            Object v = getAgent().getObject(containingClass, containingObject, fieldDef, defaultValue);
            // Under erasure this cast is unchecked. A type mismatch surfaces as ClassCastException
            // at the caller's assignment, not inside the try block.
            return (T) v;
        } catch (Exception e) {
            // A failed lookup is reported to the agent as an integration error. The report carries
            // the field's target type, the containing class and the connector's display name, and
            // the caller then gets defaultValue instead of an exception.
            getAgent().sendErrorForIntegration(decodeString(14, '\u9890', 34).intern(),
                decodeString(48, '\0', 14).intern() + fieldDef.getTypeToFind()
                    + decodeString(62, '\u3be3', 11).intern() + containingClass
                    + decodeString(73, '\u454e', 6).intern(),
                getConnector().getConnectorDisplayName(), e);
            return defaultValue;
        }
    }

    //
    // Private methods to create adapted listeners
    //

    private IViewAdListener wrapViewListener(IViewAdListener clientListener, IViewAdListener providerListener) {
        final IViewAdListener listener = clientListener != null
            ? clientListener : new ViewAdListener();
        final IViewAdListener additionalListener = providerListener != null
            ? providerListener : new ViewAdListener();
        // Captured so the anonymous listener can reach runOnConnectorThread without a qualified
        // this.
        final ConnectorAdsHandler ads = this;

        // The provider listener is called right away, the client listener on the Connector thread.
        return new IViewAdListener() {
            @Override
            public void onViewAttached(JSONObject theConfig, Object theView, Object thePlacement) {
                // This cast-then-dispatch pattern repeats in every callback below. The provider
                // runs synchronously on the caller's thread, then the client runs on the connector
                // thread, inline if the caller is already there.
                final View view = (View)theView;
                final Activity activity = (Activity)thePlacement;
                additionalListener.onViewAttached(theConfig, view, activity);
                ads.runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        listener.onViewAttached(theConfig, view, activity);
                    }
                });
            }

            @Override
            public void onAdDisplayed(JSONObject theConfig, Object theView, Object thePlacement) {
                final View view = (View)theView;
                final Activity activity = (Activity)thePlacement;
                additionalListener.onAdDisplayed(theConfig, view, activity);
                ads.runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        listener.onAdDisplayed(theConfig, view, activity);
                    }
                });
            }

            @Override
            public void onCustomEvent(JSONObject theConfig, Object theView, Object thePlacement) {
                final View view = (View)theView;
                final Activity activity = (Activity)thePlacement;
                additionalListener.onCustomEvent(theConfig, view, activity);
                ads.runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        listener.onCustomEvent(theConfig, view, activity);
                    }
                });
            }

            @Override
            public void onAdDisplayedExtra(JSONObject theConfig, Object theView, Object thePlacement) {
                final View view = (View)theView;
                final Activity activity = (Activity)thePlacement;
                additionalListener.onAdDisplayedExtra(theConfig, view, activity);
                ads.runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        listener.onAdDisplayedExtra(theConfig, view, activity);
                    }
                });
            }

            @Override
            public void onAdClicked(JSONObject theConfig, Object theView, Object theClickSignal, Object thePlacement) {
                final View view = (View)theView;
                final Activity activity = (Activity)thePlacement;
                // The click signal is passed through uncast; only the view and placement are
                // narrowed.
                additionalListener.onAdClicked(theConfig, view, theClickSignal, activity);
                ads.runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        listener.onAdClicked(theConfig, view, theClickSignal, activity);
                    }
                });
            }

            @Override
            public void onAdClickedFromJs(JSONObject theConfig, Object theView, Object theClickPoint, Object thePlacement) {
                final View view = (View)theView;
                final Activity activity = (Activity)thePlacement;
                // Same as onAdClicked, with a click point passed through uncast.
                additionalListener.onAdClickedFromJs(theConfig, view, theClickPoint, activity);
                ads.runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        listener.onAdClickedFromJs(theConfig, view, theClickPoint, activity);
                    }
                });
            }

            @Override
            public void onWebChromeClientEvent(JSONObject theConfig, Object theView, Object theData, Object thePlacement) {
                final View view = (View)theView;
                final Activity activity = (Activity)thePlacement;
                // The chrome-client data is passed through uncast.
                additionalListener.onWebChromeClientEvent(theConfig, view, theData, activity);
                ads.runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        listener.onWebChromeClientEvent(theConfig, view, theData, activity);
                    }
                });
            }

            @Override
            public void onAdClosed(JSONObject theConfig, Object theView, Object thePlacement) {
                final View view = (View)theView;
                final Activity activity = (Activity)thePlacement;
                additionalListener.onAdClosed(theConfig, view, activity);
                ads.runOnConnectorThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        listener.onAdClosed(theConfig, view, activity);
                    }
                });
            }
        };
    }

    //
    // Private methods to dispatch events and retrieve properties
    //

    private void dispatchEvent(String eventName, Activity activity, Bundle bundle) {
        // The lookup is done under the lock, but onEvent is called after the lock is released. A
        // listener that registers or unregisters events from inside onEvent does not run while
        // this handler's monitor is held.
        LocalEvent localEvent;
        synchronized (this) {
            localEvent = localEvents.get(eventName);
        }
        if (localEvent == null) {
            return;
        }

        // Lifecycle events always carry an empty config object. The bundle is non-null only where
        // the platform callback supplies one.
        localEvent.onEvent(new JSONObject(), activity, bundle);
    }

    @Override
    public void onAppSentToBackground(Activity activity) {
        // Each lifecycle callback maps one-to-one to an EVENT_* key. Only onActivityCreated and
        // onActivitySaveInstanceState forward a Bundle.
        dispatchEvent(EVENT_APP_TO_BACKGROUND, activity, null);
    }

    @Override
    public void onAppReturnedToForeground(Activity activity) {
        dispatchEvent(EVENT_APP_TO_FOREGROUND, activity, null);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // savedInstanceState is null on a first creation, so listeners must accept a null bundle
        // here.
        dispatchEvent(EVENT_ACTIVITY_CREATED, activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        dispatchEvent(EVENT_ACTIVITY_STARTED, activity, null);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        dispatchEvent(EVENT_ACTIVITY_RESUMED, activity, null);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        dispatchEvent(EVENT_ACTIVITY_PAUSED, activity, null);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        dispatchEvent(EVENT_ACTIVITY_STOPPED, activity, null);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        dispatchEvent(EVENT_ACTIVITY_SAVE_INSTANCE_STATE, activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        dispatchEvent(EVENT_ACTIVITY_DESTROYED, activity, null);
    }

    /**
     * Collects the integration name, connector version, full SDK version and the activity's class
     * name into one object. A JSONException is logged and the partly filled object is still
     * returned. A null activity throws before the put, and that exception is not caught here.
     */
    private JSONObject buildEventData(Activity activity) {
        JSONObject json = new JSONObject();
        try {
            json.put(EVENT_KEY_INTEGRATION, getConnector().getConnectorName());
            json.put(EVENT_KEY_IV, getConnector().getConnectorVersion());
            json.put(EVENT_KEY_SIV, getConnector().getFullSdkVersion());
            json.put(decodeString(80, '\u6a42', 7).intern(), activity.getClass().getName());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(14, '\u9890', 34).intern(),
                decodeString(95, '\udc32', 30).intern());
        }
        return json;
    }

    // Looks up the local event registered under the prefix and event name joined by a separator.
    static void dispatchViewEvent(ConnectorAdsHandler handler, String keyPrefix, String eventName,
        JSONObject config, View view, Object extra) {
        LocalEvent localEvent = handler.localEvents.get(keyPrefix + decodeString(79, '\uedab', 1).intern() + eventName);
        if (localEvent != null) {
            localEvent.onEvent(config, view, extra);
        }
    }

    /**
     * Same lookup as the overload above, but it forwards one more value to onEvent. A missing
     * entry is silently ignored.
     */
    static void dispatchViewEvent(ConnectorAdsHandler handler, String keyPrefix, String eventName,
        JSONObject config, View view, Object extra, Object extraData) {
        LocalEvent localEvent = handler.localEvents.get(keyPrefix + decodeString(79, '\uedab', 1).intern() + eventName);
        if (localEvent != null) {
            localEvent.onEvent(config, view, extra, extraData);
        }
    }

    private static char[] stringTable = {};
    private static long keySeed = -2208838574645253083L;

    /**
     * Builds a string of length characters from the table, starting at startOffset. Each character
     * is the table value XORed with i times keySeed and with seed; the long result is narrowed to
     * char, keeping its low 16 bits. For i equal to 0 the keySeed term is zero, so the first
     * character is just the table value XORed with seed.
     */
    private static String decodeString(int startOffset, char seed, int length) {
        final char[] result = new char[length];
        int i = 0;
        while (i < length) {
            // startOffset plus length must not exceed the table length, or
            // ArrayIndexOutOfBoundsException is thrown.
            result[i] = (char)(stringTable[startOffset + i] ^ i * keySeed ^ seed);
            ++i;
        }
        return new String(result);
    }

    /**
     * This and the following nested classes hold no state. Each one's byte constructor only
     * delegates to its private no-argument constructor, so they are created only through the byte
     * constructor. Being inner classes, their instances are tied to an enclosing handler.
     */
    final class AdDisplayedEvent<K, T> {
        private AdDisplayedEvent() {}

        AdDisplayedEvent(byte unused) {
            this();
        }
    }

    final class AdDisplayedExtraEvent<K, T> {
        private AdDisplayedExtraEvent() {}

        AdDisplayedExtraEvent(byte unused) {
            this();
        }
    }

    final class AdClickedEvent<K, T> {
        private AdClickedEvent() {}

        AdClickedEvent(byte unused) {
            this();
        }
    }

    final class AdClickedFromJsEvent<K, T> {
        private AdClickedFromJsEvent() {}

        AdClickedFromJsEvent(byte unused) {
            this();
        }
    }

    final class AdClosedEvent<K, T> {
        private AdClosedEvent() {}

        AdClosedEvent(byte unused) {
            this();
        }
    }

    final class ViewAttachedEvent<K, T> {
        private ViewAttachedEvent() {}

        ViewAttachedEvent(byte unused) {
            this();
        }
    }

    final class CustomAdEvent<K, T> {
        private CustomAdEvent() {}

        CustomAdEvent(byte unused) {
            this();
        }
    }

    final class WebChromeClientAdEvent<K, T> {
        private WebChromeClientAdEvent() {}

        WebChromeClientAdEvent(byte unused) {
            this();
        }
    }
}
