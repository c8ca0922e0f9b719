/*
 * Tracks ads shown inside WebViews by managing WebAdController instances and reporting display
 * events through the inherited listener chain. A Builder holds the settings. Depending on
 * perObject, one shared controller is used, or one controller per sender kept in a weak map.
 * trackDisplay re-initialises the chosen controller and collects the sender's WebViews. It
 * registers them at once or after a later layout pass, then reports the display keyed by the first
 * WebView. resolveKey, and so the sender key in every event, comes from the same controller.
 */
package com.dralatec.traceback.webview;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.IAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public abstract class AdWebViewTracker<T> extends AdListenerBase {

    private WebAdController tracker;
    /**
     * Keys are held weakly, so a sender's controller can be dropped once nothing else references
     * that sender.
     */
    private Map<T, WebAdController> trackers = new WeakHashMap<>();

    /**
     * Inner class, so each Builder belongs to an enclosing tracker instance; every setter returns
     * this for chaining.
     */
    public class Builder {
        private AdWebViewTracker<T> owner;

        private String tag;
        boolean waitForLayout;
        private boolean scanWebViews;
        private String url;
        private boolean useUrl;
        private boolean sendEvents;
        private List<String> allowedHosts;
        private boolean logHashes;
        private boolean useCache;
        private boolean perObject;

        public Builder() {}
        public Builder(AdWebViewTracker<T> tracker) { this.owner = tracker; }
        public final Builder setTag(String value) { this.tag = value; return this; }
        public final Builder setUrl(String value) { this.url = value; return this; }
        public final Builder setAllowedHosts(List<String> value) { this.allowedHosts = value; return this; }
        public final Builder setLogHashes(boolean value) { this.logHashes = value; return this; }
        public final Builder setSendEvents(boolean value) { this.sendEvents = value; return this; }
        public final Builder setUseUrl(boolean value) { this.useUrl = value; return this; }
        public final Builder setWaitForLayout(boolean value) { this.waitForLayout = value; return this; }
        public final Builder setScanWebViews(boolean value) { this.scanWebViews = value; return this; }
        public final Builder setUseCache(boolean value) { this.useCache = value; return this; }
        public final Builder setPerObject(boolean perObject) { this.perObject = perObject; return this; }
    }

    /**
     * All defaults are false or null: tracking is off, WebViews are not scanned, and one shared
     * controller is used.
     */
    Builder config = new Builder();
    final void setConfig(Builder config) { this.config = config; }
    final void setTag(String tag) { this.config.tag = tag; }

    /**
     * Reroutes the raw-typed display callback to the base onAdDisplayedExtra. The target must be a
     * WebView or the cast throws ClassCastException.
     */
    @Override
    public void onAdDisplayed(JSONObject metadata, Object target, Object sender) {
        super.onAdDisplayedExtra(metadata, (WebView) target, (T) sender);
    }


    abstract View findView(T sender);
    abstract WebAdController createTracker();
    abstract void collectWebViews(T sender, List<WebView> container);
    abstract IAdListener<WebView, T> createListener();

    /**
     * Starts from empty metadata, so only the fields added by attachFields reach the listener.
     */
    void trackEvent(T sender, String url) { trackDisplay(new JSONObject(), sender, url); }

    final void trackDisplay(JSONObject metadata, final T sender, String url) {
        // URL tracking is enabled only when useUrl is set and the configured url is non-empty. A
        // null url with useUrl true yields false.
        boolean enableTracking = this.config.useUrl && !TextUtils.isEmpty(this.config.url);

        WebAdController whichTracker = this.config.perObject ? this.trackers.get(sender) : this.tracker;
        // Controllers are created lazily, and the listener is attached only on creation, not on
        // later calls.
        if (whichTracker == null) {
            whichTracker = createTracker();
            if (this.config.perObject) { this.trackers.put(sender, whichTracker); }
            else { this.tracker = whichTracker; }

            whichTracker.setListener(createListener());
        }

        // Release and init run on every display, so configuration changes since the last call are
        // applied to a reused controller.
        whichTracker.release();
        whichTracker.init(this.config.tag, this.config.url, this.config.allowedHosts, enableTracking, this.config.sendEvents, this.config.useCache);
        whichTracker.setUrl(url);

        // With scanning off, the display is reported with a null key and no WebViews are looked
        // up.
        if (!this.config.scanWebViews) { super.onAdDisplayed(metadata, null, sender); return; }

        final List<WebView> webViews = new ArrayList<>();

        collectWebViews(sender, webViews);

        // A layout listener is added when no WebViews were found yet or waitForLayout is set. It
        // removes itself after the first layout that finds any WebViews. With waitForLayout true
        // and WebViews already present, they are registered now and again on that layout.
        if ((webViews.size() == 0) || (this.config.waitForLayout)) {
            View v = findView(sender);

            if (v != null) {
                v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                            int oldLeft, int oldTop, int oldRight, int oldBottom)
                    {
                        List<WebView> laidOutWebViews = new ArrayList<>();
                        collectWebViews(sender, laidOutWebViews);
                        if (!laidOutWebViews.isEmpty()) {
                            registerWebViews(sender, laidOutWebViews);
                            v.removeOnLayoutChangeListener(this);
                        }
                    }
                });
            }

            // No WebViews yet: the display is reported immediately with a null key, and
            // registration is left to the layout listener.
            if (webViews.size() == 0) { super.onAdDisplayed(metadata, null, sender); return; }
        }

        registerWebViews(sender, webViews);

        super.onAdDisplayed(metadata, webViews.get(0), sender);
    }

    /**
     * Expects trackDisplay to have run for this sender first, since the controller lookup must
     * find an existing controller.
     */
    void notifyClosed(T sender) {
        WebAdController whichTracker = this.config.perObject ? this.trackers.get(sender) : this.tracker;

        onAdClosed(new JSONObject(), whichTracker.getWebView(), sender);
    }

    /**
     * With logHashes set, the controller's URL is replaced by the hex hash code of the first
     * WebView.
     */
    private void registerWebViews(T sender, List<WebView> webViews) {
        WebAdController whichTracker = this.config.perObject ? this.trackers.get(sender) : this.tracker;

        whichTracker.attachWebViews(webViews);

        if (this.config.logHashes) {
            whichTracker.setUrl(Integer.toHexString(webViews.get(0).hashCode()));
        }
    }

    @Override
    protected final String resolveKey(Object sender) {
        WebAdController whichTracker = this.config.perObject ? this.trackers.get(sender) : this.tracker;

        return whichTracker.resolveKey(sender);
    }
}
