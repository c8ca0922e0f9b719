package com.dralatec.traceback.webview;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.util.Map;

final class ConversionDataTask extends SafeRunnable {
    private static char[] keyChars;

    private AppsFlyerAttribution owner;
    private AttributionListener callback;
    private Map data;
    private Context context;

    static {
        ConversionDataTask.keyChars = new char[] { '0', 'c' };
    }

    ConversionDataTask(AppsFlyerAttribution owner, AttributionListener callback, Map data, Context context) {
        this.owner = owner;
        this.callback = callback;
        this.data = data;
        this.context = context;
    }

    @Override
    public final void safeRun() throws Exception {
        this.callback.onAttribution(unscramble("\u0001\u0001", new int[]{}, true).intern(), this.data, AppsFlyerAttribution.getAppsFlyerUid(this.context));
        owner.dataSent = true;
    }

    private static String unscramble(String str, int[] params, boolean reverse) throws UnsupportedEncodingException {
        byte[] bytes = str != null ? str.getBytes("ISO-8859-1") : null;
        int start = params[0];
        int length = params[1];
        int subtract = params[2];
        int rotation = params[3];
        char[] source = new char[length];
        System.arraycopy(keyChars, start, source, 0, length);
        char[] decoded;
        if (bytes != null) {
            decoded = new char[length];
            char previous = 0;
            for (int i = 0; i < length; i++) {
                if (bytes[i] == 1) {
                    decoded[i] = (char) ((source[i] << 1) + 1 - previous);
                } else {
                    decoded[i] = (char) ((source[i] << 1) - previous);
                }
                previous = decoded[i];
            }
        } else {
            decoded = source;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            int split = length - rotation;
            System.arraycopy(copy, 0, decoded, split, rotation);
            System.arraycopy(copy, rotation, decoded, 0, split);
        }
        char[] result;
        if (reverse) {
            result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = decoded[length - i - 1];
            }
        } else {
            result = decoded;
        }
        if (subtract > 0) {
            for (int i = 0; i < length; i++) {
                result[i] -= params[2];
            }
        }
        return new String(result);
    }
}
