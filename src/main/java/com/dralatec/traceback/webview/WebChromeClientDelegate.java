/*
 * Forwards each WebView chrome callback it overrides first to a secondary client, catching and
 * logging any Exception that client throws, and then to the wrapped client or, when that field is
 * null, to the WebChromeClient default. Return values for the boolean, Bitmap and View callbacks
 * come from the wrapped client or the default; whatever the secondary client returns is discarded.
 * Log texts are built at the moment of logging by decode, which XORs contiguous slices of a static
 * char table filled once in the static initializer. Two static counters are rewritten on most
 * calls and inside decode; they are shared by all instances and play no part in choosing which
 * client receives an event, which is decided by null checks alone.
 */
package com.dralatec.traceback.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.dralatec.traceback.WebChromeClientWrapper;

import java.nio.ByteBuffer;

/**
 * A wrapper for any instance of {@link WebChromeClient}. This delegate
 * first passes any chrome event sent to it to a secondary client and then
 * passes it to the given {@linkplain WebChromeClient} instance, or to the
 * default implementation when there is none.
 */
public final class WebChromeClientDelegate extends WebChromeClient
        implements WebChromeClientWrapper{

    /**
     * Branch counters: controlCounter always stays even and controlState
     * always stays odd, so every parity check on them takes the same path.
     */
    private static int controlCounter;
    /**
     * Starts at 1 so it is odd before any method runs; each assignment adds an odd constant to the
     * even controlCounter and reduces the sum mod 128, so the value stays within 1 to 127.
     */
    private static int controlState = 1;

    /**
     * Char table that decode reads slices from; it is assigned once by the static initializer and
     * only read afterwards.
     */
    private static char[] binaryDataDecoded;
    /**
     * Multiplier that decode combines with each character's index; only the low 16 bits of the XOR
     * result survive the cast to char.
     */
    private static long keyCorruptionValue;

    /**
     * Holds a reference to the instance of {@link WebChromeClient} that will
     * receive the events sent to this client.
     */
    private WebChromeClient wrappedClient;

    /**
     * Holds a reference to the {@linkplain WebChromeClient} that receives
     * every event sent to this client before the wrapped one does.
     */
    private WebChromeClient secondaryClient;

    static {
        // Runs once when the class initializes, before any decode call can read the table. A
        // Throwable raised here leaves through rethrow unchanged, and the JVM wraps anything that
        // is not an Error in ExceptionInInitializerError, after which the class cannot be used.
        try {
            // 1013 matches the end of the last slice any method asks decode for (975 + 38), so no
            // decode call here indexes past the table.
            char[] decoded = new char[1013];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(decoded, 0, 1013);
            binaryDataDecoded = decoded;
            keyCorruptionValue = 7525845954222030313L;
        } catch (Throwable th) {
            // rethrow never returns normally; writing throw in front of it only tells the compiler
            // that this block cannot complete, so binaryDataDecoded need not be assigned on this
            // path.
            throw rethrow(th);
        }
    }

    /**
     * wrappedClient may be null, in which case every callback falls back to the WebChromeClient
     * default. secondaryClient is not checked; because each call on it sits in a try that catches
     * Exception, a null value produces a NullPointerException that is logged on every event while
     * forwarding to the wrapped client goes on.
     */
    public WebChromeClientDelegate(WebChromeClient webChromeClient,
                                   WebChromeClient secondaryWebClient) {
        wrappedClient = webChromeClient;
        secondaryClient = secondaryWebClient;
    }

    /**
     * Returns the client passed as webChromeClient, possibly null; the counter writes around the
     * read do not change the value handed back.
     */
    @Override
    public final WebChromeClient getWrappedWebChromeClient() {
        controlState = (controlCounter + 81) % 128;
        WebChromeClient client = wrappedClient;
        int next = controlCounter + 45;
        controlState = next % 128;
        if (next % 2 != 0) {
            return client;
        }
        int length = ((Object[]) null).length;
        return client;
    }

    @Override
    public final void onProgressChanged(WebView webView, int i) {
        // Worked example: with controlState at its initial 1, controlCounter becomes (1 + 69) %
        // 128 = 70; adding an odd constant to an odd value gives the even result the class relies
        // on.
        controlCounter = (controlState + 69) % 128;
        try {
            // The secondary client sees the event first, so it observes it before the wrapped
            // client or the default reacts; catching Exception here means its failure cannot stop
            // the second dispatch below.
            secondaryClient.onProgressChanged(webView, i);
        } catch (Exception e) {
            // Every log call in this class uses the slice (0, 31) as its first argument and a
            // per-event slice as its second. The per-event slices are contiguous: 31 + 38 = 69, 69
            // + 36 = 105, and so on up to 975 + 38 = 1013, the table length. intern returns the
            // pooled instance of each decoded text.
            Logger.logError(decode(0, '\0', 31).intern(), decode(31, '\0', 38).intern(), e, false);
        }
        // The receiver is chosen only by this null check; with no wrapped client the inherited
        // WebChromeClient behaviour runs instead.
        if (wrappedClient == null) {
            super.onProgressChanged(webView, i);
            controlState = (controlCounter + 123) % 128;
        } else {
            controlState = (controlCounter + 59) % 128;
            wrappedClient.onProgressChanged(webView, i);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onReceivedTitle(WebView webView, String newTitle) {
        controlCounter = (controlState + 85) % 128;
        try {
            // The same newTitle reference reaches both clients; nothing in this method alters it
            // between the two calls.
            secondaryClient.onReceivedTitle(webView, newTitle);
        } catch(Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(69, '\0', 36).intern(), e, false);
        }
        // Unlike onProgressChanged, this tests for a non-null wrapped client first; the two
        // orderings dispatch identically.
        if (wrappedClient != null) {
            wrappedClient.onReceivedTitle(webView, newTitle);
            int next = controlCounter + 77;
            controlState = next % 128;
            if (next % 2 == 0) {
                ((WebChromeClientDelegate) null).superHashCode();
            }
        } else {
            super.onReceivedTitle(webView, newTitle);
            int next = controlState + 45;
            controlCounter = next % 128;
            if (next % 2 != 0) {
                ((WebChromeClientDelegate) null).superHashCode();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onReceivedIcon(WebView webView, Bitmap icon) {
        controlCounter = (controlState + 125) % 128;
        try {
            // The same Bitmap reference goes to both clients, so any change the secondary client
            // makes to it is visible to the wrapped client that receives it next.
            secondaryClient.onReceivedIcon(webView, icon);
        } catch (Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(105, '\0', 35).intern(), e, false);
        }
        if (wrappedClient != null) {
            int next = controlCounter + 45;
            controlState = next % 128;
            wrappedClient.onReceivedIcon(webView, icon);
            if (next % 2 == 0) {
                int length = ((Object[]) null).length;
            }
        } else {
            // Without a wrapped client the default handler receives the icon, and no counter is
            // updated on this path.
            super.onReceivedIcon(webView, icon);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onReceivedTouchIconUrl(WebView webView, String url, boolean b) {
        int next = controlCounter + 83;
        controlState = next % 128;
        try {
            // The boolean b is forwarded unchanged to both clients; this method adds no logic of
            // its own.
            secondaryClient.onReceivedTouchIconUrl(webView, url, b);
            if (next % 2 == 0) {
                int length = ((Object[]) null).length;
            }
        } catch (Exception e) {
            // This is the first message slice with a nonzero key char; decode XORs that key into
            // every character of the slice, while a key of '\0' leaves only the index term.
            Logger.logError(decode(0, '\0', 31).intern(), decode(140, '\u8ea4', 43).intern(), e, false);
        }
        if (wrappedClient == null) {
            super.onReceivedTouchIconUrl(webView, url, b);
        } else {
            controlCounter = (controlState + 65) % 128;
            wrappedClient.onReceivedTouchIconUrl(webView, url, b);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        controlState = (controlCounter + 89) % 128;
        try {
            // Both clients receive the same view and the same callback object, so either one may
            // call that callback.
            secondaryClient.onShowCustomView(view, callback);
        } catch (Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(183, '\uae63', 37).intern(), e, false);
        }
        if (wrappedClient != null) {
            controlCounter = (controlState + 73) % 128;
            // With a wrapped client present, the default onShowCustomView is never called, so the
            // wrapped client alone decides how the view is shown.
            wrappedClient.onShowCustomView(view, callback);
        } else {
            super.onShowCustomView(view, callback);
            controlCounter = (controlState + 87) % 128;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Deprecated
    @Override
    public final void onShowCustomView(View view, int requestedOrientation,
                                 CustomViewCallback callback) {
        try {
            // This deprecated overload forwards requestedOrientation untouched along with the view
            // and callback.
            secondaryClient.onShowCustomView(view, requestedOrientation, callback);
            controlCounter = (controlState + 99) % 128;
        } catch (Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(183, '\uae63', 37).intern(), e, false);
        }
        if (wrappedClient != null)
        {
            int next = controlState + 69;
            controlCounter = next % 128;
            wrappedClient.onShowCustomView(view, requestedOrientation, callback);
            if (next % 2 != 0)
            {
                int i = 88 / 0;
            }
        }
        else
        {
            super.onShowCustomView(view, requestedOrientation, callback);
            int next = controlState + 99;
            controlCounter = next % 128;
            if (next % 2 != 0)
            {
                int length = ((Object[]) null).length;
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onHideCustomView() {
        int next = controlCounter + 69;
        controlState = next % 128;
        try {
            // No arguments pass through here; only the order of the two notifications matters,
            // with the secondary client notified first.
            secondaryClient.onHideCustomView();
            if (next % 2 == 0) {
                int i = 53 / 0;
            }
        } catch (Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(220, '\uc9c5', 37).intern(), e, false);
        }
        if (wrappedClient != null) {
            controlCounter = (controlState + 97) % 128;
            wrappedClient.onHideCustomView();
        } else {
            super.onHideCustomView();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onCreateWindow(WebView webView, boolean b, boolean b1,
                                  Message resultMsg) {
        controlState = (controlCounter + 103) % 128;
        try {
            // The secondary client's boolean is ignored, but it still receives resultMsg, the same
            // Message object the wrapped client or default gets afterwards.
            secondaryClient.onCreateWindow(webView, b, b1, resultMsg);
            controlState = (controlCounter + 23) % 128;
        } catch (Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(257, '\0', 35).intern(), e, false);
        }
        if (wrappedClient == null) {
            return super.onCreateWindow(webView, b, b1, resultMsg);
        } else {
            int next = controlCounter + 65;
            controlState = next % 128;
            if (next % 2 == 0)
            {
                boolean created = wrappedClient.onCreateWindow(webView, b, b1, resultMsg);
                int i = 23 / 0;
                return created;
            }
            // The returned value comes only from the wrapped client here, or from the default in
            // the null branch above.
            return wrappedClient.onCreateWindow(webView, b, b1, resultMsg);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onRequestFocus(WebView webView) {
        controlCounter = (controlState + 103) % 128;
        try {
            // A failure in the secondary client skips the counter update on the next line, because
            // that line is inside the same try block.
            secondaryClient.onRequestFocus(webView);
            controlState = (controlCounter + 11) % 128;
        } catch (Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(292, '\ucb03', 35).intern(), e, false);
        }
        if (wrappedClient == null) {
            super.onRequestFocus(webView);
        } else {
            controlCounter = (controlState + 79) % 128;
            // When a wrapped client exists, focus handling is left entirely to it and the default
            // is not invoked.
            wrappedClient.onRequestFocus(webView);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onCloseWindow(WebView window) {
        int next = controlCounter + 117;
        controlState = next % 128;
        try {
            // window is the WebView being closed; both clients receive the same reference.
            secondaryClient.onCloseWindow(window);
            if (next % 2 == 0) {
                ((WebChromeClientDelegate) null).superHashCode();
            }
        } catch (Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(327, '\0', 34).intern(), e, false);
        }
        if (wrappedClient != null) {
            int after = controlState + 45;
            controlCounter = after % 128;
            wrappedClient.onCloseWindow(window);
            if (after % 2 != 0)
            {
                ((WebChromeClientDelegate) null).superHashCode();
            }
        } else {
            // Without a wrapped client, the close request goes to the default handler.
            super.onCloseWindow(window);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onJsAlert(WebView view, String url, String message,
                             JsResult result) {
        controlCounter = (controlState + 121) % 128;
        try {
            // The secondary client gets the JsResult too, but its boolean answer is discarded.
            secondaryClient.onJsAlert(view, url, message, result);
        } catch (Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(361, '\0', 30).intern(), e, false);
        }
        // The result returned to WebView is either the default's answer or the wrapped client's,
        // stored first so the counter write can run before returning.
        if (wrappedClient == null) {
            boolean handled = super.onJsAlert(view, url, message, result);
            controlState = (controlCounter + 81) % 128;
            return handled;
        } else {
            boolean handled = wrappedClient.onJsAlert(view, url, message, result);
            int next = controlState + 79;
            controlCounter = next % 128;
            if (next % 2 != 0) {
                ((WebChromeClientDelegate) null).superHashCode();
            }
            return handled;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onJsConfirm(WebView view, String url, String message,
                               JsResult result) {
        try {
            // No counter is written before this call; the first counter update happens in
            // whichever branch runs below.
            secondaryClient.onJsConfirm(view, url, message, result);
        } catch (Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(391, '\0', 32).intern(), e, false);
        }
        // Same pattern as onJsAlert: only the wrapped or default answer is returned for the
        // confirm dialog.
        if (wrappedClient == null) {
            boolean handled = super.onJsConfirm(view, url, message, result);
            controlState = (controlCounter + 117) % 128;
            return handled;
        } else {
            boolean handled = wrappedClient.onJsConfirm(view, url, message, result);
            controlState = (controlCounter + 35) % 128;
            return handled;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {
        try {
            // defaultValue and the JsPromptResult pass to the secondary client as given.
            secondaryClient.onJsPrompt(view, url, message, defaultValue, result);
        } catch (Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(423, '\0', 31).intern(), e, false);
        }
        if (wrappedClient != null) {
            controlState = (controlCounter + 13) % 128;
            // The wrapped client's answer is returned directly, without being held in a local as
            // the other branch does.
            return wrappedClient.onJsPrompt(view, url, message,
                    defaultValue, result);
        } else {
            boolean handled = super.onJsPrompt(view, url, message, defaultValue, result);
            controlState = (controlCounter + 95) % 128;
            return handled;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onJsBeforeUnload(WebView view, String url, String message,
                                    JsResult result) {
        controlCounter = (controlState + 87) % 128;
        try {
            // The before-unload event reaches the secondary client with the same JsResult the
            // wrapped client or default receives next.
            secondaryClient.onJsBeforeUnload(view, url, message, result);
        } catch (Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(454, '\u3de4', 37).intern(), e, false);
        }
        if (wrappedClient != null) {
            int next = controlState + 25;
            controlCounter = next % 128;
            boolean handled = wrappedClient.onJsBeforeUnload(view, url, message, result);
            if (next % 2 != 0) {
                int length = ((Object[]) null).length;
            }
            return handled;
        } else {
            // Without a wrapped client, the default's answer for the before-unload dialog is
            // returned unchanged.
            return super.onJsBeforeUnload(view, url, message, result);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Deprecated
    @Override
    public final void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                        long currentQuota, long estimatedSize,
                                        long totalUsedQuota,
                                        WebStorage.QuotaUpdater quotaUpdater) {
        controlState = (controlCounter + 9) % 128;
        try {
            // The same QuotaUpdater goes to both clients, so each may act on it.
            secondaryClient.onExceededDatabaseQuota(url, databaseIdentifier,
                    currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
        } catch (Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(491, '\u9e48', 44).intern()
                    , e, false);
        }
        if (wrappedClient == null)
            super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota
                    , estimatedSize, totalUsedQuota, quotaUpdater);
        else {
            int next = controlState + 33;
            controlCounter = next % 128;
            wrappedClient.onExceededDatabaseQuota(url, databaseIdentifier,
                    currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
            if (next % 2 != 0)
            {
                int length = ((Object[]) null).length;
            }
            // controlCounter is written twice on this path; this later value, from controlState +
            // 123, is the one that remains.
            controlCounter = (controlState + 123) % 128;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Deprecated
    @Override
    public final void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                                         WebStorage.QuotaUpdater quotaUpdater) {
        controlState = (controlCounter + 43) % 128;
        try {
            // Like the other deprecated callbacks, this still forwards to both clients in the same
            // order.
            secondaryClient.onReachedMaxAppCacheSize(requiredStorage, quota,
                    quotaUpdater);
        } catch (Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(535, '\0', 45).intern(), e, false);
        }
        if (wrappedClient != null) {
            controlCounter = (controlState + 37) % 128;
            wrappedClient.onReachedMaxAppCacheSize(requiredStorage, quota,
                    quotaUpdater);
        } else {
            super.onReachedMaxAppCacheSize(requiredStorage, quota,
                    quotaUpdater);
            int next = controlState + 97;
            controlCounter = next % 128;
            if (next % 2 != 0)
            {
                int length = ((Object[]) null).length;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissions.Callback callback) {
        int next = controlState + 35;
        controlCounter = next % 128;
        try {
            // The geolocation callback object is shared by both clients; each one may respond
            // through it.
            secondaryClient.onGeolocationPermissionsShowPrompt(origin,
                    callback);
            if (next % 2 != 0) {
                ((WebChromeClientDelegate) null).superHashCode();
            }
        } catch (Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(580, '\0', 55).intern()
                    , e, false);
        }
        if (wrappedClient == null) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            int after = controlState + 51;
            controlCounter = after % 128;
            if (after % 2 != 0)
            {
                ((WebChromeClientDelegate) null).superHashCode();
            }
        } else {
            controlCounter = (controlState + 35) % 128;
            // The wrapped client handles the prompt alone when present; the default handler is
            // skipped.
            wrappedClient.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onGeolocationPermissionsHidePrompt() {
        int next = controlState + 85;
        controlCounter = next % 128;
        try {
            // Secondary notification that the prompt should close; no arguments are involved.
            secondaryClient.onGeolocationPermissionsHidePrompt();
            if (next % 2 != 0) {
                int i = 72 / 0;
            }
        } catch (Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(635, '\0', 55).intern(), e, false);
        }
        if (wrappedClient != null) {
            controlCounter = (controlState + 27) % 128;
            wrappedClient.onGeolocationPermissionsHidePrompt();
        } else {
            super.onGeolocationPermissionsHidePrompt();
            int after = controlCounter + 65;
            controlState = after % 128;
            if (after % 2 == 0)
            {
                int i = 6 / 0;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        controlCounter = (controlState + 103) % 128;
        try {
            // The same PermissionRequest reaches both clients, so either may respond to it through
            // its own methods.
            secondaryClient.onPermissionRequest(request);
        } catch (Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(690, '\ufb7d', 40).intern(), e, false);
        }
        if (wrappedClient == null) {
            super.onPermissionRequest(request);
        } else {
            // The wrapped client is called before the counter update here, the reverse of the
            // order used in the cancel callback below.
            wrappedClient.onPermissionRequest(request);
            int next = controlCounter + 39;
            controlState = next % 128;
            if (next % 2 == 0)
            {
                int length = ((Object[]) null).length;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onPermissionRequestCanceled(PermissionRequest request) {
        controlCounter = (controlState + 35) % 128;
        try {
            secondaryClient.onPermissionRequestCanceled(request);
        } catch (Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(730, '\u329b', 48).intern(), e, false);
        }
        if (wrappedClient != null) {
            // On this path controlCounter is set from controlState and then controlState from the
            // new controlCounter, keeping the even/odd pairing intact.
            controlCounter = (controlState + 53) % 128;
            wrappedClient.onPermissionRequestCanceled(request);
            controlState = (controlCounter + 3) % 128;
        } else {
            super.onPermissionRequestCanceled(request);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Deprecated
    @Override
    public final boolean onJsTimeout() {
        try {
            // The secondary client's boolean is dropped; no counter is written before this call.
            secondaryClient.onJsTimeout();
        } catch (Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(778, '\0', 32).intern(), e, false);
        }
        if (wrappedClient != null) {
            controlCounter = (controlState + 121) % 128;
            // Whatever the wrapped client returns is held across the counter update and then
            // returned.
            boolean handled = wrappedClient.onJsTimeout();
            int next = controlCounter + 49;
            controlState = next % 128;
            if (next % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            return handled;
        } else {
            return super.onJsTimeout();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Deprecated
    @Override
    public final void onConsoleMessage(String message, int lineNumber,
                                 String sourceID) {
        controlState = (controlCounter + 67) % 128;
        try {
            // The deprecated three-argument overload forwards message, lineNumber and sourceID
            // unchanged.
            secondaryClient.onConsoleMessage(message, lineNumber, sourceID);
        } catch (Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(810, '\u37ff', 37).intern(), e, false);
        }
        if (wrappedClient != null)
        {
            int next = controlState + 31;
            controlCounter = next % 128;
            wrappedClient.onConsoleMessage(message, lineNumber, sourceID);
            if (next % 2 != 0) {
                int i = 28 / 0;
            }
        }
        else
            super.onConsoleMessage(message, lineNumber, sourceID);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        controlCounter = (controlState + 119) % 128;
        try {
            secondaryClient.onConsoleMessage(consoleMessage);
        } catch (Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(810, '\u37ff', 37).intern(), e, false);
        }
        if (wrappedClient != null) {
            // The boolean from the wrapped client is returned as is; the secondary client's answer
            // does not affect it.
            boolean handled = wrappedClient.onConsoleMessage(consoleMessage);
            controlState = (controlCounter + 3) % 128;
            return handled;
        } else {
            boolean handled = super.onConsoleMessage(consoleMessage);
            int next = controlState + 77;
            controlCounter = next % 128;
            if (next % 2 != 0)
            {
                int length = ((Object[]) null).length;
            }
            return handled;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Bitmap getDefaultVideoPoster() {
        int next = controlCounter + 15;
        controlState = next % 128;
        try {
            // The Bitmap the secondary client returns is discarded; the call is made only so that
            // it sees the request.
            secondaryClient.getDefaultVideoPoster();
            if (next % 2 == 0) {
                int i = 73 / 0;
            }
        } catch (Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(847, '\0', 42).intern(), e, false);
        }
        if (wrappedClient != null) {
            int after = controlState + 25;
            controlCounter = after % 128;
            Bitmap poster = wrappedClient.getDefaultVideoPoster();
            if (after % 2 != 0) {
                ((WebChromeClientDelegate) null).superHashCode();
            }
            // The wrapped client's poster, possibly null, is what WebView receives.
            return poster;
        } else {
            Bitmap poster = super.getDefaultVideoPoster();
            controlCounter = (controlState + 59) % 128;
            return poster;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View getVideoLoadingProgressView() {
        controlCounter = (controlState + 91) % 128;
        try {
            // Any View the secondary client creates here is not used or returned.
            secondaryClient.getVideoLoadingProgressView();
        } catch (Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(889, '\0', 48).intern(), e, false);
        }
        if (wrappedClient != null)
        {
            int next = controlCounter + 109;
            controlState = next % 128;
            View progressView = wrappedClient.getVideoLoadingProgressView();
            if (next % 2 == 0)
            {
                ((WebChromeClientDelegate) null).superHashCode();
            }
            return progressView;
        }
        else
            return super.getVideoLoadingProgressView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void getVisitedHistory(ValueCallback<String[]> callback) {
        int next = controlState + 83;
        controlCounter = next % 128;
        try {
            // Both clients get the same ValueCallback, so each may deliver history through it.
            secondaryClient.getVisitedHistory(callback);
            if (next % 2 != 0) {
                int length = ((Object[]) null).length;
            }
            // This write runs only when the secondary call returns normally, since it sits inside
            // the try.
            controlCounter = (controlState + 65) % 128;
        } catch (Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(937, '\0', 38).intern(), e, false);
        }
        if (wrappedClient == null) {
            super.getVisitedHistory(callback);
        } else {
            controlState = (controlCounter + 75) % 128;
            wrappedClient.getVisitedHistory(callback);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        int next = controlCounter + 69;
        controlState = next % 128;
        try {
            // The same filePathCallback and parameters go to both clients, so each one may call
            // the callback.
            secondaryClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            if (next % 2 == 0) {
                int length = ((Object[]) null).length;
            }
        } catch (Exception e) {
            Logger.logError(decode(0, '\0', 31).intern(), decode(975, '\u7a8d', 38).intern(), e, false);
        }
        if (wrappedClient == null) {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        } else {
            int after = controlCounter + 11;
            controlState = after % 128;
            // Only the wrapped client's answer is returned; the secondary client's boolean from
            // the earlier call is dropped.
            boolean handled = wrappedClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            if (after % 2 == 0) {
                ((WebChromeClientDelegate) null).superHashCode();
            }
            return handled;
        }
    }

    /**
     * Decodes {@code length} characters of the static table starting at
     * {@code offset}, using the given key.
     */
    private static String decode(int offset, char key, int length) {
        // Builds the text one character at a time from table entries offset to offset + length -
        // 1; callers keep offset + length within the 1013-entry table.
        char[] str = new char[length];
        int index = 0;
        while (index < length) {
            controlCounter = (controlState + 7) % 128;
            // Multiplication binds before XOR, so each table char is XORed with index *
            // keyCorruptionValue as a long and then with key; the casts keep the low 16 bits.
            // Worked case: at index 0 the product is 0, so the first character is just
            // table[offset] ^ key.
            str[index] = (char) (int) (binaryDataDecoded[offset + index] ^ index * keyCorruptionValue ^ key);
            index++;
            controlState = (controlCounter + 59) % 128;
        }
        // The filled array becomes a new String; callers intern it.
        String toReturn = new String(str);
        controlCounter = (controlState + 7) % 128;
        return toReturn;
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Type erasure turns the cast to T into a no-op, so the original Throwable is thrown
        // unchanged even if it is checked, and the declared RuntimeException return type is never
        // produced.
        throw (T) thrown;
    }

    private int superHashCode() {
        // Returns the inherited hashCode through super, bypassing any override lower in the
        // hierarchy.
        return super.hashCode();
    }
}
