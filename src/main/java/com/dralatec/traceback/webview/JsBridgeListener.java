/*
 * Receives callbacks from a WebView tracker and turns them into calls on the owning
 * WebAdController. onCommand splits a bridge message into a command and its parameters, dispatches
 * on the command name, and parses the parameters as JSON through WebAdController.parseParams.
 * onNavigation filters URLs by the controller's enabled flag and allowedPrefixes, and
 * reportPageEvent then forwards a payload through onAdClicked; onUrlChanged wraps the new URL in a
 * web-chrome event. Command names, JSON keys and log texts are produced by decodeString from a
 * static character table at fixed offsets.
 */
package com.dralatec.traceback.webview;

import android.webkit.WebView;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.WebViewClientWrapper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebViewListener → WebAdController JS command bridge.
 */
final class JsBridgeListener implements WebViewListener {

	/**
	 * Encoded character table read by decodeString.
	 */
	private static char[] cipherTable = {};

	/**
	 * Per-index key used by decodeString.
	 */
	private static long cipherKey = -9073516076799264255L;

    /**
     * Every callback is forwarded here, and its currentHolder, enabled flag and allowedPrefixes
     * are read directly.
     */
    private WebAdController owner;

    /**
     * Construct a new listener bound to the given WebAdController.
     */
    JsBridgeListener(WebAdController owner) {
        this.owner = owner;
    }

	/**
	 * 63 is the code of '?', so "cmd?%7B%7D" splits into "cmd" and "%7B%7D". With no '?', indexOf
	 * returns -1 and substring(0, -1) throws StringIndexOutOfBoundsException. Each branch returns
	 * once handled, so at most one command runs per message, and an unmatched command is ignored.
	 */
	@Override
	public final void onCommand(WebView view, String url, String message) {
		// The message has the form "command?parameters".
		String command = message.substring(0, message.indexOf(63));
		String parameters = message.substring(message.indexOf(63) + 1);

		if (command.equals(decodeString(6, '\0', 0).intern())) {
			owner.updateVisibility(view);
			return;
		}

		if (command.equals(decodeString(6, '\0', 6).intern())) {
			JSONObject params = WebAdController.parseParams(parameters);
			owner.handleAdDisplayed(params, view, owner.createViewHolder(view));
			return;
		}

		if (command.equals(decodeString(6, '\0', 12).intern())) {
			JSONObject params = WebAdController.parseParams(parameters);
			// The click carries the client wrapper of the current holder, which may belong to a
			// different view than view; it is null when no WebView has been attached.
			WebViewTracker tracker = owner.currentHolder;
			WebViewClientWrapper wrapperContext;
			if (tracker == null) {
				wrapperContext = null;
			} else {
				wrapperContext = tracker.getClientWrapper();
			}

			owner.onAdClickedFromJs(params, view, wrapperContext, owner.createViewHolder(view));
			return;
		}

		if (command.equals(decodeString(6, '\ue604', 18).intern())) {
			JSONObject params = WebAdController.parseParams(parameters);
			// The internal event parameter key is stripped before the controller sees the event,
			// as onAdDisplayedExtra also does.
			params.remove(JsonKeys.CRYPTO_EVENT_PARAM_KEY);
			owner.onCustomEvent(params, view, owner.createViewHolder(view));
			return;
		}

		if (command.equals(decodeString(6, '\0', 24).intern())) {
			JSONObject src = WebAdController.parseParams(parameters);
			// optString yields an empty string for an absent key, so a partial payload still
			// produces a log call.
			ErrorLogger.logMessage(src.optString(decodeString(6, '\u880b', 30).intern()),
					src.optString(decodeString(6, '\0', 36).intern()),
					src.optString(decodeString(6, '\0', 42).intern()),
					src.optString(decodeString(6, '\0', 48).intern()));
		}
	}

	@Override
	public final void onNavigation(WebView view, String url, boolean originatedFromHost) {
		if (owner.enabled) {
			if (owner.allowedPrefixes != null) {
				if (owner.allowedPrefixes.isEmpty()) {
					reportPageEvent(view, url, originatedFromHost);
					return;
				}

				// Only report URLs that start with one of the allowed prefixes.
				Iterator<String> iterator = owner.allowedPrefixes.iterator();
				while (iterator.hasNext()) {
					if (url.startsWith(iterator.next())) {
						reportPageEvent(view, url, originatedFromHost);
						return;
					}
				}
				return;
			}

			reportPageEvent(view, url, originatedFromHost);
		}
	}

	@Override
	public final void onPageLoaded(WebView view) {
		// A finished page load reruns the same script-injection check as a layout change.
		this.owner.updateVisibility(view);
	}

	/**
	 * If a put throws JSONException, the error is only logged and the partly filled payload is
	 * still forwarded.
	 */
	private void reportPageEvent(WebView view, String url, boolean originatedFromHost) {
		JSONObject eventPayload = new JSONObject();

		try {
			eventPayload.put(JsonKeys.JSON_KEY_URL, url);
			eventPayload.put(JsonKeys.JSON_KEY_TYPE, decodeString(3, '\0', 54).intern());
			eventPayload.put(JsonKeys.JSON_KEY_ORIGINAL_URL, view.getOriginalUrl());

			if (originatedFromHost) {
				eventPayload.put(JsonKeys.JSON_KEY_HOST_TRIGGERED, true);
			}
		} catch (JSONException e) {
			LogUtils.LogError(decodeString(23, '\0', 57).intern(),
					decodeString(27, '\u55ca', 80).intern() + e.getLocalizedMessage());
		}

		WebViewTracker tracker = owner.currentHolder;
		WebViewClientWrapper clientWrapper;
		if (tracker == null) {
			clientWrapper = null;
		} else {
			clientWrapper = tracker.getClientWrapper();
		}
		owner.onAdClicked(eventPayload, view, clientWrapper, owner.createViewHolder(view));
	}

	@Override
	public final void onUrlChanged(WebView view, String url) {
		try {
			JSONObject payload = new JSONObject();
			payload.put(JsonKeys.JSON_KEY_CHANGED_URL, url);
			payload.put(JsonKeys.JSON_KEY_EVENT_TYPE, JsonKeys.URL_CHANGED_EVENT_TYPE);
			JSONObject params = new JSONObject();
			params.put(JsonKeys.JSON_KEY_WEB_CHROME_EVENT, payload);
			// The listener itself is passed where the click paths pass a client wrapper.
			this.owner.onWebChromeClientEvent(params, view, this, owner.createViewHolder(view));
		} catch (Exception e) {
			// Any exception from building the payload or from the controller is logged as
			// non-fatal and not rethrown.
			ErrorLogger.logError(decodeString(23, '\0', 57).intern(),
					decodeString(29, '\ub47a', 107).intern(), e, false);
		}
	}

	/**
	 * Decodes a string of the given length from the character table.
	 */
	private static String decodeString(int len, char finalizeKey, int offset) {
		char[] g = new char[len];

		for (int i = 0; i < len; i++) {
			// Character i is cipherTable[offset + i] XORed with i * cipherKey and finalizeKey,
			// then cut to 16 bits by the char cast. At i = 0 the key term is zero. Callers step
			// offsets by the length, for example 0, 6 and 12 for length 6, so each string reads
			// its own slice.
			g[i] = (char) (int) (cipherTable[i + offset] ^ i * cipherKey ^ finalizeKey);
		}

		return new String(g);
	}
}
