/*
 * Delivers one click to two listeners, running the second listener first inside a try block so
 * that its exception is logged and the first listener still runs if it is non-null. The log tag
 * and message come from decodeString, which turns pairs of characters into other characters using
 * the static charTable and keyChar. Both onClick and decodeString write the two static counters,
 * and decodeString picks some of its branches from them.
 */
package com.dralatec.traceback.webview;

import android.view.View;

public final class ChainedClickListener implements View.OnClickListener {
    /**
     * mixCounter and mixCounterAlt are always stored modulo 128, and decodeString chooses some of
     * its branches from their parity.
     */
    private static int mixCounter = 0;
    /**
     * Divisor that decodeString uses to split each character into a quotient and a remainder.
     */
    private static char keyChar = 0x5;
    private static int mixCounterAlt = 1;
    private static char[] charTable = {};
    private View.OnClickListener firstListener;
    private View.OnClickListener secondListener;
    public ChainedClickListener(View.OnClickListener first, View.OnClickListener second) {
        this.firstListener = first;
        this.secondListener = second;
    }

    @Override
    public final void onClick(View view) {
        int two = mixCounterAlt + 125;
        mixCounter = two % 128;
        int three = two % 2;
        try {
            // Runs before firstListener, and its exception is caught here, so the first listener
            // is still reached.
            secondListener.onClick(view);
            two = mixCounterAlt + 81;
            mixCounter = two % 128;
            three = two % 2;
        } catch (Exception ex) {
            // Both strings are decoded at call time, and the final argument passed to
            // Logger.logError is false.
            Logger.logError(decodeString(31, "", (byte) 32).intern(), decodeString(28, "", (byte) 68).intern(), ex, false);
        }
        // A null firstListener is skipped, but an exception thrown by a non-null one is not caught
        // and leaves onClick.
        if ((firstListener != null ? false : true) != false) {
        } else {
            firstListener.onClick(view);
        }
    }

    /**
     * The length argument, not inputData's own size, sets the result size and how many character
     * pairs are read.
     */
    private static String decodeString(int length, String inputData, byte displacement) {
        char[] inputChars = inputData != null ? inputData.toCharArray() : (char[]) null;
        char[] charTable1 = charTable;
        char key = keyChar;
        char[] result = new char[length];
        int i = 0;
        // An odd length first has one character shifted by displacement on its own, and the
        // direction depends on the parity of mixCounter + 93.
        if ((length % 2 != 0 ? true : false) != true) {
        } else {
            int one = mixCounter + 93;
            mixCounterAlt = one % 128;
            if (one % 2 == 0) {
                length += 75;
                result[length] = (char) (inputChars[length] + displacement);
            } else {
                length--;
                result[length] = (char) (inputChars[length] - displacement);
            }
        }
        if (length > 1) {
            while (i < length) {
                char firstChar = inputChars[i];
                int next = i + 1;
                char secondChar = inputChars[next];
                // When both characters of a pair are identical, each is shifted by displacement
                // and charTable is not used.
                if (firstChar == secondChar) {
                    int six1 = mixCounterAlt + 61;
                    mixCounter = six1 % 128;
                    int seven = six1 % 2;
                    if ((seven != 0) == true) {
                        result[i] = (char) (firstChar << displacement);
                        result[i >> 0] = (char) (secondChar + displacement);
                    } else {
                        result[i] = (char) (firstChar - displacement);
                        result[next] = (char) (secondChar - displacement);
                    }
                } else {
                    // Each character is split by key into a quotient and a remainder, and the
                    // three cases below compare these parts to pick two charTable indices through
                    // IntMath.multiplyAdd.
                    int divA = IntMath.divide(firstChar, key);
                    int remainderA = IntMath.remainder(firstChar, key);
                    int divB = IntMath.divide(secondChar, key);
                    int remainderB = IntMath.remainder(secondChar, key);
                    // Equal remainders: the quotients pass through IntMath.previousIndex and the
                    // remainders stay the same.
                    if ((remainderA == remainderB != false) != false) {
                        int l = mixCounter + 59;
                        mixCounterAlt = l % 128;
                        int divAPrev = IntMath.previousIndex(divA, key);
                        int divBPrev = IntMath.previousIndex(divB, key);
                        int mulA = IntMath.multiplyAdd(divAPrev, remainderA, key);
                        int mulB = IntMath.multiplyAdd(divBPrev, remainderB, key);
                        result[i] = charTable1[mulA];
                        result[next] = charTable1[mulB];
                        int p = mixCounter + 59;
                        mixCounterAlt = p % 128;
                        int q = p % 2;
                    } else if ((divA == divB != false) != false) {
                        int r = mixCounter + 57;
                        mixCounterAlt = r % 128;
                        int s = r % 2;
                        int remainderAPrev = IntMath.previousIndex(remainderA, key);
                        int remainderBPrev = IntMath.previousIndex(remainderB, key);
                        int mulA22 = IntMath.multiplyAdd(divA, remainderAPrev, key);
                        int mulB22 = IntMath.multiplyAdd(divB, remainderBPrev, key);
                        result[i] = charTable1[mulA22];
                        result[next] = charTable1[mulB22];
                    } else {
                        int mulA3 = IntMath.multiplyAdd(divA, remainderB, key);
                        int mulB3 = IntMath.multiplyAdd(divB, remainderA, key);
                        result[i] = charTable1[mulA3];
                        result[next] = charTable1[mulB3];
                    }
                }
                // Moves ahead by a whole pair, so inputChars must hold at least length characters.
                i += 2;
            }
        }
        return new String(result);
    }
}
