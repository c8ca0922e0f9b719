/*
 * Holds a per-instance identifier built from a decoded one-char prefix and a random UUID, and lets
 * callers read or replace it. Every call also advances two shared static counters, whose parity
 * chooses the branch inside decodeString.
 */
package com.dralatec.traceback.webview;

import java.util.UUID;

public class UniqueId {

    // Counters that only steer the branches below
    private static int parityCounter;
    private static int paritySeed = 1;
    private static char[] encodedChars = {'\u4687', '\ue6cb'};
    private static long xorKey = -2987389360162501726L;
    /**
     * Built once per instance, so each object gets its own random UUID; replace removes every
     * occurrence of the decoded one-char string.
     */
    private String uniqueId = new StringBuilder().append(decodeString(0, '\u46f4', 1).intern())
            .append(UUID.randomUUID().toString().replace(decodeString(1, '\ue6e6', 1).intern(), "")).toString();

    public final String getUniqueId() {
        int next = paritySeed + 13;
        parityCounter = next % 128;
        int parity = next % 2;
        String result = this.uniqueId;
        int nextAfter = paritySeed + 75;
        parityCounter = nextAfter % 128;
        int parityAfter = nextAfter % 2;
        return result;
    }

    /**
     * Returns this so calls can be chained; the value is stored without checks.
     */
    public final UniqueId setUniqueId(String uniqueId) {
        int next = parityCounter + 41;
        paritySeed = next % 128;
        int parity = next % 2;
        this.uniqueId = uniqueId;
        int nextAfter = parityCounter + 99;
        paritySeed = nextAfter % 128;
        int parityAfter = nextAfter % 2;
        return this;
    }

    // Decodes length chars of encodedChars from offset with xorKey and the given char
    private static String decodeString(int offset, char mask, int length) {
        char[] chars = new char[length];
        int index = 0;
        // Stops once index reaches length.
        while ((index < length ? 60 : 55) != 55) {
            int next = paritySeed + 57;
            parityCounter = next % 128;
            // An even next takes the XOR branch; for example, paritySeed 1 gives next 58, and
            // paritySeed then becomes 109.
            if ((next % 2 != 0 ? 20 : 93) != 20) {
                chars[index] = (char) (int) (encodedChars[offset + index] ^ index * xorKey ^ mask);
                index++;
            } else {
                chars[index] = (char) (int) (encodedChars[offset >>> index] & index - xorKey | mask);
                // Adding 114 ends the loop at once for the one-char lengths used here.
                index += 114;
            }
            int nextAfter = parityCounter + 51;
            paritySeed = nextAfter % 128;
            int parityAfter = nextAfter % 2;
        }
        return new String(chars);
    }
}
