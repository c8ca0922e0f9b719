package com.dralatec.traceback.webview;

import com.dralatec.traceback.ConnectorEventExpander;
import com.dralatec.traceback.LogUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages outgoing events. It decides if an event should be published to Traceback, and
 * when it does publish to expand the event data.
 */
public class EventDispatcher {

    private static char[] encodedChars = {};

    private EventTracker eventPublisher;
    private EventManager config;

    private Set<ConnectorEventExpander> expanders = new HashSet<>();
    private Set<String> sentKeys = new HashSet<>();

    /**
     * Constructor
     *
     * @param publisher     traceback publisher
     * @param eventConfig   event configurations (rate/duplicate)
     */
    public EventDispatcher(EventTracker publisher, EventManager eventConfig) {
        eventPublisher = publisher;
        config = eventConfig;
    }

    final void sendEventWithData(String type, JSONObject data){
        expandEventData(type, data);
        JSONObject extras = new JSONObject();
        try {
            extras.put(EventKeys.EXTRAS_PRIMARY, data.remove(EventKeys.EXTRAS_PRIMARY));
            extras.put(EventKeys.EXTRAS_SECONDARY, data.remove(EventKeys.EXTRAS_SECONDARY));
        } catch (JSONException e) {
        }

        eventPublisher.sendEventWithExtras(type, data, extras);
    }

    private void expandEventData(String type, JSONObject data) {
        for (ConnectorEventExpander expander : new HashSet<>(this.expanders)) {
            JSONObject ext = expander.getDataToExpand(type, data);
            if (ext != null) {
                JsonUtils.merge(data, ext);
            }
        }
    }

    /**
     * Sends an event to Traceback.
     * The event will only go through if:
     * 1. It wasn't sent before
     * 2. The event configuration allows it
     *
     * @param type          type of event
     * @param sourceId      source id
     * @param key       key for this event
     * @param label     more data to track
     */
    public final void sendEvent(String type, String sourceId, String key, String label) {
        sendEventIfAllowed(type, sourceId, key, label, null, false);
    }

    /**
     * Sends an event to Traceback.
     * The event will only go through if:
     * 1. It wasn't sent before (OR the given 'force' is true, OR the event configuration's feature flag is on)
     * 2. The event configuration allows it
     *
     * @param type          type of event
     * @param sourceId      source id
     * @param key           key for this event
     * @param label         more data to track
     * @param extras        extra data to track
     * @param force         if true, event will pass regardless of duplications
     */
    public final void sendEventIfAllowed(String type, String sourceId, String key, String label,
                                   JSONObject extras, boolean force) {
        synchronized (sentKeys) {
            if (sentKeys.contains(key) && !force) {
                if (config == null || !config.isFeatureOn()) {
                    return;
                }
            }
            sentKeys.add(key);
        }

        // Before anything - check if we even want to track this event
        double rate = 100.0d;
        if (config != null && !config.isRealtime()) {
            rate = config.getRate();
        }
        if ((Math.random() * 100.0) < rate) {
            JSONObject data = EventTracker.buildEventJson(type, sourceId, key, label, extras);

            expandEventData(decode("", new int[]{}, false).intern(), data);

            eventPublisher.sendEvent(decode("", new int[]{}, false).intern(), data);
        } else {
            LogUtils.LogDebug(decode("",
                    new int[]{}, true).intern(),
                    decode("",
                    new int[]{}, false).intern());
        }
    }

    /**
     * Adds a new expander for events.
     * The expanders are generating the event data that will get published to Traceback.
     *
     * @param expander generates additional event data upon event publishing
     */
    public final void addExpander(ConnectorEventExpander expander) {
        expanders.add(expander);
    }

    /**
     * Decodes an obfuscated string from the shared character table.
     * params holds offset, length, shift and rotation.
     */
    private static String decode(String mask, int[] params, boolean reverse) {
        try {
            byte[] maskBytes = mask != null ? mask.getBytes("") : null;
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] chars = new char[length];
            System.arraycopy(encodedChars, offset, chars, 0, length);
            char[] decoded;
            if (maskBytes != null) {
                decoded = new char[length];
                char previous = '\0';
                for (int index = 0; index < length; index++) {
                    if (maskBytes[index] == 1) {
                        decoded[index] = (char) ((chars[index] << 1) + 1 - previous);
                    } else {
                        decoded[index] = (char) ((chars[index] << 1) - previous);
                    }
                    previous = decoded[index];
                }
            } else {
                decoded = chars;
            }
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(decoded, 0, copy, 0, length);
                int rest = length - rotation;
                System.arraycopy(copy, 0, decoded, rest, rotation);
                System.arraycopy(copy, rotation, decoded, 0, rest);
            }
            char[] result;
            if (reverse) {
                result = new char[length];
                for (int index = 0; index < length; index++) {
                    result[index] = decoded[length - index - 1];
                }
            } else {
                result = decoded;
            }
            if (shift > 0) {
                for (int index = 0; index < length; index++) {
                    result[index] -= shift;
                }
            }
            return new String(result);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any throwable without wrapping it, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
