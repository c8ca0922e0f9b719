package com.dralatec.traceback.webview;

/**
 * Transforms one 64-bit block, held as four 16-bit chars, with a 16-round Feistel network. Each
 * round XORs the left half with a key word, mixes it through four KeyTables S-box lookups combined
 * as ((a + b) ^ c) + d, and swaps the halves. The key needs at least 18 words. For decryption it
 * is reversed in place and then restored, so it is modified during the call.
 */
public final class XteaCipher {

    public static int[] crypt(char[] block, int[] key, boolean encrypt) {
        int val0 = (block[0] << 16) + block[1];
        int val1 = (block[2] << 16) + block[3];
        if (!encrypt) {
            reverseKey(key);
        }
        int round = 0;
        while (round < 16) {
            int mixed = val0 ^ key[round];
            val0 = val1 ^ roundFunction(mixed);
            round++;
            val1 = mixed;
        }
        // After the rounds, the halves are swapped back and XORed with key[16] and key[17].
        int out1 = key[16] ^ val0;
        int out0 = key[17] ^ val1;
        int[] result = {out0, out1};

        block[0] = (char) (out0 >>> 16);
        block[1] = (char) out0;
        block[2] = (char) (out1 >>> 16);
        block[3] = (char) out1;

        if (!encrypt)
            reverseKey(key);
        return result;
    }

    private static int roundFunction(int block) {
        KeyTables keyTables = KeyTables.INSTANCE;
        int a = keyTables.sBoxes[0][(block >>> 24) & 255];
        int b = keyTables.sBoxes[1][(block >>> 16) & 255];
        int c = keyTables.sBoxes[2][(block >>> 8) & 255];
        int d = keyTables.sBoxes[3][block & 255];
        int sum = a + b;
        return ((sum ^ c) + d);
    }

    private static void reverseKey(int[] k) {
        int pos = 0;
        while (pos < k.length / 2) {
            int i = k[pos];
            k[pos] = k[k.length - pos - 1];
            k[k.length - pos - 1] = i;
            pos++;
        }
    }

}
