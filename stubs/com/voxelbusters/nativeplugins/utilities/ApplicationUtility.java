// Stand-in for the Voxel Busters application helpers: finds the application's launcher activity.
package com.voxelbusters.nativeplugins.utilities;

import android.content.Context;
import android.content.Intent;

public class ApplicationUtility {
    public static Class<?> GetMainLauncherActivity(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            return Class.forName(launchIntent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
