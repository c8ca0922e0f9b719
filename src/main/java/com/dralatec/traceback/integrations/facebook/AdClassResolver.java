package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAdListener;
import com.dralatec.traceback.LogUtils;

import java.io.UnsupportedEncodingException;

abstract class AdClassResolver {
    static AdClassResolver createResolver(boolean forNativeAdListener) {
        return forNativeAdListener
                ? new NativeAdListenerResolver()
                : new ClassForNameResolver();
    }

    final boolean isClassAvailable() {
        try {
            resolveClass();
            LogUtils.LogDebug(decodeText(127, null, null, "").intern(), decodeText(127, null, null, "").intern());
            return true;
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeText(127, null, null, "").intern(),
                    decodeText(127, null, null, "").intern());
            return false;
        }
    }

    abstract Class resolveClass() throws ClassNotFoundException;


    private static boolean decodeFromBytes = true;
    private static boolean decodeFromChars = true;
    private static int shiftKey = 53;
    private static char[] lookupChars = new char[] {};

    // Decodes an obfuscated string by looking up each (reversed) code in lookupChars.
    private static String decodeText(int offset, int[] codes, String encodedChars, String encodedBytes) {
        try {
            byte[] bytes = encodedBytes != null ? encodedBytes.getBytes("") : null;
            char[] chars = encodedChars != null ? encodedChars.toCharArray() : null;

            if (decodeFromBytes) {
                int length = bytes.length;
                char[] resultChars = new char[length];
                for (int i = 0; i < length; i++) {
                    resultChars[i] = (char) (lookupChars[bytes[length - 1 - i] + offset] - shiftKey);
                }
                return new String(resultChars);
            }

            if (decodeFromChars) {
                int length = chars.length;
                char[] resultChars = new char[length];
                for (int i = 0; i < length; i++) {
                    resultChars[i] = (char) (lookupChars[chars[length - 1 - i] - offset] - shiftKey);
                }
                return new String(resultChars);
            }

            int length = codes.length;
            char[] resultChars = new char[length];
            for (int i = 0; i < length; i++) {
                resultChars[i] = (char) (lookupChars[codes[length - 1 - i] - offset] - shiftKey);
            }
            return new String(resultChars);
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    static final class NativeAdListenerResolver extends AdClassResolver {
        @Override
        final Class resolveClass() {
            return NativeAdListener.class;
        }
    }

    static final class ClassForNameResolver extends AdClassResolver {

        @Override
        final Class resolveClass() throws ClassNotFoundException {
            String className = decodeXorText('\u0000', 0, 33).intern();
            Class result = Class.forName(className);

            return result;
        }


        private static long xorMask = -7144416408478635105L;
        private static char[] xorChars = new char[] {};

        // Decodes an obfuscated string stored in xorChars.
        private static String decodeXorText(char charKey, int chunkOffset, int length) {
            char[] resultChars = new char[length];

            int i = 0;
            while (i < length) {
                resultChars[i] = (char) (int) (xorChars[chunkOffset + i] ^ i * xorMask ^ charKey);

                i++;
            }

            return new String(resultChars);
        }
    }

}
