/*
 * Combines two MediaPlayer prepared callbacks into one: onPrepared hands the player to the first
 * listener when it is set, then to the second, and an Exception from the second is logged through
 * Logger instead of propagating. The log text comes from decodeString, and both methods update the
 * shared static counters cursor and sequence modulo 128, so the branch each call takes depends on
 * earlier calls.
 */
package com.dralatec.traceback.webview;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;

/**
 * Custom {@link MediaPlayer.OnPreparedListener} that handles chaining/ combining different
 * listeners together into one to handle all callbacks.
 */
public final class ChainedPreparedListener implements MediaPlayer.OnPreparedListener {

    /**
     * Shared by every instance; each update sets one counter from the other plus a constant modulo
     * 128, e.g. sequence 0 gives cursor 81.
     */
    private static int cursor = 1;
    private static int[] keyData = {};
    private static int sequence;
    private OnPreparedListener firstListener;
    private OnPreparedListener secondListener;

    public ChainedPreparedListener(OnPreparedListener firstListener,
            OnPreparedListener secondListener) {
        this.firstListener = firstListener;
        this.secondListener = secondListener;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        cursor = (sequence + 81) % 128;
        boolean hasFirst;
        if ((sequence + 81) % 2 == 0) {
            OnPreparedListener listener = firstListener;
            try {
                // Always throws ArithmeticException on this path
                int trap = 96 / 0;
            } catch (Throwable th) {
                throw th;
            }
            hasFirst = listener != null;
        } else {
            hasFirst = firstListener != null;
        }
        if (hasFirst) {
            firstListener.onPrepared(mediaPlayer);
            cursor = (sequence + 105) % 128;
        }
        // The second listener is called without a null check, so a null one raises a
        // NullPointerException that this catch logs.
        try {
            secondListener.onPrepared(mediaPlayer);
        } catch (Exception e) {
            Logger.logError(decodeString(new int[]{}, 34).intern(),
                    decodeString(new int[]{}, 31).intern(), e, false);
        }
    }

    private static String decodeString(int[] iArr, int i) {
        char[] cArr = new char[4];
        char[] cArr2 = new char[(iArr.length << 1)];
        // Working on a clone keeps any change crypt makes to the key array away from keyData.
        int[] iArr2 = ChainedPreparedListener.keyData.clone();
        sequence = (cursor + 71) % 128;
        // Each int pair gives four chars, the high and low 16 bits of each int, run as one block
        // through XteaCipher.crypt and stored from index 2*i2; e.g. i2=2 fills positions 4 to 7.
        for (int i2 = 0; i2 < iArr.length; i2 += 2) {
            cArr[0] = (char) (iArr[i2] >> 16);
            cArr[1] = (char) iArr[i2];
            cArr[2] = (char) (iArr[i2 + 1] >> 16);
            cArr[3] = (char) iArr[i2 + 1];
            XteaCipher.crypt(cArr, iArr2, false);
            cArr2[i2 << 1] = cArr[0];
            cArr2[(i2 << 1) + 1] = cArr[1];
            cArr2[(i2 << 1) + 2] = cArr[2];
            cArr2[(i2 << 1) + 3] = cArr[3];
        }
        String str = new String(cArr2, 0, i);
        cursor = (sequence + 119) % 128;
        if ((sequence + 119) % 2 == 0) {
            // Always throws NullPointerException on this path
            int trap = ((Object[]) null).length;
        }
        return str;
    }
}
