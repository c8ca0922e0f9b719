package com.dralatec.traceback.webview;

import java.util.Map;

import net.singular.sdk.AttributionDataHandler;

import org.json.JSONObject;

final class AttributionManager2$5 implements AttributionDataHandler {
    private static int mixCounter = 1;
    private static int mixCounterAlt = 0;
    private static char[] charTable = {};
    private static long xorKey = -7400016802366034011L;

    private AttributionManager2 manager;
    private AttributionListener2 listener;
    AttributionManager2$5(AttributionManager2 manager, AttributionListener2 listener) {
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
