/*
 * Provides the shared helpers used around a web view: URL unwrapping and host lookup,
 * query-parameter and regex-group extraction from referrer tokens, JSON key pruning, version
 * comparison, HMAC signing, password-based decryption and a one-button dialog. Nearly every
 * literal is produced at run time by decodeString, which XORs a slice of the static charTable with
 * key, the slice index and a per-call char. The static initializer must fill charTable and key
 * before any method runs. URL helpers chain as unwrapUrl feeding getHost2, and fullyDecode feeding
 * matchKnownPattern and extractValue. matchGroups backs findMatches, findMatchesAll and
 * firstMatch.
 */
package com.dralatec.traceback.webview;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.UrlQuerySanitizer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dralatec.keeva.Base64;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Various utilities for JSON manipulation, regex-matching of various data, dialog displays, etc.
 */
public class NetworkUtils {

    /**
     * Executes the task on the thread pool executor where available (API 11+), otherwise with
     * the default executor.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static void executeTask(AsyncTask<Object, Object, Object> asyncTask, Object... params) {
        // executeOnExecutor only exists from API 11, so older devices fall back to plain execute
        // with the same params.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            asyncTask.execute(params);
        else
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Safely extracts a query parameter from a URL; returns null if missing or on failure
     */
    public static String getQueryParameter(String inUrl, String inParamName) {
        try {
            // Replaces a decoded sequence with the same one-character separator that unwrapUrl and
            // getHost2 split on, so the sanitizer parses the rewritten URL.
            String newUrl = inUrl.replace(decodeString(0, '\u1fe6', 5).intern(), decodeString(5, '\0', 1).intern());
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(newUrl);
            if (sanitizer.hasParameter(inParamName)) {
                // hasParameter is checked first so that null means the parameter is absent rather
                // than present with no value.
                return sanitizer.getValue(inParamName);
            }
        } catch (Exception ignored) {
        }
        // Reached when the parameter is absent or on any exception, including a null inUrl failing
        // at replace.
        return null;
    }

    /**
     * Splits a string by a regex, keeping the regex as a prefix of each piece after the first
     */
    public static List<String> splitPrefixed(String inString, String inRegex) {
        List<String> result = new ArrayList<String>();
        try {
            // Element 0, the text before the first match, is dropped because the loop starts at 1.
            // Each later piece is cut at the first decoded delimiter and then prefixed with
            // inRegex as literal text. For example, regex "id=" on "x id=1 id=2" gives "id=1 " and
            // "id=2" before the cut.
            String[] split = inString.split(inRegex);
            for (int i = 1; i < split.length; i++) {
                result.add(inRegex + split[i].split(decodeString(6, '\ub767', 5).intern())[0]);
            }
        } catch (Exception e) {
            // Errors are logged, and whatever pieces were collected so far are still returned.
            Logger.logError(decodeString(11, '\u3022', 21).intern(), decodeString(32, '\0', 14).intern() + inRegex + decodeString(46, '\0', 15).intern(), e, false);
        }

        return result;
    }

    /**
     * Unwraps a URL nested in a query parameter of the given URL
     */
    private static String unwrapUrl(String inUrl) {
        // Only URLs containing the decoded one-character marker are unwrapped. Any other URL is
        // returned unchanged.
        if (inUrl.contains(decodeString(61, '\0', 1).intern())) {
            try {
                // Takes the text after the first marker, splits it on the separator and then
                // splits each part on a second one-character delimiter, using parts[1] as the
                // value.
                String tmp = inUrl.substring(inUrl.indexOf(decodeString(61, '\0', 1).intern()) + 1);
                for (String part : tmp.split(decodeString(5, '\0', 1).intern())) {
                    String[] parts = part.split(decodeString(62, '\0', 1).intern());
                    if (parts.length > 1) {
                        // The value is URL-decoded with the decoded charset name that decrypt and
                        // hmacSign also use.
                        String referrerParam = URLDecoder.decode(parts[1], decodeString(63, '\u8e87', 5).intern());
                        // The first parameter whose decoded value starts with either decoded
                        // prefix is unwrapped recursively, so nested wrapping unwinds to the
                        // innermost URL.
                        if (referrerParam.startsWith(decodeString(68, '\u1f16', 7).intern()) || referrerParam.startsWith(decodeString(75, '\0', 8).intern()))
                            return unwrapUrl(referrerParam);
                    }
                }
            } catch (Exception e) {
                Logger.logError(decodeString(11, '\u3022', 21).intern(), decodeString(83, '\0', 29).intern() + inUrl, e, false);
            }
        }
        // Returned when no parameter qualifies or parsing failed.
        return inUrl;
    }

    /**
     * Compares two app version strings.
     *
     * @param firstVersionString  The first version
     * @param secondVersionString The second version
     * @return The result is a negative integer if firstVersionString is _numerically_ less than
     * secondVersionString.
     * The result is a positive integer if firstVersionString is _numerically_ greater than
     * secondVersionString.
     * The result is zero if the strings are _numerically_ equal.
     */
    public static int compareVersions(String firstVersionString, String secondVersionString) {
        // Characters matched by one decoded regex are stripped, then the rest is split on another.
        // Every piece must parse as an integer, or Integer.valueOf throws NumberFormatException to
        // the caller.
        String[] firstVersion = firstVersionString.replaceAll(decodeString(112, '\u4bc1', 7).intern(), "").split(decodeString(119, '\ud7f6', 2).intern());
        String[] secondVersion = secondVersionString.replaceAll(decodeString(112, '\u4bc1', 7).intern(), "").split(decodeString(119, '\ud7f6', 2).intern());
        int index = 0;

        //set index to first non-equal ordinal or length of shortest version string
        while (index < firstVersion.length && index < secondVersion.length && Integer.valueOf(firstVersion[index]).equals(Integer.valueOf(secondVersion[index]))) {
            index++;
        }

        //compare first non-equal ordinal number
        if (index < firstVersion.length && index < secondVersion.length) {
            // The signum of compareTo reduces the result to -1, 0 or 1. For parts [1,2,3] against
            // [1,10], index stops at 1 and 2<10 gives -1.
            return Integer.signum(Integer.valueOf(firstVersion[index]).compareTo(Integer.valueOf(secondVersion[index])));
        } else {
            // All shared parts are equal, so the longer array is greater. For [1,2] against
            // [1,2,0] the result is -1, because a trailing zero still counts.
            return Integer.signum(firstVersion.length - secondVersion.length);
        }
    }

    /**
     * Encapsulation for {@link java.util.Calendar#getInstance().getTimeInMillis()}
     *
     * @return Approximate Epoch in milliseconds
     */
    public static long getCalendarMillis() {

        // Wall-clock time, which moves if the device clock is changed. Use getElapsedRealtime for
        // measuring intervals.
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Encapsulation for {@link android.os.SystemClock#elapsedRealtime()} <br/>
     * Returns milliseconds since boot, including time spent in deep sleep
     */
    public static long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Mutates inO in place, removing the seven keys from listKeys plus two further keys.
     */
    public static void removeKeys(JSONObject inO) {
        for (String key : listKeys()) {
            inO.remove(key);
        }
        inO.remove(JsonKeys.decodedString057);
        inO.remove(JsonKeys.decodedString058);
    }

    /**
     * Copies the same nine keys into a new object. Because org.json put with a null value stores
     * nothing, keys missing from inO stay missing in the copy.
     */
    public static JSONObject pickKeys(JSONObject inO) {
        List<String> keysWanted = listKeys();
        keysWanted.add(JsonKeys.decodedString057);
        keysWanted.add(JsonKeys.decodedString058);
        JSONObject cleanJ = new JSONObject();
        for (String str : keysWanted) {
            try {
                cleanJ.put(str, inO.opt(str));
            } catch (JSONException ignored) {
            }
        }
        return cleanJ;
    }

    /**
     * Only the seven listKeys entries are checked, not the two extras. optString gives an empty
     * string for missing keys, which counts as no value.
     */
    public static boolean hasAnyValue(JSONObject inO) {
        for (String key : listKeys()) {
            if (!TextUtils.isEmpty(inO.optString(key))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A fresh mutable list is built on each call, so pickKeys can append to it without affecting
     * other callers.
     */
    private static List<String> listKeys() {
        List<String> keysWanted = new ArrayList<String>();
        keysWanted.add(JsonKeys.decodedString030);
        keysWanted.add(JsonKeys.decodedString032);
        keysWanted.add(JsonKeys.decodedString034);
        keysWanted.add(JsonKeys.decodedString056);
        keysWanted.add(JsonKeys.decodedString036);
        keysWanted.add(JsonKeys.decodedString038);
        keysWanted.add(JsonKeys.decodedString040);
        return keysWanted;
    }

    /**
     * The file name is the same decoded string on every call, so all callers share one private
     * preference store.
     */
    public static SharedPreferences getPrefs(Context inCtx) {
        return inCtx.getSharedPreferences(decodeString(121, '\0', 16).intern(), Context.MODE_PRIVATE);
    }

    /**
     * Builds a secret from slices of two strings and returns the Base64 HMAC of the input under
     * that secret. Returns null if any step inside the try fails.
     */
    public static String hmacSign(String inUnsigned) {
        int[] wheel = {};
        char[] letters = {};
        decodeString(137, '\u43d4', 6).intern();
        for (int i = 0; i < 21; i += 1) {
            if (letters[i] % 2 == 0) {
                decodeString(143, '\0', 7).intern();
                break;
            }
        }
        String channel = new String(letters);
        for (int i = 0; i < 21; i += 1) {
            if (letters[i] % 3 == 0) {
                decodeString(150, '\0', 7).intern();
                break;
            }
        }

        // Supplies the second half of the secret.
        String platform = StringDecoder3.getDefaultLabel();

        // The key is assembled from slices of both strings
        StringBuilder secretBuilder = new StringBuilder();
        // Slice offsets and lengths come from entries of wheel. These calls sit outside the try,
        // so an out-of-range offset throws to the caller instead of producing null.
        secretBuilder.append(new StringBuilder().append(new String(new char[]{})).append(channel).toString().substring(wheel[wheel[3]], wheel[wheel[3]] + wheel[2]))
                .append(new StringBuilder().append(new String(new char[]{})).append(channel).toString().substring(wheel[wheel[14]], wheel[wheel[14]] + wheel[wheel[16]]))
                .append(new StringBuilder().append(new String(new char[]{})).append(channel).toString().substring(wheel[5] + wheel[wheel[17]], wheel[5] + wheel[wheel[17]] + 4))
                .append(new StringBuilder().append(new String(new char[]{})).append(channel).toString().substring(wheel[wheel[13]], wheel[wheel[13]] + wheel[2]))
                .append(new StringBuilder().append(new String(new char[]{})).append(channel).toString().substring(wheel[wheel[4]], wheel[wheel[4]] + wheel[10]));

        // A single decoded character separates the two halves of the secret.
        secretBuilder.append(decodeString(157, '\u865e', 1).intern());

        // Each slice is cut from blank followed by platform, with bounds again taken from wheel
        // arithmetic.
        secretBuilder.append(new StringBuilder().append(blank).append(platform).toString().substring(wheel[7] - (wheel[5] + wheel[wheel[17]]), wheel[7] - (wheel[5] + wheel[wheel[17]]) + wheel[2] - wheel[1]))
                .append(new StringBuilder().append(blank).append(platform).toString().substring(wheel[wheel[7] - 2], wheel[wheel[7] - 2] + wheel[6] - wheel[5]))
                .append(new StringBuilder().append(blank).append(platform).toString().substring(wheel[wheel[7] - 2] << 1, (wheel[wheel[7] - 2] << 1) + wheel[16] - wheel[13]))
                .append(new StringBuilder().append(blank).append(platform).toString().substring(wheel[12] - (wheel[7] - 2), wheel[12] - (wheel[7] - 2) + 1))
                .append(new StringBuilder().append(blank).append(platform).toString().substring(wheel[12] - (wheel[7] - wheel[6] / 2) - 2, wheel[12] - (wheel[7] - wheel[6] / 2) - 2 + wheel[2]));

        String secret = secretBuilder.toString();
        try {
            Mac mac = Mac.getInstance(new String(new char[]{}));
            // The key bytes use the same charset as the signed data, and the key is tagged with
            // the Mac's own algorithm.
            Key secretKey = new SecretKeySpec(secret.getBytes(decodeString(63, '\u8e87', 5).intern()), mac.getAlgorithm());
            mac.init(secretKey);
            // All matches of two decoded one-character regexes are removed before signing, so
            // inputs differing only in those characters get the same signature.
            return Base64.encode(mac.doFinal(inUnsigned.replaceAll(decodeString(158, '\0', 1).intern(), "").replaceAll(decodeString(159, '\0', 1).intern(), "").getBytes(decodeString(63, '\u8e87', 5).intern())));

        } catch (Exception shouldnotHappen) {
            // Failures are logged with their message and fall through to return null.
            LogUtils.LogError(decodeString(11, '\u3022', 21).intern(), decodeString(160, '\u18af', 7).intern() + shouldnotHappen.getLocalizedMessage());
        }

        return null;
    }

    /**
     * Decrypts a base64 payload to a String with a 256-bit key derived from the password and salt
     */
    public static String decrypt(String base64, String password, String ivString, String saltString) {
        String decryptedString;
        // Decoded with the default Base64 flags. The copy below runs outside the try, so input
        // shorter than 16 bytes throws to the caller.
        final byte[] backToBytes = android.util.Base64.decode(base64.getBytes(), android.util.Base64.DEFAULT);
        // The first 16 bytes are skipped; the IV is given separately
        byte[] encrypted = Arrays.copyOfRange(backToBytes, 16, backToBytes.length);
        InputStream in = null;
        StringBuilder output = new StringBuilder();
        try {
            byte[] iv = hexToBytes(ivString);
            byte[] salt = hexToBytes(saltString);
            Cipher c = Cipher.getInstance(decodeString(167, '\0', 20).intern());
            // Key derivation takes the hex-decoded salt, one iteration and a 256-bit length.
            PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, 1, 256);
            // Algorithm and provider names are both decoded strings.
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(decodeString(187, '\u6ea7', 34).intern(), decodeString(221, '\0', 2).intern());
            Key key = keyFactory.generateSecret(keySpec);
            // Only the first block-size bytes of iv are used, so ivString must decode to at least
            // one block.
            c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv, 0, c.getBlockSize()));
            in = new CipherInputStream(new ByteArrayInputStream(encrypted), c);
            decryptedString = decodeString(63, '\u8e87', 5).intern(); // charset of the decrypted text
            byte[] buffer = new byte[8192];
            // Reads 8192-byte chunks until read returns -1, converting each chunk with the decoded
            // charset.
            for (int nread = in.read(buffer); nread >= 0; nread = in.read(buffer)) {
                output.append(new String(buffer, 0, nread, decryptedString));
            }
        } catch (Exception e) {
            // On failure the text decoded so far is still returned, possibly empty, and never
            // null.
            Logger.logError(decodeString(11, '\u3022', 21).intern(), decodeString(223, '\0', 23).intern(), e, false);
        } finally {
            // The cipher stream is closed in every case, and a failure to close is ignored.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
        }

        return output.toString();
    }

    /**
     * Converts two hex digits into each byte, so an odd-length string makes charAt throw. For
     * example, "0aFF" gives 0*16+10=10, then 15*16+15=255, stored as byte -1.
     */
    private static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
					+ Character.digit(s.charAt(i + 1), 16));
		}
        return data;
    }

    /**
     * Tests the fully decoded token against a set of known patterns.
     *
     * @param inReferrerToken Referrer token
     * @return The first group of the first matching pattern, otherwise null.
     */
    public static String matchKnownPattern(String inReferrerToken) {
        // Null input returns null before any decoding work.
        if (inReferrerToken == null) {
            return null;
        }

        // Matching runs on the repeatedly URL-decoded token, not on the raw input.
        String tmpToken = fullyDecode(inReferrerToken);

        // The five decoded patterns are compiled on each call and tried in this order. matches()
        // requires the whole token to match, and group(1) needs each pattern to define at least
        // one group.
        String[] patterns = new String[]{
                decodeString(246, '\u8aa8', 67).intern(),
                decodeString(313, '\u4a16', 34).intern(),
                decodeString(347, '\0', 32).intern(),
                decodeString(379, '\uf489', 36).intern(),
                decodeString(415, '\ua50a', 43).intern()
        };
        for (String pattern : patterns) {
            Matcher matcher = Pattern.compile(pattern).matcher(tmpToken);
            if (matcher.matches()) {
                return matcher.group(1);
            }
        }

        return null;
    }

    /**
     * Matches the fully decoded token against a single pattern.
     * See {@link #matchKnownPattern(String)} for the multi-pattern variant.
     *
     * @param inReferrerToken Referrer token
     * @return The first group if matched, else null.
     */
    public static String extractValue(String inReferrerToken) {
        // A single decoded pattern is applied with the same whole-string and first-group rules as
        // matchKnownPattern.
        String KEY_VALUE_PTRN = decodeString(458, '\0', 38).intern();
        if (null == inReferrerToken)
            return null;

        inReferrerToken = fullyDecode(inReferrerToken);

        Matcher matcher = Pattern.compile(KEY_VALUE_PTRN).matcher(inReferrerToken);
        if (matcher.matches()) {
            return matcher.group(1);
        }

        return null;
    }

    /**
     * Utility host matcher
     */
    public static String getHost2(String url) {
        // Nested URLs are unwrapped first, so the host comes from the innermost URL.
        url = unwrapUrl(url);
        String retVal;
        try {
            // getHost can be null, for example for relative URIs, and that null is returned as-is.
            retVal = new URI(url).getHost();
        } catch (URISyntaxException ignore) {
            try {
                // On a syntax error the URL is cut at the first separator and parsed again. Only
                // if no separator is present is it cut at the marker instead.
                if (url.contains(decodeString(5, '\0', 1).intern())) {
                    final String host = url.substring(0, url.indexOf(decodeString(5, '\0', 1).intern()));
                    retVal = new URI(host).getHost();
                } else if (url.contains(decodeString(61, '\0', 1).intern())) {
                    final String host = url.substring(0, url.indexOf(decodeString(61, '\0', 1).intern()));
                    retVal = new URI(host).getHost();
                } else {
                    // Neither character is present, so the URL cannot be retried and null is
                    // returned without logging.
                    return null;
                }
            } catch (URISyntaxException e) {
                // The second parse also failed, so the URL is logged and null is returned.
                LogUtils.LogError(decodeString(11, '\u3022', 21).intern(), decodeString(496, '\0', 29).intern() + url, e);
                return null;
            }
        }
        return retVal;
    }

    /**
     * URL-decodes the token repeatedly until it stops changing. If decoding fails, the encoded
     * sequences are replaced by hand instead.
     */
    private static String fullyDecode(String inToken) {
        String tmpToken = inToken;

        String tmpDecoded;
        try {
            do {
                // Decodes until the result stops changing. For example, "%2541" becomes "%41",
                // then "A", then "A" again, which ends the loop.
                tmpDecoded = URLDecoder.decode(tmpToken, decodeString(63, '\u8e87', 5).intern());
                boolean cmp = !tmpDecoded.equals(tmpToken);

                if (!cmp) {
                    // The fixed point has been reached, so no manual replacement is needed.
                    return tmpDecoded;
                }
                tmpToken = tmpDecoded;

            }
            while (true);
        } catch (Exception e) {
            // Fall through to the manual replacements below
        }

        while (true) {
            // URLDecoder rejects malformed escapes, so tmpToken here holds the last successful
            // decode. Each loop replaces one decoded three-character sequence with one character
            // until nothing changes. Four such sequences are handled in a fixed order.
            tmpDecoded = tmpToken.replace(decodeString(525, '\0', 3).intern(), decodeString(528, '\u5585', 1).intern());

            if (tmpDecoded.equals(tmpToken))
                break;

            tmpToken = tmpDecoded;
        }

        while (true) {
            // The replacement is the same marker character that unwrapUrl searches for.
            tmpDecoded = tmpToken.replace(decodeString(529, '\0', 3).intern(), decodeString(61, '\0', 1).intern());

            if (tmpDecoded.equals(tmpToken))
                break;

            tmpToken = tmpDecoded;
        }

        while (true) {
            // The replacement is the same delimiter that unwrapUrl splits parameter parts on.
            tmpDecoded = tmpToken.replace(decodeString(532, '\0', 3).intern(), decodeString(62, '\0', 1).intern());

            if (tmpDecoded.equals(tmpToken))
                break;

            tmpToken = tmpDecoded;
        }

        while (true) {
            tmpDecoded = tmpToken.replace(decodeString(535, '\0', 3).intern(), decodeString(538, '\u9462', 1).intern());

            if (tmpDecoded.equals(tmpToken))
                break;

            tmpToken = tmpDecoded;
        }
        return tmpToken;
    }

    /**
     * Show a neutral dialog
     */
    public static void showDialog(final Context inContext, final String inText) {
        // The dialog is created and shown inside a runnable handed to ThreadPoster.runOnUiThread.
        ThreadPoster.runOnUiThread(new SafeRunnable() {
            // These four chars are passed to CharPairDecoder for every pair decoded by
            // decodeLabel.
            private static final char FIRST_KEY = '\udc07';
            private static final char SECOND_KEY = '\ubff7';
            private static final char THIRD_KEY = '\ucbc3';
            private static final char FOURTH_KEY = '|';

            @Override
            public void safeRun() {
                AlertDialog alertDialog = new AlertDialog.Builder(inContext).create();
                // The title and button label are both produced by decodeLabel from string
                // literals.
                alertDialog.setTitle(decodeLabel(""
                ).intern());
                alertDialog.setMessage(inText);
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, decodeLabel("").intern(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The only button just dismisses the dialog.
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }

            /**
             * Deciphers the label two chars at a time; the first deciphered char holds the length.
             */
            private String decodeLabel(String s) {
                // Each pair is decoded in place and copied back. An odd-length input makes chars[i
                // + 1] throw.
                char[] chars = s != null ? s.toCharArray() : null;
                char[] decoded = new char[chars.length];
                char[] pair = new char[2];
                for (int i = 0; i < chars.length; i += 2) {
                    pair[0] = chars[i];
                    pair[1] = chars[i + 1];
                    CharPairDecoder.decode(pair, FIRST_KEY, SECOND_KEY, THIRD_KEY, FOURTH_KEY);
                    decoded[i] = pair[0];
                    decoded[i + 1] = pair[1];
                }
                // decoded[0] is used as a count. If it is 3, the label is decoded[1] through
                // decoded[3].
                return new String(decoded, 1, decoded[0]);
            }
        });
    }

    /**
     * Collects groups from every match of inFormula, not just the first.
     */
    public static List<String> findMatches(String inReferrerToken, String inFormula) {
        return matchGroups(inReferrerToken, inFormula, false);
    }

    /**
     * Match all the regex groups, matched one-by-one
     *
     * @param inKey  The text to search
     * @param inList The array of regexes
     * @return A list of matching groups, each matched from the original list given
     */
    public static List<String> findMatchesAll(String inKey, JSONArray inList) {
        // Results are concatenated in array order. optString turns non-string entries into their
        // string form.
        List<String> dp = new ArrayList<String>();
        for (int i = 0; i < inList.length(); i++) {
            dp.addAll(matchGroups(inKey, inList.optString(i), false));
        }
        return dp;
    }

    /**
     * Extracts the first match from a first source found
     *
     * @param inKey  The text to search
     * @param inList The array of regexes
     * @return The first match
     */
    public static String firstMatch(String inKey, JSONArray inList) {
        // A null list returns null. Each regex contributes at most its first captured value.
        if (null != inList) {
            for (int i = 0; i < inList.length(); i++) {
                List<String> temp = matchGroups(inKey, inList.optString(i), true);
                // A null first group, from an optional group that did not take part, moves on to
                // the next regex.
                if (temp.size() > 0 && null != temp.get(0)) {
                    return temp.get(0);
                }
            }
        }
        return null;
    }

    /**
     * For a regex without groups the whole match is added. Otherwise every group is added,
     * including null for groups that did not match. For example, "(a)(b)?" on "a ab" yields [a,
     * null, a, b], and with inFindOne set only [a].
     */
    private static List<String> matchGroups(String inReferrerToken, String inFormula, boolean inFindOne) {
        List<String> dp = new ArrayList<String>();
        Pattern pattern = Pattern.compile(inFormula);

        Matcher matcher = pattern.matcher(inReferrerToken);
        // find() walks successive non-overlapping matches from left to right.
        while (matcher.find()) {
            if (0 == matcher.groupCount()) {
                dp.add(matcher.group());
                if (inFindOne)
                    return dp;
            } else {
                int i = 1;
                while (i <= matcher.groupCount()) {
                    dp.add(matcher.group(i));
                    if (inFindOne)
                        return dp;
                    i++;
                }
            }
        }

        return dp;
    }

    /**
     * Looks up the listed query parameters in the given URL.
     *
     * @param inKey   The URL to search
     * @param inDedup The parameter names to try, in order
     * @return First value found or null if not found
     */
    public static String findFirstValue(String inKey, JSONArray inDedup) {
        // Names are tried in array order. Because getQueryParameter returns null on errors too, a
        // failing name just moves on to the next.
        for (int i = 0; i < inDedup.length(); i++) {
            String value = getQueryParameter(inKey, inDedup.optString(i));
            if (null != value) {
                return value;
            }
        }
        return null;
    }

    /**
     * Each output char is table[start+i] XOR (key*i) XOR question, truncated to 16 bits, so the
     * first char uses no key term. start+length must stay within the 539 table entries. Callers
     * intern the result so repeated calls share one instance.
     */
    private static String decodeString(final int start, final char question, final int length) {
        char[] cipher = new char[length];
        for (int i = 0; i < length; i++) {
            cipher[i] = (char) (charTable[start + i] ^ key * i ^ question);
        }
        return new String(cipher);
    }

    /**
     * Filled by initTable in the static initializer and read only by decodeString.
     */
    private static char[] charTable;
    private static final String blank;
    /**
     * Multiplied by the char index inside decodeString.
     */
    private static long key;

    static {
        // Static initializers run before any static method of the class executes, so decodeString
        // always sees a filled table.
        initTable();
        blank = new String(new char[]{});
    }

    /**
     * Reads 539 chars from the wrapped bytes, two bytes per char in the buffer's default
     * big-endian order. Any failure is rethrown unchecked, which fails class initialization.
     */
    static void initTable() {
        try {
            char[] table = new char[539];
            ByteBuffer.wrap("".getBytes(""
            )).asCharBuffer().get(table, 0, 539);
            charTable = table;
            key = -2809269403578611083L;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Throws the given throwable unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged. The declared
        // return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
