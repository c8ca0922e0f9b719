package com.dralatec.traceback.webview;

public final class StringTable {

    static private String decodeString(int offset, char replacementKey, int length) {
        char[] chars = new char[length];

        for (int x = 0; x < length; x++) {
            chars[x] = (char) ((int) keys[offset + x] ^
                    (x * seed) ^ replacementKey);
        }

        return new String(chars);
    }

    static void initKeys() {
        keys = new char[]{};
        seed = -6088854838871097120L;
    }

    static private char[] keys;
    static private long seed;

    public static final String[] strings;

    static {
        // The key table has to be ready before the strings are decoded
        initKeys();
        strings = new String[]{
                decodeString(0, '\u0000', 8).intern(),
                decodeString(8, '\u0000', 8).intern(),
                decodeString(16, '\ua94c', 5).intern(),
                decodeString(21, '\ufe75', 7).intern(),
                decodeString(28, '\u7a61', 9).intern(),
                decodeString(37, '\u0000', 8).intern(),
                decodeString(45, '\uf6d0', 7).intern(),
                decodeString(52, '\u0000', 8).intern(),
                decodeString(60, '\u0000', 10).intern(),
                decodeString(70, '\ue15a', 10).intern(),
                decodeString(80, '\u181c', 12).intern(),
                decodeString(92, '\u0000', 11).intern(),
                decodeString(103, '\uc05c', 8).intern(),
                decodeString(111, '\u410a', 10).intern(),
                decodeString(121, '\u0000', 6).intern(),
                decodeString(127, '\u0000', 5).intern(),
                decodeString(132, '\u000f', 4).intern(),
                decodeString(136, '\u434f', 6).intern(),
                decodeString(142, '\ud3b6', 6).intern(),
                decodeString(148, '\u9537', 6).intern(),
                decodeString(154, '\u0000', 11).intern(),
                decodeString(165, '\ueae8', 10).intern(),
                decodeString(175, '\uc4e0', 4).intern(),
                decodeString(179, '\u838d', 8).intern(),
                decodeString(187, '\u1618', 10).intern(),
                decodeString(197, '\u0000', 6).intern(),
                decodeString(203, '\ud48e', 9).intern(),
                decodeString(212, '\u4c17', 10).intern(),
                decodeString(222, '\ud931', 15).intern(),
                decodeString(237, '\u0000', 7).intern(),
                decodeString(244, '\ub37b', 6).intern(),
                decodeString(250, '\u0000', 10).intern(),
                decodeString(260, '\ub428', 8).intern(),
                decodeString(268, '\u15e8', 5).intern(),
                decodeString(273, '\u0000', 7).intern(),
                decodeString(280, '\u0000', 5).intern(),
                decodeString(285, '\u0000', 5).intern(),
                decodeString(290, '\u59d5', 9).intern(),
                decodeString(299, '\u2556', 9).intern(),
                decodeString(308, '\u23fd', 6).intern(),
                decodeString(314, '\u0000', 7).intern(),
                decodeString(321, '\u0000', 6).intern(),
                decodeString(327, '\u0000', 8).intern(),
                decodeString(335, '\u959c', 10).intern(),
                decodeString(345, '\u0000', 6).intern(),
                decodeString(351, '\u0000', 8).intern(),
                decodeString(359, '\u4414', 8).intern(),
                decodeString(367, '\u9778', 6).intern(),
                decodeString(373, '\u0000', 5).intern(),
                decodeString(378, '\u050f', 6).intern(),
                decodeString(384, '\u0000', 8).intern(),
                decodeString(392, '\u3cb1', 7).intern(),
                decodeString(399, '\u22be', 7).intern(),
        };
    }
}
