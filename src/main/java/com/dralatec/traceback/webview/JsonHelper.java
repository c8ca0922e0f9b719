/*
 * Utility methods for org.json objects. They deep-copy an object through a string round trip,
 * optionally dropping the key held in StringDecoder.decodedString049, and copy the top-level keys
 * of one object into another. They also turn arrays into lists and objects into string maps, and
 * shorten string values in place. The shortening recurses: truncateStrings walks an object's keys
 * and hands each value to truncateValue, which recurses into nested objects and arrays and returns
 * a replacement only for strings. The remaining helpers build a fixed four-field info object, test
 * a value against a list of regular expressions, and return the first listed key that an object
 * contains.
 */
package com.dralatec.traceback.webview;

import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHelper {

    private static int lastCall = 1;
    private static int sequenceNumber;
    private static char[] charTable = new char[0];
    private static long xorSeed = 3745286536624911979L;

    public static JSONObject copyJson(JSONObject json) {
        int seq = lastCall + 77;
        sequenceNumber = seq % 128;
        boolean condition = (seq % 2 != 0);
        JSONObject result = condition ? copyJsonStripped(json, true) : copyJsonStripped(json, false);
        int updated = lastCall + 31;
        sequenceNumber = updated % 128;
        int dummy = updated % 2;
        return result;
    }

    /**
     * A null input yields a new empty object rather than null. The copy is built by serialising
     * the input and parsing it back, so nested objects and arrays in the result are new instances
     * and editing them never changes the input. A parse failure also yields an empty object
     * instead of an exception.
     */
    public static JSONObject copyJsonStripped(JSONObject json, boolean strip) {
        int seq = sequenceNumber + 75;
        lastCall = seq % 128;
        boolean condition = (seq % 2 == 0);
        if (condition) {
            // always throws NullPointerException
            ((JsonHelper) null).superHashCode();
        }
        if (json == null) return new JSONObject();

        try {
            JSONObject copy = new JSONObject(json.toString());

            // Only the top-level key named by StringDecoder.decodedString049 is removed; the same
            // key inside nested objects stays.
            if (strip) {
                int seq2 = lastCall + 51;
                sequenceNumber = seq2 % 128;
                boolean condition2 = (seq2 % 2 != 0);
                if (condition2) {
                    copy.remove(StringDecoder.decodedString049);
                    // always throws NullPointerException
                    ((JsonHelper) null).superHashCode();
                } else {
                    copy.remove(StringDecoder.decodedString049);
                }
            }
            return copy;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Calls mergeInto with removal turned off, so base is modified in place and returned with
     * every key of toMerge added.
     */
    public static JSONObject merge(JSONObject base, JSONObject toMerge) {
        int seq = lastCall + 3;
        sequenceNumber = seq % 128;
        boolean dummyCondition = seq % 2 != 0;
        JSONObject merged = mergeInto(base, toMerge, false);
        int seq2 = sequenceNumber + 115;
        lastCall = seq2 % 128;
        boolean otherCondition = seq2 % 2 == 0;
        if (otherCondition) {
            // always throws NullPointerException
            ((JsonHelper) null).superHashCode();
            return merged;
        }
        return merged;
    }

    /**
     * Shallow merge: each top-level key of toMerge is put into base, replacing any value already
     * stored there under the same key, and nested objects are shared rather than merged. A null
     * toMerge returns base untouched. base must be non-null whenever toMerge has keys.
     */
    public static JSONObject mergeInto(JSONObject base, JSONObject toMerge, boolean removeRefKey) {
        if (toMerge != null) {
            Iterator<String> keys = toMerge.keys();
            int seq = lastCall + 17;
            sequenceNumber = seq % 128;
            boolean dummyCondition = (seq % 2 != 0);
            while (keys.hasNext()) {
                int seq2 = lastCall + 21;
                sequenceNumber = seq2 % 128;
                boolean dummyCondition2 = (seq2 % 2 != 0);
                String key = keys.next();
                try {
                    // A JSONException on one key is logged and the loop moves on, so the remaining
                    // keys are still copied.
                    base.put(key, toMerge.get(key));
                } catch (JSONException e) {
                    LogUtils.LogError(decodeChars(0, (char)3558, 16).intern(),
                            decodeChars(16, (char)65404, 19).intern(), e);
                }
            }

            // Removal runs after the merge, so the key is dropped even when toMerge just supplied
            // it.
            if (removeRefKey) {
                int seq3 = lastCall + 65;
                sequenceNumber = seq3 % 128;
                boolean condition = (seq3 % 2 != 0);
                if (condition) {
                    base.remove(StringDecoder.decodedString049);
                } else {
                    base.remove(StringDecoder.decodedString049);
                }
            }
        }

        return base;
    }

    /**
     * The cast to T is unchecked, so an element of the wrong type only fails when the caller reads
     * it as T. Entries for which opt returns null are skipped, so the list can be shorter than the
     * array. A null array gives an empty list.
     */
    public static <T> List<T> toList(JSONArray array) {
        List<T> result = new ArrayList<T>();
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                Object o = array.opt(i);
                if (o != null) {
                    int local = lastCall + 119;
                    sequenceNumber = local % 128;
                    boolean dummyCheck = (local % 2 != 0);
                    if (dummyCheck) {
                        //noinspection unchecked
                        result.add((T) o);
                        // always throws NullPointerException
                        int dummyLength = ((Object[]) null).length;
                    } else {
                        //noinspection unchecked
                        result.add((T)o);
                    }
                }
            }
        }
        int updated = lastCall + 29;
        sequenceNumber = updated % 128;
        boolean condition = (updated % 2 != 0);
        return result;
    }

    /**
     * Returns the array under key as a list. Falls back to defaultValue when the key is absent or
     * not an array, since optJSONArray then returns null. info must be non-null.
     */
    public static List<String> getStringList(JSONObject info, String key, List<String> defaultValue) {
        int seq = sequenceNumber + 33;
        lastCall = seq % 128;
        boolean condition = (seq % 2 == 0);
        if (condition) {
            JSONArray array = info.optJSONArray(key);
            // always throws ArithmeticException
            int crash = 84 / 0;
            if (array != null) {
                return toList(array);
            }
        } else {
            JSONArray array = info.optJSONArray(key);
            if (array != null) {
                return toList(array);
            }
        }
        int seq2 = lastCall + 47;
        sequenceNumber = seq2 % 128;
        if (seq2 % 2 != 0) {
            // always throws NullPointerException
            ((JsonHelper) null).superHashCode();
        }
        return defaultValue;
    }

    /**
     * Mutates jsonObject in place, and through truncateValue every nested object and array as
     * well.
     */
    public static void truncateStrings(JSONObject jsonObject, int maxLength) {
        int seq = lastCall + 63;
        sequenceNumber = seq % 128;
        boolean condition = (seq % 2 != 0);
        JSONArray names = jsonObject.names();
        if (condition) {
            // always throws NullPointerException
            int crash = ((Object[]) null).length;
        }
        // names() is null for an object with no keys, so there is nothing to do.
        if (names == null) return;

        try {
            for (int i = 0; i < names.length(); ++i) {
                String key = names.optString(i);
                // For nested objects and arrays, truncateValue has already shortened them in place
                // and returns null, so the entry itself is not replaced. Numbers and booleans also
                // return null and stay as they are.
                String trimmedValue = truncateValue(jsonObject.opt(key), maxLength);
                if (trimmedValue != null) {
                    int seq2 = sequenceNumber + 33;
                    lastCall = seq2 % 128;
                    boolean condition2 = (seq2 % 2 != 0);
                    boolean isEmpty = trimmedValue.equals("");
                    if (!condition2) {
                        // always throws NullPointerException
                        int crash = ((Object[]) null).length;
                    }
                    // Only a string that was already empty can arrive here as "", because longer
                    // strings gain a suffix. Putting null under a key removes it in org.json.
                    // Example: the value "" under any key is deleted, whatever maxLength is.
                    if (isEmpty) {
                        int seq3 = lastCall + 87;
                        sequenceNumber = seq3 % 128;
                        trimmedValue = null;
                    }

                    jsonObject.put(key, trimmedValue);
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(decodeChars(0, (char)3558, 16).intern(),
                    decodeChars(35, (char)0, 21).intern(), e);
        }
    }

    /**
     * Replaces each string element by its shortened form at the same index and recurses into
     * nested containers. The array keeps its length.
     */
    private static void truncateArray(JSONArray jsonArray, int maxLength) throws JSONException {
        int index = lastCall + 87;
        sequenceNumber = index % 128;
        boolean dummy = (index % 2 != 0);
        for (int i = dummy ? 1 : 0; i < jsonArray.length(); ++i) {
            int threshold = lastCall + 93;
            sequenceNumber = threshold % 128;
            boolean condition = (threshold % 2 != 0);
            String trimmedValue;
            if (condition) {
                trimmedValue = truncateValue(jsonArray.opt(i), maxLength);
                // always throws NullPointerException
                int crash = ((Object[])(null)).length;
                if (trimmedValue != null) {
                    jsonArray.put(i, trimmedValue);
                }
            } else {
                trimmedValue = truncateValue(jsonArray.opt(i), maxLength);
                if (trimmedValue != null) {
                    jsonArray.put(i, trimmedValue);
                }
            }
        }
    }

    /**
     * A string longer than length becomes its first length characters plus a fixed decoded suffix,
     * so the result is longer than length. Example: length 5 and "abcdefgh" give "abcde" followed
     * by the suffix, while "abc" is returned unchanged. length must be non-negative, otherwise
     * substring throws. Nested containers are handled in place and return null.
     */
    private static String truncateValue(Object value, int length) throws JSONException {
        int flag = lastCall + 119;
        sequenceNumber = flag % 128;
        if (value instanceof JSONObject) {
            truncateStrings((JSONObject) value, length);
        } else if (value instanceof JSONArray) {
            truncateArray((JSONArray) value, length);
        } else if (value instanceof String) {
            int next = lastCall + 95;
            sequenceNumber = next % 128;
            String str = (String) value;
            if (str.length() > length) {
                return str.substring(0, length) + decodeChars(56, (char)0, 14).intern();
            }
            int after = lastCall + 101;
            sequenceNumber = after % 128;
            if (after % 2 != 0) {
                // always throws ArithmeticException
                int crash = 62 / 0;
            }
            return str;
        }
        return null;
    }

    /**
     * Copies every key with its getString value into a HashMap. Any JSONException makes the method
     * return null rather than a partial map, so callers must check for null.
     */
    public static Map<String, String> toStringMap(JSONObject jsonObject) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            Iterator<String> keys = jsonObject.keys();
            int start = lastCall + 71;
            sequenceNumber = start % 128;
            while (true) {
                boolean hasNext = keys.hasNext();
                if (!hasNext) break;

                int nextVal = lastCall + 27;
                sequenceNumber = nextVal % 128;
                String next = keys.next();
                map.put(next, jsonObject.getString(next));
            }
            int values = lastCall + 113;
            sequenceNumber = values % 128;
            if (values % 2 != 0) {
                // always throws NullPointerException
                ((JsonHelper) null).superHashCode();
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Builds an object with four keys holding screenId, viewId, width and height.
     */
    public static JSONObject createInfo(int screenId, int viewId, long width, long height) {
        JSONObject jo = new JSONObject();
        int val = 47;
        // True exactly when width >= 0. Example: width 0 selects 'S', which differs from 47, so
        // the real values are stored. Width -1 selects 47, so all four keys get -1 whatever the
        // other arguments are.
        if ((width > -1 ? 'S' : val) != val) {
            int inc = sequenceNumber + 109;
            lastCall = inc % 128;
            boolean check = (inc % 2 != 0);
            try {
                jo.put(decodeChars(70, (char)56238, 1).intern(), screenId);
                jo.put(decodeChars(71, (char)49561, 1).intern(), viewId);
                jo.put(decodeChars(72, (char)0, 1).intern(), width);
                jo.put(decodeChars(73, (char)24260, 1).intern(), height);
            } catch (JSONException e) {
                LogUtils.LogError(decodeChars(0, (char)3558, 16).intern(),
                        decodeChars(74, (char)3847, 29).intern(), e);
                // On a put failure the object is returned with only the keys stored before the
                // failure.
                return jo;
            }

            int nextVal = sequenceNumber + 101;
            lastCall = nextVal % 128;
            boolean unused = (nextVal % 2 != 0);
        } else {
            try {
                jo.put(decodeChars(70, (char)56238, 1).intern(), -1);
                jo.put(decodeChars(71, (char)49561, 1).intern(), -1);
                jo.put(decodeChars(72, (char)0, 1).intern(), -1);
                jo.put(decodeChars(73, (char)24260, 1).intern(), -1);
            } catch (JSONException e) {
                LogUtils.LogError(decodeChars(0, (char)3558, 16).intern(),
                        decodeChars(74, (char)3847, 29).intern(), e);
            }
        }
        return jo;
    }

    /**
     * Returns true at the first pattern that matches. String.matches needs the whole value to
     * match, so "ab" matches "a.*" but not "a". A null value or array gives false, and an invalid
     * pattern throws PatternSyntaxException.
     */
    public static boolean matchesAnyRegex(String value, JSONArray regexParts) {
        if (value == null || regexParts == null) return false;
        int jump = lastCall + 29;
        sequenceNumber = jump % 128;
        boolean val = (jump % 2 != 0);
        int idx = 0;
        while (idx < regexParts.length()) {
            String regex = regexParts.optString(idx);
            if (value.matches(regex)) {
                return true;
            }
            idx++;
            int oppositeJump = lastCall + 9;
            sequenceNumber = oppositeJump % 128;
            boolean mask = (oppositeJump % 2 != 0);
        }
        return false;
    }

    /**
     * Tries keysToTry in array order and returns the first key that jsonObject has. Returns null
     * when no key is present or either argument is null.
     */
    public static String findFirstKey(JSONObject jsonObject, JSONArray keysToTry) {
        if (jsonObject != null && keysToTry != null) {
            int diff = sequenceNumber + 3;
            lastCall = diff % 128;
            boolean cond = (diff % 2 != 0);
            int i = 0;
            while (i < keysToTry.length()) {
                String key = keysToTry.optString(i);
                int codeVal = 49;
                // The comparison with 3 is true exactly when has(key) is true.
                if ((jsonObject.has(key) ? 3 : codeVal) == 3) {
                    int jump = sequenceNumber + 57;
                    lastCall = jump % 128;
                    boolean result = (jump % 2 == 0);
                    if (result) {
                        // always throws NullPointerException
                        int crash = ((Object[])(null)).length;
                        return key;
                    } else {
                        return key;
                    }
                }
                i++;
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Builds each output character by XOR-ing charTable[offset + idx] with the low 16 bits of
     * xorSeed * idx and with mask. The character at index 0 is therefore only XOR-ed with mask.
     * offset + length must not exceed the table length.
     */
    private static String decodeChars(int offset, char mask, int length) {
        char[] output = new char[length];
        int idx = 0;
        int flag = lastCall + 117;
        sequenceNumber = flag % 128;
        boolean isOdd = (flag % 2 != 0);
        while (idx < length) {
            char data = charTable[offset + idx];
            long xorCombine = xorSeed * idx;
            char xorResult = (char)(data ^ xorCombine ^ mask);
            output[idx] = xorResult;
            idx++;
        }
        String result = new String(output);
        int updateUnused = lastCall + 29;
        sequenceNumber = updateUnused % 128;
        boolean unused = (updateUnused % 2 != 0);
        return result;
    }

    // Invoked on a null reference to raise a NullPointerException
    private int superHashCode() {
        return super.hashCode();
    }
}
