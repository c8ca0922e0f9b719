package com.dralatec.traceback.webview;

import android.media.MediaPlayer;

import java.io.UnsupportedEncodingException;

/**
 * Completion listener that first notifies the secondary listener, logging any exception it throws,
 * and then notifies the primary listener if there is one.
 */
public final class ChainedCompletionListener implements MediaPlayer.OnCompletionListener {

    private static char[] keys = {};
    private static int seed = 135;
    private static boolean decodeFromChars = true;
    private static boolean decodeFromBytes = true;

    private MediaPlayer.OnCompletionListener primaryListener;
    private MediaPlayer.OnCompletionListener secondaryListener;

    /**
     * Constructor, accepts the primary and secondary listeners.
     *
     * @param primaryListener The primary listener, the listener to
     *                        call after the secondary listener.
     * @param secondaryListener The secondary listener, the listener to
     *                          call first.
     */
    public ChainedCompletionListener(MediaPlayer.OnCompletionListener primaryListener,
                                        MediaPlayer.OnCompletionListener secondaryListener) {
        this.primaryListener = primaryListener;
        this.secondaryListener = secondaryListener;
    }

    /**
     * Override method to call the secondary and then the primary listener (only if the primary exists).
     * For complete info, look at {@link MediaPlayer.OnCompletionListener#onCompletion(MediaPlayer)}.
     */
    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {

        // An exception of the secondary listener is logged and does not stop the primary listener
        try {
            secondaryListener.onCompletion(mediaPlayer);
        } catch (Exception e) {
            Logger.logError(decodeString(null, null, 127, "").intern(),
                    decodeString(null, null, 127, "").intern(), e, false);
        }

        if (primaryListener != null) {
            primaryListener.onCompletion(mediaPlayer);
        }
    }

    /**
     * Decodes a string through the key table, reading the encoded characters backwards from the
     * bytes, the characters or the codes, depending on the static switches.
     */
    private static String decodeString(String chars, int[] codes, int offset, String bytes) {
        byte[] byteData = null;
        if (bytes != null) {
            try {
                byteData = bytes.getBytes("ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                throw ChainedCompletionListener.<RuntimeException>rethrow(e);
            }
        }
        char[] charData = chars != null ? chars.toCharArray() : null;
        char[] table = keys;
        int key = seed;

        if (decodeFromBytes) {
            int length = byteData.length;
            char[] result = new char[length];
            for (int x = 0; x < length; x++) {
                result[x] = (char) (table[byteData[length - 1 - x] + offset] - key);
            }
            return new String(result);
        }

        if (decodeFromChars) {
            int length = charData.length;
            char[] result = new char[length];
            for (int x = 0; x < length; x++) {
                result[x] = (char) (table[charData[length - 1 - x] - offset] - key);
            }
            return new String(result);
        }

        int length = codes.length;
        char[] result = new char[length];
        for (int x = 0; x < length; x++) {
            result[x] = (char) (table[codes[length - 1 - x] - offset] - key);
        }
        return new String(result);
    }

    /**
     * Throws the given exception unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
