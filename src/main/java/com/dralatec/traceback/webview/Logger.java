/*
 * Writes error and message entries through LogUtils and forwards each one to an EventDispatcher
 * that is held only weakly. Each public entry point reads the caller's line number from a fixed
 * index of the current thread's stack trace and adds it to text built by decryptString, then hands
 * the entry to dispatchLog or sends it to the dispatcher directly. setLogListener must run before
 * any entry can reach a dispatcher; until then listenerRef is null and the lookup fails inside the
 * try block. Every method catches Throwable, so logging never throws back to its caller.
 */
package com.dralatec.traceback.webview;

import android.text.TextUtils;
import android.util.Log;

import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Central logging hub.
 * <p>
 * Logs through {@link LogUtils} and forwards entries to the registered {@link EventDispatcher}.
 * </p>
 */
public final class Logger {
    /**
     * Weak, so the logger does not keep the dispatcher alive; get() returns null once the
     * dispatcher is collected, and both forwarding paths check for that.
     */
    private static WeakReference<EventDispatcher> listenerRef;
    /**
     * Together with xorSeed and keyLong, folded into every character mask in decryptString, so
     * changing any of the three changes every string it builds.
     */
    private static char xorKey;
    private static int xorSeed = 2144950442;
    private static long keyLong;

    public static void setLogListener(EventDispatcher dispatcher) {
        listenerRef = new WeakReference<EventDispatcher>(dispatcher);
    }

    /**
     * Maps show to useCallerStack and always passes sendStackTrace as false.
     */
    public static void logError(String component, String header, Throwable error, boolean show) {
        // Logging must never propagate a failure to the caller.
        try {
            logErrorInternal(component, header, error, show, false);
        } catch (Throwable ignored) {
        }
    }

    /**
     * When useCallerStack is false, logs a header ending in the caller's line and then the
     * throwable; when it is true, logs the summary through ExtLogError and adds the throwable only
     * if it is non-null. Either way it calls dispatchLog with useCallerStack false, so the entry
     * is not written to LogUtils a second time.
     */
    public static void logErrorInternal(String tag, String summary, Throwable throwable, boolean useCallerStack, boolean sendStackTrace) {
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            // Index 4 is counted from the top of getStackTrace, so adding or removing a wrapper
            // call in this chain changes which frame's line is recorded.
            int callerLine = stack[4].getLineNumber();

            if (!useCallerStack) {
                LogUtils.LogError(tag, decryptString('\ue596', "", 976130602,
                        "", "\0\0\0\0").intern() + callerLine);
                LogUtils.LogError(tag, summary, throwable);
            } else {
                LogUtils.ExtLogError(tag, summary);
                if (throwable != null) {
                    LogUtils.LogError(tag, decryptString('\0', "", 0, "", "\0\0\0\0").intern(), throwable);
                }
            }

            String location = decryptString('\0', "", 0, "", "\0\0\0\0").intern() + callerLine;
            dispatchLog(tag, summary, location, callerLine, throwable, null, false, sendStackTrace);
        } catch (Throwable ignored) {
        }
    }

    public static void logWithJson(String tag, String summary, String details, Throwable throwable, JSONObject payload) {
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            // Uses index 5 rather than 4, so the recorded line comes from one frame further up
            // than in the sibling methods.
            int callerLine = stack[5].getLineNumber();
            // Passing true makes dispatchLog append the line to details and write them to LogUtils
            // before forwarding.
            dispatchLog(tag, summary, details, callerLine, throwable, payload, true, false);
        } catch (Throwable ignored) {
        }
    }

    public static void logErrorDetailed(String tag, String summary, String details, Throwable throwable) {
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            int callerLine = stack[4].getLineNumber();
            dispatchLog(tag, summary, details, callerLine, throwable, null, false, false);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Only the useCallerStack path writes to LogUtils here. The dispatcher always receives
     * payload, which has the line appended only on that path.
     */
    private static void dispatchLog(String tag, String summary, String details, int line, Throwable throwable, JSONObject jsObject, boolean useCallerStack, boolean sendStackTrace) {
        try {
            String payload = details;
            if (useCallerStack) {
                payload = payload + decryptString('\ufeb7', "", 1689685048, "", "\0\0\0\0").intern() + line;
                LogUtils.LogError(tag, decryptString('\0', "", -615608020, "", "\0\0\0\0").intern() + payload + decryptString('\ub35b', "", -803771482, "", "\0\0\0\0").intern());
                LogUtils.LogError(tag, summary, throwable);
            }

            EventDispatcher dispatcher = listenerRef.get();
            if (dispatcher != null) {
                // Log.getStackTraceString returns an empty string for a null throwable, so the
                // dispatcher still gets a non-null trace.
                dispatcher.sendEventIfAllowed(tag, summary, payload, Log.getStackTraceString(throwable), jsObject, sendStackTrace);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void logMessage(String tag, String message, String details, String extras) {
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            int line = stack[4].getLineNumber();

            // Empty or null details end the call before any logging, so message and extras are
            // dropped as well.
            if (TextUtils.isEmpty(details)) {
                return;
            }
            details = details + decryptString('\ufeb7', "", 1689685048, "", "\0\0\0\0").intern() + line;
            LogUtils.LogError(tag, decryptString('\0', "", -615608020, "", "\0\0\0\0").intern() + details + decryptString('\ub35b', "", -803771482, "", "\0\0\0\0").intern());

            // The separator and extras are added only when extras is non-null; otherwise the
            // message is logged unchanged.
            String logMessage = message + (extras != null ? decryptString('\u16e8', "", -1829648333, "", "\0\0\0\0").intern() + extras : "");
            LogUtils.LogError(tag, logMessage);

            EventDispatcher dispatcher = listenerRef.get();
            if (dispatcher != null) {
                // Calls sendEvent rather than sendEventIfAllowed, and it receives the details with
                // the line number appended.
                dispatcher.sendEvent(tag, message, details, extras);
            }
        } catch (Throwable ignored) {
        }
    }

    // Decodes an obfuscated string constant.
    private static String decryptString(char charKey, String suffix, int intOffset, String base64Cipher, String base64Key) {
        // Copies the suffix and key characters and alters the first and third slots with charKey
        // and intOffset. CharMixer.mixPair then updates both arrays at each index.
        char[] base64KeyChars = (base64Key != null) ? base64Key.toCharArray() : null;
        char[] base64CipherChars = (base64Cipher != null) ? base64Cipher.toCharArray() : null;
        char[] arrA = ((suffix != null) ? suffix.toCharArray() : null).clone();
        char[] arrB = base64KeyChars.clone();

        arrA[0] ^= charKey;
        arrB[2] += (char) intOffset;

        int n = base64CipherChars.length;
        char[] decrypted = new char[n];

        for (int i = 0; i < n; i++) {
            CharMixer.mixPair(arrA, arrB, i);
            int mask;
            // The mask is xorSeed ^ (int) keyLong ^ arrA[(i + 3) % 4] ^ xorKey. The cast to char
            // keeps only its low 16 bits, and the output is as long as base64Cipher.
            mask = xorSeed;
            mask ^= (int) keyLong;
            char mixChar = arrA[(i + 3) % 4];
            mask ^= (int) mixChar;
            mask ^= (int) xorKey;

            decrypted[i] = (char) (base64CipherChars[i] ^ mask);
        }

        return new String(decrypted);
    }
}
