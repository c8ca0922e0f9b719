/*
 * Holds one JSON payload together with a string id and a flag telling whether it came from
 * storage; new records get a random UUID as id. toJson wraps the payload and id in a fresh object
 * under two keys produced by decodeText. The static counters are advanced by the accessors.
 */
package com.dralatec.traceback.webview;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class SavedRecord {
    private boolean fromStorage;
    private String id;
    private JSONObject data;

    private static int mutationIndex = 1;
    private static int xorKey = 152;
    private static int mutationOffset;

    SavedRecord(JSONObject recordJson) {
        // Used for new records: fromStorage is false, and a random UUID gives each record its own
        // id.
        this(recordJson, false, UUID.randomUUID().toString());
    }

    SavedRecord(JSONObject recordJson, boolean fromStorage, String id) {
        // Keeps the caller's JSONObject reference, so later changes to recordJson show through
        // getData and toJson.
        this.data = recordJson;
        this.fromStorage = fromStorage;
        this.id = id;
    }

    public final JSONObject toJson() throws JSONException {
        // The payload is nested as a JSON object rather than a string, and each call builds a new
        // wrapper.
        JSONObject json = new JSONObject();
        json.put(decodeText(8, 256, 3, "", false).intern(), data);
        json.put(decodeText(4, 261, 4, "", true).intern(), id);
        mutationIndex = (mutationOffset + 119) % 128;
        return json;
    }

    public final JSONObject getData() {
        int mutation = mutationOffset + 121;
        mutationIndex = mutation % 128;
        JSONObject result;
        if (mutation % 2 != 0) {
            result = data;
        } else {
            result = data;
            int divisionResult = 95 / 0;
        }
        mutationOffset = (mutationIndex + 97) % 128;
        return result;
    }

    public final String getId() {
        mutationIndex = (mutationOffset + 43) % 128;
        String result = id;
        int mutation = mutationIndex + 105;
        mutationOffset = mutation % 128;
        if (mutation % 2 != 0) {
            int glitch = ((Object[]) null).length;
        }
        return result;
    }

    /**
     * Takes the first length chars of input, adds shiftValue and subtracts xorKey from each,
     * rotates the result left by positionShift, then optionally reverses it. input must hold at
     * least length chars. Example: shiftValue 256 with xorKey 152 shifts each char by +104.
     */
    private static String decodeText(int length, int shiftValue, int positionShift, String input, boolean reverseOrder) {
        char[] inputChars = null;
        if (input != null) {
            inputChars = input.toCharArray();
            mutationIndex = (mutationOffset + 13) % 128;
        }

        char[] outputChars = new char[length];

        for (int i = 0; i < length; i++) {
            outputChars[i] = (char) (inputChars[i] + shiftValue);
            outputChars[i] = (char) (outputChars[i] - xorKey);
        }

        if (positionShift > 0) {
            mutationOffset = (mutationIndex + 101) % 128;
            char[] tempArray = new char[length];
            System.arraycopy(outputChars, 0, tempArray, 0, length);
            // Example: length 4, positionShift 3 turns abcd into dabc.
            System.arraycopy(tempArray, 0, outputChars, length - positionShift, positionShift);
            System.arraycopy(tempArray, positionShift, outputChars, 0, length - positionShift);
        }

        char[] finalArray;
        if (reverseOrder) {
            finalArray = new char[length];

            for (int i = 0; i < length; i++) {
                finalArray[i] = outputChars[length - i - 1];
            }
        } else {
            finalArray = outputChars;
        }

        return new String(finalArray);
    }
}
