/*
 * Keeps one string extra from an incoming Intent in TracebackPrefs and later delivers it to an
 * AttributionListener on the main thread. storeReferrerExtra saves the extra only while no value
 * is stored. handleReferrer reads the stored value and posts a SafeRunnable that passes the raw
 * string plus its parsed key/value pairs, then removes the value so a new one can be stored. Key
 * names and log text are built at runtime by the two de helpers.
 */
package com.dralatec.traceback.webview;

import android.content.Context;
import android.content.Intent;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.HashMap;
import java.util.Map;

public final class ReferrerRecorder implements ReferrerListener {
    @Override
    public final void handleReferrer(final Context context, final AttributionListener listener) {
        // Read on the calling thread and captured, so the posted runnable works on this snapshot;
        // nothing is delivered when it is null.
        final String str = TracebackPrefs.getPrefs(context).getString(de(new int[]{-113551022, 1094817678, 567162428, -663689640}, 8).intern(), null);
        UiThread.postToMainThread(new SafeRunnable() {
            @Override
            public final void safeRun() {
                if (str != null) {
                    // The raw string goes in first, so a parsed pair whose key matches that entry
                    // replaces it.
                    HashMap hashMap = new HashMap();
                    hashMap.put(de((short) 116, -5, (byte) 55, 173784030, -51832070).intern(), str);
                    hashMap.putAll(parseParams(str));
                    listener.onAttribution(de((short) 5, -11, (byte) -56, 173784037, -51832081).intern(), hashMap, null);
                    // Cleared only after the listener returns, so a later storeReferrerExtra call
                    // can save a new value.
                    TracebackPrefs.getPrefs(context).edit().putString(de(new int[]{-113551022, 1094817678, 567162428, -663689640}, 8).intern(), null).apply();
                }
            }
        });
    }

    private static Map<String, String> parseParams(String str) {
        HashMap hashMap = new HashMap();
        // Each segment is split again. One with no second part throws on split2[1] and is logged
        // and skipped, extra parts are dropped, and a repeated key keeps its last value.
        for (String str2 : str.split(de(new int[]{-1263051908, -924078414}, 1).intern())) {
            try {
                String[] split2 = str2.split(de(new int[]{-1062861522, 1449023191}, 1).intern());
                hashMap.put(split2[0], split2[1]);
            } catch (Exception e) {
                LogUtils.LogError(de(new int[]{932666593, 586508277, 317984976, 1598377504, 2054212656, 907248483, 222338915, 1966036346, 204784141, 263393734, -1227714778, 197300575, -1813958660, -1162192748, -253453103, 1317039232, -112613942, 1788299304}, 33).intern(), de(new int[]{-575756075, 274484683, 346377569, 1983060712, -1980770495, -1470455583, 34828798, -849700831, 1487030340, -1957561122, -1726981424, -1290476718}, 23).intern() + str2, e);
            }
        }
        return hashMap;
    }

    public static void storeReferrerExtra(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            // An existing value wins: a new intent never overwrites a value that has not been
            // delivered yet.
            if (TracebackPrefs.getPrefs(context).getString(de(new int[]{-113551022, 1094817678, 567162428, -663689640}, 8).intern(), null) != null) {
                return;
            }
            String stringExtra = intent.getStringExtra(de(new int[]{-113551022, 1094817678, 567162428, -663689640}, 8).intern());
            if (stringExtra == null) {
                return;
            }
            TracebackPrefs.getPrefs(context).edit().putString(de(new int[]{-113551022, 1094817678, 567162428, -663689640}, 8).intern(), stringExtra).apply();
        } catch (Throwable th) {
            LogUtils.LogError(de(new int[]{932666593, 586508277, 317984976, 1598377504, 2054212656, 907248483, 222338915, 1966036346, 204784141, 263393734, -1227714778, 197300575, -1813958660, -1162192748, -253453103, 1317039232, -112613942, 1788299304}, 33).intern(), de(new int[]{-575756075, 274484683, 1260669625, -1062562867, -907216625, 1380716850, 2059183087, -1531084244, 120107313, 12890308, 1565734539, 786126052, 2067358270, 543782364, -497951400, -2105936901, -112613942, 1788299304}, 33).intern());
            LogUtils.LogError(de(new int[]{932666593, 586508277, 317984976, 1598377504, 2054212656, 907248483, 222338915, 1966036346, 204784141, 263393734, -1227714778, 197300575, -1813958660, -1162192748, -253453103, 1317039232, -112613942, 1788299304}, 33).intern(), de(new int[]{-1078207137, 1924014018, -712249660, 594601324}, 8).intern(), th);
        }
    }

    private static int[] KEY = {-1072333764, 1635899583, -2037524036, 1048074789, 67299625, -1609070667, 1640673326, -438795890, 601300314, -1323888523, -927486139, -279897697, -1381649033, 1332336603, -1772184714, -354900370, 1992806180, -520873336};

    private static byte[] TABLE = {-58, 80, -61, -58, 84, -62, 80, -68, 0, 0};
    private static int CHAR_BASE = 51832184;
    private static int LENGTH_BIAS = 13;
    private static int INDEX_BASE = -173784030;

    // Builds a string from a start char and running deltas read backwards from TABLE.
    private static String de(short delta, int length, byte mask, int index, int first) {
        StringBuilder builder = new StringBuilder();
        // Example: length -5 gives 8 chars; for index 173784030 the offset into TABLE is 0 and
        // position starts at 6, reading TABLE[6] down to TABLE[0]. Length -14 takes the count from
        // TABLE instead.
        int count = length + LENGTH_BIAS;
        boolean fromTable = count == -1;
        if (fromTable) {
            count = (byte) (TABLE[INDEX_BASE + index] + LENGTH_BIAS);
        }
        if (count > 0) {
            int position = index + count - 2 + INDEX_BASE + (fromTable ? 1 : 0);
            char c = (char) (first + CHAR_BASE);
            builder.append(c);
            for (int k = 1; k < count; k++) {
                // The byte cast keeps each step in byte range, and the char wraps modulo 65536.
                c += (byte) (TABLE[position] + delta) ^ mask;
                position--;
                builder.append(c);
            }
        }
        return builder.toString();
    }

    private static String de(int[] iArr, int i) {
        char[] cArr = new char[4];
        char[] cArr2 = new char[iArr.length << 1];
        // Each call works on its own copy of KEY.
        int[] iArr2 = KEY.clone();
        int i2 = 0;
        while (i2 < iArr.length) {
            // Each pair of ints yields four chars, the high half then the low half of each int, so
            // iArr needs an even length. After crypt the result is cut to the first i chars; for
            // example, 4 ints give 8 chars.
            cArr[0] = (char) (iArr[i2] >> 16);
            cArr[1] = (char) iArr[i2];
            cArr[2] = (char) (iArr[i2 + 1] >> 16);
            int i3 = i2 + 1;
            cArr[3] = (char) iArr[i3];
            XteaCipher.crypt(cArr, iArr2, false);
            int i4 = i2 << 1;
            cArr2[i4] = cArr[0];
            cArr2[i4 + 1] = cArr[1];
            cArr2[i4 + 2] = cArr[2];
            cArr2[i4 + 3] = cArr[3];
            i2 += 2;
        }
        return new String(cArr2, 0, i);
    }
}
