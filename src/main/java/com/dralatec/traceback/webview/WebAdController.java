/*
 * Tracks the WebViews of one module, keyed weakly by view. attachWebView wraps each new view in a
 * WebViewTracker, subscribes a JsBridgeListener to it, and listens for its layout changes. The
 * first view attached becomes currentHolder, which getWebView and the bridge's click paths read.
 * init sets the script injector and the cache flag that updateVisibility reads, so views checked
 * before init get no script injection. release removes those subscriptions and clears all tracking
 * state.
 */
package com.dralatec.traceback.webview;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.LogUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView management for a single module.
 * Coordinates injected scripts, WebView listeners, and holder lifecycle.
 **/
public abstract class WebAdController<T> extends AdListenerBase implements View.OnLayoutChangeListener {
	/**
	 * Key parts XORed into every character that decrypt produces.
	 */
	private static long xorKeyLong = 8601719081973590079L;
	private static int xorKeyInt;
	private static char xorKeyChar;

	/**
	 * Weak keys let a WebView be garbage-collected without release.
	 */
	private Map<WebView, WebViewTracker> holdersByView = new WeakHashMap<>();
	/**
	 * Holds one listener per attached view so that release can unsubscribe them.
	 */
	private List<WebViewListener> listeners = new ArrayList<>();
	private boolean debugMode;
	private boolean cacheEnabled;

	private ScriptInjector pageLoadHandler;
	/**
	 * Read by JsBridgeListener.onNavigation, where null or empty means every URL is reported.
	 */
	List<String> allowedPrefixes;
	boolean enabled;
	private String pageUrl;

	/**
	 * Tracker of the first view attached since construction or the last release; attaching more
	 * views never replaces it.
	 */
	WebViewTracker currentHolder;

	/**
	 * Hook to surface WebView ads to subclasses.
	 *
	 * @param adData   payload emitted by the SDK
	 * @param webView  the view hosting the ad
	 * @param viewData holder-specific data
	 */
	@Override
	public void onAdDisplayed(JSONObject adData, Object webView, Object viewData) {
		// The cast to T is unchecked, so viewData is passed on without a type check at this point.
		handleAdDisplayed(adData, (WebView) webView, (T) viewData);
	}

	/**
	 * Forwards extra ad data after removing the internal parameter key.
	 */
	@Override
	public void onAdDisplayedExtra(JSONObject params, Object webView, Object viewData) {
		WebView view = (WebView) webView;
		params.remove(JsonKeys.CRYPTO_EVENT_PARAM_KEY);
		super.onAdDisplayedExtra(params, view, (T) viewData);
	}

	/**
	 * Creates the subclass-specific data passed along with events of the given WebView.
	 */
	abstract T createViewHolder(WebView webView);

	/**
	 * allowedUrlProtocols is stored by reference, so later changes to the caller's list change
	 * navigation filtering.
	 */
	final void init(String pageLoadScript, String trackerScript, List<String> allowedUrlProtocols, boolean enableCache, boolean shouldForceDebug, boolean shouldEnable) {
		cacheEnabled = enableCache;
		debugMode = shouldForceDebug;
		pageLoadHandler = new ScriptInjector(trackerScript, pageLoadScript);
		enabled = shouldEnable;
		allowedPrefixes = allowedUrlProtocols;
	}

	public final void release() {
		// Every stored listener is passed to removeListener on every tracker, not only on the
		// tracker it was added to.
		Iterator<WebView> iterator = holdersByView.keySet().iterator();

		// Unregister all listeners and drop holder references.
		while (iterator.hasNext()) {
			WebView currentView = iterator.next();
			currentView.removeOnLayoutChangeListener(this);
			WebViewTracker holder = holdersByView.get(currentView);

			// Remove any listeners registered by this controller.
			Iterator<WebViewListener> listenerIterator = listeners.iterator();
			while (listenerIterator.hasNext()) {
				holder.removeListener(listenerIterator.next());
			}
		}
		// Once the collections and currentHolder are cleared, a later attachWebView starts fresh
		// and its first view becomes current again.
		listeners.clear();

		currentHolder = null;
		holdersByView.clear();
	}

	public final WebView getWebView() {
		if (currentHolder == null) {
			return null;
		}

		WebView ret = currentHolder.getWebView();
		return ret;
	}

	public final void attachWebView(WebView webView) {
		if (webView == null) {
			return;
		}

		// Attaching a view that is already tracked does nothing, so no duplicate listener or
		// layout subscription is added.
		if (!holdersByView.containsKey(webView)) {
			WebViewTracker holder = WebViewTracker.getInstance(webView,
					decrypt("", 985766564, "", "", '\0').intern(), debugMode);

			// The first attached WebView becomes the current one.
			if (currentHolder == null) {
				currentHolder = holder;
			}

			holdersByView.put(webView, holder);

			JsBridgeListener listener = new JsBridgeListener(this);
			listeners.add(listener);
			holder.addListener(listener);

			// Runs the injection check once at attach time; later checks come from layout changes
			// and page loads.
			updateVisibility(webView);
			webView.addOnLayoutChangeListener(this);
		}
	}

	@Override
	public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Only tracked WebViews trigger the check, and any Throwable is logged as non-fatal so it
		// never escapes into the layout pass.
		try {
			if (!(view instanceof WebView)) {
				return;
			}
			WebView webView = (WebView) view;
			if (!holdersByView.containsKey(webView)) {
				return;
			}
			updateVisibility(webView);
		} catch (Throwable e) {
			ErrorLogger.logError(decrypt("", -913639165, "", "", '\0').intern(),
					decrypt("", 1236519741, "", "", '\0').intern(), e, false);
		}
	}

	public final void attachWebViews(List<WebView> webViews) {
		if (webViews != null) {
			for (WebView v : webViews) {
				attachWebView(v);
			}
		}
	}

	/**
	 * Injects the page script into the WebView when enabled and its tracker reports it loaded.
	 */
	void updateVisibility(WebView webView) {
		// The holder is looked up by view, so with caching enabled an untracked view gives a null
		// holder and isLoaded throws NullPointerException.
		WebViewTracker holder = holdersByView.get(webView);

		if (cacheEnabled) {
			if (holder.isLoaded()) {
				pageLoadHandler.loadIntoView(webView);
			}
		}
	}

	static JSONObject parseParams(String payload) {
		try {
			// When the payload starts with the decrypted prefix, its first character is dropped
			// and the rest is URL-decoded and parsed. Any other input, an empty decoded string, or
			// a decode or parse failure returns an empty JSONObject, so callers always get a
			// non-null object.
			if (payload.startsWith(decrypt("", -2247490, "", "", '\u9a36').intern())) {
				String decoded = URLDecoder.decode(payload.substring(1),
						decrypt("", -604774354, "", "", '\uf883').intern());
				if (!TextUtils.isEmpty(decoded)) {
					return new JSONObject(decoded);
				}
			}
		} catch (Exception e) {
			LogUtils.LogError(decrypt("", -913639165, "", "", '\0').intern(),
					decrypt("", 0, "", "", '\ud984').intern(), e);
		}

		return new JSONObject();
	}

	public final void setUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	@Override
	public final String resolveKey(Object data) {
		// Ignores data and returns the URL last passed to setUrl, which is null until it is set.
		return pageUrl;
	}

	public final void handleAdDisplayed(JSONObject adData, WebView webView, T viewData) {
		if (webView != null) {
			try {
				// True when the view is attached to a window, meaning it has a non-null window
				// token.
				adData.put(JsonKeys.JSON_KEY_HAS_PARENT, webView.getWindowToken() != null);
			} catch (JSONException e) {
				// Ignored: the event is forwarded without this key.
			}
		}

		// super is called explicitly because this class's own onAdDisplayed forwards back to
		// handleAdDisplayed and would loop.
		super.onAdDisplayed(adData, webView, viewData);
	}

	/**
	 * Works on copies of the state and key characters, XORs seed into state[0] and adds keyOffset
	 * to key[2]. For each index, CharCipher.mix updates both rows, then the data character is
	 * XORed with state[(i + 3) % 4] and the static key parts; index 0 reads state[3] and index 1
	 * reads state[0].
	 */
	private static String decrypt(String state, int keyOffset, String key, String data, char seed) {
		char[] dataChars = data != null ? data.toCharArray() : null;
		char[] keyChars = key != null ? key.toCharArray() : null;

		char[] stateRow = (state != null ? state.toCharArray() : null).clone();
		char[] keyRow = keyChars.clone();
		stateRow[0] = (char) (seed ^ stateRow[0]);
		keyRow[2] += (char) keyOffset;

		int length = dataChars.length;
		char[] result = new char[length];
		for (int i = 0; i < length; i++) {
			CharCipher.mix(stateRow, keyRow, i);
			result[i] = (char) (int) (dataChars[i] ^ stateRow[(i + 3) % 4] ^ xorKeyLong ^ xorKeyInt ^ xorKeyChar);
		}

		return new String(result);
	}
}
