package com.dralatec.traceback.webview;

import com.adjust.sdk.AdjustAttribution;
import com.dralatec.traceback.SafeRunnable;

final class AttributionTask extends SafeRunnable {
    private AdjustAttributionLoader owner;
    private AttributionListener listener;
    private AdjustAttribution attribution;

    AttributionTask(AdjustAttributionLoader o, AttributionListener l, AdjustAttribution att) {
        this.owner = o;
        this.listener = l;
        this.attribution = att;
    }

    @Override
    public final void safeRun() throws Exception {
        int lidx = AttributionTask.rotationIndex + 85;
        AttributionTask.sequenceIndex = lidx % 128;
        boolean n2 = (lidx % 2 != 0);
        this.listener.onAttribution(decodeString("\u0001\u0001", new int[]{}, false).intern(), AdjustAttributionLoader.collectFieldValues(this.attribution), AdjustAttributionLoader.fetchAdid());
        lidx = AttributionTask.rotationIndex + 55;
        AttributionTask.sequenceIndex = lidx % 128;
        n2 = (lidx % 2 != 0);
    }

    private static int sequenceIndex = 0, rotationIndex = 1;
    private static char[] charTable = { 'i', '\u00d7' };

    // Decodes a string from the character table using the given offset, length, shift and rotation.
    private static String decodeString(String encodedValue, final int[] dataValue, final boolean crypto) {
        try {
            byte[] bytes = null;
            if (encodedValue != null) {
                bytes = encodedValue.getBytes("ISO-8859-1");
                final int n1 = AttributionTask.rotationIndex + 33;
                AttributionTask.sequenceIndex = n1 % 128;
            }
            final int offset = dataValue[0];
            final int length = dataValue[1];
            final int shift = dataValue[2];
            final int rotation = dataValue[3];
            final char[] source = new char[length];
            System.arraycopy(AttributionTask.charTable, offset, source, 0, length);
            char[] decoded;
            if (bytes == null) {
                decoded = source;
            } else {
                decoded = new char[length];
                char previous = '\0';
                for (int i = 0; i < length; i++) {
                    final int n2 = AttributionTask.rotationIndex + 45;
                    AttributionTask.sequenceIndex = n2 % 128;
                    if (bytes[i] == 1) {
                        final int n3 = AttributionTask.sequenceIndex + 33;
                        AttributionTask.rotationIndex = n3 % 128;
                        if (n3 % 2 == 0) {
                            decoded[i] = (char) (source[i] % 1 >> 1 >> previous);
                        } else {
                            decoded[i] = (char) ((source[i] << 1) + 1 - previous);
                        }
                    } else {
                        decoded[i] = (char) ((source[i] << 1) - previous);
                    }
                    previous = decoded[i];
                }
            }
            if (rotation > 0) {
                final char[] copy = new char[length];
                System.arraycopy(decoded, 0, copy, 0, length);
                System.arraycopy(copy, 0, decoded, length - rotation, rotation);
                System.arraycopy(copy, rotation, decoded, 0, length - rotation);
            }
            char[] result;
            if (crypto) {
                result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = decoded[length - i - 1];
                }
            } else {
                result = decoded;
            }
            if (shift > 0) {
                for (int i = 0; i < length; i++) {
                    result[i] -= dataValue[2];
                }
            }
            final String value = new String(result);
            final int n4 = AttributionTask.rotationIndex + 87;
            AttributionTask.sequenceIndex = n4 % 128;
            return value;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
