/*
 * Runs a named JS function lazily and then uses its reply to route events. The first callFunction
 * posts a JsCallRunnable that runs the function and parses its JSON reply into a result code and
 * data. It then calls the requested event with that code as a prefix. Once resultReceived is set,
 * later calls skip the run and call the prefixed event directly. All bridge work goes through
 * executor.runOnMainThread, and the result fields are written only inside that posted work. Three
 * static helpers build separators, JSON keys and error prefixes from stored char, byte or int
 * sources.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.JsContext;
import com.dralatec.traceback.SafeRunnable;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS context that fetches its result by running a JS function once, then calls JS functions
 * prefixed with the received result code.
 */
public final class JsBridgeContext implements JsContext {

    /**
     * Shared by decryptString: each output char is a table entry minus CHAR_OFFSET, and the two
     * flags pick the source, checking the byte source first.
     */
    private static int CHAR_OFFSET = 36;
    private static char[] CHAR_TABLE = {};
    private static boolean USE_CHAR_SOURCE = true;
    private static boolean USE_BYTE_SOURCE = true;

    /**
     * These three masks are XORed into every char that decryptSeparator produces.
     */
    private static long SEPARATOR_MASK_LONG;
    private static char SEPARATOR_MASK_CHAR = '\u0ba6';
    private static int SEPARATOR_MASK_INT;

    /**
     * The XOR in decryptCallbackString is computed as a long and cast to char, so only the low 16
     * bits of this key affect the output.
     */
    private static long CALLBACK_XOR_KEY = 2750197188406822060L;

    private JsBridge executor;

    String functionName;

    // filled in once the JS function has returned its result
    String resultCode;
    String resultData;
    /**
     * Becomes true only after a reply parses as JSON, so until then every callFunction runs the
     * function again.
     */
    boolean resultReceived = false;

    public JsBridgeContext(JsBridge executor, String functionName) {
        this.executor = executor;
        this.functionName = functionName;
    }

    @Override
    public final String toString() {
        // A null code or data field is printed as the text "null" between the separators.
        return decryptString(null, null, 127, "").intern() + resultCode
                + decryptString(null, null, 127, "").intern() + resultData
                + decryptString(null, null, 127, "").intern();
    }

    @Override
    public final void callFunction(final JsCallback cb, final String eventName, final Object... args) {
        // With no executor the call is dropped, and cb is never invoked.
        if (executor != null) {
            executor.runOnMainThread(new SafeRunnable() {
                @Override
                public void safeRun() {
                    // Two calls made before the first reply both see false here, and each posts
                    // its own run of the function.
                    if (resultReceived) {  // if we already have the result
                        // The JS name is built as code + separator + event, so code "a1" and event
                        // "load" give "a1", then the separator, then "load".
                        executor.callJs(cb, resultCode
                                + decryptSeparator('\u24a5', "", -1935658318, "", "\0\0\0\0").intern()
                                + eventName, args);
                    } else {
                        // (re)-execute the original function, and send the result back to js
                        final JsCallback responseCallback = new JsCallback() {
                            @Override
                            public void onResult(String res) {
                                try {
                                    // optString returns an empty string for a missing key, so a
                                    // reply without those keys still counts as received, with
                                    // empty values.
                                    JSONObject resultObject = new JSONObject(res);
                                    resultCode = resultObject.optString(decryptCallbackString("").intern());
                                    resultData = resultObject.optString(decryptCallbackString("").intern());
                                    resultReceived = true;
                                } catch (JSONException e) {
                                    // A parse failure leaves resultReceived false, so the next
                                    // call retries, and cb is sent the raw reply.
                                    cb.onError(decryptCallbackString("").intern() + res);
                                    return;
                                }

                                // The event that started the run is sent here, so the first caller
                                // is not lost while waiting for the result.
                                executor.callJs(cb, resultCode + decryptCallbackString("").intern() + eventName, args);
                            }

                            @Override
                            public void onError(String reason) {
                                cb.onError(decryptCallbackString("").intern() + reason);
                            }
                        };

                        // The function runs in a later main-thread task, not inside the current
                        // one.
                        executor.runOnMainThread(new JsCallRunnable(executor, functionName, responseCallback));
                    }
                }
            });
        }
    }

    // Decodes an obfuscated string through the character table.
    private static String decryptString(String charSource, int[] intSource, int shift, String byteSource) {
        byte[] bytes = byteSource != null ? byteSource.getBytes(StandardCharsets.ISO_8859_1) : null;
        char[] chars = charSource != null ? charSource.toCharArray() : null;
        char[] table = CHAR_TABLE;
        int offset = CHAR_OFFSET;
        // Output position i reads the source from its end, so text is stored reversed. ISO-8859-1
        // bytes are signed in Java, so byte 0xC8 becomes -56 and, with shift 127, indexes the
        // table at 71.
        if (USE_BYTE_SOURCE) {
            int length = bytes.length;
            char[] out = new char[length];
            for (int i = 0; i < length; i++) {
                out[i] = (char) (table[bytes[length - 1 - i] + shift] - offset);
            }
            return new String(out);
        }
        if (USE_CHAR_SOURCE) {
            int length = chars.length;
            char[] out = new char[length];
            for (int i = 0; i < length; i++) {
                out[i] = (char) (table[chars[length - 1 - i] - shift] - offset);
            }
            return new String(out);
        }
        int length = intSource.length;
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            out[i] = (char) (table[intSource[length - 1 - i] - shift] - offset);
        }
        return new String(out);
    }

    // Decodes an obfuscated string with a key stream derived from the given state and key.
    private static String decryptSeparator(char seed, String stateSource, int keyShift, String data, String keySource) {
        char[] key = keySource != null ? keySource.toCharArray() : null;
        char[] dataChars = data != null ? data.toCharArray() : null;
        // The state needs at least four chars and the key at least three, because the key schedule
        // reads them and the output step reads state[(i+3)%4].
        char[] state = (stateSource != null ? stateSource.toCharArray() : null).clone();
        char[] keyCopy = key.clone();
        state[0] = (char) (seed ^ state[0]);
        // Adding to a char wraps modulo 65536.
        keyCopy[2] += (char) keyShift;
        int length = dataChars.length;
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            // The state is advanced before each char is read, so for i=0 the output already uses
            // the updated state[3].
            KeySchedule.advance(state, keyCopy, i);
            out[i] = (char) (dataChars[i] ^ state[(i + 3) % 4] ^ SEPARATOR_MASK_LONG ^ SEPARATOR_MASK_INT ^ SEPARATOR_MASK_CHAR);
        }
        return new String(out);
    }

    // Decodes an obfuscated string whose first character seeds the XOR mask.
    private static String decryptCallbackString(String source) {
        char[] chars = source != null ? source.toCharArray() : null;
        // The first char is only a seed and is not copied, so the output is one char shorter than
        // the source.
        char seed = chars[0];
        char[] out = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            // For i=2 and seed 0x41, the per-position mask is 0x82 before the key is applied.
            out[i - 1] = (char) (chars[i] ^ i * seed ^ CALLBACK_XOR_KEY);
        }
        return new String(out);
    }
}
