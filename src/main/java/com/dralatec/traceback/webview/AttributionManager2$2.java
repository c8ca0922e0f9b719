package com.dralatec.traceback.webview;

import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.util.Map;

final class AttributionManager2$2 extends SafeRunnable {
    private static int mixCounter = 1;
    private static int mixCounterAlt = 0;
    private static char[] charTable = {'\u00ea', '\u00de'};
    private AttributionManager2 manager;
    private AttributionListener2 listener;
    private Map attributionData;
    AttributionManager2$2(AttributionManager2 manager, AttributionListener2 listener, Map map) {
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
        manager.completed = true;
        int five = mixCounter + 63;
        mixCounterAlt = five % 128;
        if (five % 2 != 0) {
        }
    }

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
