/*
 * Reorders a char array by the low bits of input, so that characters whose bit is set fill slots 0
 * to 3 and the rest fill the slots from 4 onward.
 */
package com.dralatec.traceback.webview;

public final class CharPermuter {
    public static char[] permuteChars(long input, char[] original) {
        char[] output = new char[original.length];
        int rightPointer = 4;
        int leftPointer = 0;

        for (int i = 0; i < original.length; i++) {
            boolean bitSet = ((input >>> i) & 0x1) == 1;
            boolean canFillLeft = leftPointer < 4;
            boolean outOfBoundsRight = rightPointer >= output.length;

            // Once the right-hand slots run out, characters go left. For "abcdef" with input 0b101
            // the result is "acefbd", and an array of four or fewer characters comes back
            // unchanged.
            if (bitSet && canFillLeft || outOfBoundsRight) {
                output[leftPointer] = original[i];
                leftPointer++;
            } else {
                output[rightPointer] = original[i];
                rightPointer++;
            }
        }

        return output;
    }
}
