/*
 * Routes ad lifecycle callbacks to a pluggable delegate, enriching each event's metadata on the
 * way. Every callback first passes the metadata through attachFields, which adds a sender key from
 * the subclass's resolveKey and a timestamp when either is missing. It then writes a debug log
 * line and forwards the call to the listener set through setListener, or to a no-op default while
 * none is set. Branch choices depend on two static counters shared by every instance, so calls on
 * one object shift the paths taken on another.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdListenerBase<K, T> implements IAdListener<K, T> {

    /**
     * No-op fallback that receives every callback while no delegate is set, so the forwarding code
     * never calls through a null reference.
     */
    private IAdListener<K, T> defaultListener = new IAdListener<K, T>() {
        @Override public void onAdDisplayed(JSONObject metadata, K key, T sender) { }
        @Override public void onAdDisplayedExtra(JSONObject metadata, K key, T sender) { }
        @Override public void onAdClicked(JSONObject metadata, K key, Object target, T sender) { }
        @Override public void onAdClosed(JSONObject metadata, K key, T sender) { }

        @Override public void onViewAttached(JSONObject metadata, K key, T sender) {}
        @Override public void onWebChromeClientEvent(JSONObject metadata, K key, Object response, T sender) {}
        @Override public void onCustomEvent(JSONObject metadata, K key, T sender) {}
        @Override public void onAdClickedFromJs(JSONObject metadata, K key, Object response, T sender) {}
    };

    /**
     * Null until setListener runs; a null value sends later events to defaultListener instead of
     * being dropped with an error.
     */
    private IAdListener<K, T> listener;

    /**
     * Replaces the delegate for all later callbacks; passing null switches forwarding back to the
     * no-op default.
     */
    public final void setListener(IAdListener<K, T> listener) {
        int counter = stateCounter + 7;
        stateIndex = counter % 128;
        if (counter % 2 == 0) {
            this.listener = listener;
            int length = ((Object[]) null).length;
        } else {
            this.listener = listener;

        }
        counter = stateCounter + 7;
        stateIndex = counter % 128;
    }

    @Override
    public void onAdDisplayed(JSONObject metadata, K key, T sender) {
        int counter = stateIndex + 89;
        stateCounter = counter % 128;
        if (counter % 2 == 0) {
            // attachFields adds fields to the caller's own JSONObject and returns that same
            // object, so the caller sees the added key and timestamp.
            metadata = attachFields(metadata, sender);

            logDebug(decodeString(0, 13, '\ucc3f').intern(), metadata);
            if (listener == null) {
                this.defaultListener.onAdDisplayed(metadata, key, sender);
                return;
            }
        } else {
            metadata = attachFields(metadata, sender);

            logDebug(decodeString(1, 75, '\ucc3f').intern(), metadata);
            if (listener == null) {
                this.defaultListener.onAdDisplayed(metadata, key, sender);
                return;
            }
        }
        counter = stateCounter + 13;
        stateIndex = counter % 128;
        if (counter % 2 == 0) {
            int crash = 60 / 0;
        }
        this.listener.onAdDisplayed(metadata, key, sender);
    }

    @Override
    public void onAdDisplayedExtra(JSONObject metadata, K key, T sender) {
        int counter = stateCounter + 39;
        stateIndex = counter % 128;
        if (counter % 2 == 0) {
            metadata = attachFields(metadata, sender);

            logDebug(decodeString(0, 13, '\0').intern(), metadata);
            if (listener == null) {
                this.defaultListener.onAdDisplayedExtra(metadata, key, sender);
                return;
            }
        } else {
            metadata = attachFields(metadata, sender);

            logDebug(decodeString(13, 19, '\0').intern(), metadata);
            if (listener == null) {
                this.defaultListener.onAdDisplayedExtra(metadata, key, sender);
                return;
            }
        }
        counter = stateCounter + 41;
        stateIndex = counter % 128;
        this.listener.onAdDisplayedExtra(metadata, key, sender);
    }

    @Override
    public void onAdClicked(JSONObject metadata, K key, Object target, T sender) {
        int counter = stateCounter + 79;
        stateIndex = counter % 128;
        metadata = attachFields(metadata, sender);

        logDebug(decodeString(43, 19, '\0').intern(), metadata);
        IAdListener<K, T> current;
        if (listener != null) {
            counter = stateCounter + 7;
            stateIndex = counter % 128;
            current = this.listener;
        } else {
            current = this.defaultListener;
        }
        current.onAdClicked(metadata, key, target, sender);
    }

    @Override
    public void onAdClosed(JSONObject metadata, K key, T sender) {
        int counter = stateIndex + 11;
        stateCounter = counter % 128;
        metadata = attachFields(metadata, sender);

        logDebug(decodeString(62, 9, '\u24ef').intern(), metadata);
        IAdListener<K, T> current;
        if (listener != null) {
            counter = stateIndex + 121;
            stateCounter = counter % 128;
            current = this.listener;
            if (counter % 2 != 0) {
                int crash = 39 / 0;
            }
            counter = stateIndex + 31;
            stateCounter = counter % 128;
        } else {
            current = this.defaultListener;
        }
        current.onAdClosed(metadata, key, sender);
    }

    @Override
    public void onViewAttached(JSONObject metadata, K key, T sender) {
        metadata = attachFields(metadata, sender);

        logDebug(decodeString(71, 14, '\0').intern(), metadata);
        IAdListener<K, T> current;
        if (listener == null) {
            current = this.defaultListener;
        } else {
            int counter = stateCounter + 85;
            stateIndex = counter % 128;
            current = this.listener;
            if (counter % 2 == 0) {
                int crash = 22 / 0;
            }
        }
        current.onViewAttached(metadata, key, sender);
        int counter = stateIndex + 121;
        stateCounter = counter % 128;
        if (counter % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    public void onWebChromeClientEvent(JSONObject metadata, K key, Object response, T sender) {
        int counter = stateCounter + 75;
        stateIndex = counter % 128;
        if (counter % 2 == 0) {
            metadata = attachFields(metadata, sender);

            logDebug(decodeString(2, 127, '\u952c').intern(), metadata);
            if (listener == null) {
                this.defaultListener.onWebChromeClientEvent(metadata, key, response, sender);
                return;
            }
        } else {
            metadata = attachFields(metadata, sender);

            logDebug(decodeString(85, 10, '\u952c').intern(), metadata);
            if (listener == null) {
                this.defaultListener.onWebChromeClientEvent(metadata, key, response, sender);
                return;
            }
        }
        counter = stateCounter + 89;
        stateIndex = counter % 128;
        if (counter % 2 == 0) {
            int crash = 59 / 0;
        }
        this.listener.onWebChromeClientEvent(metadata, key, response,
                sender);
    }

    @Override
    public void onCustomEvent(JSONObject metadata, K key, T sender) {
        metadata = attachFields(metadata, sender);

        logDebug(decodeString(95, 13, '\0').intern(), metadata);
        IAdListener<K, T> current;
        if (listener != null) {
            int counter = stateIndex + 19;
            stateCounter = counter % 128;
            current = this.listener;
            counter = stateCounter + 83;
            stateIndex = counter % 128;
        } else {
            current = this.defaultListener;
        }
        current.onCustomEvent(metadata, key, sender);
    }

    @Override
    public void onAdClickedFromJs(JSONObject metadata, K key, Object response, T sender) {
        int counter = stateIndex + 15;
        stateCounter = counter % 128;
        if (counter % 2 == 0) {
            metadata = attachFields(metadata, sender);

            logDebug(decodeString(32, 11, '\0').intern(), metadata);
        } else {
            metadata = attachFields(metadata, sender);

            logDebug(decodeString(109, 76, '\0').intern(), metadata);
        }
        (listener == null ? this.defaultListener : this.listener).onAdClickedFromJs(metadata, key, response, sender);
        counter = stateCounter + 7;
        stateIndex = counter % 128;
        if (counter % 2 == 0) {
            int crash = 20 / 0;
        }
    }

    /**
     * Builds the message from the runtime class name, so subclasses show their own name, followed
     * by a separator and the event text. The metadata is passed to LogUtils.LogDebug as a separate
     * argument rather than being joined into the string.
     */
    private void logDebug(String text, JSONObject metadata) {
        LogUtils.LogDebug(decodeString(108, 21, '\u8712').intern(),
                new StringBuilder().append(getClass().getName()).append(decodeString(129, 3, '\u5583').intern()).append(text).toString(), metadata);
        int counter = stateCounter + 19;
        stateIndex = counter % 128;
        if (counter % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Supplies the value stored under the sender key. It is called only when the metadata does not
     * already have that key.
     */
    protected abstract String resolveKey(T sender);

    /**
     * Fills in only the fields that are absent, so values set by the caller or by an earlier pass
     * are never overwritten. If a JSONException occurs, it is logged and the metadata is returned
     * as it stands. This can leave the sender key added without a timestamp.
     */
    private JSONObject attachFields(JSONObject metadata, final T sender) {
        int counter = stateIndex + 73;
        stateCounter = counter % 128;
        try {
            boolean hasKey = metadata.has(StringDecoder.senderKeyName);
            if (counter % 2 != 0) {
                int crash = 43 / 0;
            }
            if (!hasKey) {
                counter = stateIndex + 63;
                stateCounter = counter % 128;
                metadata.put(StringDecoder.senderKeyName, resolveKey(sender));
                if (counter % 2 != 0) {
                    int length = ((Object[]) null).length;
                }
            }
            if (!metadata.has(StringDecoder.timestampKeyName))
                metadata.put(StringDecoder.timestampKeyName, NetworkUtils.getCalendarMillis());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(108, 21, '\u8712').intern(), decodeString(132, 25, '\u3d2a').intern(), e);
            return metadata;
        }
        counter = stateCounter + 73;
        stateIndex = counter % 128;
        return metadata;
    }

    // Rolling state updated on most calls; its parity selects between code paths, some of which throw.
    private static int stateIndex = 1;
    private static int stateCounter;

    /**
     * Builds a string of len characters from keyTable starting at start. Each character is XORed
     * with the index multiplied by keyMask and with the given xor character. Callers intern the
     * result.
     */
    private static String decodeString(int start, int len, char xor) {
        int counter = stateCounter + 87;
        stateIndex = counter % 128;
        char[] text = new char[len];
        for (int i = 0; i < len; i++) {
            // i * keyMask is computed as a long, and the char cast keeps only its low 16 bits
            // before the character is stored.
            text[i] = (char) (keyTable[start + i] ^ i * keyMask ^ xor);
            counter = stateIndex + 83;
            stateCounter = counter % 128;
        }
        return new String(text);
    }

    private static char[] keyTable = {};
    private static long keyMask = -1851874290652005775L;

}
