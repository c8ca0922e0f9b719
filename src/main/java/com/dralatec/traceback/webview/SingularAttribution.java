package com.dralatec.traceback.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.Map;

import net.singular.sdk.Singular;

public final class AttributionManager2 implements ReferrerListener {
    static int mixCounter = 1;
    private static int decodeOffset = 168;
    static int mixCounterAlt = 0;
    boolean completed = false;
    boolean sdkReady = false;
    int retryCount = 0;
    ComponentHolder reflector = new ComponentHolder();
    private static boolean reverseFlag = true;

    private static char[] decodeTable = {};
    private static boolean useByteFlag = true;

    @Override
    public final void handleReferrer(Context context, AttributionListener2 listener) {
        new Handler(Looper.getMainLooper()).post(new AttributionManager2$3(this, listener));
        int three = mixCounter + 9;
        mixCounterAlt = three % 128;
        int four = three % 2;
    }

    void fetchAttribution(AttributionListener2 listener) throws UnsupportedEncodingException {
        int eight = mixCounter + 119;
        mixCounterAlt = eight % 128;
        int nine = eight % 2;
        try {
            Field sdkStartedField = reflector.getFirstPart().findField(Singular.class, Boolean.TYPE, 0, true, 0, 0, false, 0);
            sdkStartedField.setAccessible(true);

            boolean sdkStarted = (boolean) sdkStartedField.get(sdkStartedField.getName());
            sdkReady = true;

            if (!sdkStarted) return;

            Singular.getAttributionData(new AttributionManager2$5(this, listener));
        } catch (Throwable t) {
            Logger.logWithJson(decodeString(null, null, 127, "").intern(), decodeString(null, null, 127, "").intern(), decodeString(null, null, 127, "").intern(), t, null);
            return;
        }
        int four = mixCounterAlt + 27;
        mixCounter = four % 128;
        if ((four % 2 == 0 ? 24 : 70) != 24) {
        }
    }

    void dispatchAttribution(final Map attributionData, final AttributionListener2 listener) {
        ThreadPoster.runOnUiThread(new AttributionManager2$2(this, listener, attributionData));
        int three = mixCounter + 113;
        mixCounterAlt = three % 128;
        if (three % 2 != 1) {
        }
    }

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
}
