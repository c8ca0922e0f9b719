// Stand-in for the Voxel Busters JSON helpers: parses a JSON array, null when the text is none.
package com.voxelbusters.nativeplugins.utilities;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONUtility {
    public static JSONArray getJSONArray(String jsonString) {
        try {
            return new JSONArray(jsonString);
        } catch (JSONException e) {
            return null;
        }
    }
}
