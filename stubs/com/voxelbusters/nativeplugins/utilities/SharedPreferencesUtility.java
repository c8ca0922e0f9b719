// Stand-in for the Voxel Busters preference helpers: the named preferences of the context.
package com.voxelbusters.nativeplugins.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtility {
    public static SharedPreferences getSharedPreferences(String name, int mode, Context context) {
        return context.getSharedPreferences(name, mode);
    }
}
