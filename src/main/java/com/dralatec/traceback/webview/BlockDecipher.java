package com.dralatec.traceback.webview;

/**
 * Traite un bloc de 64 bits avec un réseau de Feistel à quatre S-boxes.
 */
public final class BlockDecipher {

    /**
     * Traite 2 mots 32 bits.
     *
     * @param highWord     Mot fort (32 bits)
     * @param lowWord      Mot faible (32 bits)
     * @param keepKeyOrder Si faux, les sous-clés sont utilisées en ordre inverse
     * @param rounds       Nombre de tours
     * @param k            Sous-clés
     * @param sbox         Les quatre S-boxes
     * @param dst          Résultat
     */
    public static void decipherBlock(
            int highWord, int lowWord, boolean keepKeyOrder, int rounds,
            int[] k, int[][] sbox, int[] dst)
    {
        int carry = lowWord;
        int state = highWord;

        // Inversion de l'ordre des sous-clés
        if (!keepKeyOrder) {
            reverseInPlace(k);
        }

        // Cycle principal
        for (int i = 0; i < rounds; ++i) {
            int delta = state ^ k[i];
            int mix = sbox[0][delta >>> 24] + sbox[1][(delta >>> 16) & 0xFF];
            state = carry ^ (sbox[2][(delta >>> 8) & 0xFF] ^ mix) + sbox[3][delta & 0xFF];
            carry = delta;
        }

        // Finalisation avec sous-clés restantes
        int finalHigh = state ^ k[k.length - 2];
        int finalLow  = carry ^ k[k.length - 1];

        // On remet les sous-clés dans leur ordre initial
        if (!keepKeyOrder) {
            reverseInPlace(k);
        }

        dst[0] = finalLow;
        dst[1] = finalHigh;
    }

    /**
     * Inverse l'ordre des éléments du tableau en place.
     */
    private static void reverseInPlace(int[] arr) {
        for (int i = 0; i < arr.length / 2; ++i) {
            int temp = arr[i];
            arr[i] = arr[arr.length - i - 1];
            arr[arr.length - i - 1] = temp;
        }
    }
}
