/*
 * Turns Facebook ad callbacks into event data for the connector: it builds the event JSON, decides
 * whether a click URL counts as an ad URL, and searches callback objects by reflection for an ad
 * string. isAdUrl needs one of two accepted prefixes and then defers to isRejectedUrl, which
 * checks the URL-decoded form. findAdValue uses getAdString both as the search test and to extract
 * the final value. Every key, prefix and pattern comes from decodeString reading the shared
 * encodedChars array.
 */
package com.dralatec.traceback.integrations.facebook;

import android.text.TextUtils;

import com.facebook.ads.internal.DisplayAdController;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ConnectorAdListener;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.DralatecConnector;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

abstract class FacebookAdListenerBase extends ConnectorAdListener {

    private static char[] encodedChars = {};
    private static long encodingKey = 9181044656976259261L;

    Map<String, JSONObject> jsonCache = new HashMap<String, JSONObject>();

    FacebookAdListenerBase(DralatecConnector connector) {
        super(connector);
    }

    final JSONObject buildAdEventJson(JSONObject extras, Advertising.AdType adType, String requestId) {

        JSONObject jsonObject = getAgent().copyJSONObject(extras);
        try {
            jsonObject.put(decodeString('\ua9c1', 11, 0).intern(), requestId);
            // With org.json, putting a null value removes the key, so a null adType leaves no
            // ad-type entry rather than an explicit null.
            jsonObject.put(EVENT_KEY_AD_TYPE, adType != null ? adType.getValue() : null);
            jsonObject.put(EVENT_KEY_INTEGRATION, this.getConnector().getConnectorName());
            jsonObject.put(EVENT_KEY_IV, decodeString('\0', 5, 11).intern());
            jsonObject.put(EVENT_KEY_SIV, this.getConnector().getSdkVersion());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString('\ufa83', 25, 16).intern(),
                    decodeString('\ue510', 27, 41).intern() + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    static boolean isAdUrl(String clickUrl) {
        if (!TextUtils.isEmpty(clickUrl) && (clickUrl.startsWith(decodeString('\u090e', 12, 68).intern())
                || clickUrl.startsWith(decodeString('\uf317', 16, 80).intern()))) {

            // A URL with an accepted prefix is still refused if its decoded form matches a
            // rejected prefix.
            return !isRejectedUrl(clickUrl);
        }

        return false;
    }


    static boolean isRejectedUrl(String clickUrl) {

        try {
            // If decoding fails, clickUrl keeps its raw value and the prefix checks below run on
            // the undecoded string.
            clickUrl = URLDecoder.decode(clickUrl, decodeString('\0', 5, 96).intern());
        } catch (Exception e){
            /* no need to print any exception in case of a bad encoding */
        }

        if (!TextUtils.isEmpty(clickUrl) &&
                (clickUrl.startsWith(decodeString('\0', 58, 101).intern())
                        || clickUrl.startsWith(decodeString('\0', 59, 159).intern()))) {

            return true;
        }

        return false;
    }


    /**
     * Searches the fields of the given object (up to a depth of 4) for a value
     * from which an ad string can be extracted.
     *
     * @param param - the callback object to search.
     * @return - the ad string, or null if none was found
     */
    final String findAdValue(Object param) {
        IAgent agent = getAgent();

        //find the value of the field
        ObjectField objectField = agent.getObjectField(param,
                new ObjectFieldChecker() {
                    @Override
                    public boolean check(ObjectField objectField) {
                        // getAdString runs here for each candidate field and again at the end on
                        // the chosen value, so the extraction must give the same result both
                        // times.
                        return (objectField.getValue() != null && getAdString(objectField.getValue()) != null);
                    }
                },
                new FieldGetter() {
                    @Override
                    public Field[] get(Object obj) {
                        // getDeclaredFields returns only the fields of the runtime class itself,
                        // not inherited ones.
                        return obj.getClass().getDeclaredFields();
                    }
                },
                Arrays.asList(decodeString('\0', 13, 218).intern()),
                4);

        // Null means no field within the depth limit passed the check.
        if (objectField != null) {
            return getAdString(objectField.getValue());
        }

        return null;
    }

    private String getAdString(Object obj) {

        String regexPattern = decodeString('\0', 12, 231).intern();

        try {
            // Referencing DisplayAdController throws NoClassDefFoundError when that class is
            // missing at runtime, which switches to the plain-string path.
            if (DisplayAdController.class.isInstance(obj)) {
                String displayAd = getAgent().getFirstString(obj, regexPattern);
                return displayAd;
            }
        }
        catch(NoClassDefFoundError e) {
            //without DisplayAdController, fall back to matching plain strings
            if (String.class.isInstance(obj)) {
                Matcher matcher = Pattern.compile(regexPattern).matcher((String) obj);
                // matches() requires the whole string to fit the pattern, not just a substring.
                if (matcher.matches()) {
                    return (String) obj;
                }
            }
        }

        return null;
    }

    // Decodes an obfuscated string stored in encodedChars.
    private static String decodeString(char key, int length, int offset) {
        char[] resultChars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each output char is the stored char XORed with i times encodingKey and with key,
            // truncated to 16 bits; offset plus length must stay within encodedChars.
            resultChars[i] = (char) (int) (encodedChars[offset + i] ^ i * encodingKey ^ key);
        }
        return new String(resultChars);
    }

}
