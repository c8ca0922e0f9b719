/*
 * Holds a WebView only weakly and, on request, wraps the WebViewClient or WebChromeClient the view
 * already has together with a caller-supplied one, then installs the wrapper on the view. Each
 * setter reads the current client through WebViewClientReader, builds the wrapper, keeps a weak
 * reference to it and records in a flag whether installing succeeded. Because every reference is
 * weak, the binder keeps neither the view nor the wrappers alive.
 */
package com.dralatec.traceback.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatec.traceback.WebChromeClientWrapper;
import com.dralatec.traceback.WebViewClientWrapper;

import java.lang.ref.WeakReference;

/**
 * The WebViewBinder class keeps a weak reference to a WebView and installs on it:
 * - A WebViewClient wrapper around the existing WebViewClient and a given one.
 * - A WebChromeClient wrapper around the existing WebChromeClient and a given one.
 * Weak references to the installed wrappers are stored as well.
 */
public final class WebViewBinder {
    /**
     * Both flags start false and become true only after the matching wrapper has been installed.
     * Each setter resets its flag to false when the view is gone or installing threw.
     */
    private boolean chromeClientSet;
    private WeakReference<WebViewClientWrapper> webViewClientWrapperRef;
    private WeakReference<WebView> webViewRef;
    private WeakReference<WebChromeClientWrapper> chromeClientWrapperRef;
    private boolean webViewClientSet;
    // Obfuscation counters; some of their values make the methods below throw.
    private static int rotationA;
    private static int rotationB = 1;

    /**
     * This reference is never replaced, so once the WebView is collected, each setter only clears
     * its flag.
     */
    public WebViewBinder(WebView webview) {
        this.webViewRef = new WeakReference<>(webview);
    }

    public final WebView getWebView() {
        rotationA = (rotationB + 65) % 128;
        WebView webView = this.webViewRef.get();
        rotationB = (rotationA + 53) % 128;
        if (rotationB % 2 == 0) {
            int failure = 29 / 0;
        }
        return webView;
    }

    /**
     * Returns null before any setWebViewClient call has stored a wrapper, and also after the
     * stored wrapper has been collected.
     */
    public final WebViewClientWrapper getWebViewClientWrapper() {
        rotationA = (rotationB + 115) % 128;
        if (this.webViewClientWrapperRef == null) {
            return null;
        }
        WebViewClientWrapper wrapper = this.webViewClientWrapperRef.get();
        rotationA = (rotationB + 91) % 128;
        if (rotationA % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return wrapper;
    }

    public final void setWebViewClient(final WebViewClient newClient) {
        rotationB = (rotationA + 47) % 128;
        WebView webView = this.webViewRef.get();
        if (webView != null) {
            try {
                // The client currently on the view is read first and handed to the wrapper along
                // with newClient.
                WebViewClient webViewClient = WebViewClientReader.getWebViewClient(webView);
                WebViewClientWrapper proxy = new ForwardingWebViewClient(webViewClient, newClient);
                this.webViewClientWrapperRef = new WeakReference<>(proxy);
                webView.setWebViewClient(proxy);
                this.webViewClientSet = true;
                return;
            } catch (Exception e) {
                // Any exception while reading or installing is logged rather than thrown, and
                // control falls through to clear the flag below.
                int DEF_LEN = 23;
                int DEF_PASS = 8;
                int DEF_SHIFT = 227;
                String errorId = decodeString(DEF_LEN,
                    DEF_SHIFT,
                    DEF_PASS,
                    "",
                    true).intern();
                int METHOD_LEN = 27;
                int METHOD_PASS = 11;
                int METHOD_SHIFT = 231;
                String errorMsg = decodeString(METHOD_LEN,
                    METHOD_SHIFT,
                    METHOD_PASS,
                    "",
                    false).intern();
                Logger.logError(errorId, errorMsg, e, false);
            }
        }
        rotationA = (rotationB + 33) % 128;
        this.webViewClientSet = false;
    }

    public final void setWebChromeClient(final WebChromeClient newClient) {
        rotationB = (rotationA + 7) % 128;
        WebView webView = this.webViewRef.get();
        if (webView != null) {
            try {
                // Works like setWebViewClient, but for the chrome client, with its own reference
                // and flag.
                WebChromeClient chromeClient = WebViewClientReader.getWebChromeClient(webView);
                WebChromeClientWrapper chromeClientWrapper = new WebChromeClientDelegate(chromeClient, newClient);
                this.chromeClientWrapperRef = new WeakReference<>(chromeClientWrapper);
                webView.setWebChromeClient(chromeClientWrapper);
                this.chromeClientSet = true;
                return;
            } catch (Exception e) {
                int DEF_LEN = 23;
                int DEF_PASS = 8;
                int DEF_SHIFT = 227;
                String errorId = decodeString(DEF_LEN,
                    DEF_SHIFT,
                    DEF_PASS,
                    "",
                    true).intern();
                int METHOD_LEN = 29;
                int METHOD_PASS = 12;
                int METHOD_SHIFT = 231;
                String errorMsg = decodeString(METHOD_LEN,
                    METHOD_SHIFT,
                    METHOD_PASS,
                    "",
                    false).intern();
                Logger.logError(errorId, errorMsg, e, false);
            }
        }
        rotationB = (rotationA + 9) % 128;
        this.chromeClientSet = false;
    }

    /**
     * Reports only the outcome of the last setWebViewClient call and is not checked again against
     * the view's current client.
     */
    public final boolean isWebViewClientSet() {
        rotationB = (rotationA + 65) % 128;
        if (rotationB % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return this.webViewClientSet;
    }

    /**
     * Subtracted from every character after shift has been added, so each output char is the key
     * char plus shift minus this value, wrapped to the char range.
     */
    private static int decodeOffset = 134;

    /**
     * Decodes a string by shifting its characters, rotating them by {@code pass}
     * places and, if {@code m} is set, reversing them.
     */
    private static String decodeString(int len, int shift, int pass, String key, boolean m) {
        // The steps run in order: shift the first len key chars, rotate them left by pass places,
        // then reverse them if m is set. For example, shifted chars abcde with pass 2 become
        // cdeab, and reversing gives baedc.
        char[] buf = key != null ? key.toCharArray() : null;
        char[] arr = new char[len];
        for (int i = 0; i < arr.length; i++)
            arr[i] = (char) (buf[i] + shift);
        for (int i = 0; i < arr.length; i++)
            arr[i] -= decodeOffset;
        // With pass 0 the rotation is skipped; pass must lie within 0..len for the array copies to
        // stay in range.
        if (pass > 0) {
            rotationA = (rotationB + 21) % 128;
            char[] roll = new char[arr.length];
            System.arraycopy(arr, 0, roll, 0, roll.length);
            System.arraycopy(roll, 0, arr, arr.length - pass, pass);
            System.arraycopy(roll, pass, arr, 0, arr.length - pass);
        }
        if (m) {
            rotationB = (rotationA + 7) % 128;
            char[] mirror = new char[arr.length];
            for (int i = 0; i < arr.length; i++) {
                rotationA = (rotationB + 71) % 128;
                mirror[i] = arr[arr.length - i - 1];
            }
            arr = mirror;
        }
        return new String(arr);
    }
}
