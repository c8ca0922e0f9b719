/*
 * Fetches Singular attribution data and hands it to an AttributionListener on the UI thread.
 * handleReferrer posts FirstFetch on the main looper, which fetches once and schedules RetryFetch
 * to repeat every five seconds. Each fetch reads the SDK's started flag by reflection and, only
 * when it is true, asks Singular for the data through SingularDataHandler. That handler converts
 * the JSON to a string map and calls dispatchAttribution, which queues DeliverAttribution. The
 * fields sdkReady, completed and retryCount are shared by these runnables and decide whether the
 * retry loop goes on.
 */
package com.dralatec.traceback.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.Map;

import net.singular.sdk.AttributionDataHandler;
import net.singular.sdk.Singular;

import org.json.JSONObject;

public final class SingularAttribution implements ReferrerListener {
    static int mixCounter = 1;
    private static int decodeOffset = 168;
    static int mixCounterAlt = 0;
    /**
     * Set once the listener has been called; RetryFetch stops on seeing it.
     */
    boolean completed = false;
    /**
     * True once fetchAttribution has read the flag without throwing, whatever its value; while it
     * is false RetryFetch does nothing, so a failed first read leaves no retries.
     */
    boolean sdkReady = false;
    /**
     * Counts RetryFetch attempts only, not the first fetch.
     */
    int retryCount = 0;
    ComponentHolder reflector = new ComponentHolder();
    private static boolean reverseFlag = true;

    private static char[] decodeTable = {};
    private static boolean useByteFlag = true;

    /**
     * The context is unused; starting on the main looper keeps the fetches and retries on one
     * thread.
     */
    @Override
    public final void handleReferrer(Context context, AttributionListener listener) {
        new Handler(Looper.getMainLooper()).post(new FirstFetch(this, listener));
        int three = mixCounter + 9;
        mixCounterAlt = three % 128;
        int four = three % 2;
    }

    void fetchAttribution(AttributionListener listener) throws UnsupportedEncodingException {
        int eight = mixCounter + 119;
        mixCounterAlt = eight % 128;
        int nine = eight % 2;
        try {
            // Asks the reflector for a field of Singular, passing Boolean.TYPE, and reads it as
            // the SDK's started flag; setAccessible allows a private field to be read.
            Field sdkStartedField = reflector.getFirstPart().findField(Singular.class, Boolean.TYPE, 0, true, 0, 0, false, 0);
            sdkStartedField.setAccessible(true);

            // Field.get ignores its argument only for a static field; otherwise it throws, the
            // catch logs the failure, and sdkReady keeps its previous value.
            boolean sdkStarted = (boolean) sdkStartedField.get(sdkStartedField.getName());
            sdkReady = true;

            // sdkReady is already true here, so RetryFetch keeps polling until the SDK reports
            // that it has started.
            if (!sdkStarted) return;

            Singular.getAttributionData(new SingularDataHandler(this, listener));
        } catch (Throwable t) {
            // Failures are logged and not rethrown; only an exception raised while building the
            // log text can leave the method.
            Logger.logWithJson(decodeString(null, null, 127, "").intern(), decodeString(null, null, 127, "").intern(), decodeString(null, null, 127, "").intern(), t, null);
            return;
        }
        int four = mixCounterAlt + 27;
        mixCounter = four % 128;
        if ((four % 2 == 0 ? 24 : 70) != 24) {
        }
    }

    /**
     * completed is set only when the queued DeliverAttribution runs, not here.
     */
    void dispatchAttribution(final Map attributionData, final AttributionListener listener) {
        ThreadPoster.runOnUiThread(new DeliverAttribution(this, listener, attributionData));
        int three = mixCounter + 113;
        mixCounterAlt = three % 128;
        if (three % 2 != 1) {
        }
    }

    /**
     * Reads the input from its last element to its first, looks each unit up in decodeTable and
     * subtracts decodeOffset, so output[0] comes from the end of the input. With useByteFlag set,
     * the units are the bytes of fallback and offset is added before the lookup; otherwise the
     * chars of text are used, or inputData when reverseFlag is clear, with offset subtracted.
     */
    static String decodeString(String text, int[] inputData, int offset, String fallback) throws UnsupportedEncodingException {
        int eight = mixCounter + 101;
        mixCounterAlt = eight % 128;
        int nine = eight % 2;
        byte[] bytes = null;
        if (fallback != null) {
            int ten = mixCounter + 31;
            mixCounterAlt = ten % 128;
            int eleven = ten % 2;
            bytes = fallback.getBytes("");
            int twelve = mixCounterAlt + 7;
            mixCounter = twelve % 128;
            int thirteen = twelve % 2;
        }
        char[] charData = text != null ? text.toCharArray() : null;
        int three = 0;
        char[] charTableCopy = decodeTable;
        char[] output;
        int xorKey = decodeOffset;
        if (useByteFlag) {
            int six = mixCounterAlt + 97;
            mixCounter = six % 128;
            int seven = six % 2;
            output = new char[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                three = charTableCopy[bytes[bytes.length - i - 1] + offset] - xorKey;
                output[i] = (char) three;
            }
        } else if (reverseFlag) {
            output = new char[charData.length];
            for (int i = 0; i < output.length; i = (i + 1)) {
                output[i] = (char) (charTableCopy[charData[charData.length - 1 - i] - offset] - xorKey);
            }
        } else {
            output = new char[inputData.length];
            for (int i = 0; i < output.length; i = (i + 1)) {
                output[i] = (char) (charTableCopy[inputData[inputData.length - 1 - i] - offset] - xorKey);
            }
        }
        return new String(output);
    }

    // Retries reading the attribution data until it has been delivered or the retry limit is reached.
    static final class RetryFetch extends SafeRunnable {
        private SingularAttribution manager;
        private AttributionListener listener;
        RetryFetch(SingularAttribution manager, AttributionListener listener) {
            this.manager = manager;
            this.listener = listener;
        }

        @Override
        public final void safeRun() {
            // FirstFetch also waits five seconds, so with maxRetries 20 the 20th retry runs about
            // 100 seconds after the first fetch and is the last.
            int attributionReadDelayMs = 5000;
            // Returning without reposting ends the chain for good.
            if (!manager.sdkReady || manager.completed)
                return;

            try {
                manager.retryCount++;
                manager.fetchAttribution(listener);
            } catch (Exception e) {
                // A checked exception from the fetch ends the retries; a RuntimeException falls
                // through and the chain goes on.
                if (!(e instanceof RuntimeException)) {
                    return;
                }
            }
            // Also retried when the fetch returned without delivering, as before the SDK has started.
            int maxRetries = 20;
            if (manager.retryCount >= maxRetries) {
                return;
            }

            // new Handler() binds to the current thread's looper, which is the main one because
            // this runnable was first posted there.
            Handler handler = new Handler();
            handler.postDelayed(this, attributionReadDelayMs);
        }
    }

    /**
     * Calls the listener with a provider name decoded from charTable, the attribution map and a
     * null track id.
     */
    static final class DeliverAttribution extends SafeRunnable {
        private static int mixCounter = 1;
        private static int mixCounterAlt = 0;
        private static char[] charTable = {'\u00ea', '\u00de'};
        private SingularAttribution manager;
        private AttributionListener listener;
        private Map attributionData;
        DeliverAttribution(SingularAttribution manager, AttributionListener listener, Map map) {
            this.manager = manager;
            this.listener = listener;
            this.attributionData = map;
        }

        @Override
        public final void safeRun() throws Exception {
            int two = mixCounterAlt + 105;
            mixCounter = two % 128;
            int three = two % 2;
            listener.onAttribution(decodeText(null, new int[]{}, true).intern(), attributionData, null);
            // Set after the call, so if onAttribution throws, completed stays false and RetryFetch
            // may fetch again.
            manager.completed = true;
            int five = mixCounter + 63;
            mixCounterAlt = five % 128;
            if (five % 2 != 0) {
            }
        }

        /**
         * Takes inputData[1] chars of charTable starting at index inputData[0]. When text is
         * given, each output char is the table char doubled, plus a bit chosen from the matching
         * byte, minus the previous output char. Then inputData[3] rotates the chars left, flag
         * reverses them, and inputData[2] is subtracted from every char.
         */
        private static String decodeText(String text, int[] inputData, boolean flag) throws UnsupportedEncodingException {
            byte[] bytes = text != null ? text.getBytes("ISO-8859-1") : null;
            char[] chars = charTable;
            int offset = inputData[0];
            int length = inputData[1];
            char[] segment = new char[length];
            System.arraycopy(chars, offset, segment, 0, length);

            char[] result = bytes != null ? new char[length] : segment;
            if (bytes != null) {
                {
                    int i = mixCounter + 33;
                    mixCounterAlt = i % 128;
                    boolean condition = i % 2 != 0;
                }
                char last = 0;
                for (int index = 0; index < length; index = (index + 1)) {
                    int i = mixCounter + 87;
                    mixCounterAlt = i % 128;
                    boolean condition = (i % 2 != 0 ? bytes[index] == 0 : bytes[index] == 1);
                    if (condition) {
                        result[index] = (char) (((segment[index] << 1) + 1) - last);
                    } else {
                        result[index] = (char) (((segment[index] << 1)) - last);
                    }
                    last = result[index];
                }
            }

            // For a length of 5 and a rotation of 2, abcde becomes cdeab.
            if (inputData[3] > 0) {
                char[] temp = new char[length];
                System.arraycopy(result, 0, temp, 0, length);
                System.arraycopy(temp, 0, result, length - inputData[3], inputData[3]);
                System.arraycopy(temp, inputData[3], result, 0, length - inputData[3]);
            }

            char[] finalResult;
            if (flag) {
                finalResult = new char[length];
                for (int index = 0; index < length; index = (index + 1)) {
                    finalResult[index] = result[length - index - 1];
                }
            } else {
                finalResult = result;
            }

            if (inputData[2] > 0) {
                for (int i = 0; i < length; i = (i + 1)) {
                    finalResult[i] = (char) (finalResult[i] - inputData[2]);
                }
            }

            String decoded = new String(finalResult);
            int counter = mixCounterAlt + 37;
            mixCounter = counter % 128;
            return decoded;
        }
    }

    /**
     * Fetches at once, then schedules the first RetryFetch five seconds later on the main looper
     * whether or not data arrived; a checked exception from the fetch skips that scheduling.
     */
    static final class FirstFetch extends SafeRunnable {
        private SingularAttribution manager;
        private AttributionListener listener;
        FirstFetch(SingularAttribution manager, AttributionListener listener) {
            this.manager = manager;
            this.listener = listener;
        }

        @Override
        public final void safeRun() throws UnsupportedEncodingException {
            manager.fetchAttribution(listener);
            new Handler(Looper.getMainLooper()).postDelayed(new RetryFetch(manager, listener), 5000L);
        }
    }

    /**
     * Converts the SDK's JSON to a string map and forwards it through dispatchAttribution; a
     * failure in either step is logged, not rethrown.
     */
    static final class SingularDataHandler implements AttributionDataHandler {
        private static int mixCounter = 1;
        private static int mixCounterAlt = 0;
        private static char[] charTable = {};
        private static long xorKey = -7400016802366034011L;

        private SingularAttribution manager;
        private AttributionListener listener;
        SingularDataHandler(SingularAttribution manager, AttributionListener listener) {
            this.manager = manager;
            this.listener = listener;
        }

        @Override
        public final void handle(JSONObject attributionData) {
            int two = mixCounterAlt + 123;
            mixCounter = two % 128;
            int three = two % 2;
            try {
                Map<String, String> parsedAttributionDataStringMap = JsonHelper.toStringMap(attributionData);
                manager.dispatchAttribution(parsedAttributionDataStringMap, listener);
                three = mixCounter + 17;
                mixCounterAlt = three % 128;
                three %= 2;
            } catch (Throwable throwable) {
                Logger.logError(decodeString(0, '\u0873', 24).intern(), decodeString(24, '\ua1a6', 31).intern(), throwable, false);
            }
        }

        /**
         * Each char is charTable[offset + i] XOR the low 16 bits of xorKey times i XOR key. At i =
         * 0 the product is 0, so the first char is just the table char XOR key. The two calls
         * above read adjacent slices, 0 to 23 and 24 to 54.
         */
        private static String decodeString(int offset, char key, int length) {
            int one = mixCounterAlt + 37;
            mixCounter = one % 128;
            int two = one % 2;
            char[] buffer = new char[length];
            int four = mixCounter + 27;
            mixCounterAlt = four % 128;
            int five = four % 2;
            for (int i = 0; i < length; i = (i + 1)) {
                int seven = mixCounterAlt + 61;
                mixCounter = seven % 128;
                int eight = seven % 2;
                buffer[i] = (char) (charTable[(offset + i)] ^ (xorKey * i) ^ key);
            }
            return new String(buffer);
        }
    }
}
