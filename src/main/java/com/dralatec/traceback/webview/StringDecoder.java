/*
 * Rebuilds a fixed set of strings when the class is first initialized and publishes them as public
 * static fields. The static initializer first calls loadCharBuffer, which fills charBuffer with
 * 1721 chars and sets xorKey. Only then does it call decode once per string, passing a start
 * offset, a key and a length into that buffer. decode XORs each char of the slice with a value
 * built from its index and xorKey, and with the per-string key. Each result is interned before it
 * is stored. counter is read but never written, so the branches it selects are the same on every
 * run.
 */
package com.dralatec.traceback.webview;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Final class with only static members; callers just read the public fields, which the class's
 * static initializer has filled before another class can read them.
 */
public final class StringDecoder {
    /**
     * Multiplier for the index-based part of the key. It stays 0 until loadCharBuffer runs, so the
     * order of calls in the static initializer matters.
     */
    private static long xorKey = 0;
    /**
     * Source chars for every string, 1721 long; a decode call reads the slice from start to start
     * + l - 1.
     */
    private static char[] charBuffer;

    /**
     * Only ever read in the shown code, so each parity test that adds a constant to it gives the
     * same answer every time.
     */
    private static int counter = 1;
    private static int counterMod;

    static {
        // Must run before any decode call: decode indexes charBuffer and multiplies by xorKey, and
        // before this line the array is null and the key is 0.
        loadCharBuffer();
        // Slices follow one another: this one covers chars 0 to 46, and the next starts at 0 + 47
        // = 47. A key of 0 leaves only the index-based XOR.
        decodedString001 = decode(0, (char)0,47).intern();
        decodedString002 = decode(47, (char)0,48).intern();
        decodedString003 = decode(95, (char)0,48).intern();
        decodedString004 = decode(143, (char)0,48).intern();
        decodedString005 = decode(191, (char)0,48).intern();
        decodedString006 = decode(239, (char)0,50).intern();
        decodedString007 = decode(289, (char)0,58).intern();
        decodedString008 = decode(347, (char)0,44).intern();
        decodedString009 = decode(391, (char)0,49).intern();
        decodedString010 = decode(440, (char)0,43).intern();
        // With a non-zero key, every char of this slice is also XORed with 3561; because the
        // argument is cast to char, keys lie in 0 to 65535.
        decodedString011 = decode(483, (char)3561,42).intern();
        decodedString012 = decode(525, (char)15399,41).intern();
        decodedString013 = decode(566, (char)30363,48).intern();
        decodedString014 = decode(614, (char)63825,48).intern();
        decodedString015 = decode(662, (char)0,48).intern();
        decodedString016 = decode(710, (char)0,13).intern();
        decodedString017 = decode(723, (char)14559,8).intern();
        decodedString018 = decode(731, (char)0,10).intern();
        decodedString019 = decode(741, (char)37820,8).intern();
        decodedString020 = decode(749, (char)7274,11).intern();
        decodedString021 = decode(760, (char)48554,4).intern();
        decodedString022 = decode(764, (char)0,4).intern();
        decodedString023 = decode(768, (char)0,4).intern();
        decodedString024 = decode(772, (char)0,2).intern();
        decodedString025 = decode(774, (char)10188,3).intern();
        decodedString026 = decode(777, (char)0,13).intern();
        decodedString027 = decode(790, (char)0,13).intern();
        decodedString028 = decode(803, (char)64844,9).intern();
        decodedString029 = decode(812, (char)29335,8).intern();
        decodedString030 = decode(820, (char)0,7).intern();
        decodedString031 = decode(827, (char)1025,8).intern();
        decodedString032 = decode(835, (char)25147,8).intern();
        decodedString033 = decode(843, (char)2149,9).intern();
        decodedString034 = decode(852, (char)0,6).intern();
        decodedString035 = decode(858, (char)0,7).intern();
        decodedString036 = decode(865, (char)39002,6).intern();
        decodedString037 = decode(871, (char)56220,7).intern();
        decodedString038 = decode(878, (char)56823,6).intern();
        decodedString039 = decode(884, (char)65405,7).intern();
        decodedString040 = decode(891, (char)30818,6).intern();
        decodedString041 = decode(897, (char)0,7).intern();
        decodedString042 = decode(904, (char)0,6).intern();
        decodedString043 = decode(910, (char)63803,6).intern();
        decodedString044 = decode(916, (char)52623,6).intern();
        decodedString045 = decode(922, (char)17752,6).intern();
        decodedString046 = decode(928, (char)0,14).intern();
        decodedString047 = decode(942, (char)13414,14).intern();
        decodedString048 = decode(956, (char)0,11).intern();
        decodedString049 = decode(967, (char)18467,2).intern();
        decodedString050 = decode(969, (char)52656,6).intern();
        decodedString051 = decode(975, (char)59494,6).intern();
        decodedString052 = decode(981, (char)0,8).intern();
        decodedString053 = decode(989, (char)0,6).intern();
        decodedString054 = decode(995, (char)41751,6).intern();
        decodedString055 = decode(1001, (char)65423,5).intern();
        decodedString056 = decode(1006, (char)0,5).intern();
        decodedString057 = decode(1011, (char)0,5).intern();
        decodedString058 = decode(1016, (char)32579,5).intern();
        decodedString059 = decode(1021, (char)21598,9).intern();
        decodedString060 = decode(1030, (char)0,7).intern();
        decodedString061 = decode(1037, (char)0,6).intern();
        decodedString062 = decode(1043, (char)22938,4).intern();
        decodedString063 = decode(1047, (char)0,4).intern();
        decodedString064 = decode(1051, (char)3432,10).intern();
        decodedString065 = decode(1061, (char)46221,5).intern();
        decodedString066 = decode(1066, (char)0,7).intern();
        decodedString067 = decode(1073, (char)34731,7).intern();
        decodedString068 = decode(1080, (char)4079,3).intern();
        decodedString069 = decode(1083, (char)0,17).intern();
        decodedString070 = decode(1100, (char)14982,23).intern();
        decodedString071 = decode(1123, (char)0,17).intern();
        decodedString072 = decode(1140, (char)0,23).intern();
        decodedString073 = decode(1163, (char)0,22).intern();
        decodedString074 = decode(1185, (char)54759,14).intern();
        decodedString075 = decode(1199, (char)0,15).intern();
        decodedString076 = decode(1214, (char)47024,18).intern();
        decodedString077 = decode(1232, (char)0,17).intern();
        decodedString078 = decode(1249, (char)32028,16).intern();
        decodedString079 = decode(1265, (char)0,14).intern();
        decode(1279, (char)32175,13).intern();
        decodedString080 = decode(1292, (char)0,16).intern();
        decodedString081 = decode(1308, (char)0,14).intern();
        decodedString082 = decode(1322, (char)13621,16).intern();
        decodedString083 = decode(1338, (char)0,16).intern();
        decode(1354, (char)48480,18).intern();
        decode(1372, (char)0,18).intern();
        decodedString084 = decode(1390, (char)9056,18).intern();
        decodedString085 = decode(1408, (char)0,18).intern();
        decodedString086 = decode(1426, (char)0,20).intern();
        decodedString087 = decode(1446, (char)51546,16).intern();
        // Same offset and length as decodedString086, so both strings get equal contents, and
        // after intern the two fields hold the same instance.
        decodedString088 = decode(1426, (char)0,20).intern();
        decodedString089 = decode(1462, (char)0,22).intern();
        decodedString090 = decode(1484, (char)18797,20).intern();
        decodedString091 = decode(1504, (char)0,19).intern();
        decodedString092 = decode(1523, (char)62626,10).intern();
        decodedString093 = decode(1533, (char)18528,11).intern();
        decodedString094 = decode(1544, (char)0,11).intern();
        decodedString095 = decode(1555, (char)0,11).intern();
        decodedString096 = decode(1566, (char)1110,11).intern();
        decodedString097 = decode(1577, (char)0,13).intern();
        decodedString098 = decode(1590, (char)0,14).intern();
        decodedString099 = decode(1604, (char)0,5).intern();
        decodedString100 = decode(1609, (char)0,12).intern();
        decodedString101 = decode(1621, (char)0,3).intern();
        decodedString102 = decode(1624, (char)0,8).intern();
        decodedString103 = decode(1632, (char)52135,19).intern();
        decodedString104 = decode(1651, (char)64797,9).intern();
        decodedString105 = decode(1660, (char)0,20).intern();
        decodedString106 = decode(1680, (char)0,4).intern();
        decodedString107 = decode(1684, (char)0,5).intern();
        decodedString108 = decode(1689, (char)2849,4).intern();
        decodedString109 = decode(1693, (char)0,5).intern();
        decodedString110 = decode(1698, (char)17022,12).intern();
        decodedString111 = decode(1710, (char)30148,4).intern();
        // The last slice ends at 1714 + 7 = 1721, the full length of charBuffer; a call whose
        // range ran past that would throw ArrayIndexOutOfBoundsException.
        decodedString112 = decode(1714, (char)0,7).intern();

        int localCounter = counter;
        localCounter += 123;
        counterMod = localCounter % 128;
        if (localCounter % 2 != 0) {
            int i = 48 / 0;
        }
    }

    // Each char is a slice of charBuffer XORed with a position-dependent key and the given key.
    private static String decode(int start, char key, int l) {
        // One output char per requested char; a length of 0 yields an empty string.
        char[] buff = new char[l];

        int localCounter = counter;
        localCounter += 67;
        counterMod = localCounter % 128;
        boolean isSixteen = localCounter % 2 == 0;

        // The ternary reduces to i < l, so the loop visits indexes 0 to l - 1 in order.
        for (int i = 0; (i < l ? 87 : 40) == 87; ) {
            int localCounter2 = counter;
            localCounter2 += 87;
            counterMod = localCounter2 % 128;
            // The double negation cancels, so this tests localCounter2 % 2 != 0. With counter at
            // 1, localCounter2 is 88, which is even, so this branch is skipped and the XOR line
            // below runs for every index.
            if (!(!(localCounter2 % 2 != 0))) {
                buff[i] = (char) (charBuffer[start % i] / (i * xorKey) ^ key);
                i += 105;
                continue;
            }
            // i * xorKey is a long, so the XOR is done in 64 bits and the char cast keeps only the
            // low 16. At i = 0 the middle term is 0, so the first char is charBuffer[start] ^ key.
            // For decodedString001, whose key is 0, that char is charBuffer[0] unchanged.
            buff[i] = (char) (charBuffer[start + i] ^ (i * xorKey) ^ key);

            i++;
        }
        // The String constructor copies buff, so the returned value does not depend on the local
        // array afterwards.
        return new String(buff);
    }

    /**
     * Fills charBuffer and sets xorKey; the static initializer calls it once, before its first
     * decode.
     */
    static void loadCharBuffer() {
        // Sized to match the highest slice end used by the initializer, 1714 + 7.
        char[] chars = new char[1721];

        ByteBuffer byteBuffer;
        try {
            // ISO-8859-1 maps each char from 0 to 255 to a single byte, so the string's chars
            // become bytes one for one.
            byteBuffer = ByteBuffer.wrap("".getBytes("ISO-8859-1"));
            // asCharBuffer uses the buffer's byte order, which is big-endian by default, so each
            // pair of bytes forms one char with the high byte first. Reading 1721 chars needs 3442
            // bytes, and get throws BufferUnderflowException if fewer remain.
            byteBuffer.asCharBuffer().get(chars, 0, 1721);
            // Assigned only after the copy completes, so an exception from get leaves charBuffer
            // as it was.
            charBuffer = chars;
            // decode multiplies each index by this value, so changing it changes every decoded
            // string that is longer than one char.
            xorKey = 7248587800448886935L;
        }
        catch (UnsupportedEncodingException e) {
            // ISO-8859-1 is a charset every Java platform must support, so this path is not
            // expected. It is rethrown unchecked because a static initializer cannot throw checked
            // exceptions, and it would surface to callers as an initialization error.
            throw new RuntimeException(e);
        }
    }

	/**
	 * Set once by the static initializer and not written anywhere else in the shown code. Reading
	 * any of these fields from another class first runs that initializer, so callers see the
	 * decoded values.
	 */
	public static String decodedString001;
	public static String decodedString002;
	public static String decodedString003;
	public static String decodedString004;
	public static String decodedString005;
	public static String decodedString006;
	public static String decodedString007;
	public static String decodedString008;
	public static String decodedString009;
	public static String decodedString010;
	public static String decodedString011;
	public static String decodedString012;
	public static String decodedString013;
	public static String decodedString014;
	public static String decodedString015;
	public static String decodedString016;
	public static String decodedString017;
	public static String decodedString018;
	public static String decodedString019;
	public static String decodedString020;
	public static String decodedString021;
	public static String decodedString022;
	public static String decodedString023;
	public static String decodedString024;
	public static String decodedString025;
	public static String decodedString026;
	public static String decodedString027;
	public static String decodedString028;
	public static String decodedString029;
	public static String decodedString030;
	public static String decodedString031;
	public static String decodedString032;
	public static String decodedString033;
	public static String decodedString034;
	public static String decodedString035;
	public static String decodedString036;
	public static String decodedString037;
	public static String decodedString038;
	public static String decodedString039;
	public static String decodedString040;
	public static String decodedString041;
	public static String decodedString042;
	public static String decodedString043;
	public static String decodedString044;
	public static String decodedString045;
	public static String decodedString046;
	public static String decodedString047;
	public static String decodedString048;
	public static String decodedString049;
	public static String decodedString050;
	public static String decodedString051;
	public static String decodedString052;
	public static String decodedString053;
	public static String decodedString054;
	public static String decodedString055;
	public static String decodedString056;
	public static String decodedString057;
	public static String decodedString058;
	public static String decodedString059;
	public static String decodedString060;
	public static String decodedString061;
	public static String decodedString062;
	public static String decodedString063;
	public static String decodedString064;
	public static String decodedString065;
	public static String decodedString066;
	public static String decodedString067;
	public static String decodedString068;
	public static String decodedString069;
	public static String decodedString070;
	public static String decodedString071;
	public static String decodedString072;
	public static String decodedString073;
	public static String decodedString074;
	public static String decodedString075;
	public static String decodedString076;
	public static String decodedString077;
	public static String decodedString078;
	public static String decodedString079;
	public static String decodedString080;
	public static String decodedString081;
	public static String decodedString082;
	public static String decodedString083;
	public static String decodedString084;
	public static String decodedString085;
	public static String decodedString086;
	public static String decodedString087;
	public static String decodedString088;
	public static String decodedString089;
	public static String decodedString090;
	public static String decodedString091;
	public static String decodedString092;
	public static String decodedString093;
	public static String decodedString094;
	public static String decodedString095;
	public static String decodedString096;
	public static String decodedString097;
	public static String decodedString098;
	public static String decodedString099;
	public static String decodedString100;
	public static String decodedString101;
	public static String decodedString102;
	public static String decodedString103;
	public static String decodedString104;
	public static String decodedString105;
	public static String decodedString106;
	public static String decodedString107;
	public static String decodedString108;
	public static String decodedString109;
	public static String decodedString110;
	public static String decodedString111;
	public static String decodedString112;
}
