/*
 * Holds six settable fields behind getters and setters that return the same instance for chaining,
 * and decodes strings two chars at a time through CharPairMixer. Every accessor and the decoder
 * also step two static counters, shared by all instances and threads without locking: each reads
 * one counter, adds a fixed odd constant and stores the sum modulo 128. Because each call changes
 * them, the values a method sees depend on the order of all earlier calls.
 */
package com.dralatec.traceback.webview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class StringDecoder2 {
    // Keys handed to CharPairMixer when decoding strings
    private static char secondKey = 0x216b;
    private static char firstKey = 0xb990;
    private static char fourthKey = 0x6d66;
    private static char thirdKey = 0x30f0;
    /**
     * Arrays.asList gives a fixed-size list, so add or remove on the default names throws
     * UnsupportedOperationException until setNames replaces it; building each instance also runs
     * decodeString twice, stepping the counters.
     */
    private List<String> names = Arrays.asList(decodeString("").intern(),
                                               decodeString("").intern(),
                                               "");
    private int count = 7;
    /**
     * getItems hands out this same list object, so a caller's edits change the stored list.
     */
    private List<String> items = new ArrayList<>();
    private int limit = 2;
    private boolean enabled = true;
    private boolean visible = true;
    // Counters stepped on every call; some parities end in a deliberate exception
    private static int primaryCounter = 1;
    private static int secondaryCounter = 0;

    public final List<String> getNames() {
        // Writes only secondaryCounter; with primaryCounter at 1 it stores (1 + 17) % 128 = 18.
        int next = primaryCounter + 17;
        secondaryCounter = next % 128;
        List<String> result;
        if (next % 2 == 0) {
            result = this.names;
        } else {
            result = this.names;
            int length = ((Object[]) null).length;
        }
        return result;
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show through
     * getNames.
     */
    public final StringDecoder2 setNames(List<String> names) {
        int next = primaryCounter + 109;
        secondaryCounter = next % 128;
        if (next % 2 == 0) {
            this.names = names;
        } else {
            this.names = names;
            int length = ((Object[]) null).length;
        }
        return this;
    }

    public final int getCount() {
        // Reads secondaryCounter and writes primaryCounter; secondaryCounter 18 gives (18 + 73) %
        // 128 = 91.
        int next = secondaryCounter + 73;
        primaryCounter = next % 128;
        int result;
        if (next % 2 != 0) {
            result = this.count;
        } else {
            result = this.count;
            int quotient = 49 / 0;
        }
        return result;
    }

    public final StringDecoder2 setCount(int count) {
        int next = primaryCounter + 95;
        secondaryCounter = next % 128;
        if (next % 2 != 0) {
            this.count = count;
            int length = ((Object[]) null).length;
        } else {
            this.count = count;
        }
        return this;
    }

    public final List<String> getItems() {
        // primaryCounter becomes (secondaryCounter + 61) % 128, then secondaryCounter is derived
        // from that new primaryCounter plus 53.
        int next = secondaryCounter + 61;
        primaryCounter = next % 128;
        List<String> result = this.items;
        int after = primaryCounter + 53;
        secondaryCounter = after % 128;
        if (after % 2 != 0) {
            int quotient = 89 / 0;
        }
        return result;
    }

    public final StringDecoder2 setItems(List<String> items) {
        int next = primaryCounter + 95;
        secondaryCounter = next % 128;
        this.items = items;
        int after = secondaryCounter + 81;
        primaryCounter = after % 128;
        if (after % 2 == 0) {
            int quotient = 11 / 0;
        }
        return this;
    }

    public final int getLimit() {
        // The second write replaces the first, so the net effect is primaryCounter =
        // (secondaryCounter + 65) % 128.
        int next = secondaryCounter + 61;
        primaryCounter = next % 128;
        int result = this.limit;
        int after = secondaryCounter + 65;
        primaryCounter = after % 128;
        return result;
    }

    public final StringDecoder2 setLimit(int limit) {
        int next = primaryCounter + 17;
        secondaryCounter = next % 128;
        if (next % 2 == 0) {
            this.limit = limit;
        } else {
            this.limit = limit;
            int length = ((Object[]) null).length;
        }
        return this;
    }

    public final boolean isEnabled() {
        int next = primaryCounter + 99;
        secondaryCounter = next % 128;
        boolean result;
        if (next % 2 != 0) {
            result = this.enabled;
            int length = ((Object[]) null).length;
        } else {
            result = this.enabled;
        }
        // primaryCounter is unchanged since entry, so both steps derive secondaryCounter from the
        // same start value.
        int after = primaryCounter + 87;
        secondaryCounter = after % 128;
        if (after % 2 != 0) {
            int quotient = 24 / 0;
        }
        return result;
    }

    public final StringDecoder2 setEnabled(boolean enabled) {
        int next = primaryCounter + 105;
        secondaryCounter = next % 128;
        if (next % 2 == 0) {
            this.enabled = enabled;
        } else {
            this.enabled = enabled;
            int length = ((Object[]) null).length;
        }
        int after = secondaryCounter + 67;
        primaryCounter = after % 128;
        return this;
    }

    public final boolean isVisible() {
        int next = primaryCounter + 77;
        secondaryCounter = next % 128;
        boolean result;
        if (next % 2 != 0) {
            result = this.visible;
            int length = ((Object[]) null).length;
        } else {
            result = this.visible;
        }
        // Built on the secondaryCounter just written, so overall primaryCounter becomes (entry
        // primaryCounter + 110) % 128.
        int after = secondaryCounter + 33;
        primaryCounter = after % 128;
        if (after % 2 == 0) {
            int quotient = 96 / 0;
        }
        return result;
    }

    public final StringDecoder2 setVisible(boolean visible) {
        int next = secondaryCounter + 111;
        primaryCounter = next % 128;
        this.visible = visible;
        int after = primaryCounter + 115;
        secondaryCounter = after % 128;
        if (after % 2 != 0) {
            ((StringDecoder2) null).superHashCode();
        }
        return this;
    }

    // Decodes the input two chars at a time; the first decoded char holds the result length
    private static String decodeString(String s) {
        int next = primaryCounter + 57;
        secondaryCounter = next % 128;
        char[] enc = null;
        if (s != null) {
            int after = primaryCounter + 47;
            secondaryCounter = after % 128;
            if (after % 2 == 0) {
                enc = s.toCharArray();
            } else {
                enc = s.toCharArray();
                ((StringDecoder2) null).superHashCode();
            }
        }
        // The loop steps by two and reads index + 1, so the input must have an even number of
        // chars.
        char[] buff = new char[enc.length];
        // One scratch pair is reused for every step; the loop reads the mixed pair back from it
        // after mix returns.
        char[] chars = new char[2];

        for (int index = 0; index < enc.length; index += 2) {
            chars[0] = enc[index];
            chars[1] = enc[index + 1];
            CharPairMixer.mix(chars, firstKey, secondKey, thirdKey, fourthKey);
            buff[index] = chars[0];
            buff[index + 1] = chars[1];
        }
        char length = buff[0];
        // Takes buff[1] through buff[length], so that first value must not exceed the input length
        // minus one; a 6-char input whose first decoded char is 3 yields 3 chars.
        String result = new String(buff, 1, length);
        int last = secondaryCounter + 103;
        primaryCounter = last % 128;
        return result;
    }

    /**
     * Calls Object's hashCode directly, skipping any override.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
