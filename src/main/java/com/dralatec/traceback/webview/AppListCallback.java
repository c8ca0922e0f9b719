/*
 * Receives the installed-application list from PackageQuery and reduces it to a one-field JSON
 * object that holds only the number of entries. It then hands that object to the
 * EventTracker.Callback given at construction. The callback is called even when the put fails, so
 * it may receive an empty object. decodeAppsText0 rebuilds the field name and the log texts by
 * running character pairs through CharPairCipher with the four static key chars.
 */
package com.dralatec.traceback.webview;

import android.content.pm.ApplicationInfo;

import com.dralatec.traceback.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class AppListCallback implements PackageQuery.ApplicationInfosCallback {
    private static int branchCounter;
    private static char thirdKey = '\u127d';
    private static char secondKey = '\ue625';
    private static char firstKey = '\u39c2';
    private static int branchSeed = 1;
    private static char fourthKey = '\u3d34';
    private EventTracker tracker;
    private EventTracker.Callback callback;

    AppListCallback(EventTracker tracker, EventTracker.Callback callback) {
        this.tracker = tracker;
        this.callback = callback;
    }

    @Override
    public void onApplicationsLoaded(List<ApplicationInfo> infos) {
        // Only infos.size() is stored, so for a list of 42 applications the object carries the
        // number 42 and no details of any package.
        JSONObject json = new JSONObject();
        try {
            json.put(
                    decodeAppsText0("").intern(), infos.size());
        } catch (JSONException e) {
            LogUtils.LogError(
                    decodeAppsText0("").intern(),
                    decodeAppsText0("").intern(), e);
        }
        // This call sits outside the try, so the result is delivered whether or not the put
        // succeeded.
        callback.onResult(json);
        int i = branchCounter + 21;
        branchSeed = i % 128;
    }

    // Decodes an obfuscated string pair by pair.
    private static String decodeAppsText0(String text) {
        Object source = text;
        int i = branchCounter + 45;
        branchSeed = i % 128;
        boolean hasText;
        if (i % 2 == 0) {
            int b = 17 / 0;
            hasText = text != null;
        } else {
            hasText = text != null;
        }
        if (hasText) {
            source = text.toCharArray();
            int i1 = branchCounter + 59;
            branchSeed = i1 % 128;
        }
        char[] chars = (char[]) source;
        char[] out = new char[chars.length];
        char[] pair = new char[2];
        // Characters are taken two at a time, so the input length must be even for chars[next] to
        // stay inside the array.
        for (int index = 0; index < chars.length; index += 2) {
            int i2 = branchSeed + 15;
            branchCounter = i2 % 128;
            pair[0] = chars[index];
            int next = index + 1;
            pair[1] = chars[next];
            CharPairCipher.decode(pair, firstKey, secondKey, thirdKey, fourthKey);
            out[index] = pair[0];
            out[next] = pair[1];
        }
        // The first decoded char is the length of the result, so the returned text starts at index
        // 1 and spans out[0] chars; that count must not exceed chars.length - 1.
        char count = out[0];
        return new String(out, 1, count);
    }
}
