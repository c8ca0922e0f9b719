/*
 * Gathers the urls of one ad creative into seven lists, one per kind of url, plus an optional
 * creative type, and turns them into a JSONObject on request. Each single add method and the
 * shared appendUnique helper used by the list methods keep the same rule: null or empty urls, and
 * urls already in the target list, are dropped, so every list keeps first-added order with no
 * repeats. toJSONObject can be called at any time and reflects the lists as they stand. It writes
 * each non-empty list as an array, except that destination and final urls also get their first
 * entry as a single value. The JSON keys and the log tag come from string decoding, and the static
 * initializer runs initDecodeTables before the decodeString call that sets the tag.
 */
package com.dralatec.traceback.webview;

import android.text.TextUtils;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ICreativeInfo;
import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the urls and the type of a creative and serializes them to JSON.
 */
public class CreativeInfoData implements ICreativeInfo {

    /**
     * All seven url lists are created empty in the constructor and never reassigned in this class,
     * so toJSONObject calls size() on them without null checks.
     */
    private List<String> sourceUrls;
    private List<String> destUrls;
    private List<String> finalUrls;
    private List<String> imageUrls;
    private List<String> endCardImageUrls;
    private List<String> iconUrls;
    private List<String> videoUrls;
    /**
     * Stays null until setCreativeType gets a non-null value; while it is null, toJSONObject
     * writes no type entry.
     */
    private Advertising.CreativeType creativeType;

    public CreativeInfoData() {

        // Initialize our lists.
        this.sourceUrls = new ArrayList<>();
        this.destUrls = new ArrayList<>();
        this.finalUrls = new ArrayList<>();
        this.imageUrls = new ArrayList<>();
        this.endCardImageUrls = new ArrayList<>();
        this.iconUrls = new ArrayList<>();
        this.videoUrls = new ArrayList<>();
    }

    /**
     * Add a source url to the list.
     */
    @Override
    public void addSourceUrl(final String sourceUrl) {
        // A url is added only when the list exists, the url is neither null nor empty
        // (TextUtils.isEmpty is true for both), and an equal string is not yet in the list.
        // contains compares with equals and scans the whole list, so n adds cost about n squared
        // comparisons.
        if (this.sourceUrls != null) {
            rotationB = (rotationA + 43) % 128;
            if (!TextUtils.isEmpty(sourceUrl)) {
                rotationA = (rotationB + 111) % 128;
                if (rotationA % 2 != 0) {
                    ((CreativeInfoData) null).hashCode();
                }
                if (!this.sourceUrls.contains(sourceUrl))
                {
                    rotationA = (rotationB + 5) % 128;
                    this.sourceUrls.add(sourceUrl);
                    rotationB = (rotationA + 63) % 128;
                }
            }
        }
    }

    /**
     * Add a list of source urls to the existing list.
     */
    @Override
    public void addSourceUrlList(final List<String> sourceUrls) {
        rotationB = (rotationA + 27) % 128;
        if (rotationB % 2 != 0) {
            // appendUnique applies the same filters as addSourceUrl to each element of the given
            // list.
            appendUnique(sourceUrls, this.sourceUrls);
        } else {
            appendUnique(sourceUrls, this.sourceUrls);
            int length = ((Object[]) null).length;
        }
        rotationB = (rotationA + 25) % 128;
        if (rotationB % 2 == 0) {
            ((CreativeInfoData) null).hashCode();
        }
    }

    /**
     * Add a destination url to the list.
     */
    @Override
    public void addDestUrl(final String destUrl) {
        rotationB = (rotationA + 63) % 128;
        if (this.destUrls != null) {
            rotationA = (rotationB + 121) % 128;
            if (rotationA % 2 == 0) {
                if (TextUtils.isEmpty(destUrl)) return;
            } else {
                int length = ((Object[]) null).length;
                if (TextUtils.isEmpty(destUrl)) {
                    return;
                }
            }
            // The first destination url kept here is the one toJSONObject also writes as a single
            // value, so the order of adds decides which url that is.
            if (!this.destUrls.contains(destUrl))
            {
                this.destUrls.add(destUrl);
            }
        }
    }

    /**
     * Add a list of destination urls to the existing list.
     */
    @Override
    public void addDestUrlList(final List<String> destUrls) {
        rotationB = (rotationA + 47) % 128;
        if (rotationB % 2 != 0) {
            appendUnique(destUrls, this.destUrls);
        } else {
            appendUnique(destUrls, this.destUrls);
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Add a final url to the existing list.
     */
    @Override
    public void addFinalUrl(final String finalUrl) {
        if (this.finalUrls != null) {
            rotationA = (rotationB + 125) % 128;
            // Same rule as addDestUrl: the earliest accepted final url becomes the single
            // final-url value in the JSON.
            if (!TextUtils.isEmpty(finalUrl) && !this.finalUrls.contains(finalUrl)) {
                this.finalUrls.add(finalUrl);
            }
        }
        rotationA = (rotationB + 45) % 128;
    }

    /**
     * Add a list of final urls to the existing list.
     */
    @Override
    public void addFinalUrlList(final List<String> finalUrls) {
        rotationA = (rotationB + 113) % 128;
        // A null list is ignored by appendUnique, which leaves finalUrls unchanged.
        appendUnique(finalUrls, this.finalUrls);
        rotationB = (rotationA + 119) % 128;
    }

    /**
     * Add a image url to the existing list.
     */
    @Override
    public void addImageUrl(final String imageUrl) {
        rotationB = (rotationA + 71) % 128;
        if (this.imageUrls != null) {
            rotationA = (rotationB + 105) % 128;
            if (!TextUtils.isEmpty(imageUrl)) {
                rotationB = (rotationA + 35) % 128;
                if (rotationB % 2 == 0) {
                    ((CreativeInfoData) null).hashCode();
                    if (this.imageUrls.contains(imageUrl)) return;
                } else if (this.imageUrls.contains(imageUrl)) {
                    return;
                }
                // Reached only for a new, non-empty url, because both contains checks above return
                // early on a duplicate.
                this.imageUrls.add(imageUrl);
                rotationA = (rotationB + 87) % 128;
            }
        }
    }

    /**
     * Add a list of image urls to the existing list.
     */
    @Override
    public void addImageUrlList(final List<String> imageUrls) {
        rotationB = (rotationA + 19) % 128;
        appendUnique(imageUrls, this.imageUrls);
        rotationB = (rotationA + 13) % 128;
    }

    /**
     * Add a end card image url to the existing list.
     */
    @Override
    public void addEndCardImageUrl(final String endCardImageUrl) {
        rotationB = (rotationA + 23) % 128;
        if (rotationB % 2 == 0) {
            int EX_NUM = 23 / 0;
            if (this.endCardImageUrls == null) return;
        } else {
            if (this.endCardImageUrls == null) return;
        }
        rotationA = (rotationB + 63) % 128;
        // Same filters as the other single adds: an empty url or a repeat leaves the list
        // unchanged.
        if (!TextUtils.isEmpty(endCardImageUrl)) {
            rotationA = (rotationB + 17) % 128;
            if (!this.endCardImageUrls.contains(endCardImageUrl))
            {
                rotationA = (rotationB + 41) % 128;
                this.endCardImageUrls.add(endCardImageUrl);
            }
        }
    }

    /**
     * Add a list of end card image urls to the existing list.
     */
    @Override
    public void addEndCardImageUrlList(final List<String> endCardImageUrls) {
        rotationB = (rotationA + 89) % 128;
        if (rotationB % 2 != 0) {
            appendUnique(endCardImageUrls, this.endCardImageUrls);
        } else {
            appendUnique(endCardImageUrls, this.endCardImageUrls);
            int EX_NUM = 91 / 0;
        }
    }

    /**
     * Add a icon url to the existing list.
     */
    @Override
    public void addIconUrl(final String iconUrl) {
        if (this.iconUrls != null) {
            rotationA = (rotationB + 53) % 128;
            if (!TextUtils.isEmpty(iconUrl)) {
                if (!this.iconUrls.contains(iconUrl)) {
                    this.iconUrls.add(iconUrl);
                }
            }
        }
        rotationA = (rotationB + 27) % 128;
    }

    /**
     * Add a list of icon urls to the existing list.
     */
    @Override
    public void addIconUrlList(final List<String> iconUrls) {
        rotationB = (rotationA + 11) % 128;
        appendUnique(iconUrls, this.iconUrls);
        rotationA = (rotationB + 111) % 128;
        if (rotationA % 2 != 0) {
            ((CreativeInfoData) null).hashCode();
        }
    }

    /**
     * Add a video url to the existing list.
     */
    @Override
    public void addVideoUrl(final String videoUrl) {
        rotationA = (rotationB + 5) % 128;
        // The three checks short-circuit in order, so contains is never called on a null list or
        // with an empty url.
        if (this.videoUrls == null
            || TextUtils.isEmpty(videoUrl)
            || this.videoUrls.contains(videoUrl)) return;
        rotationA = (rotationB + 53) % 128;
        this.videoUrls.add(videoUrl);
    }

    /**
     * Add a list of video urls to the existing list.
     */
    @Override
    public void addVideoUrlList(final List<String> videoUrls) {
        rotationB = (rotationA + 99) % 128;
        if (rotationB % 2 == 0) {
            appendUnique(videoUrls, this.videoUrls);
            int length = ((Object[]) null).length;
        } else {
            appendUnique(videoUrls, this.videoUrls);
        }
    }

    /**
     * Set the type of creative.
     */
    @Override
    public void setCreativeType(final Advertising.CreativeType creativeType) {
        rotationB = (rotationA + 121) % 128;
        boolean FLAG = false;
        // A null type leaves any earlier type in place rather than clearing it, while a later
        // non-null call replaces the earlier one.
        FLAG = creativeType != null ? false : true;
        if (!FLAG) {
            this.creativeType = creativeType;
        }
        rotationA = (rotationB + 47) % 128;
    }

    /**
     * Append unique, non-empty values to the existing urls.
     *
     * @param source    the urls to append.
     * @param target    the list the urls are appended to.
     */
    private static void appendUnique(final List<String> source, final List<String> target) {
        rotationA = (rotationB + 19) % 128;
        if (rotationA % 2 == 0) {
            if (source == null) return;
        } else {
            ((CreativeInfoData) null).hashCode();
            if (source == null) {
                return;
            }
        }
        // Example: target [a] and source [a, "", b, b] give target [a, b]. The empty url is
        // skipped, and the second b is already present once the first has been added. If target is
        // null, every element is skipped, but the loop still walks the whole source.
        for (String url : source) {
            if (target != null) {
                rotationB = (rotationA + 37) % 128;
                if (!TextUtils.isEmpty(url)) {
                    rotationA = (rotationB + 49) % 128;
                    if (rotationA % 2 != 0) {
                        ((CreativeInfoData) null).hashCode();
                        if (!target.contains(url)) {
                            target.add(url);
                        }
                    } else {
                        if (!target.contains(url)) {
                            target.add(url);
                        }
                    }
                }
            }
            rotationB = (rotationA + 37) % 128;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject toJSONObject() {
        // A new object is built on each call, so later adds do not change an object that has
        // already been returned.
        JSONObject data = new JSONObject();
        try {
            if (this.creativeType != null) {
                rotationB = (rotationA + 89) % 128;
                if (rotationB % 2 == 0) {
                    data.put(StringDecoder.decodedString066, this.creativeType.getValue());
                    int EX_NUM = 5 / 0;
                } else {
                    data.put(StringDecoder.decodedString066, this.creativeType.getValue());
                }
            }
            if (this.sourceUrls.size() > 0) {
                data.put(StringDecoder.decodedString035, new JSONArray(this.sourceUrls));
            }
            // With more than one destination url, the urls are written twice: the first under one
            // key as a plain string, and the whole list, first entry included, under another key
            // as an array. For example, [x, y] gives the string x and the array [x, y]. With
            // exactly one url, only the string is written.
            if (this.destUrls.size() > 0) {
                rotationB = (rotationA + 3) % 128;
                if (rotationB % 2 == 0) {
                    data.put(StringDecoder.decodedString030, this.destUrls.get(0));
                } else {
                    data.put(StringDecoder.decodedString030, this.destUrls.get(0));
                }
                if (this.destUrls.size() > 1) {
                    data.put(StringDecoder.decodedString031, new JSONArray(this.destUrls));
                }
            }
            // Final urls follow the same single-plus-array rule as destination urls.
            if (this.finalUrls.size() > 0) {
                rotationA = (rotationB + 31) % 128;
                data.put(StringDecoder.decodedString032, this.finalUrls.get(0));
                if (this.finalUrls.size() > 1) {
                    data.put(StringDecoder.decodedString033, new JSONArray(this.finalUrls));
                }
            }
            // The remaining lists are written only when they are non-empty, so an empty list
            // leaves its key absent rather than holding an empty array.
            if (this.imageUrls.size() > 0) {
                data.put(StringDecoder.decodedString041, new JSONArray(this.imageUrls));
            }
            if (this.endCardImageUrls.size() > 0) {
                data.put(StringDecoder.decodedString042, new JSONArray(this.endCardImageUrls));
            }
            if (this.iconUrls.size() > 0) {
                data.put(StringDecoder.decodedString039, new JSONArray(this.iconUrls));
            }
            if (this.videoUrls.size() > 0) {
                data.put(StringDecoder.decodedString037, new JSONArray(this.videoUrls));
            }
        } catch (JSONException e) {
            // A JSONException stops filling at the failing put. The entries written before it stay
            // in data, which is still returned after the error is logged.
            String errorId = decodeString(null, null, 127,
                "").intern();
            LogUtils.LogError(logTag, errorId, e);
        }
        return data;
    }

    /**
     * Decodes a string by looking up its reversed bytes, characters or codes
     * in the decode table.
     */
    private static String decodeString(String charSource, int[] codes, int offset, String byteSource) {
        // Only one input is read, chosen by the static flags: byteSource when decodeFromBytes is
        // set, else charSource when decodeFromChars is set, else codes.
        try {
            // getBytes takes a charset name and can throw UnsupportedEncodingException, which the
            // catch below rethrows unchanged.
            byte[] bytes = byteSource != null ? byteSource.getBytes("") : null;
            char[] chars = charSource != null ? charSource.toCharArray() : null;
            char[] table = decodeTable;
            int shift = decodeShift;
            if (decodeFromBytes) {
                int length = bytes.length;
                char[] decoded = new char[length];
                rotationB = (rotationA + 113) % 128;
                for (int i = 0; i < length; i++) {
                    rotationB = (rotationA + 79) % 128;
                    // Input is read from its last element backwards, so output position i comes
                    // from input position length-1-i. Each value is moved by offset to index the
                    // table (added for bytes, subtracted for chars and codes), and shift is then
                    // subtracted from the char found there.
                    decoded[i] = (char) (table[bytes[length - 1 - i] + offset] - shift);
                }
                return new String(decoded);
            }
            if (decodeFromChars) {
                rotationA = (rotationB + 35) % 128;
                int length = chars.length;
                char[] decoded = new char[length];
                for (int i = 0; i < length; i++) {
                    decoded[i] = (char) (table[chars[length - 1 - i] - offset] - shift);
                }
                return new String(decoded);
            }
            int length = codes.length;
            char[] decoded = new char[length];
            for (int i = 0; i < length; i++) {
                decoded[i] = (char) (table[codes[length - 1 - i] - offset] - shift);
            }
            return new String(decoded);
        } catch (Throwable thrown) {
            // sneakyThrow lets checked exceptions leave this method without a throws clause or a
            // wrapper, so callers see the original exception type.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Must run before any decodeString call, since decodeString reads these fields. With both
     * flags set true here, decodeString takes the byte path.
     */
    static void initDecodeTables() {
        decodeShift = 246;
        decodeTable = new char[]{};
        decodeFromChars = true;
        decodeFromBytes = true;
    }

    /**
     * Rethrows the given throwable without wrapping it, checked or not.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Set once in the static block and passed to LogUtils.LogError as the tag when building the
     * JSON fails.
     */
    private static String logTag;
    private static char[] decodeTable;
    private static int decodeShift;
    private static boolean decodeFromBytes;
    private static boolean decodeFromChars;
    // Obfuscation counters; some of their values make the methods above throw.
    private static int rotationA;
    private static int rotationB = 1;

    static {
        // Static field initializers above run in text order before this block, and
        // initDecodeTables must come before the decodeString call that sets logTag.
        initDecodeTables();
        String logTagId = decodeString(null, null, 127,
            "").intern();
        logTag = logTagId;
        rotationB = (rotationA + 59) % 128;
    }
}
